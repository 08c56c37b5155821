/*
 * Replaces com.intel.sensing.fdk.model.dao.ProjectDao of the Intel ISS FDK (the FDK's project model),
 * which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.dao;

import com.intel.sensing.fdk.model.entity.ProjectEntity;

import java.io.IOException;

/**
 * Reads the project.json of an FDK project.
 */
public class ProjectDao {

	public ProjectEntity getEntityByFilePath(String filePath) throws IOException {
		return DaoFactory.readJson(filePath, ProjectEntity.class);
	}
}
