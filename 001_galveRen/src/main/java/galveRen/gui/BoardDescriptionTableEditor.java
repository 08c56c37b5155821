/*
 * Runs a modal SWT dialog that edits the list of I2C bus entries held by the current file's board
 * description table. Each entry has an instance ID plus a high count, low count and SDA hold value
 * for standard, fast and high speed. open builds the widgets, loads the bus list from the
 * DataStore and pumps events until the shell is disposed. Selecting a row copies that bus into the
 * spinners, and Save copies the spinners back into the selected bus or into a new one. OK writes
 * the list back to the table and the current file. Two flags track unsaved state: _busModified for
 * spinner edits not yet saved, which locks the table and the OK and Cancel buttons, and _modified
 * for list changes not yet committed, which makes closing the window ask for confirmation.
 */
package galveRen.gui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.I2cBoardDescriptionTable;
import galveRen.I2cBoardDescriptionTable.BusObject;
import galveRen.IMainWindow;

import resources.CustomSpinner;

public class BoardDescriptionTableEditor {
	private DataStore _dataStore;
	/**
	 * Set by Save and Delete, cleared by fillData and OK; the shell's close listener asks for
	 * confirmation only while it is true.
	 */
	private boolean _modified = false;
	/**
	 * True while spinner values differ from what was last loaded or saved; starts true but
	 * createContents clears it before any data is loaded.
	 */
	private boolean _busModified = true;
	/**
	 * Table rows map to this list by position, because refresh adds one row per element in list
	 * order, so a selection index doubles as a list index.
	 */
	private ArrayList<BusObject> _busObjects = new ArrayList<BusObject>();
	protected Shell shlIc;	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table table;
	private Display display;
	private CustomSpinner spnBusInstance;
	private CustomSpinner spnStdHct;
	private CustomSpinner spnStdLct;
	private CustomSpinner spnStdHold;
	private CustomSpinner spnFastHct;
	private CustomSpinner spnFastLct;
	private CustomSpinner spnFastHold;
	private CustomSpinner spnHighHct;
	private CustomSpinner spnHighLct;
	private CustomSpinner spnHighHold;
	private Group grpNote;
	private Group grpSelectedBusInformation;
	private I2cBoardDescriptionTable _i2cBdt;
	private Button btnDelete;
	private Button btnAdd;
	private Button btnOk;
	private Button btnCancel_1;
	private Label lblChooseOrAdd;
	private IMainWindow _parent;

	/**
	 * Runs the dialog with no DataStore and no parent; fillData then only shows the "Add a bus
	 * instance" hint.
	 */
	public static void main(String[] args) {
		try {
			BoardDescriptionTableEditor window = new BoardDescriptionTableEditor(null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public BoardDescriptionTableEditor(DataStore dataStore, IMainWindow parent) {
		this._dataStore = dataStore;
		this._parent = parent;
	}
	
	/**
	 * createContents must run before fillData, which reads the table, label and groups it creates;
	 * the loop blocks the caller until the shell is disposed.
	 */
	public void open() {
		display = Display.getDefault();
		createContents();
		
		fillData();
		
		shlIc.open();
		shlIc.layout();
		
		while (!shlIc.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public void fillData() {
		// Nothing is selected yet, so this shows the note group and hides the bus editor.
		setModifierVisiblity();
		if (_dataStore == null) {
			lblChooseOrAdd.setText("Add a bus instance to the list");
			return;
		}
		
		I2cBoardDescriptionTable i2cBdt = _dataStore.getCurrentPdtFile().getI2cBdt();
		// A file without an I2C table gets a fresh empty one, which OK later adds to the file.
		if (i2cBdt == null) {
			i2cBdt = new I2cBoardDescriptionTable();
		}
		this._i2cBdt = i2cBdt;
		_busObjects = _i2cBdt.getBuses();
		
		refresh();
		// Clears any edit state and re-enables the table and OK and Cancel buttons after loading.
		setBusModified(false);
		_modified = false;
	}
	
	/**
	 * Writes the ten spinner values into the selected bus, or into a new bus appended to the list
	 * when no row is selected, as after Add New Bus, whose refresh clears the selection.
	 */
	public void saveBus() {
		boolean newBus = false;
		BusObject bus = null;
		
		if (table.getSelectionIndex() >= 0) {
			bus = _busObjects.get(table.getSelectionIndex());
		}

		if (bus == null) {
			bus = new BusObject();
			newBus = true;
		}
		
		// Rejects an instance ID already used by any other entry; the entry being edited is
		// skipped so it may keep its own ID. Example: with IDs 0, 1, 2, editing ID 1 and setting
		// the spinner to 2 shows the error and writes nothing.
		for (BusObject otherBus : _busObjects) {
			if (!otherBus.equals(bus)) {
				if (spnBusInstance.getSelection() == otherBus.instanceId) {
					MessageBox messageBox = new MessageBox(shlIc, SWT.ICON_ERROR | SWT.ABORT);
					messageBox.setText("Invalid Bus Instance");
					messageBox.setMessage("The instance ID already exists. You cannot create 2 buses with the same instance ID.");						
					messageBox.open();
					return;
				}
			}
		}
		
		bus.instanceId = spnBusInstance.getSelection();
		bus.sdtSpeedHcnt = spnStdHct.getSelection();
		bus.stdSpeedLcnt = spnStdLct.getSelection();
		bus.stdSpeedSdaHold = spnStdHold.getSelection();
		bus.fastSpeedHcnt = spnFastHct.getSelection();
		bus.fastSpeedLcnt = spnFastLct.getSelection();
		bus.fastSpeedSdaHold = spnFastHold.getSelection();
		bus.highSpeedHcnt = spnHighHct.getSelection();
		bus.highSpeedLcnt = spnHighLct.getSelection();
		bus.highSpeedSdaHold = spnHighHold.getSelection();
		
		// Only a new bus is appended; an existing one was already changed in place through its
		// list reference.
		if (newBus) {
			_busObjects.add(bus);
		}
		
		// Rebuilding the table clears the selection, so the editor is hidden after saving.
		refresh();
		setModifierVisiblity(false);
	}

	public void refresh() {
		// reset table
		table.removeAll();
		btnDelete.setEnabled(false);
		
		// add rows to table
		for (I2cBoardDescriptionTable.BusObject bus : _busObjects) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { String.valueOf(bus.instanceId) });
		}
		
		// switch label for user guidance
		if (_busObjects.size() > 0) {
			lblChooseOrAdd.setText("Choose a bus instance from the list");
		}
		else {
			lblChooseOrAdd.setText("Add a bus instance to the list");			
		}
	}

	/**
	 * Prepares the editor for a new entry: it proposes the smallest non-negative instance ID not
	 * yet in use and zeroes every timing spinner.
	 */
	public void addNewBus() {
		int i;
		// Tries 0, 1, 2, ... until no bus has the candidate ID. Example: with IDs 0, 1, 3 it skips
		// 0 and 1 and stops at 2. The loop ends because the list is finite.
		for (i = 0; true; i++) {
			boolean skipCurr = false;
			for (BusObject bus : _busObjects) {
				if (bus.instanceId == i) {
					skipCurr = true;
					break;
				}
			}
			
			if (skipCurr) {
				continue;
			}
			
			break;
		}
		spnBusInstance.setSelection(i);
		spnStdHct.setSelection(0);
		spnStdLct.setSelection(0);
		spnStdHold.setSelection(0);
		spnFastHct.setSelection(0);
		spnFastLct.setSelection(0);
		spnFastHold.setSelection(0);
		spnHighHct.setSelection(0);
		spnHighLct.setSelection(0);
		spnHighHold.setSelection(0);		

		// Resets the flag after filling the spinners, so the proposed values don't count as
		// unsaved edits.
		setBusModified(false);
		// Clears the table selection so that saveBus later sees no selected row and appends a new
		// bus.
		refresh();
		setModifierVisiblity(true);		
	}

	/**
	 * Called from the table's selection listener. It can throw through onEntryExit when the user
	 * keeps unsaved edits, and in that case the spinners are left untouched.
	 */
	public void editBusEntry(SelectionEvent e) {
		if (table.getSelectionCount() == 0) {
			setModifierVisiblity(false);
			return;
		}
			
		onEntryExit();
		// Uses the selection index directly as a list index, relying on refresh keeping rows in
		// list order.
		BusObject bus = _busObjects.get(table.getSelectionIndex());
		spnBusInstance.setSelection(bus.instanceId);
		spnStdHct.setSelection(bus.sdtSpeedHcnt);
		spnStdLct.setSelection(bus.stdSpeedLcnt);
		spnStdHold.setSelection(bus.stdSpeedSdaHold);
		spnFastHct.setSelection(bus.fastSpeedHcnt);
		spnFastLct.setSelection(bus.fastSpeedLcnt);
		spnFastHold.setSelection(bus.fastSpeedSdaHold);
		spnHighHct.setSelection(bus.highSpeedHcnt);
		spnHighLct.setSelection(bus.highSpeedLcnt);
		spnHighHold.setSelection(bus.highSpeedSdaHold);	
		// Loading values into the spinners is not a user edit, so the modified state is cleared
		// afterwards.
		setBusModified(false);
		// The editor stays visible only when exactly one row is selected; selecting several rows
		// hides it, although Delete remains available.
		setModifierVisiblity();
	}

	/**
	 * Guards any action that would discard spinner edits. If the user answers No it throws, and
	 * each caller catches the exception, sets doit to false and abandons the action.
	 */
	public void onEntryExit() {
		if (_busModified) {
			MessageBox messageBox = new MessageBox(shlIc, SWT.ICON_WARNING | SWT.YES | SWT.NO);
			messageBox.setText("Unsaved Modification");
			messageBox.setMessage("Your last changes weren't saved. Are you sure that you want to continue?");
			int res = messageBox.open();
			if (res == SWT.NO) {
				throw new RuntimeException("The user has canceled the last action");
			}
		}
		setBusModified(false);
	}
	
	/**
	 * Shows the editor only for a single-row selection.
	 */
	public void setModifierVisiblity() {
		setModifierVisiblity(table.getSelectionCount() == 1);
	}
	
	/**
	 * Swaps the note group and the bus editor, which share the shell's right-hand grid cell.
	 * Setting exclude removes the hidden group from the layout so it takes no space, and the shell
	 * layout call then reflows both.
	 */
	public void setModifierVisiblity(boolean show) {
		GridData gridDataNote = ((GridData)grpNote.getLayoutData());
		gridDataNote.exclude = show;
		grpNote.setVisible(!show);
		
		GridData gridDataSelectedBusInformation = (GridData)grpSelectedBusInformation.getLayoutData();
		gridDataSelectedBusInformation.exclude = !show;
		grpSelectedBusInformation.setVisible(show);

		shlIc.layout();
	}

	/**
	 * While edits are unsaved, the table and the outer OK and Cancel buttons are disabled, so the
	 * user must save or cancel the entry before switching rows or leaving.
	 */
	private void setBusModified(boolean modified) {
		table.setEnabled(!modified);
		btnOk.setEnabled(!modified);
		btnCancel_1.setEnabled(!modified);
		
		this._busModified = modified;
	}
	
	protected void createContents() {
		// One listener is shared by all ten spinners; any text change marks the current entry as
		// modified.
		ModifyListener busModifyCallback = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				setBusModified(true);
			}
		};
		

		// Application-modal, so other windows of the application are blocked while the dialog is
		// open.
		shlIc = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.APPLICATION_MODAL);
		shlIc.setImage(SWTResourceManager.getImage(BoardDescriptionTableEditor.class, "/resources/Intel.ico"));
		shlIc.setText("I2C Board-Specific Configuration");
		// Two columns: the bus table on the left and, on the right, either the note group or the
		// bus editor.
		GuiUtils.setGridLayoutToComposite(shlIc, 2);
		
		Composite compositeTable = GuiUtils.addCompositeToComposite(shlIc, SWT.NONE, SWT.FILL, SWT.FILL, false, false, 1, 1, 1);
		Label lblBusInstance = GuiUtils.addLabelToComposite("Bus Instance:", compositeTable, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		// MULTI allows several rows to be selected so that Delete can remove them together.
		TableViewer tableViewer = new TableViewer(compositeTable, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnBusInstance = tableViewerColumn.getColumn();
		tblclmnBusInstance.setWidth(80);
		tblclmnBusInstance.setText("Bus Instance");
		
		btnAdd = GuiUtils.addButtonToComposite("Add New Bus", "", compositeTable, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1);
		btnDelete = GuiUtils.addButtonToComposite("Delete Bus", "", compositeTable, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1);
		
		grpNote = GuiUtils.addGroupToComposite("", shlIc, SWT.NONE, SWT.FILL, SWT.TOP, true, true, 1, 1, 1);
		lblChooseOrAdd = GuiUtils.addLabelToComposite("Choose a bus instance from the list", grpNote, SWT.SINGLE, SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		
		grpSelectedBusInformation = GuiUtils.addGroupToComposite("Selected Bus Information", shlIc, SWT.NONE, SWT.FILL, SWT.FILL, true, false, 1, 1, 2);
		Label lblBusInstanceNumber = GuiUtils.addLabelToComposite("Bus Instance Number:", grpSelectedBusInformation, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Each spinner's upper bound comes from the matching BusObject maximum constant.
		spnBusInstance = GuiUtils.addCustomSpinnerToComposite(BusObject.INSTANCE_ID_FIELD_MAX_VALUE, shlIc, grpSelectedBusInformation, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Group grpStandartSpeed = GuiUtils.addGroupToComposite("Standard Speed", grpSelectedBusInformation, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 2, 1, 3);		
		GuiUtils.addLabelToComposite("Clock:", grpStandartSpeed, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		GuiUtils.addLabelToComposite("Time in high state (ns):", grpStandartSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnStdHct = GuiUtils.addCustomSpinnerToComposite(BusObject.STD_SPEED_HCNT_FIELD_SIZE_MAX_VALUE, shlIc, grpStandartSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);		
		GuiUtils.addLabelToComposite("", grpStandartSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		GuiUtils.addLabelToComposite("Time in low state (ns):", grpStandartSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnStdLct = GuiUtils.addCustomSpinnerToComposite(BusObject.STD_SPEED_LCNT_FIELD_MAX_VALUE, shlIc, grpStandartSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		GuiUtils.addLabelToComposite("", grpStandartSpeed, SWT.SEPARATOR | SWT.HORIZONTAL, SWT.FILL, SWT.CENTER, true, false, 3, 1);
		GuiUtils.addLabelToComposite("Data:", grpStandartSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		GuiUtils.addLabelToComposite("SDA hold time (ns):", grpStandartSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnStdHold = GuiUtils.addCustomSpinnerToComposite(BusObject.STD_SPEED_SDA_HOLD_FIELD_MAX_VALUE, shlIc, grpStandartSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Group grpFastSpeed = GuiUtils.addGroupToComposite("Fast Speed", grpSelectedBusInformation, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 2, 1, 3);		
		GuiUtils.addLabelToComposite("Clock:", grpFastSpeed, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		GuiUtils.addLabelToComposite("Time in high state (ns):", grpFastSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnFastHct = GuiUtils.addCustomSpinnerToComposite(BusObject.FAST_SPEED_HCNT_FIELD_MAX_VALUE, shlIc, grpFastSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);		
		GuiUtils.addLabelToComposite("", grpFastSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		GuiUtils.addLabelToComposite("Time in low state (ns):", grpFastSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnFastLct = GuiUtils.addCustomSpinnerToComposite(BusObject.FAST_SPEED_LCNT_FIELD_MAX_VALUE, shlIc, grpFastSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		GuiUtils.addLabelToComposite("", grpFastSpeed, SWT.SEPARATOR | SWT.HORIZONTAL, SWT.FILL, SWT.CENTER, true, false, 3, 1);
		GuiUtils.addLabelToComposite("Data:", grpFastSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		GuiUtils.addLabelToComposite("SDA hold time (ns):", grpFastSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnFastHold = GuiUtils.addCustomSpinnerToComposite(BusObject.FAST_SPEED_SDA_HOLD_FIELD_MAX_VALUE, shlIc, grpFastSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Group grpHighSpeed = GuiUtils.addGroupToComposite("High Speed", grpSelectedBusInformation, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 2, 1, 3);		
		GuiUtils.addLabelToComposite("Clock:", grpHighSpeed, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		GuiUtils.addLabelToComposite("Time in high state (ns):", grpHighSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHighHct = GuiUtils.addCustomSpinnerToComposite(BusObject.HIGH_SPEED_HCNT_FIELD_MAX_VALUE, shlIc, grpHighSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);		
		GuiUtils.addLabelToComposite("", grpHighSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		GuiUtils.addLabelToComposite("Time in low state (ns):", grpHighSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHighLct = GuiUtils.addCustomSpinnerToComposite(BusObject.HIGH_SPEED_LCNT_FIELD_MAX_VALUE, shlIc, grpHighSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		GuiUtils.addLabelToComposite("", grpHighSpeed, SWT.SEPARATOR | SWT.HORIZONTAL, SWT.FILL, SWT.CENTER, true, false, 3, 1);
		GuiUtils.addLabelToComposite("Data:", grpHighSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		GuiUtils.addLabelToComposite("SDA hold time (ns):", grpHighSpeed, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnHighHold = GuiUtils.addCustomSpinnerToComposite(BusObject.HIGH_SPEED_SDA_HOLD_FIELD_MAX_VALUE, shlIc, grpHighSpeed, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);		
		
		Composite compositeBusInfoButton = GuiUtils.addCompositeToComposite(grpSelectedBusInformation, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 2, 1, 2);		
		Button btnSave = GuiUtils.addButtonToComposite("Save Bus Entry", "", compositeBusInfoButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeBusInfoButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlIc, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 2, 1, 2);
		btnOk = GuiUtils.addButtonToComposite("OK", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		btnCancel_1 = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		//
		// extra editor work
		//
		formToolkit.paintBordersFor(table);
		formToolkit.paintBordersFor(grpSelectedBusInformation);
		formToolkit.paintBordersFor(grpStandartSpeed);
		formToolkit.paintBordersFor(grpFastSpeed);
		formToolkit.paintBordersFor(grpHighSpeed);
		formToolkit.adapt(btnOk, true, true);
		formToolkit.adapt(btnCancel_1, true, true);

		//
		// fonts
		//
		table.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		lblBusInstance.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblChooseOrAdd.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		grpSelectedBusInformation.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblBusInstanceNumber.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpStandartSpeed.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpFastSpeed.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		grpHighSpeed.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		
		//
		// listeners and bindings
		//
		shlIc.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				// Only a list with uncommitted changes triggers the prompt; choosing anything
				// other than OK cancels the close.
				if (_modified) {
					MessageBox messageBox = new MessageBox(shlIc, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing without saving");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");						
					if (messageBox.open() != SWT.OK) {
						event.doit = false;
					}					
				}
			}
		});	
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// An exception here means the user kept unsaved edits in onEntryExit, so the
				// Delete button state is left as it was.
				try {
					editBusEntry(event);
					
				} catch (Exception e) {
					event.doit = false;
					return;
				}
				if (table.getSelectionCount() == 0) {
					btnDelete.setEnabled(false);
				}
				else {
					btnDelete.setEnabled(true);	
				}
			}
		});	
		spnBusInstance.addModifyListener(busModifyCallback);	
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					onEntryExit();
					
				} catch (Exception e) {
					event.doit = false;
					return;
				}
				
				addNewBus();
			}
		});
		btnDelete.setEnabled(false);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (table.getSelectionCount() == 0) {
					return;
				}
				ArrayList<BusObject> toRemove = new ArrayList<BusObject>();
				int[] removedIndices = table.getSelectionIndices(); 
				// Objects are collected before anything is removed, because removing by index
				// would shift later indices. Example: selecting rows 0 and 2 of [a, b, c] collects
				// a and c and leaves [b].
				for (int i = 0; i < table.getSelectionCount(); i++) {
					toRemove.add(_busObjects.get(removedIndices[i]));
				}
				_busObjects.removeAll(toRemove);
				_modified = true;
				setModifierVisiblity(false);
				btnDelete.setEnabled(false);
				refresh();
			}
		});	
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				saveBus();
				// Runs even when saveBus returned early on a duplicate ID, so both flags are set
				// after every click.
				setBusModified(false);
				_modified = true;
			}
		});
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Cancel only hides the editor. The spinner values are not restored; they are
				// reloaded the next time a row is selected or Add New Bus is used.
				try {
					onEntryExit();
					
				} catch (Exception e) {
					event.doit = false;
					return;
				}
				
				setModifierVisiblity(false);
			}
		});		
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Commits the edited list and registers the table with the current file. _modified
				// is cleared first so that the close listener does not ask again.
				_i2cBdt.setBuses(_busObjects);
				_dataStore.getCurrentPdtFile().addBdtObject(_i2cBdt);
				_modified = false;
				_parent.setModified();
				shlIc.close();
			}
		});	
		btnCancel_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Closing runs the shell listener, which asks before discarding uncommitted list
				// changes.
				shlIc.close();
			}
		});	
		spnStdHct.addModifyListener(busModifyCallback);
		spnStdLct.addModifyListener(busModifyCallback);
		spnStdHold.addModifyListener(busModifyCallback);
		spnFastHct.addModifyListener(busModifyCallback);
		spnFastLct.addModifyListener(busModifyCallback);
		spnFastHold.addModifyListener(busModifyCallback);
		spnHighHct.addModifyListener(busModifyCallback);
		spnHighLct.addModifyListener(busModifyCallback);
		spnHighHold.addModifyListener(busModifyCallback);
		
		//
		// adjust layout
		//
		int spinnerMinWidth = (int)(1.5 * GuiUtils.getButtonWidth(btnSave));
		int longButtonMinWidth = (int)(1.5 * GuiUtils.getButtonWidth(btnSave));
		int shortButtonMinWidth = GuiUtils.getButtonWidth(btnSave);
		// The table gets ten times GuiUtils.getPixelSizeHeight of the table, used as both its
		// minimum height and its height hint.
		int tableMinHeight = 10 * GuiUtils.getPixelSizeHeight(table);
		((GridData)spnBusInstance.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnStdHct.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnStdLct.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnStdHold.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnFastHct.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnFastLct.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnFastHold.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnHighHct.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnHighLct.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)spnHighHold.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)btnSave.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)btnOk.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)btnCancel_1.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)table.getLayoutData()).minimumHeight = tableMinHeight;
		((GridData)table.getLayoutData()).heightHint = tableMinHeight;
		// Clears the initial true value once all listeners are attached; in the no-DataStore case
		// this is the only place it is cleared, because fillData returns early.
		_busModified = false;
		
		((GridLayout)grpStandartSpeed.getLayout()).marginHeight = 0;
		((GridLayout)grpStandartSpeed.getLayout()).marginWidth = 0;
		((GridLayout)grpStandartSpeed.getLayout()).verticalSpacing = 5;		
		((GridLayout)grpFastSpeed.getLayout()).marginHeight = 0;
		((GridLayout)grpFastSpeed.getLayout()).marginWidth = 0;
		((GridLayout)grpFastSpeed.getLayout()).verticalSpacing = 5;		
		((GridLayout)grpHighSpeed.getLayout()).marginHeight = 0;
		((GridLayout)grpHighSpeed.getLayout()).marginWidth = 0;
		((GridLayout)grpHighSpeed.getLayout()).verticalSpacing = 5;
		((GridLayout)compositeBusInfoButton.getLayout()).marginHeight = 0;
		((GridLayout)compositeBusInfoButton.getLayout()).marginWidth = 0;		
		((GridLayout)compositeShellButton.getLayout()).marginHeight = 0;
		((GridLayout)compositeShellButton.getLayout()).marginWidth = 0;

		// The note group takes the bus editor's size, less 20 px of height, so the window keeps
		// roughly the same size when the two are swapped.
		GridData gridDataNote = (GridData)grpNote.getLayoutData();
		gridDataNote.heightHint = grpSelectedBusInformation.computeSize(SWT.DEFAULT, SWT.DEFAULT).y - 20;
		gridDataNote.widthHint = grpSelectedBusInformation.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		
		GridData gridDataSelectedBusInformation = (GridData)grpSelectedBusInformation.getLayoutData();
		// The editor starts hidden and excluded, and this must happen after its size was measured
		// for the note group's hints.
		gridDataSelectedBusInformation.exclude = true;
		grpSelectedBusInformation.setVisible(false);

		// Sizes the shell to its preferred size with the note group showing, then places it with
		// GuiUtils.getMiddleLocation.
		shlIc.setSize(shlIc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlIc.setLocation(GuiUtils.getMiddleLocation(shlIc, display));
	}	
}
