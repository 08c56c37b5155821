/*
 * Replaces com.intel.sensing.fdk.model.dao.SelectedSensorsDao of the Intel ISS FDK (the FDK's project model),
 * which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.dao;

import com.intel.sensing.fdk.model.entity.ModuleEntity;
import com.intel.sensing.fdk.model.entity.ProjectEntity;
import com.intel.sensing.fdk.model.entity.SelectedSensorsEntity;

import java.io.IOException;
import java.util.List;

/**
 * Reads the selected-sensors JSON of an FDK project.
 */
public class SelectedSensorsDao {

	/**
	 * @param filePath - the selected-sensors JSON.
	 * @param project - the project; here each selected sensor holds all its data, so nothing is taken from it.
	 * @param userModules - the user-made components of the project; not needed for the same reason.
	 * @return the selected sensors.
	 */
	public SelectedSensorsEntity getEntityByFilePath(String filePath, ProjectEntity project, List<ModuleEntity> userModules) throws IOException {
		return DaoFactory.readJson(filePath, SelectedSensorsEntity.class);
	}
}
