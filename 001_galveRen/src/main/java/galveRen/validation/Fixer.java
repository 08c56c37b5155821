package galveRen.validation;

import galveRen.Device;
import galveRen.Sensor;
import galveRen.gui.SensorModifier;
import galveRen.gui.SensorModifierOpener;
import galveRen.gui.calibration.CalibrationEditorOpener;
import galveRen.payloads.calibrations.CalibrationPayload;

/**
 * Fixes an issue, usually by opening the window where the user can change the faulty data.
 * The fixer is the parent of the windows it opens. These windows are modal, and the main window
 * validates and refreshes the PDT after {@link #fix()}, so the fixer needs no refresh of its own.
 */
public abstract class Fixer implements SensorModifierOpener, CalibrationEditorOpener {
	/**The sensor that has the issue, null for a device issue.*/
	protected Sensor _sensor = null;
	/**The device that has the issue, null for a sensor issue.*/
	protected Device _device = null;
	/**The issue to fix, may be null.*/
	protected Issue _issue = null;
	
	public Fixer(Sensor sensor) {
		_sensor = sensor;
	}
	
	public Fixer(Sensor sensor, Issue issue) {
		_sensor = sensor;
		_issue = issue;
	}
	
	public Fixer(Device device) {
		_device = device;
	}
	
	public Fixer(Device device, Issue issue) {
		_device = device;
		_issue = issue;
	}
	
	/**Fixes the issue.*/
	public abstract void fix();
	
	/**
	 * Gets the text that tells the user how the issue is fixed.
	 * @return the fix description.
	 */
	public abstract String getFixDescription();
	
	/**
	 * Gets the sensor that the fix modifies.
	 * @return the sensor, or null if the fix does not modify a sensor.
	 */
	public Sensor getModifiedSensor() {
		return _sensor;
	}
	
	@Override
	public void setModified() {
	}
	
	@Override
	public void refresh() {
	}
	
	@Override
	public void selectSensor(Sensor sensor) {
	}
	
	@Override
	public void onSensorModifierClose(SensorModifier modifier) {
	}
	
	@Override
	public void addSensor(Sensor sensor) {
	}
	
	@Override
	public void refreshCalibrationData() {
	}
	
	@Override
	public void addNewCalibration(Sensor sensor, CalibrationPayload newCalibration) {
		sensor.removeAllPayloadsByClass(CalibrationPayload.class);
		sensor.addPayload(newCalibration);
	}
	
	@Override
	public boolean hasSensorInTable(Sensor sensor) {
		return sensor.equals(_sensor);
	}
	
	@Override
	public Device getCurrentDevice() {
		return _device;
	}
}
