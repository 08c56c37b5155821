/*
 * Runs a modal dialog that adds or edits one row of the hinge angle table owned by a
 * HingeAngleConfiguration window. A row is an array of cell texts: columns 0 to 5 hold the angle
 * output, entry angle, exit angle, entry tolerance, exit tolerance and time hysteresis, and each
 * later column holds the state of one hall sensor, in the order of the given hall config list.
 * createContents builds one spinner per numeric field and one combo per hall config, and fillData
 * then parses the current row's cells into them. save checks that the entry angle does not exceed
 * the exit angle, gathers the texts in the same column order, then either adds a new line through
 * the parent or overwrites the row, marks the parent modified and closes.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.gui.GuiUtils;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload;

import resources.CustomSpinner;

public class HingeAngleConfigurationModifier {
	/**
	 * The angle spinners accept the range -1 to 360; the minimum is set after each spinner is
	 * created.
	 */
	private static final int ANGLE_OUTPUT_MAX_VALUE = 360;
	private static final int ANGLE_OUTPUT_MIN_VALUE = -1;
	protected Shell shlEditConfigurationValues;
	private Display display;

	private HingeAngleConfiguration _parent;
	private TableItem _currentItem = null;
	/**
	 * One combo is built per element, and element i maps to row column 6 + i; the list must not be
	 * null when open() runs, since createContents calls size() on it.
	 */
	ArrayList<HingeAngleConfigurationPayload.HallConfig> _hallConfigs = null;
	/**
	 * Filled by createContents in the same order as _hallConfigs, and read by fillData and save by
	 * that same index.
	 */
	ArrayList<Combo> _hallConfigComboList = new ArrayList<Combo>();

	private CustomSpinner mode;
	private CustomSpinner entryAngle;
	private CustomSpinner t1Delta;
	private CustomSpinner exitAngle;
	private CustomSpinner t2Delta;
	private CustomSpinner Th;

	
	/**
	 * A null currentItem puts the dialog in add mode; otherwise that table row is edited in place.
	 */
	public HingeAngleConfigurationModifier(HingeAngleConfiguration parent, TableItem currentItem,
			ArrayList<HingeAngleConfigurationPayload.HallConfig> hallConfigs) {
		this._parent = parent;
		this._currentItem = currentItem;
		this._hallConfigs = hallConfigs;
	}

	public void open() {
		display = Display.getDefault();
		createContents();
		fillData();
		shlEditConfigurationValues.open();
		shlEditConfigurationValues.layout();
		while (!shlEditConfigurationValues.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	public void fillData() {
		if (_currentItem == null) {
			return;
		}
		
		// Fill config values
		mode.setSelection(Integer.valueOf(_currentItem.getText(0)));
		entryAngle.setSelection(Integer.valueOf(_currentItem.getText(1)));
		exitAngle.setSelection(Integer.valueOf(_currentItem.getText(2)));
		t1Delta.setSelection(Integer.valueOf(_currentItem.getText(3)));
		t2Delta.setSelection(Integer.valueOf(_currentItem.getText(4)));
		Th.setSelection(Integer.valueOf(_currentItem.getText(5)));
		
		// Fill Hall sensor config
		for (int i = 0; i < this._hallConfigComboList.size(); i++) {
			for (int j = 0; j < _hallConfigComboList.get(i).getItemCount(); j++) {
				if (_hallConfigComboList.get(i).getItem(j).equals(_currentItem.getText(6 + i))) {
					_hallConfigComboList.get(i).select(j);
				}
			}
		}
	}

	public void save() {
		// Validate that the Entry Angle value is not higher than the Exit Angle value
		if (entryAngle.getSelection() > exitAngle.getSelection()) {
			GuiUtils.showErrorMessage(shlEditConfigurationValues, "Invalid Angle Values", 
					"The entry angle's value cannot be higher than the exit angle's value.");
			return;
		}
			
		// The order of the values added below must match the column order that fillData reads, so
		// exitAngle comes before t1Delta at column 2.
		ArrayList<String> temp = new ArrayList<String>();

		// Relevant values
		temp.add(mode.getText());
		temp.add(entryAngle.getText());
		temp.add(exitAngle.getText());
		temp.add(t1Delta.getText());
		temp.add(t2Delta.getText());
		temp.add(Th.getText());

		// Hall sensor info
		for (int i = 0; i < _hallConfigComboList.size(); i++) {
			temp.add(_hallConfigComboList.get(i).getText());
		}

		// Add new line or edit an existing one
		String[] data = new String[0];
		data = temp.toArray(data);
		if (_currentItem == null) {
			_parent.addHingeAngleLine(data);
		} else {
			// Replaces the row's cell texts column by column with the new values.
			_currentItem.setText(data);
		}

		// Set PDT file modified flag
		_parent.setModified();

		// Close the window
		shlEditConfigurationValues.close();
	}

	protected void createContents() {
		shlEditConfigurationValues = new Shell(SWT.TITLE | SWT.CLOSE
				| SWT.MIN | SWT.APPLICATION_MODAL);
		shlEditConfigurationValues.setImage(SWTResourceManager
				.getImage(LidModeConfigurationModifier.class,
						"/resources/Intel.ico"));
		shlEditConfigurationValues.setText("Edit Configuration Values");
		shlEditConfigurationValues.setLayout(new GridLayout(2, false));

		Group group = new Group(shlEditConfigurationValues, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 2, 1));
		
		// Mode
		GuiUtils.addLabelToComposite("Angle Output:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		mode = GuiUtils.addCustomSpinnerToComposite(ANGLE_OUTPUT_MAX_VALUE, shlEditConfigurationValues, group, SWT.BORDER, 
				SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		mode.setMinimum(ANGLE_OUTPUT_MIN_VALUE);
		
		// Entry Angle
		GuiUtils.addLabelToComposite("Entry Angle:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		entryAngle = GuiUtils.addCustomSpinnerToComposite(ANGLE_OUTPUT_MAX_VALUE, 
				shlEditConfigurationValues, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		entryAngle.setMinimum(ANGLE_OUTPUT_MIN_VALUE);
		
		// Exit Angle
		GuiUtils.addLabelToComposite("Exit Angle:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		exitAngle = GuiUtils.addCustomSpinnerToComposite(ANGLE_OUTPUT_MAX_VALUE, 
				shlEditConfigurationValues, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		exitAngle.setMinimum(ANGLE_OUTPUT_MIN_VALUE);
		
		// Entry Angle Tolerance
		GuiUtils.addLabelToComposite("Entry Angle Tolerance:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		t1Delta = GuiUtils.addCustomSpinnerToComposite(ANGLE_OUTPUT_MAX_VALUE, 
				shlEditConfigurationValues, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		t1Delta.setMinimum(ANGLE_OUTPUT_MIN_VALUE);
		
		// Exit Angle Tolerance
		GuiUtils.addLabelToComposite("Exit Angle Tolerance:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		t2Delta = GuiUtils.addCustomSpinnerToComposite(ANGLE_OUTPUT_MAX_VALUE, 
				shlEditConfigurationValues, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		t2Delta.setMinimum(ANGLE_OUTPUT_MIN_VALUE);
		
		// Time Hysteresis
		GuiUtils.addLabelToComposite("Time Hysteresis:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		// The hysteresis bound is 2^16 - 1 = 65535; unlike the angle fields, no minimum is set, so
		// the spinner keeps its own lower bound.
		Th = GuiUtils.addCustomSpinnerToComposite((int)Math.pow(2, 16) - 1, shlEditConfigurationValues, group, SWT.BORDER | SWT.SINGLE, 
				SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		// Hall config
		for (int i = 0; i < this._hallConfigs.size(); i++) {
			// The caption joins the sensor name and instance id, for example a sensor named Hall
			// with instance 0 gives "Hall(0):".
			String headText = _hallConfigs.get(i).sensorName + "(" + _hallConfigs.get(i).instanceId + "):";
			GuiUtils.addLabelToComposite(headText, group, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			Combo cboHallConfig = GuiUtils.addComboToComposite(group, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
			cboHallConfig.add("Inactive");
			cboHallConfig.add("Active");
			cboHallConfig.add("Not Applicable");
			
			// Select default as 'Not Applicable'
			cboHallConfig.select(2);
			_hallConfigComboList.add(cboHallConfig);
		}

		Button btnOk = new Button(shlEditConfigurationValues, SWT.NONE);
		GridData gd_btnOk = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
		gd_btnOk.widthHint = GuiUtils
				.getButtonWidth(shlEditConfigurationValues);
		btnOk.setLayoutData(gd_btnOk);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});
		btnOk.setText("OK");

		Button btnCancel = new Button(shlEditConfigurationValues, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils
				.getButtonWidth(shlEditConfigurationValues);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlEditConfigurationValues.close();
			}
		});
		btnCancel.setText("Cancel");
		
		// Integer arithmetic truncates the result: a button width of 75 gives 75 * 3 / 2 = 112.
		int longWidth = GuiUtils.getButtonWidth(shlEditConfigurationValues) * 3 / 2;
		((GridData) mode.getLayoutData()).widthHint = longWidth;
		((GridData) entryAngle.getLayoutData()).widthHint = longWidth;
		((GridData) exitAngle.getLayoutData()).widthHint = longWidth;
		((GridData) t1Delta.getLayoutData()).widthHint = longWidth;
		((GridData) t2Delta.getLayoutData()).widthHint = longWidth;
		((GridData) Th.getLayoutData()).widthHint = longWidth;

		// Sizing comes after the width hints so the computed preferred size includes them.
		shlEditConfigurationValues
				.setSize(shlEditConfigurationValues.computeSize(SWT.DEFAULT,
						SWT.DEFAULT));
		shlEditConfigurationValues.setLocation(GuiUtils.getMiddleLocation(shlEditConfigurationValues, display));
	}
}
