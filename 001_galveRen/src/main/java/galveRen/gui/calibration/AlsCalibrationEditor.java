/*
 * Edits one ambient light calibration in a modal SWT window: a format ID, a non-negative
 * multiplier, a table of (brightness percent, lux value) steps and a list of vendor-defined bytes.
 * The vendor-defined byte list is shared with a VendorCalibrationGroup. open builds the widgets,
 * fills them from the payload passed to the constructor, and then runs the event loop until the
 * shell is disposed. A null payload means a new calibration. Single steps come back from
 * AlsCalibrationEditorDialog through updateStepModification, which writes into the table. saveData
 * validates the form, builds a payload for the opener, and closes the window, which asks for
 * confirmation first only when unsaved changes exist.
 */
package galveRen.gui.calibration;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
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

import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.payloads.calibrations.AlsCalibrationPayload;

import resources.DoubleHolder;

/**
 * A GUI dialog that allows the user to create a new or modify an existing
 * Ambient Light calibration.
 */
public class AlsCalibrationEditor implements CalibrationEditor
{

    //
    // Static Members
    //

    private static final int MINIMUM_FORMAT_FOR_MULTIPLIER = 1;
    /**
     * Number of decimal places passed to the DoubleHolder that edits the multiplier.
     */
    private static final int DOUBLE_PRECISION = 2;

    //
    // SWT Members
    //

    protected Shell shlEditCalibration;

    //
    // Members
    //

    // General members
    private CalibrationEditorOpener _parent = null;
    /**
     * Set by step edits, deletions and any change to the format ID text. It is cleared at the end
     * of fillData and saveData, and read together with the vendor group's flag when the shell
     * closes.
     */
    private boolean _modified = false;
    /**
     * The calibration being edited, or null for a new one; saveData works on a clone and copies
     * the result back only after every check has passed.
     */
    private AlsCalibrationPayload _data = null;
    private Sensor _sensor = null;

    // SWT general members
    private Display display;
    private Text txtFormatID;
    private Button btnUpgradeToLatest;
    private Label lblMultiplier;
    private DoubleHolder txtMultiplier;
    private Label lblMultiplierNote;
    private Table table;
    private Button btnAddNew;
    private Button btnEdit;
    private Button btnDelete;
    /**
     * Created in createContents and handed to vendorCalibrationGroup, so both see the same list
     * object; fillData refills it in place rather than replacing it.
     */
    private ArrayList<Byte>    _tempVendorData = null;
    private VendorCalibrationGroup vendorCalibrationGroup;

    /**
     * Launch the application.
     * 
     * @param args
     *            The application's input arguments.
     */
    public static void main(String[] args)
    {
        try
        {
            // With all three arguments null the editor opens in create mode, with the latest
            // format and an empty step table.
            AlsCalibrationEditor window = new AlsCalibrationEditor(null, null, null);
            window.open();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A constructor.
     */
    public AlsCalibrationEditor(CalibrationEditorOpener parent, AlsCalibrationPayload data, Sensor sensor)
    {
        _parent = parent;
        _data = data;
        _sensor = sensor;
    }

    /**
     * Opens the dialog.
     */
    public void open()
    {
        // Widgets must exist before fillData writes into them, and the loop below keeps open from
        // returning until the shell is disposed.
        display = Display.getDefault();
        createContents();
        fillData();
        shlEditCalibration.open();
        shlEditCalibration.layout();
        while (!shlEditCalibration.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see galveRen.gui.calibration.CalibrationEditor#getCalibrationFormatName
     * ()
     */
    @Override
    public String getCalibrationFormatName()
    {
        // Fixed display name for this editor's calibration format.
        return "Intel Ambient Light Calibration";
    }

    /**
     * Refreshes the buttons enablement according to the current status of the
     * table.
     */
    public void refreshButtonsEnablement()
    {
        // Refreshing 'btnAddNew' enablement
        if (table.getItemCount() >= AlsCalibrationPayload.MAX_NUMBER_OF_STEPS)
        {
            // Once the table holds MAX_NUMBER_OF_STEPS rows, no further step can be created.
            btnAddNew.setEnabled(false);
        }
        else
        {
            btnAddNew.setEnabled(true);
        }

        // Refreshing 'btnEdit' enablement
        if (table.getSelectionCount() == 1)
        {
            // Edit needs exactly one selected row, because editSelectedStep opens the dialog for a
            // single row only.
            btnEdit.setEnabled(true);
        }
        else
        {
            btnEdit.setEnabled(false);
        }

        // Refreshing 'btnDelete' enablement
        btnDelete.setEnabled(table.getSelectionCount() > 0);
    }

    /**
     * Edit the selected step (if it exists).
     */
    public void editSelectedStep()
    {
        // With several rows selected it is unclear which row to edit, so nothing happens.
        if (table.getSelectionCount() > 1)
        {
            return;
        }

        // getSelectionIndex returns -1 when nothing is selected, which leads to the blank dialog.
        // Update in that dialog then adds a new row.
        int selectionIndex = table.getSelectionIndex();
        if (selectionIndex >= 0)
        {
            // Cell texts were written with String.valueOf of ints, so parsing them back yields the
            // step's current values for the dialog to show.
            new AlsCalibrationEditorDialog(this, Integer.valueOf(table.getItem(selectionIndex).getText(0)),
                    Integer.valueOf(table.getItem(selectionIndex).getText(1))).open();
        }
        else
        {
            new AlsCalibrationEditorDialog(this).open();
        }
    }

    /**
     * Saves the calibration data.
     */
    public void saveData()
    {
        // Tells the final step whether to pass the result to the opener or copy it into the
        // existing payload.
        boolean newCalibration = false;

        AlsCalibrationPayload data;
        if (_data == null)
        {
            data = new AlsCalibrationPayload();
            newCalibration = true;
        }
        else
        {
            // Working on a clone means that an early return on invalid input leaves _data as it
            // was.
            data = _data.clone();
        }

        // Setting the format ID
        data.setFormatID(Integer.valueOf(txtFormatID.getText()));

        // Each of the two checks below shows an error box and returns, which keeps the window open
        // so the input can be corrected.
        try
        {
            // Setting the multiplier
            double multiplier = txtMultiplier.getValue();
            if (multiplier < 0)
            {
                // A negative value is routed into the same catch as unparseable text, so both get
                // one error box.
                throw new NumberFormatException();
            }
            data.setMultiplier(multiplier);
        }
        catch (NumberFormatException e)
        {
            MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("Invalid Multiplier Value");
            messageBox.setMessage("The 'Multiplier' value must be a non-negative integer.");
            messageBox.open();
            return;
        }

        // Checking the validity of the number of steps
        if ((table.getItemCount() < 3)
                || (table.getItemCount() > AlsCalibrationPayload.MAX_NUMBER_OF_STEPS))
        {
            // Example: with 2 rows in the table this box appears and nothing is saved. The same
            // happens with MAX_NUMBER_OF_STEPS + 1 rows.
            MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("Invalid Number Of Steps");
            messageBox.setMessage("The number of steps must be between 3 and "
                    + AlsCalibrationPayload.MAX_NUMBER_OF_STEPS + ".");
            messageBox.open();
            return;
        }

        // Setting the steps
        ArrayList<AlsCalibrationPayload.Step> steps = new ArrayList<AlsCalibrationPayload.Step>();
        // Steps are built in table row order, so the payload keeps the order shown on screen.
        for (int i = 0; i < table.getItemCount(); i++)
        {
            AlsCalibrationPayload.Step step = new AlsCalibrationPayload.Step();
            step._brightnessPercent = Integer.valueOf(table.getItem(i).getText(0));
            step._luxValue = Integer.valueOf(table.getItem(i).getText(1));
            steps.add(step);
        }
        data.setSteps(steps);

        // Set VSC data
        if (_tempVendorData == null)
        {
            // Guards the null case, although createContents always creates this list before
            // saveData can run.
            _tempVendorData = new ArrayList<Byte>();
        }
        
        // Hands over the shared list that the vendor group edits, so the payload gets the current
        // vendor bytes.
        data.setVendorDefinedData(_tempVendorData);
        
        // Update the calibration object.
        if (newCalibration)
        {
            // New calibration has been saved.
            _parent.addNewCalibration(_sensor, data);
        }
        else
        {
            // Editing existing calibration data.
            _data.copyContent(data);
        }

        // Both flags are cleared before close(), so the shellClosed listener does not ask about
        // unsaved changes that have just been saved.
        _modified = false;
        vendorCalibrationGroup.setModified(false);
        // The opener is marked modified and asked to refresh its view before this window closes.
        _parent.setModified();
        _parent.refreshCalibrationData();
        shlEditCalibration.close();
    }

    /**
     * Set a new step table modification, overwriting the selected step in the
     * table (if the user selected any), else adds a brand new step.
     * 
     * @param brightnessPercent
     *            The brightness percent of the new step.
     * @param luxValue
     *            The lux-level of the new step.
     */
    public void updateStepModification(int brightnessPercent, int luxValue)
    {
        // Verify that the new step value is not identical to any other in the table.
        for (int i = 0; i < table.getItemCount(); i++)
        {
            // Selected rows are skipped, so a row being overwritten is not reported as a duplicate
            // of itself.
            if (!table.isSelected(i))
            {
                // Example: the table holds (50, 200) and the user enters 50 and 200 for a new
                // step. Both cell texts match, so the warning appears.
                if (table.getItem(i).getText(0).equals(String.valueOf(brightnessPercent)) &&
                        table.getItem(i).getText(1).equals(String.valueOf(luxValue)))
                {
                    // Handle case where user is trying to add duplication.
                    MessageBox messageBox;
                    // Yes and No buttons. Answering No throws CancellationException, which
                    // AlsCalibrationEditorDialog catches to stay open.
                    messageBox = new MessageBox(shlEditCalibration, SWT.YES | SWT.NO | SWT.ICON_WARNING);
                    messageBox.setText("Duplicated Stpes");
                    messageBox.setMessage("The steps table already contains the (" + brightnessPercent + "," + luxValue + ") step. Are you sure that you want to create the duplication?");

                    // After a Yes the scan stops, so the user is warned only once even when
                    // several rows match.
                    if (messageBox.open() != SWT.YES)
                    {
                        // User clicked on 'No' button. Cancel action.
                        throw new CancellationException();
                    }
                    else
                    {
                        // Accept the duplication.
                        break;
                    }
                }
                
            }
        }

        // -1 means no row is selected, which happens after Create New clears the selection, so the
        // step is appended.
        int selectionIndex = table.getSelectionIndex();
        if (selectionIndex >= 0)
        {
            // Overwriting selected step.
            table.getItem(selectionIndex).setText(0, String.valueOf(brightnessPercent));
            table.getItem(selectionIndex).setText(1, String.valueOf(luxValue));
        }
        else
        {
            // Adding new step.
            addNewStep(brightnessPercent, luxValue);
        }

        // Marks unsaved changes, so closing without saving asks for confirmation.
        _modified = true;
    }

    /**
     * Adds a new step to the steps table.
     * 
     * @param brightnessPercent
     *            The brightness percent of the new step.
     * @param luxValue
     *            The lux-level of the new step.
     */
    public void addNewStep(int brightnessPercent, int luxValue)
    {
        // Adding entry to the table
        TableItem item = new TableItem(table, SWT.NONE);
        // New rows are always appended at the end of the table.
        item.setText(new String[] { String.valueOf(brightnessPercent), String.valueOf(luxValue) });
        // The new row becomes selected. This is why Create New clears the selection first;
        // otherwise a later Update would overwrite this row instead of adding one.
        table.setSelection(item);

        // Called after each added row, so Create New is disabled as soon as the limit is reached.
        refreshButtonsEnablement();
    }

    /**
     * Refreshes the visibility of the "Upgrade" button and the enablement of the
     * Multiplier edit box according to the calibration format version.
     */
    public void commitFormatVersionChanges()
    {
        // The text box is disabled, so only fillData and the upgrade button set this value, and
        // the text is always a number.
        int formatID = Integer.valueOf(txtFormatID.getText());

        // The upgrade button is visible only while the format is older than the latest version.
        if (formatID < AlsCalibrationPayload.getLatestFormatVersion())
        {
            btnUpgradeToLatest.setVisible(true);
        }
        else
        {
            btnUpgradeToLatest.setVisible(false);
        }

        // Example: format 0 is below 1, so the multiplier is disabled and the note explaining when
        // it becomes available is shown.
        if (formatID < MINIMUM_FORMAT_FOR_MULTIPLIER)
        {
            lblMultiplier.setEnabled(false);
            txtMultiplier.setEnabled(false);
            lblMultiplierNote.setVisible(true);
        }
        else
        {
            lblMultiplier.setEnabled(true);
            txtMultiplier.setEnabled(true);
            lblMultiplierNote.setVisible(false);
        }
    }

    /**
     * Fill the data into the steps table.
     */
    public void fillData()
    {
        // New calibration: the format is set to the latest version, the table stays empty and the
        // multiplier keeps the 1.0 set in createContents.
        if (_data == null)
        {
            txtFormatID.setText(String.valueOf(AlsCalibrationPayload.getLatestFormatVersion()));
            // setText above fired the modify listener, which set _modified; it is reset so a form
            // that was just opened does not report unsaved changes.
            _modified = false;
            commitFormatVersionChanges();
            return;
        }

        // These setText calls also set _modified through the listener, which is why the flag is
        // reset at the end of the method.
        txtFormatID.setText(String.valueOf(_data.getFormatID()));
        txtMultiplier.setValue(_data.getMultiplier());

        ArrayList<AlsCalibrationPayload.Step> steps = _data.getSteps();
        // Each call to addNewStep selects the row it adds and refreshes the buttons.
        for (AlsCalibrationPayload.Step step : steps)
        {
            addNewStep(step._brightnessPercent, step._luxValue);
        }
        // Clears the selection left on the last added row, so a following Update adds a step
        // instead of overwriting that row.
        table.setSelection(-1);
        refreshButtonsEnablement();
        
        // Set the VendorDafinedData
        if (_tempVendorData == null)
        {
            _tempVendorData = new ArrayList<Byte>();
        }
        
        // The list is refilled in place because vendorCalibrationGroup was built with this exact
        // list object.
        _tempVendorData.clear();
        
        if (_data.getVendorDefinedData() != null)
        {
            for (Byte oneByte : _data.getVendorDefinedData())
            {
                _tempVendorData.add(oneByte);
            }
        }
        
        // Lets the vendor group show the bytes it now sees in the shared list.
        vendorCalibrationGroup.updateVendorDataComponents();

        // Shows or hides the upgrade button and multiplier controls for the loaded format, after
        // which the form counts as unmodified.
        commitFormatVersionChanges();
        _modified = false;
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents()
    {
        // APPLICATION_MODAL blocks the rest of the application while this window is open.
        shlEditCalibration = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.APPLICATION_MODAL);
        shlEditCalibration.addShellListener(new ShellAdapter()
        {
            @Override
            public void shellClosed(ShellEvent e)
            {
                // Asks only when the form or the vendor group has unsaved changes. Any answer
                // other than OK sets doit to false, which keeps the window open.
                if (_modified || vendorCalibrationGroup.getModified())
                {
                    MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
                    messageBox.setText("Closing The 'Edit Calibration' Window");
                    messageBox.setMessage("Unsaved changes will be lost. Are you sure that you want to close the 'Edit Calibration' window?");
                    if (messageBox.open() != SWT.OK)
                    {
                        e.doit = false;
                        return;
                    }
                }
            }
        });
        shlEditCalibration.setImage(SWTResourceManager.getImage(AlsCalibrationEditor.class, "/resources/Intel.ico"));
        shlEditCalibration.setText("Calibration Modifier");
        // The shell uses a two-column grid: sections span both columns, and Save and Cancel share
        // the last row.
        GuiUtils.setGridLayoutToComposite(shlEditCalibration, 2);

        Group compositeBase = new Group(shlEditCalibration, SWT.NONE);
        compositeBase.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        GuiUtils.setGridLayoutToComposite(compositeBase, 3);

        Label lblCalibrationFormatId = new Label(compositeBase, SWT.NONE);
        // Both the label and the text box are disabled; the format ID changes only through the
        // upgrade button.
        lblCalibrationFormatId.setEnabled(false);
        lblCalibrationFormatId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        lblCalibrationFormatId.setText("Calibration Format ID:");

        txtFormatID = new Text(compositeBase, SWT.BORDER);
        GridData gd_txtFormatID = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtFormatID.widthHint = GuiUtils.getButtonWidth(shlEditCalibration);
        txtFormatID.setLayoutData(gd_txtFormatID);
        txtFormatID.setEnabled(false);
        // Programmatic setText calls also trigger this listener, which is why fillData resets the
        // flag afterwards.
        txtFormatID.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent event)
            {
                _modified = true;
            }
        });

        btnUpgradeToLatest = new Button(compositeBase, SWT.NONE);
        btnUpgradeToLatest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        btnUpgradeToLatest.setText("Upgrade to latest format");
        btnUpgradeToLatest.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                // Sets the format ID to 1, which is not below MINIMUM_FORMAT_FOR_MULTIPLIER, so
                // the refresh below enables the multiplier.
                txtFormatID.setText(String.valueOf(1));
                commitFormatVersionChanges();
            }
        });

        lblMultiplier = new Label(compositeBase, SWT.NONE);
        lblMultiplier.setText("Multiplier:");
        lblMultiplier.setEnabled(false);
        lblMultiplier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Accepts values from 0 to SCALE_FACTOR_MAX_VALUE, starts at 1.0 and stays disabled until
        // commitFormatVersionChanges enables it.
        txtMultiplier = new DoubleHolder(compositeBase, SWT.BORDER, shlEditCalibration, DOUBLE_PRECISION);
        txtMultiplier.setMinimum(0);
        txtMultiplier.setMaximum(AlsCalibrationPayload.SCALE_FACTOR_MAX_VALUE);
        txtMultiplier.setValue(1.0);
        txtMultiplier.setEnabled(false);
        GridData gd_txtMultiplier = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtMultiplier.widthHint = GuiUtils.getButtonWidth(shlEditCalibration);
        txtMultiplier.setLayoutData(gd_txtMultiplier);

        lblMultiplierNote = new Label(compositeBase, SWT.NONE);
        lblMultiplierNote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        lblMultiplierNote.setText("(Available from format " + MINIMUM_FORMAT_FOR_MULTIPLIER + ")");

        Group grpSteps = new Group(shlEditCalibration, SWT.NONE);
        grpSteps.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        grpSteps.setText("Steps");
        GuiUtils.setGridLayoutToComposite(grpSteps, 3);

        // MULTI lets Delete remove several rows at once, while Edit stays limited to a single row.
        table = new Table(grpSteps, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // A double click runs the same path as Edit: it edits one selected row, or opens a blank
        // dialog when nothing is selected.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDoubleClick(MouseEvent e)
            {
                editSelectedStep();
            }
        });
        table.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                refreshButtonsEnablement();
            }
        });

        // Shared by both columns; when a column is narrowed below MINIMAL_COL_WIDTH, it is widened
        // back to that width.
        ControlAdapter resizeColHandler = new ControlAdapter()
        {
            @Override
            public void controlResized(ControlEvent event)
            {
                if (((TableColumn) event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH)
                {
                    ((TableColumn) event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
                }
            }
        };

        final TableColumn tblclmnbrightnessPercent = new TableColumn(table, SWT.NONE);
        tblclmnbrightnessPercent.addControlListener(resizeColHandler);
        tblclmnbrightnessPercent.setText("Brightness Percent");

        final TableColumn tblclmnLuxValue = new TableColumn(table, SWT.NONE);
        tblclmnLuxValue.addControlListener(resizeColHandler);
        tblclmnLuxValue.setText("Lux Value");

        table.addControlListener(new ControlAdapter()
        {
            @Override
            public void controlResized(ControlEvent e)
            {
                // Example: a client area 301 pixels wide gives each column 150 pixels, and the
                // last pixel is left unused.
                int oneWidth = table.getClientArea().width / 2;
                tblclmnbrightnessPercent.setWidth(oneWidth);
                tblclmnLuxValue.setWidth(oneWidth);
            }
        });

        btnAddNew = new Button(grpSteps, SWT.NONE);
        btnAddNew.setText("Create New");
        GridData gd_btnAddNew = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
        gd_btnAddNew.widthHint = GuiUtils.getButtonWidth(shlEditCalibration);
        btnAddNew.setLayoutData(gd_btnAddNew);
        btnAddNew.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // In order to not modify a pre-selected item
                table.setSelection(-1);
                // The refresh after clearing the selection disables Edit and Delete, and
                // editSelectedStep then sees index -1 and opens a blank dialog.
                refreshButtonsEnablement();
                editSelectedStep();
            }
        });

        btnEdit = new Button(grpSteps, SWT.NONE);
        btnEdit.setText("Edit");
        GridData gd_btnEdit = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gd_btnEdit.widthHint = GuiUtils.getButtonWidth(shlEditCalibration);
        btnEdit.setLayoutData(gd_btnEdit);
        btnEdit.setEnabled(false);
        btnEdit.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                editSelectedStep();
            }
        });

        btnDelete = new Button(grpSteps, SWT.NONE);
        GridData gd_btnDelete = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gd_btnDelete.widthHint = GuiUtils.getButtonWidth(shlEditCalibration);
        btnDelete.setLayoutData(gd_btnDelete);
        btnDelete.setEnabled(false);
        btnDelete.setText("Delete");
        btnDelete.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Removes every selected row at once, which leaves no selection, so Edit and
                // Delete are disabled by the refresh.
                table.remove(table.getSelectionIndices());
                refreshButtonsEnablement();
                _modified = true;
            }
        });

        // This list object stays in use for the life of the window: the vendor group edits it, and
        // fillData and saveData read and refill it.
        _tempVendorData = new ArrayList<Byte>();
        vendorCalibrationGroup = new VendorCalibrationGroup(shlEditCalibration, _tempVendorData);
        GridData gdVendorDefined = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        vendorCalibrationGroup.grpVendorDefinedData.setLayoutData(gdVendorDefined);

        Button btnSave = new Button(shlEditCalibration, SWT.NONE);
        GridData gd_btnSave = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
        gd_btnSave.widthHint = GuiUtils.getButtonWidth(shlEditCalibration);
        btnSave.setLayoutData(gd_btnSave);
        btnSave.setText("Save and Close");
        btnSave.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                saveData();
            }
        });

        Button btnCancel = new Button(shlEditCalibration, SWT.NONE);
        GridData gd_btnCancel = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlEditCalibration);
        btnCancel.setLayoutData(gd_btnCancel);
        btnCancel.setText("Cancel");
        btnCancel.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                shlEditCalibration.close();
            }
        });

        // The window size comes from the format ID label's natural width: four times that width
        // across and five times that width tall.
        shlEditCalibration.setSize(lblCalibrationFormatId.computeSize(SWT.DEFAULT, SWT.DEFAULT).x * 4,
                lblCalibrationFormatId.computeSize(SWT.DEFAULT, SWT.DEFAULT).x * 5);
        // Centers the window on the display before it opens.
        shlEditCalibration.setLocation(GuiUtils.getMiddleLocation(shlEditCalibration, display));
    }

}
