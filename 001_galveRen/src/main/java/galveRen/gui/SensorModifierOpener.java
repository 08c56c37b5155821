/*
 * Declares the callbacks a sensor modifier makes to its owner for changes, selection, closing and
 * added sensors.
 */
package galveRen.gui;

import galveRen.Sensor;

public interface SensorModifierOpener {
	public void setModified();
	public void refresh();
	public void selectSensor(Sensor sensor);
	public void onSensorModifierClose(SensorModifier modifier);
	public void addSensor(Sensor sensor);
}
