/*
 * A modal SWT window for reviewing and changing the calibration payloads of one device's sensors.
 * Changes are made on cloned working copies and written back to the sensors only when the user
 * saves. Each table row i matches entry i of two parallel lists: one holds the payload copy and
 * the other holds its sensor. Adding a calibration, whether from the Browse import or through the
 * CalibrationEditorOpener methods, goes through addNewCalibration, which keeps one row per sensor.
 * Deleting a row moves its sensor to a removal list. Closing with unsaved changes asks the user to
 * confirm.
 */
package galveRen.gui.calibration;

import java.util.ArrayList;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.CalibrationParser;
import galveRen.Device;
import galveRen.IMainWindow;
import galveRen.Luid;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.payloads.Payload;
import galveRen.payloads.PayloadUtils;
import galveRen.payloads.calibrations.CalibrationPayload;

public class ViewCalibrations implements CalibrationEditorOpener {
	private DataBindingContext m_bindingContext;

	protected Shell shlCalibrations;
	
	private IMainWindow _parent=null;;
	private Device _device=null;
	/**
	 * Set by every add or delete and cleared only by saveCalibrationData, so the close listener
	 * prompts exactly when there are unsaved edits.
	 */
	private boolean _modified = false;
	/**
	 * Working copies, kept index-aligned with _sensorOfCalibrationCopies and with the table rows;
	 * every insert or remove must touch both lists and the table together.
	 */
	private ArrayList<CalibrationPayload> _calibrationCopies = new ArrayList<CalibrationPayload>();
	private ArrayList<Sensor> _sensorOfCalibrationCopies = new ArrayList<Sensor>();
	/**
	 * Sensors whose calibration payloads are stripped on save; a sensor leaves this list again
	 * when a new calibration is added for it.
	 */
	private ArrayList<Sensor> _removedCalibrationSensors = new ArrayList<Sensor>();
	private Display display=null;
	private Table table;
	private TableViewer tableViewer;
	private Button btnEdit;
	private Button btnDelete;
	/**
	 * Lets the anonymous button listeners pass this window itself as the opener.
	 */
	private ViewCalibrations thisInstance=this;
	private Button btnNew;
	
	public ViewCalibrations(IMainWindow parent, Device device) { 
		_device=device;
		_parent=parent;
	}

	/**
	 * Opens the window outside the application inside the default data-binding realm, after
	 * printing a notice to stderr.
	 */
	public static void main(final String[] args) {
		final Display display = Display.getDefault();
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			public void run() {
				try {
					System.err.println("Run only from application");
					ViewCalibrations window = new ViewCalibrations(null, new Device(0,0,0,0,null));
					window.open();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Open the window.
	 */
	public void open() {
		// Widgets must exist before fillCalibrationData adds rows and toggles buttons; the
		// dispatch loop then blocks, so open returns only after the shell is disposed.
		display = Display.getDefault();
		createContents();
		shlCalibrations.open();
		fillCalibrationData();
		shlCalibrations.layout();
		while (!shlCalibrations.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	

	@Override
	public boolean hasSensorInTable(Sensor sensor)
	{
		return _sensorOfCalibrationCopies.contains(sensor);
	}
	
	@Override
	public void addNewCalibration(Sensor sensor, CalibrationPayload calibration)
	{
		// Deletes any existing row for the same sensor first, which keeps one row per sensor; the
		// new row is then appended at the end.
		for(int i=0;i<_sensorOfCalibrationCopies.size();i++)
		{
			if(_sensorOfCalibrationCopies.get(i).equals(sensor)) {
				int[] toRemove={i};
				deleteCalibrationFromTable(toRemove);
				break;
			}
		}
		_sensorOfCalibrationCopies.add(sensor);
		_calibrationCopies.add(calibration);
		// deleteCalibrationFromTable above put the sensor in the removal list, so it is taken back
		// out here; otherwise save would strip the payload just added.
		_removedCalibrationSensors.remove(sensor);
		addCalibrationToTable(sensor,calibration,true);
		setModified();
	}
	
	@Override
	public Device getCurrentDevice() {
		return _device;
	}
	
	/**
	 * Replaces each sensor's current calibration payload with its working copy, then strips
	 * calibration payloads from deleted sensors, and finally tells the parent window to mark
	 * itself modified and refresh.
	 */
	public void saveCalibrationData() {
		for(int i=0;i<_calibrationCopies.size();i++) {
			Sensor sensor=_sensorOfCalibrationCopies.get(i);
			CalibrationPayload calibrationPayload= (CalibrationPayload)sensor.getPayloadByClass(CalibrationPayload.class);
			sensor.replacePayload(calibrationPayload,_calibrationCopies.get(i));
		}
		for(Sensor sensor:_removedCalibrationSensors) {
			sensor.removeAllPayloadsByClass(CalibrationPayload.class);
		}
		
		_parent.setModified();
		_parent.refresh();
		
		// Cleared before close so the shellClosed listener skips the unsaved-changes prompt.
		_modified=false;
		shlCalibrations.close();
	}


	/**
	 * Acts only when exactly one row is selected; the row index selects the matching payload copy
	 * and sensor.
	 */
	public void openCalibrationEditorScreen() {
		int selectionIndex=table.getSelectionIndex();

		if(selectionIndex<0 || table.getSelectionCount()>1) {
			return;	
		}
		
		CalibrationPayload calibration=_calibrationCopies.get(selectionIndex);
		Sensor sensor=_sensorOfCalibrationCopies.get(selectionIndex);
		try {
			PayloadUtils.openCalibrationWindow(calibration, sensor, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The editor may have added a calibration, so the New button state is recomputed
		// afterwards.
		refreshCalibrationData();
	}

	
	/**
	 * Expects indices in ascending order, because each removal shifts later entries down by one
	 * and deleteCounter offsets for that: for {1,3}, index 1 is removed first, then 3-1=2, which
	 * is the original row 3.
	 */
	public void deleteCalibrationFromTable(int[] indices) {
		if(indices==null || indices.length==0) {return;}

		table.remove(indices);

		int deleteCounter=0;
		for(int i=0;i<indices.length;i++) {
			_calibrationCopies.remove(indices[i]-deleteCounter);
			_removedCalibrationSensors.add(_sensorOfCalibrationCopies.remove(indices[i]-deleteCounter));
			deleteCounter++;
		}
		setDeleteEnablement();
		// The deleted rows took the selection with them, so Edit is disabled until a row is chosen
		// again.
		btnEdit.setEnabled(false);
		setModified();
	}
	
	
	public void addCalibrationToTable(Sensor sensor,CalibrationPayload payload) {
		addCalibrationToTable(sensor, payload,false);
	}
	
	/**
	 * Adds only the table row; the caller must already have appended the sensor and payload to the
	 * parallel lists in the same order. Column texts follow the column creation order, and newly
	 * added calibrations are drawn in dark green.
	 */
	public void addCalibrationToTable(Sensor sensor,CalibrationPayload payload,boolean newCalibration) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(new String[]{sensor.getLuid().getSensorTypeIdStr(),sensor.getLuid().getSensorSubTypeIdStr(), 
				sensor.getLuid().getFlagsStr(),String.valueOf(sensor.getLuid().getInstanceId()),payload.getCalibrationFormatString()});	
		
		if(newCalibration)
		{
			Color green=new Color(display,0x00,0x66,0x00);
			item.setForeground(green);
			green.dispose();
		}
	
		setDeleteEnablement();
	}
	
	/**
	 * Clones the sensor's payload so edits stay off the sensor until save; sensors without a
	 * calibration payload add nothing.
	 */
	public void addCalibrationFromSensor(Sensor sensor) {

		Payload srcPayload=sensor.getPayloadByClass(CalibrationPayload.class);
		if(srcPayload!=null) {
			CalibrationPayload payload=((CalibrationPayload)srcPayload).clone();
			_calibrationCopies.add(payload);
			_sensorOfCalibrationCopies.add(sensor);
			addCalibrationToTable(sensor,payload);
		}
	}
	
	public void setDeleteEnablement() {
		if(table.getItemCount()>0 && table.getSelectionCount()>0) {
			btnDelete.setEnabled(true);
		}else {
			btnDelete.setEnabled(false);
		}
	}
	
	/**
	 * Imports calibrations from an XML file picked by the user. Cancelling the dialog or a parse
	 * failure leaves everything unchanged, and the latter shows an error box.
	 */
	public void browseFromCalibrationFile() {
		FileDialog fd = new FileDialog(shlCalibrations, SWT.OPEN);
		fd.setText("Browse Calibration Data From File");
		fd.setFilterPath("C:/");
		String[] filterExt = { "*.xml" };
		fd.setFilterExtensions(filterExt);
		String path = fd.open();
		if(path==null || path.isEmpty()) return;
		
		CalibrationParser parser=new CalibrationParser(path);
		try {
			parser.parse();
		} catch (Exception e) {
			MessageBox messageBox=new MessageBox(shlCalibrations, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Operation Failed");
			messageBox.setMessage("Failed to browse calibration data from file");
			messageBox.open();
			return;
		}
		ArrayList<CalibrationPayload> loadedPayloads=parser.getLoadedPayloads();
		ArrayList<Luid> luidsOfLoadedPayloads = parser.getLuidsOfLoadedPayloads();
		
		/*
		 * 1. Verify that all LUID's that have payloads are in the PDT
		 */
		StringBuilder luidsNotInDevice=new StringBuilder();
		// All-or-nothing check: a single LUID with no matching sensor in the device aborts the
		// whole import, and the message lists every unknown LUID.
		for(int i=0;i<luidsOfLoadedPayloads.size();i++) {
			if(_device.getSensorByLuid(luidsOfLoadedPayloads.get(i))==null) {
				luidsNotInDevice.append("* "+luidsOfLoadedPayloads.get(i).toString()+"\n");
			}
		}
		if(luidsNotInDevice.length()>0) {
			MessageBox messageBox=new MessageBox(shlCalibrations, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Operation Failed");
			messageBox.setMessage("The calibration file contains data of sensors that do not exist in the PDT:\n"+luidsNotInDevice.toString()+"Browsing failed.");
			messageBox.open();
			return;
		}
		
		/*
		 * 2. Add verified calibration payloads 
		 */
		for(int i=0;i<loadedPayloads.size();i++) {
			Sensor sensor=_device.getSensorByLuid(luidsOfLoadedPayloads.get(i));
			if(sensor!=null) {
				addNewCalibration(sensor, loadedPayloads.get(i));
			}
		}
		refreshCalibrationData();
	}
	
	@Override
	public void setModified() {
		_modified=true;		
	}
	
	private void fillCalibrationData() {
		// Prefixes the title with the device name, giving for example "Dev1 - Calibrations".
		shlCalibrations.setText(_device.getDeviceName()+" - "+shlCalibrations.getText());
		for(Sensor sensor : _device.getSensorsThatHasCalibrations())
		{
			addCalibrationFromSensor(sensor);
		}
		refreshCalibrationData();
	}
	
	@Override
	public void refreshCalibrationData() {
		// New stays enabled only while some device sensor has no row yet; with no sensors, or
		// every sensor listed, it is disabled.
		btnNew.setEnabled(false);
		for(Sensor sensor : _device.getSensors())
		{
			if(!hasSensorInTable(sensor)) {
				btnNew.setEnabled(true);
				break;
			}
		}
		
	}
	
	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// Application-modal shell whose close listener vetoes closing when there are unsaved edits
		// and the user does not confirm with OK; both Cancel and the title-bar close pass through
		// it.
		shlCalibrations = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.APPLICATION_MODAL);
		shlCalibrations.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if(!_modified) return;
				MessageBox messageBox = new MessageBox(shlCalibrations, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
				messageBox.setText("Closing the calibration window");
				messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the 'Calibrations' window?");
				if (messageBox.open()!=SWT.OK){
					e.doit = false;
					return;
				} 
			}
		});
		shlCalibrations.setImage(SWTResourceManager.getImage(ViewCalibrations.class, "/resources/Intel.ico"));
		shlCalibrations.setText("Calibrations");
		shlCalibrations.setLayout(new GridLayout(4, false));
		this.tableViewer = new TableViewer(shlCalibrations, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table = this.tableViewer.getTable();
		
		
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click that hits no item clears the selection, so the button states below
				// reflect an empty selection.
				if(e.item==null) {
					table.setSelection(-1);
				}
				if(table.getSelectionCount()==1) {
					btnEdit.setEnabled(true);
				}else {
					btnEdit.setEnabled(false);
				}
				setDeleteEnablement();
			}
		});
		
		table.addMouseListener(new MouseAdapter() {
		 @Override
		public void mouseDoubleClick(MouseEvent e) {
			openCalibrationEditorScreen();
		}});
		
		table.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		((GridData) table.getLayoutData()).widthHint=GuiUtils.getButtonWidth(shlCalibrations)*9;
		((GridData) table.getLayoutData()).heightHint=(int) (GuiUtils.getButtonWidth(shlCalibrations)*3.5);
		
		// Keep each column at least 50 pixels wide
		ControlAdapter resizeColHandler=new ControlAdapter()  {  
			@Override
			public void controlResized(ControlEvent event) {  
				if(((TableColumn)event.getSource()).getWidth()<GuiUtils.MINIMAL_COL_WIDTH) {
					((TableColumn)event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
				}  
			}
		};
		
		// Five columns in total; the first is created directly and the rest through the viewer,
		// and this creation order must match the text array in addCalibrationToTable.
		TableColumn tblclmnSensorType = new TableColumn(table, SWT.NONE);
		tblclmnSensorType.addControlListener(resizeColHandler);
		tblclmnSensorType.setText("Sensor Type");
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(this.tableViewer, SWT.NONE);
		TableColumn tblclmnSensorModel = tableViewerColumn.getColumn();
		tblclmnSensorModel.addControlListener(resizeColHandler);
		tblclmnSensorModel.setText("Sensor Model");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(this.tableViewer, SWT.NONE);
		TableColumn tblclmnFlags = tableViewerColumn_1.getColumn();
		tblclmnFlags.addControlListener(resizeColHandler);
		tblclmnFlags.setText("Flags");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(this.tableViewer, SWT.NONE);
		TableColumn tblclmnInstance = tableViewerColumn_3.getColumn();
		tblclmnInstance.addControlListener(resizeColHandler);
		tblclmnInstance.setText("Instance");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(this.tableViewer, SWT.NONE);
		TableColumn tblclmnCalibrationFormat = tableViewerColumn_2.getColumn();
		tblclmnCalibrationFormat.addControlListener(resizeColHandler);
		tblclmnCalibrationFormat.setText("Calibration Format");

		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Splits the client width into percent units: 25+22+15+8+30 makes 100. With
				// integer division a width of 750 gives 7 per unit, so the columns are 175, 154,
				// 105, 56 and 210, and the remaining 50 pixels stay empty.
				int oneWidth = table.getClientArea().width/100;

				tblclmnSensorType.setWidth(25*oneWidth);
				tblclmnSensorModel.setWidth(22*oneWidth);
				tblclmnFlags.setWidth(15*oneWidth);
				tblclmnInstance.setWidth(8*oneWidth);
				tblclmnCalibrationFormat.setWidth(30*oneWidth);
			}
		});
		
		
		
		Button btnBrowse = new Button(shlCalibrations, SWT.NONE);
		GridData gd_btnBrowse = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_btnBrowse.widthHint = GuiUtils.getButtonWidth(shlCalibrations);
		btnBrowse.setLayoutData(gd_btnBrowse);
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseFromCalibrationFile();
			}
		});
		btnBrowse.setText("Browse");
		
		
		btnNew = new Button(shlCalibrations, SWT.NONE);
		GridData gd_btnNew = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnNew.widthHint = GuiUtils.getButtonWidth(shlCalibrations);
		btnNew.setLayoutData(gd_btnNew);
		btnNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives this window as its CalibrationEditorOpener.
				new NewCalibration(SWT.NONE,thisInstance,null).open();
			}
		});
		btnNew.setText("New");
		

		btnEdit = new Button(shlCalibrations, SWT.NONE);
		GridData gd_btnEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnEdit.widthHint = GuiUtils.getButtonWidth(shlCalibrations);
		btnEdit.setLayoutData(gd_btnEdit);
		btnEdit.setEnabled(false);
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openCalibrationEditorScreen();
			}
		});
		btnEdit.setText("Edit");
		
		btnDelete = new Button(shlCalibrations, SWT.NONE);
		GridData gd_btnDelete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnDelete.widthHint = GuiUtils.getButtonWidth(shlCalibrations);
		btnDelete.setLayoutData(gd_btnDelete);
		btnDelete.setEnabled(false);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageBox messageBox = new MessageBox(shlCalibrations, SWT.ICON_WARNING  | SWT.YES |  SWT.NO);
				messageBox.setText("Deleting Calibration");
				messageBox.setMessage("Are you sure that you want to delete the calibration of the selected sensors?");
				// Only an explicit No cancels the delete; the removed sensors are kept for the
				// save step.
				if (messageBox.open()==SWT.NO) return;
				deleteCalibrationFromTable(table.getSelectionIndices());
				refreshCalibrationData();
			}
		});
		btnDelete.setText("Delete");

		Button btnSave = new Button(shlCalibrations, SWT.NONE);
		// Spanning three of the four grid columns and aligned right, Save sits beside Cancel on
		// the second row, below Browse, New, Edit and Delete.
		GridData gd_btnSave = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1);
		gd_btnSave.widthHint = GuiUtils.getButtonWidth(shlCalibrations)*3/2;
		btnSave.setLayoutData(gd_btnSave);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveCalibrationData();
			}
		});
		btnSave.setText("Save and Close");
		
		Button btnCancel = new Button(shlCalibrations, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlCalibrations);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlCalibrations.close();
			}
		});
		btnCancel.setText("Cancel");
		// The binding context holds no bindings.
		m_bindingContext = initDataBindings();
		
		// Sized to its preferred size and then placed with GuiUtils.getMiddleLocation.
		shlCalibrations.setSize(shlCalibrations.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlCalibrations.setLocation(GuiUtils.getMiddleLocation(shlCalibrations, display));
		
	}
	
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		return bindingContext;
	}
}
