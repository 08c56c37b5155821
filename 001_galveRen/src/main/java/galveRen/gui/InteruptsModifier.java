/*
 * Provides a dialog that adds or edits one GPIO row in a table owned by an
 * InterruptsModifierOpener, with _selectedLine -1 meaning a new row and any other value the index
 * of the row being edited. open builds the widgets, disables the parent shell, loads the
 * InformationStore, fills the purpose and mode lists, prefills the fields in edit mode and then
 * runs the event loop. Purpose and mode can be picked from their lists or typed as integers; save
 * validates purpose, pin ID and mode in that order, rejects a pin already used by another row,
 * then adds or updates the parent row and closes. The close listener re-enables the parent shell,
 * so the two shells act as a modal pair.
 */
package galveRen.gui;

import entity.GpioEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.configuration.LidModeConfiguration;
import galveRen.payloads.GpioPayload;

public class InteruptsModifier {

    private Display display;
    private InterruptsModifierOpener _parent;

    private InformationStore infoStore = null;

    protected Object result;
    protected Shell shlInteruptsModifier;
    private Text textGpioID;
    private Label lblPurpose;
    private Label lblGpioId;
    private Label lblMode;
    private Button btnSave;
    /**
     * -1 means add mode; otherwise the parent row index that save updates and that the duplicate
     * check skips.
     */
    private int _selectedLine = -1;
    private Combo purposeCombo;
    private Combo modeCombo;
    private Sensor _sensor;

    /**
     * Create the dialog.
     * 
     * @param parent
     * @param sensor
     */
    public InteruptsModifier(InterruptsModifierOpener parent, Sensor sensor) {
        _parent = parent;
        _sensor = sensor;
    }

    /**
     * Create the dialog.
     * 
     * @param parent
     * @param sensor
     * @param selectedLine
     */
    public InteruptsModifier(InterruptsModifierOpener parent, Sensor sensor, int selectedLine) {
        _parent = parent;
        _sensor = sensor;
        _selectedLine = selectedLine;
    }

    /**
     * Call to a function that sets the combo boxes for modes and purpose suiting to the sensor
     */
    private void initScreen() {
        ArrayList<String> gpioPurposes = new ArrayList<String>();

        // Purposes come from the sensor's own GPIO list when it has one, otherwise from every
        // purpose known to the information store.
        if (_sensor != null && _sensor.getPossibleGpio() != null) {
            for (GpioEntity gpio : _sensor.getPossibleGpio()) {
                gpioPurposes.add(gpio.getName());
            }
        } else {
            gpioPurposes.addAll(infoStore.getAllGpioPurposeNames());
        }

        for (String purpose : gpioPurposes) {
            purposeCombo.add(purpose);
        }

        // Modes always come from the information store, so infoStore must be set before this runs.
        ArrayList<String> gpioModes = infoStore.getAllGpioModesNames();

        for (String mode : gpioModes) {
            modeCombo.add(mode);
        }
    }

    /**
     * Takes the already existent values from an existing sensor and fills the fields With their values
     */
    private void fillGpioData() {
        // Nothing to prefill when adding a new row.
        if (_selectedLine == -1) {
            return;
        }

        HashMap<String, String> values = _parent.getLineValues(_selectedLine);

        // The row stores a numeric purpose ID, which getPurposeById turns back into the displayed
        // name, or the bare number when no name matches.
        purposeCombo.setText(getPurposeById(_sensor, Integer.valueOf(values.get("purposeID")))); //$NON-NLS-1$
        GuiUtils.chooseComboItemByValue(purposeCombo);
        // Appending to the empty field fires the modify listener, so a stored pin outside the
        // accepted range shows the ID error at once.
        textGpioID.append(values.get("pinNumber")); //$NON-NLS-1$
        try {
            // A numeric stored mode is round-tripped through int, so "07" is shown as "7"; a
            // stored mode name fails parsing and is shown unchanged.
            int mode = Integer.valueOf(values.get("modeGpio")); //$NON-NLS-1$
            modeCombo.setText(String.valueOf(mode));

        } catch (NumberFormatException e) {
            // The mode is not numeric - use the stored text as is
            modeCombo.setText(values.get("modeGpio")); //$NON-NLS-1$
        }

        GuiUtils.chooseComboItemByValue(modeCombo);
    }

    /**
     * Open the dialog.
     * 
     * @return the result
     */
    public Object open() {
        display = Display.getDefault();
        createContents();

        try {
            // The store is loaded only after createContents, so on failure the shell already
            // exists and the parent is already disabled.
            infoStore = InformationStore.getInstance();
        } catch (Exception e) {
            MessageBox messageBox = new MessageBox(shlInteruptsModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Cannot load file");
            messageBox
                    .setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
            messageBox.open();
            // dispose, unlike close, does not fire the shellClosed listener, so the parent shell
            // is re-enabled by hand here.
            shlInteruptsModifier.dispose();
            _parent.getShell().setEnabled(true);
            return null;
        }
        shlInteruptsModifier.open();
        shlInteruptsModifier.layout();
        display = Display.getDefault();
        // initScreen and fillGpioData need both the widgets and infoStore, so they run only after
        // the store has loaded.
        initScreen();

        fillGpioData();

        while (!shlInteruptsModifier.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Saves the changes made in this "window"
     */
    public void save() {

        // Validate/get Purpose:
        int purpose;
        // A negative index means the text does not match a selected list item, so it must parse as
        // an integer purpose ID in range; -1 aborts the save after the error box.
        if (purposeCombo.getSelectionIndex() < 0) {
            // The string was possibly entered manually
            purpose = validatePurpose();
            if (purpose == -1) {
                return;
            }

        } else {
            // A list pick is mapped back to its ID through the sensor's GPIO list or the
            // information store.
            purpose = getIdByPurposeName(_sensor, purposeCombo.getText().trim());
        }

        // Validate ID
        if (!validateId()) {
            return;
        }

        // Validate/get Mode
        int mode;
        // Modes follow the same rule: typed text must be an integer in range, and a list pick is
        // looked up by name.
        if (modeCombo.getSelectionIndex() < 0) {
            mode = validateMode();
            if (mode == -1) {
                return;
            }
        } else {
            mode = infoStore.getGpioModeId(modeCombo.getText().trim());
        }

        // Handle duplication of entries
        if (tableContainsNonSelectedGpioEntry(String.valueOf(purpose), textGpioID.getText(),
                infoStore.getGpioModeName(mode))) {
            MessageBox messageBox = new MessageBox(shlInteruptsModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Invalid GPIO ID");
            messageBox
                    .setMessage("Another GPIO entry with that ID already exists for this sensor");
            messageBox.open();
            return;
        }

        // Add entry to the main table
        if (_selectedLine == -1) {
            // New rows carry the purpose ID as a string and the mode as a name.
            _parent.addGpioToTable(String.valueOf(purpose), textGpioID.getText(),
                    infoStore.getGpioModeName(mode));
        } else {
            // Update the modified entry
            HashMap<String, String> updateVals = new HashMap<String, String>();
            updateVals.put("purpose", infoStore.getGpioPurposeName(purpose));
            updateVals.put("purposeID", String.valueOf(purpose));
            updateVals.put("pinNumber", textGpioID.getText());
            updateVals.put("modeGpio", infoStore.getGpioModeName(mode));
            _parent.updateGpioLine(_selectedLine, updateVals);
        }
        // Marks the parent modified; closing then fires the listener that re-enables the parent
        // shell.
        _parent.setModified();
        shlInteruptsModifier.close();
    }

    /**
     * Verifies that another GPIO of the same sensor doesn't contain the same pin number
     * 
     * @param purposeID
     * @param pinNumber
     *            The pin number to search
     * @param modeGpio
     * @return true if another entry has that pin number
     */
    public boolean tableContainsNonSelectedGpioEntry(String purposeID, String pinNumber,
            String modeGpio) {

        // Only the pin number is compared, and as an exact string, so "5" and "05" count as
        // different pins; the purpose and mode arguments take no part in the check.
        for (int i = 0; i < _parent.getGpioCount(); i++) {
            // With _selectedLine -1 no index is skipped, so a new row is checked against all rows.
            if (_selectedLine != i) {
                HashMap<String, String> lineValues = _parent.getLineValues(i);

                if (pinNumber != null && pinNumber.equals(lineValues.get("pinNumber"))) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Gets the purpose name by purpose Id
     */
    public static String getPurposeById(Sensor sensor, int id) {

        // Without a sensor-specific GPIO list the name comes from the information store; if
        // loading the store throws, the trace is printed and the ID falls through to its string
        // form.
        if ((sensor == null) || (sensor.getPossibleGpio() == null)) {
            try {
                return InformationStore.getInstance().getGpioPurposeName(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When the sensor list has no entry with this ID, the result is the number itself, so
            // ID 12 is shown as "12".
            for (GpioEntity gpio : sensor.getPossibleGpio()) {
                if (gpio.getPurposeId() == id) {
                    return gpio.getName();
                }
            }
        }
        return String.valueOf(id);
    }

    /**
     * Get purpose Id by name
     */
    public static int getIdByPurposeName(Sensor sensor, String purposeName) {
        // Names must match exactly, including case; the sensor list and the information store are
        // alternatives, never consulted together.
        if ((sensor != null) && (sensor.getPossibleGpio() != null)) {
            for (GpioEntity gpio : sensor.getPossibleGpio()) {
                if (gpio.getName().equals(purposeName)) {
                    return gpio.getPurposeId();
                }
            }
        } else {
            try {
                InformationStore infoStoreInst = InformationStore.getInstance();

                Integer id = infoStoreInst.getGpioPurposeId(purposeName);
                // Unknown names and a store that fails to load both give -1.
                if (id == null) {
                    return -1;
                }
                return id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Create contents of the dialog.
     * 
     * @wbp.parser.entryPoint
     */
    private void createContents() {
        // The shell is a child of the parent shell; modality comes from disabling the parent here
        // and re-enabling it in shellClosed.
        shlInteruptsModifier = new Shell(_parent.getShell(), SWT.TITLE | SWT.CLOSE | SWT.MIN);
        shlInteruptsModifier.setImage(SWTResourceManager.getImage(InteruptsModifier.class,
                "/resources/Intel.ico"));
        shlInteruptsModifier.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                _parent.getShell().setEnabled(true);
            }
        });
        shlInteruptsModifier.setText("GPIO Modifier");
        _parent.getShell().setEnabled(false);
        shlInteruptsModifier.setLayout(new GridLayout(2, false));

        Group group = new Group(shlInteruptsModifier, SWT.NONE);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        lblPurpose = new Label(group, SWT.NONE);
        lblPurpose.setText("Purpose:");

        purposeCombo = new Combo(group, SWT.NONE);
        purposeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        purposeCombo.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // Which matcher runs on focus loss depends on the parent's concrete type; any
                // other parent type leaves the text untouched.
                if (_parent instanceof GpioInfo) {
                    GuiUtils.chooseComboItemByValue(purposeCombo);
                } else if (_parent instanceof LidModeConfiguration) {
                    LidModeConfiguration.chooseComboItemByValue(purposeCombo);
                }

            }
        });
        purposeCombo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent arg0) {
                // The error is deferred while the text is still the start of some item, so typing
                // a partial name does not pop an error on every key; an emptied field is not a
                // prefix, so clearing it shows the error.
                if (purposeCombo.getSelectionIndex() < 0 && !isItemPrefix(purposeCombo)) {
                    // The string was possibly entered manually
                    validatePurpose();
                }
            }
        });

        lblGpioId = new Label(group, SWT.NONE);
        lblGpioId.setText("ISS GPIO ID:");

        textGpioID = new Text(group, SWT.BORDER);
        // Runs on every text change, so a non-numeric character or an emptied field shows the ID
        // error immediately.
        textGpioID.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent arg0) {
                validateId();
            }
        });
        textGpioID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        lblMode = new Label(group, SWT.NONE);
        lblMode.setText("Mode:");

        modeCombo = new Combo(group, SWT.NONE);
        modeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        modeCombo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (_parent instanceof GpioInfo) {
                    GuiUtils.chooseComboItemByValue(modeCombo);
                } else if (_parent instanceof LidModeConfiguration) {
                    LidModeConfiguration.chooseComboItemByValue(modeCombo);
                }
            }
        });
        modeCombo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent arg0) {
                if (modeCombo.getSelectionIndex() < 0 && !isItemPrefix(modeCombo)) {
                    // The string was possibly entered manually
                    validateMode();
                }
            }
        });
        btnSave = new Button(shlInteruptsModifier, SWT.NONE);
        GridData gd_btnSave = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        // Each button's width hint comes from the shell, so Save and Cancel get the same width.
        gd_btnSave.widthHint = GuiUtils.getButtonWidth(shlInteruptsModifier);
        btnSave.setLayoutData(gd_btnSave);
        btnSave.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                save();
            }
        });
        btnSave.setText("Save and Close");

        Button btnCancel = new Button(shlInteruptsModifier, SWT.NONE);
        GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlInteruptsModifier);
        btnCancel.setLayoutData(gd_btnCancel);
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shlInteruptsModifier.close();
            }
        });
        btnCancel.setText("Cancel");

        // Input fields are at least twice as wide as a button
        int textBoxMinWidth = GuiUtils.getButtonWidth(shlInteruptsModifier) * 2;

        ((GridData) purposeCombo.getLayoutData()).minimumWidth = textBoxMinWidth;
        ((GridData) textGpioID.getLayoutData()).minimumWidth = textBoxMinWidth;
        ((GridData) modeCombo.getLayoutData()).minimumWidth = textBoxMinWidth;

        shlInteruptsModifier.setSize(shlInteruptsModifier.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        shlInteruptsModifier.setLocation(GuiUtils.getMiddleLocation(shlInteruptsModifier, display));
    }

    /**
     * Case-insensitive prefix test on the trimmed text: " ab" matches an item "Abc", while empty
     * text matches nothing.
     */
    private static boolean isItemPrefix(Combo combo) {
        String typed = combo.getText().trim().toLowerCase();
        for (String item : combo.getItems()) {
            if (typed.length() > 0 && item.toLowerCase().startsWith(typed)) {
                return true;
            }
        }
        return false;
    }

    public int validatePurpose() {
        // Check that the purpose value is valid
        try {
            // The text is parsed untrimmed, so " 3" fails; an out-of-range number is rethrown as
            // NumberFormatException so both cases share one error path.
            int res = Integer.valueOf(purposeCombo.getText());
            if (res < 0 || res > GpioPayload.GPIO_PURPOSE_FIELD_MAX_VALUE) {
                throw new NumberFormatException();
            }
            return res;
        } catch (NumberFormatException e) {
            MessageBox messageBox = new MessageBox(shlInteruptsModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Invalid Purpose Value");
            messageBox
                    .setMessage("Invalid Purpose value. Please choose a value from the list or enter an integer in the range [0,"
                            + GpioPayload.GPIO_PURPOSE_FIELD_MAX_VALUE + "].");
            messageBox.open();
            // Focus goes back to the combo, and -1 tells callers the value was rejected.
            purposeCombo.setFocus();
            return -1;
        }
    }

    public boolean validateId() {
        // Check that the ID value is valid
        try {
            // Accepts integers from 0 to the payload's ID maximum; returns false after the error
            // box so save can stop.
            int res = Integer.valueOf(textGpioID.getText());
            if ((res < 0) || (res > GpioPayload.GPIO_ID_FIELD_MAX_VALUE)) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            MessageBox messageBox = new MessageBox(shlInteruptsModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Input Error");
            messageBox
                    .setMessage("Invalid GPIO ID value. Please enter an integer in the range [0,31].");
            messageBox.open();
            return false;
        }

        return true;
    }

    public int validateMode() {
        try {
            // Same scheme as validatePurpose, bounded by the payload's mode maximum, returning -1
            // and refocusing the combo on rejection.
            int res = Integer.valueOf(modeCombo.getText());
            if (res < 0 || res > GpioPayload.GPIO_MODE_FIELD_MAX_VALUE) {
                throw new NumberFormatException();
            }
            return res;
        } catch (NumberFormatException e) {
            MessageBox messageBox = new MessageBox(shlInteruptsModifier, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Invalid Mode Value");
            messageBox
                    .setMessage("Invalid GPIO mode value. Please choose a value from the list or enter an integer in the range [0,"
                            + GpioPayload.GPIO_MODE_FIELD_MAX_VALUE + "].");
            messageBox.open();
            modeCombo.setFocus();
            return -1;
        }
    }
}
