/*
 * Provides an SWT window for editing several PDT binary images at once, backed by the shared
 * DataStore singleton. Loaded files are merged into the store through addPdtFrom. Two data-bound
 * tables show the store's global sensors and its devices, and the checkboxes on the right record
 * which devices carry the sensor selected on the left. Sensor edits and additions go through
 * SensorModifier, which calls back through the SensorModifierOpener methods here. Generating
 * writes each loaded PdtFile back out of the store. The window is opened inside a data-binding
 * Realm, as main does, because initDataBindings creates observables.
 */
package galveRen.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.property.Properties;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.InformationStore;
import galveRen.PdtFile;
import galveRen.Sensor;

public class MultiPdtEdit implements SensorModifierOpener {

	/**
	 * Lower bound in pixels kept by the shared resize listener on each sensor column; a column
	 * dragged narrower than 50 snaps back to 50.
	 */
	protected static final int MINIMAL_COL_WIDTH = 50;
	/**
	 * Static and shared by main and open; open assigns it again before createContents, which reads
	 * it to centre the shell on the primary monitor.
	 */
	private static Display display;
	@SuppressWarnings("unused")
	private DataBindingContext m_bindingContext;
	/**
	 * Every table, button action and callback in this window reads and writes the same store
	 * instance.
	 */
	private DataStore _dataStore = DataStore.getInstance();
	
	/**
	 * Starts at the working directory and is updated after each chosen file or directory, so the
	 * next dialog opens where the user last was.
	 */
	private String _lastDirPath = (new File(".")).getAbsolutePath();
	
	protected Shell shell;
	private Table sensorTable;
	private Table DeviceTable;
	private Group grpDeviceVsPdt;
	private Button button;
	private Button button_1;
	private TableViewer sensorTableViewer;
	private TableColumn tblclmnNewColumn;
	private TableViewerColumn tableViewerColumn;
	private TableColumn tblclmnNewColumn_1;
	private TableViewerColumn tableViewerColumn_1;
	private TableColumn tblclmnNewColumn_2;
	private TableViewerColumn tableViewerColumn_2;
	private TableColumn tblclmnNewColumn_3;
	private TableViewerColumn tableViewerColumn_3;
	private CheckboxTableViewer devicesTableViewer;
	private TableColumn tblclmnNewColumn_4;
	private TableViewerColumn tableViewerColumn_4;
	private Button addDevices;
	private Button AddPdtFile;
	private Button btnAddDirectory;
	private Button btnGeneratePdtFiles;
	private Button btnClearAll;
	private Label lblNewLabel;
	/**
	 * When true, generatePdtFiles sets an XML destination beside each output before saving it.
	 */
	private boolean _autoExportXml;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		display = Display.getDefault();
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			@Override
			public void run() {
				try {
					// main always starts with XML export off.
					MultiPdtEdit window = new MultiPdtEdit(false);
					window.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public MultiPdtEdit(boolean autoExportXml) {
		_autoExportXml = autoExportXml;
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// Must be set before createContents, which uses it to place the shell.
		display = Display.getDefault();
		createContents();
		
		try {
			// Runs after the widgets exist so the error box can be parented to shell; if files are
			// missing the method returns before the shell is opened and before the event loop
			// starts.
			InformationStore.verifyMandatoryFiles();
		} catch (FileNotFoundException e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Missing files");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			return;
		}
		
		shell.open();
		shell.layout();
		// Standard SWT loop: it dispatches events until the shell is disposed, so open returns
		// only after the window closes.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	

	/**
	 * Loads every regular file in the chosen directory as a PDT image without refreshing after
	 * each one, gathers per-file failures into a single warning and refreshes once at the end;
	 * subdirectories are skipped, not searched.
	 */
	public void loadDirectory() {
		DirectoryDialog dialog = new DirectoryDialog (shell);
		dialog.setFilterPath(_lastDirPath);
		dialog.setText("Load PDT binary image");
		String path = dialog.open();
		// The dialog returns null when cancelled.
		if (path == null || path.isEmpty()) {
			return;
		}

		// Validate directory
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			// This case is only logged to standard error; no message box is shown.
			System.err.println("No such directory: " + path);
			return;
		}
		
		// Iterate over files in directory
		_lastDirPath = dir.getAbsolutePath();
		StringBuilder errors = new StringBuilder();
		// Files are loaded in the order listFiles returns, which the platform does not guarantee
		// to be sorted.
		for (File file : dir.listFiles()) {
			if (!file.isFile()) {
				continue;
			}
			
			try {
				addPdtFrom(file.getAbsolutePath(), false);
			} catch (Exception e) {
				// Each failure adds one line with the quoted file name and, only when the
				// exception has a message, a colon and that message.
				errors.append("\n>>> '" + file.getName() + "'" + 
						(e.getMessage() != null ? ": " + e.getMessage() : ""));
			}
		}
		
		if (errors.length() > 0) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
			messageBox.setText("Loading Errors");
			messageBox.setMessage("The following files could not be loaded:" + errors);
			messageBox.open();
		}
		
		// Runs even when every file failed, so the viewers and the generate button match the store
		// either way.
		refresh();
	}
	
	public void addPdtFile() {
		// open file via dialog
		FileDialog fd = new FileDialog(shell, SWT.OPEN);
		fd.setText("Load PDT binary image");
		fd.setFilterPath(_lastDirPath);
		// One filter entry holding two patterns separated by a semicolon, so the dialog offers a
		// single choice that matches both *.bin and all files.
		String[] filterExt = {"*.bin;*.*"};
		fd.setFilterExtensions(filterExt);
		String path = fd.open();
		if (path == null || path.isEmpty()) {
			return;
		}
		// Stores the parent directory rather than the file, because setFilterPath expects a
		// directory.
		_lastDirPath = new File(path).getParent();
		
		try {
			addPdtFrom(path, true);
		} catch (UnsupportedOperationException e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Loading Error");
			messageBox.setMessage(new File(path).getName() + "Could not be loaded.");
			messageBox.open();
		} catch (Exception e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Loading Error");
			messageBox.setMessage(new File(path).getName() + ": " + e.getMessage());
			messageBox.open();
		}
	}
	
	/**
	 * Parses the file into a PdtFile, merges it into the store, then resets the store's current
	 * PDT file to null. Passing false for refresh lets loadDirectory defer redrawing until all
	 * files are read. Exceptions reach the caller, which chooses how to report them.
	 */
	public void addPdtFrom(String path, boolean refresh) throws IOException {
		PdtFile pdtFile = new PdtFile(path);
		_dataStore.loadFromPdtBin(pdtFile);
		_dataStore.setCurrentPdtFile(null);
		if (refresh) {
			refresh();
		}
	}

	/**
	 * Saves each PdtFile known to the store. A failure prints its stack trace and the loop moves
	 * on to the next file, so one bad file does not stop the others; a single summary box follows.
	 */
	public void generatePdtFiles() {
		// This checks the count of PDT files, whereas refresh enables the button from the count of
		// devices.
		if (_dataStore.getPdtFiles().size() == 0) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Generating PDT files");
			messageBox.setMessage("There are no PDT file to generate.");
			messageBox.open();
			return;
		}
	
		boolean error = false;
		for (PdtFile pdtFile : _dataStore.getPdtFiles()) {
			try {
				System.out.println("Saving " + pdtFile.getPath());
				
				if (_autoExportXml) {
					// The XML path is the output path plus ".xml", so "board.bin" gives
					// "board.bin.xml". It is set per file just before saveToPdtBin, so each save
					// sees its own path.
					_dataStore.setXmlDestPath(new File(pdtFile.getPath() + ".xml"));
				}
				_dataStore.saveToPdtBin(pdtFile);
			} catch (Exception e) {
				e.printStackTrace();
				error = true;
			}
		}
		
		if (error) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Generating PDT files");
			messageBox.setMessage("One or more of the PDT files failed to be generated.");
			messageBox.open();			
		} else {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setText("Generating PDT files");
			messageBox.setMessage("The PDT files have been generated successfully.");
			messageBox.open();
		}

	}
	
	/**
	 * Enables the device table, which starts disabled, then clears every checkbox and checks each
	 * row whose data equals a device returned for this sensor. The nested loops compare every
	 * device of the sensor against every row.
	 */
	public void updateDevicesPerSensorList(Sensor sensor) {
		DeviceTable.setEnabled(true);
		ArrayList<Device> devicesOfSensor = _dataStore.getDevicesOfSensor(sensor);
		// Clearing first is needed because rows keep their check state from the previously
		// selected sensor.
		for (int i = 0; i < DeviceTable.getItemCount(); i++) {
			DeviceTable.getItem(i).setChecked(false);
		}
		for (Device device : devicesOfSensor) {
			for (int i = 0; i < DeviceTable.getItemCount(); i++) {
				if (DeviceTable.getItem(i).getData().equals(device)) {
					DeviceTable.getItem(i).setChecked(true);
				}
			}
		}
	}
	
	/**
	 * Runs on any selection event in the device table, including checkbox toggles. It rewrites
	 * membership for every device row from its current check state, not only for the row that
	 * changed, adding or removing the selected sensor on each device.
	 */
	public void onDevicePerSensorSelection() {
		if (sensorTable.getSelection().length == 0) {
			System.err.println("sensorTable has no selection");
			return;
		}
		
		Sensor sensor = (Sensor) sensorTable.getSelection()[0].getData();
		for (int i = 0; i < DeviceTable.getItemCount(); i++) {
			Device device = (Device) DeviceTable.getItem(i).getData();
			// devicesTableViewer.getTable() is the same Table as DeviceTable, so index i refers to
			// the same row here and on the line above.
			if (devicesTableViewer.getTable().getItem(i).getChecked()) {
				device.addSensor(sensor);
			} else {
				device.removeSensor(sensor);
			}
		}
	}
	
	/**
	 * Double-click target; does nothing when no sensor row is selected.
	 */
	public void editSelectedSensor() {
		if (sensorTable.getSelectionCount() == 0) {
			return;
		}
		
		Sensor sensor = (Sensor) sensorTable.getSelection()[0].getData();
		// The clone keeps the sensor as it was before the editor gets the live object, so
		// replaceSensor can match the old version and pass it the new one after open returns.
		Sensor preChangeSensor = sensor.clone();
		
		SensorModifier modifier = new SensorModifier(this, null, sensor, true);
		modifier.open();
		
		// Replace across devices
		_dataStore.replaceSensor(preChangeSensor, sensor);
	}
	
	private void addNewPhysicalSensor() {
		// The third argument is true here and false in addNewVirtualSensor; that is the only
		// difference between the two calls.
		SensorModifier modifier = new SensorModifier(this, null, true, null, true);
		modifier.open();
	}
	
	private void addNewVirtualSensor() {
		SensorModifier modifier = new SensorModifier(this, null, false, null, true);
		modifier.open();
	}
	
	public void addNewDevices() {
		new MultiPdtEditAddDevices(this, _dataStore).open();
	}

	@Override
	public void setModified() {
		// Nothing to do
	}

	@Override
	public void refresh() {
		// Duplicate global sensors are pruned before the viewers redraw. The generate button is
		// enabled only while at least one device exists.
		_dataStore.removeDuplicatedGlobalSensors();
		if (_dataStore.getDevices().size() > 0) {
			btnGeneratePdtFiles.setEnabled(true);
		} else {
			btnGeneratePdtFiles.setEnabled(false);
		}
		sensorTableViewer.refresh();
		devicesTableViewer.refresh();
	}

	@Override
	public void selectSensor(Sensor sensor) {
		return;
	}

	@Override
	public void onSensorModifierClose(SensorModifier modifier) {
		// Nothing to do here
	}

	@Override
	public void addSensor(Sensor sensor) {
		// Adds the sensor to the store's global list, which is the input of the sensor table.
		_dataStore.addGlobalSensor(sensor);
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// No resize style is given, so the fixed size and the absolute child bounds below stay
		// consistent.
		shell = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN);
		shell.setImage(SWTResourceManager.getImage(MultiPdtEdit.class, "/resources/Intel.ico"));
		shell.setSize(1022, 557);
		shell.setText("Intel\u00AE Integrated Sensor Solution - Platform Description Table (PDT) Editor");
		
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres on the primary monitor: a 1920x1080 monitor at 0,0 and the 1022x557 shell give x
		// = (1920-1022)/2 = 449 and y = (1080-557)/2 = 261 after integer division.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		// With a null layout every child must be given explicit bounds, as each widget below is.
		shell.setLayout(null);
		
		// Sensor to Devices
		Group grpSensorVsDevices = new Group(shell, SWT.NONE);
		grpSensorVsDevices.setText("Sensor VS. Devices");
		grpSensorVsDevices.setBounds(10, 107, 987, 358);
		
		sensorTableViewer = new TableViewer(grpSensorVsDevices, SWT.BORDER | SWT.FULL_SELECTION);
		sensorTable = sensorTableViewer.getTable();
		sensorTable.setLinesVisible(true);
		sensorTable.setHeaderVisible(true);
		sensorTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				editSelectedSensor();
			}
		});
		// Selecting a sensor row reloads the device checkboxes for that sensor; the
		// empty-selection guard avoids indexing an empty array.
		sensorTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (sensorTable.getSelectionCount() == 0) {
					return;
				}
				Sensor sensor = (Sensor) sensorTable.getSelection()[0].getData();
				updateDevicesPerSensorList(sensor);
			}
		});
		sensorTable.setBounds(10, 22, 671, 296);
		
		// A single listener instance is shared by all five sensor columns; the device column does
		// not get it.
		ControlAdapter resizeColHandler = new ControlAdapter() {
			@Override
	        public void controlResized(ControlEvent event) {
				if (((TableColumn)event.getSource()).getWidth()
						< MINIMAL_COL_WIDTH) {
					((TableColumn)event.getSource()).setWidth(MINIMAL_COL_WIDTH);
				}
	        }
	    };

	    TableViewerColumn tableViewerColumn_5;
	        
	    // Columns are created in display order, and this order must match the property paths given
	    // in initDataBindings.
	    tableViewerColumn_5 = new TableViewerColumn(sensorTableViewer, SWT.NONE);
		TableColumn tblclmnType = tableViewerColumn_5.getColumn();
		tblclmnType.setWidth(67);
		tblclmnType.setText("Physical");
		tblclmnType.addControlListener(resizeColHandler);
		
		tableViewerColumn_3 = new TableViewerColumn(sensorTableViewer, SWT.NONE);
		tblclmnNewColumn_3 = tableViewerColumn_3.getColumn();
		tblclmnNewColumn_3.setWidth(172);
		tblclmnNewColumn_3.setText("Sensor Type");
		tblclmnNewColumn_3.addControlListener(resizeColHandler);
		
		tableViewerColumn = new TableViewerColumn(sensorTableViewer, SWT.NONE);
		tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setWidth(128);
		tblclmnNewColumn.setText("Model");
		tblclmnNewColumn.addControlListener(resizeColHandler);
		
		tableViewerColumn_2 = new TableViewerColumn(sensorTableViewer, SWT.NONE);
		tblclmnNewColumn_2 = tableViewerColumn_2.getColumn();
		tblclmnNewColumn_2.setWidth(117);
		tblclmnNewColumn_2.setText("Vendor");
		tblclmnNewColumn_2.addControlListener(resizeColHandler);
		
		tableViewerColumn_1 = new TableViewerColumn(sensorTableViewer, SWT.NONE);
		tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tblclmnNewColumn_1.setWidth(155);
		tblclmnNewColumn_1.setText("Luid");
		tblclmnNewColumn_1.addControlListener(resizeColHandler);
		
		// newCheckList gives each device row a checkbox, which the handlers use for
		// sensor-to-device membership.
		devicesTableViewer = CheckboxTableViewer.newCheckList(grpSensorVsDevices, SWT.BORDER | SWT.FULL_SELECTION);
		DeviceTable = devicesTableViewer.getTable();
		DeviceTable.setHeaderVisible(true);
		DeviceTable.setLinesVisible(true);
		DeviceTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onDevicePerSensorSelection();
			}
		});
		DeviceTable.setBounds(687, 22, 285, 265);
		// The table stays disabled until a sensor is selected, so checks cannot be toggled with no
		// sensor to apply them to.
		DeviceTable.setEnabled(false);
		
		tableViewerColumn_4 = new TableViewerColumn(devicesTableViewer, SWT.NONE);
		tblclmnNewColumn_4 = tableViewerColumn_4.getColumn();
		tblclmnNewColumn_4.setWidth(257);
		tblclmnNewColumn_4.setText("Device");
		
		button = new Button(grpSensorVsDevices, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				addNewPhysicalSensor();
			}
		});
		button.setText("Add Physical Sensor");
		button.setBounds(10, 324, 118, 25);
		
		button_1 = new Button(grpSensorVsDevices, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				addNewVirtualSensor();
			}
		});
		button_1.setText("Add Virtual Sensor");
		button_1.setBounds(134, 324, 109, 25);
		
		addDevices = new Button(grpSensorVsDevices, SWT.NONE);
		addDevices.setBounds(687, 293, 285, 25);
		addDevices.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				addNewDevices();
			}
		});
		addDevices.setText("Add Devices");
		
		grpDeviceVsPdt = new Group(shell, SWT.NONE);
		grpDeviceVsPdt.setBounds(10, 10, 314, 90);
		
		AddPdtFile = new Button(grpDeviceVsPdt, SWT.NONE);
		AddPdtFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				addPdtFile();
			}
		});
		AddPdtFile.setText("Load PDT File");
		AddPdtFile.setBounds(10, 21, 118, 25);
		
		btnAddDirectory = new Button(grpDeviceVsPdt, SWT.NONE);
		btnAddDirectory.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadDirectory();
			}
		});
		btnAddDirectory.setText("Load Directory");
		btnAddDirectory.setBounds(134, 21, 118, 25);
		
		btnClearAll = new Button(grpDeviceVsPdt, SWT.NONE);
		btnClearAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Empties the store and redraws, which also disables the generate button because
				// no devices remain.
				_dataStore.clearData();
				refresh();
			}
		});
		btnClearAll.setBounds(10, 52, 118, 25);
		btnClearAll.setText("Clear All");
		
		btnGeneratePdtFiles = new Button(shell, SWT.NONE);
		// Disabled until refresh finds at least one device.
		btnGeneratePdtFiles.setEnabled(false);
		btnGeneratePdtFiles.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				generatePdtFiles();
			}
		});
		btnGeneratePdtFiles.setText("Generate PDT files");
		btnGeneratePdtFiles.setBounds(832, 493, 174, 25);
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblNewLabel.setBounds(10, 501, 779, 17);
		lblNewLabel.setText("Status");
		// Hidden at creation; nothing in this class makes it visible.
		lblNewLabel.setVisible(false);
		
		
		m_bindingContext = initDataBindings();

	}
	
	/**
	 * Sensor labels come from five nested property paths on each sensor's luid, mapped by position
	 * onto the columns Physical, Sensor Type, Model, Vendor and Luid. So "luid.sensorSubTypeIdStr"
	 * fills the Model column, and reordering either the paths or the columns moves the data.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap[] observeMaps = PojoObservables.observeMaps(listContentProvider.getKnownElements(), Sensor.class, new String[]{"luid.isPhysical", "luid.sensorTypeIdStr", "luid.sensorSubTypeIdStr", "luid.vendorIdStr", "luid.hexValue"});
		sensorTableViewer.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		sensorTableViewer.setContentProvider(listContentProvider);
		// The sensor table's input is the store's global sensor list, wrapped as an observable
		// list of Sensor.
		IObservableList selfList = Properties.<Sensor>selfList(Sensor.class).observe(_dataStore.getGlobalSensors());
		sensorTableViewer.setInput(selfList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider_1.getKnownElements(), Device.class, "deviceNameWithPdtPath");
		devicesTableViewer.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		devicesTableViewer.setContentProvider(listContentProvider_1);
		// Devices are read through the "devices" property of the store object, and each row is
		// labelled with deviceNameWithPdtPath.
		IObservableList devices_dataStoreObserveList = PojoProperties.list("devices").observe(_dataStore);
		devicesTableViewer.setInput(devices_dataStoreObserveList);
		return bindingContext;
	}
}
