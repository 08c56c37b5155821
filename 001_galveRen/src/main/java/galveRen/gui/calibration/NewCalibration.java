package galveRen.gui.calibration;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Device;
import galveRen.Luid;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.payloads.PayloadUtils;
import galveRen.payloads.calibrations.CalibrationPayload;

/**
 * Dialog for picking a sensor of the current device, then a calibration type, and opening that
 * calibration's editor.
 */
public class NewCalibration {
	
	private CalibrationEditorOpener _calibrationViewer;
	private Device _device;
	private Sensor _givenSensor;
	private ArrayList<CalibrationEditor> _calibrationSuggestions;
	private ArrayList<Sensor> _calibrationlessSensors;

	protected Object result;
	protected Shell shell;
	private Display display;
	private Table tblSensors;
	private TableViewer tblVwrSensors;
	private DataBindingContext m_bindingContext;
	private Button btnOk;
	private Table tblCalibration;
	private TableViewer tblVwrCalibration;
	private GridData gd_lblSensor;
	private GridData gd_tblSensors;


	/**
	 * Without currSensor, the sensor table lists the device's sensors that the opener's table does
	 * not show yet. With currSensor, the sensor table is hidden and that sensor is used.
	 */
	public NewCalibration(int style, CalibrationEditorOpener calibrationViewer, Sensor currSensor) {
		_calibrationSuggestions = new ArrayList<>();
		_calibrationlessSensors = null;
		_givenSensor = null;
		_calibrationViewer = null;
		_device = null;

		_calibrationViewer = calibrationViewer;
		_device = calibrationViewer.getCurrentDevice();
		if(currSensor == null)
		{
			_calibrationlessSensors = new ArrayList<>();
			for(Sensor sensor : _device.getSensors())
			{
				if(!_calibrationViewer.hasSensorInTable(sensor)) // if the sensor is already represented in the table don't add it to calibrationless sensors list
					_calibrationlessSensors.add(sensor);
			}
		}
		else		
			_givenSensor = currSensor;
	}
	
	/**
	 * With a given sensor: zero suggestions shows a warning and returns null. Exactly one
	 * suggestion opens its editor at once, and this dialog is never shown.
	 */
	public Object open() {
		display = Display.getDefault();
		createContents();
		if(_givenSensor != null)
		{
			int calibrationNum = updateCalibrationsList(_givenSensor);
			if(calibrationNum == 0)
			{
				if( shell == null ) {
					System.err.println("Failed to show an error message - no avalible calibration types for this sensor.");
					return null;
				}
				MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
                messageBox.setText("No Calibration Suggestions");
        		messageBox.setMessage("There are no avalible calibration types for this sensor.");
        		messageBox.open();    		
			
				return null;
			}
			else if(calibrationNum == 1) // if there is only 1 calibration sensor then go to calibration directly
			{
				tblCalibration.select(0);
				_calibrationSuggestions.get(0).open();
				return result;
			}

		}
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	/**
	 * Rebuilds the calibration rows in suggestion order, so row index i always matches
	 * _calibrationSuggestions.get(i). OK stays disabled until a row is selected again.
	 */
	private int updateCalibrationsList(Sensor sensor){
		tblCalibration.removeAll();
		updateCalibrationSuggestions(sensor);
		for(CalibrationEditor editor : _calibrationSuggestions)
		{
			TableItem item = new TableItem(tblCalibration, 0);
			item.setText(editor.getCalibrationFormatName());
		}
		tblCalibration.setEnabled(true);
		btnOk.setEnabled(false);
		return _calibrationSuggestions.size();
	}
	
	/**
	 * Keeps only CALIBRATION_TYPE formats that yield an editor. The list is cleared first, so
	 * after a caught exception it may be partly filled.
	 */
	private void updateCalibrationSuggestions(Sensor sensor) {
		try {				
			_calibrationSuggestions.clear();
			Luid luid = sensor.getLuid();
			List<CalibrationPayload.PayloadFormatInfo> calibrationCodesForSensor = CalibrationPayload.getCalibrationType(luid, -1, false);//get all calibration types that fit the sensor using the CalibrationPayload
			if(calibrationCodesForSensor == null){
				System.err.println("calibrationCodesForSensor is null");
				return;}
			for(CalibrationPayload.PayloadFormatInfo formatInfo : calibrationCodesForSensor) {
				if( formatInfo.dataType != CalibrationPayload.CALIBRATION_TYPE )
					continue; // data type is not calibration, so the suggestion is not a valid calibration				
				CalibrationEditor editor = PayloadUtils.getCalibrationEditor( formatInfo.format, sensor, _calibrationViewer ); //add the suggestion to the calibrationSuggestions
				if( editor != null )
					_calibrationSuggestions.add( editor );
			}
		}
		catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Open the calibration editor of the selected calibration type
	 */
	public void openNewCalibrationWindow() { 
		// The selected row index is used directly as the suggestion index. Nothing happens unless
		// a calibration row is selected and a sensor is either selected or given.
		int selection = tblCalibration.getSelectionIndex();
		if((tblSensors.getSelectionIndex() < 0 && _givenSensor == null) || tblCalibration.getSelectionIndex() < 0)
			return;
		_calibrationSuggestions.get(selection).open(); 
	}
	
	public void onOkClick(){
		// The dialog is hidden while the editor is opened and closed once open() returns.
		shell.setVisible(false);
		openNewCalibrationWindow();	
		shell.close();
	}
	
	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(NewCalibration.class, "/resources/Intel.ico"));
		shell.setText("New Calibration");
		GuiUtils.setGridLayoutToComposite(shell, 2);
		
		Label lblSensor = new Label(shell, SWT.NONE);
		lblSensor.setText("Select a sensor:");
		lblSensor.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		gd_lblSensor = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		lblSensor.setLayoutData(gd_lblSensor);
		
		tblVwrSensors = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		tblSensors = tblVwrSensors.getTable();
		tblSensors.setLinesVisible(true);
		tblSensors.setHeaderVisible(true);
		gd_tblSensors = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tblSensors.setLayoutData(gd_tblSensors);
		tblSensors.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The row's data is the Sensor bound through the viewer's content provider.
				updateCalibrationsList((Sensor)tblSensors.getSelection()[0].getData());
			}
		});
		
		// Keeps every sensor column at least MINIMAL_COL_WIDTH wide after a resize.
		ControlAdapter resizeColHandler = new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				if(((TableColumn)e.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH)
					((TableColumn)e.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
			}
		};
		
		TableViewerColumn tblVwrClmnType = new TableViewerColumn(tblVwrSensors, SWT.NONE);
		TableColumn tblClmnType = tblVwrClmnType.getColumn();
		tblClmnType.addControlListener(resizeColHandler);
		tblClmnType.setText("Sensor Type");
		
		TableViewerColumn tblVwrClmnModel = new TableViewerColumn(tblVwrSensors, SWT.NONE);
		TableColumn tblClmnModel = tblVwrClmnModel.getColumn();
		tblClmnModel.addControlListener(resizeColHandler);
		tblClmnModel.setText("Sensor Model");
		
		TableViewerColumn tblVwrClmnFlags = new TableViewerColumn(tblVwrSensors, SWT.NONE);
		TableColumn tblClmnFlags = tblVwrClmnFlags.getColumn();
		tblClmnFlags.addControlListener(resizeColHandler);
		tblClmnFlags.setText("Flags");
		
		TableViewerColumn tblVwrClmnInstance = new TableViewerColumn(tblVwrSensors, SWT.NONE);
		TableColumn tblClmnInstance = tblVwrClmnInstance.getColumn();
		tblClmnInstance.addControlListener(resizeColHandler);
		tblClmnInstance.setText("Instance");
		
		tblSensors.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Splits the client width into sixths in the ratio 2:1:2:1. Example: 600 px gives
				// 200, 100, 200, 100. With 605 px, 5 px are left over from the integer division.
				int oneWidth = tblSensors.getClientArea().width / 6;
				tblClmnType.setWidth(oneWidth * 2);
				tblClmnModel.setWidth(oneWidth);
				tblClmnFlags.setWidth(oneWidth * 2);
				tblClmnInstance.setWidth(oneWidth);
			}
		});
		Label lblCalibration = new Label(shell, SWT.NONE);
		lblCalibration.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblCalibration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblCalibration.setText("Select a calibration type:");
		
		tblVwrCalibration = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		tblCalibration = tblVwrCalibration.getTable();
		tblCalibration.setLinesVisible(true);
		tblCalibration.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		tblCalibration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tblCalibration.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double click on empty space selects nothing and is ignored.
				if(tblCalibration.getSelectionCount() == 0)
					return;
				onOkClick();
			}
		});
		
		tblCalibration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(tblCalibration.getSelectionIndex() >= 0) btnOk.setEnabled(true); 
				else btnOk.setEnabled(false);	
			}
		});
		
		TableViewerColumn tblVwrClmnCalibration = new TableViewerColumn(tblVwrCalibration, SWT.NONE);
		TableColumn tblClmnCalibration = tblVwrClmnCalibration.getColumn();
		// This is only a starting width; the resize listener below sets the real one.
		tblClmnCalibration.setWidth(tblCalibration.getSize().x - 30);
		tblClmnCalibration.setText("CalibrationName");
		
		tblCalibration.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int oneWidth = tblCalibration.getClientArea().width;
				tblClmnCalibration.setWidth(oneWidth);
			}
		});
		
		btnOk = new Button(shell, SWT.NONE);
		btnOk.setEnabled(false);
		btnOk.setText("OK");
		GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		btnOk.setLayoutData(gd_btnOk);
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
		btnOk.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				onOkClick();
			}
		});
		
		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setText("Cancel");
		GridData gd_btnCancel = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		btnCancel.setLayoutData(gd_btnCancel);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		// The default size is 8 by 5 button widths. With a given sensor the height drops to
		// two-thirds, and exclude removes the hidden controls from the grid layout.
		shell.setSize(GuiUtils.getButtonWidth(shell) * 8, GuiUtils.getButtonWidth(shell) * 5);
		if(_givenSensor != null)
		{
			lblSensor.setVisible(false); 
			gd_lblSensor.exclude = true;
			tblSensors.setVisible(false); 
			gd_tblSensors.exclude = true;
			shell.setSize(shell.getSize().x, (shell.getSize().y / 3) *2);
		}
		
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
		// The bindings need both table viewers, so they are set up last.
		m_bindingContext = initDataBindings();
	}

	protected DataBindingContext initDataBindings() {
				
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		
		// The property paths follow the column order: type, model, flags, instance.
		IObservableMap[] observeMaps = PojoObservables.observeMaps(listContentProvider.getKnownElements(), Sensor.class, new String[]{"luid.sensorTypeIdStr", "luid.sensorSubTypeIdStr", "luid.flagsStr", "luid.instanceId"});
		tblVwrSensors.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tblVwrSensors.setContentProvider(listContentProvider);
		
		IObservableList selfList = Properties.<Sensor>selfList(Sensor.class).observe(_calibrationlessSensors);
		tblVwrSensors.setInput(selfList);
		
		return bindingContext;
	}
}
