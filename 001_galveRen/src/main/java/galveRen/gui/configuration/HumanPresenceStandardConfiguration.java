/*
 * An SWT modal dialog that edits a human-presence configuration payload. open reads the supported
 * PLM mode ids from the current device, builds the widgets, loads the payload into them and runs
 * the event loop until the shell is disposed. The format ID combo decides which controls are
 * enabled: detection type from format 1, hinge angle and PLM mode from 2, attention from 3, and
 * screen angle at 4. Each checkbox keeps a bit flag in its data; the flags are OR-ed into masks on
 * save and tested with AND when filling. OK writes the controls back into the payload, creating
 * one if none was given, then notifies the parent and closes; Cancel only closes.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.SensorModifier;
import galveRen.payloads.Payload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.configurations.HumanPresenceStandardConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;

import resources.CustomSpinner;

public class HumanPresenceStandardConfiguration implements InterruptsModifierOpener, ConfigurationEditor{
	/**
	 * Created in createContents; the loop in open runs until this shell is disposed.
	 */
	protected Shell shell;
	private Display display;
	/**
	 * May be null; save checks it before registering a new payload or reporting a change.
	 */
	private SensorModifier parent;
	/**
	 * Fetched in open only as a load check; if fetching fails, open shows an error and returns
	 * before the payload is loaded or the shell is opened.
	 */
	private InformationStore infoStore = null;

	private DataStore _dataStore;
	/**
	 * Null means a new configuration: fillData then leaves the defaults in place, and save creates
	 * the payload.
	 */
	private HumanPresenceStandardConfigurationPayload _payload;
	private boolean _modified = false;
	/**
	 * Filled in open before createContents, because createContents makes one PLM checkbox per id
	 * in this list.
	 */
	private ArrayList<Integer> modeIdList = new ArrayList<Integer>();

	private Combo cmbFormatId;
	private CustomSpinner spnVersion;
	private Group grpDetectRange;
	private Group grpPlmModeId;
	private CustomSpinner spnDetectRangeMax;
	private CustomSpinner spnDetectRangeMin;
	/**
	 * Hinge spinners run from 0 to 360; the pair 0/360 stands for "no hinge limit", both when
	 * saving an unchecked box and when fillData reads it back.
	 */
	private CustomSpinner spnHingeLow;
	private CustomSpinner spnHingeHigh;
	private Group grpDetectionType;
	private Button btnNonBiometric;
	private Button btnBiometric;
	private Button btnFacialBiometric;
	private Button btnAudioBiometric;
	private Button chkPlmModeIdGroup;
	private Button chkHingeAngle;
	private Button chkScreenAngle;
	private Group grpAttention;
	private Button chkAttention;
	/**
	 * Screen angle spinners follow the same 0..360 range and the same 0/360 "no limit" convention
	 * as the hinge spinners.
	 */
	private CustomSpinner spnScreenAngleLow;
	private CustomSpinner spnScreenAngleHigh;
	
	
	/**
	 * Column count of the PLM mode grid, so more ids than this wrap to a new row; also the number
	 * of checkbox slots used to size the group when it is empty.
	 */
	private final static int DEFAULT_PLM_ROW_CONTROL_COUNT = 15;
	/**
	 * Row count used only to size the empty PLM group's height.
	 */
	private final static int DEFAULT_PLM_ROW_COUNT = 1;

	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		// Order matters: the mode ids must be known before createContents builds their checkboxes.
		display = Display.getDefault();
		modeIdList = getSupportPlmModeIds();
		createContents();
		try {
			// Loaded after createContents so the error box has a parent shell.
			infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Cannot load file");
			messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
			messageBox.open();
			return;
		}
		// Controls are filled before the shell opens, so the first paint already shows the payload
		// values.
		fillData();
		shell.open();
		shell.layout();
		// Standard SWT loop; it ends when save or Cancel closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create the dialog.
	 */
	public HumanPresenceStandardConfiguration(SensorModifier parentWindow, HumanPresenceStandardConfigurationPayload payload, Sensor sensor) {
		// Only stores references; no widgets exist until open runs.
		parent = parentWindow;
		_payload = payload;
		_dataStore = DataStore.getInstance();
	}
	
	/**
	 * Looks only at direct children whose class is exactly Button and that have the CHECK or RADIO
	 * style; nested composites are not searched.
	 */
	public void setSubCheckboxSelection(Composite parentControl, boolean selection){
		Control child[] = parentControl.getChildren();
		for(Control control:child){
			if((control.getClass()==Button.class)&&(((control.getStyle()&SWT.CHECK)>0)||((control.getStyle()&SWT.RADIO)>0))){
				((Button)control).setSelection(selection);
			}
		}
	}
	
	/**
	 * Uses instanceof, so unlike setSubCheckboxSelection it also matches Button subclasses; it
	 * changes only the enabled state, never the selection.
	 */
	public void setChildrenEnable(Composite parentControl, boolean isEnabled){
		Control child[] = parentControl.getChildren();
		for(Control control:child){
			if((control instanceof Button)&&(((control.getStyle()&SWT.CHECK)>0)||((control.getStyle()&SWT.RADIO)>0))){
				control.setEnabled(isEnabled);
			}
		}
	}
	
	/**
	 * Walks the current device's sensors, takes the payloads of the first sensor with the matching
	 * type id, then the first LidModeConfigurationPayload among them, and collects each table
	 * entry's modeId in table order. Duplicates are kept. Any missing step returns the empty list,
	 * never null.
	 */
	public ArrayList<Integer> getSupportPlmModeIds(){
		ArrayList<Payload> payloads = null;
		ArrayList<LidModeConfigurationPayload.TableEntry> tableEntries = null;
		ArrayList<Integer> supportPlmModeIds = new ArrayList<Integer>();

		if(_dataStore.getCurrentDevice()==null) return supportPlmModeIds;
		ArrayList<Sensor> sensors = _dataStore.getCurrentDevice().getSensors();
		for(Sensor sensor:sensors){
			// lid mode detection sensor
			if(sensor.getLuid().getSensorTypeId() == 768){
				payloads =sensor.getPayloads(); 
				break;
			}
		}
        
        if(payloads==null)return supportPlmModeIds;
		for(Payload payload:payloads){
			if(payload.getClass() == LidModeConfigurationPayload.class){
				tableEntries = ((LidModeConfigurationPayload)payload).getTableEntries();
				break;
			}
		}

        if(tableEntries==null)return supportPlmModeIds;
		for(LidModeConfigurationPayload.TableEntry entry:tableEntries){
               supportPlmModeIds.add(entry.modeId);
		}
		return supportPlmModeIds;
	}
	
	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// Application modal with title, close and minimise but no resize, so the size computed at
		// the end of createContents stays fixed.
		shell = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(LidModeConfigurationModifier.class, "/resources/Intel.ico"));
		shell.setText("Human Presence Configuration");
		shell.setLayout(new GridLayout(1, false));
		
		//First group: Calibration Format ID & Calibration Version
		Group group = GuiUtils.addGroupToComposite("", shell, SWT.NONE, 0, SWT.TOP, false, false, 1, 1, 4);
		Label lblCalibrationFormatId = GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);
		Label lblCalibrationVersion = GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnVersion = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.VERSION_MAX_VALUE, shell, group, SWT.BORDER | SWT.SINGLE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		// Add Listener
		cmbFormatId.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				upadteControlState();
			}
		});
		
		//Second Group: Detection Distance Group
		grpDetectRange = GuiUtils.addGroupToComposite("Detection Range", shell, SWT.NONE, 0, SWT.CENTER, false, false, 1, 1, 6);
		Label lblRangeMax = GuiUtils.addLabelToComposite("Range Max:", grpDetectRange, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnDetectRangeMax = GuiUtils.addCustomSpinnerToComposite(65535, shell, grpDetectRange, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		// The maximum range is held between 1001 and 65535 mm, while the minimum below is capped
		// at 499 mm, so a chosen minimum stays below any chosen maximum.
		spnDetectRangeMax.setMinimum(1001);
		spnDetectRangeMax.setSelection(HumanPresenceStandardConfigurationPayload.DETECT_RANGE_MAX_DEFAULT_VALUE);
		Label lblRangeMaxUnit = GuiUtils.addLabelToComposite("mm", grpDetectRange, 4, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		
		Label lblRangeMin = GuiUtils.addLabelToComposite("Range Min:", grpDetectRange, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnDetectRangeMin = GuiUtils.addCustomSpinnerToComposite(499, shell, grpDetectRange, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnDetectRangeMin.setSelection(HumanPresenceStandardConfigurationPayload.DETECT_RANGE_MIN_DEFAULT_VALUE);
		Label lblRangeMinUnit = GuiUtils.addLabelToComposite("mm", grpDetectRange, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		//Third group: Hinge Angle Group
		final Composite cmpHingeAngle = new Composite(shell, 4);
		FormLayout cmpHingeAngleLayout = new FormLayout();
		cmpHingeAngle.setLayout(cmpHingeAngleLayout);
		cmpHingeAngle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		// Add check box to the group
		chkHingeAngle = new Button(cmpHingeAngle, SWT.CHECK);
		chkHingeAngle.setText("Hinge Angle");
		FormData frmDataChkHingeAngleGroup = new FormData();
		chkHingeAngle.setLayoutData(frmDataChkHingeAngleGroup);
		frmDataChkHingeAngleGroup.left = new FormAttachment();
		frmDataChkHingeAngleGroup.left.offset = 8;
		chkHingeAngle.setSelection(true);
		// Unchecking forces the full 0..360 range and disables both spinners; checking again only
		// re-enables them and leaves them at 0 and 360.
		chkHingeAngle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!chkHingeAngle.getSelection()){
					spnHingeLow.setSelection(0);
					spnHingeLow.setEnabled(false);
					spnHingeHigh.setSelection(360);
					spnHingeHigh.setEnabled(false);
				}
				else{
					spnHingeLow.setEnabled(true);
					spnHingeHigh.setEnabled(true);
				}
			}
		});
		
		
		final Group grpHingeAngle = new Group(cmpHingeAngle, 4);
		FormData grpHingeAngleGroupData = new FormData();	
		GridLayout grpHingeAngleGroupLayout = new GridLayout(6, false);
		grpHingeAngleGroupLayout.verticalSpacing = 15;
		grpHingeAngleGroupLayout.horizontalSpacing = 12;
		grpHingeAngle.setLayout(grpHingeAngleGroupLayout);
		grpHingeAngle.setLayoutData(grpHingeAngleGroupData);
		
		Label lblHingeAngleLow = GuiUtils.addLabelToComposite("Low:", grpHingeAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHingeLow = GuiUtils.addCustomSpinnerToComposite(360, shell, grpHingeAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		Label lblHingeLowUnit = GuiUtils.addLabelToComposite("degree", grpHingeAngle, 4, SWT.LEFT, SWT.CENTER, true, true, 1, 1);

		Label lblHingeAngleHigh = GuiUtils.addLabelToComposite("High:", grpHingeAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHingeHigh = GuiUtils.addCustomSpinnerToComposite(360, shell, grpHingeAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		spnHingeHigh.setSelection(360);
		Label lblHingeHighUnit = GuiUtils.addLabelToComposite("degree", grpHingeAngle, 4, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		
		//Forth group: Screen Angle Group
		final Composite cmpScreenAngle = new Composite(shell, 4);
		FormLayout cmpScreenAngleLayout = new FormLayout();
		cmpScreenAngle.setLayout(cmpScreenAngleLayout);
		cmpScreenAngle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		chkScreenAngle = new Button(cmpScreenAngle, SWT.CHECK);
		chkScreenAngle.setText("Screen Angle");
		FormData frmDataChkScreenAngleGroup = new FormData();
		chkScreenAngle.setLayoutData(frmDataChkScreenAngleGroup);
		frmDataChkScreenAngleGroup.left = new FormAttachment();
		frmDataChkScreenAngleGroup.left.offset = 8;
		chkScreenAngle.setSelection(true);
		chkScreenAngle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!chkScreenAngle.getSelection()){
					spnScreenAngleLow.setSelection(0);
					spnScreenAngleLow.setEnabled(false);
					spnScreenAngleHigh.setSelection(360);
					spnScreenAngleHigh.setEnabled(false);
				}
				else{
					spnScreenAngleLow.setEnabled(true);
					spnScreenAngleHigh.setEnabled(true);
				}
			}
		});
		
		final Group grpScreenAngle = new Group(cmpScreenAngle, 4);
		FormData grpScreenAngleGroupData = new FormData();	
		GridLayout grpScreenAngleGroupLayout = new GridLayout(6, false);
		grpScreenAngleGroupLayout.verticalSpacing = 15;
		grpScreenAngleGroupLayout.horizontalSpacing = 12;
		grpScreenAngle.setLayout(grpScreenAngleGroupLayout);
		grpScreenAngle.setLayoutData(grpScreenAngleGroupData);
		
		Label lblScreenAngleLow = GuiUtils.addLabelToComposite("Low:", grpScreenAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnScreenAngleLow = GuiUtils.addCustomSpinnerToComposite(360, shell, grpScreenAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		GuiUtils.addLabelToComposite("degree", grpScreenAngle, 4, SWT.LEFT, SWT.CENTER, true, true, 1, 1);

		Label lblScreenAngleHigh = GuiUtils.addLabelToComposite("High:", grpScreenAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnScreenAngleHigh = GuiUtils.addCustomSpinnerToComposite(360, shell, grpScreenAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		spnScreenAngleHigh.setSelection(360);
		GuiUtils.addLabelToComposite("degree", grpScreenAngle, 4, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		
		//Fifth group: PLM Mode ID Group
		final Composite cmpPlmModelId = new Composite(shell, 4);
		FormLayout cmpPlmModeIdLayout = new FormLayout();
		cmpPlmModeIdLayout.marginWidth = 5;
		cmpPlmModeIdLayout.marginHeight = 5;
		cmpPlmModelId.setLayout(cmpPlmModeIdLayout);
		cmpPlmModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		chkPlmModeIdGroup = new Button(cmpPlmModelId, SWT.CHECK);
		chkPlmModeIdGroup.setText("PLM Mode ID");
		FormData formData = new FormData();
		chkPlmModeIdGroup.setLayoutData(formData);
		formData.left = new FormAttachment();
		formData.left.offset = 8;
		
		grpPlmModeId = new Group(cmpPlmModelId, 4);
		FormData grpPlmModeIdGroupData = new FormData();	
		// Gets DEFAULT_PLM_ROW_CONTROL_COUNT columns, so with 15 columns a 16th mode id starts a
		// second row.
		GridLayout plmModeIdGroupLayout = new GridLayout(DEFAULT_PLM_ROW_CONTROL_COUNT, false);
		plmModeIdGroupLayout.verticalSpacing = 15;
		plmModeIdGroupLayout.horizontalSpacing = 15;
		grpPlmModeId.setLayout(plmModeIdGroupLayout);
		
		// With no mode ids the master box is unchecked and disabled, and the group is given a
		// fixed size so it does not collapse.
		if(modeIdList==null||modeIdList.size()==0){
			chkPlmModeIdGroup.setSelection(false);
			chkPlmModeIdGroup.setEnabled(false);
			// size the empty group as one row of check boxes
			Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
			tempButton.setText("1");
			tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			grpPlmModeIdGroupData.width = tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x*DEFAULT_PLM_ROW_CONTROL_COUNT
					+plmModeIdGroupLayout.horizontalSpacing*DEFAULT_PLM_ROW_CONTROL_COUNT
					+2*plmModeIdGroupLayout.marginWidth;
			grpPlmModeIdGroupData.height = tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y*DEFAULT_PLM_ROW_COUNT
					+plmModeIdGroupLayout.verticalSpacing*DEFAULT_PLM_ROW_COUNT
					+2*plmModeIdGroupLayout.marginHeight;
			tempButton.dispose();
		}
		else{
			chkPlmModeIdGroup.setSelection(true);
			Button addBtn = null;
			for(int i = 0; i<modeIdList.size();i++){
				addBtn = new Button(grpPlmModeId, SWT.CHECK);
				addBtn.setText(modeIdList.get(i).toString());
				// Each box carries the bit for its mode id, e.g. mode id 3 gives 8. Java masks
				// shift counts to five bits, so id 31 gives the sign bit and ids from 32 reuse the
				// bits of id − 32.
				addBtn.setData(1<<modeIdList.get(i));
				addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			}
		}
		grpPlmModeId.setLayoutData(grpPlmModeIdGroupData);
		
		
		// add check box selection listener
		chkPlmModeIdGroup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!chkPlmModeIdGroup.getSelection()){
					setSubCheckboxSelection(grpPlmModeId, false);
					setChildrenEnable(grpPlmModeId, false);
				}
				else{
					setChildrenEnable(grpPlmModeId, true);
				}
			}
		});
		
		//sixth Group: Attention Group
		grpAttention = GuiUtils.addGroupToComposite("", shell, 4, SWT.FILL, SWT.CENTER, true, false, 1, 1, 1);
		
		// Add check box to the group
		chkAttention = GuiUtils.addButtonToComposite("Attention", "", grpAttention, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

		
		//Last group: Detection Type Group
		grpDetectionType = GuiUtils.addGroupToComposite("Detection Type", shell, 4, SWT.FILL, SWT.CENTER, true, false, 1, 1, 4);
		// Selecting the anchor in this text opens the fixed address through Program.launch, which
		// hands it to the system's default handler.
		Link overallDescrtiption = new Link(grpDetectionType, 4);
		String desc = "According to Windows requirement, OEM/ODM must configure below properties properly based on the type of \r\n" +
				"technology used by the sensor, ISH will report these properties to Windows and indicate if the sensor is I using\r\n" +
				"any privacy-sensitive visual and audio sensing technologies. For detail requirements, please refer to this link:\r\n" +
				"<a>https://www.ilga.gov/legislation/ilcs/ilcs3.asp?ActID=3004&ChapterID=57</a>\r\n" +
				"General guideline in configuring below properties is to follow the \\\"highest/worst\\\" privacy assumption, if the\r\n" +
				"technology is capable to detect face, set \\\"Facial Biometric\\\"; if the technology is capable to detect audio, set\r\n" +
				"\"Audio Biometric\". For any further clarifications, please contact Examplecorp, and we can bridge the question to MSFT\r\n" +
				" contact who defines these properties.";
		overallDescrtiption.setText(desc);
		overallDescrtiption.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		overallDescrtiption.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Program.launch("https://www.ilga.gov/legislation/ilcs/ilcs3.asp?ActID=3004&ChapterID=57");
			}
		});
		
		btnNonBiometric = new Button(grpDetectionType, SWT.CHECK);
		btnNonBiometric.setText("Vendor-Defined Non-Biometric");
		// The four detection-type bits 1, 2, 4 and 8 are distinct, so OR-ing the selected boxes
		// gives a unique mask; e.g. facial plus audio gives 12.
		btnNonBiometric.setData(1);
		btnNonBiometric.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnNonBiometric.setToolTipText("Presence (of one or more people) is detected utilizing a vendor-defined,\r\n"+
				"but non-biometric method. This is used to give positive affirmation that\r\n" +
				"the sensor is using detection unrelated to biometrics as defined below.\r\n" +
				"Without this, a Host cannot assume biometrics aren't utilized by the device.");
		
		btnBiometric = new Button(grpDetectionType, SWT.CHECK);
		btnBiometric.setText("Vendor-Defined Biometric");
		btnBiometric.setData(2);
		btnBiometric.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnBiometric.setToolTipText("Presence (of one or more people) is detected utilizing vendor-defined\r\n"+
				"human biometrics. This is a catch-all for a Human Presence sensor that\r\n" +
				"utilizes biometrics not already defined.");
		
		btnFacialBiometric = new Button(grpDetectionType, SWT.CHECK);
		btnFacialBiometric.setText("Facial Biometric");
		btnFacialBiometric.setData(4);
		btnFacialBiometric.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnFacialBiometric.setToolTipText("Human presence is detected by scanning (e.g. by a low-resolution video camera)\r\n"+
				"for human faces (e.g. using Viola-Jones object detection). Distinguishing between\r\n" +
				"faces or detection of facial attributes is not performed. Such detection is similar\r\n" +
				"to that of existing digital cameras that can place a bounding-box around a face.");
		
		btnAudioBiometric = new Button(grpDetectionType, SWT.CHECK);
		btnAudioBiometric.setText("Audio Biometric");
		btnAudioBiometric.setData(8);
		btnAudioBiometric.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAudioBiometric.setToolTipText("Human presence is detected by scanning (e.g. by a microphone) for 'human' sounds\r\n"+
				"(e.g. a predefined keyword, general talking, loud noises, clapping). Distinguishing\r\n" +
				"between voices/users or detection of audio characteristics are not performed.");
		
		// update the status of detect type checkbox
		btnNonBiometric.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDetectTypeCheckbox();
			}
		});
		btnBiometric.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDetectTypeCheckbox();
			}
		});
		btnFacialBiometric.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDetectTypeCheckbox();
			}
		});
		btnAudioBiometric.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDetectTypeCheckbox();
			}
		});
		((GridData)grpDetectionType.getLayoutData()).exclude=true;
		grpDetectionType.setVisible(false);
		
		//OK Cancel button
		Composite cmpsOkCancel = new Composite(shell, SWT.NONE);
		cmpsOkCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 5;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		cmpsOkCancel.setLayout(gridLayout);

		Button btnOk = new Button(cmpsOkCancel, SWT.NONE);
		GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		btnOk.setLayoutData(gd_btnOk);
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
		btnOk.setText("OK");
		// OK commits the controls into the payload and closes the shell.
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});

		Button btnCancel = new Button(cmpsOkCancel, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		btnCancel.setLayoutData(gd_btnCancel);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
		btnCancel.setText("Cancel");
		// Cancel closes without touching the payload.
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		//adjust the control' width for better displaying
		Point pLblCalibrationFormatId = lblCalibrationFormatId.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point pLblRangeMaxUnit = lblRangeMaxUnit.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point pLblCalibrationVersion = lblCalibrationVersion.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		Point pLblHingeLowUnit = lblHingeLowUnit.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point pLblHingeHighUnit = lblHingeHighUnit.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		// All spinners share a width equal to one standard button width.
		int longSpinnerMinWidth = GuiUtils.getButtonWidth(shell)*1;
		
		((GridData)lblRangeMaxUnit.getLayoutData()).widthHint=pLblHingeLowUnit.x;
		((GridData)lblRangeMinUnit.getLayoutData()).widthHint=pLblHingeHighUnit.x;
		
		((GridData)lblRangeMax.getLayoutData()).widthHint=pLblCalibrationFormatId.x;
		((GridData)lblRangeMin.getLayoutData()).widthHint=pLblCalibrationVersion.x;
		
		((GridData)spnDetectRangeMax.getLayoutData()).widthHint=longSpinnerMinWidth;
		((GridData)spnDetectRangeMin.getLayoutData()).widthHint=longSpinnerMinWidth;
		
		((GridData)cmbFormatId.getLayoutData()).widthHint = longSpinnerMinWidth + pLblRangeMaxUnit.x + 35;
		((GridData)spnVersion.getLayoutData()).widthHint = longSpinnerMinWidth + pLblHingeHighUnit.x + 10;
		
		((GridData)lblHingeAngleLow.getLayoutData()).widthHint=pLblCalibrationFormatId.x;
		((GridData)spnHingeLow.getLayoutData()).widthHint=longSpinnerMinWidth;
		
		((GridData)lblHingeAngleHigh.getLayoutData()).widthHint=pLblCalibrationVersion.x;
		((GridData)spnHingeHigh.getLayoutData()).widthHint=longSpinnerMinWidth;
		
		((GridData)lblScreenAngleLow.getLayoutData()).widthHint=pLblCalibrationFormatId.x;
		((GridData)spnScreenAngleLow.getLayoutData()).widthHint=longSpinnerMinWidth;
		
		((GridData)lblScreenAngleHigh.getLayoutData()).widthHint=pLblCalibrationVersion.x;
		((GridData)spnScreenAngleHigh.getLayoutData()).widthHint=longSpinnerMinWidth;
		
		grpDetectRange.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		grpDetectionType.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		group.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The shell takes its preferred size once every width hint is set, and is then centred on
		// the display.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}
	
	/**
	 * Sets enablement and selection from the combo text. Format 4 enables everything. Format 3
	 * locks screen angle at 0/360. Format 2 also clears and locks attention. Format 1 also locks
	 * hinge at 0/360 and clears and disables the PLM boxes. Any other value does all of that and
	 * clears and disables the four detection boxes too.
	 */
	public void upadteControlState()
	{
		boolean plmModeIdEnabled=true;
		boolean plmModeIdSelection=true;
		if(Integer.valueOf(cmbFormatId.getText())==4){
			plmModeIdEnabled=true;
			plmModeIdSelection=true;
			btnNonBiometric.setEnabled(true);
			btnBiometric.setEnabled(true);
			btnAudioBiometric.setEnabled(true);
			btnFacialBiometric.setEnabled(true);
			spnHingeHigh.setEnabled(true);
			spnHingeLow.setEnabled(true);
			setChildrenEnable(grpPlmModeId, true);
			// Must come after the four detection boxes are enabled above, so that a selected
			// non-biometric box disables the other three again.
			updateDetectTypeCheckbox();
			chkAttention.setEnabled(true);
			chkHingeAngle.setSelection(true);
			chkHingeAngle.setEnabled(true);
			chkScreenAngle.setSelection(true);
			chkScreenAngle.setEnabled(true);
			spnScreenAngleLow.setEnabled(true);
			spnScreenAngleHigh.setEnabled(true);
		}
		else if(Integer.valueOf(cmbFormatId.getText())==3){
			plmModeIdEnabled=true;
			plmModeIdSelection=true;
			btnNonBiometric.setEnabled(true);
			btnBiometric.setEnabled(true);
			btnAudioBiometric.setEnabled(true);
			btnFacialBiometric.setEnabled(true);
			spnHingeHigh.setEnabled(true);
			spnHingeLow.setEnabled(true);
			setChildrenEnable(grpPlmModeId, true);
			updateDetectTypeCheckbox();
			chkAttention.setEnabled(true);
			// Rechecking the hinge box here does not fire its listener; the hinge spinners are
			// enabled explicitly just above to match.
			chkHingeAngle.setSelection(true);
			chkHingeAngle.setEnabled(true);
			chkScreenAngle.setSelection(false);
			chkScreenAngle.setEnabled(false);
			spnScreenAngleLow.setEnabled(false);
			spnScreenAngleHigh.setEnabled(false);
			spnScreenAngleLow.setSelection(0);
			spnScreenAngleHigh.setSelection(360);
		}
		else if(Integer.valueOf(cmbFormatId.getText())==2){
			plmModeIdEnabled=true;
			plmModeIdSelection=true;
			btnNonBiometric.setEnabled(true);
			btnBiometric.setEnabled(true);
			btnAudioBiometric.setEnabled(true);
			btnFacialBiometric.setEnabled(true);
			spnHingeHigh.setEnabled(true);
			spnHingeLow.setEnabled(true);
			setChildrenEnable(grpPlmModeId, true);
			updateDetectTypeCheckbox();
			chkAttention.setEnabled(false);
			chkAttention.setSelection(false);
			chkHingeAngle.setSelection(true);
			chkHingeAngle.setEnabled(true);
			chkScreenAngle.setSelection(false);
			chkScreenAngle.setEnabled(false);
			spnScreenAngleLow.setEnabled(false);
			spnScreenAngleHigh.setEnabled(false);
			spnScreenAngleLow.setSelection(0);
			spnScreenAngleHigh.setSelection(360);
		}
		else if(Integer.valueOf(cmbFormatId.getText())==1){
			plmModeIdEnabled=false;
			plmModeIdSelection=false;
			btnNonBiometric.setEnabled(true);
			btnBiometric.setEnabled(true);
			btnAudioBiometric.setEnabled(true);
			btnFacialBiometric.setEnabled(true);
			spnHingeLow.setEnabled(false);
			spnHingeHigh.setEnabled(false);
			spnHingeLow.setSelection(0);
			spnHingeHigh.setSelection(360);
			setSubCheckboxSelection(grpPlmModeId, false);
			setChildrenEnable(grpPlmModeId, false);
			updateDetectTypeCheckbox();
			chkAttention.setEnabled(false);
			chkAttention.setSelection(false);
			chkHingeAngle.setSelection(false);
			chkHingeAngle.setEnabled(false);
			chkScreenAngle.setSelection(false);
			chkScreenAngle.setEnabled(false);
			spnScreenAngleLow.setEnabled(false);
			spnScreenAngleHigh.setEnabled(false);
			spnScreenAngleLow.setSelection(0);
			spnScreenAngleHigh.setSelection(360);
		}
		else{
			plmModeIdEnabled=false;
			plmModeIdSelection=false;
			btnNonBiometric.setEnabled(false);
			btnBiometric.setEnabled(false);
			btnAudioBiometric.setEnabled(false);
			btnFacialBiometric.setEnabled(false);
			btnNonBiometric.setSelection(false);
			btnBiometric.setSelection(false);
			btnAudioBiometric.setSelection(false);
			btnFacialBiometric.setSelection(false);
			spnHingeHigh.setEnabled(false);
			spnHingeLow.setEnabled(false);
			spnHingeLow.setSelection(0);
			spnHingeHigh.setSelection(360);
			setSubCheckboxSelection(grpPlmModeId, false);
			setChildrenEnable(grpPlmModeId, false);
			chkAttention.setEnabled(false);
			chkAttention.setSelection(false);
			chkHingeAngle.setSelection(false);
			chkHingeAngle.setEnabled(false);
			chkScreenAngle.setSelection(false);
			chkScreenAngle.setEnabled(false);
			spnScreenAngleLow.setEnabled(false);
			spnScreenAngleHigh.setEnabled(false);
			spnScreenAngleLow.setSelection(0);
			spnScreenAngleHigh.setSelection(360);
		}
		// The master PLM box is touched only when mode ids exist; otherwise it stays unchecked and
		// disabled as createContents left it.
		if(modeIdList!=null&&modeIdList.size()>0){
			chkPlmModeIdGroup.setSelection(plmModeIdSelection);
			chkPlmModeIdGroup.setEnabled(plmModeIdEnabled);
		}
	}
	
	/**
	 * Non-biometric excludes the other three. If it is selected, the others are cleared and
	 * disabled, and the second test then finds none selected and re-enables it. If any of the
	 * others is selected, non-biometric is cleared and disabled. Both kinds are never left
	 * selected together.
	 */
	public void updateDetectTypeCheckbox(){
		if(btnNonBiometric.getSelection()){
			btnAudioBiometric.setEnabled(false);
			btnBiometric.setEnabled(false);
			btnFacialBiometric.setEnabled(false);
			btnAudioBiometric.setSelection(false);
			btnBiometric.setSelection(false);
			btnFacialBiometric.setSelection(false);
		}
		else{
			btnAudioBiometric.setEnabled(true);
			btnBiometric.setEnabled(true);
			btnFacialBiometric.setEnabled(true);
		}
		
		if(btnAudioBiometric.getSelection()||btnBiometric.getSelection()||btnFacialBiometric.getSelection()){
			btnNonBiometric.setEnabled(false);
			btnNonBiometric.setSelection(false);
		}
		else{
			btnNonBiometric.setEnabled(true);
		}
	}

	/**
	 * Fill the controls with the data
	 */
	public void fillData() {
		// Combo items follow the order of getAllSupportFormatId, and the item whose value equals
		// the payload's format ID is selected.
		int[] allFormatId = HumanPresenceStandardConfigurationPayload.getAllSupportFormatId();
		for (int i = 0; i < allFormatId.length; i++) {
			cmbFormatId.add(Integer.toString(allFormatId[i]));
			if(_payload!=null&&allFormatId[i]==_payload.getFormatID()){
				cmbFormatId.select(i);
			}
		}

		// With no payload the last format ID is chosen and the version set to 0; all other
		// controls keep the defaults from createContents.
		if (_payload == null) {
			cmbFormatId.select(cmbFormatId.getItems().length-1);
			spnVersion.setSelection(0);
			return;
		}
		spnVersion.setSelection(_payload.getVersion());
		
		spnDetectRangeMax.setSelection(_payload.getDetetctRangeMax());
		spnDetectRangeMin.setSelection(_payload.getDetetctRangeMin());
		
		// Each group is loaded only if the payload's format carries it, matching the same
		// thresholds in save.
		if (_payload.getFormatID()>=1){
			setCheckBoxSelectByDetectionType(btnNonBiometric, _payload.getDetectionType());
			setCheckBoxSelectByDetectionType(btnBiometric, _payload.getDetectionType());
			setCheckBoxSelectByDetectionType(btnAudioBiometric, _payload.getDetectionType());
			setCheckBoxSelectByDetectionType(btnFacialBiometric, _payload.getDetectionType());
			updateDetectTypeCheckbox();
		}
		
		if(_payload.getFormatID()>=2){
			spnHingeLow.setSelection(_payload.hingeAngleLow);
			spnHingeHigh.setSelection(_payload.hingeAngleHigh);
			// A stored 0/360 pair means no limit, so the box is unchecked and its listener is
			// fired by hand to disable the spinners, since setSelection alone does not notify
			// listeners.
			if((_payload.hingeAngleLow==0)&&(_payload.hingeAngleHigh==360)){
				chkHingeAngle.setSelection(false);
				chkHingeAngle.notifyListeners(SWT.Selection, new Event());
			}
			// -1 is the "no mode selected" value that getChildrenCheckboxSelectedDataAsInt
			// returns, so the box is unchecked and its listener clears and disables the mode
			// boxes.
			if(_payload.plmModeId==-1){
				chkPlmModeIdGroup.setSelection(false);
				chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
			}
			else{
				chkPlmModeIdGroup.setSelection(true);
				setChildrenCheckboxBySelectedData(grpPlmModeId,_payload.plmModeId);
			}
		}
		
		if(_payload.getFormatID()>=3){
			chkAttention.setSelection(_payload.isAttention());
		}
		
		if(_payload.getFormatID()>=4){
			spnScreenAngleLow.setSelection(_payload.getScreenAngleLow());
			spnScreenAngleHigh.setSelection(_payload.getScreenAngleHigh());
			if((_payload.getScreenAngleLow()==0)&&(_payload.getScreenAngleHigh()==360)){
				chkScreenAngle.setSelection(false);
				chkScreenAngle.notifyListeners(SWT.Selection, new Event());
			}
		}
	}
	
    /**
     * Selects each direct child checkbox whose bit is set in data and clears the others. Every
     * such Button must carry Integer data for the unboxing cast. Example: data 10 (binary 1010)
     * selects the boxes for mode ids 1 and 3.
     */
    public void setChildrenCheckboxBySelectedData(Composite parentControl, int data){
		Control child[] = parentControl.getChildren();
		for(Control control:child){
			if((control.getClass()==Button.class)&&((control.getStyle()&SWT.CHECK)>0)){
				int bitValue = (int)control.getData();
				if((bitValue&data)>0){
					((Button)control).setSelection(true);
				}
				else{
					((Button)control).setSelection(false);
				}
			}
		}
	}
	
	/**
	 * Example: a detection type of 12 selects the facial (4) and audio (8) boxes and clears the 1
	 * and 2 boxes.
	 */
	public void setCheckBoxSelectByDetectionType(Button checkBox, int detectionType){
		if(((int)checkBox.getData()&detectionType)>0){
			checkBox.setSelection(true);
		}
		else{
			checkBox.setSelection(false);
		}
	}
	
	/**
	 * Returns the box's bit if it is checked and 0 otherwise, so OR-ing several results builds the
	 * detection mask.
	 */
	public int getDetectionTypeFromCheckBox(Button checkBox){
		int ret = 0;
		if (checkBox.getSelection()){
			ret = (int)checkBox.getData();
		}
		return ret;
	}
	
	/**
	 * ORs the bits of the selected direct child checkboxes and radio buttons; e.g. mode ids 0 and
	 * 2 give 1 | 4 = 5. An empty selection becomes -1, which fillData reads as "none".
	 */
	public int getChildrenCheckboxSelectedDataAsInt(Composite parentControl){
		Control child[] = parentControl.getChildren();
		int ret = 0;
		for(Control control:child){
			if((control.getClass()==Button.class)&&
					(((control.getStyle()&SWT.CHECK)>0)||((control.getStyle()&SWT.RADIO)>0))&&
					((Button)control).getSelection()){
				int value = (int)control.getData();
				ret |=value;
			}
		}
		if(ret==0){
			ret = -1;
		}
		return ret;
	}
	

	/**
	 * Reads the format from the combo first, because every later block is gated on it. Fields
	 * beyond the chosen format are not cleared in an existing payload, so they keep their old
	 * values.
	 */
	public void save() {
		boolean newConfiguration = false;
		// new payload creation
		if (_payload == null) {
			_payload = new HumanPresenceStandardConfigurationPayload();
			newConfiguration = true;
		}
		_payload.setFormatID(Integer.valueOf(cmbFormatId.getText()));
		_payload.setVersion(spnVersion.getSelection());
		_payload.setDetetctRangeMax(spnDetectRangeMax.getSelection());
		_payload.setDetetctRangeMin(spnDetectRangeMin.getSelection());
		
		if(_payload.getFormatID()>=2){
			// An unchecked hinge box is saved as 0/360, which fillData reads back as unchecked.
			if(chkHingeAngle.getSelection()){
				_payload.hingeAngleHigh = spnHingeHigh.getSelection();
				_payload.hingeAngleLow = spnHingeLow.getSelection();
			}
			else{
				_payload.hingeAngleLow = 0;
				_payload.hingeAngleHigh = 360;
			}
			_payload.plmModeId = getChildrenCheckboxSelectedDataAsInt(grpPlmModeId);
		}
		
		if(_payload.getFormatID()>=1){
			// The mask is the OR of the selected boxes; e.g. biometric and facial give 2 | 4 = 6.
			int detectionType = getDetectionTypeFromCheckBox(btnNonBiometric);
			detectionType |= getDetectionTypeFromCheckBox( btnBiometric);
			detectionType |= getDetectionTypeFromCheckBox(btnAudioBiometric);
			detectionType |= getDetectionTypeFromCheckBox(btnFacialBiometric);
			_payload.setDetectionType(1);
			_payload.setDetectionType(detectionType);
		}
		else{
			// Formats below 1 have no detection type, so it is stored as 0.
			_payload.setDetectionType(0);
		}
		
		if(_payload.getFormatID()>=3){
			_payload.setAttention(chkAttention.getSelection());
		}
		
		if(_payload.getFormatID()>=4){
			if(chkScreenAngle.getSelection()){
				_payload.setScreenAngleLow(spnScreenAngleLow.getSelection());
				_payload.setScreenAngleHigh(spnScreenAngleHigh.getSelection());
			}
			else{
				_payload.setScreenAngleLow(0);
				_payload.setScreenAngleHigh(360);
			}
		}

		// Only a newly created payload is handed to the parent; an existing one was changed in
		// place.
		if (newConfiguration && parent != null) {
			parent.addNewConfiguration(_payload);
		}
		_modified = false;
		if (parent != null) {
			parent.setModified();
		}
		// Closing disposes the shell and ends the event loop in open.
		shell.close();
	}

	/**
	 * The GPIO members of the interrupt-opener interface have no role in this dialog; they return
	 * 0 or null or do nothing.
	 */
	@Override
	public int getGpioCount() {
		return 0;
	}

	@Override
	public int[] getGpioSelectionIndices() {
		return null;
	}

	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {
		return null;
	}

	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {
		
	}

	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {
		
	}

	@Override
	public Shell getShell() {
		return null;
	}

	@Override
	public void setModified() {
		
	}

	@Override
	public String getConfigurationFormatName() {
		// Name this editor reports through ConfigurationEditor.
		return "Human Presence Calibrated Configuration";
	}
}
