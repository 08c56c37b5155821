/*
 * Builds and runs a modal SWT dialog that edits a virtual accelerometer, gyrometer or magnetometer
 * calibration payload belonging to a sensor. open() first builds the widgets in createContents,
 * then loads values in fillData, and then runs the event loop until the shell is disposed.
 * fillData loads from the given payload or, with no payload, uses defaults chosen by the numeric
 * data type. Every input listener sets the shared _modified flag, which the shell-close handler
 * checks to ask for confirmation; fillData and saveData clear it. saveData copies the widget
 * values into the payload, creating a payload of the matching type when none was given. It then
 * notifies the parent opener and closes the shell; the gyro-only calibration group appears only
 * for gyro payloads or data type 3.
 */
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.payloads.calibrations.AgmVirtualCalibrationPayload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.VirtualAcclCalibrationPayload;
import galveRen.payloads.calibrations.VirtualGyroCalibrationPayload;
import galveRen.payloads.calibrations.VirtualMagCalibrationPayload;

import resources.CustomSpinner;

public class AgmVirtualCalibrationEditor implements CalibrationEditor {
	/**
	 * Upper bound passed to the lid-angle spinner when it is created; the label beside it shows
	 * degrees.
	 */
	private static final int ANGLE_MAXIMAL_VALUE = 360;
	
	/**
	 * The minimum is applied later with setMinimum, and the maximum is passed when the spinner is
	 * created; 0xFF is 255, so the spinner allows 1 to 255 hours with 10 preselected.
	 */
	private static final int FREQUENCY_MINIMAL_VALUE = 1;
	private static final int FREQUENCY_MAXIMAL_VALUE = 0xFF;
	private static final int FREQUENCY_DEFAULT_VALUE = 10;
	
	/**
	 * Limits for the motionless-check spinner, in seconds according to its postfix label; the
	 * default equals the minimum.
	 */
	private static final int WAIT_FOR_MOTIONLESS_MINIMAL_VALUE = 5;
	private static final int WAIT_FOR_MOTIONLESS_MAXIMAL_VALUE = 20;
	private static final int WAIT_FOR_MOTIONLESS_DEFAULT_VALUE = 5;

	/**
	 * Limits for the calibration-duration spinner in seconds, giving 5 to 100 with 20 preselected.
	 */
	private static final int DURATION_MINIMAL_VALUE = 5;
	private static final int DURATION_MAXIMAL_VALUE = 100;
	private static final int DURATION_DEFAULT_VALUE = 20;
	
	/**
	 * Limits for the retry spinner in minutes, giving 0 to 255; the default of 100 lies inside
	 * that range.
	 */
	private static final int RETRY_MINIMAL_VALUE = 0;
	private static final int RETRY_MAXIMAL_VALUE = 0xFF;
	private static final int RETRY_DEFAULT_VALUE = 100;
	
	/**
	 * Created in createContents, so it stays null until open() is called.
	 */
	protected Shell shlEditCalibration;
	/**
	 * Read-only field (disabled in createContents); saveData turns its text into the format ID
	 * with Integer.valueOf, so it must hold digits that fillData wrote.
	 */
	private Text formatID;
	private Display display;
	
	/**
	 * Only read while _data is null; the documented values are 2, 3 and 4, and any other value
	 * makes fillData and saveData throw.
	 */
	private int _dataType;
	/**
	 * Receives addNewCalibration, setModified and refreshCalibrationData from saveData, so it must
	 * be non-null by the time Save is pressed.
	 */
	private CalibrationEditorOpener _parent = null;
	private Sensor _sensor = null;
	/**
	 * Set by every widget listener and cleared after loading or saving; the shell-close handler
	 * asks for confirmation only while it is true.
	 */
	private boolean _modified = false;
	/**
	 * Null means a new calibration is being created; saveData stores the payload it wrote here.
	 */
	private AgmVirtualCalibrationPayload _data = null;
	private Label vesrionLabel;
	private CustomSpinner spnVersion;
	private String _givenFormatId;
	private Button btnSave;
	private Button btnCancel;
	private Group grpData;
	private Label lblLidAngle;
	private CustomSpinner spnAngle;
	private Button chbBaseSensor;
	/**
	 * Holds the gyro-only settings; createContents excludes it from the layout, and fillData
	 * brings it back only for gyro data.
	 */
	private Group grpCalibration;
	private Button chbPeriodicallyCalibration;
	private Label lblFrequency;
	private Label lblWaitForMotionless;
	private Label lblDuration;
	private Label lblRetry;
	private CustomSpinner spnFrequency;
	private CustomSpinner spnWaitForMotionless;
	private CustomSpinner spnDuration;
	private CustomSpinner spnRetry;
	private Label lblFrequencyPostfix;
	private Label lblWaitForMotionlessPostfix;
	private Label lblDurationPostfix;
	private Label lblRetryPostfix;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Exceptions thrown while constructing or running the window are printed instead of
		// rethrown.
		try {
			AgmVirtualCalibrationEditor window = new AgmVirtualCalibrationEditor(null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param data: Must not be null.
	 */
	public AgmVirtualCalibrationEditor(CalibrationEditorOpener parent, AgmVirtualCalibrationPayload data, Sensor sensor) {
		// Rejecting null keeps the payload branch of fillData and saveData reachable; _dataType
		// stays 0 here, which is harmless because it is read only when _data is null.
		if (data == null) {
			throw new UnsupportedOperationException("Wrong usage of constructor. For null payload use the other constructor.");
		}
		
		_parent = parent;

		_data = data;
		_sensor = sensor;
	}
	
	/**
	 * @param dataType: One of the calibrated data types: 2 (accelerometer), 
	 * 	3 (gyrometer), 4 (magnetometer).
	 */
	public AgmVirtualCalibrationEditor(CalibrationEditorOpener parent, int dataType, Sensor sensor) {
		// _data stays null, so fillData picks defaults and saveData creates the payload from
		// dataType.
		_parent = parent;

		_dataType = dataType;
		_sensor = sensor;
	}

	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		// createContents must run before fillData because fillData writes into the widgets it
		// creates; open() blocks here until the shell is disposed.
		display = Display.getDefault();
		createContents();
		fillData();
		shlEditCalibration.open();
		shlEditCalibration.layout();
		while (!shlEditCalibration.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	@Override
	public String getCalibrationFormatName() {
		// An existing payload supplies its own name; otherwise the name follows the data type, and
		// unknown types fall back to the generic name instead of throwing.
		if (_data != null) {
			return _data.getCalibrationDataString();
		}
		else {
			switch (_dataType) {
				case 2:
					return "Calibrated Accelerometer Calibration";
				case 3:
					return "Calibrated Gyrometer Calibration";
				case 4:
					return "Calibrated Magnetometer Calibration";
				default:
					return "Virtual AGM Calibration";
			}
		}
	}
	
	public void saveData() {
		boolean newCalibration = false;
		AgmVirtualCalibrationPayload data = _data;
		
		// With no payload the type decides the class; for example, 3 creates a
		// VirtualGyroCalibrationPayload, and an unknown type throws before any widget is read.
		if (data == null) {
			// The calibration is new.
			switch (_dataType) {
				case 2:
					data = new VirtualAcclCalibrationPayload();
					break;
				case 3:
					data = new VirtualGyroCalibrationPayload();
					break;
				case 4:
					data = new VirtualMagCalibrationPayload();
					break;
				default:
					throw new UnsupportedOperationException("Unrecognized calibration data type.");
			}
			newCalibration = true;
		}

		// Converts the format ID from text to an integer, and copies the version, the base-sensor
		// flag and the angle from their widgets.
		data.setFormatID(Integer.valueOf(formatID.getText()));
		data.setVersion(spnVersion.getSelection());
		data.setSensorInBase(chbBaseSensor.getSelection());
		data.setLidAngle(spnAngle.getSelection());
		
		// Only gyro payloads take the periodic-calibration settings; for the other types those
		// hidden widgets are ignored.
		if (data instanceof VirtualGyroCalibrationPayload) {
			((VirtualGyroCalibrationPayload) data).setPeriodicallyCalibration(chbPeriodicallyCalibration.getSelection());
			((VirtualGyroCalibrationPayload) data).setFrequency(spnFrequency.getSelection());
			((VirtualGyroCalibrationPayload) data).setWaitForMotionless(spnWaitForMotionless.getSelection());
			((VirtualGyroCalibrationPayload) data).setDuration(spnDuration.getSelection());
			((VirtualGyroCalibrationPayload) data).setRetry(spnRetry.getSelection());
		}
		
		// Only a newly created payload is registered with the parent; an existing one was changed
		// in place.
		if (newCalibration) {
			_parent.addNewCalibration(_sensor, data);
		}
		
		// Keeps the written payload, so _data is non-null after saving even when it started as
		// null.
		_data = data;
		
		// Must be cleared before close() below, otherwise shellClosed would see unsaved changes
		// and show the confirmation box after a save.
		_modified = false;
		
		_parent.setModified();
		
		_parent.refreshCalibrationData();
		
		shlEditCalibration.close();
	}
	
	/**
	 * Fill the calibration data (if any) in the handler.
	 */
	public void fillData() {
		// New calibration: the format ID is 1 for accelerometer and magnetometer and 2 for
		// gyrometer, and only the gyro case reveals the calibration group.
		if (_data == null) {
			switch (_dataType) {
				case 2:
					formatID.setText(String.valueOf(1));
					break;
				case 3:
					formatID.setText(String.valueOf(2));
					
					((GridData) grpCalibration.getLayoutData()).exclude = false;
					grpCalibration.setVisible(true);
					shlEditCalibration.setSize(shlEditCalibration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					break;
				case 4:
					formatID.setText(String.valueOf(1));
					break;
				default:
					throw new UnsupportedOperationException("Unrecognized calibration data type.");
			}
			
			// A new calibration starts at version 0; the other widgets keep the defaults set in
			// createContents.
			spnVersion.setSelection(0);

			// The setText and setSelection calls above fire modify listeners that set _modified,
			// so it is cleared again. The early return skips setFiledsAvalibility, so the initial
			// enablement from createContents stays in place.
			_modified = false;
			
			return;
		}
		
		// Existing payload: every widget is loaded from the stored values.
		formatID.setText(String.valueOf(_data.getFormatID()));
		_givenFormatId = String.valueOf(_data.getFormatID());
		
		spnVersion.setSelection(_data.getVersion());
		
		chbBaseSensor.setSelection(_data.getSensorInBase());
		spnAngle.setSelection(_data.getLidAngle());
		
		// Same reveal-and-resize steps as the new-gyro case, followed by loading the five
		// periodic-calibration values.
		if (_data instanceof VirtualGyroCalibrationPayload) {
			((GridData) grpCalibration.getLayoutData()).exclude = false;
			grpCalibration.setVisible(true);
			shlEditCalibration.setSize(shlEditCalibration.computeSize(SWT.DEFAULT, SWT.DEFAULT));

			chbPeriodicallyCalibration.setSelection(((VirtualGyroCalibrationPayload) _data).getPeriodicallyCalibration());
			spnFrequency.setSelection(((VirtualGyroCalibrationPayload) _data).getFrequency());
			spnWaitForMotionless.setSelection(((VirtualGyroCalibrationPayload) _data).getWaitForMotionless());
			spnDuration.setSelection(((VirtualGyroCalibrationPayload) _data).getDuration());
			spnRetry.setSelection(((VirtualGyroCalibrationPayload) _data).getRetry());
			
		}
		
		// Programmatic checkbox setSelection does not send a selection event in SWT, so enablement
		// is recomputed from the loaded states; _modified is cleared afterward because the loads
		// fired modify listeners.
		setFiledsAvalibility();
		_modified = false;
	}
	
	/**
	 * The lid-angle label and spinner follow the base-sensor checkbox; the labels, spinners and
	 * unit labels of all four periodic rows follow the periodic-calibration checkbox.
	 */
	public void setFiledsAvalibility() {
		spnAngle.setEnabled	(chbBaseSensor.getSelection());
		lblLidAngle.setEnabled	(chbBaseSensor.getSelection());

		
		lblFrequency.setEnabled			(chbPeriodicallyCalibration.getSelection());
		spnFrequency.setEnabled			(chbPeriodicallyCalibration.getSelection());
		lblFrequencyPostfix.setEnabled	(chbPeriodicallyCalibration.getSelection());
		
		lblWaitForMotionless.setEnabled			(chbPeriodicallyCalibration.getSelection());		
		spnWaitForMotionless.setEnabled			(chbPeriodicallyCalibration.getSelection());
		lblWaitForMotionlessPostfix.setEnabled	(chbPeriodicallyCalibration.getSelection());
		
		lblDuration.setEnabled			(chbPeriodicallyCalibration.getSelection());
		spnDuration.setEnabled			(chbPeriodicallyCalibration.getSelection());
		lblDurationPostfix.setEnabled	(chbPeriodicallyCalibration.getSelection());
			
		lblRetry.setEnabled			(chbPeriodicallyCalibration.getSelection());
		spnRetry.setEnabled			(chbPeriodicallyCalibration.getSelection());
		lblRetryPostfix.setEnabled	(chbPeriodicallyCalibration.getSelection());
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		
		/*
		 * Creating and setting the shell.
		 */
		shlEditCalibration = new Shell(SWT.CLOSE|SWT.MIN|SWT.TITLE|SWT.APPLICATION_MODAL);
		// Runs for every close request, from the title-bar button, Cancel, or the close() in
		// saveData.
		shlEditCalibration.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (_modified) {
					
					MessageBox messageBox = new MessageBox(
							shlEditCalibration, SWT.ICON_WARNING | SWT.OK|SWT.CANCEL);
					messageBox.setText("Closing The 'Edit Calibration' Window");
					messageBox.setMessage("Some changes will be lost. " +
							"Are you sure that you want to close the 'Calibration Modifier' window?");
					// Setting doit to false cancels the close; pressing OK lets the shell close
					// and discard the edits.
					if (messageBox.open() != SWT.OK) {
						e.doit = false;
						return;
					}
				}
			}
		});
		shlEditCalibration.setImage(SWTResourceManager.getImage(AgmVirtualCalibrationEditor.class, "/resources/Intel.ico"));
		shlEditCalibration.setText("Calibration Modifier");
		// The shell gets a single-column grid, so the header group, the data group, the
		// calibration group and the button row stack vertically.
		GuiUtils.setGridLayoutToComposite(shlEditCalibration, 1);
		
		// Two columns, so each label sits next to its input: format ID on the first row, version
		// on the second.
		Group group = GuiUtils.addGroupToComposite("", shlEditCalibration, 
				SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1, 2);
		
		/*
		 * Adding formatID and version.
		 */
		GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		formatID = GuiUtils.addTextToComposite(group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		vesrionLabel = GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The version spinner takes CalibrationPayload.VERSION_MAX_VALUE as its upper bound.
		spnVersion = GuiUtils.addCustomSpinnerToComposite(
				CalibrationPayload.VERSION_MAX_VALUE,
				shlEditCalibration, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		/*
		 * Adding the data group.
		 */
		grpData = GuiUtils.addGroupToComposite("Data", shlEditCalibration, 
				SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1, 3);

		// Spans all three columns so the checkbox gets its own row; the indent label, the lid
		// label and the spinner then fill the next row.
		chbBaseSensor = GuiUtils.addButtonToComposite("Sensor in Base", "", grpData, SWT.CHECK, 
				SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		
		// Blank indent label that shifts the lid-angle row under the checkbox.
		GuiUtils.addLabelToComposite("    ", grpData, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		lblLidAngle = GuiUtils.addLabelToComposite(
				"Fixed Lid Orientation (degrees):", grpData, 
				SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		spnAngle = GuiUtils.addCustomSpinnerToComposite(
				ANGLE_MAXIMAL_VALUE,
				shlEditCalibration, grpData, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		/*
		 * Adding the Gyro Calibration group.
		 */
		grpCalibration = GuiUtils.addGroupToComposite("Calibration", shlEditCalibration, 
				SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1, 1);
		
		// A single-column group, so the checkbox and each row composite below it stack vertically.
		chbPeriodicallyCalibration = 
				GuiUtils.addButtonToComposite("Periodically calibrate while not in " +
				"use", "Periodically turn on the gyrometer just to calibrate it.\n" +
				"(Gyrometers need frequent calibration, but the device must be motionless " +
				"\u2013 which is rare if the device is in use.)", grpCalibration, SWT.CHECK, 
				SWT.LEFT, SWT.CENTER, true, false, 1, 1);		

		// Every periodic row is a four-column composite: indent label, description, spinner, unit
		// label.
		Composite composite1 = GuiUtils.addCompositeToComposite(grpCalibration, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 4);
				
		GuiUtils.addLabelToComposite("    ", composite1, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lblFrequency = GuiUtils.addLabelToComposite("Activate gyrometer once every", composite1, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		spnFrequency = GuiUtils.addCustomSpinnerToComposite(
				FREQUENCY_MAXIMAL_VALUE,
				shlEditCalibration, composite1, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		lblFrequencyPostfix = GuiUtils.addLabelToComposite("hours.", composite1, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		Composite composite2 = GuiUtils.addCompositeToComposite(grpCalibration, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 4);

		GuiUtils.addLabelToComposite("    ", composite2, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lblWaitForMotionless = GuiUtils.addLabelToComposite("Check if the device is motionless for ", composite2, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		spnWaitForMotionless = GuiUtils.addCustomSpinnerToComposite(
				WAIT_FOR_MOTIONLESS_MAXIMAL_VALUE,
				shlEditCalibration, composite2, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		lblWaitForMotionlessPostfix = GuiUtils.addLabelToComposite("seconds, then calibrate.", composite2, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		Composite composite3 = GuiUtils.addCompositeToComposite(grpCalibration, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 4);

		GuiUtils.addLabelToComposite("    ", composite3, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lblRetry = GuiUtils.addLabelToComposite("(If not motionless, try again every", composite3, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		spnRetry = GuiUtils.addCustomSpinnerToComposite(
				RETRY_MAXIMAL_VALUE,
				shlEditCalibration, composite3, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		lblRetryPostfix = GuiUtils.addLabelToComposite("minutes or so.)", composite3, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		Composite composite4 = GuiUtils.addCompositeToComposite(grpCalibration, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 4);

		GuiUtils.addLabelToComposite("    ", composite4, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lblDuration = GuiUtils.addLabelToComposite("Calibrate for", composite4, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		spnDuration = GuiUtils.addCustomSpinnerToComposite(
				DURATION_MAXIMAL_VALUE,
				shlEditCalibration, composite4, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		lblDurationPostfix = GuiUtils.addLabelToComposite("seconds, then deactivate gyrometer.", composite4, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		
		/*
		 * Adding the buttons.
		 */
		Composite composite = GuiUtils.addCompositeToComposite(shlEditCalibration, 
				SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
		
		Button btnSave = GuiUtils.addButtonToComposite("Save and Close", "", composite, 
				SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", composite, SWT.NONE, 
				SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		/*
		 * Adding listeners and default values.
		 */
		formatID.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		spnVersion.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		// Both the normal and the default selection events mark the dialog modified and refresh
		// which fields are enabled.
		chbBaseSensor.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				_modified = true;
				setFiledsAvalibility();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				_modified = true;
				setFiledsAvalibility();
			}
		});
		
		spnAngle.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		chbPeriodicallyCalibration.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				_modified = true;
				setFiledsAvalibility();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				_modified = true;
				setFiledsAvalibility();
			}
		});
		
		spnFrequency.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		spnWaitForMotionless.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		spnDuration.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		spnRetry.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		// Save and Close writes the widgets back through saveData, which also closes the shell.
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveData();
			}
		});
		
		// Cancel goes through the normal close path, so the unsaved-changes prompt still applies.
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlEditCalibration.close();
			}
		});
		
		/*
		 * Adjusting design.
		 */
		lblFrequencyPostfix.		setToolTipText("Decide how often to turn on the gyrometer and attempt a calibration. ");
		lblFrequency.				setToolTipText("Decide how often to turn on the gyrometer and attempt a calibration. ");
		spnFrequency.				setToolTipText("Decide how often to turn on the gyrometer and attempt a calibration. ");
		
		lblWaitForMotionless.		setToolTipText("Decide how long to watch the " + 
						"INTEL_ORIENTATION_DEVICE_MOVEMENT sensor before beginning calibration.");
		spnWaitForMotionless.		setToolTipText("Decide how long to watch the " + 
						"INTEL_ORIENTATION_DEVICE_MOVEMENT sensor before beginning calibration.");
		lblWaitForMotionlessPostfix.setToolTipText("Decide how long to watch the " + 
						"INTEL_ORIENTATION_DEVICE_MOVEMENT sensor before beginning calibration.");
		
		lblDuration.				setToolTipText("Decide how long to continuously calibrate the sensor before deactivating it again.");
		spnDuration.				setToolTipText("Decide how long to continuously calibrate the sensor before deactivating it again.");
		lblDurationPostfix.			setToolTipText("Decide how long to continuously calibrate the sensor before deactivating it again.");
		
		lblRetry.					setToolTipText("If the device is moving, decide how long it will wait before trying again. " + 
												"This waiting period is slightly randomized.");
		spnRetry.					setToolTipText("If the device is moving, decide how long it will wait before trying again. " +
												"This waiting period is slightly randomized.");
		lblRetryPostfix.			setToolTipText("If the device is moving, decide how long it will wait before trying again. " +
												"This waiting period is slightly randomized.");
		
		/*
		 * Filling default values.
		 */
		chbPeriodicallyCalibration.setSelection(true);
		
		// Each minimum is set before its default, and every default lies inside its range; for
		// example, frequency 10 is within 1 to 255.
		spnFrequency.setMinimum(FREQUENCY_MINIMAL_VALUE);
		spnFrequency.setSelection(FREQUENCY_DEFAULT_VALUE);
		
		spnWaitForMotionless.setMinimum(WAIT_FOR_MOTIONLESS_MINIMAL_VALUE);
		spnWaitForMotionless.setSelection(WAIT_FOR_MOTIONLESS_DEFAULT_VALUE);
		
		spnDuration.setMinimum(DURATION_MINIMAL_VALUE);
		spnDuration.setSelection(DURATION_DEFAULT_VALUE);

		spnRetry.setMinimum(RETRY_MINIMAL_VALUE);
		spnRetry.setSelection(RETRY_DEFAULT_VALUE);
		
		/*
		 * Setting the initial availability of the fields.
		 */
		formatID.setEnabled(false);		

		// Disabled to match the base-sensor checkbox, which starts unchecked; the periodic
		// spinners are enabled because that checkbox starts checked.
		lblLidAngle.setEnabled(false);
		spnAngle.setEnabled(false);
		
		spnFrequency.setEnabled(true);
		
		spnWaitForMotionless.setEnabled(true);
		
		spnDuration.setEnabled(true);
		
		spnRetry.setEnabled(true);
		
		((GridLayout) grpCalibration.getLayout()).verticalSpacing = 0;
		
		((GridLayout) composite1.getLayout()).marginHeight = 2;
		((GridLayout) composite2.getLayout()).marginHeight = 2;
		((GridLayout) composite3.getLayout()).marginHeight = 2;
		((GridLayout) composite4.getLayout()).marginHeight = 2;
		
		((GridLayout) composite.getLayout()).marginHeight = 1;
		((GridLayout) composite.getLayout()).marginWidth = 0;
		
		/*
		 * Formatting design.
		 */
		int longSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shlEditCalibration) * 1.5);
		int shortSpinnerMinWidth = GuiUtils.getButtonWidth(shlEditCalibration);
		int longButtonMinWidth = (int) (GuiUtils.getButtonWidth(shlEditCalibration) * 1.5);
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlEditCalibration);
		
		((GridData) spnVersion.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) spnAngle.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		
		((GridData) spnFrequency.getLayoutData()).minimumWidth = shortSpinnerMinWidth;
		((GridData) spnWaitForMotionless.getLayoutData()).minimumWidth = shortSpinnerMinWidth;
		((GridData) spnDuration.getLayoutData()).minimumWidth = shortSpinnerMinWidth;
		((GridData) spnRetry.getLayoutData()).minimumWidth = shortSpinnerMinWidth;
		
		((GridData) btnSave.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData) btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
		
		
		((GridData) grpCalibration.getLayoutData()).exclude = true;
		grpCalibration.setVisible(false);
		
		// Sizes the shell to its content and then centers it on the display; fillData may resize
		// it again afterward.
		shlEditCalibration.setSize(shlEditCalibration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlEditCalibration.setLocation(GuiUtils.getMiddleLocation(shlEditCalibration, display));
	}
}
