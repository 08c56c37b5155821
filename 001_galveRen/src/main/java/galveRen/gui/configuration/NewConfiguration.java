package galveRen.gui.configuration;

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
import galveRen.gui.SensorModifier;
import galveRen.gui.calibration.NewCalibration;
import galveRen.payloads.PayloadUtils;
import galveRen.payloads.calibrations.CalibrationPayload;

/**
 * Dialog that lets the user choose a sensor and then a configuration type, and opens the matching
 * configuration editor. It runs in two modes. With a given sensor, the sensor table is hidden and
 * only that sensor's configuration types are listed. Without one, the user first picks from the
 * device's sensors that have no calibration payload.
 */
public class NewConfiguration {
	
	private SensorModifier _configurationViewer;
	private Device _device;
	private Sensor _givenSensor;
	/**
	 * Editors for the configuration types of the current sensor, rebuilt on each sensor change.
	 * Row i of the configuration table shows entry i, so the two must keep the same order.
	 */
	private ArrayList<ConfigurationEditor> _configurationSuggestions;
	/**
	 * Sensors offered in the sensor table; filled only when no sensor is passed in, otherwise left
	 * null.
	 */
	private ArrayList<Sensor> _configurationlessSensors;

	protected Object result;
	protected Shell shell;
	private Display display;
	private Table tblSensors;
	private TableViewer tblVwrSensors;
	private DataBindingContext m_bindingContext;
	private Button btnOk;
	private Table tblConfiguration;
	private TableViewer tblVwrConfiguration;
	private GridData gd_lblSensor;
	private GridData gd_tblSensors;


	/**
	 * The sensor list is computed once here, from the device of the given viewer; sensors added to
	 * the device or the viewer later do not appear.
	 */
	public NewConfiguration(int style, SensorModifier configurationViewer, Sensor currSensor) {
		_configurationSuggestions = new ArrayList<>();
		_configurationlessSensors = null;
		_givenSensor = null;
		_configurationViewer = null;
		_device = null;

		_configurationViewer = configurationViewer;
		_device = configurationViewer.getCurrentDevice();
		if(currSensor == null)
		{
			_configurationlessSensors = new ArrayList<>();
			for(Sensor sensor : _device.getSensors())
			{
				if(!_configurationViewer.hasSensorInTable(sensor) && sensor.getPayloadByClass(CalibrationPayload.class) == null) // if the sensor is already represented in the table or there is already calibration to the sensor don't add it to configurationless sensors list
					_configurationlessSensors.add(sensor);
			}
		}
		else		
			_givenSensor = currSensor;
	}
	
	/**
	 * Builds the dialog and blocks in its own event loop until the shell is disposed. With a given
	 * sensor, zero matching types shows a warning and returns null. Exactly one type skips the
	 * dialog and opens that editor at once.
	 */
	public Object open() {
		display = Display.getDefault();
		createContents();
		if(_givenSensor != null)
		{
			int configurationNum = updateConfigurationsList(_givenSensor);
			if(configurationNum == 0)
			{
				if( shell == null ) {
					System.err.println("Failed to show an error message - no avalible configuration types for this sensor.");
					return null;
				}
				MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
                messageBox.setText("No Configuration Suggestions");
        		messageBox.setMessage("There are no avalible configuration types for this sensor.");
        		messageBox.open();    		
			
				return null;
			}
			else if(configurationNum == 1) // if there is only 1 configuration sensor then go to configuration directly
			{
				// The single row is selected so the table matches the editor that opens.
				tblConfiguration.select(0);
				_configurationSuggestions.get(0).open();
				return result;
			}

		}
		// Reached when no sensor was given, or when the given sensor has two or more types.
		shell.open();
		shell.layout();
		// The loop keeps dispatching events until OK, Cancel or the close box disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	/**
	 * Rebuilds the configuration rows from the fresh suggestions and returns how many there are.
	 * OK is disabled because any earlier row selection no longer applies.
	 */
	private int updateConfigurationsList(Sensor sensor){
		tblConfiguration.removeAll();
		updateConfigurationSuggestions(sensor);
		for(ConfigurationEditor editor : _configurationSuggestions)
		{
			TableItem item = new TableItem(tblConfiguration, 0);
			item.setText(editor.getConfigurationFormatName());
		}
		tblConfiguration.setEnabled(true);
		btnOk.setEnabled(false);
		return _configurationSuggestions.size();
	}
	
	/**
	 * Keeps only format entries whose dataType is the configuration type and for which an editor
	 * could be built. Any exception is printed and swallowed, so the list may end up empty or
	 * partial, and callers see this only through the count.
	 */
	private void updateConfigurationSuggestions(Sensor sensor) {
		try {				
			_configurationSuggestions.clear();
			Luid luid = sensor.getLuid();
			List<CalibrationPayload.PayloadFormatInfo> configurationCodesForSensor = CalibrationPayload.getCalibrationType(luid, -1, false);//get all calibration types that fit the sensor using the CalibrationPayload
			if(configurationCodesForSensor == null){
				System.err.println("configurationCodesForSensor is null");
				return;}
			for(CalibrationPayload.PayloadFormatInfo formatInfo : configurationCodesForSensor) {
				if( formatInfo.dataType != CalibrationPayload.CONFIGURATION_TYPE )
					continue; // data type is not configuration, so the suggestion is not a valid configuration				
				ConfigurationEditor editor = PayloadUtils.getConfigurationEditor( formatInfo.format, sensor, _configurationViewer ); //add the suggestion to the configurationSuggestions
				if( editor != null )
					_configurationSuggestions.add( editor );
			}
		}
		catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Open the configuration editor of the selected configuration type
	 */
	public void openNewConfigurationWindow() { 
		int selection = tblConfiguration.getSelectionIndex();
		// Requires a configuration row, plus either a selected sensor row or a given sensor. A
		// double-click or OK with no valid choice does nothing.
		if((tblSensors.getSelectionIndex() < 0 && _givenSensor == null) || tblConfiguration.getSelectionIndex() < 0)
			return;
		// The row index doubles as the suggestion index, which holds because
		// updateConfigurationsList adds rows in list order.
		_configurationSuggestions.get(selection).open(); 
	}
	
	public void onOkClick(){
		// The dialog is hidden while the editor opens and closed afterwards; closing disposes the
		// shell and ends the loop in open.
		shell.setVisible(false);
		openNewConfigurationWindow();	
		shell.close();
	}
	
	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(NewCalibration.class, "/resources/Intel.ico"));
		shell.setText("New Configuration");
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
				// Each sensor selection repopulates the configuration table for that sensor's
				// Luid.
				updateConfigurationsList((Sensor)tblSensors.getSelection()[0].getData());
			}
		});
		
		// Shared by all four sensor columns: a column dragged narrower than
		// GuiUtils.MINIMAL_COL_WIDTH snaps back to that width.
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
				// The client width is split into six parts in the ratio 2:1:2:1. For example, a
				// width of 605 gives oneWidth 100, so the columns are 200, 100, 200 and 100, and
				// the 5-pixel remainder is left empty.
				int oneWidth = tblSensors.getClientArea().width / 6;
				tblClmnType.setWidth(oneWidth * 2);
				tblClmnModel.setWidth(oneWidth);
				tblClmnFlags.setWidth(oneWidth * 2);
				tblClmnInstance.setWidth(oneWidth);
			}
		});
		Label lblConfiguration = new Label(shell, SWT.NONE);
		lblConfiguration.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblConfiguration.setText("Select a configuraion type:");
		
		tblVwrConfiguration = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		tblConfiguration = tblVwrConfiguration.getTable();
		tblConfiguration.setLinesVisible(true);
		tblConfiguration.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		tblConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tblConfiguration.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click on an empty area with no row selected is ignored rather than
				// treated as OK.
				if(tblConfiguration.getSelectionCount() == 0)
					return;
				onOkClick();
			}
		});
		
		tblConfiguration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// OK is enabled only while a configuration row is selected.
				if(tblConfiguration.getSelectionIndex() >= 0) btnOk.setEnabled(true); 
				else btnOk.setEnabled(false);	
			}
		});
		
		TableViewerColumn tblVwrClmnConfiguration = new TableViewerColumn(tblVwrConfiguration, SWT.NONE);
		TableColumn tblClmnConfiguration = tblVwrClmnConfiguration.getColumn();
		tblClmnConfiguration.setWidth(tblConfiguration.getSize().x - 30);
		tblClmnConfiguration.setText("CalibrationName");
		
		tblConfiguration.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The single column always spans the whole client area of the table.
				int oneWidth = tblConfiguration.getClientArea().width;
				tblClmnConfiguration.setWidth(oneWidth);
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
		
		// The default size is eight button widths across and five high.
		shell.setSize(GuiUtils.getButtonWidth(shell) * 8, GuiUtils.getButtonWidth(shell) * 5);
		if(_givenSensor != null)
		{
			lblSensor.setVisible(false); 
			// exclude tells GridLayout to reserve no space for the hidden controls; setVisible
			// alone would leave a gap.
			gd_lblSensor.exclude = true;
			tblSensors.setVisible(false); 
			gd_tblSensors.exclude = true;
			// The height shrinks to two thirds, with integer division first. For example, a height
			// of 400 gives 400 / 3 = 133, times 2 = 266.
			shell.setSize(shell.getSize().x, (shell.getSize().y / 3) *2);
		}
		
		// The location is set after the final size, so centring uses the real dimensions.
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
		m_bindingContext = initDataBindings();
	}

	/**
	 * Connects the sensor table to _configurationlessSensors. The binding context is returned
	 * empty, since the table is driven through the viewer's content and label providers.
	 */
	protected DataBindingContext initDataBindings() {
				
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		
		// The four property paths read through each sensor's Luid, and their order matches the
		// column order: type, model, flags, instance.
		IObservableMap[] observeMaps = PojoObservables.observeMaps(listContentProvider.getKnownElements(), Sensor.class, new String[]{"luid.sensorTypeIdStr", "luid.sensorSubTypeIdStr", "luid.flagsStr", "luid.instanceId"});
		tblVwrSensors.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tblVwrSensors.setContentProvider(listContentProvider);
		
		// The self-list observes the sensor list itself, so each row's data is the Sensor object
		// that the selection listener casts back.
		IObservableList selfList = Properties.<Sensor>selfList(Sensor.class).observe(_configurationlessSensors);
		tblVwrSensors.setInput(selfList);
		
		return bindingContext;
	}
}
