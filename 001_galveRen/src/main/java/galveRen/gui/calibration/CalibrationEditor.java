/*
 * Declares an editor that can be opened and names its calibration format.
 */
package galveRen.gui.calibration;

public interface CalibrationEditor {
	public void open();
	public String getCalibrationFormatName();
}
