/*
 * Shows a modal dialog that creates or edits an embedded-control configuration payload for a
 * sensor in a SensorModifier window. open fetches the InformationStore, builds a bus-information
 * panel and an input-reporter combo, fills them from the parent's bus info and the payload, then
 * runs the event loop. Saving validates the bus fields, writes the chosen sensor type to the
 * payload, copies the bus info back to the parent and registers a new payload with the sensor and
 * parent. A shared modified flag makes closing with unsaved edits ask for confirmation.
 */
package galveRen.gui.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.BusInfo;
import galveRen.gui.GuiUtils;
import galveRen.gui.SensorModifier;
import galveRen.payloads.configurations.EcConfigurationPayload;

public class EcConfiguration implements ConfigurationEditor {

	private EcConfigurationPayload _payload = null;
	private Sensor _sensor = null;
	protected Shell shlEc;
	private Display display;
	private SensorModifier _parent;
	private InformationStore infoStore = null;
	private BusInfo _busInfo;

	private Combo cboInputReporter;

	/**
	 * Holds the modified flag read by the close listener; it is handed to BusInfo, and
	 * modification callbacks do nothing here.
	 */
	GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
		@Override
		protected void onModification() {}
	};

	public EcConfiguration(SensorModifier parent, EcConfigurationPayload payload, Sensor sensor) {
		_payload = payload;
		_sensor = sensor;
		_parent = parent;
	}
	
	/**
	 * Open the window.
	 */
	@Override
	public void open() {
		display = Display.getDefault();		//Get the Display dynamically.
		
		// If the store cannot be loaded, an error is shown on a temporary shell, which is then
		// disposed, and the dialog is never built.
		try {
			this.infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			Shell errorShell = new Shell(display);
			MessageBox messageBox = new MessageBox(errorShell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Cannot load file");
     		messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
     		messageBox.open();
     		errorShell.dispose();
			return;
		}

		createContents();
		fillData();
		shlEc.open();
		shlEc.layout();
		while (!shlEc.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public void fillData()
	{
		// The dialog edits its own copy of the parent's bus info, so cancelling leaves the parent
		// untouched; saveData copies it back.
		_busInfo.copyBusInfo(_parent.getBusInfo());
		
		if(_payload != null)
		{			
			// Combo positions and type codes pair up in the same order here, in saveData and in
			// the items added in createContents; an unknown type keeps the default selection set
			// in createContents.
			if(_payload.getSensorType() == 0x301)
				cboInputReporter.select(0);
			else if(_payload.getSensorType() == 0x300)
				cboInputReporter.select(1);
			else if(_payload.getSensorType() == 0x309)
				cboInputReporter.select(2);
			else if(_payload.getSensorType() == 0x306)
				cboInputReporter.select(3);
		}		
		
		// Cleared after filling so that only the user's later edits trigger the close prompt.
		_properties.setModified(false);
		
	}

	public void saveData() //save and close.
	{
		EcConfigurationPayload payload = _payload;
		boolean newConfiguration = false;

		if (payload == null) {
			payload = new EcConfigurationPayload();
			newConfiguration = true;
		}
		
		if(cboInputReporter.getSelectionIndex() == -1)
		{
			MessageBox messageBox = new MessageBox(shlEc, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Input Reporter");
     		messageBox.setMessage("You must select an input reporter.");
     		messageBox.open();
     		return;
		}
		
		// The type is set on the payload before the bus check, so for an existing payload a failed
		// bus check below still leaves the new type on it.
		if(cboInputReporter.getSelectionIndex() == 0)
			payload.setSensorType(0x301);
		else if(cboInputReporter.getSelectionIndex() == 1)
			payload.setSensorType(0x300);
		else if(cboInputReporter.getSelectionIndex() == 2)
			payload.setSensorType(0x309);
		else if(cboInputReporter.getSelectionIndex() == 3)
			payload.setSensorType(0x306);
		
		//Check the bus information.
		try
		{
			_busInfo.busPayloadFromFields();
		}catch(Exception e)
		{
			MessageBox messageBox = new MessageBox(shlEc, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Bus Information");
     		messageBox.setMessage(e.getMessage() != null? e.getMessage() : "Unknown Error: " + e.getStackTrace());
     		messageBox.open();
     		return;
		}

		// Reached only when the bus fields parsed without error, so the parent receives only bus
		// info that passed that check.
		_parent.getBusInfo().copyBusInfo(_busInfo);
		
		_payload = payload;
		// A new payload is added to the sensor when there is one and always to the parent; an
		// edited payload was changed in place.
		if(newConfiguration)
		{
			if (_sensor != null)
				_sensor.addPayload(_payload);
			_parent.addNewConfiguration(_payload);
		}

		// Clearing the flag before closing keeps the close listener from asking about edits that
		// were just saved.
		_properties.setModified(false);
		_parent.setModified();
		shlEc.close();

	}

	public static boolean chooseComboItemByValue(Combo combo) {
		return GuiUtils.chooseComboItemByValue(combo);
	}
	
	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlEc = new Shell(SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.APPLICATION_MODAL);
		shlEc.addShellListener(new ShellAdapter() {

			@Override
			public void shellClosed(ShellEvent event) {
				// Any close, including Cancel and the title-bar button, passes here; choosing
				// anything but OK sets doit to false and keeps the window open.
				if (_properties.isModified()) {
					MessageBox messageBox = new MessageBox(shlEc, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
	         		messageBox.setText("Closing The Configuration Window");
	         		messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
	         		if (messageBox.open() != SWT.OK) {
	         			event.doit = false;
	         		}
				}
			}
		});

		shlEc.setImage(SWTResourceManager.getImage(EcConfiguration.class, "/resources/Intel.ico"));
		GridLayout gridLayoutshlEc = new GridLayout(2, false);
		gridLayoutshlEc.marginWidth = 10;
		gridLayoutshlEc.marginHeight = 10;
		gridLayoutshlEc.horizontalSpacing = 10;
		gridLayoutshlEc.verticalSpacing = 10;
		shlEc.setLayout(gridLayoutshlEc);
		shlEc.setText("Embedded Control Configuration");


		// If building the bus panel throws, the error is only printed and the dialog continues
		// with the panel partly or not built.
		try {
			this._busInfo = new BusInfo(_properties);
			this._busInfo.filterBusTypes(InformationStore.getInstance().getSensorRelevantBusTypes());
			this._busInfo.drawBusInfo(shlEc, shlEc);
			this._busInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		Group grpInputReporter = GuiUtils.addGroupToComposite("", shlEc, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 2, 1, 2);
		GuiUtils.addLabelToComposite("Input Reporter:", grpInputReporter, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cboInputReporter = GuiUtils.addComboToComposite(grpInputReporter, SWT.READ_ONLY | SWT.DROP_DOWN, SWT.FILL, SWT.LEFT, true, false, 1, 1);
		cboInputReporter.add("On Table Detection");
		cboInputReporter.add("PLM");
		cboInputReporter.add("Dynamic Keyboard Lighting");
		cboInputReporter.add("Device Posture");
		// PLM is preselected, so a new configuration saved without changing the combo gets type
		// 0x300.
		cboInputReporter.select(1);
			
		Button btnSaveAndClose = new Button(shlEc, SWT.NONE);
		GridData gd_btnSaveAndClose = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_btnSaveAndClose.widthHint=GuiUtils.getButtonWidth(shlEc);
		btnSaveAndClose.setLayoutData(gd_btnSaveAndClose);
		btnSaveAndClose.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				saveData();
			}
		});
		btnSaveAndClose.setText("Save and Close");
		
		Button btnCancel = new Button(shlEc, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint=GuiUtils.getButtonWidth(shlEc);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				shlEc.close();
			}
		});
		btnCancel.setText("Cancel");
		
		shlEc.setSize(shlEc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlEc.setLocation(GuiUtils.getMiddleLocation(shlEc, display));
	}

	/**
	 * Returns the same title the dialog's shell shows.
	 */
	@Override
	public String getConfigurationFormatName() {
		return "Embedded Control Configuration";		
	}
}
