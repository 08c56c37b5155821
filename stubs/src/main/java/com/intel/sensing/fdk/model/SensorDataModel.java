/*
 * Replaces com.intel.sensing.fdk.model.SensorDataModel of the Intel ISS FDK (the FDK's project model),
 * which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model;

import com.intel.sensing.fdk.model.entity.SensorDataEntity;

/**
 * Reads the numeric LUID fields of a sensor entity, which keeps them as decimal strings.
 * An absent field gives -1.
 */
public class SensorDataModel {

	public static int getSensorTypeIdAsInt(SensorDataEntity entity) {
		return toInt(entity.getSensorTypeId());
	}

	public static int getVendorIdAsInt(SensorDataEntity entity) {
		return toInt(entity.getVendorId());
	}

	public static int getModelIdAsInt(SensorDataEntity entity) {
		return toInt(entity.getModelId());
	}

	public static int getInstanceIdAsInt(SensorDataEntity entity) {
		return toInt(entity.getInstanceId());
	}

	public static int getFlagsAsInteger(SensorDataEntity entity) {
		return toInt(entity.getFlags());
	}

	private static int toInt(String value) {
		return value == null ? -1 : Integer.parseInt(value);
	}
}
