/*
 * Edits a lid-mode configuration payload in an SWT window with four linked tables: mode rows, GPIO
 * rows, actions, and hall sensors. Each hall sensor adds one hall-state column to the mode table.
 * open builds the widgets, loads the InformationStore singleton, copies the payload into the
 * tables with fillData, and then runs the event loop until the shell is disposed. Child dialogs
 * call the public add, edit and check methods to validate and insert rows, while _hallConfig stays
 * index-aligned with the hall rows and columns. saveData parses the tables back, rejects modes
 * covered by another mode, writes the payload, routes the GPIO rows, and closes the window.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.FormFactorTable;
import galveRen.FormFactorTable.FormFactorType;
import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.InteruptsModifier;
import galveRen.gui.SensorModifier;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload.ActionEntry;
import galveRen.payloads.configurations.LidModeConfigurationPayload.ActionInfo;
import galveRen.payloads.configurations.LidModeConfigurationPayload.PlmHallConfig;
import galveRen.payloads.configurations.LidModeConfigurationPayload.PlmSupportSensorType;
import galveRen.payloads.configurations.LidModeConfigurationPayload.TableEntry;

/**
 * The overridden methods let the GPIO dialog read, add and rewrite rows of interruptsTable, and
 * let callers open this editor, mark it modified and ask for its format name.
 */
public class LidModeConfiguration implements InterruptsModifierOpener, ConfigurationEditor {

	/**
	 * Mode ID 0 is reserved for the default mode. fillData hides rows with this ID, and saveData
	 * puts such a row first whenever the table has at least one row.
	 */
	private static final int DEFAULT_MODE_MODE_ID = 0;
	/**
	 * The default mode's entry and exit angle are both set to the payload's maximum angle.
	 */
	private static final int DEFAULT_MODE_ANGLE_VALUE = LidModeConfigurationPayload.ANGLE_MAX_VALUE;
	private static final int DEFAULT_MODE_OTHER_VALUE = 0;
	/**
	 * The time hysteresis value written into the default mode row that saveData builds.
	 */
	private static final int DEFAULT_MODE_TIME_HYSTERESIS_VALUE = 250;
	private static final int GPIO_PURPOSE_ID_COL_INDEX = 1;
	/**
	 * Index of the LCD direction column in configTable. The hall-state columns start right after
	 * it, at index 7, which is why saveData and the hall methods use 7 plus the hall index.
	 */
	private static final int LCD_DIRECTION_COL_INDEX = 6;
	/**
	 * Splits LCD directions into two groups for the overlap check in saveData. Values below it are
	 * always compared among themselves. Values at or above it are compared only for the MID form
	 * factor, and within that upper group this value matches any other.
	 */
	private static final int BOOK_MODE_LCD_DIRECTION = 3;

	/**
	 * Hands this window to child dialogs from inside anonymous listeners, where a bare this would
	 * name the listener object.
	 */
	private LidModeConfiguration _thisInstance = this;

	/**
	 * The payload being edited. Null means a new configuration: fillData loads nothing, and
	 * saveData creates the payload and registers it with the sensor and the parent.
	 */
	private LidModeConfigurationPayload _payload = null;
	/**
	 * One entry per hall sensor. Entry i matches row i of tblHallConfig and column 7 + i of
	 * configTable. The list is stored into the payload on save.
	 */
	ArrayList<PlmHallConfig> _hallConfig = new ArrayList<LidModeConfigurationPayload.PlmHallConfig>();
	/**
	 * The sensor that owns the payload. Its GPIO purposes name the purpose column, and when there
	 * is no parent it receives the GpioPayload on save.
	 */
	private Sensor _sensor = null;

	protected Shell shlLidMode;

	private Table configTable;
	private Table actionTable;
	private Display display;

	private Button btnConfigurationLineDelete;
	private Button btnConfigurationEditEntry;
	private Button btnDeleteAction;
	private Button btnAddAction;
	private Button btnEditAction;
	/**
	 * Set through setModified by deletions and child dialogs, and cleared by fillData and
	 * saveData. While it is true, closing the shell asks for confirmation.
	 */
	private boolean _modified = false;
	private Button btnAddEntry;
	private Table interruptsTable;
	private Table tblHallConfig;
	private Button btnAddGpio;
	private Button btnEditGpio;
	private Button btnRemoveGpio;
	private Button btnEditHall;
	private Button btnDeleteHall;
	private Button btnAddHall;
	/**
	 * Viewer over configTable. addHallConfig appends a hall-state column through it, and the hall
	 * methods reach those columns through its table.
	 */
	TableViewer tableViewer;
	/**
	 * The sensor editor that opened this window. When it is null, fillData loads no GPIO rows and
	 * saveData writes the rows into the sensor's GpioPayload instead.
	 */
	private SensorModifier _parent;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// With no parent, payload or sensor, fillData returns at once, so every table starts
			// empty.
			LidModeConfiguration window = new LidModeConfiguration(null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the configuration window.
	 * @param parent - sensor editor pointer.
	 * @param payload - the payload to edit.
	 * @param sensor - the instance to edit.
	 */
	public LidModeConfiguration(SensorModifier parent, LidModeConfigurationPayload payload, Sensor sensor) {
		// Only stores the references. No widget exists until open calls createContents.
		_payload = payload;
		_sensor = sensor;
		_parent = parent;
	}

	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		// Display.getDefault returns the display of the calling thread and creates it on first
		// use.
		display = Display.getDefault();
		// Widgets are built before the store is loaded, so the error box below has a parent shell.
		createContents();		
		try{
			// fillData, saveData and the hall methods look up actions and hall sensor types in
			// this store.
			infoStore = InformationStore.getInstance();
		}catch(Exception e){			
			MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Cannot load file");
			messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
			messageBox.open();
			// Returns without opening the shell or running the loop, so the window never appears
			// and nothing is loaded.
			return;			
		}		
		// Rows are loaded before the shell is shown. fillData also ends by clearing _modified.
		fillData();	
		shlLidMode.open();
		shlLidMode.layout();
		// Blocks the caller until the shell is disposed by Save and Close, Cancel or the close
		// box, all of which pass through the shellClosed listener.
		while (!shlLidMode.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Override
	public void setModified(){
		// Child dialogs and the delete handlers call this after each change, so closing afterwards
		// asks before the edits are thrown away.
		_modified = true;
	}

	/**
	 * Method that fills the table with the entries from the payload.
	 */
	public void fillData(){
		// Without a payload there is nothing to load, and _modified keeps its current value.
		if (_payload == null)
			return;

		// Empties these three tables so that repeated calls do not duplicate their rows.
		configTable.removeAll();
		interruptsTable.removeAll();
		actionTable.removeAll();
		ArrayList<TableEntry> tableEntries = _payload.getTableEntries();
		ArrayList<ActionEntry> actionEntries = _payload.getActionEntries();

		// Hall sensors are loaded first. Each call appends a hall-state column and an entry to
		// _hallConfig, and the row loop below uses _hallConfig.size() as the number of hall cells
		// per row.
		for(int i = 0 ; i < _payload.getPlmHallConfig().size() ; i++){
			addHallConfig(((PlmHallConfig) _payload.getPlmHallConfig().get(i)).instanceId, ((PlmHallConfig) _payload.getPlmHallConfig().get(i)).sensorName);
		}
		for (TableEntry tableEntry : tableEntries){
			// skip the default mode, it is added again when saving
			if (tableEntry.modeId == DEFAULT_MODE_MODE_ID){
				continue;
			}

			// Cell order must match the configTable columns: mode ID, entry angle, exit angle,
			// entry tolerance, exit tolerance, time hysteresis, LCD direction, then one hall state
			// per sensor.
			ArrayList<String> tempArray = new ArrayList<String>();
			tempArray.add(String.valueOf(tableEntry.modeId));
			tempArray.add(String.valueOf(tableEntry.entryAngle));
			tempArray.add(String.valueOf(tableEntry.exitAngle));
			tempArray.add(String.valueOf(tableEntry.t1Delta));
			tempArray.add(String.valueOf(tableEntry.t2Delta));
			tempArray.add(String.valueOf(tableEntry.th));
			tempArray.add(String.valueOf(tableEntry.lcdDirection));
			// Each stored hall state becomes a label. Any value other than the inactive and active
			// constants shows as Not Applicable, and saveData maps the three labels back to
			// values.
			for (int i = 0; i < _hallConfig.size(); i++) {
				if(tableEntry.hallStates[i] == LidModeConfigurationPayload.PLM_HALL_STATE_INACTIVE_VALUE)
					tempArray.add("Inactive");
				else if(tableEntry.hallStates[i] == LidModeConfigurationPayload.PLM_HALL_STATE_ACTIVE_VALUE)
					tempArray.add("Active");
				else
					tempArray.add("Not Applicable"); 
			}
			String[] data = new String[0];
			data = tempArray.toArray(data);
			addConfigurationLine(data);
		}

		// GPIO rows are copied from the parent editor in four text cells (purpose, purpose ID,
		// pin, mode), the same layout getLineValues reads.
		if (_parent != null){
			TableItem[] gpioLines = _parent.getGpioInfo().getAllGpioLines();

			for (TableItem gpioEntry : gpioLines){
				String[] data = {String.valueOf(gpioEntry.getText(0)), String.valueOf(gpioEntry.getText(1)), String.valueOf(gpioEntry.getText(2)),gpioEntry.getText(3)};
				addGpioLine(data);
			}
		}

		// Actions whose stored value is unknown to the information store get no row, so a later
		// save leaves them out of the payload.
		for (ActionEntry actionEntry : actionEntries){
			ActionInfo actionInfo = infoStore.getPlmActionById(actionEntry.value);
			if(actionInfo != null){

			// Actions that need no GPIO show a dash. checkActionValues treats a dash as clashing
			// with any purpose ID for the same mode, and saveData skips parsing it.
			String gpioPurposeId = (actionInfo.needGpio) ? String.valueOf(actionEntry.gpioPurposeId) : "-";
			String[] data = {String.valueOf(actionEntry.mode), gpioPurposeId, actionInfo.name};

			addActionLine(data);
			}
		}

		// Loading is not an edit, so the window starts in the unmodified state even though the add
		// methods ran.
		_modified = false;
	}

	/**
	 * Method called when we're saving the data.
	 * Creates a new payload entry if needed.
	 */
	public void saveData(){
		// Set only when no payload existed. The new payload is then registered with the sensor and
		// the parent at the end.
		boolean newConfiguration = false;

		// Only reported here. The form factor lookup below treats a missing file as non-MID.
		if(DataStore.getInstance().getCurrentPdtFile() == null ){
			System.err.println("null PDT file");
		}

		//create two structures on the configuration items
		ArrayList<TableEntry> tableEntries = new ArrayList<TableEntry>();
		ArrayList<ActionEntry> actionEntries = new ArrayList<ActionEntry>();

		//if there is at least one line then we add the default mode to the table
		if (configTable.getItemCount() > 0){
			// Default mode row: ID 0, entry and exit at the maximum angle, both tolerances and the
			// LCD direction 0, hysteresis 250. Being first, it is also checked against every user
			// mode whose LCD direction is below BOOK_MODE_LCD_DIRECTION.
			TableEntry tableEntry = new TableEntry();
			tableEntry.modeId = DEFAULT_MODE_MODE_ID;
			tableEntry.entryAngle = DEFAULT_MODE_ANGLE_VALUE;
			tableEntry.exitAngle = DEFAULT_MODE_ANGLE_VALUE;
			tableEntry.t1Delta = DEFAULT_MODE_OTHER_VALUE;
			tableEntry.t2Delta = DEFAULT_MODE_OTHER_VALUE;
			tableEntry.th = DEFAULT_MODE_TIME_HYSTERESIS_VALUE;
			tableEntry.lcdDirection = DEFAULT_MODE_OTHER_VALUE;
			tableEntries.add(tableEntry);
		}
		
		// Each row is parsed back from its cell text. Integer.valueOf throws NumberFormatException
		// if a numeric cell holds anything else.
		for (int i = 0 ; i < configTable.getItemCount() ; i++){
			TableItem configTableItem = configTable.getItem(i);
			TableEntry tableEntry = new TableEntry();

			tableEntry.modeId = Integer.valueOf(configTableItem.getText(0));
			tableEntry.entryAngle = Integer.valueOf(configTableItem.getText(1));
			tableEntry.exitAngle = Integer.valueOf(configTableItem.getText(2));
			tableEntry.t1Delta = Integer.valueOf(configTableItem.getText(3));
			tableEntry.t2Delta = Integer.valueOf(configTableItem.getText(4));
			tableEntry.th = Integer.valueOf(configTableItem.getText(5));

			tableEntry.lcdDirection = Integer.valueOf(configTableItem.getText(LCD_DIRECTION_COL_INDEX));
			// Hall cells start at column 7, one per _hallConfig entry and in the same order. Any
			// label other than Inactive or Active is stored as not applicable.
			for(int j = 0 ; j < _hallConfig.size() ; j++){
				String currentHallState = configTableItem.getText(7 + j);
				if(currentHallState.equals("Inactive"))
					tableEntry.hallStates[j] = LidModeConfigurationPayload.PLM_HALL_STATE_INACTIVE_VALUE;
				else if(currentHallState.equals("Active"))
					tableEntry.hallStates[j] = LidModeConfigurationPayload.PLM_HALL_STATE_ACTIVE_VALUE;
				else
					tableEntry.hallStates[j] = LidModeConfigurationPayload.PLM_HALL_STATE_NOT_APPLICABLE_VALUE; 
			}
			tableEntries.add(tableEntry);
		}

		// Null when no PDT file is loaded. Then pairs with LCD direction at or above
		// BOOK_MODE_LCD_DIRECTION are never compared.
		FormFactorTable formFactorTable = (DataStore.getInstance().getCurrentPdtFile() == null) ? null : DataStore.getInstance().getCurrentPdtFile().getFormFactorTable();
		//we check if there are duplicate hall combinations for the same angle limitation
		
		for (int i = 0 ; i < tableEntries.size() ; i++){
			// Every unordered pair of entries is visited once, with i before j in table order,
			// including the default row at index 0.
			for(int j = i+1 ; j < tableEntries.size() ; j++){
				// Both directions below BOOK_MODE_LCD_DIRECTION: the pair is skipped only if the
				// directions differ and neither is 0. For example, 1 and 2 are skipped, 1 and 1
				// are compared, and 0 and 2 are compared.
				if (tableEntries.get(i).lcdDirection < BOOK_MODE_LCD_DIRECTION && tableEntries.get(j).lcdDirection < BOOK_MODE_LCD_DIRECTION) {
					if(tableEntries.get(i).lcdDirection != tableEntries.get(j).lcdDirection && tableEntries.get(i).lcdDirection != 0 && tableEntries.get(j).lcdDirection != 0) 
						continue;
				}
				else if (formFactorTable != null && formFactorTable.getFormFactorType() == FormFactorType.MID && tableEntries.get(i).lcdDirection >= BOOK_MODE_LCD_DIRECTION && tableEntries.get(j).lcdDirection >= BOOK_MODE_LCD_DIRECTION) {
				    // Both directions at or above BOOK_MODE_LCD_DIRECTION on a MID form factor:
				    // the pair is skipped if they differ and neither is 3. For example, 3 and 4
				    // are compared, 4 and 5 are skipped. Mixed groups and non-MID upper pairs fall
				    // to the final continue.
				    if (tableEntries.get(i).lcdDirection != tableEntries.get(j).lcdDirection && tableEntries.get(i).lcdDirection != BOOK_MODE_LCD_DIRECTION && tableEntries.get(j).lcdDirection != BOOK_MODE_LCD_DIRECTION) 
				    	continue;
				}
				else
					continue;
				// The hall combinations count as equal unless some sensor has two different
				// concrete states. Not Applicable on either side matches anything, so Active/NA
				// matches Active/Inactive, but Active/Active does not match Inactive/Active.
				boolean isHallStatesAllSame = true;
				// Only indices present in both arrays are compared.
				for(int k = 0 ; k < tableEntries.get(i).hallStates.length && k < tableEntries.get(j).hallStates.length; k++){
					if(tableEntries.get(i).hallStates[k] != LidModeConfigurationPayload.PLM_HALL_STATE_NOT_APPLICABLE_VALUE && tableEntries.get(j).hallStates[k] != LidModeConfigurationPayload.PLM_HALL_STATE_NOT_APPLICABLE_VALUE && tableEntries.get(i).hallStates[k] != tableEntries.get(j).hallStates[k]){
						isHallStatesAllSame = false;
						break;
					}
				}
				if(isHallStatesAllSame){
					// Row j is covered by row i when j's entry angle is at least i's entry angle
					// minus i's entry tolerance and j's exit angle is at most i's exit angle plus
					// i's exit tolerance. Example: i is 30..120 with tolerances 5 and 5, j is
					// 40..110; 40 >= 25 and 110 <= 125, so the save stops here.
					if(		tableEntries.get(j).entryAngle >= tableEntries.get(i).entryAngle - tableEntries.get(i).t1Delta &&
							tableEntries.get(j).exitAngle <= tableEntries.get(i).exitAngle + tableEntries.get(i).t2Delta ){

						MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_ERROR | SWT.ABORT);
						messageBox.setText("Erro Message");
						messageBox.setMessage("The Mode ID: "+tableEntries.get(j).modeId+" is covered by Mode ID: "+tableEntries.get(i).modeId+" !");
						messageBox.open();
						// Nothing has been written yet, so returning keeps the window open with
						// the payload, GPIO data and _modified flag unchanged.
						return;
					}

					// The same test with the roles swapped, so coverage is reported whichever of
					// the two rows comes first in the table.
					if(		tableEntries.get(i).entryAngle >= tableEntries.get(j).entryAngle - tableEntries.get(j).t1Delta &&
							tableEntries.get(i).exitAngle <= tableEntries.get(j).exitAngle + tableEntries.get(j).t2Delta ){

						MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_ERROR | SWT.ABORT);
						messageBox.setText("Erro Message");
						messageBox.setMessage("The Mode ID: "+tableEntries.get(i).modeId+" is covered by Mode ID: "+tableEntries.get(j).modeId+" !");
						messageBox.open();
						return;
					}
				}
			}
		}

		// Actions are matched back to the store by the name in column 2. A row whose name is not
		// found is not saved.
		for (int i = 0 ; i < actionTable.getItemCount() ; i++){
			TableItem actionItem = actionTable.getItem(i);
			ActionInfo actionInfo = infoStore.getPlmActionByName(actionItem.getText(2));
			if(actionInfo != null){
				ActionEntry actionEntry = new ActionEntry();

				actionEntry.value = actionInfo.value;

				actionEntry.mode = Integer.valueOf(actionItem.getText(0));

				// The purpose cell holds a dash for actions without a GPIO, so it is parsed only
				// when the action needs one. Otherwise gpioPurposeId keeps the value set by the
				// ActionEntry constructor.
				if (actionInfo.needGpio){
					actionEntry.gpioPurposeId = Integer.valueOf(actionItem.getText(1));
				}

				actionEntries.add(actionEntry);
			}
		}

		// Created only after every check has passed, so a rejected save never creates or registers
		// a payload.
		if(_payload == null){
			_payload = new LidModeConfigurationPayload();
			newConfiguration = true;
		}

		_payload.setTableEntries(tableEntries);
		_payload.setActionEntries(actionEntries);
		// Hall configs are written together with the entries, so index k of each entry's
		// hallStates refers to the k-th saved sensor.
		_payload.setPlmHallConfig(_hallConfig);

		// With a parent editor, its GPIO table is cleared and refilled from interruptsTable. The
		// purpose ID, pin and mode are passed as cell text.
		if (_parent != null){
			_parent.getGpioInfo().clear();

			for(int i = 0 ; i < interruptsTable.getItemCount() ; i++){
				TableItem gpioItem = interruptsTable.getItem(i);
				_parent.getGpioInfo().addGpioToTable(gpioItem.getText(1), gpioItem.getText(2), gpioItem.getText(3));
			}
		}
		else{
			// Without a parent, _sensor is dereferenced here, so this path needs a sensor. The
			// rows go into its existing GpioPayload or into a new, empty one.
			GpioPayload gpioPayload = (GpioPayload) _sensor.getPayloadByClass(GpioPayload.class);

			if(gpioPayload == null){
				gpioPayload = new GpioPayload(new ArrayList<GpioPayload.Gpio>());
			}

			for(int i = 0 ; i < interruptsTable.getItemCount() ; i++){
				TableItem gpioItem = interruptsTable.getItem(i);
				int mode;
				try{
					// The mode cell may hold a number or a mode name. A name is converted to its
					// ID by the information store.
					mode = Integer.valueOf(gpioItem.getText(3));
				}catch(NumberFormatException e){
					mode = infoStore.getGpioModeId(gpioItem.getText(3));
				}

				// The purpose ID and pin cells must be numeric, otherwise Integer.valueOf throws
				// NumberFormatException.
				gpioPayload.addGpio(Integer.valueOf(gpioItem.getText(1)), Integer.valueOf(gpioItem.getText(2)), mode);
			}

			// A new GpioPayload is attached only when there are rows and the sensor had none. An
			// existing payload was filled in place above.
			if(interruptsTable.getItemCount() > 0 && _sensor.getPayloadByClass(GpioPayload.class) == null){
				_sensor.addPayload(gpioPayload);
			}
		}

		// A newly created payload is added to the sensor and announced to the parent, so both see
		// the new configuration.
		if(newConfiguration){
			if (_sensor != null){
				_sensor.addPayload(_payload);
			}

			if (_parent != null){
				_parent.addNewConfiguration(_payload);
			}
		}

		// Cleared before close so the shellClosed listener does not ask about losing changes that
		// were just saved.
		_modified = false;

		if (_parent != null){
			// The parent's own state changed (its payload and GPIO table), so it is flagged as
			// modified too.
			_parent.setModified();
		}

		// close fires shellClosed. With _modified false the shell is disposed, which ends the loop
		// in open.
		shlLidMode.close();
	}

	/**
	 * Open the GPIO modifier to add a GPIO Line.
	 */
	public void addGPIO(){
		// The dialog reads and writes interruptsTable through this class's
		// InterruptsModifierOpener methods.
		InteruptsModifier interMod = new InteruptsModifier(this, _sensor);

		//clear current selection
		interruptsTable.deselectAll();

		//open the interrupts editor
		interMod.open();
	}

	/**
	 * Open the GPIO modifier to edit the currently selected GPIO Line.
	 */
	public void editGPIO(){
		// A GPIO row cannot be edited while an action refers to its purpose ID. Column 1 is
		// compared as text in both tables.
		TableItem[] selectedItems = interruptsTable.getSelection();

		for(int i = 0; i < selectedItems.length; i++){
			for(int j = 0; j < actionTable.getItemCount(); j++){
				if(actionTable.getItem(j).getText(1).equals(selectedItems[i].getText(1))){
					MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_ERROR | SWT.ABORT);
					messageBox.setText("Cannot Edit The GPIO Row");
					messageBox.setMessage("The 'Action Table' contains an entry with the 'purpose' value of the modified entry. Please remove the entry from the action table first.");
					messageBox.open();
					return;
				}
			}
		}

		// Returns -1 when no row is selected, and then no dialog is opened.
		int selectedLine = interruptsTable.getSelectionIndex();

		if (selectedLine == -1){
			return;
		}

		InteruptsModifier interMod = new InteruptsModifier(this, _sensor, selectedLine);

		//open the interrupts editor
		interMod.open();
	}

	/**
	 * Remove the currently selected GPIO lines.
	 */
	public void removeGPIO(){
		// Removes every selected row. Edit and Delete are disabled because the selection is gone;
		// the delete button handler runs the action-table check before calling this.
		interruptsTable.remove(interruptsTable.getSelectionIndices());
		btnRemoveGpio.setEnabled(false);
		btnEditGpio.setEnabled(false);

		// Removing rows can bring the count back under the limit, which re-enables Add.
		refreshAddGpioEnablility();
	}

	/**
	 * Refreshes the buttons according to the table size.
	 */
	public void refreshButtonsAfterConfNumChange(){
		// Save requires at least one configuration row, and Add is disabled once the table reaches
		// MAX_ROWS_IN_CONF_TABLE. Called after rows are added or deleted.
		if(configTable.getItemCount() < 1){
			btnSaveAndClose.setEnabled(false);
		}else{
			btnSaveAndClose.setEnabled(true);
		}
		if(configTable.getItemCount() >= LidModeConfigurationPayload.MAX_ROWS_IN_CONF_TABLE){ // maximum entries for Configuration table is 15
			btnAddEntry.setEnabled(false);
		}else{
			btnAddEntry.setEnabled(true);
		}		
	}

	/**
	 * Disables the GPIO Add button once interruptsTable reaches MAX_ROWS_IN_GPIO_TABLE rows.
	 * Called after each GPIO row is added or removed.
	 */
	public void refreshAddGpioEnablility(){
		if (interruptsTable.getItemCount() >= LidModeConfigurationPayload.MAX_ROWS_IN_GPIO_TABLE){ // maximum number of GPIO entries is 15
			btnAddGpio.setEnabled(false);
		}else{
			btnAddGpio.setEnabled(true);
		}
	}

	/*
	 * Refreshes all action table related buttons.
	 */
	public void refreshActionButtonsEnablility(){
		//if the table has 64 or more values then disable the Add action button
		if(actionTable.getItemCount() >= LidModeConfigurationPayload.MAX_ROWS_IN_ACTION_TABLE){
			btnAddAction.setEnabled(false);
		}else{
			btnAddAction.setEnabled(true);
		}

		// Here Edit and Delete follow any non-empty selection, whereas the table's selection
		// listener enables Edit only for exactly one row.
		if (actionTable.getSelectionCount() == 0){
			btnEditAction.setEnabled(false);
			btnDeleteAction.setEnabled(false);
		}else{
			btnEditAction.setEnabled(true);
			btnDeleteAction.setEnabled(true);
		}
	}

	/**
	 * Hall table: Add stops at MAX_ROWS_IN_HALL_CONFIG_TABLE, and Edit and Delete need at least
	 * one selected row.
	 */
	public void refreshHallConfigButtonsEnablility(){
		//if the table has 6 or more hall configs then disable the Add hall button
		if(tblHallConfig.getItemCount() >= LidModeConfigurationPayload.MAX_ROWS_IN_HALL_CONFIG_TABLE){
			btnAddHall.setEnabled(false);
		}else{
			btnAddHall.setEnabled(true);
		}

		if (tblHallConfig.getSelectionCount() == 0){
			btnEditHall.setEnabled(false);
			btnDeleteHall.setEnabled(false);
		}else{
			btnEditHall.setEnabled(true);
			btnDeleteHall.setEnabled(true);
		}
	}

	/**
	 * Throws a RuntimeException carrying a user message when another row already has the mode ID
	 * in data[0]. The selected row is skipped so an edited row may keep its own ID. Add clears the
	 * selection first, so a new row is checked against all rows.
	 */
	public void checkNewConfiguration(String[] data){
		for (int i = 0 ; i < configTable.getItemCount() ; i++){
			//if the user selected the same row
			if(configTable.getSelectionIndex() == i){
				continue;
			}
			if(configTable.getItem(i).getText(0).equals(data[0])){
				throw new RuntimeException("The configuration table cannot contain two entries with the same mode ID.");
			}
		}
	}

	/**
	 * Appends a row whose cells follow the configTable column order, then refreshes Save and Add
	 * for the new count.
	 */
	public void addConfigurationLine(String[] data){
		TableItem item = new TableItem(configTable, SWT.NONE);
		item.setText(data);

		refreshButtonsAfterConfNumChange();
	}

	/**
	 * Appends a GPIO row in the order purpose, purpose ID, pin, mode, then re-checks the GPIO row
	 * limit.
	 */
	public void addGpioLine(String[] data) {
		TableItem item = new TableItem(interruptsTable, SWT.NONE);
		item.setText(data);

		refreshAddGpioEnablility();
	}

	/**
	 * Appends an action row in the order mode ID, purpose ID or dash, action name, then refreshes
	 * the action buttons.
	 */
	public void addActionLine(String[] data){
		TableItem item = new TableItem(actionTable, SWT.NONE);
		item.setText(data);

		refreshActionButtonsEnablility();
	}

	/**
	 * Registers one hall sensor in three places at once: a tblHallConfig row, a new last
	 * configTable column, and a PlmHallConfig appended to _hallConfig. This keeps row i, column 7
	 * + i and _hallConfig.get(i) pointing at the same sensor.
	 */
	public void addHallConfig(int instanceId, String sensorName){

		PlmHallConfig hallConfig = new LidModeConfigurationPayload.PlmHallConfig();
		TableItem item = new TableItem(tblHallConfig, SWT.NONE);
		// Creating the viewer column appends it as the last column of configTable.
		TableViewerColumn tbvcNewSensorType = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnNewSensorType = tbvcNewSensorType.getColumn();
		// One twentieth of the table's client width, the same unit as the resize handler; the new
		// column gets four units. Example: 800 pixels gives 40 per unit and a 160-pixel column.
		int oneWidth = configTable.getClientArea().width / 20;
		String headText = sensorName+"("+instanceId+")";
		// When the store does not know the name, sensorType keeps its default from PlmHallConfig.
		PlmSupportSensorType supportSensorType = infoStore.getPlmSupportSensorTypeByName(sensorName);
		if(supportSensorType != null)
			hallConfig.sensorType = supportSensorType.sensorType;
		/*
		Existing configuration entries get "Not Applicable" in the column of the newly added hall sensor.
		 */
		for(TableItem tbitmCurrentItem : configTable.getItems()){
			// getColumnCount() - 1 addresses the column created above, so only the new sensor's
			// cell changes in each existing row.
			tbitmCurrentItem.setText(configTable.getColumnCount() - 1, "Not Applicable");
		}
		hallConfig.instanceId = instanceId;
		hallConfig.sensorName = sensorName;
		_hallConfig.add(hallConfig);
		item.setText(0, sensorName);
		item.setText(1, Integer.toString(instanceId));
		// The shared handler stops the column from being narrowed below the minimal width.
		tblclmnNewSensorType.addControlListener(resizeColHandler);
		tblclmnNewSensorType.setText(headText);
		tblclmnNewSensorType.setWidth(oneWidth * 4);

		refreshHallConfigButtonsEnablility();
	}

	/**
	 * Renames the hall sensor at rowIndex in _hallConfig, in its tblHallConfig row and in the
	 * header of configTable column 7 + rowIndex. The hall states already entered in that column
	 * are kept.
	 */
	public void editHallConfig(int instanceId, String sensorName, int rowIndex){
		String headText = sensorName+"("+instanceId+")";
		PlmSupportSensorType supportSensorType = infoStore.getPlmSupportSensorTypeByName(sensorName);
		if (supportSensorType != null)
			_hallConfig.get(rowIndex).sensorType = supportSensorType.sensorType;
		_hallConfig.get(rowIndex).sensorName = sensorName;
		_hallConfig.get(rowIndex).instanceId = instanceId;
		tblHallConfig.getItem(rowIndex).setText(0, sensorName);
		tblHallConfig.getItem(rowIndex).setText(1, Integer.toString(instanceId));
		tableViewer.getTable().getColumn(7 + rowIndex).setText(headText); // hall state columns follow the seven fixed columns

	}

	public void deleteHallConfig(){
		int[] selectedIndices = tblHallConfig.getSelectionIndices();

		// remove from the highest index down so the remaining indices stay valid
		Arrays.sort(selectedIndices);
		// Example: with selection {1, 3}, index 3 is removed first and then 1. In the other order,
		// sensor 3 would already have shifted to index 2.
		for (int i = selectedIndices.length - 1; i >= 0; i--){
			tableViewer.getTable().getColumn(7 + selectedIndices[i]).dispose(); // hall state columns follow the seven fixed columns
			tblHallConfig.remove(selectedIndices[i]);
			_hallConfig.remove(selectedIndices[i]);
		}

		refreshHallConfigButtonsEnablility();
		// Dropping a column also discards the hall states held in it, so the window is marked
		// modified.
		setModified();
	}

	/**
	 * Throws a RuntimeException with a user message when the same sensor name and instance ID pair
	 * is already configured. No entry is skipped, including the one being edited.
	 */
	public void checkHallConfigValues (int instanceId, String sensorName){
		for(int i = 0; i < _hallConfig.size(); i++){
			if(_hallConfig.get(i).instanceId == instanceId 
					&& _hallConfig.get(i).sensorName.equals(sensorName)){
				throw new RuntimeException("An instance has already been selected for this Sensor Type.");
			}
		}
	}

	/**
	 * Overload for actions without a GPIO. A purpose ID of -1 makes any other action with this
	 * mode ID a clash and skips the GPIO lookup.
	 */
	public void checkActionValues(int modeId){
		checkActionValues(modeId, -1);
	}

	/**
	 * Throws a RuntimeException with a user message on the first problem found: a clashing action,
	 * a mode ID missing from configTable, or a purpose ID missing from interruptsTable. Returns
	 * normally when the action can be stored.
	 */
	public void checkActionValues(int modeId, int purposeId){
		TableItem actions[] = actionTable.getItems();
		for(int i = 0 ; i < actions.length ; i++){
			//if the user selected the same row
			if(i == actionTable.getSelectionIndex()){
				continue;
			}

			if(actions[i].getText(0).equals(String.valueOf(modeId))){
				if(purposeId==-1){
					throw new RuntimeException("An action has already been selected for this Mode ID.");
				}else{
					// With a purpose ID, a row with the same mode clashes if it has the same
					// purpose ID or has no GPIO (a dash). Example: mode 2 with purpose 5 clashes
					// with 2/5 and 2/-, but not with 2/6.
					if(actions[i].getText(1).trim().equals("-") || actions[i].getText(1).equals(String.valueOf(purposeId))){
						throw new RuntimeException("An action has already been selected for this Mode ID and GPIO Purpose ID pair.");
					}
				}
			}
		}

		//check the table to see if the mode ID does exist
		boolean notFound = true;
		TableItem configs[] = configTable.getItems();
		for(int i = 0 ; i < configs.length ; i++){
			if(configs[i].getText(0).equals(String.valueOf(modeId)) ){
				notFound = false;
				break;
			}
		}

		if(notFound){
			throw new RuntimeException("The Mode ID does not exist in the configuration table");
		}

		//check the table to see if the purpose ID does exist
		if(purposeId >= 0){
			notFound = true;
			TableItem gpios[] = interruptsTable.getItems();
			for(int i = 0 ; i < gpios.length ; i++){
				if(gpios[i].getText(1).equals(String.valueOf(purposeId)) ){
					notFound = false;
					break;
				}
			}

			if(notFound){
				throw new RuntimeException("The purpose ID does not exist in the GPIO table");
			}
		}
	}

	/**
	 * Method called to open the edition window to modify the values in the selected row.
	 */
	public void editConfigurationTableItem(){
		// A mode row that an action uses cannot be edited. The mode ID text in column 0 is
		// compared across both tables.
		TableItem[] selectedItems = configTable.getSelection();

		for(int i = 0; i < selectedItems.length; i++){
			for(int j = 0; j < actionTable.getItemCount(); j++){
				if(actionTable.getItem(j).getText(0).equals(selectedItems[i].getText(0))){
					MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_ERROR | SWT.ABORT);
					messageBox.setText("Cannot Edit The Configuration Row");
					messageBox.setMessage("The 'Action Table' contains an entry with the 'mode ID' of the modified entry. Please remove the entry from the action table first.");
					messageBox.open();
					return;
				}
			}
		}

		// The dialog works on one row, so zero or several selected rows open nothing.
		if(selectedItems.length != 1){
			return;
		}

		new LidModeConfigurationModifier(_thisInstance, selectedItems[0], _hallConfig).open();
	}

	/**
	 * Method called to open the edition window to modify the values in the selected row.
	 */
	public void editGpioTableItem(){
		// Opens the GPIO dialog on the single selected row; with no row or several rows selected
		// it does nothing.
		TableItem[] selectedItems = interruptsTable.getSelection();

		if(selectedItems.length != 1){
			return;
		}

		new InteruptsModifier(_thisInstance, _sensor, interruptsTable.indexOf(selectedItems[0])).open();
	}

	/**
	 * Method called to open the edition window to modify the values in the selected row.
	 */
	public void editActionTableItem(){
		// Opens the action dialog on the single selected row; with no row or several rows selected
		// it does nothing.
		TableItem[] selectedItems = actionTable.getSelection();

		if(selectedItems.length != 1){
			return;
		}

		new LidModeActionModifier(_thisInstance, selectedItems[0]).open();
	}

	/**
	 * Static function to choose a combo item based on its value and not its index.
	 * @param combo - the combo to check.
	 * @return the result of GuiUtils.chooseComboItemByValue for the combo.
	 */
	public static boolean chooseComboItemByValue(Combo combo) {
		return GuiUtils.chooseComboItemByValue(combo);
	}

	// delegate method for InterruptsModifierOpener interface
	@Override
	public int[] getGpioSelectionIndices() {

		// Lets the GPIO dialog see which interruptsTable rows are selected.
		return interruptsTable.getSelectionIndices();
	}

	@Override
	public int getGpioCount() {

		return interruptsTable.getItemCount();
	}

	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {

		// updateGpioLine reads the purposeID, pinNumber and modeGpio keys. It recomputes purpose
		// from the purpose ID instead of reading it.
		HashMap<String, String> res = new HashMap<String, String>();

		TableItem item = interruptsTable.getItem(lineIndex);

		res.put("purpose",		item.getText(0));
		res.put("purposeID",	item.getText(1));
		res.put("pinNumber",	item.getText(2));
		res.put("modeGpio",		item.getText(3));

		return res;
	}

	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {

                // The purpose name in column 0 is derived from the purpose ID through the sensor,
                // so purposeID must parse as an integer.
                this.addGpioLine(new String[]{
                                InteruptsModifier.getPurposeById(_sensor, Integer.valueOf(purposeID)),
                                String.valueOf(purposeID),
                                String.valueOf(pinNumber),
                                String.valueOf(modelGpio)});
	}

	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {

		TableItem item = interruptsTable.getItem(lineIndex);

		// The purpose name is recomputed from the new purpose ID, so it always matches column 1.
		item.setText(0, InteruptsModifier.getPurposeById(_sensor, Integer.valueOf(values.get("purposeID"))));
		item.setText(1, values.get("purposeID"));
		item.setText(2, values.get("pinNumber"));
		item.setText(3, values.get("modeGpio"));
	}

	@Override
	public Shell getShell() {

		return shlLidMode;
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// Application-modal shell with title, close and minimize decorations. No resize style is
		// given.
		shlLidMode = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN);
		shlLidMode.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				// Every close path, including Cancel and Save and Close, passes through here.
				// While _modified is set, choosing anything but OK sets doit to false and keeps
				// the window open.
				if(_modified){
					MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
					if (messageBox.open() != SWT.OK){
						event.doit = false;
						return;
					}
				}
			}
		});
		shlLidMode.setImage(SWTResourceManager.getImage(LidModeConfiguration.class, "/resources/Intel.ico"));
		shlLidMode.setText("Platform Lid Mode Configuration");
		// Three equal columns. The configuration group spans all three, and the GPIO, action and
		// hall groups share the next row.
		GridLayout shlLidModegridLayout = new GridLayout(3, true);
		shlLidModegridLayout.marginWidth = 10;
		shlLidModegridLayout.marginHeight = 10;
		shlLidModegridLayout.horizontalSpacing = 10;
		shlLidModegridLayout.verticalSpacing = 10;
		shlLidMode.setLayout(shlLidModegridLayout);

		Group grpTable = new Group(shlLidMode, SWT.NONE);
		grpTable.setText("Lid Mode Configuration Table");
		grpTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		GridLayout gridLayoutgrpTable = new GridLayout(3, false);
		gridLayoutgrpTable.marginWidth = 10;
		gridLayoutgrpTable.marginHeight = 10;
		gridLayoutgrpTable.horizontalSpacing = 10;
		gridLayoutgrpTable.verticalSpacing = 10;
		grpTable.setLayout(gridLayoutgrpTable);

		// MULTI selection allows deleting several rows at once. Edit still needs exactly one.
		tableViewer = new TableViewer(grpTable, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		configTable = tableViewer.getTable();
		configTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Edit needs exactly one selected row, Delete needs one or more.
				int itemsSelected = configTable.getSelectionCount();
				if (itemsSelected == 1){
					btnConfigurationEditEntry.setEnabled(true);
					btnConfigurationLineDelete.setEnabled(true);
				}else{
					btnConfigurationEditEntry.setEnabled(false);
					if (itemsSelected > 1){
						btnConfigurationLineDelete.setEnabled(true);
					}else{
						btnConfigurationLineDelete.setEnabled(false);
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
		configTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		configTable.setHeaderVisible(true);
		configTable.setLinesVisible(true);

		// The seven fixed columns below are indices 0 to 6 used by fillData and saveData. Hall
		// columns from addHallConfig follow them.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnModeId = tableViewerColumn.getColumn();
		tblclmnModeId.addControlListener(resizeColHandler);
		tblclmnModeId.setText("Mode ID");

		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnEntryAngle = tableViewerColumn_6.getColumn();
		tblclmnEntryAngle.addControlListener(resizeColHandler);
		tblclmnEntryAngle.setText("Entry Angle");

		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnExitAngle = tableViewerColumn_5.getColumn();
		tblclmnExitAngle.addControlListener(resizeColHandler);
		tblclmnExitAngle.setText("Exit Angle");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnDeltaT1 = tableViewerColumn_4.getColumn();
		tblclmnDeltaT1.addControlListener(resizeColHandler);
		tblclmnDeltaT1.setText("Entry Angle Tolerance");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnDeltaT2 = tableViewerColumn_3.getColumn();
		tblclmnDeltaT2.addControlListener(resizeColHandler);
		tblclmnDeltaT2.setText("Exit Angle Tolerance");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnTh = tableViewerColumn_2.getColumn();
		tblclmnTh.addControlListener(resizeColHandler);
		tblclmnTh.setText("Time Hysteresis");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnLcdDirection = tableViewerColumn_1.getColumn();
		tblclmnLcdDirection.addControlListener(resizeColHandler);
		tblclmnLcdDirection.setText("LCD Direction");
		
		configTable.addControlListener(
				new ControlAdapter() {
					@Override
					public void controlResized (ControlEvent e) {
						// Twenty width units shared as 2+2+2+4+4+3+3 = 20 across the fixed
						// columns. Hall columns keep the width set when they were added, so with
						// hall sensors the table scrolls sideways.
						int oneWidth = configTable.getClientArea().width / 20;
						tblclmnModeId.setWidth(oneWidth * 2);
						tblclmnEntryAngle.setWidth(oneWidth * 2);
						tblclmnExitAngle.setWidth(oneWidth * 2);
						tblclmnDeltaT1.setWidth(oneWidth * 4);
						tblclmnDeltaT2.setWidth(oneWidth * 4);
						tblclmnTh.setWidth(oneWidth * 3);
						tblclmnLcdDirection.setWidth(oneWidth * 3);
					}
				}
				);

		btnAddEntry = new Button(grpTable, SWT.NONE);
		GridData gd_btnAddEntry = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnAddEntry.widthHint = GuiUtils.getButtonWidth(grpTable);
		btnAddEntry.setLayoutData(gd_btnAddEntry);
		btnAddEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clearing the selection makes checkNewConfiguration compare the new row against
				// every existing row.
				configTable.setSelection(new int [0]);
	                        new LidModeConfigurationModifier(_thisInstance, null, _hallConfig).open();
			}
		});
		btnAddEntry.setText("Add");

		btnConfigurationEditEntry = new Button(grpTable, SWT.NONE);
		GridData gd_btnEditEntry = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_btnEditEntry.widthHint = GuiUtils.getButtonWidth(grpTable);
		btnConfigurationEditEntry.setLayoutData(gd_btnEditEntry);
		btnConfigurationEditEntry.setEnabled(false);
		btnConfigurationEditEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				editConfigurationTableItem();
			}
		});
		btnConfigurationEditEntry.setText("Edit");

		btnConfigurationLineDelete = new Button(grpTable, SWT.NONE);
		btnConfigurationLineDelete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridData gd_btnDeleteEntry = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnDeleteEntry.widthHint = GuiUtils.getButtonWidth(grpTable);
		btnConfigurationLineDelete.setLayoutData(gd_btnDeleteEntry);
		btnConfigurationLineDelete.setEnabled(false);
		btnConfigurationLineDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The indices are read before the check but used only after it passes.
				int[] selectedIndices = configTable.getSelectionIndices();

				TableItem[] selectedItems = configTable.getSelection();

				// The whole deletion is refused if any selected mode ID is used by an action.
				for(int i = 0; i < selectedItems.length; i++){
					for(int j = 0; j < actionTable.getItemCount(); j++){
						if(actionTable.getItem(j).getText(0).equals(selectedItems[i].getText(0))){
							MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_ERROR | SWT.ABORT);
							messageBox.setText("Cannot Delete The Configuration Row");
							messageBox.setMessage("The 'Action Table' contains an entry with the 'mode ID' of one of the deleted entries. Please remove the entry from the action table first.");
							messageBox.open();
							return;
						}
					}
				}

				if (selectedIndices.length > 0) {
					configTable.remove(selectedIndices);
				}
				btnConfigurationEditEntry.setEnabled(false);
				btnConfigurationLineDelete.setEnabled(false);

				refreshButtonsAfterConfNumChange();

				setModified();
			}
		});
		btnConfigurationLineDelete.setText("Delete");

		Label lblAfterSavingAn = new Label(grpTable, SWT.NONE);
		lblAfterSavingAn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		lblAfterSavingAn.setText("* A default mode with mode ID 0 is automatically added to the table for undetected states.");

		Group grpInterrupts = new Group(shlLidMode, SWT.NONE);
		grpInterrupts.setLayout(new GridLayout(3, false));
		grpInterrupts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpInterrupts.setText("GPIO");

		TableViewer tableViewer_2 = new TableViewer(grpInterrupts, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		interruptsTable = tableViewer_2.getTable();
		interruptsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		interruptsTable.setLinesVisible(true);
		interruptsTable.setHeaderVisible(true);
		// Delete is enabled for any selection and Edit only for exactly one row. With nothing
		// selected, neither button changes here.
		interruptsTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(interruptsTable.getSelectionCount() > 0){
					btnRemoveGpio.setEnabled(true);
					if(interruptsTable.getSelectionCount() == 1){
						btnEditGpio.setEnabled(true);
					}else{
						btnEditGpio.setEnabled(false);
					}
				}
			}
		});
		interruptsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double click goes through editGPIO, so the action-table check applies as it
				// does for the Edit button.
				editGPIO();
			}
		});

		TableColumn tblclmnPurposeName = new TableColumn(interruptsTable, SWT.NONE);
		tblclmnPurposeName.addControlListener(resizeColHandler);
		tblclmnPurposeName.setText("Purpose");

		TableColumn tblclmnPurposeId = new TableColumn(interruptsTable, SWT.NONE);
		tblclmnPurposeId.addControlListener(resizeColHandler);
		tblclmnPurposeId.setText("Purpose ID");

		TableColumn tblclmnGPIOID = new TableColumn(interruptsTable, SWT.NONE);
		tblclmnGPIOID.addControlListener(resizeColHandler);
		tblclmnGPIOID.setText("ISS GPIO ID");

		TableColumn tblclmnMode = new TableColumn(interruptsTable, SWT.NONE);
		tblclmnMode.addControlListener(resizeColHandler);
		tblclmnMode.setText("Mode");

		interruptsTable.addControlListener(
				new ControlAdapter() {
					@Override
					public void controlResized (ControlEvent e) {
						// Four equal column widths from the table's client width.
						int oneWidth = interruptsTable.getClientArea().width / 4;
						tblclmnPurposeName.setWidth(oneWidth);
						tblclmnPurposeId.setWidth(oneWidth);
						tblclmnGPIOID.setWidth(oneWidth);
						tblclmnMode.setWidth(oneWidth);
					}
				}
				);

		btnAddGpio = new Button(grpInterrupts, SWT.NONE);
		GridData gd_btnAddGpio = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
		gd_btnAddGpio.widthHint = GuiUtils.getButtonWidth(grpInterrupts);
		btnAddGpio.setLayoutData(gd_btnAddGpio);
		btnAddGpio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addGPIO();
			}
		});
		btnAddGpio.setText("Add");

		btnEditGpio = new Button(grpInterrupts, SWT.NONE);
		GridData gd_btnEditGpio = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
		gd_btnEditGpio.widthHint = GuiUtils.getButtonWidth(grpInterrupts);
		btnEditGpio.setLayoutData(gd_btnEditGpio);
		btnEditGpio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editGPIO();
			}
		});
		btnEditGpio.setText("Edit");
		btnEditGpio.setEnabled(false);

		btnRemoveGpio = new Button(grpInterrupts, SWT.NONE);
		GridData gd_btnRemoveGpio = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnRemoveGpio.widthHint = GuiUtils.getButtonWidth(grpInterrupts);
		btnRemoveGpio.setLayoutData(gd_btnRemoveGpio);
		btnRemoveGpio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same guard as editGPIO: if any selected purpose ID is used by an action,
				// nothing is removed.
				TableItem[] selectedItems = interruptsTable.getSelection();

				for(int i = 0; i < selectedItems.length; i++){
					for(int j = 0; j < actionTable.getItemCount(); j++){
						if(actionTable.getItem(j).getText(1).equals(selectedItems[i].getText(1))){
							MessageBox messageBox = new MessageBox(shlLidMode, SWT.ICON_ERROR | SWT.ABORT);
							messageBox.setText("Cannot Delete The GPIO Row");
							messageBox.setMessage("The 'Action Table' contains an entry with the 'purpose' of one of the deleted entries. Please remove the entry from the action table first.");
							messageBox.open();
							return;
						}
					}
				}

				removeGPIO();
			}
		});
		btnRemoveGpio.setText("Delete");
		btnRemoveGpio.setEnabled(false);

		Group grpActions = new Group(shlLidMode, SWT.NONE);
		grpActions.setText("Action Table");
		grpActions.setLayout(new GridLayout(3, false));
		grpActions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewer tableViewer_1 = new TableViewer(grpActions, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		actionTable = tableViewer_1.getTable();
		actionTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		actionTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int itemsSelected = actionTable.getSelectionCount();
				if (itemsSelected == 1){
					btnEditAction.setEnabled(true);
					btnDeleteAction.setEnabled(true);
				}else{
					btnEditAction.setEnabled(false);
					if (itemsSelected > 1){
						btnDeleteAction.setEnabled(true);
					}else{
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

		TableColumn tblclmnModeId_1 = new TableColumn(actionTable, SWT.NONE);
		tblclmnModeId_1.addControlListener(resizeColHandler);
		tblclmnModeId_1.setText("Mode ID");

		TableColumn tblclmnGpioPurposeId = new TableColumn(actionTable, SWT.NONE);
		tblclmnGpioPurposeId.addControlListener(resizeColHandler);
		tblclmnGpioPurposeId.setText("GPIO Purpose ID");

		TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(tableViewer_1, SWT.NONE);
		TableColumn tblclmnGPIOValue = tableViewerColumn_7.getColumn();
		tblclmnGPIOValue.addControlListener(resizeColHandler);
		tblclmnGPIOValue.setText("Action");

		actionTable.addControlListener(
				new ControlAdapter() {
					@Override
					public void controlResized (ControlEvent e) {
						// Three equal column widths from the table's client width.
						int oneWidth = actionTable.getClientArea().width / 3;
						tblclmnModeId_1.setWidth(oneWidth);
						tblclmnGpioPurposeId.setWidth(oneWidth);
						tblclmnGPIOValue.setWidth(oneWidth);
					}
				}
				);

		btnAddAction = new Button(grpActions, SWT.NONE);
		GridData gd_btnAddAction = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnAddAction.widthHint = GuiUtils.getButtonWidth(grpActions);
		btnAddAction.setLayoutData(gd_btnAddAction);
		btnAddAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Deselecting makes checkActionValues compare the new action with every existing
				// row.
				actionTable.deselectAll();
				new LidModeActionModifier(_thisInstance, null).open();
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
				// No other table refers to action rows, so they are removed without a check.
				int[] selectedIndices = actionTable.getSelectionIndices();

				if (selectedIndices.length > 0) {
					actionTable.remove(selectedIndices);
				}
				refreshActionButtonsEnablility();
				setModified();
			}
		});
		btnDeleteAction.setText("Delete");

		Group grpHallConfig = new Group(shlLidMode, SWT.NONE);
		grpHallConfig.setText("Hall Config Table");
		grpHallConfig.setLayout(new GridLayout(3, false));
		grpHallConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewer tvHallConfig = new TableViewer(grpHallConfig, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tblHallConfig = tvHallConfig.getTable();
		tblHallConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tblHallConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int itemsSelected = tblHallConfig.getSelectionCount();
				if (itemsSelected == 1){
					btnEditHall.setEnabled(true);
					btnDeleteHall.setEnabled(true);
				}else{
					btnEditHall.setEnabled(false);
					if (itemsSelected > 1){
						btnDeleteHall.setEnabled(true);
					}else{
						btnDeleteHall.setEnabled(false);
					}
				}
			}
		});
		tblHallConfig.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// Edits only when exactly one hall row is selected, passing the item and its index
				// to the dialog.
				TableItem[] selectedItems = tblHallConfig.getSelection();

				if(selectedItems.length != 1){
					return;
				}

				new LidModeHallConfiguration(_thisInstance, selectedItems[0], tblHallConfig.getSelectionIndex()).open();
			}
		});
		tblHallConfig.setLinesVisible(true);
		tblHallConfig.setHeaderVisible(true);

		TableColumn tblclmnSensorType = new TableColumn(tblHallConfig, SWT.NONE);
		tblclmnSensorType.addControlListener(resizeColHandler);
		tblclmnSensorType.setText("SensorType");

		TableColumn tblclmnInstanceId = new TableColumn(tblHallConfig, SWT.NONE);
		tblclmnInstanceId.addControlListener(resizeColHandler);
		tblclmnInstanceId.setText("Instance ID");

		tblHallConfig.addControlListener(
				new ControlAdapter() {
					@Override
					public void controlResized (ControlEvent e) {
						// Sensor type gets two thirds of the width, instance ID one third.
						int oneWidth = tblHallConfig.getClientArea().width / 3;
						tblclmnSensorType.setWidth(oneWidth * 2);
						tblclmnInstanceId.setWidth(oneWidth);
					}
				}
				);

		btnAddHall = new Button(grpHallConfig, SWT.NONE);
		GridData gd_btnAddHall = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnAddHall.widthHint = GuiUtils.getButtonWidth(grpHallConfig);
		btnAddHall.setLayoutData(gd_btnAddHall);
		btnAddHall.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				tblHallConfig.deselectAll();
				// The limit is checked again here: at MAX_ROWS_IN_HALL_CONFIG_TABLE an error is
				// shown instead of the dialog. Adding passes a null item with index 0.
				if(tblHallConfig.getItemCount() < LidModeConfigurationPayload.MAX_ROWS_IN_HALL_CONFIG_TABLE) {
					new LidModeHallConfiguration(_thisInstance, null, 0).open();
				}else {
					GuiUtils.showErrorMessage(shlLidMode, "Error", "The hall config cannot exceed 6.");
				}
			}
		});
		btnAddHall.setText("Add");

		btnEditHall = new Button(grpHallConfig, SWT.NONE);
		GridData gd_btnEditHall = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnEditHall.widthHint = GuiUtils.getButtonWidth(grpHallConfig);
		btnEditHall.setLayoutData(gd_btnEditHall);
		btnEditHall.setEnabled(false);
		btnEditHall.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TableItem[] selectedItems = tblHallConfig.getSelection();

				if(selectedItems.length != 1){
					return;
				}

				new LidModeHallConfiguration(_thisInstance, selectedItems[0], tblHallConfig.getSelectionIndex()).open();
			}
		});
		btnEditHall.setText("Edit");

		btnDeleteHall = new Button(grpHallConfig, SWT.NONE);
		GridData gd_btnDeleteHall = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_btnDeleteHall.widthHint = GuiUtils.getButtonWidth(grpHallConfig);
		btnDeleteHall.setLayoutData(gd_btnDeleteHall);
		btnDeleteHall.setEnabled(false);
		btnDeleteHall.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				deleteHallConfig();
			}
		});
		btnDeleteHall.setText("Delete");

		Composite ButtonComposite = new Composite(shlLidMode, SWT.NONE);
		ButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		GridLayout gridLayoutButtonComposite = new GridLayout(2, false);
		ButtonComposite.setLayout(gridLayoutButtonComposite);

		// Its enabled state is updated by refreshButtonsAfterConfNumChange whenever configuration
		// rows are added or deleted.
		btnSaveAndClose = new Button(ButtonComposite, SWT.NONE);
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
				// Goes through shellClosed, which asks for confirmation while changes are unsaved.
				shlLidMode.close();
			}
		});
		btnCancel.setText("Cancel");

		((GridData) configTable.getLayoutData()).heightHint = GuiUtils.getPixelSizeHeight(configTable) * 10;
		((GridData) interruptsTable.getLayoutData()).heightHint = GuiUtils.getPixelSizeHeight(interruptsTable) * 10;
		((GridData) actionTable.getLayoutData()).heightHint = GuiUtils.getPixelSizeHeight(actionTable) * 10;

		// Size of 156 by 45 of the per-shell units that GuiUtils converts to pixels.
		shlLidMode.setSize(GuiUtils.getPixelSizeWidth(shlLidMode) * 156, GuiUtils.getPixelSizeHeight(shlLidMode) * 45);
		// Places the shell at the location GuiUtils computes from the shell and the display.
		shlLidMode.setLocation(GuiUtils.getMiddleLocation(shlLidMode, display));
	}

	@Override
	public String getConfigurationFormatName(){
		// A fixed name, the same text as the shell title.
		return "Platform Lid Mode Configuration";
	}

	/**
	 * Set in open before fillData runs. fillData, saveData, the hall methods and the GPIO mode
	 * lookup all read from it.
	 */
	private InformationStore infoStore = null;
	private Button btnSaveAndClose;

	/**
	 * Shared by every column in all four tables. After any resize, a column narrower than
	 * GuiUtils.MINIMAL_COL_WIDTH is widened back to it, so the proportional widths set by the
	 * table resize handlers never go below that floor.
	 */
	private ControlAdapter resizeColHandler = new ControlAdapter() {
		// Prevent the column from becoming too small by enforcing a minimum width
		@Override
		public void controlResized(ControlEvent event) {
			if (((TableColumn) event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH) {
				((TableColumn) event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
			}
		}
	};
}
