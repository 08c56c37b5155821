/*
 * Runs a modal SWT dialog that edits the hinge settings held in a HingeConfigurationPayload. open
 * builds the widgets in createContents, loads them from the payload in fillData, then runs the
 * event loop until the shell is disposed. Changing the format ID combo calls upadteControlState,
 * which enables or resets the tablet angle, mono modality and gyroscope controls. saveData writes
 * the widgets back, creating and registering a payload with the parent when none was given, then
 * closes. The standby radios, sensitivity spinner and unit label raise a shared modified flag,
 * which the close handler checks before letting the window shut.
 */
package galveRen.gui.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.SensorModifier;
import galveRen.payloads.configurations.HingeConfigurationPayload;

import resources.CustomSpinner;

public class HingeConfiguration implements ConfigurationEditor{
	/**
	 * A null payload means a new configuration; saveData creates one and stores it here.
	 */
	private HingeConfigurationPayload _payload = null;
	private Sensor _sensor = null;
	protected Shell shlHinge;
	private Display display;
	private SensorModifier _parent;
	/**
	 * onModification does nothing, so only the modified flag is used: the close handler reads it,
	 * and fillData and saveData clear it.
	 */
	GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties(){

		@Override
		protected void onModification() {
		}
	};
	private Combo cmbFormatId;
	private Button btnDisableOn;
	private Button btnSensitivity;
	private CustomSpinner spnSensitivity;
	private CustomSpinner cspnTabletModeAngle;
	private Button chkMonoModalityMode;
	private Button chkMidGyroAlwaysOn;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// With no parent, payload or sensor, fillData takes its no-payload branch and selects
			// the last format.
			HingeConfiguration window = new HingeConfiguration(null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the window.
	 */
	public HingeConfiguration(SensorModifier parent, HingeConfigurationPayload payload, Sensor sensor) {
		_payload = payload;
		_sensor = sensor;
		_parent = parent;
	}

	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		// display must be set before createContents, which uses it to center the shell.
		display = Display.getDefault();
		// Widgets must exist before fillData writes values into them.
		createContents();
		fillData();
		shlHinge.open();
		shlHinge.layout();
		// Blocks here, so open returns only after the dialog has been disposed.
		while (!shlHinge.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Fill in the relevant information
	 */
	public void fillData(){
		int[] allFormatId = HingeConfigurationPayload.getAllSupportFormatId();
		
		// Items are added in array order, so combo index i stands for allFormatId[i].
		for(int formatId : allFormatId)
			cmbFormatId.add(Integer.toString(formatId));
		
		if(_payload != null){
			// If the payload's format is not in the list, this loop selects nothing.
			for(int index = 0; index < allFormatId.length; ++index)
				if (allFormatId[index] == _payload.getFormatID())
					cmbFormatId.select(index);

			btnDisableOn.setSelection(_payload.isDisableOnConnectedStandby());
			// The two radios are opposites, and the spinner is editable only while the sensitivity
			// option is chosen.
			btnSensitivity.setSelection(!_payload.isDisableOnConnectedStandby());
			spnSensitivity.setEnabled(!_payload.isDisableOnConnectedStandby());
			// 0xffff is what saveData stores when the spinner is disabled; it is shown as 0, so a
			// stored 250 shows 250 and a stored 0xffff shows 0.
			spnSensitivity.setSelection(_payload.getSensitivityOnConnectedStandby() == 0xffff?0:_payload.getSensitivityOnConnectedStandby());
			cspnTabletModeAngle.setSelection(_payload.getTabletModeAngle());
			// Both flags are stored as ints, and only the value 1 ticks the box.
			chkMonoModalityMode.setSelection(_payload.getMonoModality() == 1);
			chkMidGyroAlwaysOn.setSelection(_payload.getMidGyroAlwaysOn() == 1);
			}
		else{
			cmbFormatId.select(cmbFormatId.getItems().length - 1);
		}
		
		// Cleared last so values loaded above do not count as user edits.
		_properties.setModified(false);
	}
	
	/**
	 * Runs on every combo text change. Format 2 enables only the angle, 3 adds mono modality, 4
	 * enables all three, and any other format disables all three, clearing their values.
	 */
	public void upadteControlState()
	{
		if(Integer.valueOf(cmbFormatId.getText()) == 2)
		{
			cspnTabletModeAngle.setEnabled(true);
			// A disabled checkbox is also unticked, so it cannot show a value that saveData would
			// store as 0 anyway.
			chkMonoModalityMode.setSelection(false);
			chkMonoModalityMode.setEnabled(false);
			chkMidGyroAlwaysOn.setSelection(false);
			chkMidGyroAlwaysOn.setEnabled(false);
		}
		else if (Integer.valueOf(cmbFormatId.getText()) == 3)
		{
			cspnTabletModeAngle.setEnabled(true);
			chkMonoModalityMode.setEnabled(true);
			chkMidGyroAlwaysOn.setSelection(false);
			chkMidGyroAlwaysOn.setEnabled(false);
		}
		else if (Integer.valueOf(cmbFormatId.getText()) == 4)
		{
			cspnTabletModeAngle.setEnabled(true);
			chkMonoModalityMode.setEnabled(true);
			chkMidGyroAlwaysOn.setEnabled(true);
		}
		else
		{
			// 360 matches the default the spinner gets in createContents.
			cspnTabletModeAngle.setSelection(360);
			cspnTabletModeAngle.setEnabled(false);
			chkMonoModalityMode.setSelection(false);
			chkMonoModalityMode.setEnabled(false);
			chkMidGyroAlwaysOn.setSelection(false);
			chkMidGyroAlwaysOn.setEnabled(false);
		}
	}
	
	public void saveData(){
		HingeConfigurationPayload payload = _payload;
		boolean newConfiguration = false;
		// No payload to edit, so a fresh one is filled and handed to the parent only after all
		// fields are set.
		if (payload == null){
			payload = new HingeConfigurationPayload();
			newConfiguration = true;
		}
				
		payload.setFormatID(Integer.valueOf(cmbFormatId.getText()));
						
		payload.setDisableOnConnectedStandby(btnDisableOn.getSelection());
		// Spinner enablement follows the sensitivity radio, so choosing the disable option stores
		// the 0xffff marker that fillData turns back into 0.
		payload.setSensitivityOnConnectedStandby(spnSensitivity.isEnabled() ? spnSensitivity.getSelection() : 0xffff);
		payload.setTabletModeAngle(cspnTabletModeAngle.getSelection());
		// A disabled checkbox is saved as 0 whatever its tick, so the format limits from
		// upadteControlState hold in the saved payload.
		if (chkMonoModalityMode.isEnabled()) {
			if (chkMonoModalityMode.getSelection()) {
				payload.setMonoModality(1);
			} else {
				payload.setMonoModality(0);
			}
		} else {
			payload.setMonoModality(0);
		}
		if (chkMidGyroAlwaysOn.isEnabled()) {
			if (chkMidGyroAlwaysOn.getSelection()) {
				payload.setMidGyroAlwaysOn(1);
			} else {
				payload.setMidGyroAlwaysOn(0);
			}
		} else {
			payload.setMidGyroAlwaysOn(0);
		}
		
		_payload = payload;
		
		if(newConfiguration)
			_parent.addNewConfiguration(_payload);
		// Cleared before close so the shellClosed handler does not ask to discard a save.
		_properties.setModified(false);
		_parent.setModified();
		shlHinge.close();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlHinge = new Shell(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		// Both the Cancel button and the title bar close go through this handler; setting doit to
		// false keeps the window open when the user declines.
		shlHinge.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				if (_properties.isModified()){
					MessageBox messageBox = new MessageBox(shlHinge, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
					if (messageBox.open() != SWT.OK){
						event.doit = false;
						return;
					}
				}
			}
		});
		shlHinge.setImage(SWTResourceManager.getImage(HingeConfiguration.class, "/resources/Intel.ico"));
		shlHinge.setText("Hinge Configuration");
		shlHinge.setLayout(new GridLayout(2, false));
		Group group = GuiUtils.addGroupToComposite("", shlHinge, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 2, 1, 2);
		
		GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEAD, SWT.CENTER, false, false, 1,1);
		cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEAD, true, false, 1, 1);
		// Only updates control states; changing the format does not raise the modified flag.
		cmbFormatId.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent arg0) {
				upadteControlState();
			}
		});
		Group grpFlags;
		grpFlags = new Group(shlHinge, SWT.NONE); 
		grpFlags.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		grpFlags.setText("Connected Standby");
		// Three columns: the disable radio spans the whole row, while the sensitivity radio,
		// spinner and unit label share the next row.
		grpFlags.setLayout(new GridLayout(3, false));
		btnDisableOn = new Button(grpFlags, SWT.RADIO);
		btnDisableOn.setLayoutData( new GridData(SWT.LEAD, SWT.CENTER, true, false, 3, 1));
		btnDisableOn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				_properties.setModified(true);
			}
		});
		btnDisableOn.setToolTipText("While in Connected Standby mode, disable the accelerometer that reports to this sensor, to save on power consumption.");
		btnDisableOn.setText("Disable accelerometer");
		
		btnSensitivity = new Button(grpFlags, SWT.RADIO);
		btnSensitivity.setLayoutData( new GridData(SWT.LEAD, SWT.CENTER, true, false, 1, 1));
		btnSensitivity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends this to a radio both when it is selected and when it is deselected, so
				// the spinner tracks the current state.
				spnSensitivity.setEnabled(btnSensitivity.getSelection());
				_properties.setModified(true);
			}
		});
		btnSensitivity.setToolTipText("While in Connected Standby mode, change the sensitivity of the accelerometer that reports to this sensor, to save on power consumption.");
		btnSensitivity.setText("Change accelerometer sensitivity to");
		btnSensitivity.setSelection(false);
		spnSensitivity = new CustomSpinner(grpFlags, SWT.BORDER, shlHinge);
		spnSensitivity.setMinimum(0);
		// Sensitivity range is 0 to 4000 mg0.
		spnSensitivity.setMaximum(4000);
		spnSensitivity.setToolTipText("Enter the sensitivity of the accelerometer, in mg0.");
		spnSensitivity.setSelection(0);
		spnSensitivity.setEnabled(false);
		GridData gd_spnSensitivity = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_spnSensitivity.widthHint = GuiUtils.getButtonWidth(shlHinge) / 2;
		spnSensitivity.setLayoutData(gd_spnSensitivity);
		spnSensitivity.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				_properties.setModified(true);
			}
		});
		Label lblAfterSensitivity = new Label(grpFlags, SWT.NONE);
		lblAfterSensitivity.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblAfterSensitivity.setToolTipText("While in Connected Standby mode, change the sensitivity of the accelerometer that reports to this sensor, to save on power consumption.");
		lblAfterSensitivity.setText("mg0");
		lblAfterSensitivity.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// Flipping both radios swaps the choice when one is selected: with disable
				// selected, a click selects sensitivity and enables the spinner.
				btnDisableOn.setSelection(!btnDisableOn.getSelection());
				btnSensitivity.setSelection(!btnSensitivity.getSelection());
				spnSensitivity.setEnabled(btnSensitivity.getSelection());
				_properties.setModified(true);
			}
		});
		
		/////Tablet Mode
		Group grpTablet = GuiUtils.addGroupToComposite("", shlHinge, SWT.NONE, SWT.FILL, SWT.CENTER, true, true, 2, 1, 2);
		GuiUtils.addLabelToComposite("Tablet mode angle:", grpTablet, SWT.NONE, SWT.FILL, SWT.CENTER, true, true, 1, 1);
		cspnTabletModeAngle = GuiUtils.addCustomSpinnerToComposite(360, shlHinge, grpTablet, SWT.BORDER, SWT.FILL, SWT.CENTER, true,
				true, 1, 1);
		// 360 is also the value restored when the format disables the angle.
		cspnTabletModeAngle.setSelection(360);
		
		/////Mono Modality Mode
		Group grpMonoModality = GuiUtils.addGroupToComposite("", shlHinge, SWT.NONE, SWT.FILL, SWT.CENTER, true, true, 2, 1, 1);
		chkMonoModalityMode = GuiUtils.addButtonToComposite("Enable Mono Modality Mode", "", grpMonoModality, SWT.CHECK, SWT.LEAD, SWT.CENTER, false,
				false, 1, 1);
		
		/////Mid Gyro Always On
		Group grpMidGyroAlwaysOn = GuiUtils.addGroupToComposite("", shlHinge, SWT.NONE, SWT.FILL, SWT.CENTER, true, true, 2, 1, 1);
		chkMidGyroAlwaysOn = GuiUtils.addButtonToComposite("Enable MID Gyroscope Always-On In Book Mode", "", grpMidGyroAlwaysOn, SWT.CHECK, SWT.LEAD, SWT.CENTER, false,
				false, 1, 1);
		
		/////SAVE & CANCEL buttons
		Button btnSaveAndClose = new Button(shlHinge, SWT.NONE);
		// Save and Cancel fill the two columns of the shell grid, with Save pushed toward Cancel
		// by its trailing alignment.
		GridData gd_btnSaveAndClose = new GridData(SWT.TRAIL, SWT.CENTER, true, false, 1, 1);
		gd_btnSaveAndClose.widthHint = GuiUtils.getButtonWidth(shlHinge);
		btnSaveAndClose.setLayoutData(gd_btnSaveAndClose);
		btnSaveAndClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				saveData();
			}
		});
		btnSaveAndClose.setText("Save and Close");

		Button btnCancel = new Button(shlHinge, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlHinge);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// close fires shellClosed, so unsaved edits still prompt for confirmation.
				shlHinge.close();
			}
		});
		btnCancel.setText("Cancel");
		
		// The cast relies on the helper having given the spinner GridData.
		final int longSpinnerMinWidth = (int)(GuiUtils.getButtonWidth(shlHinge) * 1.5);
		((GridData)cspnTabletModeAngle.getLayoutData()).minimumWidth = longSpinnerMinWidth;

		// Sized to its preferred size only after all widgets exist, then centered on the display.
		shlHinge.setSize(shlHinge.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlHinge.setLocation(GuiUtils.getMiddleLocation(shlHinge, display));
	}

	@Override
	public String getConfigurationFormatName() {
		return "Hinge Configuration";
	}
}
