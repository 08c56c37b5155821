/*
 * Shows a modal window for editing one device's settings: its product and vendor IDs in a
 * two-column table, a preset drop-down that can lock those IDs, three exposure check boxes and an
 * optional dockable GPIO setup. open builds the widgets in createContents, copies the device into
 * them with fillData and then runs the event loop until the shell is disposed. Table cells are
 * edited through one shared TableEditor whose Text control editRow rebuilds; keyPressedHandler,
 * the editor's focus-lost listener and saveData all call checkTableValues, which reports problems
 * through reportInvalidValue. saveData writes the widgets back into the Device, notifies the
 * parent window and closes; closing while _modified is set asks for confirmation first.
 */
package galveRen.gui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.BiMap;
import galveRen.Device;
import galveRen.Device.DeviceDefaults;
import galveRen.IMainWindow;
import galveRen.InformationStore;
import galveRen.Luid;
import galveRen.payloads.GpioPayload;

public class DeviceProperties {

    /**
     * Attribute labels shown in column 0 of the table. They are also the exact keys
     * getItemByAtrributeName matches on, so changing this text changes the lookup too. The cell
     * beside each label holds the ID as hex digits.
     */
    private static final String PRODUCT_ID_ATTRIBUTE_NAME = "Product ID (Hex Value, Without 0x)";
    private static final String VENDOR_ID_ATTRIBUTE_NAME = "Vendor ID (Hex Value, Without 0x)";

    /**
     * Created by createContents; every message box in this class uses it as its parent.
     */
    protected Shell shlProperties;

    /**
     * Both are set only by the constructor. A null _parent only makes saveData skip the
     * notification. fillData and saveData return at once for a null _device, but createContents
     * reads the device name, so open needs a device.
     */
    private IMainWindow _parent = null;
    private Device _device = null;
    /**
     * Set by setModified and cleared at the end of fillData and of a successful saveData; the
     * shellClosed listener prompts only while it is true.
     */
    private boolean _modified = false;

    private Display display;

    private Table table;
    /**
     * One editor shared by every row. Its control is a Text made by editRow and bound to
     * EDITABLE_COL, and it is disposed when the selection moves by arrow key, when a preset is
     * applied and when a value is rejected.
     */
    private TableEditor editor;

    private Button btnCancel;
    private Button btnOk;
    /**
     * Raised by reportInvalidValue while it disposes the cell editor and shows its box, so the
     * editor's focus-lost listener returns early instead of running the checks a second time.
     */
    private boolean _ignoreFocusLostCallback = false;
    private Button btnHost;
    private Button btnCsme;
    private Button btnInternalAlgorithms;
    /**
     * Read-only combo holding the friendlyName of each DeviceDefaults value. Its text selects the
     * preset that updateProperties applies and that decides whether the reserved vendor-ID screen
     * runs.
     */
    private Combo deviceType;
    private Button deviceTypeHelpButton;
    private Button btnDetachable;

    private Group grpInterrupt;
    private Group grpControl;
    
    /**
     * Label and input pairs of the dockable setup; fillData and the btnDetachable listener enable
     * or disable all eight together from the check box.
     */
    private Label lblInterruptId;
    private Text txtInterruptId;
    
    private Label lblInterruptMode;
    private Combo cmbInterruptMode;

    private Label lblControlId;
    private Text txtControlId;
    
    private Label lblControlValue;
    private Text txtControlValue;

    /**
     * Only stores the references; no widgets exist until open calls createContents.
     */
    public DeviceProperties(IMainWindow parent, Device device) {
        _parent = parent;
        _device = device;
    }
    
    /**
     * Within this class only the cell editor's modify listener calls it, so the close prompt
     * reflects edits made in the table.
     */
    public void setModified() {
        _modified = true;       
    }

    /**
     * Appends a row at the end of the table, with key in column 0, the lookup column, and value in
     * EDITABLE_COL.
     */
    public void addLine(String key, String value) {
        TableItem item = new TableItem(table, SWT.NONE);
        item.setText(new String[] {key, value});        
    }

    /**
     * Copies the device into the widgets, so createContents must already have built them. IDs are
     * shown as lowercase hex without prefix; product ID 2570, for example, is shown as "a0a". The
     * dockable controls follow the stored flag, and the preset is picked by matching both IDs.
     * updateProperties then enables or locks the table. The flag is cleared last, so the filling
     * itself never counts as an unsaved change.
     */
    public void fillData() {
        if (_device == null) {
            return;
        }

        addLine(PRODUCT_ID_ATTRIBUTE_NAME, Integer.toHexString(_device.getProductId()));
        addLine(VENDOR_ID_ATTRIBUTE_NAME, Integer.toHexString(_device.getVendorId()));

        btnHost.setSelection(_device.getExposeDeviceTohost());
        btnCsme.setSelection(_device.getExposeDeviceToCsme());
        btnInternalAlgorithms.setSelection(_device.getExposeDeviceToInternalAlgos());
        
        btnDetachable.setSelection(_device.getDetachable());
        
        // set controls only if the device is a Detachable
        lblInterruptId.setEnabled(btnDetachable.getSelection());
        txtInterruptId.setEnabled(btnDetachable.getSelection());
        
        lblInterruptMode.setEnabled(btnDetachable.getSelection());
        cmbInterruptMode.setEnabled(btnDetachable.getSelection());
        
        lblControlId.setEnabled(btnDetachable.getSelection());
        txtControlId.setEnabled(btnDetachable.getSelection());
        
        lblControlValue.setEnabled(btnDetachable.getSelection());
        txtControlValue.setEnabled(btnDetachable.getSelection());
        
        
        // set correct text in fields only if the device is a Detachable
        if (_device.getDetachable()) {
            // Mode ids present in _gpioModes show their name; any other id shows as its decimal
            // text.
            cmbInterruptMode.setText(getModeNameById(_device.getInterruptMode()));
            txtInterruptId.setText(String.valueOf(_device.getInterruptPinNumber()));
            txtControlId.setText(String.valueOf(_device.getControlId()));
            txtControlValue.setText(String.valueOf(_device.getControlValue()));            
        }
        
        // The first preset, in DeviceDefaults declaration order, whose vendor and product IDs both
        // equal the device's wins.
        boolean deviceTypeMatch = false;
        for (DeviceDefaults value : DeviceDefaults.values()) {
            if (_device.getVendorId() == value.vendorID && _device.getProductId() == value.productID) {
                deviceType.setText(value.friendlyName);
                deviceTypeMatch = true;
                break;
            }
        }

        if (!deviceTypeMatch) {
            //  If there's no match with the presets, we assume it's a loaded Sensor profile of an external vendor.
            deviceType.setText(DeviceDefaults.EXTERNAL_VENDR_DRIVER.friendlyName);
        }

        // Runs after deviceType has its text; a preset with forceDefaults overwrites the ID cells
        // just filled and disables the table.
        updateProperties();
        _modified = false;
    }

    /**
     * Runs the checks, writes the widgets into the device and closes the window. Any failed check
     * returns with the window still open, after the validator has shown its message. A missing ID
     * row is the exception and fails silently. GPIO settings are written only when Dockable is
     * ticked. After them come the two IDs parsed from hex, then the check boxes.
     */
    public void saveData() {
        if (_device == null) {
            return;
        }
        
        //  Check the contents of the table before proceeding.
        if (!checkTableValues(null)) {
            return;
        }

        //  If the controls are disabled, we can save the data immediately, but 
        //  if they're enabled, we need to check validity and possibly do some munging.
        if (btnDetachable.getSelection()) {
            //  Validate all 3 controls
            if (!validateId(txtInterruptId)) {
                return;
            }
            if (!validateId(txtControlId)) {
                return;
            }
            if (!validateValue(txtControlValue)) {
                return;
            }
            
            _device.setInterruptPurpose(6);
            
            int mode;
            //  If there's no item selected, there's something other than a valid value there. Check that it's either a number in the range mentioned before or one of the two named values
            if (cmbInterruptMode.getSelectionIndex() < 0) {
                mode = validateMode();
                if (mode == -1) {
                    return;
                }
            }
            else {
                //  Translate the selected mode name back into its numeric value.
                mode = getIdByModeName(cmbInterruptMode.getText().trim());
            }
            
            //  An unknown mode name leaves the stored mode unchanged.
            if (mode != -1) {
                _device.setInterruptMode(mode);
            }
            
            // These three texts have just passed validateId or validateValue, so the conversions
            // get decimal integers within range.
            int pingNumber = Integer.valueOf(txtInterruptId.getText());
            int controlId = Integer.valueOf(txtControlId.getText());
            int controlValue = Integer.valueOf(txtControlValue.getText());
            
            _device.setInterruptPinNumber(pingNumber);
            _device.setControlId(controlId);
            _device.setControlValue(controlValue);
        }

        // Check the content of the text fields for the device Product ID and Vendor ID.
        TableItem tblItmProductIdAttr = getItemByAtrributeName(PRODUCT_ID_ATTRIBUTE_NAME);
        TableItem tblItmVendorIdAttr = getItemByAtrributeName(VENDOR_ID_ATTRIBUTE_NAME);

        if (tblItmProductIdAttr != null) {
            // Radix 16 matches the hex digits shown by fillData; checkTableValues(null) has
            // already confirmed both cells parse and sit within the Device bounds.
            _device.setProductId(Integer.parseInt(tblItmProductIdAttr.getText(1), 16));
        }

        if (tblItmVendorIdAttr != null) {
            _device.setVendorId(Integer.parseInt(tblItmVendorIdAttr.getText(1), 16));
        }

        // The exposure check boxes are copied whether or not Dockable is ticked.
        _device.setExposeDeviceToHost(btnHost.getSelection());
        _device.setExposeDeviceToCsme(btnCsme.getSelection());
        _device.setExposeDeviceToInternalAlgos(btnInternalAlgorithms.getSelection());
        _device.setDetachable(btnDetachable.getSelection());
        // Cleared before close so the shellClosed listener does not warn about changes that were
        // just saved.
        _modified = false;
        if (_parent != null) {
            _parent.setModified();
        }
        shlProperties.close();
    }

    /**
        Open the window.
    */
    public void open() {
        // Blocks the caller. After building and filling the widgets it dispatches events until the
        // shell is disposed. That happens through close in saveData, through the Cancel button, or
        // through the title-bar close once shellClosed lets it proceed.
        display = Display.getDefault();
        createContents();
        fillData();
        shlProperties.open();
        shlProperties.layout();
        while (!shlProperties.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

    }

    /**
     * Linear scan that returns the first row whose column 0 equals name exactly. It returns null
     * when no row matches, as before fillData has added any rows.
     */
    private TableItem getItemByAtrributeName(String name) {
        // Check text in given table cell
        for (TableItem item : table.getItems()) {
            if (item.getText(0).equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows an error box for a rejected ID and can put a replacement value into the cell. The cell
     * editor is disposed before the modal box opens, and _ignoreFocusLostCallback stays raised
     * across both steps so the focus-lost listener does not validate again. When changeValue is
     * true, alternativeValue is written in hex into the row named attributeName; 4660, for
     * example, becomes "1234".
     */
    public void reportInvalidValue(String message, String attributeName, boolean changeValue, int alternativeValue) {
        MessageBox messageBox = new MessageBox(shlProperties, SWT.ICON_ERROR | SWT.OK);

        messageBox.setText("Invalid value");
        messageBox.setMessage(message);

        _ignoreFocusLostCallback = true;
        if (editor != null && editor.getEditor() != null && !editor.getEditor().isDisposed()) {
            editor.getEditor().dispose();
        }
        messageBox.open();
        _ignoreFocusLostCallback = false;

        if (changeValue) {
            TableItem tblItmAttr = getItemByAtrributeName(attributeName);
            if (tblItmAttr != null) {
                tblItmAttr.setText(1, Integer.toHexString(alternativeValue));
            }
        }
    }

    /**
     * Checks the product ID row, the vendor ID row, or both when atributeToCheck is null. Each
     * value is parsed as hex and must lie within the Device bounds. A check for one named
     * attribute also resets a bad cell to the external-vendor preset's ID, while the null form
     * leaves the text alone. It returns false at the first failure, including a missing row, which
     * shows no message.
     */
    public boolean checkTableValues(String atributeToCheck) {
        if (atributeToCheck == null || atributeToCheck.equals(PRODUCT_ID_ATTRIBUTE_NAME)) {
            try {
                TableItem tblItmProductIdAttr = getItemByAtrributeName(PRODUCT_ID_ATTRIBUTE_NAME);
                if (tblItmProductIdAttr == null) {
                    return false;
                } 
                
                int productID = Integer.parseInt(tblItmProductIdAttr.getText(1), 16);
                // Out-of-range values throw here so they share the parse-failure message; text
                // such as "12g" or an empty cell fails Integer.parseInt in radix 16 and reaches
                // the same catch.
                if ((productID < Device.MINIMAL_PRODUCT_ID) || (productID > Device.MAXIMAL_PRODUCT_ID)) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                reportInvalidValue(
                        "Product ID must be a non negative integer in the range [1, " +
                        Integer.toHexString(Device.MAXIMAL_PRODUCT_ID) + "]", PRODUCT_ID_ATTRIBUTE_NAME,
                        (atributeToCheck != null), DeviceDefaults.EXTERNAL_VENDR_DRIVER.productID);
                return false;
            }
        }

        if (atributeToCheck == null || atributeToCheck.equals(VENDOR_ID_ATTRIBUTE_NAME)) {
            try {
                final TableItem tblItmVendorIdAttr = getItemByAtrributeName(VENDOR_ID_ATTRIBUTE_NAME);
                if (tblItmVendorIdAttr == null) {
                    return false;
                } 
                
                final int vendorID = Integer.parseInt(tblItmVendorIdAttr.getText(1), 16);
                if ((vendorID < Device.MINIMAL_VENDOR_ID) || (vendorID > Device.MAXIMAL_VENDOR_ID)) {
                    throw new NumberFormatException();
                }

                // If the configuration is not a predefined one, we must make sure the user does not use 
                // vendor ID's reserved for use by Intel.
                if (DeviceDefaults.getDeviceDefaults(deviceType.getText()) == DeviceDefaults.EXTERNAL_VENDR_DRIVER) {
                    // Presets other than the external-vendor one skip this screen. A match reports
                    // the problem and returns false directly, without going through the catch.
                    for (int reservedVendorId : Device.INTEL_RESERVED_VENDOR_IDS) {
                        if (vendorID == reservedVendorId) {
                            reportInvalidValue(
                                    "The vendor ID you entered is reserved for use by Intel. Please choose another.", 
                                    VENDOR_ID_ATTRIBUTE_NAME,
                                    (atributeToCheck != null), DeviceDefaults.EXTERNAL_VENDR_DRIVER.vendorID);
                            return false;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                reportInvalidValue(
                        "Vendor ID must be a non negative hexadecimal number in the range [1, " +
                        Integer.toHexString(Device.MAXIMAL_VENDOR_ID) + "]", VENDOR_ID_ATTRIBUTE_NAME,
                        (atributeToCheck != null), DeviceDefaults.EXTERNAL_VENDR_DRIVER.vendorID);
                return false;
            }
        }

        return true;
    }

    /**
     * Handles keys from both the table and the cell editor. Enter, keypad Enter or Space validates
     * the row being edited and opens an editor on the selected row, selecting row 0 first if
     * nothing is selected. Up and Down validate the row, drop the editor and move the selection by
     * one; at the first or last row they do nothing. When no row is bound to the editor yet,
     * atributeName is null and checkTableValues checks both rows.
     */
    public void keyPressedHandler(KeyEvent event) {
        int selection = table.getSelectionIndex();
        String atributeName = (editor.getItem() != null) ? editor.getItem().getText(0) : null;
        if (event.keyCode == SWT.CR || 
            event.keyCode == SWT.KEYPAD_CR ||
            event.keyCode == SWT.SPACE)
        {
            if (selection < 0) {
                table.deselectAll();
                table.select(0);
            }

            if (!checkTableValues(atributeName)) {
                return;
            }

            // Reads the selection index again because row 0 may just have been selected above.
            editRow(table.getItem(table.getSelectionIndex()));
        }
        else if (event.keyCode == SWT.ARROW_UP && selection > 0) {
            if (!checkTableValues(atributeName)) {
                return;
            }

            // The editor is disposed before the selection moves; editing resumes with Enter, Space
            // or a row click.
            if (editor.getEditor() != null) {
               editor.getEditor().dispose();
            }

            table.deselectAll();
            table.setSelection(selection - 1);
        }
        else if (event.keyCode == SWT.ARROW_DOWN && selection < table.getItemCount() - 1) {
            if (!checkTableValues(atributeName)) {
                return;
            }

            if (editor.getEditor() != null) {
               editor.getEditor().dispose();
            }

            table.deselectAll();
            table.setSelection(selection + 1);
        }
    }

    /**
     * Applies the preset named in deviceType to the table. A preset with forceDefaults disables
     * the table and always writes its IDs into the cells. Otherwise the table is enabled, and the
     * cells take the preset's IDs only if the table was disabled before this call. Switching from
     * a forced preset to the custom-driver preset therefore fills in that preset's IDs, while
     * switching between two unforced presets keeps what the user typed. An unknown name changes
     * nothing.
     */
    public void updateProperties() {

        final DeviceDefaults deviceDefaults = DeviceDefaults.getDeviceDefaults(deviceType.getText());

        if (deviceDefaults == null) {
            return;
        }
        
        boolean wasEnabled = table.getEnabled();
        // Disable the table if the selected configuration is a predefined one
        boolean setEnabled = !(deviceDefaults.forceDefaults);

        //  Check if there's a current cell editor.
        if (editor != null && editor.getEditor() != null) {
            // If there is, deselect the rows and get rid of the cell editor.
            table.deselectAll();
            editor.getEditor().dispose();
            // Clearing the editor's control means later calls to editor.getEditor() find no editor
            // rather than the disposed Text.
            editor.setEditor(null);
        }

        table.setEnabled(setEnabled);

        //  If we've just transitioned from disabled to enabled, or if the profile is locked, we want to force the default values into the table.
        if ((!wasEnabled && table.getEnabled()) || (deviceDefaults.forceDefaults)) {
            TableItem tblItmProductIdAttr = getItemByAtrributeName(PRODUCT_ID_ATTRIBUTE_NAME);
            TableItem tblItmVendorIdAttr = getItemByAtrributeName(VENDOR_ID_ATTRIBUTE_NAME);

            if (tblItmProductIdAttr != null) {
                tblItmProductIdAttr.setText(1, Integer.toHexString(deviceDefaults.productID));
            }

            if (tblItmVendorIdAttr != null) {
                tblItmVendorIdAttr.setText(1, Integer.toHexString(deviceDefaults.vendorID));
            }
        }
    }

    /**
     * Replaces the cell editor with a new Text over the EDITABLE_COL cell of item; a null item
     * only removes the current editor. The Text forwards keys to keyPressedHandler and copies each
     * change into the cell while marking the window modified. When it loses focus, it validates
     * its row. editor must already exist, so createContents has to have run.
     */
    public void editRow(TableItem item) {
        //  If we already have an editor running, dispose of it.
        final Control oldEditor = editor.getEditor();
        if (oldEditor != null) {
            oldEditor.dispose();
        }

        //  If there is no item being passed in, that means we're not interested in doing anything.
        if (item == null) {
            return;
        }
        
        //  Create a common Text control for editing table cells, and
        //  populate it with the current value of this specific cell
        Text newEditor = new Text(table, SWT.NONE);
        newEditor.setFont(table.getFont());
        newEditor.setText(item.getText(EDITABLE_COL));
        //  If the user presses anything on the keyboard, invoke the handler.
        newEditor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                keyPressedHandler(event);
            }
        });
        
        // If the text in a table cell is modified, store the change.
        newEditor.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                Text text = (Text)editor.getEditor();
                editor.getItem().setText(DeviceProperties.EDITABLE_COL, text.getText());
                setModified();
            }
        });
        
        newEditor.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                if (_ignoreFocusLostCallback) {
                    return;
                }
                final String atributeName = editor.getItem().getText(0);
                if (!checkTableValues(atributeName)) {
                    return;
                }
                // If there's no text in the cell that we are leaving, fill it with a default 0 value.
                if (((Text) editor.getEditor()).getText().length() == 0) {
                    ((Text) editor.getEditor()).setText("0");
                }
            }
        });

        // Open text editor
        newEditor.selectAll();
        // Selecting the whole text means typing replaces the old value rather than adding to it.
        newEditor.setFocus();
        editor.setEditor(newEditor, item, DeviceProperties.EDITABLE_COL);
    }

    /**
     * Builds every widget and listener, and must run before fillData writes into them. The shell
     * is application-modal. The layout stacks four areas: the basic-properties group with the
     * preset combo, help button and ID table; the exposure check boxes; the dockable group with
     * interrupt and control GPIO subgroups; and the OK and Cancel buttons. It then sizes the
     * columns and the table, fits the shell to its contents and centres it on display, which open
     * sets before calling this method.
     */
    protected void createContents() {
        shlProperties = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN);

        shlProperties.setImage(SWTResourceManager.getImage(DeviceProperties.class, "/resources/Intel.ico"));
        // Vetoes the close when _modified is set and the user picks anything but OK; with no edits
        // the close goes ahead.
        shlProperties.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent event) {
                if (_modified) {
                    MessageBox messageBox = new MessageBox(shlProperties, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                    messageBox.setText("Closing without saving");
                    messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");
                    if (messageBox.open() != SWT.OK) {
                        event.doit = false;
                    }
                }
                // event.doit defaults to 'true'
            }
        });

        shlProperties.setText(_device.getDeviceName() + " Properties");
        GuiUtils.setGridLayoutToComposite(shlProperties, 1);
        
        Group grpBasicProperties = GuiUtils.addGroupToComposite("Basic Properties", shlProperties, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 3);  

        Label lblTheDeviceWill = GuiUtils.addLabelToComposite("Expose this device's sensors to:", grpBasicProperties, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            
        deviceType = GuiUtils.addComboToComposite(grpBasicProperties, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
        deviceTypeHelpButton = GuiUtils.addButtonToComposite("?", "", grpBasicProperties, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        
        // Spans all three columns of the Basic Properties group, below the preset combo and its
        // help button.
        table = new Table(grpBasicProperties, SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        Group grpExposeDeviceTo = GuiUtils.addGroupToComposite("Expose Device To", shlProperties, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 1);
        
        btnHost = GuiUtils.addButtonToComposite("Host", "", grpExposeDeviceTo, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        btnCsme = GuiUtils.addButtonToComposite("CSME", "", grpExposeDeviceTo, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        btnInternalAlgorithms = GuiUtils.addButtonToComposite("Internal Algorithms", "", grpExposeDeviceTo, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

        Group grpDetachable = GuiUtils.addGroupToComposite("Dockable Setup", shlProperties, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 4);
        
        btnDetachable = GuiUtils.addButtonToComposite("Dockable", "", grpDetachable, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 4, 1);
             
        grpInterrupt = GuiUtils.addGroupToComposite("Interrupt GPIO", grpDetachable, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 2);
        grpControl = GuiUtils.addGroupToComposite("Control GPIO", grpDetachable, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 2);
                
        lblInterruptId = GuiUtils.addLabelToComposite("GPIO ID:", grpInterrupt, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);       
        txtInterruptId = GuiUtils.addTextToComposite(grpInterrupt, SWT.BORDER, SWT.FILL, SWT.LEFT, true, false, 1, 1);         
        
        lblInterruptMode = GuiUtils.addLabelToComposite("GPIO Mode:", grpInterrupt, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);        
        cmbInterruptMode = GuiUtils.addComboToComposite(grpInterrupt, SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);         
        
        lblControlId = GuiUtils.addLabelToComposite("GPIO ID:", grpControl, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);        
        txtControlId = GuiUtils.addTextToComposite(grpControl, SWT.BORDER, SWT.FILL, SWT.LEFT, true, false, 1, 1);         
        
        lblControlValue = GuiUtils.addLabelToComposite("GPIO Value:", grpControl, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);        
        txtControlValue = GuiUtils.addTextToComposite(grpControl, SWT.BORDER, SWT.FILL, SWT.LEFT, true, false, 1, 1);         
      
        Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlProperties, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);     
        
        btnOk = GuiUtils.addButtonToComposite("OK", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

        //
        // VALIDATION CALLBACKS        
        txtInterruptId.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // Each change to the GPIO fields is checked immediately, so an invalid entry shows
                // an error box while the user types; saveData runs the same checks again.
                validateId((Text)event.getSource());
            }
        });
        
        txtControlId.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                validateId((Text)event.getSource());
            }
        });
        
        txtControlValue.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                validateValue((Text)event.getSource());
            }
        }); 
        
        //
        // CALLBACKS FOR BUTTONS 
        btnOk.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                saveData();
            }
        });

        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                shlProperties.close();
            }
        });
        
        //
        // CALLBACKS FOR Table
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                keyPressedHandler(event);
            }
        });
        
        // HANDLE THE EVENT: something was selected in the list.
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // e.item is the row that was clicked; it gets a fresh cell editor.
                editRow((TableItem)e.item);
            }
        });  
                
        //
        // CALLBACKS FOR OTHERS
        btnDetachable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                // Same enabling as in fillData. Values typed into the fields stay there when the
                // box is unticked, but saveData writes none of the GPIO fields in that case.
                lblInterruptId.setEnabled(btnDetachable.getSelection());
                txtInterruptId.setEnabled(btnDetachable.getSelection());
                
                lblInterruptMode.setEnabled(btnDetachable.getSelection());
                cmbInterruptMode.setEnabled(btnDetachable.getSelection());
                
                lblControlId.setEnabled(btnDetachable.getSelection());
                txtControlId.setEnabled(btnDetachable.getSelection());
                
                lblControlValue.setEnabled(btnDetachable.getSelection());
                txtControlValue.setEnabled(btnDetachable.getSelection());
            	
            }
        });        

        table.setLinesVisible(true);

        // Create a new column with an attribute name
        TableColumn tblclmnNewColumn = new TableColumn(table, SWT.NONE);
        tblclmnNewColumn.setText("New Column");

        // Create a new column with a matching attribute value
        TableColumn tblclmnNewColumn_1 = new TableColumn(table, SWT.NONE);
        tblclmnNewColumn_1.setText("New Column");

        // Create a new editor for the 'Vendor ID' and 'Product ID' table cells
        editor = new TableEditor(table);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        editor.minimumWidth = 50;
        editor.layout();

        // Builds the newline-separated list of sensor types for the help text. Each type is named
        // from InformationStore, first with the false argument and then with the true argument as
        // a fallback, and is otherwise shown as its number. substring(1) drops the leading
        // newline. If the list is empty, substring(1) throws, the catch absorbs it, and the
        // placeholder below is used because the builder is still empty.
        StringBuilder rs1SupportedSensorsTypesStr = new StringBuilder();
        try {    
            ArrayList<Integer> rs1SupportedSensorsTypes = Luid.getRS1SupportedSensorTypesList();
            if (null != rs1SupportedSensorsTypes) {
                for (Integer type : rs1SupportedSensorsTypes) {
                    String name = InformationStore.getInstance().getSensorTypeName(type, false);
                    if (null == name) {
                        name = InformationStore.getInstance().getSensorTypeName(type, true);
                    }
                    rs1SupportedSensorsTypesStr.append('\n' + ((null != name) ? name : String.valueOf(type))); 
                }
                rs1SupportedSensorsTypesStr = new StringBuilder(rs1SupportedSensorsTypesStr.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rs1SupportedSensorsTypesStr.length() == 0) {
            rs1SupportedSensorsTypesStr.append("<Failed to get the list of sensors>");
        }

        final String deviceTypeDescription =
                "(This drop-down menu is only relevant when your sensor data is being sent to a Windows OS.)\n\nIn versions of Windows prior to Windows 10 RS1, the Microsoft inbox driver responds to the presence of an unrecognized sensor type by disabling all sensors in the same device. Therefore, it is strongly recommended that you place the following sensors in a separate device, and expose that device to Windows 10 RS1 operating systems only:\n\n" +
                rs1SupportedSensorsTypesStr.toString() +
                "\n\nThese sensors, and any others that you place in an RS1-only device, will be hidden from systems running Windows 7, Windows 8.1, or pre-RS1 versions of Windows 10.\n\n" +
                "Alternatively, if you have a UMDF driver of your own you'd like to use, " +
                "select \"a custom UMDF driver\", and enter the Product ID and Device ID that your custom driver uses to recognize this device.";

        // The help text is built once, so it reflects the sensor list as it stood when the window
        // was created.
        deviceTypeHelpButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                MessageBox messageBox = new MessageBox(shlProperties, SWT.ICON_INFORMATION | SWT.OK);
                messageBox.setText("Description");
                messageBox.setMessage(deviceTypeDescription);
                messageBox.open(); 
            }
        });
        
        // add all the modes for gpio
        try {
           // Fills the mode combo with the same names _gpioModes maps, so getIdByModeName can turn
           // a selected item back into its id.
           final ArrayList<String> modeNames = getAllDeviceGpioModeNames();
           for (String mode:modeNames) {            
               cmbInterruptMode.add(mode);
           }               
        }  
        catch (Exception e) {
           e.printStackTrace();
        }        
        
        // If a deviceType combo-box item is selected, update the appropriate properties.
        deviceType.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateProperties();
            }
        });
        
        // Item order follows DeviceDefaults.values(), the same order fillData searches in.
        deviceType.removeAll();
        for (DeviceDefaults deviceDefaults : DeviceDefaults.values()) {
            deviceType.add(deviceDefaults.friendlyName);
        }       
        deviceTypeHelpButton.setVisible(true);
        
        //
        // SET FONT
        lblTheDeviceWill.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        table.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        
        //
        // STYLING:
        
        //  Compute the minimum width for the buttons that need to match.
        int shortButtonMinWidth = GuiUtils.getButtonWidth(btnOk);

        //  The "12" value here is a line count
        int tableMinHeight = (GuiUtils.getPixelSizeHeight(shlProperties) * 12);

        //  Dividing up the table making the first item 3/4 the total and the second 1/4.
        int tableItemWidth = GuiUtils.getButtonWidth(btnOk) * 3;
        // With an 80-pixel OK button, for example, the name column gets 240 pixels and the value
        // column 80.
        int tableItem1Width = GuiUtils.getButtonWidth(btnOk);
        
        //  Now we can actually set the minimum sizes.
        ((GridData)btnOk.getLayoutData()).minimumWidth = shortButtonMinWidth;
        ((GridData)btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
        
        ((GridData)table.getLayoutData()).minimumHeight = tableMinHeight;
        ((GridData)table.getLayoutData()).heightHint = tableMinHeight;
        
        // The help button's width hint is set to its preferred height, making it square.
        Point buttonSize = deviceTypeHelpButton.computeSize(SWT.DEFAULT , SWT.DEFAULT);
        ((GridData)deviceTypeHelpButton.getLayoutData()).widthHint = buttonSize.y;
        
        // Set table columns sizes.
        tblclmnNewColumn.setWidth(tableItemWidth);
        tblclmnNewColumn_1.setWidth(tableItem1Width);
                
        // Sized to its preferred size only after every hint above is set, then centred on the
        // display.
        shlProperties.setSize(shlProperties.computeSize (SWT.DEFAULT, SWT.DEFAULT));
        shlProperties.setLocation(GuiUtils.getMiddleLocation(shlProperties, display));
    }

    // returns  the value entered for the mode setting. 
    //           returns -1 if the value is invalid. 
    public int validateMode() {

        // Reached from saveData when no list item is selected, and reads the combo text as a
        // decimal integer. On failure it shows an error, returns focus to the combo and returns
        // -1, a value the accepted range [0, GPIO_MODE_FIELD_MAX_VALUE] can never produce.
        try {
            final int res = Integer.valueOf(cmbInterruptMode.getText());
            if (res < 0 || res > GpioPayload.GPIO_MODE_FIELD_MAX_VALUE) { throw new NumberFormatException(); }
            return res;
        }
        catch (NumberFormatException e2) {
            MessageBox messageBox = new MessageBox(shlProperties, SWT.ABORT | SWT.ICON_ERROR);
            messageBox.setText("Invalid Mode Value");
            messageBox.setMessage("Invalid GPIO mode value. Please choose a value from the list or enter an integer in the range [0," + GpioPayload.GPIO_MODE_FIELD_MAX_VALUE + "].");
            messageBox.open();
            cmbInterruptMode.setFocus();
            return -1;
        }       
    }    
    
    // TextModifyListener for the GPIO Id.
    public boolean validateId(Text targetText) {

        // Accepts a decimal integer from 0 to GPIO_ID_FIELD_MAX_VALUE and returns true. Empty,
        // non-numeric or out-of-range text shows an error box and returns false. Integer.valueOf
        // accepts a leading sign, so "+3" passes while "-1" fails the range check.
        try {
            final int res = Integer.valueOf(targetText.getText());
            if (res < 0 || res > GpioPayload.GPIO_ID_FIELD_MAX_VALUE) { throw new NumberFormatException(); }
            return true;
        }
        catch (NumberFormatException e2) {
            MessageBox messageBox = new MessageBox(shlProperties, SWT.ABORT | SWT.ICON_ERROR);
            messageBox.setText("Input Error");
            messageBox.setMessage("Invalid GPIO ID value. Please enter an integer in the range [0,31].");
            messageBox.open();
            return false;
        }       
    }

    // TextModifyListener for the GPIO Value.
    public boolean validateValue(Text targetText) {

        // Same pattern with the range fixed at 0 to 1; "2" or an empty field, for example, shows
        // the error and returns false.
        try {
            final int res = Integer.valueOf(targetText.getText());
            if (res < 0 || res > 1) { throw new NumberFormatException(); }
            return true;
        }
        catch (NumberFormatException e2) {
            MessageBox messageBox = new MessageBox(shlProperties, SWT.ABORT | SWT.ICON_ERROR);
            messageBox.setText("Input Error");
            messageBox.setMessage("Invalid GPIO value. Please enter an integer in the range [0,1].");
            messageBox.open();
            return false;
        }       
    }
    
    /**
     * Looks up a GPIO purpose id by name in InformationStore; a null result or any exception gives
     * -1.
     */
    public static int getIdByPurposeName(String purposeName) {
        int res = -1;
        
        try {            
            final Integer id = InformationStore.getInstance().getGpioPurposeId(purposeName);
            res = (id == null) ? -1 : id;            
        }        
        catch(Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * Returns whatever InformationStore gives for id. It falls back to the decimal id text, such
     * as "3", only when the lookup throws.
     */
    public static String getPurposeNameById(int id) {
        try {
            return InformationStore.getInstance().getGpioPurposeName(id);
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return String.valueOf(id);
    }
    
    /**
     * Two-way map between GPIO mode ids and the names shown in cmbInterruptMode; getModeNameById
     * reads it forward and getIdByModeName backward.
     */
    private static BiMap<Integer, String> _gpioModes = new BiMap<Integer, String>();
    static {
        _gpioModes.put(0, "Falling Edge");
        _gpioModes.put(1, "Rising Edge");
    }
    
    /**
     * Returns a new list on each call, holding the two names in id order. The names are written
     * out separately from _gpioModes, so a new mode has to be added in both places.
     */
    public static ArrayList<String> getAllDeviceGpioModeNames() {        
        ArrayList<String> modes = new ArrayList<String>();
        modes.add("Falling Edge");
        modes.add("Rising Edge");        
        return modes;
    }
    
    /**
     * An unknown id falls back to its decimal text; 5, for example, gives "5".
     */
    public static String getModeNameById(int id) {        
        String modeName = _gpioModes.getForward(id);
        if(null == modeName) modeName = String.valueOf(id);
        return modeName;
    }
    
    /**
     * Any exception from the backward lookup or from unboxing its result is printed and becomes
     * -1, which saveData takes to mean leave the stored mode unchanged.
     */
    public static int getIdByModeName(String modeName) {
        try {
            return _gpioModes.getBackward(modeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return -1;
    }    
    
    /**
     * The table column that holds the values and the only one the cell editor covers; column 0
     * holds the attribute names used for lookup.
     */
    private static final int EDITABLE_COL = 1;
}
