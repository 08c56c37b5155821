/*
 * Replaces com.intel.sensing.fdk.model.entity.ProjectEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

/**
 * An FDK project, read from project.json. The PDT Editor uses none of its content.
 */
public class ProjectEntity {
}
