/*
 * Replaces com.intel.sensing.fdk.model.entity.AddressesEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

import java.util.List;

/**
 * The bus addresses of a sensor, as decimal strings.
 */
public class AddressesEntity {
	private List<String> address;

	public List<String> getAddress() {
		return address;
	}
}
