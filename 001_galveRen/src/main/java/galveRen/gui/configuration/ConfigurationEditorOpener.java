package galveRen.gui.configuration;

import galveRen.Device;
import galveRen.Sensor;
import galveRen.payloads.configurations.ConfigurationPayload;

/**
 * This interface should be implemented in each class that will use the
 * configuration editors. This interface specifies different methods that the
 * implemented class will need to have.
 */
public interface ConfigurationEditorOpener {
	/**
	 * This method is used to notify the entity that contains the specific
	 * configuration that the data has been modified and that it should be
	 * refreshed.
	 */
	public void refreshConfigurationData();

	/**
	 * This method is used to notify the entity that contains the specific
	 * configuration that a new configuration has been created and that it should
	 * be added to the data.
	 */
	public void addNewConfiguration(Sensor sensor, ConfigurationPayload newConfiguration);

	/**
	 * This method is used to notify the device editor that the data has changed
	 * and it needs to refresh the displayed data.
	 */
	public void setModified();

	/**
	 * This method should check if the ConfigurationEditorOpener contains the given
	 * sensor.
	 */
	public boolean hasSensorInTable(Sensor sensor);

	/**
	 * This method should return the device that ConfigurationEditorOpener hold.
	 */
	public Device getCurrentDevice();
}
