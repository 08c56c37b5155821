package galveRen.gui.calibration;

import galveRen.Device;
import galveRen.Sensor;
import galveRen.payloads.calibrations.CalibrationPayload;

/**
 * This interface should be implemented in each class that will use the
 * calibration editors. This interface specifies different methods that the
 * implemented class will need to have.
 */
public interface CalibrationEditorOpener {
	/**
	 * This method is used to notify the entity that contains the specific
	 * calibration that the data has been modified and that it should be
	 * refreshed.
	 */
	public void refreshCalibrationData();

	/**
	 * This method is used to notify the entity that contains the specific
	 * calibration that a new calibration has been created and that it should
	 * be added to the data.
	 */
	public void addNewCalibration(Sensor sensor, CalibrationPayload newCalibration);

	/**
	 * This method is used to notify the device editor that the data has changed
	 * and it needs to refresh the displayed data.
	 */
	public void setModified();

	/**
	 * This method should check if the CalibrationEditorOpener contains the given
	 * sensor.
	 */
	public boolean hasSensorInTable(Sensor sensor);

	/**
	 * This method should return the device that CalibrationEditorOpener hold.
	 */
	public Device getCurrentDevice();
}
