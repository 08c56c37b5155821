/*
 * Presents a modal SWT dialog for creating or editing a sensor's on-table detection calibration
 * payload, and writes the result back to the parent editor. open builds the widgets in
 * createContents, loads the payload or defaults in fillData, then runs the event loop until the
 * shell is disposed. Save calls saveData, which validates the values, copies the controls into the
 * payload and closes the window. The selected format ID decides which controls are live: formats 1
 * and 2 use only the threshold fields, format 3 adds a Normal/Auto-BOM choice with a table of up
 * to five per-sensor entries, and higher formats add horizontal detection with a PLM mode-ID
 * bitmask. Each table row carries its AutoBomCalibrationPayload under the key "Data", and saveData
 * and the sensor-filtering code read it back from there.
 */
package galveRen.gui.calibration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.InformationStore;
import galveRen.Luid;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.SensorModifier;
import galveRen.gui.configuration.AngleRegulatorConfiguration;
import galveRen.payloads.Payload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.OnTableDetectionCalibrationPayload;
import galveRen.payloads.calibrations.OnTableDetectionCalibrationPayload.AutoBomCalibrationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;

import resources.ByteEditor;
import resources.CustomSpinner;
import resources.DoubleHolder;

/**
 * The widget fields stay null until createContents runs, so upadteControlState, fillData and
 * saveData may only be called after open has built the window.
 */
public class OnTableDetectionCalibration implements CalibrationEditor
{
	/**
	 * Starts the dialog alone with no parent and no sensor, so no payload is loaded and fillData
	 * takes its defaults branch.
	 */
	public static void main(String[] args) {
		try {
			OnTableDetectionCalibration window = new OnTableDetectionCalibration(null,null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Precision argument passed to every DoubleHolder that createContents creates.
	 */
	private static final int DOUBLE_PRECISION = 4;
	protected Shell shlEditConfiguration;
	private Display display;
	/**
	 * Lets the anonymous listeners pass this editor to OnTableDetectionAutoBomModifier, because
	 * inside those classes this refers to the listener object.
	 */
	private OnTableDetectionCalibration _thisInstance = this;
	/**
	 * The modify listeners of the version and threshold fields set this flag, and fillData and
	 * saveData clear it; while it is true, closing the shell asks for confirmation.
	 */
	private boolean _modified = false;
	private DataStore _dataStore;
	private CalibrationEditorOpener _parent = null;
	private Sensor _sensor = null;
	/**
	 * Payload being edited. fillData replaces it with a fresh payload when none was given, and
	 * saveData fills it in place.
	 */
	private OnTableDetectionCalibrationPayload _data = null;
	/**
	 * Supported PLM mode IDs, read once at construction; the list decides how many mode checkboxes
	 * createContents builds and whether the PLM group can be enabled.
	 */
	private ArrayList<Integer> modeIdList = new ArrayList<Integer>();
	private Combo cmbFormatId;
	private Button chkFlag;
	private CustomSpinner spnVersion;
	private CustomSpinner spnEnterHysteresis;
	private CustomSpinner spnExitHysteresis;
	private CustomSpinner spnHorizontalTolerance;
	private DoubleHolder dbhEnterThresh;
	private DoubleHolder dbhExitThreshBase;
	private DoubleHolder dbhExitThreshMax;
	private DoubleHolder dbhStepFactor;
	private Table tblAutoBomCalibrations;
	private Group grpAutoBomCalibrations;
	private Group grpThreshold;
	private Group grpPlmModeId;
	private Button rbtnNormalMode;
	private Button rbtnAutoBomMode;
	private Button btnAddAutoBomCalibration;
	private Button btnEditAutoBomCalibration;
	private Button btnDeleteAutoBomCalibration;
	private Button chkHorizontalEnable;
	private Button chkPlmModeIdGroup;
	@SuppressWarnings("unused")
	private ByteEditor byteEditor;
	/**
	 * True when fillData created the payload, so saveData must hand it to the parent through
	 * addNewCalibration.
	 */
	private boolean isNew = false;
	
	//The upper bound of PLM Mode ID's button count on one row
	private static final int DEFAULT_PLM_ROW_CONTROL_COUNT = 6;
	//Default number of rows of plmModeId group
	private static final int DEFAULT_PLM_ROW_COUNT = 1;
	/**
	 * Editor for a given payload. data may be null, and then fillData starts from defaults. The
	 * supported PLM mode IDs are read here, before any widget exists.
	 */
	public OnTableDetectionCalibration(CalibrationEditorOpener parent, OnTableDetectionCalibrationPayload data, Sensor sensor)
	{
		_data = data;
		_sensor = sensor;
		_parent = parent;
		_dataStore = DataStore.getInstance();
		modeIdList = getSupportPlmModeIds();
	}
	
	/**
	 * Editor with no payload, so fillData always takes the defaults path and saveData registers
	 * the new payload with the parent.
	 */
	public OnTableDetectionCalibration(SensorModifier parent, Sensor sensor)
	{
		_parent = parent;
		_sensor = sensor;
		_dataStore = DataStore.getInstance();
		modeIdList = getSupportPlmModeIds();
	}
	
	//overridden method from CalibrationEditor
	@Override
	public String getCalibrationFormatName()
	{
		return "On Table Detection Calibration";
	}
	
	/**
	 * Adjusts the controls to the format ID in the combo and runs from the combo's modify
	 * listener; the combo text must parse as an integer, so the combo has to be filled and
	 * selected first. Formats 1 and 2 force Normal mode, clear the Auto-BOM table and reset the
	 * thresholds to the payload defaults; format 1 also clears and disables the CS-mode checkbox.
	 * Format 3 frees the mode radios, only the remaining formats enable horizontal detection, and
	 * every branch unticks it.
	 */
	public void upadteControlState(){
		if(Integer.valueOf(cmbFormatId.getText()) == 1){
			chkFlag.setSelection(false);
			chkFlag.setEnabled(false);
			rbtnAutoBomMode.setSelection(false);
			rbtnNormalMode.setSelection(true);
			// setSelection does not fire selection events, so the listener is called by hand to
			// hide the Auto-BOM table and show the threshold group.
			rbtnNormalMode.notifyListeners(SWT.Selection,new Event());
			rbtnAutoBomMode.setEnabled(false);
			rbtnNormalMode.setEnabled(false);
			tblAutoBomCalibrations.removeAll();
			dbhEnterThresh.setValue(OnTableDetectionCalibrationPayload.ENTER_THRESHOLD_DEFAULT_VALUE);
			dbhExitThreshBase.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_BASE_DEFAULT_VALUE);
			dbhExitThreshMax.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_MAX_DEFAULT_VALUE);
			dbhStepFactor.setValue(OnTableDetectionCalibrationPayload.STEP_FACTOR_DEFAULT_VALUE);
			spnEnterHysteresis.setSelection(OnTableDetectionCalibrationPayload.ENTER_HYSTERESIS_DEFAULT_VALUE);
			spnExitHysteresis.setSelection(OnTableDetectionCalibrationPayload.EXIT_HYSTERESIS_DEFAULT_VALUE);
			chkHorizontalEnable.setEnabled(false);
			chkHorizontalEnable.setSelection(false);
			// Firing the listener resets the tolerance to 50 and, when mode IDs exist, unticks and
			// disables the PLM mode group.
			chkHorizontalEnable.notifyListeners(SWT.Selection,new Event());
		}else if(Integer.valueOf(cmbFormatId.getText()) == 2){
			chkFlag.setEnabled(true);
			rbtnAutoBomMode.setSelection(false);
			rbtnNormalMode.setSelection(true);
			rbtnNormalMode.notifyListeners(SWT.Selection,new Event());
			rbtnAutoBomMode.setEnabled(false);
			rbtnNormalMode.setEnabled(false);
			tblAutoBomCalibrations.removeAll();
			dbhEnterThresh.setValue(OnTableDetectionCalibrationPayload.ENTER_THRESHOLD_DEFAULT_VALUE);
			dbhExitThreshBase.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_BASE_DEFAULT_VALUE);
			dbhExitThreshMax.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_MAX_DEFAULT_VALUE);
			dbhStepFactor.setValue(OnTableDetectionCalibrationPayload.STEP_FACTOR_DEFAULT_VALUE);
			spnEnterHysteresis.setSelection(OnTableDetectionCalibrationPayload.ENTER_HYSTERESIS_DEFAULT_VALUE);
			spnExitHysteresis.setSelection(OnTableDetectionCalibrationPayload.EXIT_HYSTERESIS_DEFAULT_VALUE);
			chkHorizontalEnable.setEnabled(false);
			chkHorizontalEnable.setSelection(false);
			chkHorizontalEnable.notifyListeners(SWT.Selection,new Event());
		//format id = 3
		}else if(Integer.valueOf(cmbFormatId.getText()) == 3){
			chkFlag.setEnabled(true);
			rbtnAutoBomMode.setEnabled(true);
			rbtnNormalMode.setEnabled(true);
			// Brings the Edit, Delete and Add buttons in line with the table now that Auto-BOM can
			// be chosen.
			updateAutoBomTableButton();
			chkHorizontalEnable.setEnabled(false);
			chkHorizontalEnable.setSelection(false);
			chkHorizontalEnable.notifyListeners(SWT.Selection,new Event());
		}else{
			chkFlag.setEnabled(true);
			rbtnAutoBomMode.setEnabled(true);
			rbtnNormalMode.setEnabled(true);
			updateAutoBomTableButton();
			// Horizontal detection can be switched on here but starts unticked; for a loaded
			// payload, fillData ticks it again afterwards.
			chkHorizontalEnable.setEnabled(true);
			chkHorizontalEnable.setSelection(false);
			chkHorizontalEnable.notifyListeners(SWT.Selection,new Event());
		}
	}
	
	/**
	 * Edit and Delete need a selected row. Add needs fewer than five rows and at least one
	 * matching sensor not yet in the table: with four rows and one unused sensor Add is enabled,
	 * and with five rows it is disabled.
	 */
	private void updateAutoBomTableButton(){
		if(tblAutoBomCalibrations.getSelectionCount() > 0){
			btnEditAutoBomCalibration.setEnabled(true);
			btnDeleteAutoBomCalibration.setEnabled(true);
		}else{
			btnEditAutoBomCalibration.setEnabled(false);
			btnDeleteAutoBomCalibration.setEnabled(false);
		}
		Map<Integer, java.util.List<Sensor>> map = getAccVendorAndModelMap(true);
		if (tblAutoBomCalibrations.getItemCount() < 5 && map.keySet().size() != 0)
			btnAddAutoBomCalibration.setEnabled(true);
		else
			btnAddAutoBomCalibration.setEnabled(false);
	}
	
	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		// createContents must run before fillData, which writes into the widgets. The loop then
		// blocks until the shell is disposed, so open returns only after the dialog has closed.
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
	 * fill data from payload
	 */
	public void fillData()
	{	
		//fill the format id combo
		int[] allFormatId = OnTableDetectionCalibrationPayload.getAllSupportFormatId();
		// Combo items follow the order of getAllSupportFormatId, so an item index equals the index
		// into allFormatId.
		for(int formatId : allFormatId)
		{
			cmbFormatId.add(Integer.toString(formatId));
		}
		
		// With no payload, the last format in the list is selected, version 0 and the default
		// thresholds are shown, and a new payload is created for saveData to register.
		if(_data == null)
		{
			// The format is selected before the values are written, so any reset that
			// upadteControlState makes through the combo's modify listener happens first and the
			// values below take effect.
			cmbFormatId.select(cmbFormatId.getItems().length - 1);
			spnVersion.setSelection(0);
			dbhEnterThresh.setValue(OnTableDetectionCalibrationPayload.ENTER_THRESHOLD_DEFAULT_VALUE);
			dbhExitThreshBase.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_BASE_DEFAULT_VALUE);
			dbhExitThreshMax.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_MAX_DEFAULT_VALUE);
			dbhStepFactor.setValue(OnTableDetectionCalibrationPayload.STEP_FACTOR_DEFAULT_VALUE);
			spnEnterHysteresis.setSelection(OnTableDetectionCalibrationPayload.ENTER_HYSTERESIS_DEFAULT_VALUE);
			spnExitHysteresis.setSelection(OnTableDetectionCalibrationPayload.EXIT_HYSTERESIS_DEFAULT_VALUE);
			_data = new OnTableDetectionCalibrationPayload();
			isNew = true;
		}
		else{
			// Selects the combo item whose format ID matches the payload; if none matches, no item
			// is selected.
			for(int index = 0;index < allFormatId.length;index++)
				if(allFormatId[index] == _data.getFormatID())
					cmbFormatId.select(index);
			spnVersion.setSelection(_data.getVersion());
			// Bit 0 of the flag holds the CS-mode checkbox and bit 1 holds the horizontal
			// detection checkbox.
			chkFlag.setSelection((_data.getFlag() & 1) > 0);
			// Formats below 3 keep their thresholds in the payload's own fields; format 3 and
			// above keep them in the Auto-BOM entries.
			if(_data.getFormatID() < 3){
				dbhEnterThresh.setValue(_data.getEnterThresh());
				dbhExitThreshBase.setValue(_data.getExitThreshBase());
				dbhExitThreshMax.setValue(_data.getExitThreshMax());
				dbhStepFactor.setValue(_data.getStepFactor());
				spnEnterHysteresis.setSelection(_data.getEnterHysteresis());
				spnExitHysteresis.setSelection(_data.getExitHysteresis());
			}
			if(_data.getFormatID() >= 3){
				// A single entry whose Luid fields are all zero is read as Normal mode, and its
				// values go into the threshold controls. Any other single entry, or more than one
				// entry, switches to Auto-BOM mode and lists the entries in the table. With no
				// entries the controls are left unchanged.
				if(_data.getAutoBomCalibrationPayloadTotalCount() == 1){
					if(_data.getAutoBomCalibrationPayload(0).getLuid().getSensorTypeId() == 0 && 
							_data.getAutoBomCalibrationPayload(0).getLuid().getVendorId() == 0 &&
							_data.getAutoBomCalibrationPayload(0).getLuid().getSensorSubTypeId() == 0 &&
							_data.getAutoBomCalibrationPayload(0).getLuid().getInstanceId() == 0 &&
							_data.getAutoBomCalibrationPayload(0).getLuid().getFlags() == 0){
						dbhEnterThresh.setValue(_data.getAutoBomCalibrationPayload(0).getEnterThresh());
						dbhExitThreshBase.setValue(_data.getAutoBomCalibrationPayload(0).getExitThreshBase());
						dbhExitThreshMax.setValue(_data.getAutoBomCalibrationPayload(0).getExitThreshMax());
						dbhStepFactor.setValue(_data.getAutoBomCalibrationPayload(0).getStepFactor());
						spnEnterHysteresis.setSelection(_data.getAutoBomCalibrationPayload(0).getEnterHysteresis());
						spnExitHysteresis.setSelection(_data.getAutoBomCalibrationPayload(0).getExitHysteresis());
					}else{
						rbtnNormalMode.setSelection(false);
						rbtnAutoBomMode.setSelection(true);
						// Fires the Auto-BOM listener, which resets the threshold controls to
						// defaults and swaps the visible group before the table is filled.
						rbtnAutoBomMode.notifyListeners(SWT.Selection,new Event());
						fillAutoBomCalibrationTable();
					}
				}else if(_data.getAutoBomCalibrationPayloadTotalCount() > 1){
					rbtnNormalMode.setSelection(false);
					rbtnAutoBomMode.setSelection(true);
					rbtnAutoBomMode.notifyListeners(SWT.Selection,new Event());
					fillAutoBomCalibrationTable();
				}
			}
			
			// Horizontal settings exist only from format 4 on. Ticking the box and firing its
			// listener enables the tolerance spinner and the PLM mode checkbox.
			if(_data.getFormatID() >= 4){
				this.chkHorizontalEnable.setSelection((_data.getFlag() & 2) > 0);
				this.chkHorizontalEnable.notifyListeners(SWT.Selection,new Event());
				this.spnHorizontalTolerance.setSelection(_data.getHorizontalTolerance());
				// -1 means no PLM mode restriction, so the group is unticked and its checkboxes
				// are cleared. Any other value is a bitmask: for example, 5 ticks the boxes for
				// mode 0 and mode 2 when those modes are listed.
				if(_data.getHorizontalValidPlmMode() == -1){
					this.chkPlmModeIdGroup.setSelection(false);
					this.chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
				}else{
					this.chkPlmModeIdGroup.setSelection(true);
					this.chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
					setChildrenCheckboxBySelectedData(grpPlmModeId,_data.getHorizontalValidPlmMode());
				}
			}
		}
		// Loading the values fired the modify listeners, so clearing the flag here stops a freshly
		// opened dialog from asking for confirmation on close.
		_modified = false;
	}
	
	/**
	 * Adds one table row per Auto-BOM entry, in payload order.
	 */
	public void fillAutoBomCalibrationTable(){
		for (int i = 0;i < _data.getAutoBomCalibrationPayloadTotalCount();i++)
			addAutoBomToTable(_data.getAutoBomCalibrationPayload(i));
	}
	
	/**
	 * save information to payloads
	 */
	public void saveData()
	{
		// Both checks run on the threshold controls even in Auto-BOM mode, where those controls
		// hold defaults. For example, enter 10 with exit base 8 is rejected, and enter 10, base
		// 12, max 11 fails the second check. On failure the dialog stays open and nothing is
		// written.
		if(dbhExitThreshBase.getValue() < dbhEnterThresh.getValue()){
			MessageBox messageBox = new MessageBox(shlEditConfiguration, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Threshold Values");
			messageBox.setMessage("The exit threshold base's value cannot be less than the enter threshold's value.");
			messageBox.open();
			return;
		}
		if(dbhExitThreshMax.getValue() < dbhExitThreshBase.getValue()){
			MessageBox messageBox = new MessageBox(shlEditConfiguration, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Threshold Values");
			messageBox.setMessage("The exit threshold max's value cannot be less than the exit threshold base's value.");
			messageBox.open();
			return;
		}
		// Auto-BOM mode on format 3 or above needs at least one table row.
		if(Integer.valueOf(cmbFormatId.getText()) > 2 && rbtnAutoBomMode.getSelection() && tblAutoBomCalibrations.getItemCount() == 0){
			MessageBox messageBox = new MessageBox(shlEditConfiguration, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Empty Calibration Data");
			messageBox.setMessage("Please add at least calibration data in Auto-Bom mode.");
			messageBox.open();
			return;
		}
		// A new payload is passed to the parent before its fields are written from the controls
		// below.
		if(isNew){
			_parent.addNewCalibration(_sensor, _data);
		}
		_data.setFormatID(Integer.valueOf(cmbFormatId.getText()));
		_data.setVersion(spnVersion.getSelection());
		_data.setEnterThresh(dbhEnterThresh.getValue());
		_data.setExitThreshBase(dbhExitThreshBase.getValue());
		_data.setExitThreshMax(dbhExitThreshMax.getValue());
		_data.setStepFactor(dbhStepFactor.getValue());
		// The spinner text is parsed. The spinners allow at most Short.MAX_VALUE, so the value
		// fits a short.
		_data.setEnterHysteresis(Short.valueOf(spnEnterHysteresis.getText()));
		_data.setExitHysteresis(Short.valueOf(spnExitHysteresis.getText()));
		// A flag bit is set only when its checkbox is both enabled and ticked, so options that the
		// format disables are saved as 0. For example, ticking CS mode and horizontal detection on
		// format 4 gives 0x03.
		int flag = 0;
		if(chkFlag.getEnabled() && chkFlag.getSelection())
			flag |= 0x01;
		if(chkHorizontalEnable.getEnabled() && chkHorizontalEnable.getSelection())
			flag |= 0x02;
		// The Auto-BOM list is rebuilt from scratch. In Auto-BOM mode it receives the payload
		// objects stored on the table rows; in Normal mode it receives one entry built from the
		// threshold controls, whose Luid is left as the new entry object creates it.
		if(_data.getFormatID() > 2){
			_data.removeAllAutoBomCalibrationPayload();
			if(rbtnAutoBomMode.getSelection()){
				TableItem[] items = tblAutoBomCalibrations.getItems();
				for (TableItem item : items)
					_data.addAutoBomCalibrationPayload((AutoBomCalibrationPayload) item.getData("Data"));
			}else{
			AutoBomCalibrationPayload normalPayload = _data.new AutoBomCalibrationPayload();
				normalPayload.setEnterThresh(dbhEnterThresh.getValue());
				normalPayload.setExitThreshBase(dbhExitThreshBase.getValue());
				normalPayload.setExitThreshMax(dbhExitThreshMax.getValue());
				normalPayload.setStepFactor(dbhStepFactor.getValue());
				normalPayload.setEnterHysteresis(Short.valueOf(spnEnterHysteresis.getText()));
				normalPayload.setExitHysteresis(Short.valueOf(spnExitHysteresis.getText()));
				_data.addAutoBomCalibrationPayload(normalPayload);
			}
		}
		// For format 4 and above, the PLM bitmask comes from the ticked mode checkboxes, or is -1
		// when none is ticked.
		if(_data.getFormatID() >= 4){
			_data.setHorizontalTolerance(spnHorizontalTolerance.getSelection());
			_data.setHorizontalValidPlmMode(getChildrenCheckboxSelectedDataAsInt(grpPlmModeId));
		}
		_data.setFlag(flag);
		// Cleared before close so the shell listener does not ask about unsaved changes.
		_modified = false;
		_parent.setModified();
		_parent.refreshCalibrationData();
		shlEditConfiguration.close();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks the rest of the application while the editor is open.
		shlEditConfiguration = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		// Vetoes the close when there are unsaved edits and the user does not press OK.
		shlEditConfiguration.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if(_modified)
				{
					MessageBox messageBox = new MessageBox(shlEditConfiguration, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
					if (messageBox.open() != SWT.OK)
						e.doit = false;
				}
			}
		});
		shlEditConfiguration.setImage(SWTResourceManager.getImage(AngleRegulatorConfiguration.class, "/resources/Intel.ico"));
		shlEditConfiguration.setText("On Table Detection Calibration");
		GuiUtils.setGridLayoutToComposite(shlEditConfiguration, 2, true);
		
		// Four equal-width columns; later in createContents, the preferred width of this group
		// also sets the width of the horizontal detection area.
		Group group = GuiUtils.addGroupToComposite("", shlEditConfiguration, SWT.NONE, SWT.FILL, SWT.CENTER,true, true, 2, 1, 4);
		((GridLayout) group.getLayout()).makeColumnsEqualWidth = true;
		GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);
		GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// The version range is capped by CalibrationPayload.VERSION_MAX_VALUE.
		spnVersion = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.VERSION_MAX_VALUE,shlEditConfiguration,group,SWT.BORDER,SWT.LEFT,SWT.CENTER,true,false, 1, 1);
		
		Group grpMode = GuiUtils.addGroupToComposite("Mode Selection", shlEditConfiguration, 4, SWT.FILL, SWT.TOP, false, false, 2, 1, 2);
		rbtnNormalMode = GuiUtils.addButtonToComposite("Normal Mode", "", grpMode, SWT.RADIO, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		rbtnAutoBomMode = GuiUtils.addButtonToComposite("Auto-BOM Mode", "", grpMode, SWT.RADIO, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Normal mode is the starting state, and grpAutoBomCalibrations is hidden further down to
		// match.
		rbtnNormalMode.setSelection(true);
				
		grpThreshold = GuiUtils.addGroupToComposite("Threshold Configuration", shlEditConfiguration, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 2, 1, 4);
		
		GuiUtils.addLabelToComposite("Enther Threshold:", grpThreshold, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Enter threshold accepts 0 to 100, step factor 0 to 1 and both exit thresholds 0 to 200,
		// each with DOUBLE_PRECISION as its precision.
		dbhEnterThresh = GuiUtils.addDoubleHolderToComposite(0, 100, DOUBLE_PRECISION, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Step Factor:", grpThreshold, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		dbhStepFactor = GuiUtils.addDoubleHolderToComposite(0, 1, DOUBLE_PRECISION, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Exit Threshold Base:", grpThreshold, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		dbhExitThreshBase = GuiUtils.addDoubleHolderToComposite(0, 200, DOUBLE_PRECISION, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Exit Threshold Max:", grpThreshold, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		dbhExitThreshMax = GuiUtils.addDoubleHolderToComposite(0, 200, DOUBLE_PRECISION, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Enter Hysteresis:", grpThreshold, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnEnterHysteresis = GuiUtils.addCustomSpinnerToComposite(Short.MAX_VALUE, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Exit Hysteresis:", grpThreshold, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnExitHysteresis = GuiUtils.addCustomSpinnerToComposite(Short.MAX_VALUE, shlEditConfiguration, grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		//end of threshold group
		
		grpAutoBomCalibrations = GuiUtils.addGroupToComposite("", shlEditConfiguration, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 2, 1, 3);
		// There is no SWT.MULTI style, so at most one row can be selected at a time.
		tblAutoBomCalibrations = new Table(grpAutoBomCalibrations, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		tblAutoBomCalibrations.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tblAutoBomCalibrations.setLinesVisible(true);
		tblAutoBomCalibrations.setHeaderVisible(true);
		((GridData)tblAutoBomCalibrations.getLayoutData()).widthHint = GuiUtils.getButtonWidth(shlEditConfiguration) * 3;		
		// Every selection change re-evaluates the Edit, Delete and Add buttons.
		tblAutoBomCalibrations.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateAutoBomTableButton();
			}
			});
		
		// Double-clicking empty space acts like Add when Add is enabled; double-clicking a row
		// opens that row for editing.
		tblAutoBomCalibrations.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				// With no selection, the modifier receives -1 as the index, and the sensor map
				// excludes every sensor already in the table.
				if(tblAutoBomCalibrations.getSelectionIndex() < 0){
					if(!btnAddAutoBomCalibration.getEnabled())
						return;
					Map<Integer,java.util.List<Sensor>> vendorAndModelMap = getAccVendorAndModelMap(true);
					OnTableDetectionAutoBomModifier modifier = new OnTableDetectionAutoBomModifier(_thisInstance, vendorAndModelMap,_data,null,tblAutoBomCalibrations.getSelectionIndex());
					modifier.open();
				}else{
					// When editing, the selected row is skipped while building the map, so its own
					// sensor stays selectable.
					Map<Integer,java.util.List<Sensor>> vendorAndModelMap = getAccVendorAndModelMap(false);
					AutoBomCalibrationPayload data = (AutoBomCalibrationPayload) tblAutoBomCalibrations.getSelection()[0].getData("Data");
					OnTableDetectionAutoBomModifier modifier = new OnTableDetectionAutoBomModifier(_thisInstance,vendorAndModelMap,_data,data,tblAutoBomCalibrations.getSelectionIndex());
					modifier.open();
				}
			}
		});
		
		//Add columns
		TableColumn tblclmnVendor = new TableColumn(tblAutoBomCalibrations, SWT.NONE);
		// Each column gets the handler that stops it being narrowed below
		// GuiUtils.MINIMAL_COL_WIDTH.
		tblclmnVendor.addControlListener(resizeColHandler);
		tblclmnVendor.setText("Vendor");
		TableColumn tblclmnMode = new TableColumn(tblAutoBomCalibrations, SWT.NONE);
		tblclmnMode.addControlListener(resizeColHandler);
		tblclmnMode.setText("Model");
		TableColumn tblclmnInstance = new TableColumn(tblAutoBomCalibrations, SWT.NONE);
		tblclmnInstance.addControlListener(resizeColHandler);
		tblclmnInstance.setText("Instance");
		TableColumn tblclmnEntherThreshold = new TableColumn(tblAutoBomCalibrations,SWT.NONE);
		tblclmnEntherThreshold.addControlListener(resizeColHandler);
		tblclmnEntherThreshold.setText("Enther Threshold");
		TableColumn tblclmnExitThresholdBase = new TableColumn(tblAutoBomCalibrations,SWT.NONE);
		tblclmnExitThresholdBase.addControlListener(resizeColHandler);
		tblclmnExitThresholdBase.setText("Exit Threshold Base");
		TableColumn tblclmnExitThresholdMax = new TableColumn(tblAutoBomCalibrations,SWT.NONE);
		tblclmnExitThresholdMax.addControlListener(resizeColHandler);
		tblclmnExitThresholdMax.setText("Exit Threshold Max");
		TableColumn tblclmnStepFactor = new TableColumn(tblAutoBomCalibrations,SWT.NONE);
		tblclmnStepFactor.addControlListener(resizeColHandler);
		tblclmnStepFactor.setText("Step Factor");
		TableColumn tblclmnEnterHysteresis = new TableColumn(tblAutoBomCalibrations,SWT.NONE);
		tblclmnEnterHysteresis.addControlListener(resizeColHandler);
		tblclmnEnterHysteresis.setText("Enter Hysteresis");
		TableColumn tblclmnExitHysteresis = new TableColumn(tblAutoBomCalibrations,SWT.NONE);
		tblclmnExitHysteresis.addControlListener(resizeColHandler);
		tblclmnExitHysteresis.setText("Exit Hysteresis");
		
		// All nine columns start at one and a half button widths.
		int oneWidth = (int)(GuiUtils.getButtonWidth(shlEditConfiguration) * 1.5);
		tblclmnMode.setWidth(oneWidth);
		tblclmnVendor.setWidth(oneWidth);
		tblclmnInstance.setWidth(oneWidth);
		tblclmnEntherThreshold.setWidth(oneWidth);
		tblclmnExitThresholdBase.setWidth(oneWidth);
		tblclmnExitThresholdMax.setWidth(oneWidth);
		tblclmnStepFactor.setWidth(oneWidth);
		tblclmnEnterHysteresis.setWidth(oneWidth);
		tblclmnExitHysteresis.setWidth(oneWidth);
		
		btnAddAutoBomCalibration = new Button(grpAutoBomCalibrations, SWT.NONE);
		GridData gd_btnAddHall = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnAddHall.widthHint = GuiUtils.getButtonWidth(grpAutoBomCalibrations);
		btnAddAutoBomCalibration.setLayoutData(gd_btnAddHall);
		btnAddAutoBomCalibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Clearing the selection makes getSelectionIndex return -1, and that value is what
				// the modifier receives as the index.
				tblAutoBomCalibrations.deselectAll();
				// Five rows is the limit, the same one updateAutoBomTableButton applies to the
				// button.
				if (tblAutoBomCalibrations.getItemCount() < 5) {
					Map<Integer, java.util.List<Sensor>> vendorAndModelMap = getAccVendorAndModelMap(true);
					OnTableDetectionAutoBomModifier modifier = new OnTableDetectionAutoBomModifier(_thisInstance,
							vendorAndModelMap, _data, null,
							tblAutoBomCalibrations.getSelectionIndex());
					modifier.open();
				} else {
					GuiUtils.showErrorMessage(shlEditConfiguration, "Error",
							"The Auto-BOM config cannot exceed 5.");
				}
			}
		});
		btnAddAutoBomCalibration.setText("Add");
		
		btnEditAutoBomCalibration = new Button(grpAutoBomCalibrations, SWT.NONE);
		GridData gd_btnEditHall = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnEditHall.widthHint = GuiUtils.getButtonWidth(grpAutoBomCalibrations);
		btnEditAutoBomCalibration.setLayoutData(gd_btnEditHall);
		btnEditAutoBomCalibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				TableItem[] selectedItems = tblAutoBomCalibrations.getSelection();
				// Editing needs exactly one selected row.
				if(selectedItems.length != 1)
					return;
				Map<Integer, java.util.List<Sensor>> vendorAndModelMap  = getAccVendorAndModelMap(false);
				AutoBomCalibrationPayload data = (AutoBomCalibrationPayload)selectedItems[0].getData("Data");
				OnTableDetectionAutoBomModifier modifier = new OnTableDetectionAutoBomModifier(_thisInstance,vendorAndModelMap,_data,data,tblAutoBomCalibrations.getSelectionIndex());
				modifier.open();
			}
		});
		btnEditAutoBomCalibration.setText("Edit");
		
		btnDeleteAutoBomCalibration = new Button(grpAutoBomCalibrations, SWT.NONE);
		GridData gd_btnDeleteHall = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnDeleteHall.widthHint = GuiUtils.getButtonWidth(grpAutoBomCalibrations);
		btnDeleteAutoBomCalibration.setLayoutData(gd_btnDeleteHall);
		btnDeleteAutoBomCalibration.setEnabled(false);
		btnDeleteAutoBomCalibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Walking the index array from its end removes later rows first, so, for ascending
				// indices, each remaining index still points at its row. This single-selection
				// table yields at most one index.
				int[] selectedIndices = tblAutoBomCalibrations.getSelectionIndices();
				for (int i = selectedIndices.length - 1;i >= 0;i--)
					tblAutoBomCalibrations.remove(selectedIndices[i]);
				updateAutoBomTableButton();
			}
		});
		btnDeleteAutoBomCalibration.setText("Delete");
		// All three buttons exist by this point, which this method requires.
		updateAutoBomTableButton();

		//end of calibration table group
		
		Group grpFlag = GuiUtils.addGroupToComposite("", shlEditConfiguration, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 2, 1, 1);
		// Saved as bit 0 of the flag.
		chkFlag = GuiUtils.addButtonToComposite("Disable on CS mode", "", grpFlag, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		
		Composite cmpHorizontalPlmMode = new Composite(shlEditConfiguration, SWT.FILL);
		FormLayout cmpHorizontalPlmModeLayout = new FormLayout();
		cmpHorizontalPlmMode.setLayout(cmpHorizontalPlmModeLayout);
		GridData grdHorizontalPlmMode = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1);
		cmpHorizontalPlmMode.setLayoutData(grdHorizontalPlmMode);
		// Saved as bit 1 of the flag. This checkbox and the group below are placed by FormData
		// with no top attachment, so both sit at the top of the composite, and the checkbox,
		// shifted 8 pixels right, overlaps the group's edge.
		chkHorizontalEnable = new Button(cmpHorizontalPlmMode, SWT.CHECK);
		chkHorizontalEnable.setText("Horizontal Dectection");
		FormData frmDataChkHorizontalPlmModeGroup = new FormData();
		chkHorizontalEnable.setLayoutData(frmDataChkHorizontalPlmModeGroup);
		frmDataChkHorizontalPlmModeGroup.left = new FormAttachment();
		frmDataChkHorizontalPlmModeGroup.left.offset = 8;
		chkHorizontalEnable.setSelection(false);
		chkHorizontalEnable.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unticking resets the tolerance to 50 and, when mode IDs exist, unticks and
				// disables the PLM mode group through that group's own listener.
				if(!chkHorizontalEnable.getSelection()){
					spnHorizontalTolerance.setSelection(50);
					spnHorizontalTolerance.setEnabled(false);
					// With no mode IDs, the PLM checkbox stays disabled as set up below.
					if(modeIdList != null && modeIdList.size() > 0){
						chkPlmModeIdGroup.setSelection(false);
						chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
						chkPlmModeIdGroup.setEnabled(false);
					}
				}else{
					spnHorizontalTolerance.setEnabled(true);
					if(modeIdList != null && modeIdList.size() > 0){
						chkPlmModeIdGroup.setEnabled(true);
					}
				}
			}
		});
		
		Group grpHorizontalPlmMode = new Group(cmpHorizontalPlmMode, SWT.FILL);
		FormData grpHorizontalPlmModeGroupData = new FormData(); 
		GridLayout grpHorizontalPlmModeGroupLayout = new GridLayout(1, true);
		grpHorizontalPlmModeGroupLayout.verticalSpacing = 15;
		grpHorizontalPlmModeGroupLayout.horizontalSpacing = 12;
		grpHorizontalPlmMode.setLayout(grpHorizontalPlmModeGroupLayout);
		grpHorizontalPlmMode.setLayoutData(grpHorizontalPlmModeGroupData);
		
		Composite cmptemp = GuiUtils.addCompositeToComposite(grpHorizontalPlmMode, SWT.FILL, SWT.LEFT, SWT.CENTER, true, true, 1, 1, 3);
		GuiUtils.addLabelToComposite("Horizontal Tolerance:", cmptemp, SWT.FILL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Tolerance is shown with the unit label mg and starts at 50, the same value the
		// horizontal listener restores.
		spnHorizontalTolerance = GuiUtils.addCustomSpinnerToComposite(Short.MAX_VALUE, shlEditConfiguration,cmptemp, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		GuiUtils.addLabelToComposite("mg", cmptemp, SWT.FILL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHorizontalTolerance.setSelection(50);
		
		Composite cmpPlmModelId = new Composite(grpHorizontalPlmMode, SWT.FILL);
		FormLayout cmpPlmModeIdLayout = new FormLayout();
		cmpPlmModelId.setLayout(cmpPlmModeIdLayout);
		cmpPlmModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		chkPlmModeIdGroup = new Button(cmpPlmModelId, SWT.CHECK);
		chkPlmModeIdGroup.setText("PLM Mode ID");
		FormData formData = new FormData();
		chkPlmModeIdGroup.setLayoutData(formData);
		formData.left = new FormAttachment();
		formData.left.offset = 8;
		
		grpPlmModeId = new Group(cmpPlmModelId, SWT.FILL);
		FormData grpPlmModeIdGroupData = new FormData(); 
		// Six mode checkboxes per row, in equal-width columns.
		GridLayout plmModeIdGroupLayout = new GridLayout(DEFAULT_PLM_ROW_CONTROL_COUNT, true);
		plmModeIdGroupLayout.verticalSpacing = 15;
		plmModeIdGroupLayout.horizontalSpacing = 15;
		grpPlmModeId.setLayout(plmModeIdGroupLayout);
		
		// With no mode IDs, the group is sized from a throwaway checkbox labelled 1 so it keeps
		// the space of one full row. Width is 6 × button width + 6 × 15 spacing + 2 × margin; for
		// a 30-pixel button and GridLayout's default 5-pixel margin that gives 180 + 90 + 10 = 280
		// pixels.
		if(modeIdList == null || modeIdList.size() == 0){
			chkPlmModeIdGroup.setSelection(false);
			chkPlmModeIdGroup.setEnabled(false);
			// If PLM mode id list is empty, add an button to hold the place of group
			Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
			tempButton.setText("1");
			tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			grpPlmModeIdGroupData.width = DEFAULT_PLM_ROW_CONTROL_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
					+ DEFAULT_PLM_ROW_CONTROL_COUNT * plmModeIdGroupLayout.horizontalSpacing
					+ 2 * plmModeIdGroupLayout.marginWidth;
			grpPlmModeIdGroupData.height = DEFAULT_PLM_ROW_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y 
					+ DEFAULT_PLM_ROW_COUNT * plmModeIdGroupLayout.verticalSpacing
					+ 2 * plmModeIdGroupLayout.marginHeight;
			// The sample button is used only for measuring.
			tempButton.dispose();
		}else{
			// With fewer than six IDs, the width still covers six checkboxes, while the height
			// follows the real rows.
			if(modeIdList.size() < DEFAULT_PLM_ROW_CONTROL_COUNT){
				//If PLM mode id list size is smaller than DEFAULT row control amounts, add an button to hold the place of group 
				Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
				tempButton.setText("1");
				tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				grpPlmModeIdGroupData.width = DEFAULT_PLM_ROW_CONTROL_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
						+ DEFAULT_PLM_ROW_CONTROL_COUNT * plmModeIdGroupLayout.horizontalSpacing
						+ 2 * plmModeIdGroupLayout.marginWidth;
				tempButton.dispose();
			}
			// The group box starts ticked; the horizontal listener fired at the end of
			// createContents unticks and disables it again.
			chkPlmModeIdGroup.setSelection(true);
			for(int i = 0;i < modeIdList.size();i++){
				Button addBtn = new Button(grpPlmModeId, SWT.CHECK);
				addBtn.setText(modeIdList.get(i).toString());
				// Each checkbox stores bit n for mode ID n (mode 3 stores 8), and these bits are
				// ORed into the saved bitmask.
				addBtn.setData(1<<modeIdList.get(i));
				addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			}
		}		
		grpPlmModeId.setLayoutData(grpPlmModeIdGroupData);
		
		// Unticking clears and disables every mode checkbox; ticking only re-enables them and
		// keeps their ticks.
		chkPlmModeIdGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!chkPlmModeIdGroup.getSelection()){
					setSubCheckboxSelection(grpPlmModeId,false);
					setChildrenEnable(grpPlmModeId,false);
				}else{
					setChildrenEnable(grpPlmModeId,true);
				}
			}
		});
		
		//set the value range
		spnEnterHysteresis.setMinimum(0);
		spnExitHysteresis.setMinimum(0);
		dbhEnterThresh.setMinClosedInterval(false);
		dbhExitThreshBase.setMinClosedInterval(false);
		dbhExitThreshMax.setMinClosedInterval(false);
		
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlEditConfiguration, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 2, 1, 2);
		Button btnSave = GuiUtils.addButtonToComposite("Save and Close", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);		
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		((GridData)tblAutoBomCalibrations.getLayoutData()).heightHint = GuiUtils.getPixelSizeHeight(tblAutoBomCalibrations) * 10;
		((GridData) grpAutoBomCalibrations.getLayoutData()).exclude = true; 
		// Normal mode is the start state, so the Auto-BOM group is excluded from the layout and
		// hidden. Both exclude and setVisible must change for the grid to reclaim the space.
		grpAutoBomCalibrations.setVisible(false);
		// Every format change, including the selections fillData makes in code, re-applies the
		// rules in upadteControlState.
		cmbFormatId.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				upadteControlState();		
			}
		});
		// Only the version and the four double fields mark the editor modified; the hysteresis
		// spinners and the other controls do not.
		spnVersion.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});
		dbhEnterThresh.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});
		dbhExitThreshBase.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});
		dbhExitThreshMax.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});
		dbhStepFactor.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				_modified = true;
			}
		});
		// Save runs saveData, which closes the shell only when validation passes.
		btnSave.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveData();					
			}
		});
		btnCancel.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel goes through the same close path, so unsaved edits still trigger the
				// confirmation.
				shlEditConfiguration.close();
			}
		});
		// Shows the threshold group and hides the table, then lays out and resizes the shell to
		// its new preferred size.
		rbtnNormalMode.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				((GridData) grpAutoBomCalibrations.getLayoutData()).exclude = true;
				grpAutoBomCalibrations.setVisible(false);
				grpThreshold.setVisible(true);
				((GridData) grpThreshold.getLayoutData()).exclude = false;
				shlEditConfiguration.layout();
				shlEditConfiguration.setSize(shlEditConfiguration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});
		
		// Switching to Auto-BOM resets the threshold controls to defaults, because per-sensor
		// values live in the table rows, and swaps the two groups.
		rbtnAutoBomMode.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				dbhEnterThresh.setValue(OnTableDetectionCalibrationPayload.ENTER_THRESHOLD_DEFAULT_VALUE);
				dbhExitThreshBase.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_BASE_DEFAULT_VALUE);
				dbhExitThreshMax.setValue(OnTableDetectionCalibrationPayload.EXIT_THRESHOLD_MAX_DEFAULT_VALUE);
				dbhStepFactor.setValue(OnTableDetectionCalibrationPayload.STEP_FACTOR_DEFAULT_VALUE);
				spnEnterHysteresis.setSelection(OnTableDetectionCalibrationPayload.ENTER_HYSTERESIS_DEFAULT_VALUE);
				spnExitHysteresis.setSelection(OnTableDetectionCalibrationPayload.EXIT_HYSTERESIS_DEFAULT_VALUE);
				grpThreshold.setVisible(false);
				((GridData) grpThreshold.getLayoutData()).exclude = true;
				grpAutoBomCalibrations.setVisible(true);
				((GridData) grpAutoBomCalibrations.getLayoutData()).exclude = false;
				shlEditConfiguration.layout();
				shlEditConfiguration.setSize(shlEditConfiguration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});
		// Runs after both checkbox listeners are attached, so the unticked horizontal box disables
		// the tolerance and PLM controls from the start.
		chkHorizontalEnable.notifyListeners(SWT.Selection,new Event());
		// The minimum width for value fields is 1.5 button widths; an 80-pixel button gives 120
		// pixels, and the table at least 480.
		int longSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shlEditConfiguration) * 1.5);
		
		((GridData)spnVersion.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)dbhEnterThresh.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)dbhExitThreshBase.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)dbhExitThreshMax.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)dbhStepFactor.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)spnEnterHysteresis.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)spnExitHysteresis.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)tblAutoBomCalibrations.getLayoutData()).minimumWidth = 4*longSpinnerMinWidth;
		((GridData)cmpHorizontalPlmMode.getLayoutData()).widthHint = group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		((FormData)grpHorizontalPlmMode.getLayoutData()).width = group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - 6;
		// The shell is sized to fit its contents, then centred.
		shlEditConfiguration.setSize(shlEditConfiguration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlEditConfiguration.setLocation(GuiUtils.getMiddleLocation(shlEditConfiguration,display));
	}
	
	/**
	 * Appends a row for an Auto-BOM entry and stores the payload on it under "Data". Decimal
	 * values use "##0.0000", so 0.5 shows as 0.5000 and 12.25 as 12.2500. Any exception is printed
	 * and swallowed, which can leave a row only partly filled.
	 */
	public void addAutoBomToTable(AutoBomCalibrationPayload itemData){
		try{
			DecimalFormat df = new DecimalFormat("##0.0000");
			TableItem item = new TableItem(tblAutoBomCalibrations, SWT.NONE);
			Luid emptyLuid = new Luid(0, 0, 0, 0, 0);
			Color itemColor = new Color(Display.getCurrent(), 0, 0, 0);
			// Red text marks an entry with a non-zero Luid whose sensor is missing from the
			// DataStore or whose instance ID differs from the edited sensor's. An all-zero Luid
			// always stays black.
			if (!emptyLuid.equals(itemData.getLuid())
					&& (!DataStore.getInstance().isSensorExists(
							itemData.getLuid()) || (_sensor != null && itemData
							.getLuid().getInstanceId() != _sensor.getLuid()
							.getInstanceId()))) {
				itemColor = new Color(Display.getCurrent(), 255, 0, 0);
			}
			item.setForeground(itemColor);
			item.setText(0,
					InformationStore.getInstance().getVendorName(
							itemData.getLuid().getVendorId()));
			item.setText(1,
					InformationStore.getInstance().getModelName(true, 115,
							itemData.getLuid().getVendorId(),
							itemData.getLuid().getSensorSubTypeId()));
			item.setText(2, String.valueOf(itemData.getLuid().getInstanceId()));
			item.setText(3, String.valueOf(df.format(itemData.getEnterThresh())));
			item.setText(4, String.valueOf(df.format(itemData.getExitThreshBase())));
			item.setText(5, String.valueOf(df.format(itemData.getExitThreshMax())));
			item.setText(6, String.valueOf(df.format(itemData.getStepFactor())));
			item.setText(7, String.valueOf(itemData.getEnterHysteresis()));
			item.setText(8, String.valueOf(itemData.getExitHysteresis()));
			item.setData("Data", itemData);
			updateAutoBomTableButton();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites the row at index in place, with the same colour rule as addAutoBomToTable. The
	 * numbers here go through String.valueOf, so they appear in Java's default double text rather
	 * than with four decimals. An index outside the table raises an exception that is printed and
	 * swallowed.
	 */
	public void updateAutoBomToTable(AutoBomCalibrationPayload itemData,int index){
		try{
			TableItem item = tblAutoBomCalibrations.getItem(index);
			Luid emptyLuid = new Luid(0, 0, 0, 0, 0);
			Color itemColor = new Color(Display.getCurrent(), 0, 0, 0);
			if (!emptyLuid.equals(itemData.getLuid())
					&& (!DataStore.getInstance().isSensorExists(
							itemData.getLuid()) || (_sensor != null && itemData
							.getLuid().getInstanceId() != _sensor.getLuid()
							.getInstanceId()))) {
				itemColor = new Color(Display.getCurrent(), 255, 0, 0);
			}
			item.setForeground(itemColor);
			item.setText(0,
					InformationStore.getInstance().getVendorName(
							itemData.getLuid().getVendorId()));
			item.setText(1,
					InformationStore.getInstance().getModelName(true, 115,
							itemData.getLuid().getVendorId(),
							itemData.getLuid().getSensorSubTypeId()));
			item.setText(2, String.valueOf(itemData.getLuid().getInstanceId()));
			item.setText(3, String.valueOf(itemData.getEnterThresh()));
			item.setText(4, String.valueOf(itemData.getExitThreshBase()));
			item.setText(5, String.valueOf(itemData.getExitThreshMax()));
			item.setText(6, String.valueOf(itemData.getStepFactor()));
			item.setText(7, String.valueOf(itemData.getEnterHysteresis()));
			item.setText(8, String.valueOf(itemData.getExitHysteresis()));
			item.setData("Data", itemData);
			updateAutoBomTableButton();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Pushes any column narrowed below GuiUtils.MINIMAL_COL_WIDTH back to that width; the resize
	 * this triggers finds the width already at the minimum and stops.
	 */
	private ControlAdapter resizeColHandler = new ControlAdapter()
	{
		@Override
		public void controlResized(ControlEvent arg0) 
		{
			if( ((TableColumn)arg0.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH)
				((TableColumn)arg0.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
		}
	};
	
	/**
	 * Groups by vendor ID the physical sensors of type 0x73 that share the edited sensor's
	 * instance ID and are not yet used by a table row. When isNew is false, selected rows are
	 * ignored in that check, so the sensor of the entry being edited stays in the map. For
	 * example, rows for sensors A and B with B selected give a map holding B but not A.
	 */
	private Map<Integer,java.util.List<Sensor>> getAccVendorAndModelMap(boolean isNew)
	{
		Map<Integer,java.util.List<Sensor>> vendorAndModelMap = new HashMap<Integer,java.util.List<Sensor>>();
		java.util.ArrayList<Sensor> sensorList = DataStore.getInstance().getAllPhysicalSensors();
		TableItem[] items = tblAutoBomCalibrations.getItems();
		TableItem[] selectedItems = tblAutoBomCalibrations.getSelection();
		for (Sensor sensor : sensorList)
		{
			// _sensor must be set, because its instance ID is read for every physical sensor.
			if (sensor.getLuid().getSensorTypeId() == 0x73 && (sensor.getLuid().getInstanceId() == _sensor.getLuid().getInstanceId()))
			{
				boolean isAdded = false;
				for (TableItem item : items){
					if(!isNew){
						boolean isSkip = false;
						for (TableItem selectedItem : selectedItems){
							if(selectedItem.equals(item))
								isSkip = true;
						}
						if(isSkip)
							continue;
					}
					AutoBomCalibrationPayload payload = (AutoBomCalibrationPayload) item.getData("Data");
					// Luid equality decides whether a sensor is already taken by a row.
					if (payload.getLuid().equals(sensor.getLuid()))
						isAdded = true;
				}
				if (isAdded)
					continue;
				int vendorId = sensor.getLuid().getVendorId();
				if (vendorAndModelMap.containsKey(vendorId))
				{
					java.util.List<Sensor> newSensorList = vendorAndModelMap.get(vendorId);
					newSensorList.add(sensor);
				}
				else
				{
					java.util.List<Sensor> newSensorList = new ArrayList<Sensor>();
					newSensorList.add(sensor);
					vendorAndModelMap.put(sensor.getLuid().getVendorId(), newSensorList);
				}
			}	
		}
		return vendorAndModelMap;
	}
	
	/**
	 * Get list of support Plm Mode IDs from Lid Mode configuration
	 * 
	 */
	public ArrayList<Integer> getSupportPlmModeIds()
	{
		java.util.ArrayList<Payload> payloads      = null;
		java.util.ArrayList<LidModeConfigurationPayload.TableEntry> tableEntries = null;
		
		ArrayList<Integer> supportPlmModeIds = new ArrayList<Integer>();
		
		if(_dataStore.getCurrentDevice() == null)
		{	
			return supportPlmModeIds;
		}
			
		java.util.ArrayList<Sensor> sensors = _dataStore.getCurrentDevice().getSensors();
		for(Sensor sensor : sensors)
		{
			//sensor type that carries the lid mode configuration
			if(sensor.getLuid().getSensorTypeId() == 768)
			{
				payloads =  sensor.getPayloads();
				break;
			}
				
		}
		
		if(payloads == null)
		{	
			return supportPlmModeIds;
		}
		
		for(Payload payload : payloads)
		{
			if(payload.getClass() == LidModeConfigurationPayload.class)
			{
				tableEntries = ((LidModeConfigurationPayload)payload).getTableEntries();	
				break;
			}
		}
		
		if(tableEntries == null)
		{	
			return supportPlmModeIds;
		}
		
		for(LidModeConfigurationPayload.TableEntry entry : tableEntries )
		{
			supportPlmModeIds.add(entry.modeId);
		}
		
		return supportPlmModeIds;
	}
	
	//All subcheckbox selection
	public void setSubCheckboxSelection(Composite parentControl, boolean selection) {
		Control[] child = parentControl.getChildren();
		for(Control control : child){
			if(control.getClass() == Button.class && ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)){
				((Button)control).setSelection(selection);
			}
		}
	}
	
	//SubButton enable
	public void setChildrenEnable(Composite parentControl, boolean isEnabled) {
		Control[] child = parentControl.getChildren();
		for(Control control : child){
			if(control instanceof Button && ((control.getStyle() & SWT.CHECK ) > 0 || (control.getStyle() & SWT.RADIO ) > 0)){
				control.setEnabled(isEnabled);
			}
		}
	}
	
	/**
	 * Ticks each direct checkbox child whose stored bit is in data and unticks the rest; each such
	 * child must hold an Integer, or the cast fails. For example, data 6 ticks the boxes storing 2
	 * and 4.
	 */
	public void setChildrenCheckboxBySelectedData(Composite parentControl , int data){
		Control[] child = parentControl.getChildren();
		for(Control control : child){
			if(control.getClass() == Button.class && (control.getStyle() & SWT.CHECK) > 0){
				//For every SWT.Check Selection, it's data should be 2^n, so just use & to check
				int bitValue = (Integer)control.getData();
				if((bitValue & data) > 0){
					((Button)control).setSelection(true);
				}else{
					((Button)control).setSelection(false);
				}
			}
		}
	}
	
	/**
	 * ORs the stored bits of all ticked check or radio children, so boxes storing 1 and 8 give 9.
	 * With none ticked it returns -1, the value fillData reads as no PLM mode selection.
	 */
	public int getChildrenCheckboxSelectedDataAsInt(Composite parentControl){
		Control[] child = parentControl.getChildren();
		int ret = 0;
		for(Control control : child){
			if(control.getClass() == Button.class && ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)&& ((Button)control).getSelection()){
				int value = (Integer)control.getData();
				ret |= value;
			}
		}
		if(ret == 0){
			ret = -1;
		}
		return ret;
	}
}
