package galveRen.gui.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import galveRen.Sensor;
import galveRen.gui.InteruptsModifier;
import galveRen.gui.SensorModifier;
import galveRen.payloads.configurations.SdoConfigurationPayload;

/**
 * Edit the Simple Device Orientation Configuration
 */
public class SdoConfiguration implements ConfigurationEditor {

	/**
	 * Not null if we are editing existing configuration 
	 */
	private SdoConfigurationPayload _payload = null;

	/**
	 * Sensor which interupts we're editing 
	 */
	private Sensor _sensor = null;

	protected Shell shell;
	private Display display;
	private SensorModifier _parent;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			SdoConfiguration window = new SdoConfiguration(null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initiate the window.
	 * @param parent
	 * @param payload - if not null we're editing it.
	 * @param sensor
	 */
	public SdoConfiguration(SensorModifier parent, SdoConfigurationPayload payload, Sensor sensor) {
		_payload = payload;
		_sensor = sensor;
		_parent = parent;
	}
	
	@Override
	public void open() {
		display = Display.getDefault();
		createContents();

		if (_parent == null)
			return; // for testing purposes

		if (_parent.getGpioInfo().getGpioCount() < 1) {
			// open the interrupt Edit window to add/edit interrupt configuration
			new InteruptsModifier(_parent.getGpioInfo(), _sensor).open();
		} else {
			// open the interrupt Edit window to show only existing interrupt configuration
			new InteruptsModifier(_parent.getGpioInfo(), _sensor, 0).open();
		}

		// store the configuration in the parent
		saveData();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			} 
		}
	}

	/**
	 * Create/update the configuration
	 */
	public void saveData() {
		SdoConfigurationPayload payload = _payload;
		if (payload == null) payload = new SdoConfigurationPayload(); // make new payload

		if (_parent == null || _parent.getGpioInfo().getGpioCount() == 0) { shell.close(); return; }  // nothing configured

		_payload = payload;

		_parent.addNewConfiguration(_payload);
		_parent.setModified();
		shell.close();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
	}

	@Override
	public String getConfigurationFormatName() {
		return "Simple Device Orientation Configuration";
	}
}
