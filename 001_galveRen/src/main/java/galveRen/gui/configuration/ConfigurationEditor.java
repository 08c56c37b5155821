/*
 * Declares what each configuration editor must offer: a way to open it and the name of its format.
 */
package galveRen.gui.configuration;

public interface ConfigurationEditor {
	public void open();
	public String getConfigurationFormatName();
}
