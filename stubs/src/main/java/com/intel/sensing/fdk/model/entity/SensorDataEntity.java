/*
 * Replaces com.intel.sensing.fdk.model.entity.SensorDataEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

import java.util.List;

/**
 * A selected sensor, read from the selected-sensors JSON. The JSON keys are the field names.
 * The ids and flags are decimal strings (see {@link com.intel.sensing.fdk.model.SensorDataModel}).
 */
public class SensorDataEntity extends SelectedItemsDataEntity {
	private String sensorTypeId;
	private String vendorId;
	private String modelId;
	private String instanceId;
	private String flags;
	private String sensorTypeName;
	private String vendorName;
	private String modelName;
	private String dependencyType;
	private List<SensorDataEntity> dependencies;
	private List<BusInfoEntity> busInfo;
	private String customFlagvalue;
	private String notExposedFlagValue;
	private InterruptsEntity gpInputEntity;
	private InterruptsEntity gpOutputEntity;
	private List<SupportedCalibrationFormatsEntity> supportedCalibrationFormats;

	public String getSensorTypeId() {
		return sensorTypeId;
	}

	public String getVendorId() {
		return vendorId;
	}

	public String getModelId() {
		return modelId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getFlags() {
		return flags;
	}

	public String getSensorTypeName() {
		return sensorTypeName;
	}

	public String getVendorName() {
		return vendorName;
	}

	public String getModelName() {
		return modelName;
	}

	/**
	 * @return the dependency type as a number or as a ManagerEnums.DependencyTypes name.
	 */
	public String getDependencyType() {
		return dependencyType;
	}

	public List<SensorDataEntity> getDependencies() {
		return dependencies;
	}

	public List<BusInfoEntity> getBusInfo() {
		return busInfo;
	}

	/**
	 * @return a ManagerEnums.FlagValues name, or null.
	 */
	public String getCustomFlagvalue() {
		return customFlagvalue;
	}

	/**
	 * @return a ManagerEnums.FlagValues name, or null.
	 */
	public String getNotExposedFlagValue() {
		return notExposedFlagValue;
	}

	public InterruptsEntity getGpInputEntity() {
		return gpInputEntity;
	}

	public InterruptsEntity getGpOutputEntity() {
		return gpOutputEntity;
	}

	public List<SupportedCalibrationFormatsEntity> getSupportedCalibrationFormats() {
		return supportedCalibrationFormats;
	}
}
