/*
 * Provides a modal SWT window for editing a sensor's hinge angle payload using two linked tables:
 * hall sensor entries on top and hinge angle rows below. Each hall entry is held in three places
 * at the same index: a row in the hall table, an element of _hallConfigs, and a hinge table column
 * at offset HINGE_ANGLE_FIXED_COL_SIZE. Adding or deleting a hall entry therefore adds or removes
 * a column in every hinge row. open() builds the widgets, loads the InformationStore, fills both
 * tables from the payload and then runs the event loop until the window closes. saveData() reads
 * the tables back into the payload, creating and registering a new one when none was given.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.Arrays;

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
import galveRen.gui.SensorModifier;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload.HallConfig;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload.HingeAngleConfig;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload.HallSupportSensorType;

/**
 * Implements a specialized edit area for the HingeAngleConfiguration
 * payload of a Sensor.
 */
public class HingeAngleConfiguration implements ConfigurationEditor {
    /**
     * HINGE_ANGLE_FIXED_COL_SIZE is the number of fixed columns in the
     * hinge angle table, before the hall state columns, and should be
     * corrected if the fixed columns section of the table is changed
     */
    private static final int HINGE_ANGLE_FIXED_COL_SIZE = 6;
    private Display display;
    protected Shell shell;
    /**
     * A null payload means a new configuration; saveData creates one and then hands it to the
     * sensor and the parent.
     */
    private HingeAngleConfigurationPayload _payload = null;
    /**
     * Index i matches hall table row i and hinge table column HINGE_ANGLE_FIXED_COL_SIZE + i, so
     * add, edit and delete must change all three together. The list is given to the saved payload
     * as the same object.
     */
    ArrayList<HallConfig> _hallConfigs = new ArrayList<HingeAngleConfigurationPayload.HallConfig>();
    private SensorModifier _parent;
    private Sensor _sensor = null;
    /**
     * Checked by the shell close listener to decide whether to ask before discarding changes;
     * fillData and saveData set it back to false.
     */
    private boolean _modified = false;
    /**
     * Stays null until open() loads it, and addHallConfig and editHallConfig use it, so those may
     * only run after open() has got past the load step.
     */
    private InformationStore infoStore = null;
    private HingeAngleConfiguration _thisInstance = this; // This helps
															// pass the window
															// through to
															// subwindows
    private Table tblHallConfig;
    private Table tblHingeAngleConfig;
    private TableViewer tbvHingeAngle;
    private Button btnEditHall;
    private Button btnDeleteHall;
    private Button btnAddHall;
    private Button btnAddHingeAngle;
    private Button btnDeleteHingeAngle;
    private Button btnEditHingeAngle;
    private Button btnSaveAndClose;

    /**
     * This handler aids the resize of a column in a table, but doesn't let
     * it be smaller than 50
     */
    private ControlAdapter resizeColHandler = new ControlAdapter(){
        public void controlResized(ControlEvent event) {
            // Runs on every width change, including those made by the table resize listeners, so a
            // computed width below GuiUtils.MINIMAL_COL_WIDTH is raised back to it.
            if(((TableColumn)event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH ){
                ((TableColumn)event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
            }
        }
    };

    /**
     * Launch the application.
     * 
     * @param args
     */
    public static void main(String[] args) {
        try {
            // With a null payload, fillData returns at once and both tables start empty; with null
            // parent and sensor, saveData only builds the payload and closes.
            HingeAngleConfiguration window = new HingeAngleConfiguration(null, null,
                    null);
            window.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the Hinge Angle Configuration window.
     * 
     * @param payload contains the existing configuration data.
     * Can be empty.
     * @param sensor this configuration belongs to
     * 
     * @note that the Payload isn't saved here - it's initialized or
     * modified, and returned to the Sensor
     */
    public HingeAngleConfiguration(SensorModifier parent,
            HingeAngleConfigurationPayload payload, Sensor sensor) {
        // Only stores references; no widgets exist until open() calls createContents, so every
        // table and button method needs open() first.
        _payload = payload;
        _sensor = sensor;
        _parent = parent;
    }
    
    /**
     * refreshHallConfigButtonsEnablility disables or enables the Hall
     * Config Buttons if the limit number of Hall Configs has been added
     * or if Hall Configs are selected.
     */
    public void refreshHallConfigButtonsEnablility() {
        // Six is the hall limit, the same number the Add button's handler checks before opening
        // the hall dialog.
        if (tblHallConfig.getItemCount() >= 6){
            btnAddHall.setEnabled(false);
        } else {
            btnAddHall.setEnabled(true);
        }
        // Any selection, even of several rows, enables Edit here, while the table's own selection
        // listener enables Edit only for exactly one selected row.
        if(tblHallConfig.getSelectionCount() == 0){
            btnEditHall.setEnabled(false);
            btnDeleteHall.setEnabled(false);
        } else {
            btnEditHall.setEnabled(true);
            btnDeleteHall.setEnabled(true);
        }
    }
    
    /**
     * addHallConfig adds a line to the Hall Config Table
     * 
     * @param instanceId
     * @param sensorName
     */
    public void addHallConfig(int instanceId, String sensorName) {
        // Adds a hall entry in all three places at once: a hall table row, an element of
        // _hallConfigs, and a new last column in the hinge table.
        HallConfig hallConfig = new HallConfig();
        TableItem item = new TableItem(tblHallConfig, SWT.NONE);
        
        // The column is created before the loop below, so getColumnCount() - 1 already points at
        // it. With six fixed columns and two existing halls, the new column is index 8.
        TableViewerColumn tbvcNewSensorType = new TableViewerColumn(tbvHingeAngle, SWT.NONE);
        TableColumn tblclmnNewSensorType = tbvcNewSensorType.getColumn();
        
        // Uses the same 1/20 unit as the hinge table resize listener, and the new column gets 4
        // units. A client width of 1000 gives a unit of 50 and a column 200 pixels wide; integer
        // division drops any remainder.
        int oneWidth = tblHingeAngleConfig.getClientArea().width / 20;
        String headText = sensorName + "(" + String.valueOf(instanceId) + ")";
        HallSupportSensorType supportSensorType = 
            infoStore.getHingeAngleHallSupportSensorTypeByName(sensorName);
        // When the name is not a known support type, sensorType keeps whatever default HallConfig
        // gives it, and the entry is still added.
        if(supportSensorType != null) {
            hallConfig.sensorType = supportSensorType.sensorType;
        }
        // Existing hinge rows get "Not Applicable" for the new hall, which is the text saveData
        // maps back to PLM_HALL_STATE_NOT_APPLICABLE_VALUE.
        for (TableItem tbitmCurrentItem : tblHingeAngleConfig.getItems()){
            tbitmCurrentItem.setText(tblHingeAngleConfig.getColumnCount() - 1, 
                    "Not Applicable");
        }

        hallConfig.instanceId = instanceId;
        hallConfig.sensorName = sensorName;
        _hallConfigs.add(hallConfig);

        item.setText(0, sensorName);
        item.setText(1, Integer.toString(instanceId));
        
        tblclmnNewSensorType.addControlListener(resizeColHandler);
        tblclmnNewSensorType.setText(headText);
        tblclmnNewSensorType.setWidth(oneWidth * 4);
        
        // Does not call setModified, so fillData can use this method while loading without marking
        // the window as changed.
        refreshHallConfigButtonsEnablility();
    }
    
    /**
     * editHallConfig modifies a Hall Config
     * 
     * @param instanceId
     * @param sensorName
     * @param rowIndex
     */
    public void editHallConfig(int instanceId, String sensorName,
            int rowIndex) {
        // rowIndex must be a valid index into _hallConfigs and the hall table, or get() and
        // getItem() throw.
        String headText = sensorName + "(" + String.valueOf(instanceId) + ")";
        HallSupportSensorType supportSensorType = 
            infoStore.getHingeAngleHallSupportSensorTypeByName(sensorName);
        // As in addHallConfig, an unknown name leaves the stored sensorType unchanged.
        if(supportSensorType != null) {
            _hallConfigs.get(rowIndex).sensorType = supportSensorType.sensorType;
        }
        _hallConfigs.get(rowIndex).sensorName = sensorName;
        _hallConfigs.get(rowIndex).instanceId = instanceId;
        tblHallConfig.getItem(rowIndex).setText(0, sensorName);
        tblHallConfig.getItem(rowIndex).setText(1, Integer.toString(instanceId));
        // Hall row 2 maps to hinge column 6 + 2 = 8; only the header text changes, and the Active
        // or Inactive values already in that column stay.
        tbvHingeAngle.getTable().getColumn(HINGE_ANGLE_FIXED_COL_SIZE + rowIndex)
            .setText(headText);
    }
    
    /**
     * deleteHallConfig deletes the selected Hall Configs
     */
    public void deleteHallConfig() {
        int[] selectedIndices = tblHallConfig.getSelectionIndices();
        // remove from the highest index down so the remaining indices stay valid
        Arrays.sort(selectedIndices);
        for(int i = selectedIndices.length - 1; i >= 0; i--) {
            // Disposing the hinge column removes that hall's state from every hinge row. It is
            // done in the same pass as the hall row and list removal, so the three stay aligned
            // index by index.
            tbvHingeAngle.getTable().getColumn(HINGE_ANGLE_FIXED_COL_SIZE + 
                    selectedIndices[i]).dispose();
            tblHallConfig.remove(selectedIndices[i]);
            _hallConfigs.remove(selectedIndices[i]);
         }
        refreshHallConfigButtonsEnablility();
        // Marks the window as changed, so closing without saving asks for confirmation.
        setModified();
    }
    
    /**
     * checkHallConfigValues verifies that a sensorType/instanceId 
     * combination isn't already used, and throws if it is
     * 
     * @param instanceId
     * @param sensorName
     */
    public void checkHallConfigValues(int instanceId, String sensorName) {
        // A pair is a duplicate only when both the instance ID and the name match: ("Lid", 1)
        // conflicts with an existing ("Lid", 1) but not with ("Lid", 2). Every stored entry is
        // compared, and each sensorName must be non-null for equals to be called.
        for(int i = 0; i < _hallConfigs.size(); i++) {
            if(_hallConfigs.get(i).instanceId == instanceId
                    && _hallConfigs.get(i).sensorName.equals(sensorName)) {
                // The caller must catch this RuntimeException to report the conflict, since this
                // method only signals it by throwing.
                throw new RuntimeException("An instance has already been selected" +
                " for this Sensor Type.");
            }
        }
    }
    
    /**
     * editHingeAngleConfigTableItem triggers an edit of an angle output
     */
    public void editHingeAngleConfigTableItem() {
        TableItem[] selectedItems = tblHingeAngleConfig.getSelection();
        // Editing applies to one row only; with none or several rows selected, the call does
        // nothing.
        if(selectedItems.length != 1) {
            return;
        }
        // Passes the selected TableItem and the same _hallConfigs list object to the modifier
        // dialog.
        HingeAngleConfigurationModifier hingeAngleConfigurationModifier =
            new HingeAngleConfigurationModifier(_thisInstance, selectedItems[0],
                    _hallConfigs);
        hingeAngleConfigurationModifier.open();
    }

    /**
     * addHingeAngleLine adds a configuration line to the Hinge Angle Config
     * table
     * 
     * @param data are the data to display in a formatted array.
     */
    public void addHingeAngleLine(String[] data) {
        TableItem item = new TableItem(tblHingeAngleConfig, SWT.NONE);
        // setText(String[]) fills columns by position, so data must hold the six fixed values
        // first, then one hall state per hall column, in _hallConfigs order.
        item.setText(data);
        // Updates the Save and Add buttons for the new row count but does not mark the window as
        // modified.
        refreshButtonsAfterConfNumChange();
    }

    /**
     * refreshButtonsAfterConfNumChange disables and enables the add and Save
     *  buttons depending on the number of hinge angle configurations
     */
    public void refreshButtonsAfterConfNumChange() {
        // With zero hinge rows Save is disabled, so an empty hinge table cannot be saved through
        // this button.
        if (tblHingeAngleConfig.getItemCount() < 1) {
            btnSaveAndClose.setEnabled(false);
        } else {
            btnSaveAndClose.setEnabled(true);
        }
        // Add is disabled once the row count reaches MAX_ROWS_IN_CONF_TABLE and is enabled again
        // when a delete brings the count below it.
        if (tblHingeAngleConfig.getItemCount() >= HingeAngleConfigurationPayload.MAX_ROWS_IN_CONF_TABLE) {
            btnAddHingeAngle.setEnabled(false);
        } else {
            btnAddHingeAngle.setEnabled(true);
        }
    }

    /**
     * Open the window.
     */
    @Override
    public void open() {
        display = Display.getDefault();
        // The widgets are built before the store is loaded so that the error dialog below has a
        // shell to attach to.
        createContents();

        // get the info store
        try {
            infoStore = InformationStore.getInstance();
        } catch (Exception e) {
            GuiUtils.showErrorMessage(shell, "Cannot load file",
                    "Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
            // Returns without opening the shell or running the event loop, so the window never
            // appears.
            return;
        }

        // Runs after infoStore is set, because the addHallConfig calls inside it look up support
        // sensor types there.
        fillData();

        shell.open();
        shell.layout();
        // Blocks until the shell is disposed, so open() returns only after Save and Close, Cancel,
        // or an allowed close.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * fillData prepares the screen, and fills it with data if applicable. 
     * 
     */
    public void fillData() {

        // With no payload the tables stay as createContents left them and _modified is not reset
        // here.
        if (_payload == null) {
            return;
        }

        // clear everything
        tblHallConfig.removeAll();
        tblHingeAngleConfig.removeAll();

        // Hall entries are loaded before the hinge rows so that the hall columns exist when each
        // hinge row's text array is applied.
        ArrayList<HingeAngleConfig> hallAngleConfigs =
            _payload.getHingeAngleConfigs();

            // fill the Hall list
        for(int i = 0; i < _payload.getHallConfigs().size(); i++){
            // Each stored hall goes through addHallConfig, which builds its hall row, list entry
            // and hinge column in the same order as the payload.
            this.addHallConfig(((HallConfig) _payload.getHallConfigs().get(i)).instanceId,
                    ((HallConfig) _payload.getHallConfigs().get(i)).sensorName);
        }
        
        // fill the Hinge Angle configuration table
        for (HingeAngleConfig hingeAngleConfig : hallAngleConfigs) {
            // The six fixed values are added in the same column order that saveData reads back
            // with getText(0) to getText(5).
            ArrayList<String> tempArray = new ArrayList<String>();
            tempArray.add(String.valueOf(hingeAngleConfig.angleOutput));
            tempArray.add(String.valueOf(hingeAngleConfig.entryAngle));
            tempArray.add(String.valueOf(hingeAngleConfig.exitAngle));
            tempArray.add(String.valueOf(hingeAngleConfig.t1Delta));
            tempArray.add(String.valueOf(hingeAngleConfig.t2Delta));
            tempArray.add(String.valueOf(hingeAngleConfig.th));

            for(int i = 0; i < _hallConfigs.size(); i++){
                // Only the first _hallConfigs.size() entries of hallStates are read; any value
                // other than the active or inactive constants is shown as "Not Applicable".
                if(hingeAngleConfig.hallStates[i] == HingeAngleConfigurationPayload.PLM_HALL_STATE_INACTIVE_VALUE){
                    tempArray.add("Inactive");
                    } else if(hingeAngleConfig.hallStates[i] == HingeAngleConfigurationPayload.PLM_HALL_STATE_ACTIVE_VALUE) {
                        tempArray.add("Active");
                    } else {
                        tempArray.add("Not Applicable");
                    }
            }
            // The zero-length array only supplies the element type; toArray returns a new array of
            // the right size.
            String[] data = new String[0];
            data = tempArray.toArray(data);
            addHingeAngleLine(data);
        }

        // Loading goes through the same add paths as user edits, so the window is marked unchanged
        // afterwards and closing it right away asks nothing.
        _modified = false;
    }

    /**
     * Create contents of the window.
     */
    protected void createContents() {
        // APPLICATION_MODAL blocks input to the application's other windows while this one is
        // open.
        shell = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.APPLICATION_MODAL);
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent event) {
                // Only a window with unsaved changes asks; saveData clears _modified before it
                // calls shell.close(), so saving closes without a prompt.
                if (_modified){
                    MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.CANCEL
                            | SWT.ICON_WARNING);
                    messageBox.setText("Closing The Configuration Window");
                    messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
                    if (messageBox.open() != SWT.OK){
                        // Setting doit to false cancels the close, so the shell stays open and the
                        // event loop in open() keeps running.
                        event.doit = false;
                        return;
                    }
                }
            }
        });
        shell.setImage(SWTResourceManager.getImage(LidModeConfiguration.class,
                "/resources/Intel.ico"));
        shell.setText("Hinge Angle Configuration");

        GridLayout shlHingeAngleGridLayout = new GridLayout(1, true);
        shlHingeAngleGridLayout.marginWidth = 10;
        shlHingeAngleGridLayout.marginHeight = 10;
        shlHingeAngleGridLayout.horizontalSpacing = 10;
        shlHingeAngleGridLayout.verticalSpacing = 10;
        shell.setLayout(shlHingeAngleGridLayout);

        // Contents for the hall Configuration
        Group grpHallConfig = GuiUtils.addGroupToComposite("Hall Config Table",
                shell, SWT.NONE, SWT.FILL,
                SWT.FILL, true, true, 1, 1, 3);
        
        TableViewer tvHallConfig = new TableViewer(grpHallConfig, SWT.BORDER
                | SWT.FULL_SELECTION | SWT.MULTI);
        tblHallConfig = tvHallConfig.getTable();
        tblHallConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true, 3, 1));
        tblHallConfig.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Edit needs exactly one selected hall row, while Delete accepts one or more.
                int itemsSelected = tblHallConfig.getSelectionCount();
                if (itemsSelected == 1) {
                    btnEditHall.setEnabled(true);
                    btnDeleteHall.setEnabled(true);
                } else {
                    btnEditHall.setEnabled(false);
                    if (itemsSelected > 1) {
                        btnDeleteHall.setEnabled(true);
                    } else {
                        btnDeleteHall.setEnabled(false);
                    }
                }
            }
        });
        tblHallConfig.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                // Allows double click to edit in the table
                TableItem[] selectedItems = tblHallConfig.getSelection();
                // Double-click editing works only with exactly one selected row, the same rule as
                // the Edit button.
                if (selectedItems.length != 1) {
                    return;
                }
                // Passes the selected item and its index, which becomes the rowIndex used to edit
                // _hallConfigs and hinge column 6 + index.
                HingeAngleHallConfiguration hingeAngleHallConfiguration =
                    new HingeAngleHallConfiguration(_thisInstance, selectedItems[0],
                            tblHallConfig.getSelectionIndex());
                hingeAngleHallConfiguration.open();
            }
        });
        tblHallConfig.setLinesVisible(true);
        tblHallConfig.setHeaderVisible(true);

        TableColumn tblclmnSensorType = new TableColumn(tblHallConfig,
                SWT.NONE);
        tblclmnSensorType.addControlListener(resizeColHandler);
        tblclmnSensorType.setText("SensorType");

        TableColumn tblclmnInstanceId = new TableColumn(tblHallConfig,
                SWT.NONE);
        tblclmnInstanceId.addControlListener(resizeColHandler);
        tblclmnInstanceId.setText("Instance ID");
        
        tblHallConfig.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                // Splits the client width evenly between the two hall columns; a width of 401
                // gives 200 each because of integer division.
                int oneWidth = tblHallConfig.getClientArea().width / 2;
                tblclmnSensorType.setWidth(oneWidth);
                tblclmnInstanceId.setWidth(oneWidth);
            }
        });

        btnAddHall = new Button(grpHallConfig, SWT.NONE);
        GridData gd_btnAddHall = new GridData(SWT.RIGHT, SWT.FILL, true,
                false, 1, 1);
        gd_btnAddHall.widthHint = GuiUtils.getButtonWidth(grpHallConfig);
        btnAddHall.setLayoutData(gd_btnAddHall);
        btnAddHall.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Clears the selection first so that no existing row is treated as the target of
                // the add.
                tblHallConfig.deselectAll();
                if(tblHallConfig.getItemCount() < 6) {
                    // The null item and index 0 are passed to the hall dialog when a new entry is
                    // added, as opposed to the item and index passed for editing.
                    HingeAngleHallConfiguration hingeAngleHallConfiguration =
                        new HingeAngleHallConfiguration(_thisInstance, null,0);
                    hingeAngleHallConfiguration.open();
                } else {
                    GuiUtils.showErrorMessage(shell, "Error", 
                            "The hall config cannot exceed 6.");
                }
            }
        });
        btnAddHall.setText("Add");

        btnEditHall = new Button(grpHallConfig, SWT.NONE);
        GridData gd_btnEditHall = new GridData(SWT.FILL, SWT.FILL, false, 
                false, 1, 1);
        gd_btnEditHall.widthHint = GuiUtils.getButtonWidth(grpHallConfig);
        btnEditHall.setLayoutData(gd_btnEditHall);
        // Edit and Delete start disabled and are only enabled by the selection listener once rows
        // are selected.
        btnEditHall.setEnabled(false);
        btnEditHall.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                TableItem[] selectedItems = tblHallConfig.getSelection();
                if (selectedItems.length != 1){
                    return;
                }
                HingeAngleHallConfiguration hingeAngleHallConfiguration =
                    new HingeAngleHallConfiguration(_thisInstance, selectedItems[0],
                            tblHallConfig.getSelectionIndex());
                hingeAngleHallConfiguration.open();
            }
        });
        btnEditHall.setText("Edit");

        btnDeleteHall = new Button(grpHallConfig, SWT.NONE);
        GridData gd_btnDeleteHall = new GridData(SWT.FILL, SWT.FILL,
                false, false, 1, 1);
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

        
        // Contents for the Hinge Angle Configuration
        Group grpHingeAngle = GuiUtils.addGroupToComposite(
                "Hinge Angle Config Table", shell, SWT.NONE,
                SWT.FILL,
                SWT.FILL, true, true, 1, 1, 3);
        // Kept as a field because addHallConfig adds hall state columns through this viewer after
        // the window is built.
        tbvHingeAngle = new TableViewer(grpHingeAngle, SWT.BORDER
                | SWT.FULL_SELECTION | SWT.MULTI);
        tblHingeAngleConfig = tbvHingeAngle.getTable();
        tblHingeAngleConfig.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                int itemsSelected = tblHingeAngleConfig.getSelectionCount();
                if (itemsSelected == 1) {
                    btnEditHingeAngle.setEnabled(true);
                    btnDeleteHingeAngle.setEnabled(true);
                } else {
                    btnEditHingeAngle.setEnabled(false);
                    if (itemsSelected > 1) {
                        btnDeleteHingeAngle.setEnabled(true);
                    } else {
                        btnDeleteHingeAngle.setEnabled(false);
                    }
                }
            }
        });
        tblHingeAngleConfig.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                editHingeAngleConfigTableItem();
            }
        });
        tblHingeAngleConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                true, true, 3, 1));
        tblHingeAngleConfig.setHeaderVisible(true);
        tblHingeAngleConfig.setLinesVisible(true);

        // The six fixed columns below must keep this order and count: HINGE_ANGLE_FIXED_COL_SIZE,
        // the text array order in fillData, and the getText indices in saveData all depend on it.
        TableViewerColumn tbvcAngleOutput = new TableViewerColumn(tbvHingeAngle, SWT.NONE);
        TableColumn tblclmnAngleOutput = tbvcAngleOutput.getColumn();
        tblclmnAngleOutput.addControlListener(resizeColHandler);
        tblclmnAngleOutput.setText("Angle Output");

        TableViewerColumn tbvcEntryAngle = new TableViewerColumn(tbvHingeAngle, SWT.NONE);
        TableColumn tblclmnEntryAngle = tbvcEntryAngle.getColumn();
        tblclmnEntryAngle.addControlListener(resizeColHandler);
        tblclmnEntryAngle.setText("Entry Angle");

        TableViewerColumn tbvcExitAngle = new TableViewerColumn(tbvHingeAngle, SWT.NONE);
        TableColumn tblclmnExitAngle = tbvcExitAngle.getColumn();
        tblclmnExitAngle.addControlListener(resizeColHandler);
        tblclmnExitAngle.setText("Exit Angle");

        TableViewerColumn tbvcDeltaT1 = new TableViewerColumn(tbvHingeAngle, SWT.NONE);
        TableColumn tblclmnDeltaT1 = tbvcDeltaT1.getColumn();
        tblclmnDeltaT1.addControlListener(resizeColHandler);
        tblclmnDeltaT1.setText("Entry Angle Tolerance");

        TableViewerColumn tbvcDeltaT2 = new TableViewerColumn(tbvHingeAngle, SWT.NONE);
        TableColumn tblclmnDeltaT2 = tbvcDeltaT2.getColumn();
        tblclmnDeltaT2.addControlListener(resizeColHandler);
        tblclmnDeltaT2.setText("Exit Angle Tolerance");

        TableViewerColumn tbvcTh = new TableViewerColumn(tbvHingeAngle, SWT.NONE);
        TableColumn tblclmnTh = tbvcTh.getColumn();
        tblclmnTh.addControlListener(resizeColHandler);
        tblclmnTh.setText("Time Hysteresis");

        tblHingeAngleConfig.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                // The fixed widths add up to 3+3+3+4+4+3 = 20 units, the whole client width; hall
                // columns add 4 units each beyond that. A width of 800 gives a unit of 40, so 120,
                // 120, 120, 160, 160 and 120 pixels.
                int oneWidth = tblHingeAngleConfig.getClientArea().width / 20;
                tblclmnAngleOutput.setWidth(oneWidth * 3);
                tblclmnEntryAngle.setWidth(oneWidth * 3);
                tblclmnExitAngle.setWidth(oneWidth * 3);
                tblclmnDeltaT1.setWidth(oneWidth * 4);
                tblclmnDeltaT2.setWidth(oneWidth * 4);
                tblclmnTh.setWidth(oneWidth * 3);
            }
        });

        btnAddHingeAngle = new Button(grpHingeAngle, SWT.NONE);
        GridData gd_btnAddEntry = new GridData(SWT.RIGHT, SWT.FILL, true,
                false, 1, 1);
        gd_btnAddEntry.widthHint = GuiUtils.getButtonWidth(grpHingeAngle);
        btnAddHingeAngle.setLayoutData(gd_btnAddEntry);
        btnAddHingeAngle.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // An empty index array clears the selection, so the modifier dialog opens for a
                // new row.
                tblHingeAngleConfig.setSelection(new int[] {});
                HingeAngleConfigurationModifier hingeAngleConfigurationModifier =
                        new HingeAngleConfigurationModifier(_thisInstance, null, 
                                _hallConfigs);
                hingeAngleConfigurationModifier.open();
            }
        });
        btnAddHingeAngle.setText("Add");

        btnEditHingeAngle = new Button(grpHingeAngle, SWT.NONE);
        GridData gd_btnEditEntry = new GridData(SWT.RIGHT, SWT.CENTER,
                false, false, 1, 1);
        gd_btnEditEntry.widthHint = GuiUtils.getButtonWidth(grpHingeAngle);
        btnEditHingeAngle.setLayoutData(gd_btnEditEntry);
        btnEditHingeAngle.setEnabled(false);
        btnEditHingeAngle.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                editHingeAngleConfigTableItem();
            }
        });
        btnEditHingeAngle.setText("Edit");

        btnDeleteHingeAngle = new Button(grpHingeAngle, SWT.NONE);
        btnDeleteHingeAngle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                false, false, 1, 1));
        GridData gd_btnDeleteEntry = new GridData(SWT.FILL, SWT.CENTER,
                false, false, 1, 1);
        gd_btnDeleteEntry.widthHint = GuiUtils.getButtonWidth(grpHingeAngle);
        btnDeleteHingeAngle.setLayoutData(gd_btnDeleteEntry);
        btnDeleteHingeAngle.setEnabled(false);
        btnDeleteHingeAngle.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                int[] selectedIndices = tblHingeAngleConfig.getSelectionIndices();
                if (selectedIndices.length > 0){
                    // All selected rows are removed in a single call, so index shifting between
                    // removals does not matter here.
                    tblHingeAngleConfig.remove(selectedIndices);
                }
                // The selection is gone after removal, so both buttons are disabled until a new
                // selection fires the listener.
                btnEditHingeAngle.setEnabled(false);
                btnDeleteHingeAngle.setEnabled(false);
                // Updates Save and Add for the new row count; removing the last row disables Save.
                refreshButtonsAfterConfNumChange();
                setModified();
            }
        });
        btnDeleteHingeAngle.setText("Delete");
        
        Composite cmpBottomButtons = GuiUtils.addCompositeToComposite(shell, 
                SWT.NONE, SWT.FILL, 
                SWT.FILL, 
                true, false, 3, 1, 2);

        btnSaveAndClose = new Button(cmpBottomButtons, SWT.NONE);
        GridData gd_btnSaveAndClose = new GridData(SWT.RIGHT, SWT.FILL, true,
                false, 1, 1);
        gd_btnSaveAndClose.widthHint = GuiUtils.getButtonWidth(cmpBottomButtons);
        btnSaveAndClose.setLayoutData(gd_btnSaveAndClose);
        btnSaveAndClose.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                saveData();
            }
        });
        btnSaveAndClose.setText("Save and Close");

        Button btnCancel = new Button(cmpBottomButtons, SWT.NONE);
        GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.CENTER,
                false, false, 1, 1);
        gd_btnCancel.widthHint = GuiUtils.getButtonWidth(cmpBottomButtons);
        btnCancel.setLayoutData(gd_btnCancel);
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                shell.close();
            }
        });
        btnCancel.setText("Cancel");

        // Size is a multiple of GuiUtils' per-shell pixel units, and the window is then placed at
        // the position GuiUtils.getMiddleLocation computes.
        shell.setSize(GuiUtils.getPixelSizeWidth(shell) * 156, GuiUtils.getPixelSizeHeight(shell) * 45);
        shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
    }

    /**
     * saveData assembles and saves the data from all the subscreens. Doesn't
     * write the payload to file.
     */
    public void saveData() {
        boolean newConfiguration = false;

        // A missing current PDT file is only reported on standard error, and saving carries on.
        if (DataStore.getInstance().getCurrentPdtFile() == null) {
            System.err.println("null PDT file");
        }
        
        ArrayList<HingeAngleConfig> hingeAngleConfigList = new ArrayList<HingeAngleConfig>();
        // Rebuilds the whole hinge list from the table text, so the table rather than any earlier
        // payload content is what gets saved.
        for (int i = 0; i < tblHingeAngleConfig.getItemCount(); i++) {
            TableItem configTableItem = tblHingeAngleConfig.getItem(i);
            HingeAngleConfig hingeAngleConfig =
                new HingeAngleConfig();

            // Integer.valueOf throws NumberFormatException on any cell text that is not a whole
            // number, such as an empty string or "12.5", and the save stops before the payload is
            // changed.
            hingeAngleConfig.angleOutput = Integer.valueOf(configTableItem.getText(0));
            hingeAngleConfig.entryAngle = Integer.valueOf(configTableItem.getText(1));
            hingeAngleConfig.exitAngle = Integer.valueOf(configTableItem.getText(2));
            hingeAngleConfig.t1Delta = Integer.valueOf(configTableItem.getText(3));
            hingeAngleConfig.t2Delta = Integer.valueOf(configTableItem.getText(4));
            hingeAngleConfig.th = Integer.valueOf(configTableItem.getText(5));
            
            // Each hall column's text is mapped back to a hall state constant: "Inactive" and
            // "Active" match exactly, and any other text, including "Not Applicable", becomes the
            // not-applicable value.
            for(int j = 0; j < _hallConfigs.size(); j++){
                String currentHallState = configTableItem.
                    getText(HINGE_ANGLE_FIXED_COL_SIZE + j);
                if(currentHallState.equals("Inactive")) {
                    hingeAngleConfig.hallStates[j] = HingeAngleConfigurationPayload.PLM_HALL_STATE_INACTIVE_VALUE; 
                } else if(currentHallState.equals("Active")) {
                    hingeAngleConfig.hallStates[j] = HingeAngleConfigurationPayload.PLM_HALL_STATE_ACTIVE_VALUE;
                } else {
                    hingeAngleConfig.hallStates[j] = HingeAngleConfigurationPayload.PLM_HALL_STATE_NOT_APPLICABLE_VALUE;
                }
            }
            

            hingeAngleConfigList.add(hingeAngleConfig);
        }
        
        // An existing payload is changed in place below; only a missing one is created and counted
        // as new.
        if (_payload == null) {
            _payload = new HingeAngleConfigurationPayload();
            newConfiguration = true;
        }

        // Both lists are replaced on the payload object; the payload is not written to a file
        // here.
        _payload.setHingeAngleConfigs(hingeAngleConfigList);
        _payload.setHallConfigs(_hallConfigs);

        // Only a newly created payload is attached, so one opened for editing is not added to the
        // sensor or the parent a second time.
        if (newConfiguration) { 
            if (_sensor != null){
                 _sensor.addPayload(_payload);
            }
            if (_parent != null){
                _parent.addNewConfiguration(_payload);
            }
        }
        
        // Cleared before shell.close() so the close listener does not ask about unsaved changes,
        // and the parent is marked as modified instead.
        _modified = false;
        if (_parent != null){
            _parent.setModified();
        }
        shell.close();
    }
    
    /**
     * setModified is called when something on this window has changed.
     */
    public void setModified() {
        // Only sets the flag; nothing resets it except fillData and saveData.
        _modified = true;
    }

    /**
     * Gives the name of the configuration format
     */
    @Override
    public String getConfigurationFormatName(){
        // A fixed display name; it does not depend on the payload contents.
        return "Hinge Angle Configuration";
    }
}
