/*
 * Builds and runs a modal SWT dialog that edits one row of a device posture condition table owned
 * by a DevicePostureConfiguration window, or adds a new row when no table item is given. open
 * builds the widgets, copies the item's column texts back into them with fillData, then runs the
 * event loop until the shell is disposed. Each section pairs a header checkbox with a group of
 * checkboxes or radios whose data holds a bit value. save turns the selections into five column
 * strings for the table and into bit masks on a ConditionTable. The parent validates the strings
 * first, and the dialog closes only when that check passes.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.gui.GuiUtils;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload;

import resources.CustomSpinner;

public class DevicePostureConfigurationModifier {
	protected Shell shell;
	private Display display;
	private DevicePostureConfiguration parent;
	/**
	 * Mode IDs offered as PLM checkboxes. The constructor replaces this list with its argument,
	 * which may be null, and createContents treats null and empty alike.
	 */
	private ArrayList<Integer> modeIdList = new ArrayList<Integer>();
	private Group grpPlmModeId;
	private Group grpPrimarySdo;
	private Group grpSecondarySdo;
	private Group grpTabletModeSdo;
	private CustomSpinner modeId;
	private Button chkPrimarySdo;
	private Button chkSecondarySdo;
	private Button chkTabletModeSdo;
	private Button chkPlmModeIdGroup;
	/**
	 * Table row being edited, or null for a new row. Its data object is the ConditionTable that
	 * save updates in place.
	 */
	private TableItem _currentItem = null;

	/**
	 * Six columns by one row. The PLM group is laid out six per row, and when there are no mode
	 * IDs these counts set the empty group's size.
	 */
	private static final int DEFAULT_PLM_ROW_CONTROL_COUNT = 6;
	private static final int DEFAULT_PLM_ROW_COUNT = 1;
	/**
	 * Range of the Mode ID spinner, 1 to 31 inclusive.
	 */
	private static final int MIN_MODE_VALUE = 1;
	private static final int MAX_MODE_VALUE = 31;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs the dialog on its own, with no parent window, no PLM mode IDs and no table item, so
		// the PLM section starts disabled and nothing is prefilled.
		try {
			DevicePostureConfigurationModifier window = new DevicePostureConfigurationModifier(
				null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the modifier; item is null when a new row is added.
	 */
	public DevicePostureConfigurationModifier(
		DevicePostureConfiguration parentWindow, 
		ArrayList<Integer> plmModeIds,
		TableItem item) {
		parent = parentWindow;
		modeIdList = plmModeIds;
		_currentItem = item;
	}

	/**
	 * Sets the checked state of each direct child that is exactly a Button with CHECK or RADIO
	 * style; nested controls and other widget types are left alone. Called with false to clear a
	 * group when its header checkbox is unchecked.
	 */
	public void setSubCheckboxSelection(Composite parentControl, boolean selection) {
		Control[] child = parentControl.getChildren();
		for (Control control : child) {
			if (control.getClass() == Button.class
				&& ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				((Button) control).setSelection(selection);
			}
		}
	}

	/**
	 * Enables or disables the check and radio buttons directly inside the group and leaves their
	 * selections untouched. Unlike setSubCheckboxSelection, instanceof also matches Button
	 * subclasses.
	 */
	public void setChildrenEnable(Composite parentControl, boolean isEnabled) {
		Control[] child = parentControl.getChildren();
		for (Control control : child) {
			if (control instanceof Button
				&& ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				control.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * Builds the text shown in the table column for one group.
	 */
	public String getChildrenCheckboxSelectedText(Composite parentControl) {
		StringBuffer text = new StringBuffer();
		boolean isNeedGetChildrenText = true;

		Control[] child = parentControl.getChildren();

		// The group's siblings in each section composite are the header checkbox and the group
		// itself. If the header is unchecked, the column reads Not Available and the group's own
		// buttons are ignored.
		Control[] neighborControls = parentControl.getParent().getChildren();
		for (Control control : neighborControls) {
			if (control instanceof Button
				&& ((control.getStyle() & SWT.CHECK) > 0) && !((Button) control).getSelection()) {
				text.append("Not Available").append(",");
				isNeedGetChildrenText = false;
				break;
			}
		}

		// Otherwise joins the labels of the checked buttons with commas in child order. For
		// example, Rotated 90 and Face up give 'Rotated 90,Face up,' before the trim below.
		if (isNeedGetChildrenText) {
			for (Control control : child) {
				if (control.getClass() == Button.class
					&& ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)
					&& ((Button) control).getSelection()) {
					text.append(((Button) control).getText()).append(",");
				}
			}
		}
		
		// Drops the trailing comma; with nothing checked the result is an empty string.
		if(text.length() > 0) {
			return text.substring(0, text.length() - 1);
		} else {
			return text.toString();
		}
	}
	
	/**
	 * ORs together the Integer data of each checked check or radio child. Rotated 90 (2) plus Face
	 * up (16) gives 18. PLM mode IDs 1 and 3, stored as 1<<1 and 1<<3, give 2|8 = 10. The tablet
	 * radios yield 1 or 0, and nothing checked gives 0.
	 */
	public int getChildrenCheckboxSelectedDataAsInt(Composite parentControl) {
		Control[] child = parentControl.getChildren();
		int ret = 0;
        for(Control control : child) {
        	if(control.getClass() == Button.class &&
        	   ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0) &&
        	   ((Button) control).getSelection() == true) {
        		int value = (int) control.getData();
        		ret |= value;
        	}
        }
        return ret;
	}

	public void save() {
		// Column order matches the table: mode ID, PLM mode IDs, primary SDO, secondary SDO,
		// tablet mode.
		String[] data = new String[5];
		data[0] = modeId.getText();
		data[1] = getChildrenCheckboxSelectedText(grpPlmModeId);
		data[2] = getChildrenCheckboxSelectedText(grpPrimarySdo);
		data[3] = getChildrenCheckboxSelectedText(grpSecondarySdo);
		data[4] = getChildrenCheckboxSelectedText(grpTabletModeSdo);

		// The parent checks the new row and reports a problem by throwing. Its message is shown,
		// and the dialog stays open so the user can correct the input.
		try {
			parent.checkNewConfiguration(data);
		} catch (Exception e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR
				| SWT.ABORT);
			messageBox.setText("Invalid Configuration");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			return;
		}
		
		DevicePostureConfigurationPayload.ConditionTable condition;
		// A new row gets a fresh ConditionTable that is handed to the parent with the column
		// texts. An edited row reuses the ConditionTable stored as the item's data, and only its
		// texts are replaced. In both cases the fields below are set on that same object after the
		// row is in place.
		if (_currentItem == null) {
			condition = new DevicePostureConfigurationPayload.ConditionTable();
			parent.addConfigurationRow(data, condition);
		} else {
			condition = (DevicePostureConfigurationPayload.ConditionTable) _currentItem.getData();
			_currentItem.setText(data);
		}
		condition.postureId = Integer.valueOf(modeId.getText());
		
		// Each unchecked header stores a not-available marker instead of a mask. The PLM mode ID
		// gets all 32 bits set, and the SDO states and tablet mode get the payload's constants. A
		// checked header with nothing selected stores 0.
		if (chkPlmModeIdGroup.getSelection() == false) {
			condition.plmModeId = 0xFFFFFFFF;
		} else {
			condition.plmModeId = getChildrenCheckboxSelectedDataAsInt(grpPlmModeId);
		}
		
		if (chkPrimarySdo.getSelection() == false) {
			condition.sdoStatePrimary = DevicePostureConfigurationPayload.SDO_STATE_VALUE_NOT_AVAILABLE;
		} else {
			condition.sdoStatePrimary = getChildrenCheckboxSelectedDataAsInt(grpPrimarySdo);
		}
		
		if (chkSecondarySdo.getSelection() == false) {
			condition.sdoStateSecondary = DevicePostureConfigurationPayload.SDO_STATE_VALUE_NOT_AVAILABLE;
		} else {
			condition.sdoStateSecondary = getChildrenCheckboxSelectedDataAsInt(grpSecondarySdo);
		}
		
		if (chkTabletModeSdo.getSelection() == false) {
			condition.tabletMode = DevicePostureConfigurationPayload.TABLET_MODE_VALUE_NOT_AVAILABLE;
		} else {
			condition.tabletMode = getChildrenCheckboxSelectedDataAsInt(grpTabletModeSdo);
		}

		// Marks the parent as changed only after both the row and its ConditionTable are updated.
		// Closing the shell then ends the loop in open.
		parent.setModified();
		shell.close();
	}
	
	/**
	 * Copies an existing row's column texts back into the widgets; a new row keeps the defaults
	 * set by createContents.
	 */
	public void fillData() {
		if (_currentItem == null) {
			return;
		}
		int currentModeId = 0;
		// A mode ID that does not parse is reported and the spinner is given 0, while the group
		// columns are still loaded.
		try {
			currentModeId = Integer.parseInt(_currentItem.getText(0));
		} catch (NumberFormatException e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR
				| SWT.ABORT);
			messageBox.setText("Invalid Mode Id");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
		}
		modeId.setSelection(currentModeId);
		fillCheckbox(grpPlmModeId, _currentItem.getText(1));
		fillCheckbox(grpPrimarySdo, _currentItem.getText(2));
		fillCheckbox(grpSecondarySdo, _currentItem.getText(3));
		fillCheckbox(grpTabletModeSdo, _currentItem.getText(4));
	}
	
	/**
	 * Restores one group from its column text, the inverse of getChildrenCheckboxSelectedText.
	 */
	public void fillCheckbox(Composite parentControl, String itemText) {
		// Not Available unchecks the first checkbox among the group's siblings, the section
		// header, and disables the group. The group's own selections are not cleared here.
		if (itemText.compareTo("Not Available") == 0) {
			Control[] neighborControls = parentControl.getParent().getChildren();
			for (Control control : neighborControls) {
				if (control instanceof Button
					&& (control.getStyle() & SWT.CHECK) > 0) {
					((Button) control).setSelection(false);
					setChildrenEnable(parentControl, false);
					break;
				}
			}
			return;
		}
		// Otherwise each check or radio child is checked only when its label exactly matches one
		// comma-separated value. 'Rotated 90,Face up' checks those two and clears the rest, and an
		// empty text clears all.
		String[] checkValues = itemText.split(",");

		Control[] child = parentControl.getChildren();
		for (Control control : child) {
			if (control instanceof Button
				&& ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				((Button) control).setSelection(false);
				for (String value : checkValues) {
					if (((Button) control).getText().compareTo(value) == 0) {
						((Button) control).setSelection(true);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Open the window.
	 */
	public void open() {
		// createContents must run before fillData, which writes into the widgets it creates. The
		// loop then blocks the caller until the shell is closed by OK, Cancel or the title bar.
		display = Display.getDefault();
		createContents();
		fillData();
		shell.open();
        shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the application window.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(LidModeConfigurationModifier.class, "/resources/Intel.ico"));
		shell.setText("Device Posture Configuration");
		shell.setLayout(new GridLayout(1, false));
		
		Composite cmpModelId = new Composite(shell, SWT.SHADOW_IN);
		FormLayout cmpModeIdLayout = new FormLayout();
		cmpModeIdLayout.marginWidth = 5;
		cmpModeIdLayout.marginHeight = 5;
		cmpModelId.setLayout(cmpModeIdLayout);
		cmpModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
			false, false));
		
		Composite cmpModelIdContainer = new Composite(cmpModelId, SWT.SHADOW_IN);
		FormData frmDataModelIdContainer  = new FormData();
		GridLayout cmpModelIdContainerLayout = new GridLayout(3, false);
		cmpModelIdContainerLayout.verticalSpacing = 15;
		cmpModelIdContainerLayout.horizontalSpacing = 20;
		cmpModelIdContainer.setLayout(cmpModelIdContainerLayout);
		cmpModelIdContainer.setLayoutData(frmDataModelIdContainer);

		Label lblModeId = new Label(cmpModelIdContainer, SWT.NONE);
		lblModeId.setText("Mode ID:");
		
		// The spinner is limited to MIN_MODE_VALUE..MAX_MODE_VALUE and sized at one and a half
		// button widths.
		modeId = new CustomSpinner(cmpModelIdContainer, SWT.BORDER, shell);
		modeId.setMinimum(MIN_MODE_VALUE);
		modeId.setMaximum(MAX_MODE_VALUE);
		GridData gd_mode = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_mode.widthHint = GuiUtils.getButtonWidth(shell) * 3 / 2;
		modeId.setLayoutData(gd_mode);
		
		Composite cmpPlmModelId = new Composite(shell, SWT.SHADOW_IN);
		FormLayout cmpPlmModeIdLayout = new FormLayout();
		cmpPlmModeIdLayout.marginWidth = 5;
		cmpPlmModeIdLayout.marginHeight = 5;
		cmpPlmModelId.setLayout(cmpPlmModeIdLayout);
		cmpPlmModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
			false, false));
		
		// Neither the header nor the group sets a top attachment, so FormLayout places both at the
		// top of the section. The header is offset 8 pixels from the left.
		chkPlmModeIdGroup = new Button(cmpPlmModelId, SWT.CHECK);
		chkPlmModeIdGroup.setText("PLM Mode ID");
		FormData formData = new FormData();
		chkPlmModeIdGroup.setLayoutData(formData);
		formData.left= new FormAttachment();
		formData.left.offset = 8;
		
		grpPlmModeId = new Group(cmpPlmModelId, SWT.SHADOW_IN);
		FormData grpPlmModeIdGroupData = new FormData();
		GridLayout plmModeIdGroupLayout = new GridLayout(6, false);
		plmModeIdGroupLayout.verticalSpacing = 15;
		plmModeIdGroupLayout.horizontalSpacing = 15;
		grpPlmModeId.setLayout(plmModeIdGroupLayout);
		
		// Without mode IDs the PLM section cannot be used. The header is unchecked and disabled,
		// so save stores all bits set and the column reads Not Available.
		if (modeIdList == null || modeIdList.size() == 0) {
			chkPlmModeIdGroup.setSelection(false);
			chkPlmModeIdGroup.setEnabled(false);
			// size the empty group as if it held one default row of checkboxes
			Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
			tempButton.setText("1");
			tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
			// Width is six checkbox widths plus six spacings plus both side margins; a 30-pixel
			// checkbox gives 180 + 90 + 2 * marginWidth. Height is one checkbox height plus one
			// spacing plus both margins. The probe is disposed once measured.
			grpPlmModeIdGroupData.width = (tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
				* DEFAULT_PLM_ROW_CONTROL_COUNT + plmModeIdGroupLayout.horizontalSpacing
				* DEFAULT_PLM_ROW_CONTROL_COUNT + 2 * plmModeIdGroupLayout.marginWidth);
			grpPlmModeIdGroupData.height = (tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
				* DEFAULT_PLM_ROW_COUNT + plmModeIdGroupLayout.verticalSpacing
				* DEFAULT_PLM_ROW_COUNT + 2 * plmModeIdGroupLayout.marginHeight);
			tempButton.dispose();
		} else {
			// With mode IDs the header starts checked. Each ID gets a checkbox labelled with its
			// number, whose data is the bit 1 << id; ID 5 holds 32.
			chkPlmModeIdGroup.setSelection(true);
			for (int i = 0; i < modeIdList.size(); i++) {
				Button addBtn = new Button(grpPlmModeId, SWT.CHECK);
				addBtn.setText(modeIdList.get(i).toString());
				addBtn.setData(1 << modeIdList.get(i));
				addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
					1, 1));
			}
		}
		grpPlmModeId.setLayoutData(grpPlmModeIdGroupData);
		
		// enable or disable the grpPlmModeId checkboxes with the group checkbox
		chkPlmModeIdGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking also clears the group's selections, so re-checking starts from an
				// empty group.
				if (!chkPlmModeIdGroup.getSelection()) {
					setSubCheckboxSelection(grpPlmModeId, false);
					setChildrenEnable(grpPlmModeId, false);
				} else {
					setChildrenEnable(grpPlmModeId, true);
				}
			}
		});
		
		Composite cmpPrimarySdo = new Composite(shell, SWT.SHADOW_IN);
		FormLayout cmpPrimarySdoLayout = new FormLayout();
		cmpPrimarySdoLayout.marginWidth = 5;
		cmpPrimarySdoLayout.marginHeight = 5;
		cmpPrimarySdo.setLayout(cmpPrimarySdoLayout);
		
		chkPrimarySdo = new Button(cmpPrimarySdo, SWT.CHECK);
		chkPrimarySdo.setText("Primary SDO");
		chkPrimarySdo.setSelection(true);
		FormData frmChkDataPrimarySdo = new FormData();
		chkPrimarySdo.setLayoutData(frmChkDataPrimarySdo);
		frmChkDataPrimarySdo.left= new FormAttachment();
		frmChkDataPrimarySdo.left.offset = 8;
		chkPrimarySdo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same header behaviour as the PLM section: unchecking clears and disables the
				// orientation checkboxes.
				if (!chkPrimarySdo.getSelection()) {
					setSubCheckboxSelection(grpPrimarySdo, false);
					setChildrenEnable(grpPrimarySdo, false);
				} else {
					setChildrenEnable(grpPrimarySdo, true);
				}
			}
		});
		
		grpPrimarySdo = new Group(cmpPrimarySdo, SWT.SHADOW_IN);
		FormData frmDataGrpPrimarySdo  = new FormData();
		GridLayout grpPrimarySdoLayout = new GridLayout(3, false);
		grpPrimarySdoLayout.verticalSpacing = 15;
		grpPrimarySdoLayout.horizontalSpacing = 20;
		grpPrimarySdo.setLayout(grpPrimarySdoLayout);
		grpPrimarySdo.setLayoutData(frmDataGrpPrimarySdo);
		
		// Each orientation checkbox carries one distinct bit from 1 to 32, so any combination maps
		// to a distinct mask in getChildrenCheckboxSelectedDataAsInt.
		Button addBtn = new Button(grpPrimarySdo, SWT.CHECK);
		addBtn.setText("Not Rotated");
		addBtn.setData(1);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		addBtn = new Button(grpPrimarySdo, SWT.CHECK);
		addBtn.setText("Rotated 90");
		addBtn.setData(2);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		addBtn = new Button(grpPrimarySdo, SWT.CHECK);
		addBtn.setText("Rotated 180");
		addBtn.setData(4);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		addBtn = new Button(grpPrimarySdo, SWT.CHECK);
		addBtn.setText("Rotated 270");
		addBtn.setData(8);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		addBtn = new Button(grpPrimarySdo, SWT.CHECK);
		addBtn.setText("Face up");
		addBtn.setData(16);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		addBtn = new Button(grpPrimarySdo, SWT.CHECK);
		addBtn.setText("Face down");
		addBtn.setData(32);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		
		Composite cmpSecondarySdo = new Composite(shell, SWT.SHADOW_IN);
		FormLayout cmpSecondarySdoLayout = new FormLayout();
		cmpSecondarySdoLayout.marginWidth = 5;
		cmpSecondarySdoLayout.marginHeight = 5;
		cmpSecondarySdo.setLayout(cmpSecondarySdoLayout);
				
		chkSecondarySdo = new Button(cmpSecondarySdo, SWT.CHECK);
		chkSecondarySdo.setText("Secondary SDO");
		chkSecondarySdo.setSelection(true);
		FormData frmChkDataSecondarySdo = new FormData();
		chkSecondarySdo.setLayoutData(frmChkDataSecondarySdo);
		frmChkDataSecondarySdo.left= new FormAttachment();
		frmChkDataSecondarySdo.left.offset = 8;
		chkSecondarySdo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!chkSecondarySdo.getSelection()) {
					setSubCheckboxSelection(grpSecondarySdo, false);
					setChildrenEnable(grpSecondarySdo, false);
				} else {
					setChildrenEnable(grpSecondarySdo, true);
				}
			}
		});
		grpSecondarySdo = new Group(cmpSecondarySdo, SWT.SHADOW_IN);
		FormData frmDataGrpSecondarySdo  = new FormData();	 
		GridLayout grpSecondarySdoLayout = new GridLayout(3, false);
		grpSecondarySdoLayout.verticalSpacing = 15;
		grpSecondarySdoLayout.horizontalSpacing = 20;
		grpSecondarySdo.setLayout(grpSecondarySdoLayout);
		grpSecondarySdo.setLayoutData(frmDataGrpSecondarySdo);
		
		// Same labels and bit values as the primary group, in the same order, so both columns are
		// read and restored the same way.
		addBtn = new Button(grpSecondarySdo, SWT.CHECK);
		addBtn.setText("Not Rotated");
		addBtn.setData(1);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		addBtn = new Button(grpSecondarySdo, SWT.CHECK);
		addBtn.setText("Rotated 90");
		addBtn.setData(2);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		addBtn = new Button(grpSecondarySdo, SWT.CHECK);
		addBtn.setText("Rotated 180");
		addBtn.setData(4);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		addBtn = new Button(grpSecondarySdo, SWT.CHECK);
		addBtn.setText("Rotated 270");
		addBtn.setData(8);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		addBtn = new Button(grpSecondarySdo, SWT.CHECK);
		addBtn.setText("Face up");
		addBtn.setData(16);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		addBtn = new Button(grpSecondarySdo, SWT.CHECK);
		addBtn.setText("Face down");
		addBtn.setData(32);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		
		Composite cmpTabletModeSdo = new Composite(shell, SWT.SHADOW_IN);
		FormLayout cmpTabletModeSdoLayout = new FormLayout();
		cmpTabletModeSdoLayout.marginWidth = 5;
		cmpTabletModeSdoLayout.marginHeight = 5;
		cmpTabletModeSdo.setLayout(cmpTabletModeSdoLayout);
		
		chkTabletModeSdo = new Button(cmpTabletModeSdo, SWT.CHECK);
		chkTabletModeSdo.setText("Tablet Mode");
		chkTabletModeSdo.setSelection(true);
		FormData frmChkDataTabletModeSdo = new FormData();
		chkTabletModeSdo.setLayoutData(frmChkDataTabletModeSdo);
		frmChkDataTabletModeSdo.left= new FormAttachment();
		frmChkDataTabletModeSdo.left.offset = 8;
		chkTabletModeSdo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the other headers, this one only toggles enabled state. The radio choice
				// stays in place for when the header is checked again.
				if (!chkTabletModeSdo.getSelection()) {
					setChildrenEnable(grpTabletModeSdo, false);
				} else {
					setChildrenEnable(grpTabletModeSdo, true);
				}
			}
		});

		grpTabletModeSdo = new Group(cmpTabletModeSdo, SWT.SHADOW_IN);
		FormData frmDataGrpTabletModeSdo  = new FormData();	 
		GridLayout grpTabletModeSdoLayout = new GridLayout(4, false);
		grpTabletModeSdoLayout.verticalSpacing = 15;
		grpTabletModeSdoLayout.horizontalSpacing = 20;
		grpTabletModeSdo.setLayout(grpTabletModeSdoLayout);
		grpTabletModeSdo.setLayoutData(frmDataGrpTabletModeSdo);
		
		// Radios in one group are mutually exclusive, so the tablet mask is 1 for Yes or 0 for No;
		// No starts selected.
		addBtn = new Button(grpTabletModeSdo, SWT.RADIO);
		addBtn.setText("Yes");
		addBtn.setData(1);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		addBtn = new Button(grpTabletModeSdo, SWT.RADIO);
		addBtn.setText("No");
		addBtn.setData(0);
		addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
			1, 1));
		addBtn.setSelection(true);

        Composite cmpsOkCancel = new Composite(shell, SWT.NONE);
        // set layout for OK and Cancel Composite
        cmpsOkCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        cmpsOkCancel.setLayout(gridLayout);
        
        Button btnOk = new Button(cmpsOkCancel, SWT.NONE);
        GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        btnOk.setLayoutData(gd_btnOk);
        gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
        btnOk.setText("OK");
        // OK runs save, which closes the shell only when validation passes.
        btnOk.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
            	save();
            }
        });
        
        Button btnCancel = new Button(cmpsOkCancel, SWT.NONE);
        GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        btnCancel.setLayoutData(gd_btnCancel);
        gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
        btnCancel.setText("Cancel");
        // Cancel closes without touching the table row or its ConditionTable.
        btnCancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
            	shell.close();
            }
        });
        
        // Sizes the shell to its preferred size once all sections exist, then moves it to the
        // location GuiUtils.getMiddleLocation computes.
        shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}
}
