/*
 * Presents a modal dialog that creates or edits one row of a dynamic SAR condition table owned by
 * a DynamicSarConfiguration window. The constructor stores the available PLM mode ids, the row
 * being edited (null for a new row) and the target table. open then builds the widgets, copies the
 * row's three column texts into them and runs the event loop until the shell is disposed. On OK,
 * save lets the parent validate the three texts, then writes them to the table row and to the
 * row's ConditionTable object, whose PLM field is a bit mask built from the mode-id check boxes.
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.gui.GuiUtils;
import galveRen.payloads.configurations.DynamicSarConfigurationPayload;

import resources.CustomSpinner;

public class DynamicSarConfigurationModifier {
	protected Shell shell;			
	private Display display;		// handle to the application main display

	private DynamicSarConfiguration parent;			// handle to the main window
	/**
	 * Mode ids shown as one check box each in the PLM group; a null or empty list leaves the group
	 * empty and its enabling check box disabled.
	 */
	private ArrayList<Integer> modeIdList = new ArrayList<Integer>();
	/**
	 * Row being edited; null means OK appends a new row instead of rewriting this one. When set,
	 * its data must hold a DynamicSarConfigurationPayload.ConditionTable, which save casts and
	 * updates.
	 */
	private TableItem _currentItem = null;
	private Table currentTable;
	
	private Group grpPlmModeId;
	private Group grpDmd;
	private Button chkPlmModeIdGroup;
	
	private Button rbtnDmdMotionLess;
	private Button rbtnDmdMotion;
	private Button rbtnDmdNotCare;
		
	private CustomSpinner cspnIndex;

	/**
	 * Column count of the PLM group's grid, also used to size the group when it has no buttons.
	 */
	private static final int DEFAULT_PLM_ROW_CONTROL_COUNT = 6;
	
	/**
	 * Row count used only when sizing an empty PLM group.
	 */
	private static final int DEFAULT_PLM_ROW_COUNT = 1;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {		
		try {					
			// With all-null arguments the dialog opens with a disabled, empty PLM group and
			// default values, since createContents handles a null id list and fillData returns
			// early on a null item.
			DynamicSarConfigurationModifier window = new DynamicSarConfigurationModifier(null, null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DynamicSarConfigurationModifier(DynamicSarConfiguration parentWindow, ArrayList<Integer> plmModeIds, TableItem item, Table table)
	{
		parent = parentWindow;
		modeIdList = plmModeIds;
		_currentItem = item;
		currentTable = table;
	}

	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();		//Get the Display dynamically.
		// fillData must run after createContents because it writes into the groups and spinner
		// created there.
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
	 * Create contents of the window.
	 */
	protected void createContents() {

		shell = new Shell(SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(LidModeConfigurationModifier.class, "/resources/Intel.ico"));
		shell.setText("Dynamic Sar Configuration");
		shell.setLayout(new GridLayout(1, false));
		Composite cmpPlmModelId = new Composite(shell, SWT.FILL);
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
			
		//Always create the group for it.
		grpPlmModeId = new Group(cmpPlmModelId, SWT.FILL);
		FormData grpPlmModeIdGroupData = new FormData();
		GridLayout plmModeIdGroupLayout = new GridLayout(DEFAULT_PLM_ROW_CONTROL_COUNT, false);
		plmModeIdGroupLayout.verticalSpacing = 15;
		plmModeIdGroupLayout.horizontalSpacing = 15;
		grpPlmModeId.setLayout(plmModeIdGroupLayout);

		// Each id becomes a check box whose data is the bit 1<<id, so id 3 carries 8;
		// getChildrenCheckboxSelectedDataAsInt later ORs these, which keeps distinct bits only for
		// ids 0 to 31.
		if((modeIdList != null) && (modeIdList.size() != 0))
		{
			chkPlmModeIdGroup.setSelection(true);
			for(int i=0; i<modeIdList.size(); i++)
			{
				Button addBtn = new Button(grpPlmModeId, SWT.CHECK);
				addBtn.setText(modeIdList.get(i).toString());
				addBtn.setData(1<<modeIdList.get(i));
				addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			}
		}else
		{
			// With no mode ids there is nothing to choose, so the switch is cleared and disabled,
			// which also makes save read "Not Available" and store -1.
			chkPlmModeIdGroup.setSelection(false);
			chkPlmModeIdGroup.setEnabled(false);
			
			//Create one fake button to calculate the size.
			Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
			tempButton.setText("1");
			tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			// The empty group gets a fixed size of six one-character check boxes in one row so it
			// keeps its space; with a 20x16 pixel sample button and GridLayout's default 5-pixel
			// margins, width is 6*20 + 15*6 + 2*5 = 220 and height is 16 + 15 + 2*5 = 41.
			grpPlmModeIdGroupData.width = DEFAULT_PLM_ROW_CONTROL_COUNT * (tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x) + (plmModeIdGroupLayout.horizontalSpacing * DEFAULT_PLM_ROW_CONTROL_COUNT) + (2 * plmModeIdGroupLayout.marginWidth);  
			grpPlmModeIdGroupData.height = DEFAULT_PLM_ROW_COUNT * (tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y) + (plmModeIdGroupLayout.verticalSpacing * DEFAULT_PLM_ROW_COUNT) + (2 * plmModeIdGroupLayout.marginHeight);	               
			
			//Once the size calculated, dispose it.
			tempButton.dispose();
		}
		grpPlmModeId.setLayoutData(grpPlmModeIdGroupData);
		
		chkPlmModeIdGroup.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{		
				// Unchecking clears and disables every mode-id box, so save then reports "Not
				// Available" and stores -1; rechecking only re-enables them, leaving all boxes
				// clear.
				if(!chkPlmModeIdGroup.getSelection())
				{
					setSubCheckboxSelection(grpPlmModeId, false);			
					setChildrenEnable(grpPlmModeId, false);
				}else
				{
					setChildrenEnable(grpPlmModeId, true);
				}
			}
		});
		
		Composite cmpDmd = new Composite(shell, SWT.FILL);
		FormLayout cmpDmdLayout = new FormLayout();
		cmpDmdLayout.marginWidth = 5;
		cmpDmdLayout.marginHeight = 5;
		cmpDmd.setLayout(cmpDmdLayout);
		cmpDmd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// grpDmd is the only child of cmpDmd, so getChildrenCheckboxSelectedText finds no sibling
		// check box here and returns the selected radio label.
		grpDmd = new Group(cmpDmd, SWT.FILL);
		FormData frmDataGrpdmd = new FormData();
		frmDataGrpdmd.left = new FormAttachment(0, 0);
		frmDataGrpdmd.right = new FormAttachment(100, 0);
		
		GridLayout grpDmdLayout = new GridLayout(3, false);
		grpDmdLayout.verticalSpacing = 15;		//allow vertical space between buttons
		grpDmdLayout.horizontalSpacing = 20;
		
		grpDmd.setLayout(grpDmdLayout);
		grpDmd.setLayoutData(frmDataGrpdmd);
		grpDmd.setText("On Table Status");
		
		rbtnDmdMotionLess = GuiUtils.addButtonToComposite("On Table", "", grpDmd, SWT.RADIO, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		rbtnDmdMotion = GuiUtils.addButtonToComposite("Not On Table", "", grpDmd, SWT.RADIO, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		rbtnDmdNotCare = GuiUtils.addButtonToComposite("Not Care", "", grpDmd, SWT.RADIO, SWT.LEFT, SWT.CENTER, false, false, 1, 1);		
		
		// Not Care is the default for a new row; fillData overrides it when an existing row is
		// edited.
		rbtnDmdNotCare.setSelection(true);
		
		Composite cmpIndex = new Composite(shell, SWT.FILL);
		FormLayout cmpIndexLayout = new FormLayout();
		cmpIndexLayout.marginWidth = 5;
		cmpIndexLayout.marginHeight = 5;
		cmpIndex.setLayout(cmpIndexLayout);
		cmpIndex.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		Group grpIndex = new Group(cmpIndex, SWT.FILL);
		FormData frmDataGrpIndex = new FormData();
		frmDataGrpIndex.left = new FormAttachment(0, 0);
		frmDataGrpIndex.right = new FormAttachment(100, 0);
		
		GridLayout grpIndexLayout = new GridLayout(2, false);
		grpIndexLayout.verticalSpacing = 15;		//allow vertical space between buttons
		grpIndexLayout.horizontalSpacing = 20;
		
		grpIndex.setLayout(grpIndexLayout);
		grpIndex.setLayoutData(frmDataGrpIndex);
		grpIndex.setText("Power Policy Index");
		
		GuiUtils.addLabelToComposite("Index:", grpIndex, SWT.FILL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cspnIndex = GuiUtils.addCustomSpinnerToComposite(3, shell, grpIndex, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);		
		
		Composite cmpsOkCancel = new Composite(shell, SWT.NONE);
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
		gd_btnOk.widthHint=GuiUtils.getButtonWidth(shell);
		btnOk.setText("OK");		
		btnOk.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{	
				save();		//save and close.
			}
		});

		Button btnCancel = new Button(cmpsOkCancel, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		btnCancel.setLayoutData(gd_btnCancel);
		gd_btnCancel.widthHint=GuiUtils.getButtonWidth(shell);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				shell.close();
			}
		});
		
		// The shell is sized only after every control exists so computeSize accounts for all of
		// them, then centred on the display.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
		
	}
	/**
	 * Reads columns 0 to 2 of the edited row: PLM text, on-table label and index. Column 2 must
	 * hold an integer string, since parseInt throws otherwise.
	 */
	public void fillData()
	{		
		if(_currentItem == null)
			return;
		
		fillCheckbox(grpPlmModeId, _currentItem.getText(0));
		fillCheckbox(grpDmd, _currentItem.getText(1));		
		cspnIndex.setSelection(Integer.parseInt(_currentItem.getText(2)));
	}
	
	public void save()
	{	
		// The three strings follow table column order; they are what the parent validates and what
		// the row will show.
		String[] data = {getChildrenCheckboxSelectedText(grpPlmModeId), getChildrenCheckboxSelectedText(grpDmd), cspnIndex.getText()};
		
		try 
		{
			// A thrown exception means the parent rejected the row; its message is shown and the
			// dialog stays open with nothing written.
			parent.checkNewConfiguration(currentTable, data);
		} catch (Exception e)
		{
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Configuration");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			return;
		}
		
		DynamicSarConfigurationPayload.ConditionTable condition;
		
		// For a new row the parent adds the table row with a fresh ConditionTable that is filled
		// in below; for an existing row the ConditionTable comes from the item's data.
		if(_currentItem == null) { //create new record				
			condition = new DynamicSarConfigurationPayload.ConditionTable();
			parent.addConfigurationRow(data, currentTable, condition);		
		}
		else {
			condition = (DynamicSarConfigurationPayload.ConditionTable)_currentItem.getData();
			_currentItem.setText(data);
		}
		
        // -1 marks an unused PLM condition; otherwise the value is the OR of the selected boxes,
        // e.g. ids 1 and 3 give 2 | 8 = 10.
        if(!chkPlmModeIdGroup.getSelection())
        {
        	condition.plmModeId = -1;
        }else        	
        	condition.plmModeId = this.getChildrenCheckboxSelectedDataAsInt(grpPlmModeId);
        
        if(rbtnDmdMotionLess.getSelection())
        	condition.dmdStatus = DynamicSarConfigurationPayload.DYNAMIC_SAR_DMD_STATUS_MOTIONLESS_VALUE;
        else if(rbtnDmdMotion.getSelection())
        	condition.dmdStatus = DynamicSarConfigurationPayload.DYNAMIC_SAR_DMD_STATUS_MOTION_VALUE;
        else
        	condition.dmdStatus = DynamicSarConfigurationPayload.DYNAMIC_SAR_DMD_STATUS_NOT_CARE_VALUE;
       
        // The index is parsed from the spinner's text, the same string written to column 2.
        condition.indexNumber = Integer.valueOf(cspnIndex.getText());	
        parent.setModified();

		shell.close();
	}

	/**
	 * Sets the selection of each direct child whose class is exactly Button with check or radio
	 * style; subclasses of Button are skipped.
	 */
	public void setSubCheckboxSelection(Composite parentControl, boolean selection)
	{ 
		Control[] child = parentControl.getChildren();		
		for (Control control : child) {
			if ((control.getClass() == Button.class)  && ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				((Button)control).setSelection(selection);
			}
		}
	}

	/**
	 * Enables or disables direct check and radio Button children, subclasses included, leaving
	 * other controls unchanged.
	 */
	public void setChildrenEnable(Composite parentControl, boolean isEnabled)
	{
		Control[] child = parentControl.getChildren();		
		for (Control control : child) {
			if (control instanceof Button  &&  ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				control.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * Builds the comma-separated labels of the selected check and radio children, e.g. boxes "1"
	 * and "3" selected give "1,3"; nothing selected gives an empty string.
	 */
	public String getChildrenCheckboxSelectedText(Composite parentControl)
	{
		StringBuffer text = new StringBuffer();
		boolean isNeedGetChildrenText = true;
		
		//Check whether to record the checkboxes of group or only a text.
		Control[] child = parentControl.getChildren();
		// A check box beside the group in its parent composite acts as its switch: if any such
		// check box is cleared, the result is only "Not Available".
		Control[] neighborControls = parentControl.getParent().getChildren();
		//Check whether the relative checkbox is checked
		for (Control control : neighborControls) {
			if ((control instanceof Button) && (control.getStyle() & SWT.CHECK) > 0) {
				if(!((Button)control).getSelection())
				{
					text.append("Not Available").append(",");
					isNeedGetChildrenText = false;
					break;
				}
			}
		}
		if(isNeedGetChildrenText)
		{
			for (Control control : child) {
				if ((control.getClass() == Button.class) && ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
					if(((Button)control).getSelection())						
						text.append(((Button)control).getText()).append(",");			
				}
			}
		}

		// Drops the trailing comma left by the last append.
		if(text.length() > 0)
			return text.substring(0, text.length() - 1);
		else
			return text.toString();
	}

	/**
	 * ORs the Integer data of each selected check or radio child whose class is exactly Button,
	 * returning 0 when none is selected; each such child must carry Integer data or the cast
	 * fails.
	 */
	public int getChildrenCheckboxSelectedDataAsInt(Composite parentControl)
	{
		Control[] child = parentControl.getChildren();

		int ret = 0;
		for (Control control : child) {
			if ((control.getClass() == Button.class) && ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				if(((Button)control).getSelection())
				{					
					int value = (Integer)(control.getData());					
					ret |= value;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Reverses getChildrenCheckboxSelectedText: "Not Available" clears the first sibling check box
	 * and disables the group's buttons, while any other text is split on commas and each button is
	 * selected only when its label equals one part, so "1,3" checks boxes 1 and 3 and clears the
	 * rest.
	 */
	public void fillCheckbox(Composite parentControl, String itemText)
	{
			if(itemText.compareTo("Not Available") == 0)
			{
				Control[] neighborControls = parentControl.getParent().getChildren();
				for (Control control : neighborControls) {
					if ((control instanceof Button) && (control.getStyle() & SWT.CHECK) > 0) {

						((Button)control).setSelection(false);
						setChildrenEnable(parentControl, false);
						return;
					}
				}
			}else
			{
				String[] checkValues = itemText.split(",");

				Control[] child = parentControl.getChildren();
				for (Control control : child) {
					if (control instanceof Button  &&  ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {

						((Button)control).setSelection(false);
						for(String value : checkValues)
						{
							
							if(((Button)control).getText().compareTo(value) == 0)
							{
								((Button)control).setSelection(true);
								break;
							}
						}
					}
				}
			}
	}
	
}
