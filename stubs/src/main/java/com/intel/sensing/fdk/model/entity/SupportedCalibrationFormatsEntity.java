/*
 * Replaces com.intel.sensing.fdk.model.entity.SupportedCalibrationFormatsEntity of the Intel ISS FDK
 * (the FDK's project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

/**
 * A calibration format that a sensor supports, as a decimal string.
 */
public class SupportedCalibrationFormatsEntity {
	private String formatId;

	public String getFormatId() {
		return formatId;
	}
}
