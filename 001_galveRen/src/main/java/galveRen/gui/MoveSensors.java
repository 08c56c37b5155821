/*
 * Builds a modal dialog that lists target devices and reassigns a given set of sensors to the
 * device the user picks. The constructor finds the devices that hold the sensors and copies the
 * current file's device list, dropping the source device when there is exactly one. open builds
 * the widgets, binds that list to the table through initDataBindings, and runs the event loop
 * until the shell is disposed. The OK button and a double-click on a row both call moveSensors,
 * which detaches each sensor from its current devices, attaches it to the selected one, marks the
 * parent modified and closes the dialog.
 */
package galveRen.gui;

import java.util.ArrayList;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.property.Properties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.IMainWindow;
import galveRen.Sensor;

public class MoveSensors
{
	/**
	 * Lower bound in pixels that resizeColHandler enforces on every column of the devices table.
	 */
	protected static final int MINIMAL_COL_WIDTH = 50;

	/**
	 * Assigned at the end of createContents from the context that initDataBindings returns.
	 */
	private DataBindingContext m_bindingContext;

	protected Shell shlMoveSensorTo;
	private Display display;
	private Table devicesTable;

	/**
	 * List of all devices for table population
	 */
	private ArrayList<Device> _devices = null;
	/**
	 * Stays null when none of the given sensors belongs to any device, so moveSensors then returns
	 * without doing anything.
	 */
	private ArrayList<Sensor> _sensorsToMove = null;

	private TableViewer tableViewer;
	private IMainWindow _parent;
	private Button btnOk;

	/**
	 * Constructor, initializes the list of devices to move the sensors to (base
	 * on source devices)
	 * 
	 * @param parent - GUI parent
	 * @param sensors - sensors to move
	 */
	public MoveSensors(IMainWindow parent, ArrayList<Sensor> sensors) {
		_parent = parent;

		ArrayList<Device> pdtDevices = DataStore.getInstance().getCurrentPdtFile().getDevices();
		// Get source devices
		ArrayList<Device> sourceDevices = new ArrayList<Device>();
		// Collects each device holding at least one of the sensors, once each, in order of first
		// appearance; the contains check relies on Device equality.
		for (Sensor sensor : sensors) {
			ArrayList<Device> devices = DataStore.getInstance().getDevicesOfSensor(sensor);
			for (Device device : devices) {
				if (!sourceDevices.contains(device)) {
					sourceDevices.add(device);
				}
			}
		}

		// With no source devices the constructor returns early and leaves both _devices and
		// _sensorsToMove null.
		if (sourceDevices.size() == 0) {
			return;
		}

		// Copy all devices to the new list, leaving out the source device when there is only one.
		_devices = new ArrayList<Device>();
		for (Device device : pdtDevices) {
			// If all sensors sit on one device A, every device except A is offered; if they span A
			// and B, both stay in the list, since each one is a valid target for sensors coming
			// from the other.
			if ((sourceDevices.size() > 1) || !sourceDevices.get(0).equals(device)) {
				_devices.add(device);
			}
		}

		_sensorsToMove = sensors;
	}

	/**
	 * Move sensors to destination device function
	 */
	public void moveSensors() {
		// Needs exactly one selected row and a sensor list from the constructor; otherwise it
		// returns silently and the dialog stays open.
		if ((devicesTable.getSelectionCount() != 1) || (_sensorsToMove == null)) {
			return;
		}

		// Each row's data is the Device that the content provider set up in initDataBindings.
		Device selectedDevice = (Device)devicesTable.getSelection()[0].getData();

		// Move sensor to selected device
		for (Sensor sensor : _sensorsToMove) {
			// Removing the sensor from every device it belongs to leaves it only on the selected
			// device. If the selected device already held it, the sensor is removed and then added
			// back.
			ArrayList<Device> devicesOfSensor = DataStore.getInstance().getDevicesOfSensor(sensor);
			if (devicesOfSensor != null) {
				for (Device device : devicesOfSensor) {
					device.removeSensor(sensor);
				}
			}
			selectedDevice.addSensor(sensor);
		}
		// The parent is flagged as modified before the shell closes, which ends the loop in open.
		_parent.setModified();
		shlMoveSensorTo.close();
	}

	/**
	 * Open the dialog
	 * 
	 * @wbp.parser.entryPoint
	 */
	public void open() {
		// createContents needs display already set, because it uses it to centre the shell.
		display = Display.getDefault();
		createContents();
		shlMoveSensorTo.open();
		shlMoveSensorTo.layout();
		// Blocks the caller until the shell is disposed by OK, a double-click, Cancel or the close
		// box.
		while (!shlMoveSensorTo.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create the dialog contents
	 */
	protected void createContents() {
		// Application-modal, with a title and a close box but no resize style, so the size
		// computed below is fixed.
		shlMoveSensorTo = new Shell(SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
		shlMoveSensorTo.setImage(SWTResourceManager.getImage(SensorModifier.class, "/resources/Intel.ico"));
		shlMoveSensorTo.setText("Move Sensor(s) to Device");

		// Window layout
		GuiUtils.setGridLayoutToComposite(shlMoveSensorTo, 1);

		GuiUtils.addLabelToComposite("Please select the target device from the list below.\r\n"
				+ "To add a new device, click \u2018Cancel\u2019, right-click on the sensor tree, and select \r\n\u2018Add Device\u2019.",
				shlMoveSensorTo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

		// --------------------------------- Devices table ----------
		tableViewer = new TableViewer(shlMoveSensorTo, SWT.BORDER | SWT.FULL_SELECTION);
		devicesTable = tableViewer.getTable();
		devicesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Keeps OK enabled only while a row is selected; OK starts disabled further down.
		devicesTable.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (devicesTable.getSelectionCount() > 0) {
					btnOk.setEnabled(true);
				} else {
					btnOk.setEnabled(false);
				}
			}
		});

		// A double-click bypasses the OK button, but moveSensors still checks that exactly one row
		// is selected.
		devicesTable.addMouseListener(new MouseAdapter()
		{
			/**
			 * On double click move the sensors to the selected device
			 */
			public void mouseDoubleClick(MouseEvent event) {
				moveSensors();
			}
		});

		devicesTable.setLinesVisible(true);
		devicesTable.setHeaderVisible(true);

		ControlAdapter resizeColHandler = new ControlAdapter()
		{
			public void controlResized(ControlEvent event) {
				// Snaps any column that is narrowed below MINIMAL_COL_WIDTH back to that width.
				if (((TableColumn)event.getSource()).getWidth() < MINIMAL_COL_WIDTH) {
					((TableColumn)event.getSource()).setWidth(MINIMAL_COL_WIDTH);
				}
			}
		};

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnDeviceName = tableViewerColumn.getColumn();
		tblclmnDeviceName.addControlListener(resizeColHandler);
		tblclmnDeviceName.setText("Device Name");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnProductId = tableViewerColumn_1.getColumn();
		tblclmnProductId.addControlListener(resizeColHandler);
		tblclmnProductId.setText("Product ID");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnVendorId = tableViewerColumn_2.getColumn();
		tblclmnVendorId.addControlListener(resizeColHandler);
		tblclmnVendorId.setText("Vendor ID (Hex)");

		// --------------------------------- OK/Cancel section composite ---------------------
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlMoveSensorTo, SWT.NONE, SWT.RIGHT,
				SWT.CENTER, false, false, 1, 1, 2);

		// ---------------------------------- OK Button ----------------------------------
		btnOk = GuiUtils.addButtonToComposite("OK", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true,
				false, 1, 1);

		// ---------------------------------- Cancel Button ----------------------------------
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) {
				shlMoveSensorTo.close();
			}
		});

		btnOk.setEnabled(false);
		btnOk.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) {
				moveSensors();
			}
		});

		// All sizes scale from the OK button's width. For an 80-pixel button: the device column is
		// 168, the ID columns are 144 each, the table width hint is 400 and the height hint is
		// 120.
		int shortButtonMinWidth = GuiUtils.getButtonWidth(btnOk);
		int longTableItemWidth = (int)(GuiUtils.getButtonWidth(btnOk) * 2.1);
		int shortTableItemWidth = (int)(GuiUtils.getButtonWidth(btnOk) * 1.8);

		((GridData)btnOk.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;

		// ---------------------------------- Table items width ----------------------------------
		tblclmnDeviceName.setWidth(longTableItemWidth);
		tblclmnProductId.setWidth(shortTableItemWidth);
		tblclmnVendorId.setWidth(shortTableItemWidth);

		((GridData)devicesTable.getLayoutData()).widthHint = GuiUtils.getButtonWidth(btnOk) * 5;
		((GridData)devicesTable.getLayoutData()).heightHint = (int)(GuiUtils.getButtonWidth(btnOk) * 1.5);

		// The preferred size is computed only after the width and height hints are set, so the
		// shell fits the table; the shell is then centred on the display.
		shlMoveSensorTo.setSize(shlMoveSensorTo.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlMoveSensorTo.setLocation(GuiUtils.getMiddleLocation(shlMoveSensorTo, display));

		// Initialize binding
		m_bindingContext = initDataBindings();
	}

	/**
	 * Returns a new context to which no bindings are added; the table is wired directly through
	 * the viewer's providers.
	 */
	protected DataBindingContext initDataBindings() {

		// Intialize binding instance
		DataBindingContext bindingContext = new DataBindingContext();

		// --- Initialize devices table---
		// Content provider
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();

		// Label provider
		IObservableMap[] observeMap = PojoObservables.observeMaps(listContentProvider.getKnownElements(),
				Device.class, new String[] { "deviceShortName", "productId", "hexVendorId" });
		// Each observed map feeds the column at the same index, so the property order
		// deviceShortName, productId, hexVendorId must match the order the columns are created in.
		tableViewer.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		tableViewer.setContentProvider(listContentProvider);

		// Model
		IObservableList selfList = Properties.<Device>selfList(Device.class).observe(_devices);
		tableViewer.setInput(selfList);

		return bindingContext;
	}
}
