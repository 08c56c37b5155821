/*
 * Replaces com.intel.sensing.fdk.model.entity.BusInfoEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

/**
 * A bus that a sensor can use: the bus type name (a ManagerEnums.BusTypes name, e.g. "I2C") and its addresses.
 */
public class BusInfoEntity {
	private String busType;
	private AddressesEntity addresses;

	public String getBusType() {
		return busType;
	}

	public AddressesEntity getAddresses() {
		return addresses;
	}
}
