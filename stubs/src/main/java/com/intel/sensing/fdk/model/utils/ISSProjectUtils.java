/*
 * Replaces com.intel.sensing.fdk.model.utils.ISSProjectUtils of the Intel ISS FDK (the FDK's project model),
 * which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.utils;

import com.intel.sensing.fdk.model.entity.ModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class ISSProjectUtils {

	/**
	 * Gets the user-made components of a project, which the FDK needs to resolve the selected items.
	 * In this replacement the selected-sensors JSON holds the whole data of each sensor, so there is nothing to resolve.
	 * @param projectPath - the project folder.
	 * @return an empty list.
	 */
	public static List<ModuleEntity> getUserModulesForExternal(String projectPath) {
		return new ArrayList<ModuleEntity>();
	}
}
