/*
 * Replaces the GPIO interrupts holder of com.intel.sensing.fdk.model.entity.SensorDataEntity
 * (getGpInputEntity, getGpOutputEntity) of the Intel ISS FDK (the FDK's project model), which cannot be had.
 * Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

import java.util.List;

/**
 * The GPIO inputs or outputs of a sensor.
 */
public class InterruptsEntity {
	private List<InterruptEntity> interruptEntity;

	public List<InterruptEntity> getInterruptEntity() {
		return interruptEntity;
	}
}
