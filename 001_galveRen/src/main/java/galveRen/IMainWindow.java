/*
 * Declares the calls a main window answers: marking itself modified, refreshing, and listing or
 * closing its open sensor modifiers.
 */
package galveRen;

import java.util.ArrayList;

import galveRen.gui.SensorModifier;

public interface IMainWindow {
	public void setModified();
	public void refresh();
	public ArrayList<SensorModifier> getOpenedSensorModifiers();
	public void closeAllSensorModifiers();
}
