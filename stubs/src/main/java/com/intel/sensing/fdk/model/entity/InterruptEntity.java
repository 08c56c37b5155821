/*
 * Replaces com.intel.sensing.fdk.model.entity.InterruptEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

/**
 * One GPIO interrupt of a sensor: the purpose name and the purpose id.
 */
public class InterruptEntity {
	private String name;
	private int purposeId;

	public String getName() {
		return name;
	}

	public int getPurposeId() {
		return purposeId;
	}
}
