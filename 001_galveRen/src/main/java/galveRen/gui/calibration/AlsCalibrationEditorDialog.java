/*
 * Collects one step's brightness percent and lux value in a small modal window with two spinners.
 * The spinners start from the constructor's values, or zero when none are given. open builds the
 * widgets, fills the spinners and runs the event loop until the shell is disposed. Update hands
 * both values to AlsCalibrationEditor.updateStepModification, which uses its own table selection
 * to overwrite a row or add one. If that call throws CancellationException because the user
 * declined a duplicate step, the dialog stays open; otherwise it closes.
 */
package galveRen.gui.calibration;

import java.util.concurrent.CancellationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.gui.GuiUtils;

import resources.CustomSpinner;

/**
 * A GUI dialog that allows the user to create a new or modify an existing
 * Ambient Light calibration step.
 */

public class AlsCalibrationEditorDialog
{

    //
    // SWT Members
    //

    protected Shell editCalibrationStepShell;

    //
    // Members
    //

    // General members
    private AlsCalibrationEditor _parent = null;

    // SWT general members
    private CustomSpinner brightnessSpinner;
    private CustomSpinner luxValueSpinner;
    /**
     * Both values stay 0 when the one-argument constructor is used, so a new step starts at (0,
     * 0).
     */
    private int _brightness = 0;
    private int _luxValue = 0;
    private Display display;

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
            AlsCalibrationEditorDialog window = new AlsCalibrationEditorDialog(null);
            window.open();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A constructor.
     * 
     * @param parent
     *            The parent of this dialog.
     */
    public AlsCalibrationEditorDialog(AlsCalibrationEditor parent)
    {
        _parent = parent;
    }

    /**
     * Used when an existing row is edited, to prefill the spinners with that row's values.
     */
    public AlsCalibrationEditorDialog(AlsCalibrationEditor parent, int brightness, int luxValue)
    {
        _parent = parent;
        _brightness = brightness;
        _luxValue = luxValue;
    }


    /**
     * Opens the dialog.
     */
    public void open()
    {
        // The spinners exist only after createContents, so fillData has to run second.
        display = Display.getDefault();
        createContents();
        fillData();
        editCalibrationStepShell.open();
        editCalibrationStepShell.layout();
        while (!editCalibrationStepShell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }


    private void fillData()
    {
        // Pushes the values kept from the constructor into the spinners.
        brightnessSpinner.setSelection(_brightness);
        luxValueSpinner.setSelection(_luxValue);
    }


    /**
     * Create contents of the dialog.
     */
    protected void createContents()
    {
        // APPLICATION_MODAL blocks the editor window while a step is edited.
        editCalibrationStepShell = new Shell(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
        editCalibrationStepShell.setImage(SWTResourceManager.getImage(AlsCalibrationEditorDialog.class,
                "/resources/Intel.ico"));
        editCalibrationStepShell.setText("Edit Calibration Step");
        GuiUtils.setGridLayoutToComposite(editCalibrationStepShell, 2);

        Label lblInstruction = new Label(editCalibrationStepShell, SWT.NONE);
        lblInstruction.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        lblInstruction.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        lblInstruction.setText("Please enter the requested values of the step:");

        Label lblBrightness = new Label(editCalibrationStepShell, SWT.NONE);
        lblBrightness.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        lblBrightness.setText("Brightness Percent:");

        brightnessSpinner = new CustomSpinner(editCalibrationStepShell, SWT.BORDER, editCalibrationStepShell);
        // Both spinners share the same upper bound of 65535.
        brightnessSpinner.setMaximum(65535);
        brightnessSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        Label lblLuxLevel = new Label(editCalibrationStepShell, SWT.NONE);
        lblLuxLevel.setText("Lux Value:");
        lblLuxLevel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        luxValueSpinner = new CustomSpinner(editCalibrationStepShell, SWT.BORDER, editCalibrationStepShell);
        luxValueSpinner.setMaximum(65535);
        luxValueSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        Button btnUpdate = new Button(editCalibrationStepShell, SWT.NONE);
        GridData gd_btnUpdate = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
        btnUpdate.setLayoutData(gd_btnUpdate);
        gd_btnUpdate.widthHint = GuiUtils.getButtonWidth(editCalibrationStepShell);
        btnUpdate.setText("Update");
        btnUpdate.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                try
                {
                    // The parent decides between overwriting and adding from its table selection,
                    // so this dialog does not track which row it edits.
                    _parent.updateStepModification(brightnessSpinner.getSelection(), luxValueSpinner.getSelection());
                }
                catch (CancellationException e)
                {
                    // The user pressed 'No' in the step modification message box.
                    // Cancelling the update operation.
                    editCalibrationStepShell.setFocus();
                    // Staying in the 'Edit Calibration Step' dialog.
                    return;
                }
                // Reached only when the update was accepted; a declined duplicate returned
                // earlier.
                editCalibrationStepShell.close();
            }
        });

        // The dialog is sized to the preferred size of its widgets and then centered on the
        // display.
        editCalibrationStepShell.setSize(editCalibrationStepShell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        editCalibrationStepShell.setLocation(GuiUtils.getMiddleLocation(editCalibrationStepShell, display));
    }

}
