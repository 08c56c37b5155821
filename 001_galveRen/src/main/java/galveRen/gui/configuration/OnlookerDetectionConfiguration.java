package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.SensorModifier;
import galveRen.payloads.Payload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;
import galveRen.payloads.configurations.OnlookerDetectionConfigurationPayload;

import resources.CustomSpinner;

public class OnlookerDetectionConfiguration implements InterruptsModifierOpener, ConfigurationEditor{

	/**
	 * Six mode boxes per row and one row are used only to size the PLM group.
	 */
	private static final int DEFAULT_PLM_ROW_CONTROL_COUNT = 6;
	private static final int DEFAULT_PLM_ROW_COUNT = 1;
	//UI components
	protected Shell shell;
	private Display display;
	private SensorModifier parent;
	private boolean _modified = false;
	//data
	private DataStore _dataStore;
	private OnlookerDetectionConfigurationPayload _payload;
	private ArrayList<Integer> modeIdList = new ArrayList<Integer>();
	private Combo cmbFormatId;
	private CustomSpinner spnVersion;
	private CustomSpinner spnHingeLow;
	private CustomSpinner spnHingeHigh;
	private Button chkScreenAngle;
	private Button chkPlmModeIdGroup;
	private Button chkHingeAngle;
	private Group grpPlmModeId;
	private CustomSpinner spnScreenAngleLow;
	private CustomSpinner spnScreenAngleHigh;
	
	public OnlookerDetectionConfiguration(SensorModifier parentWindow, OnlookerDetectionConfigurationPayload payload, Sensor sensor) {
		this.parent = parentWindow;
		this._payload = payload;
		_dataStore = DataStore.getInstance();
		// The mode list is read once, before the controls exist. The PLM check boxes are built
		// from this snapshot.
		modeIdList =  getSupportPlmModeIds();
	}
	public String getConfigurationFormatName(){
		return "Onlooker Detection Configuration";
	}
	//region override methods
	@Override
	public void open() {
		display = Display.getDefault();
		createContents();
		fillData();
		shell.open();
		shell.layout();
		// This blocks the caller until the modal shell is disposed by OK, Cancel or the close box.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
	}
	//endregion
	public void fillData(){
		// set format id values and selected value
		int[] allFormatId = OnlookerDetectionConfigurationPayload.getAllSupportFormatId();
		for (int i = 0; i < allFormatId.length; i++) {
			cmbFormatId.add(Integer.toString(allFormatId[i]));
			if(_payload != null){
				if(allFormatId[i] == _payload.getFormatID())
					cmbFormatId.select(i);
			}
		}
		// With no payload, the last supported format and version 0 are preset. The angle and PLM
		// controls keep the defaults built in createContents.
		if(_payload == null){
			cmbFormatId.select(cmbFormatId.getItems().length -1);
			this.spnVersion.setSelection(0);
			return;
		}
		this.spnVersion.setSelection(_payload.getVersion());
		this.spnHingeLow.setSelection(_payload.hingeAngleLow);
		this.spnHingeHigh.setSelection(_payload.hingeAngleHigh);
		// The pair 0 and 360 means "no hinge limit". SWT setSelection sends no event, so the
		// listener is fired by hand to reset and disable the spinners.
		if(_payload.hingeAngleLow == 0 && _payload.hingeAngleHigh == 360){
			chkHingeAngle.setSelection(false);
			chkHingeAngle.notifyListeners(SWT.Selection, new Event());
		}
		
		// A value of -1 means no PLM mode is set. The listener call disables the mode boxes.
		if(_payload.plmModeId == -1){
			chkPlmModeIdGroup.setSelection(false);
			chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
		}else{
			chkPlmModeIdGroup.setSelection(true);
			setChildrenCheckboxBySelectedData(grpPlmModeId, _payload.plmModeId);
		}
		// Screen angle fields are read and written only for format 1 or higher. Format 0 payloads
		// leave them untouched.
		if(_payload.getFormatID() >= 1){
			this.spnScreenAngleLow.setSelection(_payload.getScreenAngleLow());
			this.spnScreenAngleHigh.setSelection(_payload.getScreenAngleHigh());
			// For format 1 and up, 0 and 360 again mean "no screen angle limit".
			if(_payload.getScreenAngleLow() == 0 && _payload.getScreenAngleHigh() == 360){
				chkScreenAngle.setSelection(false);
				chkScreenAngle.notifyListeners(SWT.Selection, new Event());
			}
		}

	}
	public ArrayList<Integer> getSupportPlmModeIds(){
		ArrayList<Payload> payloads = null;
		ArrayList<LidModeConfigurationPayload.TableEntry> tableEntries = null;
		ArrayList<Integer> supportPlmModeIds = new ArrayList<Integer>();
		// Each early return yields an empty list, which makes createContents disable the PLM
		// group.
		if(_dataStore.getCurrentDevice() == null){
			return supportPlmModeIds;
		}
		ArrayList<Sensor> sensors = _dataStore.getCurrentDevice().getSensors();
		for (Sensor sensor : sensors) {
			// Only the first sensor with type id 0x300 is searched. Only the first payload of
			// exactly LidModeConfigurationPayload class is used; subclasses do not match.
			if(sensor.getLuid().getSensorTypeId() == 0x300){
				 payloads = sensor.getPayloads();
				 break;
			}
		}
		if(payloads == null)
			return supportPlmModeIds;
		for (Payload payload : payloads) {
			if(payload.getClass() == LidModeConfigurationPayload.class){
				tableEntries = ((LidModeConfigurationPayload)payload).getTableEntries();
				break;
			}
		}
		if(tableEntries == null){
			return supportPlmModeIds;
		}else{
			for (LidModeConfigurationPayload.TableEntry entry : tableEntries) {
				supportPlmModeIds.add(entry.modeId);
			}
		}
		return supportPlmModeIds;
	}
	//region InterruptsModifierOpener implementation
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
	//endregion
	public void setModified(){
		_modified = true;
	}
	public void save(){
		boolean newConfiguration = false;
		if(_payload == null) {
			_payload = new OnlookerDetectionConfigurationPayload();
			newConfiguration = true;
		}
		
		// The read-only combo holds only integers from getAllSupportFormatId, so the text always
		// parses once an item is selected.
		_payload.setFormatID(Integer.valueOf(cmbFormatId.getText()));
		_payload.setVersion(spnVersion.getSelection());
		
		// An unchecked box stores the same 0 and 360 pair that fillData treats as "unchecked" on
		// reload.
		if(this.chkHingeAngle.getSelection()){
			_payload.hingeAngleHigh = spnHingeHigh.getSelection();
			_payload.hingeAngleLow = spnHingeLow.getSelection();
		}else{
			_payload.hingeAngleLow = 0;
			_payload.hingeAngleHigh = 360;
		}
		// This is read even when the PLM group is unchecked. Unchecking clears every mode box, so
		// that case saves -1.
		_payload.plmModeId = getChildrenCheckboxSelectedDataAsInt(grpPlmModeId);
		if(_payload.getFormatID() >= 1){
			if(chkScreenAngle.getSelection()){
				_payload.setScreenAngleLow(this.spnScreenAngleLow.getSelection());
				_payload.setScreenAngleHigh(this.spnScreenAngleHigh.getSelection());
			}else{
				_payload.setScreenAngleLow(0);
				_payload.setScreenAngleHigh(360);
			}
		}
		// Only a payload created here is handed to the parent. An existing one is edited in place.
		if(newConfiguration && this.parent != null){
			parent.addNewConfiguration(_payload);
		}
		_modified = false;
		if(parent != null) parent.setModified();
		// Closing disposes the shell and ends the event loop in open.
		shell.close();
	}
	public void setChildrenCheckboxBySelectedData(Composite parentControl, int data){
		Control child[] = parentControl.getChildren();
		for (Control control : child) {
			if(control.getClass() == Button.class &&
					(control.getStyle() & SWT.CHECK) > 0){
				int bitValue = (Integer)control.getData();
				// The saved mask is tested bit by bit against each box's data. Only check-style
				// buttons are restored here, while the collector below also accepts radio buttons.
				if((bitValue & data) > 0){
					((Button)control).setSelection(true);
				}else{
					((Button)control).setSelection(false);
				}
			}
		}
	}
	public int getChildrenCheckboxSelectedDataAsInt(Composite parentControl){
		Control child[] = parentControl.getChildren();
		int ret = 0;
		for (Control control : child) {
			// Radio buttons count too, and only selected buttons add their bit.
			if(control.getClass() == Button.class &&
					((control.getStyle() & SWT.CHECK) > 0 ||
					(control.getStyle() & SWT.RADIO) > 0 ) &&
					((Button)control).getSelection()){
				int value = (Integer)control.getData();
				ret |= value;
			}
		}
		// No box chosen gives 0, which is stored as -1. fillData reads -1 as "PLM group unchecked"
		// and skips the per-box restore.
		if(ret == 0){
			ret = -1;
		}
		return ret;
	}
	public void upadteControlState(){
		// Only format 1 enables the screen angle controls. Any other format clears the box and
		// forces 0 and 360. setSelection fires no listener, so the spinners are enabled or
		// disabled here directly.
		if(Integer.valueOf(cmbFormatId.getText()) == 0x1){
			chkScreenAngle.setSelection(true);
			chkScreenAngle.setEnabled(true);
			this.spnScreenAngleLow.setEnabled(true);
			this.spnScreenAngleHigh.setEnabled(true);
		}else{
			chkScreenAngle.setSelection(false);
			chkScreenAngle.setEnabled(false);
			this.spnScreenAngleLow.setEnabled(false);
			this.spnScreenAngleHigh.setEnabled(false);
			this.spnScreenAngleLow.setSelection(0);
			this.spnScreenAngleHigh.setSelection(360);
		}
		
	}

	protected void createContents() {
		shell = new Shell(SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(LidModeConfigurationModifier.class, "/resources/Intel.ico"));
		shell.setText("Onlooker Detection Configuration");
		shell.setLayout(new GridLayout(1, false));
		
		Group group = GuiUtils.addGroupToComposite("", shell, 4, SWT.FILL, SWT.TOP, false, false, 1, 1, 2);
		GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL ,SWT.LEFT, true, false, 1, 1 );
		GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);		
		spnVersion = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.VERSION_MAX_VALUE, shell, group, SWT.BORDER | SWT.SINGLE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
			
		// This listener uses the screen angle controls created below. It first runs when fillData
		// adds and selects items, after createContents has finished.
		cmbFormatId.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent arg0) {
				upadteControlState();
			}});
		
		
		Composite cmpScreenAngle = new Composite(shell,SWT.FILL );
		FormLayout cmpScreenAngleLayout = new FormLayout();
		cmpScreenAngle.setLayout(cmpScreenAngleLayout);
		cmpScreenAngle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		chkScreenAngle  = new Button(cmpScreenAngle, SWT.CHECK);
		chkScreenAngle.setText("Screen Angle");
		FormData frmDataChkScreenAngleGroup = new FormData();
		chkScreenAngle.setLayoutData(frmDataChkScreenAngleGroup);
		frmDataChkScreenAngleGroup.left = new FormAttachment();
		frmDataChkScreenAngleGroup.left.offset = 8;
		
		// Boxes start checked, with High at 360, so a new configuration starts with the full 0 to
		// 360 range.
		chkScreenAngle.setSelection(true);
		chkScreenAngle.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(!chkScreenAngle.getSelection()){
					spnScreenAngleLow.setSelection(0);
					spnScreenAngleLow.setEnabled(false);
					spnScreenAngleHigh.setSelection(360);
					spnScreenAngleHigh.setEnabled(false);
				}else{
					spnScreenAngleLow.setEnabled(true);
					spnScreenAngleHigh.setEnabled(true);
				}
			}
		});
		
		Group grpScreenAngle = new Group(cmpScreenAngle, SWT.SHADOW_IN);
		FormData grpScreenAngleGroupData = new FormData();
		

		GridLayout grpScreenAngleGroupLayout = new GridLayout(2,false);
		grpScreenAngleGroupLayout.verticalSpacing = 15;
		grpScreenAngleGroupLayout.horizontalSpacing = 15;
		grpScreenAngle.setLayout(grpScreenAngleGroupLayout);
		grpScreenAngle.setLayoutData(grpScreenAngleGroupData);
		
		GuiUtils.addLabelToComposite("Low:", grpScreenAngle, SWT.FILL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The angle spinners allow at most 360.
		spnScreenAngleLow = GuiUtils.addCustomSpinnerToComposite(360, shell, grpScreenAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);		
		GuiUtils.addLabelToComposite("High:", grpScreenAngle, SWT.FILL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnScreenAngleHigh = GuiUtils.addCustomSpinnerToComposite(360, shell, grpScreenAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		spnScreenAngleHigh.setSelection(360);
		
		
		
		Composite cmpHingeAngle = new Composite(shell,SWT.FILL );
		FormLayout cmpHingeAngleLayout = new FormLayout();
		cmpHingeAngle.setLayout(cmpHingeAngleLayout);
		cmpHingeAngle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		chkHingeAngle  = new Button(cmpHingeAngle, SWT.CHECK);
		chkHingeAngle.setText("Hinge Angle");
		FormData frmDataChkHingeAngleGroup = new FormData();
		chkHingeAngle.setLayoutData(frmDataChkHingeAngleGroup);
		frmDataChkHingeAngleGroup.left = new FormAttachment();
		frmDataChkHingeAngleGroup.left.offset = 8;
		
		chkHingeAngle.setSelection(true);
		chkHingeAngle.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(!chkHingeAngle.getSelection()){
					spnHingeLow.setSelection(0);
					spnHingeLow.setEnabled(false);
					spnHingeHigh.setSelection(360);
					spnHingeHigh.setEnabled(false);
				}else{
					spnHingeLow.setEnabled(true);
					spnHingeHigh.setEnabled(true);
				}
			}
		});
		
		Group grpHingeAngle = new Group(cmpHingeAngle, SWT.SHADOW_IN);
		FormData grpHingeAngleGroupData = new FormData();
		

		GridLayout grpHingeAngleGroupLayout = new GridLayout(2,false);
		grpHingeAngleGroupLayout.verticalSpacing = 15;
		grpHingeAngleGroupLayout.horizontalSpacing = 15;
		grpHingeAngle.setLayout(grpHingeAngleGroupLayout);
		grpHingeAngle.setLayoutData(grpHingeAngleGroupData);
		
		GuiUtils.addLabelToComposite("Low", grpHingeAngle, SWT.FILL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHingeLow = GuiUtils.addCustomSpinnerToComposite(360, shell, grpHingeAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);		
		GuiUtils.addLabelToComposite("High", grpHingeAngle, SWT.FILL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHingeHigh = GuiUtils.addCustomSpinnerToComposite(360, shell, grpHingeAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		spnHingeHigh.setSelection(360);
		
		
		
		
		
		//region PLM Mode ID
		Composite  cmpPlmModelId = new Composite(shell,SWT.FILL );
		FormLayout cmpPlmModeIdLayout = new FormLayout();
		cmpPlmModelId.setLayout(cmpPlmModeIdLayout);
		cmpPlmModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		chkPlmModeIdGroup  = new Button(cmpPlmModelId, SWT.CHECK);
		chkPlmModeIdGroup.setText("PLM Mode ID");
		FormData formData = new FormData();
		chkPlmModeIdGroup.setLayoutData(formData);
		formData.left = new FormAttachment();
		formData.left.offset = 8;
		
		grpPlmModeId = new Group(cmpPlmModelId, SWT.SHADOW_IN);
		FormData grpPlmModeIdGroupData = new FormData();
		
		
		
		GridLayout plmModeIdGroupLayout = new GridLayout(DEFAULT_PLM_ROW_CONTROL_COUNT, true);
		plmModeIdGroupLayout.verticalSpacing = 15;
		plmModeIdGroupLayout.horizontalSpacing = 15;
		grpPlmModeId.setLayout(plmModeIdGroupLayout);
		
		// With no mode ids, the group is sized for one empty row of six check boxes. A throwaway
		// box gives the cell size, e.g. spacing 15, box width 20 and margin 5 give 15*6 + 20*6 +
		// 5*2 = 220 pixels.
		if(modeIdList == null || modeIdList.size() == 0){
			//region Disable PLM Mode ID Group
			chkPlmModeIdGroup.setSelection(false);
			chkPlmModeIdGroup.setEnabled(false);
			// measure a throwaway check box to size the empty group
			Button tempButton = new Button(cmpPlmModelId,SWT.CHECK);
			tempButton.setText("1");
			tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			grpPlmModeIdGroupData.width = plmModeIdGroupLayout.horizontalSpacing * DEFAULT_PLM_ROW_CONTROL_COUNT
										+ tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x * DEFAULT_PLM_ROW_CONTROL_COUNT
										+ plmModeIdGroupLayout.marginWidth * 2;
			grpPlmModeIdGroupData.height = plmModeIdGroupLayout.verticalSpacing * DEFAULT_PLM_ROW_COUNT
										+ tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y * DEFAULT_PLM_ROW_COUNT
										+ plmModeIdGroupLayout.marginHeight * 2;
			// The measuring box is disposed so it never shows in the composite.
			tempButton.dispose();
			//endregion
		}else{
			//region Enable PLM Mode ID Group
			if(modeIdList.size() < DEFAULT_PLM_ROW_CONTROL_COUNT){
				Button tempButton = new Button(cmpPlmModelId,SWT.CHECK);
				tempButton.setText("1");
				tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				grpPlmModeIdGroupData.width = plmModeIdGroupLayout.horizontalSpacing * DEFAULT_PLM_ROW_CONTROL_COUNT
											+ tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x * DEFAULT_PLM_ROW_CONTROL_COUNT
											+ plmModeIdGroupLayout.marginWidth * 2;
				tempButton.dispose();
			}
			//endregion
			chkPlmModeIdGroup.setSelection(true);
			for(int i = 0; i < modeIdList.size(); i++){
				Button addBtn = new Button(grpPlmModeId, SWT.CHECK);
				addBtn.setText(modeIdList.get(i).toString());
				// Each mode check box carries the bit 1 << modeId, so mode 3 gives 8 and a saved
				// value is the OR of the chosen bits. Java uses only the low five bits of the
				// shift count, so mode 32 gives the same bit as mode 0.
				addBtn.setData(1 << modeIdList.get(i));
				GridData grdata = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,  1);
				addBtn.setLayoutData(grdata);
			}
		}
		grpPlmModeId.setLayoutData(grpPlmModeIdGroupData);
		
		chkPlmModeIdGroup.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {  
				//Subordinate check box status change
				if(!chkPlmModeIdGroup.getSelection()){
					setSubCheckboxSelection(grpPlmModeId, false);
					setChildrenEnable(grpPlmModeId, false);
				}else{
					setChildrenEnable(grpPlmModeId, true);	
				}
		    }  
		});
		
		//endregion
		
		

		Composite cmpsOkCancel = new Composite(shell, SWT.NONE);
		cmpsOkCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		cmpsOkCancel.setLayout(gridLayout);

	
		{
			Button btnOk = new Button(cmpsOkCancel, SWT.NONE);

			GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
			btnOk.setLayoutData(gd_btnOk);
			gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
			btnOk.setText("OK");
			btnOk.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					save();
				}
			});
		}
		{
			Button btnCancel = new Button(cmpsOkCancel, SWT.NONE);

			GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			btnCancel.setLayoutData(gd_btnCancel);
			gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
			btnCancel.setText("Cancel");
			btnCancel.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					shell.close();
				}
			});
		}
		grpHingeAngle.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Spinners and the combo get 1.5 times the button width, e.g. 80 gives 120.
		int longSpinnerMinWidth = (int)(GuiUtils.getButtonWidth(this.shell) * 1.5);
		((GridData)spnHingeLow.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData)spnHingeHigh.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData)spnScreenAngleLow.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData)spnScreenAngleHigh.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData)cmbFormatId.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData)spnVersion.getLayoutData()).widthHint = longSpinnerMinWidth;
		
		
		// All groups take the widest group's width so their left edges and spinners line up. This
		// must come after the width hints above, which change the computed sizes.
		int groupMaxWidth = Math.max(grpHingeAngle.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, grpPlmModeId.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		groupMaxWidth = Math.max(groupMaxWidth, group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		((GridData)group.getLayoutData()).widthHint = groupMaxWidth;
		grpPlmModeIdGroupData.width = groupMaxWidth;
		((FormData)grpHingeAngle.getLayoutData()).width = groupMaxWidth;
		((FormData)grpScreenAngle.getLayoutData()).width = groupMaxWidth;
		// The shell is sized only after every hint is set; earlier, it would be measured too
		// small.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}
	
	/**
	 * Sets the selection of every check box or radio button directly inside the container.
	 * @param parentControl
	 * @param selection
	 */
	public void setSubCheckboxSelection(Composite parentControl, boolean selection){
		Control child[] = parentControl.getChildren();
		for (Control control : child) {
			if(control.getClass() == Button.class &&
					((control.getStyle() & SWT.CHECK) > 0 ||
					(control.getStyle() & SWT.RADIO) > 0 )){
				((Button)control).setSelection(selection);
			}
		}
	}
	public void setChildrenEnable(Composite parentControl, boolean isEnabled){
		Control child[] = parentControl.getChildren();
		for (Control control : child) {
			if(control instanceof Button && 
					((control.getStyle() & SWT.CHECK) > 0 ||
					(control.getStyle() & SWT.RADIO) > 0 )){
				control.setEnabled(isEnabled);
			}
		}
	}
	
}
