/*
 * Edits one device posture configuration in a modal SWT window with three linked tables:
 * conditions keyed by mode ID, GPIO lines keyed by purpose ID, and actions that refer to both by
 * those IDs. open builds the widgets, loads the information store, fills the tables from the
 * payload (and the GPIO lines from the parent's GPIO info when there is a parent), then runs the
 * event loop until the window is disposed. Row dialogs are opened with this instance, and the
 * public add, check and update methods let them add rows and test the table rules. An action row
 * locks the condition and GPIO rows it refers to against edit and delete. saveData rebuilds the
 * payload's condition and action lists from the tables, writes the GPIO lines to the parent or to
 * the sensor, and closes the window, while a _modified flag decides whether closing asks for
 * confirmation.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.InteruptsModifier;
import galveRen.gui.SensorModifier;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.Payload;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload.ActionEntry;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload.ActionInfo;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload.ConditionTable;
import galveRen.payloads.configurations.LidModeConfigurationPayload;

/**
 * Serves both as a ConfigurationEditor and as the opener that GPIO dialogs talk to; the overridden
 * GPIO methods below read and write interruptsTable by line index.
 */
public class DevicePostureConfiguration implements InterruptsModifierOpener, ConfigurationEditor {
	/**
	 * Column of interruptsTable holding the purpose ID as text; checkActionValues reads it through
	 * this constant, while other methods use the literal index 1 for the same column.
	 */
	private static final int GPIO_PURPOSE_ID_COL_INDEX = 1;

	/**
	 * Sensor the GPIO lines are saved to when there is no parent window; it may be null, as main
	 * passes null.
	 */
	private Sensor _sensor = null;
	
	protected Shell shell;
	private Display display;

	/**
	 * Owning window; when null, the editor works standalone and saveData writes GPIO data straight
	 * into the sensor's payloads instead of the parent's GPIO info.
	 */
	private SensorModifier parent;
	/**
	 * Unsaved-change flag: set through setModified, cleared at the end of fillData and saveData,
	 * and read by the shell-close listener to decide whether to ask before closing.
	 */
	private boolean _modified = false;
	
	/**
	 * Stays null until open loads it; fillData and saveData look up actions and GPIO modes through
	 * it, so they must only run after open has set it.
	 */
	private InformationStore infoStore = null;
	private Table configTable;
	private Table interruptsTable;
	private Table actionTable;
	private Button btnAddConfig;
	private Button btnDeleteConfig;
	private Button btnEditConfig;
	private Button btnAddGpio;
	private Button btnEditGpio;
	private Button btnRemoveGpio;
	private Button btnDeleteAction;
	private Button btnAddAction;
	private Button btnEditAction;
	private DataStore _dataStore;

	/**
	 * Payload being edited; null means a new configuration, which saveData creates and then
	 * registers with the sensor and the parent.
	 */
	private DevicePostureConfigurationPayload _payload;
	/**
	 * Kept so the anonymous listener classes can pass this window to the row dialogs, since inside
	 * them "this" means the listener.
	 */
	private DevicePostureConfiguration _thisInstance = this;

	/**
	 * Launch the application for debugging purposes.
	 * 
	 * @param args
	 *            Command line parameters (ignored)
	 */
	public static void main(final String args[]) {
		try {
			// Debug launch with no parent, payload or sensor, so fillData returns at once and the
			// window starts empty.
			DevicePostureConfiguration window = new DevicePostureConfiguration(null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create a new instance of the configuration window
	 * 
	 * @param parentWindow
	 *            the main window that launched this configuration window
	 */
	public DevicePostureConfiguration(SensorModifier parentWindow, DevicePostureConfigurationPayload payload, Sensor sensor) {
		parent = parentWindow;
		_sensor = sensor;
		_dataStore = DataStore.getInstance();
		_payload = payload;
		// The returned list is not kept; the dialogs call getSupportPlmModeIds again each time
		// they open, so the list reflects the device data at that moment.
		getSupportPlmModeIds();
	}

	@Override
	public void setModified() {
		_modified = true;
	}	

	/**
	 * Builds the list of supported PLM mode IDs in three steps, returning an empty list as soon as
	 * one step finds nothing: no current device, no sensor of the matching type, or no lid mode
	 * payload on it. Otherwise it returns the modeId of each table entry in their stored order,
	 * duplicates included.
	 */
	public ArrayList<Integer> getSupportPlmModeIds() {
		ArrayList<Payload> payloads = null;
		ArrayList<LidModeConfigurationPayload.TableEntry> tableEntries = null;
		ArrayList<Integer> supportPlmModeIds = new ArrayList<Integer>();
		
		if (_dataStore.getCurrentDevice() == null) {
			return supportPlmModeIds;
		}
		
		ArrayList<Sensor> sensors = _dataStore.getCurrentDevice().
				getSensors();
		for (Sensor sensor: sensors) {
			// Only the first sensor with this type ID is used; later sensors of the same type are
			// ignored.
			if (sensor.getLuid().getSensorTypeId() == 0x0300) {
				payloads = sensor.getPayloads();
				break;
			}
		}
		
		if (payloads == null) {
			return supportPlmModeIds;
		}
		
		for (Payload payload: payloads) {
			// Compares exact classes, so a subclass of LidModeConfigurationPayload would not
			// match; only the first match is used.
			if (payload.getClass() == LidModeConfigurationPayload.class) {
				tableEntries = ((LidModeConfigurationPayload) payload).getTableEntries();
				break;
			}
		}
		
		if (tableEntries == null) {
			return supportPlmModeIds;
		}
		
		for (LidModeConfigurationPayload.TableEntry entry: tableEntries) {
			supportPlmModeIds.add(entry.modeId);
		}		
		return supportPlmModeIds;
	}

	/**
	 * Add an entry to the configuration table
	 * 
	 * @param data
	 *            The data to show in the configuration table
	 * @param condition
	 *            The condition stored with the row
	 */
	public void addConfigurationRow(String[] data, ConditionTable condition) {
		// The row text is only for display; the ConditionTable stored as item data is what
		// saveData later writes back, so the text and the object must describe the same condition.
		TableItem item = new TableItem(configTable, SWT.NONE);
		item.setText(data);
		item.setData(condition);
		// Re-evaluates the Add button, which turns off once the row count reaches
		// MAX_ROWS_IN_CONF_TABLE.
		refreshButtonsAfterConfNumChange();
	}

	/**
	 * Add an entry to the action table
	 * 
	 * @param data
	 *            The data to show in the action table
	 */
	public void addActionLine(String[] data) {
		TableItem item = new TableItem(actionTable, SWT.NONE);
		item.setText(data);
		// Only updates the button states; unlike the condition rows, action rows carry no data
		// object, so saveData rebuilds actions from the three text columns.
		refreshActionButtonsEnablility();
	}

	/**
	 * Make sure that the new configuration is following all the rules.
	 * 
	 * @param data
	 *            The newely added data
	 */
	public void checkNewConfiguration(String[] data) {
		// Rejects a second row with the same posture ID text in column 0 by throwing a
		// RuntimeException whose message can be shown to the user. The currently selected row is
		// skipped because it is the row being edited; when adding, the Add button clears the
		// selection first, so getSelectionIndex is -1 and every row is compared. The comparison is
		// on text, so "5" and "05" count as different IDs.
		for (int i = 0; i < configTable.getItemCount(); i++) {
			// Skip the row being edited
			if (configTable.getSelectionIndex() != i) {
				if (configTable.getItem(i).getText(
						0).equals(data[0])) {
					throw new RuntimeException(
							"The configuration table cannot contain two entries with the same device posture ID.");
				}
			}
		}
	}

	/**
	 * Check the rules of the action table (With only one parameter)
	 * 
	 * @param modeId
	 *            The posture ID that we want to check
	 */
	public void checkActionValues(int modeId) {
		// A purpose ID of -1 means the action needs no GPIO, which makes any other action row with
		// the same mode ID a conflict.
		checkActionValues(modeId, -1);
	}

	/**
	 * Check the rules of the action table
	 * 
	 * @param modeId
	 *            The posture ID that we want to check
	 * @param purposeId
	 *            The GPIO purpose ID that we want to check
	 */
	public void checkActionValues(int modeId, int purposeId) {
		// Check if the modeId and GPIO purposeID are already used in the actionTable
		TableItem[] actions = actionTable.getItems();
				
		boolean notFound;

			
		// The selected row is skipped as the row being edited; the Add Action button deselects all
		// first, so for a new row every existing row is checked. For example, with an existing row
		// "3", "-" a call with (3, 2) throws, because a GPIO-less action already covers mode 3,
		// while a row "3", "4" only blocks (3, 4) and (3, -1).
		for (int i = 0; i < actions.length; i++) {
			if (i != actionTable.getSelectionIndex()) {
				if (actions[i].getText(0).equals(String.valueOf(modeId))) {
					// With no purpose ID, any other action row for the same mode is a conflict,
					// whatever its GPIO column holds.
					if (purposeId == -1) {
						throw new RuntimeException(
								"An action has already been selected for this Mode ID.");
					}
					// An existing row whose GPIO column is "-" applies to the whole mode, so it
					// conflicts with every purpose ID for that mode; otherwise the purpose IDs
					// have to match exactly.
					if (actions[i].getText(1).trim().equals("-")
							|| actions[i].getText(1).equals(String.valueOf(purposeId))) {
						throw new RuntimeException(
							"An action has already been selected for this Mode ID and GPIO Purpose ID pair.");
					}
				}
			}
		}
			
		notFound = true;
		
		// check if the mode ID is in the configuration table
		TableItem[] configs = configTable.getItems();
		// The mode ID has to exist as text in column 0 of the condition table, otherwise the
		// action would refer to no condition row.
		for (int i = 0; i < configs.length; i++) {
			if (configs[i].getText(0).equals(String.valueOf(modeId))) {
				notFound = false;
				break;
			}
		}
		if (notFound) {
			throw new RuntimeException(
					"The Mode ID does not exist in the configuration table");
		}
		
		// Only checked for non-negative purpose IDs; -1 skips it, and so does any other negative
		// value.
		if (purposeId >= 0) {
			notFound = true;
			
			// check if the GPIO purpose ID is in the GPIO table
			TableItem[] gpios = interruptsTable.getItems();
			for (int i = 0; i < gpios.length; i++) {
				if (gpios[i].getText(GPIO_PURPOSE_ID_COL_INDEX).equals(String.valueOf(purposeId))) {
					notFound = false;
					break;
				}
			}
			if (notFound) {
				throw new RuntimeException(
						"The purpose ID does not exist in the GPIO table");
			}
		}
	}

	/**
	 * Refresh the configuration add button enablility
	 */
	public void refreshButtonsAfterConfNumChange() {
		if (configTable.getItemCount() < 1) {
		}

		// Disable add button if there are too many entries
		if (configTable.getItemCount() >= DevicePostureConfigurationPayload.MAX_ROWS_IN_CONF_TABLE) {
			// Reaching the row limit disables Add; there is no upper bound check elsewhere, so
			// this button state is what keeps the table within MAX_ROWS_IN_CONF_TABLE.
			btnAddConfig.setEnabled(false);
		} else {
			btnAddConfig.setEnabled(true);
		}
	}

	/**
	 * Refresh the action buttons enablility
	 */
	public void refreshActionButtonsEnablility() {
		// Disable add button if there are too many entries
		if (actionTable.getItemCount() >= DevicePostureConfigurationPayload.MAX_ROWS_IN_ACTION_TABLE) {
			// Same limit rule as the condition table, using MAX_ROWS_IN_ACTION_TABLE.
			btnAddAction.setEnabled(false);
		} else {
			btnAddAction.setEnabled(true);
		}
		// Edit and Delete follow whether anything is selected here; the table's selection listener
		// is stricter and enables Edit only for exactly one selected row.
		if (actionTable.getSelectionCount() == 0) {
			btnEditAction.setEnabled(false);
			btnDeleteAction.setEnabled(false);
		} else {
			btnEditAction.setEnabled(true);
			btnDeleteAction.setEnabled(true);
		}
	}

	/**
	 * edit one configuration table item
	 */
	public void editConfigurationTableItem() {
		// The reference check runs over all selected rows before the single-selection check, so a
		// referenced row blocks editing and shows the error even when several rows are selected.
		TableItem[] selectedItems = configTable.getSelection();
		
		// Check if the Configuration row is used in the 'Action Table'.
		for (int i = 0; i < selectedItems.length; i++) {
			for (int j = 0; j < actionTable.getItemCount(); j++) {
				if (actionTable.getItem(j).getText(0).equals(
						selectedItems[i].getText(0))) {
					MessageBox messageBox = new
							MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
					messageBox.setText("Cannot Edit The Configuration Row");
					messageBox
							.setMessage("The 'Action Table' contains an entry with the 'mode ID' of the modified entry. "
									+
									"Please remove the entry from the action table first.");
					messageBox.open();
					return;
				}
			}
		}
		// Editing works on exactly one row; with zero or several selected, the method returns
		// without any message.
		if (selectedItems.length != 1) {
			return;
		}
		// Passing the selected item tells the dialog to edit that row rather than add a new one,
		// as the Add button passes null.
		new DevicePostureConfigurationModifier(_thisInstance, getSupportPlmModeIds(), selectedItems[0]).open();
	}

	/**
	 * edit one action table item
	 */
	public void editActionTableItem() {
		TableItem[] selectedItems = actionTable.getSelection();
		// Silently ignores zero or multiple selections, like the condition table edit.
		if (selectedItems.length != 1) {
			return;
		}

		new DevicePostureActionModifier(_thisInstance, selectedItems[0]).open();
	}

	/**
	 * Refuses to edit a GPIO line whose purpose ID (column 1) appears in the action table's GPIO
	 * column, then opens the GPIO dialog for the selected line index. The reference check covers
	 * every selected row before the index is read.
	 */
	public void editGPIO() {
		TableItem[] selectedItems = interruptsTable.getSelection();
	
		// Check if the GPIO row is used in the 'Action
		// Table'.
		for (int i = 0; i < selectedItems.length; i++) {
			for (int j = 0; j < actionTable.getItemCount(); j++) {
				// Compares the action's GPIO purpose text with the GPIO row's purpose ID text; an
				// action with "-" only matches a GPIO row whose purpose ID text is "-".
				if (actionTable.getItem(j).getText(1).equals(selectedItems[i].getText(1))) {
						MessageBox messageBox = 
							new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
						messageBox.setText("Cannot Edit The GPIO Row");
						messageBox
								.setMessage("The 'Action Table' contains an entry with the 'purpose' value of the modified entry. "
												+ "Please remove the entry from the action table first.");
						messageBox.open();
						return;
					}
				}
			}
			
		// getSelectionIndex gives -1 when nothing is selected, so a double click on empty space
		// does nothing.
		int selectedLine = interruptsTable.getSelectionIndex();
		if (selectedLine == -1) {
			return;
		}
		// The line index lets the dialog read the current values through getLineValues and write
		// them back through updateGpioLine.
		InteruptsModifier interMod = new InteruptsModifier(this, _sensor, selectedLine);
		interMod.open();
	}

	public void addGPIO() {
		InteruptsModifier interMod = 
				new InteruptsModifier(this, _sensor);
		// Clearing the selection means no GPIO row looks like the one being edited while the add
		// dialog is open.
		interruptsTable.deselectAll();
		interMod.open();
	}

	public void removeGPIO() {
		// Removes every selected line at once; the caller has already checked that no action
		// refers to them.
		interruptsTable.remove(interruptsTable.getSelectionIndices());
		// disable buttons
		btnRemoveGpio.setEnabled(false);
		// With the selected rows gone nothing is selected, so Edit and Delete are turned off and
		// the Add limit is re-evaluated.
		btnEditGpio.setEnabled(false);
		refreshAddGpioEnablility();
	}

	/**
	 * Expects four texts in column order: purpose name, purpose ID, pin number and mode.
	 */
	public void addGpioLine(String data[]) {
		TableItem item = new TableItem(interruptsTable, SWT.NONE);
		item.setText(data);
		refreshAddGpioEnablility();
	}
	
	/**
	 * Maps the four GPIO columns to the keys "purpose", "purposeID", "pinNumber" and "modeGpio";
	 * updateGpioLine reads the same keys back, apart from "purpose", which it recomputes.
	 */
	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {
		HashMap<String, String> res = new HashMap<String, String>();
		TableItem item = interruptsTable.getItem(lineIndex);

		res.put("purpose", item.getText(0));
		res.put("purposeID", item.getText(1));
		res.put("pinNumber", item.getText(2));
		res.put("modeGpio", item.getText(3));
		return res;
	}

	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {
        // The purpose name column is derived from the purpose ID through
        // InteruptsModifier.getPurposeById, so purposeID has to parse as an integer or
        // Integer.valueOf throws NumberFormatException.
        addGpioLine(new String[] { InteruptsModifier.getPurposeById(_sensor, Integer.valueOf(purposeID)),
				String.valueOf(purposeID), String.valueOf(pinNumber),
				String.valueOf(modelGpio) });

	}
		
	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {
		TableItem item = interruptsTable.getItem(lineIndex);
        // Column 0 is rebuilt from the new purpose ID rather than taken from the map, so the name
        // always matches the ID.
        item.setText(0, InteruptsModifier.getPurposeById(_sensor, Integer.valueOf(values.get("purposeID"))));
		item.setText(1, values.get("purposeID"));
		item.setText(2, values.get("pinNumber"));
		item.setText(3, values.get("modeGpio"));
	}

	@Override
	public int[] getGpioSelectionIndices() {
		return interruptsTable.getSelectionIndices();
	}

	@Override
	public int getGpioCount() {
		return interruptsTable.getItemCount();
	}

	
	@Override
	public Shell getShell() {
		return shell;
	}	
	
	/**
	 * Disables Add once the GPIO table holds MAX_ROWS_IN_GPIO_TABLE rows or more, and enables it
	 * again below that.
	 */
	public void refreshAddGpioEnablility() {
		// Disable add button if there are too many entries
		if (interruptsTable.getItemCount() >= DevicePostureConfigurationPayload.MAX_ROWS_IN_GPIO_TABLE) {
			btnAddGpio.setEnabled(false);
		} else {
			btnAddGpio.setEnabled(true);
		}		
	}
	
	/**
	 * Writes the three tables back and closes the window. Conditions come from the row data
	 * objects, actions are rebuilt from row text through the information store, and GPIO lines go
	 * to the parent's GPIO info when there is a parent, or otherwise into the sensor's
	 * GpioPayload. A payload created here is then added to the sensor and to the parent.
	 */
	public void saveData() {
		boolean newConfiguration = false;
		// A null payload marks a new configuration; the flag decides later whether the payload is
		// registered with the sensor and the parent.
		if (_payload == null) {
			_payload = new DevicePostureConfigurationPayload();
			newConfiguration = true;
		}
		
		ArrayList<ConditionTable> conditionList = new ArrayList<ConditionTable>();
		ArrayList<ActionEntry> actionEntries = new ArrayList<ActionEntry>();
		
		// add wildcard row to condition list
		if (configTable.getColumnCount() > 0) {
			ConditionTable condition = new ConditionTable();
			condition.postureId = DevicePostureConfigurationPayload.DEFAULT_VALUE_POSTURE_ID;
			condition.plmModeId = DevicePostureConfigurationPayload.DEFAULT_VALUE_PLM_MODE_ID;
			condition.sdoStatePrimary = DevicePostureConfigurationPayload.DEFAULT_VALUE_SDO_STATE_PRIMARY;
			condition.sdoStateSecondary = DevicePostureConfigurationPayload.DEFAULT_VALUE_SDO_STATE_SECONDARY;
			condition.tabletMode = DevicePostureConfigurationPayload.DEFAULT_VALUE_TABLET_MODE;
			conditionList.add(condition);
		}
		
		// Uses the ConditionTable each row carries from addConfigurationRow, keeping table order.
		for (int i = 0; i < configTable.getItemCount(); i++) {
			TableItem configTableItem = configTable.getItem(i);
			ConditionTable condition = (ConditionTable) configTableItem
					.getData();
			conditionList.add(condition);
		}

		// Each action is resolved by the name in column 2; rows whose name the information store
		// does not know are dropped without notice.
		for (int i = 0; i < actionTable.getItemCount(); i++) {
			TableItem actionItem = actionTable.getItem(i);
			ActionInfo actionInfo = infoStore
					.getDevicePostureActionByName(actionItem.getText(2));
			if (actionInfo == null) {
				continue;
			}
			ActionEntry actionEntry = new ActionEntry();
			actionEntry.value = actionInfo.value;
			actionEntry.mode = Integer.valueOf(actionItem.getText(0));
			// The GPIO column holds "-" for actions that need no GPIO, so it is only parsed when
			// needGpio is set; parsing "-" would throw NumberFormatException.
			if (actionInfo.needGpio) {
				actionEntry.gpioPurposeId = Integer.valueOf(actionItem.getText(1));
			}
			actionEntries.add(actionEntry);
		}

		_payload.setConditionList(conditionList);
		_payload.setActionList(actionEntries);

		// save to main UI or device data store
        if (parent != null) {
			// save interrupts
			parent.getGpioInfo().clear();
			// The parent's GPIO list is cleared first and then refilled from columns 1 to 3, so
			// lines deleted here disappear from the parent too.
			for (int i = 0; i < interruptsTable.getItemCount(); i++) {
				TableItem gpioItem = interruptsTable.getItem(i);
				parent.getGpioInfo().addGpioToTable(
						gpioItem.getText(1),
						gpioItem.getText(2),
						gpioItem.getText(3));
			}
		}
		else {
			// Reuses the sensor's GpioPayload when one exists, otherwise starts one with an empty
			// list.
			GpioPayload gpioPayload = 
					(GpioPayload) _sensor.getPayloadByClass(GpioPayload.class);			
			if (gpioPayload == null) {
				gpioPayload = new GpioPayload(new ArrayList<GpioPayload.Gpio>());
			}
			for (int i = 0; i < interruptsTable.getItemCount(); i++) {
				TableItem gpioItem = interruptsTable.getItem(i);
				int mode;
				// The mode column may hold a number or a mode name; a name fails to parse and is
				// turned into its ID by the information store.
				try {
					mode = Integer.valueOf(gpioItem.getText(3));
				} catch (NumberFormatException e) {
					// the mode is shown by its name
					mode = infoStore.getGpioModeId(gpioItem.getText(3));
				}
				gpioPayload.addGpio(Integer.valueOf(gpioItem.getText(1)), Integer.valueOf(gpioItem.getText(2)), mode);
				_sensor.addPayload(gpioPayload);
			}
		}

		// Only a newly created payload is added; an existing payload was changed in place by the
		// two setters above.
		if (newConfiguration) {
			if (_sensor != null) {
				_sensor.addPayload(_payload);
			}
			if (parent != null) {
				parent.addNewConfiguration(_payload);
			}
		}

		// Cleared before closing so the shell-close listener sees no unsaved changes and does not
		// ask for confirmation.
		_modified = false;
		if (parent != null) {
			parent.setModified();
		}
		
		// Closing ends the event loop in open, so open returns after a save.
		shell.close();	
	}

	/**
	 * Turns SDO state bit flags into a comma-separated list of names, with NOT_AVAILABLE checked
	 * first as a whole value. For a value with only the NOT_ROTATED and FACE_UP bits set the
	 * result is "Not Rotated,Face up", without spaces; a value with no known bits gives "".
	 */
	public String getSdoStateTextByValue(int value) {
		StringBuffer sbSdoState = new StringBuffer();		
		if (value == DevicePostureConfigurationPayload.SDO_STATE_VALUE_NOT_AVAILABLE) {
			sbSdoState.append("Not Available")
					.append(",");
		} 
		else {
			if ((value & DevicePostureConfigurationPayload.SDO_STATE_VALUE_NOT_ROTATED) > 0)
				sbSdoState.append("Not Rotated")
						.append(",");
			if ((value & DevicePostureConfigurationPayload.SDO_STATE_VALUE_ROTATED_90) > 0)
				sbSdoState.append("Rotated 90")
						.append(",");
			if ((value & DevicePostureConfigurationPayload.SDO_STATE_VALUE_ROTATED_180) > 0)
				sbSdoState.append("Rotated 180")
						.append(",");
			if ((value & DevicePostureConfigurationPayload.SDO_STATE_VALUE_ROTATED_270) > 0)
				sbSdoState.append("Rotated 270")
						.append(",");
			if ((value & DevicePostureConfigurationPayload.SDO_STATE_VALUE_FACE_UP) > 0)
				sbSdoState.append("Face up")
						.append(",");
			if ((value & DevicePostureConfigurationPayload.SDO_STATE_VALUE_FACE_DOWN) > 0)
				sbSdoState.append("Face down")
						.append(",");
		}
		
		// Each name is appended with a trailing comma, so the last character is cut off when
		// anything was added.
		if (sbSdoState.length() > 0) {
			return sbSdoState.substring(0, sbSdoState.length() - 1);
		}
		return "";		
	}

	/**
	 * Only the three known values get text; any other value gives an empty string.
	 */
	public String getTabletModeTextByValue(int value) {
		StringBuffer sbTabletMode = new StringBuffer();
		if (value == DevicePostureConfigurationPayload.TABLET_MODE_VALUE_NOT_AVAILABLE) {
			sbTabletMode.append("Not Available");
		} 
		else {
			if (value == DevicePostureConfigurationPayload.TABLET_MODE_VALUE_TABLET_MODE)
				sbTabletMode.append("Yes");
			else if (value == DevicePostureConfigurationPayload.TABLET_MODE_VALUE_NOT_TABLET_MODE)
				sbTabletMode.append("No");
		}
		return sbTabletMode.toString();
	}
	
	/**
	 * Reloads all three tables from the payload, clearing them first so a second call does not
	 * duplicate rows. With no payload the tables are left as they are, which is how a new
	 * configuration starts empty.
	 */
	public void fillData() {
		if (_payload == null) {
			return;
		}
		
		// The GPIO table is cleared even when there is no parent to reload it from, so in
		// standalone mode it starts empty.
		configTable.removeAll();
		interruptsTable.removeAll();
		actionTable.removeAll();
		
		ArrayList<ConditionTable> conditionList = 
				_payload.getConditionList();
		ArrayList<ActionEntry> actionEntries = 
				_payload.getActionList();

		
		// Rows with posture ID 0 are the default rows that saveData adds, so they are kept out of
		// the table and added back on save.
		for (ConditionTable condition : conditionList) {
			// ignore wildcard entry - posture ID = 0
			if (condition.postureId == 0) {
				continue;
			}
			StringBuffer sbPlmModeId = new StringBuffer();
			String plmModeId = "";
			// -1 is shown as "Not Available"; any other value is a bit mask of PLM mode IDs.
			if (condition.plmModeId == -1) {
				plmModeId = "Not Available";
			} else {
				// Lists the index of each set bit, for example plmModeId 5 (binary 101) gives
				// "0,2"; a value of 0 leaves the text empty.
				for (int i = 0; i < 32; i++) {
					if (((1 << i) & condition.plmModeId) > 0) {
						sbPlmModeId.append(i).append(",");
					}
				}
				// Drops the trailing comma left by the loop.
				if (sbPlmModeId.length() > 0) {
					plmModeId = sbPlmModeId.substring(0,
							sbPlmModeId.length() - 1);
				}
			}
			String[] data = 
					{ String.valueOf(condition.postureId),
							String.valueOf(plmModeId),
							getSdoStateTextByValue(condition.sdoStatePrimary),
							getSdoStateTextByValue(condition.sdoStateSecondary),
							getTabletModeTextByValue(condition.tabletMode) };
			addConfigurationRow(data, condition);
		}
			
		// load Gpio table content
        if (parent != null) {
			// GPIO lines are copied from the parent's GPIO info, so edits here only reach the
			// parent through saveData.
			TableItem[] gpioLines = parent.getGpioInfo().getAllGpioLines();
			for (TableItem gpioEntry : gpioLines) {
					String[] data = 
							{ String.valueOf(gpioEntry.getText(0)),
							  String.valueOf(gpioEntry.getText(1)),
							  String.valueOf(gpioEntry.getText(2)),
							  gpioEntry.getText(3)};
					addGpioLine(data);
			}
		}
		
		// Load action table content
		for (ActionEntry actionEntry : actionEntries) {
				// Actions whose ID the information store does not know are not shown, and saveData
				// then leaves them out of the payload.
				ActionInfo actionInfo = 
						infoStore.getDevicePostureActionById(actionEntry.value);
				if (actionInfo == null) {
						continue;
				} 
				// "-" marks an action without a GPIO; checkActionValues and saveData both rely on
				// this text.
				String gpioPurposeId = "-";
				if (actionInfo.needGpio) {
					gpioPurposeId = (String.valueOf(actionEntry.gpioPurposeId));
				}
				String[] data = 
						{ String.valueOf(actionEntry.mode),
						  gpioPurposeId,
						  actionInfo.name };
				addActionLine(data);
		}
		
		// Adding rows above goes through the add methods, so the flag is reset here to treat
		// freshly loaded data as unchanged.
		_modified = false;
	}


	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		// The default display is used so the window shares the application's existing display.
		this.display = Display.getDefault();

		// Widgets are created before the information store is loaded so the error box below has a
		// shell to belong to.
		createContents();
		
		// If the information store cannot be loaded, the error is shown and the method returns
		// without filling or opening the window.
		try {
			infoStore = InformationStore.getInstance();
		} catch (Exception e1) {
			MessageBox messageBox = new MessageBox(shell,
					SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Cannot load file");
			messageBox.setMessage("Cannot load the sensor definitions file - "
					+ "the file is missing or damaged. Aborting.");
			messageBox.open();
			return;
		}


		fillData();
		shell.open();
		shell.layout();
		
		// Blocks the caller until the window is disposed, by Save and Close, Cancel or the title
		// bar, so the window behaves as a modal dialog.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create the contents of the window.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN);
		// Asks for confirmation when there are unsaved changes; answering anything but OK sets
		// doit to false, which keeps the window open.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				if (_modified) {
					MessageBox messageBox = 
							new MessageBox(shell, SWT.ICON_WARNING | SWT.OK
							| SWT.CANCEL);
					
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. " +
							"Are you sure that you want to continue?");
					
					if (messageBox.open() != SWT.OK) {
						event.doit = false;
					}
				}
			}
		});
		shell.setImage(SWTResourceManager.getImage(LidModeConfiguration.class,
				"/resources/Intel.ico"));

		shell.setText("Device Posture Configuration");
		GridLayout shlLidModegridLayout = 
				new GridLayout(2, true);
		shlLidModegridLayout.marginWidth = 10;
		shlLidModegridLayout.marginHeight = 10;
		shlLidModegridLayout.horizontalSpacing = 10;
		shlLidModegridLayout.verticalSpacing = 10;
		shell.setLayout(shlLidModegridLayout);

		
		Group grpTable = new Group(shell, SWT.NONE);
		grpTable.setText("Device Posture Configuration Table");
		grpTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		GridLayout gridLayoutgrpTable = new GridLayout(3, false);
		gridLayoutgrpTable.marginWidth = 10;
		gridLayoutgrpTable.marginHeight = 10;
		gridLayoutgrpTable.horizontalSpacing = 10;
		gridLayoutgrpTable.verticalSpacing = 10;
		grpTable.setLayout(gridLayoutgrpTable);

		TableViewer tableViewer = 
				new TableViewer(grpTable, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		configTable = tableViewer.getTable();
		// Edit needs exactly one selected row; Delete works for one or more.
		configTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int itemsSelected = configTable.getSelectionCount();
				if (itemsSelected == 1) {
					btnEditConfig.setEnabled(true);
					btnDeleteConfig.setEnabled(true);
				} else {
					btnEditConfig.setEnabled(false);
					if(itemsSelected > 1) {
						btnDeleteConfig.setEnabled(true);
					} else {
						btnDeleteConfig.setEnabled(false);
					}
				}
			}
		});
		configTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				editConfigurationTableItem();
			}
		});
		configTable
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3,
						1));
		configTable.setHeaderVisible(true);
		configTable.setLinesVisible(true);

		// Shared by every column in the three tables: any column narrowed below
		// GuiUtils.MINIMAL_COL_WIDTH is widened back to it.
		ControlAdapter resizeColHandler = new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				if (((TableColumn) event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH) {
					((TableColumn) event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
				}
			}
		};
		
		TableViewerColumn tvcModeId = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnModeId = tvcModeId.getColumn();
		tblclmnModeId.addControlListener(resizeColHandler);
		tblclmnModeId.setText("Mode ID");

		TableViewerColumn tvcPlmModeId = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnPlmModeId = tvcPlmModeId.getColumn();
		tblclmnPlmModeId.addControlListener(resizeColHandler);
		tblclmnPlmModeId.setText("PLM Mode ID");
		
		TableViewerColumn tvcPrimarySdo = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnPrimarySdo = tvcPrimarySdo.getColumn();
		tblclmnPrimarySdo.addControlListener(resizeColHandler);
		tblclmnPrimarySdo.setText("Primary SDO");

		TableViewerColumn tvcSecondarySdo = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnSecondarySdo = tvcSecondarySdo.getColumn();
		tblclmnSecondarySdo.addControlListener(resizeColHandler);
		tblclmnSecondarySdo.setText("Secondary SDO");

		TableViewerColumn tvcTabletMode = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn tblclmnTabletMode = tvcTabletMode.getColumn();
		tblclmnTabletMode.addControlListener(resizeColHandler);
		tblclmnTabletMode.setText("Tablet Mode");

		
		// Splits the client width into 7 units, giving the two SDO columns 2 units each and the
		// others 1, for example 700 pixels gives 100, 100, 200, 200 and 100; remainder pixels from
		// the integer division stay unused.
		configTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int oneWidth = configTable.getClientArea().width / 7;
				tblclmnModeId.setWidth(oneWidth);
				tblclmnPlmModeId.setWidth(oneWidth);
				tblclmnPrimarySdo.setWidth(oneWidth*2);
				tblclmnSecondarySdo.setWidth(oneWidth*2);
				tblclmnTabletMode.setWidth(oneWidth);
			}
		});
		

		btnAddConfig = new Button(grpTable, SWT.NONE);
		GridData gd_btnAddEntry = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnAddEntry.widthHint = GuiUtils.getButtonWidth(grpTable);
		btnAddConfig.setText("Add");
		btnAddConfig.setLayoutData(gd_btnAddEntry);
		btnAddConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clearing the selection makes checkNewConfiguration compare the new row with
				// every existing one, and the null item tells the dialog to add rather than edit.
				configTable.setSelection(new int[] {});
				new DevicePostureConfigurationModifier(_thisInstance, getSupportPlmModeIds(), null).open();
			}
		});

		btnEditConfig = new Button(grpTable, SWT.NONE);
		GridData gd_btnEditEntry = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_btnEditEntry.widthHint = GuiUtils.getButtonWidth(grpTable);
		btnEditConfig.setLayoutData(gd_btnEditEntry);
		btnEditConfig.setEnabled(false);
		btnEditConfig.setText("Edit");
		btnEditConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				editConfigurationTableItem();
			}
		});

		btnDeleteConfig = new Button(grpTable, SWT.NONE);
		btnDeleteConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		GridData gd_btnDeleteEntry = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnDeleteEntry.widthHint = GuiUtils.getButtonWidth(grpTable);
		btnDeleteConfig.setText("Delete");
		btnDeleteConfig.setLayoutData(gd_btnDeleteEntry);
		btnDeleteConfig.setEnabled(false);
		btnDeleteConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Indices are taken before the check so exactly the selected rows are removed
				// afterwards.
				int[] selectedIndices = configTable.getSelectionIndices();
				
				// Check if the Configuration row is used in the 'Action Table'.
				TableItem[] selectedItems = configTable.getSelection();
				// A row is blocked from deletion if its mode ID text appears in column 0 of the
				// action table; one blocked row cancels the whole delete.
				for (int i = 0; i < selectedItems.length; i++) {
					for (int j = 0; j < actionTable.getItemCount(); j++) {
						if (actionTable.getItem(j).getText(0).equals(
								selectedItems[i].getText(0))) {
							MessageBox messageBox = new
									MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
							messageBox.setText("Cannot Delete The Configuration Row");
							messageBox
									.setMessage("The 'Action Table' contains an entry with the 'mode ID' of one of the deleted entries. "
											+
											"Please remove the entry from the action table first.");
							messageBox.open();
							return;
						}
					}
				}
				// Removes all selected rows in one call, then resets the buttons since nothing is
				// left selected.
				if (selectedIndices.length > 0) {
					configTable.remove(selectedIndices);
				}
				// Disable the btnEdit and btnDelete buttons
				btnEditConfig.setEnabled(false);
				btnDeleteConfig.setEnabled(false);
				refreshButtonsAfterConfNumChange();
				// Marks the window as changed so closing without saving asks first.
				setModified();
			}
		});


		Group grpInterrupts = new Group(shell, SWT.NONE);
		// Three columns hold the three buttons in one row, with the table spanning all three above
		// them.
		grpInterrupts.setLayout(new GridLayout(3, false));
		grpInterrupts
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpInterrupts.setText("GPIO");

		TableViewer tableViewerInterrupts = 
				new TableViewer(grpInterrupts, SWT.BORDER | SWT.FULL_SELECTION
						| SWT.MULTI);
		interruptsTable = tableViewerInterrupts.getTable();
		interruptsTable
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		interruptsTable.setLinesVisible(true);
		interruptsTable.setHeaderVisible(true);
		// Delete is enabled for any selection and Edit only for a single row; an empty selection
		// leaves the buttons as they were.
		interruptsTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (interruptsTable.getSelectionCount() > 0) {
					btnRemoveGpio.setEnabled(true);
					if (interruptsTable.getSelectionCount() == 1) {
						btnEditGpio.setEnabled(true);
					} else {
						btnEditGpio.setEnabled(false);
					}
				}
			}
		});
		interruptsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				editGPIO();
			}
		});
				
		final TableColumn tblclmnPurposeName = new TableColumn(interruptsTable,
				SWT.NONE);
		tblclmnPurposeName.addControlListener(resizeColHandler);
		tblclmnPurposeName.setText("Purpose");

		final TableColumn tblclmnPurposeId = new TableColumn(interruptsTable,
				SWT.NONE);
		tblclmnPurposeId.addControlListener(resizeColHandler);
		tblclmnPurposeId.setText("Purpose ID");

		final TableColumn tblclmnGPIOID = new TableColumn(interruptsTable,
				SWT.NONE);
		tblclmnGPIOID.addControlListener(resizeColHandler);
		tblclmnGPIOID.setText("ISS GPIO ID");

		final TableColumn tblclmnMode = new TableColumn(interruptsTable,
				SWT.NONE);
		tblclmnMode.addControlListener(resizeColHandler);
		tblclmnMode.setText("Mode");

		// Gives the four GPIO columns a quarter of the client width each.
		interruptsTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int oneWidth = interruptsTable.getClientArea().width / 4;
				tblclmnPurposeName.setWidth(oneWidth);
				tblclmnPurposeId.setWidth(oneWidth);
				tblclmnGPIOID.setWidth(oneWidth);
				tblclmnMode.setWidth(oneWidth);
			}
		});
		
		btnAddGpio = new Button(grpInterrupts, SWT.NONE);
		GridData gd_btnAddGpio = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
		gd_btnAddGpio.widthHint = GuiUtils.getButtonWidth(grpInterrupts);
		btnAddGpio.setText("Add");
		btnAddGpio.setLayoutData(gd_btnAddGpio);
		btnAddGpio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addGPIO();
			}
		});

		btnEditGpio = new Button(grpInterrupts, SWT.NONE);
		GridData gd_btnEditGpio = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
		gd_btnEditGpio.widthHint = GuiUtils.getButtonWidth(grpInterrupts);
		btnEditGpio.setText("Edit");
		btnEditGpio.setEnabled(false);
		btnEditGpio.setLayoutData(gd_btnEditGpio);
		btnEditGpio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editGPIO();
			}
		});

		btnRemoveGpio = new Button(grpInterrupts, SWT.NONE);
		GridData gd_btnRemoveGpio = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnRemoveGpio.widthHint = GuiUtils.getButtonWidth(grpInterrupts);
		btnRemoveGpio.setText("Delete");
		btnRemoveGpio.setEnabled(false);
		btnRemoveGpio.setLayoutData(gd_btnRemoveGpio);
		btnRemoveGpio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Check if the GPIO row is used in the 'Action Table'.
				TableItem[] selectedItems = interruptsTable.getSelection();
				// Same rule as for condition rows, using the purpose ID in column 1: a GPIO line
				// an action refers to cannot be deleted.
				for (int i = 0; i < selectedItems.length; i++) {
					for (int j = 0; j < actionTable.getItemCount(); j++) {
						if (actionTable.getItem(j).getText(1).equals(
								selectedItems[i].getText(1))) {
							MessageBox messageBox = new MessageBox(shell,
									SWT.ICON_ERROR | SWT.ABORT);
							messageBox.setText("Cannot Delete The GPIO Row");
							messageBox
									.setMessage("The 'Action Table' contains an entry with the 'purpose' of one of the deleted entries. "
											+
											"Please remove the entry from the action table first.");
							messageBox.open();
							return;
						}
					}
				}
				removeGPIO();
			}
		});
		
		Group grpActions = new Group(shell, SWT.NONE);
		grpActions.setText("Action Table");
		grpActions.setLayout(new GridLayout(3, false));
		grpActions
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewer tableViewerActions = 
				new TableViewer(grpActions, SWT.BORDER | SWT.FULL_SELECTION
						| SWT.MULTI);
		actionTable = tableViewerActions.getTable();
		actionTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				3, 1));
		// Same enabling rule as the condition table: Edit for one selected row, Delete for one or
		// more.
		actionTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int itemsSelected = actionTable.getSelectionCount();
				if (itemsSelected == 1) {
					btnEditAction.setEnabled(true);
					btnDeleteAction.setEnabled(true);
				} else {
					btnEditAction.setEnabled(false);
					if(itemsSelected > 1) {
						btnDeleteAction.setEnabled(true);
					} else {
						btnDeleteAction.setEnabled(false);
					}
				}
			}
		});
		actionTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				editActionTableItem();
			}
		});
		
		actionTable.setLinesVisible(true);
		actionTable.setHeaderVisible(true);
		final TableColumn tblclmnModeIdAction = new TableColumn(actionTable, SWT.NONE);
		tblclmnModeIdAction.addControlListener(resizeColHandler);
		tblclmnModeIdAction.setText("Mode ID");

		final TableColumn tblclmnGpioPurposeId = new TableColumn(actionTable, SWT.NONE);
		tblclmnGpioPurposeId.addControlListener(resizeColHandler);
		tblclmnGpioPurposeId.setText("GPIO Purpose ID");

		TableViewerColumn tvcGpioValue = new TableViewerColumn(tableViewerActions, SWT.NONE);
		final TableColumn tblclmnGPIOValue = tvcGpioValue.getColumn();
		tblclmnGPIOValue.addControlListener(resizeColHandler);
		tblclmnGPIOValue.setText("Action");

		// Gives the three action columns a third of the client width each.
		actionTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int oneWidth = actionTable.getClientArea().width / 3;
				tblclmnModeIdAction.setWidth(oneWidth);
				tblclmnGpioPurposeId.setWidth(oneWidth);
				tblclmnGPIOValue.setWidth(oneWidth);
			}
		});
		btnAddAction = new Button(grpActions, SWT.NONE);
		GridData gd_btnAddAction = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnAddAction.widthHint = GuiUtils.getButtonWidth(grpActions);
		btnAddAction.setLayoutData(gd_btnAddAction);
		btnAddAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Deselecting makes checkActionValues compare the new action with every existing
				// row, and the null item tells the dialog to add a new one.
				actionTable.deselectAll();
				new DevicePostureActionModifier(_thisInstance, null).open();
			}
		});
		btnAddAction.setText("Add");

		btnEditAction = new Button(grpActions, SWT.NONE);
		GridData gd_btnEditAction = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnEditAction.widthHint = GuiUtils.getButtonWidth(grpActions);
		btnEditAction.setLayoutData(gd_btnEditAction);
		btnEditAction.setEnabled(false);
		btnEditAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				editActionTableItem();
			}
		});
		btnEditAction.setText("Edit");

		btnDeleteAction = new Button(grpActions, SWT.NONE);
		GridData gd_btnDeleteAction = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnDeleteAction.widthHint = GuiUtils.getButtonWidth(grpActions);
		btnDeleteAction.setLayoutData(gd_btnDeleteAction);
		btnDeleteAction.setEnabled(false);
		btnDeleteAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Action rows are not referred to by the other tables, so they are removed without
				// any reference check.
				int[] selectedIndices = actionTable.getSelectionIndices();
				if (selectedIndices.length > 0) {
					actionTable.remove(selectedIndices);
				}
				refreshActionButtonsEnablility();
				setModified();
			}
		});
		btnDeleteAction.setText("Delete");

		// Holds Save and Close and Cancel below the three groups.
		Composite ButtonComposite = new Composite(shell, SWT.NONE);
		ButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		GridLayout gridLayoutButtonComposite = new GridLayout(2, false);
		ButtonComposite.setLayout(gridLayoutButtonComposite);

		Button btnSaveAndClose = new Button(ButtonComposite, SWT.NONE);
		GridData gd_btnSaveAndClose = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnSaveAndClose.widthHint = GuiUtils.getButtonWidth(ButtonComposite);
		btnSaveAndClose.setLayoutData(gd_btnSaveAndClose);
		btnSaveAndClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				saveData();
			}
		});
		btnSaveAndClose.setText("Save and Close");

		Button btnCancel = new Button(ButtonComposite, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(ButtonComposite);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Closing goes through the shell listener, so unsaved changes still prompt for
				// confirmation.
				shell.close();
			}
		});
		btnCancel.setText("Cancel");

		// making the tables a bit taller
		((GridData) configTable.getLayoutData()).heightHint = 
				GuiUtils.getPixelSizeHeight(configTable) * 10;
		((GridData) interruptsTable.getLayoutData()).heightHint = 
				GuiUtils.getPixelSizeHeight(interruptsTable) * 10;
		((GridData) actionTable.getLayoutData()).heightHint = 
				GuiUtils.getPixelSizeHeight(actionTable) * 10;
			
		// Sizes the window to its preferred size, which includes the ten-row height hints set
		// above, then places it using GuiUtils.getMiddleLocation.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}
	
	/**
	 * Name of this configuration format as shown to the rest of the program.
	 */
	@Override
	public String getConfigurationFormatName() {
		return "Device Posture Configuration";
	}
}
