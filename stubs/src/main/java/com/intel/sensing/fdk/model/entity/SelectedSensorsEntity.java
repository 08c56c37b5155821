/*
 * Replaces com.intel.sensing.fdk.model.entity.SelectedSensorsEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected-sensors JSON of an FDK project: {"selectedItems": [ sensor, ... ]}, each sensor a {@link SensorDataEntity}.
 */
public class SelectedSensorsEntity {
	private List<SensorDataEntity> selectedItems = new ArrayList<SensorDataEntity>();

	public List<SelectedItemsDataEntity> getSelectedItems() {
		return new ArrayList<SelectedItemsDataEntity>(selectedItems);
	}
}
