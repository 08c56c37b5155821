/*
 * Replaces com.intel.sensing.fdk.model.entity.ModuleEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

/**
 * A user-made component of an FDK project.
 */
public class ModuleEntity {
}
