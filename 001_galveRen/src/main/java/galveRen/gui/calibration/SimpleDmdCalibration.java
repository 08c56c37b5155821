package galveRen.gui.calibration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.SensorModifier;
import galveRen.gui.configuration.AngleRegulatorConfiguration;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.SimpleDmdCalibrationPayload;

import resources.CustomSpinner;

/**
 * Edit a simple dmd calibration payload for a specific accelerometer.
 */
public class SimpleDmdCalibration implements CalibrationEditor{

	/**
	 * The form window
	 */
	protected Shell shlEditConfiguration;

	/**
	 * This flag indicates changes were made in the form.
	 */
	private boolean _modified = false;

	/**
	 * The parent interface
	 */
	private CalibrationEditorOpener _parent = null;

	/**
	 * The selected sensor
	 */
	private Sensor _sensor = null;

	/**
	 * If not null, it was passed to the SimpleDmdCalibration and been shown on this window
	 */
	private SimpleDmdCalibrationPayload _data = null;

	/**
	 * The combo of calibration format id
	 */
	private Combo cmbFormatId;

	/**
	 * The spinner for calibration version
	 */
	private CustomSpinner spnVersion;

	/**
	 * The spinner for slope threshold
	 */
	private CustomSpinner spnSlopeThresh;

	/**
	 * The spinner for the enter duration
	 */
	private CustomSpinner spnEnterDuration;

	/**
	 * The spinner for the noise threshold
	 */
	private CustomSpinner spnNoiseThresh;

	/**
	 * Whether to disable the median filter
	 */
	private Button btnDisableMedianFilter;

	/**
	 * The group contains two threshold values
	 */
	Group grpThreshold;

	/**
	 * The group contains the noise threshold value
	 */
	Group grpNoiseThreshold;

	private Display display;

	/**
	 * Launch the application
	 */
	public static void main(String args[]) {
		try {
			SimpleDmdCalibration window = new SimpleDmdCalibration(null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructor for use with default data object.
	 *
	 * @param parent the parent of the object
	 * @param sensor the sensor associated with the payload.
	 */
	public SimpleDmdCalibration(SensorModifier parent, Sensor sensor) {
		_parent = parent;
		_sensor = sensor;
	}

	/**
	 * Constructor for use with loaded data object.
	 *
	 * @param parent the parent of the object
	 * @param data the payload object to edit
	 * @param sensor the sensor associated with the payload
	 */
	public SimpleDmdCalibration(CalibrationEditorOpener parent, SimpleDmdCalibrationPayload data, Sensor sensor) {
		_data = data;
		_sensor = sensor;
		_parent = parent;
	}

	/**
	 * Open the shell and initializes the form.
	 */
	@Override
	public void open() {
		display = Display.getDefault();
		createContents();
		fillData();
		shlEditConfiguration.open();
		shlEditConfiguration.layout();
		while (!shlEditConfiguration.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Initializes the data in the form with the current known values.
	 */
	public void fillData() {
		// Add CalibrationFormatIDs to combo selection list
		cmbFormatId.add("0");
		cmbFormatId.add("1");

		// Set the controls to default if there is no loaded data
		if (_data == null) {
			cmbFormatId.select(1);
			spnVersion.setSelection(0);
			spnSlopeThresh.setSelection(30);
			spnEnterDuration.setSelection(5000);
			btnDisableMedianFilter.setSelection(false);
			spnNoiseThresh.setSelection(3);
		}

		// Fills all the data into controls
		else {
			cmbFormatId.select(_data.getFormatID());
			spnVersion.setSelection(_data.getVersion());
			spnSlopeThresh.setSelection(_data.get_slopeThreshold());
			spnEnterDuration.setSelection(_data.get_enterDuration());
			btnDisableMedianFilter.setSelection(_data.is_disableMedianFilter());
			spnNoiseThresh.setSelection(_data.get_noiseThreshold());
		}

		_modified = false;
		upadteControlState();
	}

	/**
	 * Updates the state of the controls depending on the value of the combo
	 */
	public void upadteControlState(){

		// If the calibration format id is 0
		if (Integer.valueOf(cmbFormatId.getText()) == 0) {
			spnSlopeThresh.setEnabled(true);
			spnEnterDuration.setEnabled(true);
			btnDisableMedianFilter.setEnabled(true);
			spnNoiseThresh.setEnabled(false);
		} else {
			spnSlopeThresh.setEnabled(false);
			spnEnterDuration.setEnabled(false);
			btnDisableMedianFilter.setEnabled(false);
			spnNoiseThresh.setEnabled(true);
		}
	}

	/**
	 * Store all the information from the form in the payload.
	 */
	public void saveData(){

		// If the original data is null, create a new one
		if (_data == null) {
			_data = new SimpleDmdCalibrationPayload();
			_parent.addNewCalibration(_sensor, _data);
		}

		// Fill the new data into the data structure
		_data.setFormatID(Integer.valueOf(cmbFormatId.getText()));
		_data.setVersion(spnVersion.getSelection());

		// SlopeThresh/EnterDuration/DisableMedianFilter
		if (cmbFormatId.getText().compareTo("0") == 0) {
			_data.set_slopeThreshold(Integer.valueOf(spnSlopeThresh.getText()));
			_data.set_enterDuration(Integer.valueOf((spnEnterDuration.getText())));
			_data.set_disableMedianFilter(btnDisableMedianFilter.getSelection());
		}

		// Noise threshold
		else {
			_data.set_noiseThreshold(Integer.valueOf((spnNoiseThresh.getText())));
		}

		_modified = false;
		_parent.setModified();
		_parent.refreshCalibrationData();
		shlEditConfiguration.close();
	}

	/**
	 * Gets the name of the class of Calibration this form will edit.
	 *
	 * @return the name of the Calibration to edit.
	 */
	@Override
	public String getCalibrationFormatName() {
		return "Simple DMD Calibration";
	}

	/**
	 * The UI creation.
	 */
	protected void createContents() {

		// Create the window
		shlEditConfiguration = new Shell(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shlEditConfiguration.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (_modified) {
					MessageBox messageBox = new MessageBox(shlEditConfiguration, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");

					if (messageBox.open() != SWT.OK) {
						e.doit = false;
						return;
					}
				}
			}
		});

		shlEditConfiguration.setImage(SWTResourceManager.getImage(AngleRegulatorConfiguration.class, "/resources/Intel.ico"));
		shlEditConfiguration.setText("Simple DMD Calibration");
		GuiUtils.setGridLayoutToComposite(shlEditConfiguration, 1);

		// Common
		Group group = GuiUtils.addGroupToComposite("", shlEditConfiguration, SWT.NULL, SWT.FILL, SWT.TOP,
				true, false, 1, 1, 2);

		// Calibration format id
		GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);

		// Calibration version
		GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnVersion = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.VERSION_MAX_VALUE, shlEditConfiguration, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		// Threshold group
		// SlopeThresh
		grpThreshold = GuiUtils.addGroupToComposite("", shlEditConfiguration, SWT.NULL, SWT.FILL, SWT.TOP,
				true, false, 1, 1, 2);
		GuiUtils.addLabelToComposite("Slope Threshold:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnSlopeThresh = GuiUtils.addCustomSpinnerToComposite(100, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		// EnterDuration
		GuiUtils.addLabelToComposite("Enter Duration:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnEnterDuration = GuiUtils.addCustomSpinnerToComposite(0xFFFF, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		// Disable Median Filter
		btnDisableMedianFilter = GuiUtils.addButtonToComposite("Disable Median Filter", "", grpThreshold, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 2, 1);

		// Noise Threshold group
		grpNoiseThreshold = GuiUtils.addGroupToComposite("", shlEditConfiguration, SWT.NULL, SWT.FILL, SWT.TOP,
				true, false, 1, 1, 2);
		GuiUtils.addLabelToComposite("Noise Threshold:", grpNoiseThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnNoiseThresh = GuiUtils.addCustomSpinnerToComposite(50, shlEditConfiguration, grpNoiseThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		// Save and close button
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlEditConfiguration, SWT.NULL, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
		Button btnSave = GuiUtils.addButtonToComposite("Save and Close", "", compositeShellButton, SWT.NULL, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NULL, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		// Set minimum settings
		spnSlopeThresh.setMinimum(1);
		spnNoiseThresh.setMinimum(1);

		// All the listeners of the controls
		// Update control states if a calibration format ID was selected
		cmbFormatId.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				upadteControlState();
			}
		});

		// Set the modify flag to true if the enter duration was chosen
		spnEnterDuration.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});

		// Set the modify flag to true if the Disable Median Filter check box
		// was checked or unchecked
		btnDisableMedianFilter.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				_modified = true;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				_modified = true;
			}
		});

		// Set the modify flag to true if the noise threshold was chosen
		spnNoiseThresh.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});

		// Save and close button
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveData();
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlEditConfiguration.close();
			}
		});

		// Set the minimum width of the spinners
		int longSpinnerMinWidth = (int)(GuiUtils.getButtonWidth(shlEditConfiguration) * 1.5);
		((GridData)spnVersion.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)spnSlopeThresh.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)spnEnterDuration.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)spnNoiseThresh.getLayoutData()).minimumWidth = longSpinnerMinWidth;

		// Expand interface to its minimum size.
		shlEditConfiguration.setSize(shlEditConfiguration.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		//set in the middle of screen
		shlEditConfiguration.setLocation(GuiUtils.getMiddleLocation(shlEditConfiguration, display));
	}
}
