/*
 * A modal dialog for adding or editing one row of the lid mode configuration table. The row holds
 * seven numeric spinners, plus one read-only combo for each hall config passed in. open builds the
 * widgets, copies the row's text into them with fillData, then blocks in the event loop until the
 * shell is disposed; createContents must run before fillData, because fillData writes into the
 * spinners and the combo list. save checks the angles and asks the parent to validate the row. It
 * then either appends a new line or overwrites the edited row, marks the parent modified and
 * closes the shell.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.gui.GuiUtils;
import galveRen.payloads.configurations.LidModeConfigurationPayload;

import resources.CustomSpinner;

public class LidModeConfigurationModifier
{
	/**
	 * Upper bound shared by the entry and exit angle spinners and by both angle tolerance
	 * spinners.
	 */
	private final static int ANGLE_MAXIMAL_VALUE = 360;
	
	protected Shell shlEditConfigurationValues;
	private Display display;
	
	private LidModeConfiguration _parent = null;
	/**
	 * Null means the dialog creates a new row; otherwise the row's columns are read in fillData
	 * and overwritten in save.
	 */
	private TableItem _currentItem = null;
	/**
	 * Decides how many hall config combo rows are built; its order fixes the column order from
	 * index 7 onward.
	 */
	ArrayList<LidModeConfigurationPayload.PlmHallConfig> _hallConfigs = null;
	/**
	 * Kept in the same order as _hallConfigs, so combo i maps to table column 7 + i in both
	 * fillData and save.
	 */
	ArrayList<Combo> _hallConfigComboList = new ArrayList<Combo>();
	
	private CustomSpinner mode;
	private CustomSpinner entryAngle; 
	private CustomSpinner t1Delta;
	private CustomSpinner exitAngle;
	private CustomSpinner t2Delta;
	private CustomSpinner timeHysteresis;
	private CustomSpinner lcdDirection;
	private Label lblT1Delta;
	private Label lblT2Delta;
	private Label lblTimeHysteresis;
	private Label lblLcdDirection;
	private Label lblModeId;
	private Label lblEntryAngle;
	private Label lblExitAngle;
	
	/**
	 * Lower bound of the mode spinner, whose upper bound is set to 255 in createContents, giving
	 * the range 1..255.
	 */
	private static final int MIN_MODE_VALUE = 1;
	
	public LidModeConfigurationModifier(LidModeConfiguration parent, TableItem currentItem, ArrayList<LidModeConfigurationPayload.PlmHallConfig> hallConfigs)
	{
		super();
		this._parent = parent;
		this._currentItem = currentItem;
		this._hallConfigs = hallConfigs;
	}
	
	/**
	 * Does not return until the shell is disposed, either by a successful save or by Cancel or the
	 * close button.
	 */
	public void open()
	{
		display = Display.getDefault();
		createContents();
		fillData();
        shlEditConfigurationValues.open();
        shlEditConfigurationValues.layout();
        while (!shlEditConfigurationValues.isDisposed()) 
        {
        	if (!display.readAndDispatch()) 
        	{
        		display.sleep();
        	}
        }
	}
	
	public void fillData()
	{
		// For a new row, the spinners keep their defaults and every combo keeps its "Not
		// Applicable" preselection.
		if (_currentItem == null)
		{
			return;
		}
		
		// Columns 0 to 6 map in order to mode, entry, exit, T1 delta, T2 delta, time hysteresis
		// and LCD direction; Integer.valueOf throws NumberFormatException if a cell is not an
		// integer.
		mode.setSelection(Integer.valueOf(_currentItem.getText(0)));
		entryAngle.setSelection(Integer.valueOf(_currentItem.getText(1)));
		exitAngle.setSelection(Integer.valueOf(_currentItem.getText(2)));
		t1Delta.setSelection(Integer.valueOf(_currentItem.getText(3)));
		t2Delta.setSelection(Integer.valueOf(_currentItem.getText(4)));
		timeHysteresis.setSelection(Integer.valueOf(_currentItem.getText(5)));
		lcdDirection.setSelection(Integer.valueOf(_currentItem.getText(6)));
		
		// A combo whose column text matches none of its items keeps its "Not Applicable" default.
		// With two hall configs, combo 0 reads column 7 and combo 1 reads column 8.
		for (int i = 0 ; i < _hallConfigComboList.size() ; i++)
		{
			for (int j = 0 ; j < _hallConfigComboList.get(i).getItemCount() ; j++)
			{
				if (_hallConfigComboList.get(i).getItem(j).equals(_currentItem.getText(7 + i))) //The (txt)values start at the 7th index, that's why add 7 instead of 0
				{
					_hallConfigComboList.get(i).select(j);
				}
			}
		}
	}
	
	public void save()
	{
		// Equal angles pass: entry 90 and exit 90 is accepted, while entry 100 and exit 90 is
		// rejected and the dialog stays open.
		if (entryAngle.getSelection() > exitAngle.getSelection())
		{
			MessageBox messageBox = new MessageBox(shlEditConfigurationValues, SWT.ICON_ERROR | SWT.ABORT);
		    messageBox.setText("Invalid Angle Values");
		    messageBox.setMessage("The entry angle's value cannot be higher than the exit angle's value.");
		    messageBox.open();
			return;
		}
		
		//Convert the currently user selected values of the config line into a string[] and add it
		ArrayList<String> temp = new ArrayList<String>();
		// Values are added in the same column order that fillData reads, so an edited row keeps
		// its layout.
		temp.add(mode.getText());
		temp.add(entryAngle.getText());
		temp.add(exitAngle.getText());
		temp.add(t1Delta.getText());
		temp.add(t2Delta.getText());
		temp.add(timeHysteresis.getText());
		temp.add(lcdDirection.getText());
		
		//Add all the hall config values to the list
		for (int i = 0 ; i < _hallConfigComboList.size() ; i++)
		{
			temp.add(_hallConfigComboList.get(i).getText());
		}
		
		//Make sure that the new configuration data doesn't holds any conflicts with the rest of the configurations
		String[] data = new String[0];
		// The zero-length array only supplies the element type; toArray returns a new array sized
		// to the list, so with two hall configs data has 9 entries.
		data = temp.toArray(data);
		try 
		{
			// Any exception thrown by the parent check aborts the save and shows its message,
			// leaving the dialog open so the user can correct the values.
			_parent.checkNewConfiguration(data);
		} 
		catch (Exception e) 
		{
			MessageBox messageBox = new MessageBox(shlEditConfigurationValues, SWT.ICON_ERROR | SWT.ABORT);
		    messageBox.setText("Invalid Configuration");
		    messageBox.setMessage(e.getMessage());
		    messageBox.open();
			return;
		}
		
		//New item
		if (_currentItem == null)
		{	
			_parent.addConfigurationLine(data);
		}
		//Edited item
		else
		{
			// The strings are written into the row's columns in order, starting at column 0.
			_currentItem.setText(data);
		}
		
		// Reached only after a successful add or edit; closing the shell ends the loop in open.
		_parent.setModified();
		shlEditConfigurationValues.close();
	}
	
	protected void createContents() 
	{
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// shown.
		shlEditConfigurationValues = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		shlEditConfigurationValues.setImage(SWTResourceManager.getImage(LidModeConfigurationModifier.class, "/resources/Intel.ico"));
		shlEditConfigurationValues.setText("Edit Configuration Values");
		shlEditConfigurationValues.setLayout(new GridLayout(2, false));
		
		Group group = new Group(shlEditConfigurationValues, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		lblModeId = new Label(group, SWT.NONE);
		lblModeId.setText("Mode ID:");
		
		mode = new CustomSpinner(group, SWT.BORDER,shlEditConfigurationValues);
		mode.setMinimum(MIN_MODE_VALUE);
		// 2^8 - 1 = 255, the largest value of one unsigned byte.
		mode.setMaximum((int)Math.pow(2,8) - 1);
		GridData gd_mode = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// 1.5 times the button width; the other spinners fill the same grid column, so they take
		// this width as well.
		gd_mode.widthHint = GuiUtils.getButtonWidth(shlEditConfigurationValues)*3/2;
		mode.setLayoutData(gd_mode);
		
		lblEntryAngle = new Label(group, SWT.NONE);
		lblEntryAngle.setText("Entry Angle:");
		
		entryAngle = new CustomSpinner(group, SWT.BORDER,shlEditConfigurationValues);
		entryAngle.setMaximum(ANGLE_MAXIMAL_VALUE);
		GridData gd_entryAngle = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		entryAngle.setLayoutData(gd_entryAngle);
		
		lblExitAngle = new Label(group, SWT.NONE);
		lblExitAngle.setText("Exit Angle:");
		
		exitAngle = new CustomSpinner(group, SWT.BORDER,shlEditConfigurationValues);
		exitAngle.setMaximum(ANGLE_MAXIMAL_VALUE);
		GridData gd_exitAngle = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		exitAngle.setLayoutData(gd_exitAngle);
		
		lblT1Delta = new Label(group, SWT.NONE);
		lblT1Delta.setText("Entry Angle Tolerance:");
		
		t1Delta = new CustomSpinner(group, SWT.BORDER, shlEditConfigurationValues);
		t1Delta.setMaximum(ANGLE_MAXIMAL_VALUE);
		GridData gd_t1Delta = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		t1Delta.setLayoutData(gd_t1Delta);
		
		lblT2Delta = new Label(group, SWT.NONE);
		lblT2Delta.setText("Exit Angle Tolerance:");
		
		t2Delta = new CustomSpinner(group, SWT.BORDER,shlEditConfigurationValues);
		t2Delta.setMaximum(ANGLE_MAXIMAL_VALUE);
		GridData gd_t2Delta = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		t2Delta.setLayoutData(gd_t2Delta);
		
		lblTimeHysteresis = new Label(group, SWT.NONE);
		lblTimeHysteresis.setText("Time Hysteresis:");
		
		timeHysteresis = new CustomSpinner(group, SWT.BORDER, shlEditConfigurationValues);
		// 2^16 - 1 = 65535, the largest value of two unsigned bytes.
		timeHysteresis.setMaximum((int)Math.pow(2,16) - 1);
		GridData gd_timeHysteresis = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		timeHysteresis.setLayoutData(gd_timeHysteresis);
		
		lblLcdDirection = new Label(group, SWT.NONE);
		lblLcdDirection.setText("LCD Direction:");
		
		lcdDirection = new CustomSpinner(group, SWT.BORDER,shlEditConfigurationValues);
		lcdDirection.setMaximum(5);
		GridData gd_lcdDirection = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lcdDirection.setLayoutData(gd_lcdDirection);
		
		//Add a row for every hall config defined in the file
		for (int i=0; i < _hallConfigs.size(); i++)
		{
			String headText = _hallConfigs.get(i).sensorName + "(" + _hallConfigs.get(i).instanceId + "):";
			
			GuiUtils.addLabelToComposite(headText, group, SWT.FILL, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			Combo cboHallConfig = GuiUtils.addComboToComposite(group, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
			cboHallConfig.add("Inactive");
			cboHallConfig.add("Active");
			cboHallConfig.add("Not Applicable");
			// Index 2 is "Not Applicable", the value a new row starts with.
			cboHallConfig.select(2);
			_hallConfigComboList.add(cboHallConfig);		
		}//for

		Button btnOk = new Button(shlEditConfigurationValues, SWT.NONE);
		GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shlEditConfigurationValues);
		btnOk.setLayoutData(gd_btnOk);
		btnOk.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// save may return early after an error message, in which case the dialog stays
				// open.
				save();
			}
		});
		btnOk.setText("OK");

		Button btnCancel = new Button(shlEditConfigurationValues, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlEditConfigurationValues);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Closes without touching the parent or the row, so nothing is saved.
				shlEditConfigurationValues.close();
			}
		});
        btnCancel.setText("Cancel");
        
        
		//Adjust the size of the window and the location of it
		shlEditConfigurationValues.setSize(shlEditConfigurationValues.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// The size is computed after every hall config row exists, so the height grows with the
		// number of rows.
		shlEditConfigurationValues.setLocation(GuiUtils.getMiddleLocation(shlEditConfigurationValues, display));
	}//createContents()
	
}
