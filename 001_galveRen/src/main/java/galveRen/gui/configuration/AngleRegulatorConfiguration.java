/*
 * Shows a modal SWT dialog that edits the angle regulator settings of one sensor: open() builds
 * the widgets, loads any stored payload into them with fillData(), and then runs the event loop
 * until the shell is disposed. Every widget listener sets the shared _modified flag, and the
 * shell's close handler reads it to ask before unsaved edits are dropped. saveData() copies the
 * widget values into the existing payload, or into a new one that it hands to the parent
 * SensorModifier, then notifies the parent and closes. The two valid-range spinners keep min no
 * greater than max through a shared re-entrancy flag.
 */
package galveRen.gui.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Luid;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.SensorModifier;
import galveRen.payloads.configurations.AngleRegulatorConfigurationPayload;

import resources.CustomSpinner;

public class AngleRegulatorConfiguration implements ConfigurationEditor {
	/*
	 * GUI fields and flags
	 */
	protected Shell shlEditConfiguration;
	private Display display;
	/**
	 * Set to true by every widget listener and reset to false by fillData() and saveData(); the
	 * shellClosed handler checks it to decide whether to show the lose-changes warning.
	 */
	private boolean _modified = false;
	
	/*
	 * Class fields
	 */
	private SensorModifier _parent = null;
	private Sensor _sensor = null;
	/**
	 * Stays null when the two-argument constructor is used; saveData() then creates a new payload,
	 * registers it with the parent and stores it here.
	 */
	private AngleRegulatorConfigurationPayload _data = null;
	private Group grpData;
	private Label lblLidAngle;
	private CustomSpinner lidClosedAngle;
	private Button btnLidClosed;
	private Button btnTabletMode;
	private Button btnKickstandClosed;
	private Label lblTabletAngle;
	private Label lblKickstandAngle;
	private CustomSpinner tabletAngle;
	private CustomSpinner kickstandAngle;
	private Label lblValidAngleRange;
	private CustomSpinner validAngleRangeMin;
	private Label lblValidAngleRangeSeparator;
	private CustomSpinner validAngleRangeMax;
	/**
	 * True while one valid-range listener is adjusting the other spinner, so the other spinner's
	 * listener skips its own adjustment instead of re-entering.
	 */
	private boolean updatingValidAngleRange = false;
	private Label lblDefaultAngle;
	private CustomSpinner defaultAngle;
	private Label lblTimeHyst;
	private CustomSpinner timeHyst;
	private Label lblAngleRange;
	private CustomSpinner angleRange;
	private Group grpOutputOverrides;


	/**
	 * Debug "main" function
	 */
	public static void main(String[] args) {
		try {
			// Debug entry that opens the dialog through the two-argument constructor, so no
			// payload is stored and the widgets keep the defaults set in createContents().
			AngleRegulatorConfiguration window = new AngleRegulatorConfiguration(new SensorModifier(null, null, null, false), new Sensor(new Luid(0, 0, 0, 0, 0)));
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a reference to an existing payload; saveData() writes the edited values straight into
	 * this same object rather than building a copy.
	 */
	public AngleRegulatorConfiguration(SensorModifier parent, AngleRegulatorConfigurationPayload data, Sensor sensor) {
		_data = data;
		_sensor = sensor;
		_parent = parent;
	}
	
	/**
	 * Leaves _data null, so the dialog opens on default values and the first save creates and
	 * registers a new payload.
	 */
	public AngleRegulatorConfiguration(SensorModifier parent, Sensor sensor) {
		_parent = parent;
		_sensor = sensor;
	}

	/**
	 * Opens the window with the relevant UI elements and functionality.
	 */
	@Override
	public void open() {
		// createContents() must run before fillData(), because fillData() writes into the widgets
		// it creates.
		display = Display.getDefault();
		createContents();
		fillData();
		
		shlEditConfiguration.open();
		shlEditConfiguration.layout();
		
		// Blocks until the shell is disposed, so open() returns only after the dialog has been
		// closed by Save, Cancel or the title bar.
		while (!shlEditConfiguration.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	/**
	 * Saves the current displayed data to the local class data store.
	 */
	public void saveData() {
		boolean newConfiguration = false;
		
		// Works on the stored payload when one exists, so an existing configuration is updated in
		// place.
		AngleRegulatorConfigurationPayload data = _data;
		
		// if there is no configuration yet, we are adding a new one
		if (data == null) {
			data = new AngleRegulatorConfigurationPayload();
			newConfiguration = true;
		}

		// copy the displayed values into the configuration
		data.setLidClosed(btnLidClosed.getSelection());
		// The override angle is written only when its checkbox is ticked; otherwise the payload
		// keeps whatever angle it already held.
		if (btnLidClosed.getSelection())
			data.setLidClosedAngle(lidClosedAngle.getSelection());
			
		data.setTabletMode(btnTabletMode.getSelection());
		if (btnTabletMode.getSelection())
			data.setTabletModeAngle(tabletAngle.getSelection());
	
		data.setKickstandClosed(btnKickstandClosed.getSelection());
		if (btnKickstandClosed.getSelection())
			data.setKickstandClosedAngle(kickstandAngle.getSelection());
		
		// Written as displayed; the range listeners have already forced min to be no greater than
		// max.
		data.setValidAngleRangeMin(validAngleRangeMin.getSelection());
		data.setValidAngleRangeMax(validAngleRangeMax.getSelection());
		data.setDefaultAngle(defaultAngle.getSelection());
		data.setTimeHysteresis(timeHyst.getSelection());
		data.setAngleRange(angleRange.getSelection());
		
		// Only a payload created in this call is passed to the parent; an edited payload is
		// already the parent's object.
		if (newConfiguration)
			_parent.addNewConfiguration(data);
		
		_data = data;
		
		// Cleared before close() so the shellClosed handler sees no unsaved changes and does not
		// prompt after a save.
		_modified = false;
		_parent.setModified();
		_parent.refreshCalibrationData();
		// Closing fires the shellClosed listener, which lets the close go ahead because _modified
		// is now false.
		shlEditConfiguration.close();
	}

	/**
	 * Fills the controls with the stored configuration data
	 */
	public void fillData() {
		/*
		 * Without stored data the controls keep their defaults
		 */
		if (_data != null) {
			btnLidClosed.setSelection(_data.isLidClosed());
			// As in saveData(), a stored angle is loaded only for a ticked override; an unticked
			// one leaves the spinner at its construction value.
			if (btnLidClosed.getSelection())
				lidClosedAngle.setSelection(_data.getLidClosedAngle());

			btnTabletMode.setSelection(_data.isTabletMode());
			if (btnTabletMode.getSelection())
				tabletAngle.setSelection(_data.getTabletModeAngle());
			
			btnKickstandClosed.setSelection(_data.isKickstandClosed());
			if (btnKickstandClosed.getSelection())
				kickstandAngle.setSelection(_data.getKickstandClosedAngle());
			
			// Min is set before max, so the range listeners may move max up when the stored min
			// exceeds the current max, and then max is overwritten with the stored value.
			validAngleRangeMin.setSelection(_data.getValidAngleRangeMin());
			validAngleRangeMax.setSelection(_data.getValidAngleRangeMax());
			defaultAngle.setSelection(_data.getDefaultAngle());
			timeHyst.setSelection(_data.getTimeHysteresis());
			angleRange.setSelection(_data.getAngleRange());
			
			// Needed only after loading data, since with no data every checkbox is unticked and
			// createContents() already disabled the matching label and spinner.
			setFieldsAvalibility();
		}
		// Reset last so that values written by loading are not counted as user edits.
		_modified = false;
	}
	
	/**
	 * Sets fields availability acording to Output Overrides configuration
	 */
	public void setFieldsAvalibility() {
		// Each override angle label and spinner are enabled exactly when their checkbox is ticked,
		// so a disabled spinner means its angle will not be saved.
		lidClosedAngle.setEnabled(btnLidClosed.getSelection());
		lblLidAngle.setEnabled(btnLidClosed.getSelection());
		
		lblTabletAngle.setEnabled(btnTabletMode.getSelection());
		tabletAngle.setEnabled(btnTabletMode.getSelection());
		
		lblKickstandAngle.setEnabled(btnKickstandClosed.getSelection());
		kickstandAngle.setEnabled(btnKickstandClosed.getSelection());
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to other windows of the application until this dialog
		// closes.
		shlEditConfiguration = new Shell(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shlEditConfiguration.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Runs for every close path (title bar, Cancel and saveData()); choosing anything
				// but OK sets doit to false, which keeps the shell open with the edits intact.
				if (_modified) {
					MessageBox messageBox = new MessageBox(shlEditConfiguration, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
					if (messageBox.open() != SWT.OK)
						e.doit = false;
				}
			}
		});
		shlEditConfiguration.setImage(SWTResourceManager.getImage(AngleRegulatorConfiguration.class, "/resources/Intel.ico"));
		shlEditConfiguration.setText("Angle Regulator Configuration");
		GridLayout gridLayoutshlEditConfiguration = new GridLayout(2, false);
		gridLayoutshlEditConfiguration.marginWidth = 10;
		gridLayoutshlEditConfiguration.marginHeight = 10;
		gridLayoutshlEditConfiguration.horizontalSpacing = 10;
		gridLayoutshlEditConfiguration.verticalSpacing = 10;
		shlEditConfiguration.setLayout(gridLayoutshlEditConfiguration);

		grpOutputOverrides = new Group(shlEditConfiguration, SWT.NONE);
		grpOutputOverrides.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		grpOutputOverrides.setText("Output Overrides");
		// Three columns give each override row a checkbox, an angle label and an angle spinner.
		GridLayout gridLayoutgrpOutputOverrides = new GridLayout(3, false);
		gridLayoutgrpOutputOverrides.marginWidth = 10;
		gridLayoutgrpOutputOverrides.marginHeight = 10;
		gridLayoutgrpOutputOverrides.horizontalSpacing = 10;
		gridLayoutgrpOutputOverrides.verticalSpacing = 10;
		grpOutputOverrides.setLayout(gridLayoutgrpOutputOverrides);

		btnLidClosed = new Button(grpOutputOverrides, SWT.CHECK);
		btnLidClosed.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnLidClosed.setText("Lid Closed event");
		// Both selection callbacks do the same work so that any way of toggling the box marks the
		// dialog modified and updates which angle fields are enabled.
		btnLidClosed.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				_modified = true;
				setFieldsAvalibility();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				_modified = true;
				setFieldsAvalibility();
			}
		});

		lblLidAngle = new Label(grpOutputOverrides, SWT.NONE);
		lblLidAngle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Label and spinner start disabled because the checkbox starts unticked;
		// setFieldsAvalibility() enables them later.
		lblLidAngle.setEnabled(false);
		lblLidAngle.setText("Angle (degrees):");
		lidClosedAngle = new CustomSpinner(grpOutputOverrides, SWT.BORDER, shlEditConfiguration);
		lidClosedAngle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lidClosedAngle.setEnabled(false);
		// The spinner limits come from the payload's constants, so the GUI only offers values
		// inside the payload's declared range.
		lidClosedAngle.setMaximum(AngleRegulatorConfigurationPayload.LID_CLOSED_ANGLE_MAX_VALUE);
		lidClosedAngle.setMinimum(AngleRegulatorConfigurationPayload.LID_CLOSED_ANGLE_MIN_VALUE);
		lidClosedAngle.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});

		btnTabletMode = new Button(grpOutputOverrides, SWT.CHECK);
		btnTabletMode.setText("Tablet Mode event");
		btnTabletMode.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				_modified = true;
				setFieldsAvalibility();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				_modified = true;
				setFieldsAvalibility();
			}
		});

		lblTabletAngle = new Label(grpOutputOverrides, SWT.NONE);
		lblTabletAngle.setEnabled(false);
		lblTabletAngle.setText("Angle (degrees):");
		tabletAngle = new CustomSpinner(grpOutputOverrides, SWT.BORDER, shlEditConfiguration);
		tabletAngle.setEnabled(false);
		tabletAngle.setMaximum(AngleRegulatorConfigurationPayload.TABLET_MODE_ANGLE_MAX_VALUE);
		tabletAngle.setMinimum(AngleRegulatorConfigurationPayload.TABLET_MODE_ANGLE_MIN_VALUE);
		tabletAngle.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});

		btnKickstandClosed = new Button(grpOutputOverrides, SWT.CHECK);
		btnKickstandClosed.setText("Kickstand Closed event");
		btnKickstandClosed.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				_modified = true;
				setFieldsAvalibility();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				_modified = true;
				setFieldsAvalibility();
			}
		});

		lblKickstandAngle = new Label(grpOutputOverrides, SWT.NONE);
		lblKickstandAngle.setEnabled(false);
		lblKickstandAngle.setText("Angle (degrees):");
		kickstandAngle = new CustomSpinner(grpOutputOverrides, SWT.BORDER, shlEditConfiguration);
		kickstandAngle.setEnabled(false);
		kickstandAngle.setMaximum(AngleRegulatorConfigurationPayload.KICKSTAND_CLOSED_ANGLE_MAX_VALUE);
		kickstandAngle.setMinimum(AngleRegulatorConfigurationPayload.KICKSTAND_CLOSED_ANGLE_MIN_VALUE);
		kickstandAngle.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});

		grpData = new Group(shlEditConfiguration, SWT.NONE);
		grpData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		grpData.setText("Data");
		// Four columns: the first row holds label, min spinner, "-" separator and max spinner;
		// later rows put a label across three columns and a spinner in the fourth.
		GridLayout gridLayoutgrpData = new GridLayout(4, false);
		gridLayoutgrpData.marginWidth = 10;
		gridLayoutgrpData.marginHeight = 10;
		gridLayoutgrpData.horizontalSpacing = 10;
		gridLayoutgrpData.verticalSpacing = 10;
		grpData.setLayout(gridLayoutgrpData);
		
		lblValidAngleRange = new Label(grpData, SWT.NONE);
		lblValidAngleRange.setText("Angle range (degrees):");
		lblValidAngleRange.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		
		validAngleRangeMin = new CustomSpinner(grpData, SWT.BORDER, shlEditConfiguration);
		validAngleRangeMin.setMaximum(AngleRegulatorConfigurationPayload.VALID_ANGLE_RANGE_MAX_VALUE);
		validAngleRangeMin.setMinimum(AngleRegulatorConfigurationPayload.VALID_ANGLE_RANGE_MIN_VALUE);
		// Set before the modify listener is attached, while validAngleRangeMax does not exist yet,
		// so this initial value triggers neither the modified flag nor a range comparison.
		validAngleRangeMin.setSelection(AngleRegulatorConfigurationPayload.VALID_ANGLE_RANGE_DEFAULT_MIN_VALUE);
		validAngleRangeMin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// Raising min above max pushes max up to match: with min 10 and max 90, typing 120 into
		// min also sets max to 120.
		validAngleRangeMin.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
				if (!updatingValidAngleRange) {
					updatingValidAngleRange = true;
					if (validAngleRangeMin.getSelection() > validAngleRangeMax.getSelection()) {
						validAngleRangeMax.setSelection(validAngleRangeMin.getSelection());
					}
					updatingValidAngleRange = false;
				}
			}
		});
		
		lblValidAngleRangeSeparator = new Label(grpData, SWT.NONE);
		lblValidAngleRangeSeparator.setText("-");
		lblValidAngleRangeSeparator.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		validAngleRangeMax = new CustomSpinner(grpData, SWT.BORDER, shlEditConfiguration);
		validAngleRangeMax.setMaximum(AngleRegulatorConfigurationPayload.VALID_ANGLE_RANGE_MAX_VALUE);
		validAngleRangeMax.setMinimum(AngleRegulatorConfigurationPayload.VALID_ANGLE_RANGE_MIN_VALUE);
		validAngleRangeMax.setSelection(AngleRegulatorConfigurationPayload.VALID_ANGLE_RANGE_DEFAULT_MAX_VALUE);
		validAngleRangeMax.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// Lowering max below min pulls min down to match: with min 10 and max 90, typing 5 into
		// max also sets min to 5.
		validAngleRangeMax.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
				if (!updatingValidAngleRange) {
					updatingValidAngleRange = true;
					if (validAngleRangeMin.getSelection() > validAngleRangeMax.getSelection()) {
						validAngleRangeMin.setSelection(validAngleRangeMax.getSelection());
					}
					updatingValidAngleRange = false;
				}
			}
		});
		
				
		lblDefaultAngle = new Label(grpData, SWT.NONE);
		lblDefaultAngle.setText("Angle if out of range (degrees):");
		// Spanning three columns puts the spinner in the fourth column, under the max spinner of
		// the range row.
		lblDefaultAngle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));


		defaultAngle = new CustomSpinner(grpData, SWT.BORDER, shlEditConfiguration);
		defaultAngle.setMaximum(AngleRegulatorConfigurationPayload.DEFAULT_ANGLE_MAX_VALUE);
		defaultAngle.setMinimum(AngleRegulatorConfigurationPayload.DEFAULT_ANGLE_MIN_VALUE);
		defaultAngle.setSelection(AngleRegulatorConfigurationPayload.DEFAULT_ANGLE_DEFAULT_VALUE);
		defaultAngle.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		defaultAngle.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});
		
		lblTimeHyst = new Label(grpData, SWT.NONE);
		lblTimeHyst.setText("Time hysteresis (ms):");
		lblTimeHyst.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));

		timeHyst = new CustomSpinner(grpData, SWT.BORDER, shlEditConfiguration);
		timeHyst.setMaximum(AngleRegulatorConfigurationPayload.TIME_HYSTERESIS_MAX_VALUE);
		timeHyst.setMinimum(AngleRegulatorConfigurationPayload.TIME_HYSTERESIS_MIN_VALUE);
		timeHyst.setSelection(AngleRegulatorConfigurationPayload.TIME_HYSTERESIS_DEFAULT_VALUE);
		timeHyst.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		timeHyst.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});
				
		lblAngleRange = new Label(grpData, SWT.NONE);
		lblAngleRange.setText("Angle hysteresis (degrees):");
		// Two columns for the text and one for the "±" sign leave the fourth column for the
		// spinner, matching the rows above.
		lblAngleRange.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));

		Label lblAngleHystPlusMinus = new Label(grpData, SWT.NONE);
		lblAngleHystPlusMinus.setText("\u00b1");
		lblAngleHystPlusMinus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		angleRange = new CustomSpinner(grpData, SWT.BORDER, shlEditConfiguration);
		angleRange.setMaximum(AngleRegulatorConfigurationPayload.ANGLE_RANGE_MAX_VALUE);
		angleRange.setMinimum(AngleRegulatorConfigurationPayload.ANGLE_RANGE_MIN_VALUE);
		angleRange.setSelection(AngleRegulatorConfigurationPayload.ANGLE_RANGE_DEFAULT_VALUE);
		angleRange.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		angleRange.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});

		// Save and Cancel take the two columns of the shell's grid layout; Save grabs the extra
		// horizontal space, which pushes both buttons to the right.
		Button btnSave = new Button(shlEditConfiguration, SWT.NONE);
		GridData gd_btnSave = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_btnSave.widthHint = GuiUtils.getButtonWidth(shlEditConfiguration);
		btnSave.setLayoutData(gd_btnSave);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every value shown in the dialog is copied into the payload, and the dialog then
				// closes without asking.
				saveData();
			}
		});
		btnSave.setText("Save and Close");

		Button btnCancel = new Button(shlEditConfiguration, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlEditConfiguration);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Goes through close() rather than dispose() so the shellClosed handler can warn
				// about unsaved edits and cancel the close.
				shlEditConfiguration.close();
			}
		});
		btnCancel.setText("Cancel");
		// compute the dimensions and location of the window for it to appear in the center
		shlEditConfiguration.setSize(shlEditConfiguration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlEditConfiguration.setLocation(GuiUtils.getMiddleLocation(shlEditConfiguration, display));
	}

	@Override
	public String getConfigurationFormatName() {
		// Returns the same text as the dialog's title bar.
		return "Angle Regulator Configuration";
	}
}
