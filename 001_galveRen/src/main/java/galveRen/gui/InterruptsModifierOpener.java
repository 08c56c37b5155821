/*
 * Declares what the owner of an interrupts modifier provides: marking changes, a GPIO table whose
 * rows are read, added and updated by index, and a parent shell.
 */
package galveRen.gui;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

public interface InterruptsModifierOpener {
	public void setModified();
	public int[] getGpioSelectionIndices();
	public int getGpioCount();
	public void addGpioToTable(String purposeID, String pinNumber, String modeGpio);
	public void updateGpioLine(int lineIndex, HashMap<String, String> values);
	public HashMap<String, String> getLineValues(int lineIndex);
	public Shell getShell();
}
