/*
 * Replaces com.intel.sensing.fdk.model.entity.SelectedItemsDataEntity of the Intel ISS FDK (the FDK's
 * project model), which cannot be had. Only the members that the PDT Editor calls.
 */
package com.intel.sensing.fdk.model.entity;

/**
 * An item selected in an FDK project. The selected items that the PDT Editor reads are sensors ({@link SensorDataEntity}).
 */
public class SelectedItemsDataEntity {
}
