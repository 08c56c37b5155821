/*
 * Shows a modal window where the user edits the bus settings of the host interface configuration
 * table in the data store's current PDT file. open builds the widgets, loads the stored table into
 * a shared BusInfo editor and then runs the SWT event loop until the shell is disposed. OK reads
 * the fields back into a BusPayload, stores it on the table (a new one if none was loaded), adds
 * that table to the file and marks the parent window modified. _properties is shared with BusInfo
 * and tracks unsaved edits, and the close listener reads it to ask before discarding changes.
 */
package galveRen.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.HeciConfigurationTable;
import galveRen.IMainWindow;
import galveRen.InformationStore;
import galveRen.payloads.BusPayload;

public class HeciConfiguration {

    protected Shell shlHostInterfaceheci;
    private Display display;

    private BusInfo busInfo;

    private HeciConfigurationTable _heciConfig;

    private IMainWindow _parent;

    /**
     * Modification flag shared with BusInfo and read by the close listener; onModification is
     * empty, so only the flag itself matters here.
     */
    GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
        @Override
        protected void onModification() {
        }
    };

    /**
     * Launch the application.
     * 
     * @param args
     */
    public static void main(String[] args) {
	try {
	    // Standalone launch with no parent window; open blocks in its event loop until the shell
	    // is disposed.
	    HeciConfiguration window = new HeciConfiguration(null);
	    window.open();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public HeciConfiguration(IMainWindow parent) {
	_parent = parent;
    }

    /**
     * Open the window.
     */
    public void open() {
	display = Display.getDefault();
	// createContents must run before fillData, because busInfo is only created there and fillData
	// writes into it.
	createContents();
	fillData();
	shlHostInterfaceheci.open();
	shlHostInterfaceheci.layout();
	// Standard SWT loop: it dispatches pending events and sleeps when none are queued, returning
	// only once the shell is disposed.
	while (!shlHostInterfaceheci.isDisposed()) {
	    if (!display.readAndDispatch()) {
		display.sleep();
	    }
	}
    }

    public void fillData() {
	// With no current file the fields keep their defaults and _heciConfig stays null, so a later
	// save builds a fresh table.
	if (DataStore.getInstance().getCurrentPdtFile() == null) {
	    System.err.println("null PDT file");
	    return;
	}
	_heciConfig = DataStore.getInstance().getCurrentPdtFile()
		.getHeciConfigurationTable();

	if (_heciConfig == null) {
	    return;
	}

	busInfo.fillData(_heciConfig.getBus());
	// Clearing the flag after loading means the close prompt reflects only edits the user makes
	// afterwards.
	_properties.setModified(false);
    }

    public void saveData() {

	HeciConfigurationTable heciConfig = _heciConfig;
	// Nothing was loaded, so the payload goes into a new table that is added to the file below.
	if (heciConfig == null) {
	    heciConfig = new HeciConfigurationTable();
	}

	try {
	    // Any failure while reading the fields shows the exception message and returns, so nothing
	    // is stored and the window stays open for correction.
	    BusPayload bus = busInfo.busPayloadFromFields();
	    heciConfig.setBus(bus);
	} catch (Exception e) {
	    MessageBox messageBox = new MessageBox(shlHostInterfaceheci, SWT.ICON_ERROR | SWT.ABORT);
	    messageBox.setText("Bus Information");
	    messageBox.setMessage(e.getMessage() != null ? e.getMessage() : "Unknown Error: "
		    + e.getStackTrace());
	    messageBox.open();
	    return;
	}

	// The table is added to the file only when a bus payload was actually set.
	if (heciConfig.getBus() != null) {
	    DataStore.getInstance().getCurrentPdtFile().addBdtObject(heciConfig);
	}

	// The flag is cleared before close so the shell listener does not show the unsaved-changes
	// prompt for a successful save.
	_properties.setModified(false);
	_parent.setModified();
	shlHostInterfaceheci.close();

    }

    /**
     * Create and init the contents of the window.
     * 
     * @wbp.parser.entryPoint
     */
    protected void createContents() {
	// APPLICATION_MODAL blocks input to the application's other windows while this one is open.
	shlHostInterfaceheci = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
	shlHostInterfaceheci.setImage(SWTResourceManager.getImage(DeviceProperties.class,
		"/resources/Intel.ico"));
	shlHostInterfaceheci.addShellListener(new ShellAdapter() {
	    @Override
	    public void shellClosed(ShellEvent event) {
		// Both the Cancel button and the title-bar close go through Shell.close, so both reach
		// this check; any answer other than OK sets doit to false and keeps the window open.
		if (_properties.isModified()) {
		    MessageBox messageBox = new MessageBox(shlHostInterfaceheci, SWT.ICON_WARNING
			    | SWT.OK | SWT.CANCEL);
		    messageBox.setText("Closing without saving");
		    messageBox
			    .setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");
		    if (messageBox.open() != SWT.OK) {
			event.doit = false;
		    }
		}
	    }
	});
	shlHostInterfaceheci.setText("Host Interface Configuration");
	GuiUtils.setGridLayoutToComposite(shlHostInterfaceheci, 1);
	try {

	    // Label to explain the purpose
	    GuiUtils.addLabelToComposite("Enter the Bus information to be used by the host interface (HECI):", //$NON-NLS-1$
		    shlHostInterfaceheci, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

	    busInfo = new BusInfo(_properties);

	    InformationStore infoStore = InformationStore.getInstance();
	    // Only the bus types and speeds that the information store marks as relevant to this
	    // configuration are offered.
	    busInfo.filterBusTypes(infoStore.getHeciConfigRelevantBusTypes());
	    busInfo.setBusSpeedFilter(infoStore.getHeciConfigRelevantBusSpeeds());

	    busInfo.drawBusInfo(shlHostInterfaceheci, shlHostInterfaceheci);

	    // Ok and Cancel buttons

	    Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlHostInterfaceheci,
		    SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
	    Button button_1 = GuiUtils.addButtonToComposite("OK", "", compositeShellButton, SWT.NONE,
		    SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
	    Button button = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton,
		    SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

	    // Give both buttons the same minimum width
	    int shortButtonMinWidth = GuiUtils.getButtonWidth(button);

	    ((GridData) button_1.getLayoutData()).minimumWidth = shortButtonMinWidth;
	    ((GridData) button.getLayoutData()).minimumWidth = shortButtonMinWidth;

	    ((GridLayout) compositeShellButton.getLayout()).verticalSpacing = 0;
	    ((GridLayout) compositeShellButton.getLayout()).marginHeight = 0;
	    ((GridLayout) compositeShellButton.getLayout()).marginWidth = 0;

	    button.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
		    // just close
		    shlHostInterfaceheci.close();
		}
	    });

	    button_1.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
		    saveData();
		}
	    });

	    shlHostInterfaceheci.setSize(shlHostInterfaceheci.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    shlHostInterfaceheci.setLocation(GuiUtils.getMiddleLocation(shlHostInterfaceheci, display));

	} catch (Exception e) {
	    e.printStackTrace();
	}

	// Reset after building, in case drawing the bus widgets raised the flag, so an untouched
	// window closes without a prompt.
	_properties.setModified(false);
    }
}
