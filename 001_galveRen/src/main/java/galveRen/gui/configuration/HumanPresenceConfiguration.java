/*
 * Builds and runs a modal SWT dialog that edits a human presence configuration payload: it reads
 * an existing payload into widgets and writes them back when OK is pressed. The constructor first
 * collects PLM mode IDs from the lid mode configuration of the current device's sensor with type
 * ID 768. createContents then builds one checkbox per ID, each carrying a bit mask. open builds
 * the widgets, loads the InformationStore singleton, fills the controls from the payload with
 * fillData, and runs the event loop until the shell is disposed. save copies every control back
 * into the payload, creating one when none was given and passing it to the parent SensorModifier.
 * The selected format ID decides which controls are enabled, through upadteControlState.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.InformationStore;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.SensorModifier;
import galveRen.payloads.Payload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.configurations.HumanPresenceConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;

import resources.CustomSpinner;

/**
 * Dialog for editing a human presence configuration payload.
 * 
 */

public class HumanPresenceConfiguration implements InterruptsModifierOpener, ConfigurationEditor
{

    /**
     * Created in createContents, so it is null until open runs. It is closed by save or by the
     * Cancel button.
     */
    protected Shell shell;

    private Display display;

    /**
     * Owner of this dialog. It may be null, as in main; save then only updates the payload and
     * closes.
     */
    private SensorModifier parent;

    /**
     * Reset to false by save; nothing in this class sets it to true.
     */
    private boolean _modified = false;

    private DataStore _dataStore;

    /**
     * Assigned in open. If getInstance throws, open shows an error box and returns before the
     * controls are filled or the shell is shown.
     */
    private InformationStore infoStore = null;

    /**
     * Payload being edited. Null means a new configuration: save then allocates one and hands it
     * to the parent.
     */
    private HumanPresenceConfigurationPayload _payload;

    /**
     * Mode IDs shown as PLM checkboxes. The list is empty when there is no current device, no
     * matching sensor or no lid mode table, and an empty list disables the PLM section.
     */
    private ArrayList<Integer> modeIdList = new ArrayList<Integer>();

    /**
     * Tooltip texts attached to the wake, face box, motion and liveness controls in
     * createContents.
     */
    private static String wakeOnPresenceAttentiveTooltip = "Determines whether the ISH will wake the system when a face is present and attentive or just when any face is detected, even if not attentive.";

    private static String wakeOnPresenceMinNoTooltip = "Specifies the amount of Not Present time that must transpire before the ISH will assert the user is no longer present.  Used to avoid spurious system wakes and re-authentication attempts.";

    private static String wakeOnPresenceUserTooltip = "Specifies the maximum required distance of the closest face (primary user) before the ISH will initiate a system wake.";

    private static String wakeOnFaceBbxSizeTooltip = "Specifies the minimum width of bounding box that can wake on face.";

    private static String wakeOnMotionUsingIshTooltip = "Specifies whether the ISH should employ the Time of Flight [ToF] sensor as the Wake on Motion [WoM] source.  If selected, and a ToF is present, the ISH will arm the ToF and place CVF into a non-WoM PAUSE state during S0ix entry.  Otherwise the ISH will arm CVF for WoM.";

    private static String livenessThresholdTooltip = "Specifies the threshold that is used to detect the face liveness to provide the basic ability to differentiate between real humans and counterfeits such as photos, statues, etc. that may reside in the imaging sensor's field of view.";

    /**
     * Filled by fillData with every supported format ID. Its text is parsed as an integer by
     * upadteControlState, the Wake listener and save, so it must hold one of those numbers.
     */
    private Combo cmbFormatId;

    private CustomSpinner spnVersion;

    private CustomSpinner spnWakeDistance;

    private CustomSpinner spnWakeOnPresenceMinNo;

    private CustomSpinner spnWakeOnPresenceUser;

    private CustomSpinner spnWakeOnFaceBbxSize;

    private CustomSpinner spnLiveDetectThreshold;

    private CustomSpinner spnHingeLow;

    private CustomSpinner spnHingeHigh;

    /**
     * Master switch for the mode ID group. Unchecking it clears and disables every mode checkbox;
     * checking it only re-enables them.
     */
    private Button chkPlmModeIdGroup;

    private Button chkHingeAngle;

    private Button chkScreenAngle;

    private Button chkWakeOnPresenceAttentive;

    private Button chkWakeOnMotionUsingIsh;

    private Button chkWake;

    private Button chkBypass;

    /**
     * Holds one check button per supported mode ID, each storing its bit as Integer data. The
     * child-walking helper methods read and write through this group.
     */
    private Group grpPlmModeId;

    private CustomSpinner spnScreenAngleLow;

    private CustomSpinner spnScreenAngleHigh;

    /**
     * Column count of the PLM grid. It is also the number of checkbox widths reserved for the
     * group when fewer mode IDs than this exist.
     */
    private static final int DEFAULT_PLM_ROW_CONTROL_COUNT = 6;

    /**
     * Number of checkbox rows reserved for the group height when no mode IDs exist.
     */
    private static final int DEFAULT_PLM_ROW_COUNT = 1;

    /**
     * Launch the application.
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // Standalone launch with no parent, payload or sensor. It registers an empty PdtFile in
        // the DataStore and opens a dialog for a new configuration.
        try
        {
            HumanPresenceConfiguration window = new HumanPresenceConfiguration(null, null, null);
            PdtFile pdtFile = new PdtFile("");
            pdtFile.setPath(null);
            DataStore.getInstance().addPdtFile(pdtFile);
            window.open();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Open the window.
     */
    @Override
    public void open()
    {
        // createContents runs first so the shell already exists as the parent of the error box if
        // InformationStore fails to load.
        display = Display.getDefault();
        createContents();
        try
        {
            infoStore = InformationStore.getInstance();
        }
        catch (Exception e)
        {
            // On failure the shell has been built but is never opened. The method returns here
            // without calling fillData or entering the event loop.
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
            messageBox.setText("Cannot load file");
            messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
            messageBox.open();
            return;
        }
        // fillData must follow createContents because it writes into the controls built there and
        // fires their listeners.
        fillData();
        shell.open();
        shell.layout();
        // Standard SWT loop: the call blocks here until save or Cancel closes the shell.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }

    /**
     * Create the editor for the given payload.
     */
    public HumanPresenceConfiguration(final SensorModifier parentWindow, HumanPresenceConfigurationPayload payload, Sensor sensor)
    {
        // Only stores references and reads the mode IDs; no widget exists until open calls
        // createContents.
        this.parent = parentWindow;
        this._payload = payload;
        this._dataStore = DataStore.getInstance();
        // Computed before createContents because the PLM section's checkboxes and fixed size
        // depend on how many IDs there are.
        modeIdList = getSupportPlmModeIds();
    }

    public void upadteControlState()
    {
        // Called from the format combo's modify listener, so the combo text must parse as an
        // integer. Formats 1, 2 and 3 enable the wake details (only when Wake is checked), the PLM
        // master (only when mode IDs exist) and liveness. They differ in bypass and screen angle.
        // Any other format disables and resets all of these.
        if (Integer.valueOf(cmbFormatId.getText()).intValue() == 1)
        {
            // The wake details are only re-enabled here, never disabled. When Wake is unchecked
            // they keep the state the Wake listener gave them.
            if (chkWake.getSelection())
            {
                spnWakeOnPresenceMinNo.setEnabled(true);
                spnWakeOnPresenceUser.setEnabled(true);
                spnWakeOnFaceBbxSize.setEnabled(true);
                chkWakeOnMotionUsingIsh.setEnabled(true);
                chkWakeOnPresenceAttentive.setEnabled(true);
            }
            if (modeIdList != null && modeIdList.size() > 0)
            {
                chkPlmModeIdGroup.setEnabled(true);
            }
            spnLiveDetectThreshold.setEnabled(true);
            // Format 1 keeps bypass off and locked. This matches fillData, which reads bypass only
            // for format 2 and above.
            chkBypass.setEnabled(false);
            chkBypass.setSelection(false);
            // Screen angle is forced off with the full 0 to 360 range, the same pair fillData
            // treats as an unchecked box.
            chkScreenAngle.setSelection(false);
            chkScreenAngle.setEnabled(false);
            spnScreenAngleLow.setEnabled(false);
            spnScreenAngleHigh.setEnabled(false);
            spnScreenAngleLow.setSelection(0);
            spnScreenAngleHigh.setSelection(360);
        }
        else if (Integer.valueOf(cmbFormatId.getText()).intValue() == 2)
        {
            if (chkWake.getSelection())
            {
                spnWakeOnPresenceMinNo.setEnabled(true);
                spnWakeOnPresenceUser.setEnabled(true);
                spnWakeOnFaceBbxSize.setEnabled(true);
                chkWakeOnMotionUsingIsh.setEnabled(true);
                chkWakeOnPresenceAttentive.setEnabled(true);
            }
            if (modeIdList != null && modeIdList.size() > 0)
            {
                chkPlmModeIdGroup.setEnabled(true);
            }
            spnLiveDetectThreshold.setEnabled(true);
            // Format 2 allows bypass but keeps the screen angle disabled at 0 to 360.
            chkBypass.setEnabled(true);
            chkScreenAngle.setSelection(false);
            chkScreenAngle.setEnabled(false);
            spnScreenAngleLow.setEnabled(false);
            spnScreenAngleHigh.setEnabled(false);
            spnScreenAngleLow.setSelection(0);
            spnScreenAngleHigh.setSelection(360);
        }
        else if (Integer.valueOf(cmbFormatId.getText()).intValue() == 3)
        {
            if (chkWake.getSelection())
            {
                spnWakeOnPresenceMinNo.setEnabled(true);
                spnWakeOnPresenceUser.setEnabled(true);
                spnWakeOnFaceBbxSize.setEnabled(true);
                chkWakeOnMotionUsingIsh.setEnabled(true);
                chkWakeOnPresenceAttentive.setEnabled(true);
            }
            if (modeIdList != null && modeIdList.size() > 0)
            {
                chkPlmModeIdGroup.setEnabled(true);
            }
            spnLiveDetectThreshold.setEnabled(true);
            chkBypass.setEnabled(true);
            // Format 3 turns the screen angle on and enables its spinners without resetting their
            // values. fillData may uncheck it again afterwards when the payload holds 0 and 360.
            chkScreenAngle.setSelection(true);
            chkScreenAngle.setEnabled(true);
            spnScreenAngleLow.setEnabled(true);
            spnScreenAngleHigh.setEnabled(true);
        }
        else
        {
            // Every format-dependent control is disabled and restored to the default constants of
            // HumanPresenceConfigurationPayload.
            spnWakeOnPresenceMinNo.setEnabled(false);
            spnWakeOnPresenceUser.setEnabled(false);
            spnWakeOnFaceBbxSize.setEnabled(false);
            chkWakeOnMotionUsingIsh.setEnabled(false);
            chkWakeOnPresenceAttentive.setEnabled(false);
            spnWakeOnPresenceMinNo.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_PRESENCE_MIN_NO_DEFAULT_VALUE);
            spnWakeOnPresenceUser.setSelection(HumanPresenceConfigurationPayload.WAKE_PRESENCE_USER_DEFAULT_VALUE);
            spnWakeOnFaceBbxSize.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_FACE_BBX_SIZE_DEFAULT_VALUE);
            chkWakeOnMotionUsingIsh.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_MOTION_USING_ISH);
            chkWakeOnPresenceAttentive.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_PRESENCE_ATTENTIVE);
            if (modeIdList != null && modeIdList.size() > 0)
            {
                chkPlmModeIdGroup.setSelection(false);
                // Programmatic setSelection does not fire a selection event, so the listener is
                // invoked by hand to clear and disable the mode checkboxes.
                chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
                chkPlmModeIdGroup.setEnabled(false);
            }
            spnLiveDetectThreshold.setEnabled(false);
            spnLiveDetectThreshold.setSelection(HumanPresenceConfigurationPayload.LIVENESS_DETECTION_THRESHOLD_DEFAULT_VALUE);
            chkBypass.setEnabled(false);
            chkBypass.setSelection(false);
            chkScreenAngle.setSelection(false);
            chkScreenAngle.setEnabled(false);
            spnScreenAngleLow.setEnabled(false);
            spnScreenAngleHigh.setEnabled(false);
            spnScreenAngleLow.setSelection(0);
            spnScreenAngleHigh.setSelection(360);
        }

    }

    protected void createContents()
    {
        // Application-modal, with title, close and minimize but no resize style. The size set by
        // computeSize at the end of this method therefore stays fixed.
        shell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN);
        shell.setImage(SWTResourceManager.getImage(LidModeConfigurationModifier.class, "/resources/Intel.ico"));
        shell.setText("Human Presence Configuration");
        shell.setLayout(new GridLayout(1, false));

        // Calibration Format ID & Version
        Group group = GuiUtils.addGroupToComposite("", shell, 4, GridData.FILL, SWT.TOP, false, false, 1, 1, 2);

        GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);
        GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnVersion = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.VERSION_MAX_VALUE, shell, group, SWT.BORDER | SWT.SINGLE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
        
        // Every change of format ID re-evaluates which controls are enabled and resets the ones
        // the new format does not use.
        cmbFormatId.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent arg0)
            {
                upadteControlState();
            }
        });

        // Wake
        Composite cmpWake = GuiUtils.addCompositeToComposite(shell, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 1);
        FormLayout cmpWakeLayout = new FormLayout();
        cmpWake.setLayout(cmpWakeLayout);
        chkWake = new Button(cmpWake, SWT.CHECK);
        chkWake.setText("Wake");
        // Wake starts checked so its spinners start enabled; fillData later applies the payload's
        // value and fires the listener.
        chkWake.setSelection(true);
        FormData frmChkDataWake = new FormData();
        chkWake.setLayoutData(frmChkDataWake);
        frmChkDataWake.left = new FormAttachment();
        frmChkDataWake.left.offset = 8;
        // Unchecking Wake resets the wake distance to its default and disables it. For format 1
        // and above it also resets and disables the presence, face box, attentive and motion
        // controls. Checking it re-enables them but does not restore earlier values.
        chkWake.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (!chkWake.getSelection())
                {
                    spnWakeDistance.setSelection(HumanPresenceConfigurationPayload.WAKE_DISTANCE_DEFAULT_VALUE);
                }
                spnWakeDistance.setEnabled(chkWake.getSelection());

                // Below format 1 these controls are left as upadteControlState set them.
                if (Integer.valueOf(cmbFormatId.getText()).intValue() >= 1)
                {
                    if (!chkWake.getSelection())
                    {
                        spnWakeOnPresenceMinNo.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_PRESENCE_MIN_NO_DEFAULT_VALUE);
                        spnWakeOnPresenceUser.setSelection(HumanPresenceConfigurationPayload.WAKE_PRESENCE_USER_DEFAULT_VALUE);
                        spnWakeOnFaceBbxSize.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_FACE_BBX_SIZE_DEFAULT_VALUE);
                        chkWakeOnPresenceAttentive.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_PRESENCE_ATTENTIVE);
                        chkWakeOnMotionUsingIsh.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_MOTION_USING_ISH);
                    }
                    spnWakeOnPresenceMinNo.setEnabled(chkWake.getSelection());
                    spnWakeOnPresenceUser.setEnabled(chkWake.getSelection());
                    spnWakeOnFaceBbxSize.setEnabled(chkWake.getSelection());
                    chkWakeOnPresenceAttentive.setEnabled(chkWake.getSelection());
                    chkWakeOnMotionUsingIsh.setEnabled(chkWake.getSelection());
                }
            }
        });

        Group grpWake = new Group(cmpWake, SWT.SHADOW_IN);
        FormData frmDataGrpWake = new FormData();
        GridLayout grpWakeLayout = new GridLayout(3, false);
        grpWake.setLayout(grpWakeLayout);
        grpWake.setLayoutData(frmDataGrpWake);
        GuiUtils.addLabelToComposite("Wake Distance", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnWakeDistance = GuiUtils.addCustomSpinnerToComposite(2000, shell, grpWake, SWT.BORDER, SWT.LEFT,
                SWT.CENTER, false, false, 1, 1);
        // A minimum of 1 keeps the wake distance spinner from holding 0; the presence spinners
        // below use the same minimum.
        spnWakeDistance.setMinimum(1);
        spnWakeDistance.setSelection(HumanPresenceConfigurationPayload.WAKE_DISTANCE_DEFAULT_VALUE);
        GuiUtils.addLabelToComposite("mm", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

        GuiUtils.addLabelToComposite("Wake On Presence Min No Presence", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnWakeOnPresenceMinNo = GuiUtils.addCustomSpinnerToComposite(5000, shell, grpWake,
                SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnWakeOnPresenceMinNo.setMinimum(1);
        spnWakeOnPresenceMinNo.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_PRESENCE_MIN_NO_DEFAULT_VALUE);
        spnWakeOnPresenceMinNo.setToolTipText(wakeOnPresenceMinNoTooltip);
        GuiUtils.addLabelToComposite("ms", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

        GuiUtils.addLabelToComposite("Wake On Presence User Distance", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnWakeOnPresenceUser = GuiUtils.addCustomSpinnerToComposite(5000, shell, grpWake,
                SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnWakeOnPresenceUser.setMinimum(1);
        spnWakeOnPresenceUser.setSelection(HumanPresenceConfigurationPayload.WAKE_PRESENCE_USER_DEFAULT_VALUE);
        spnWakeOnPresenceUser.setToolTipText(wakeOnPresenceUserTooltip);
        GuiUtils.addLabelToComposite("mm", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

        GuiUtils.addLabelToComposite("Wake On Face BBX Size", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnWakeOnFaceBbxSize = GuiUtils.addCustomSpinnerToComposite(320, shell, grpWake, SWT.BORDER,
                SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        // The face box spinner may be 0, unlike the other wake spinners, whose minimum is 1.
        spnWakeOnFaceBbxSize.setMinimum(0);
        spnWakeOnFaceBbxSize.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_FACE_BBX_SIZE_DEFAULT_VALUE);
        spnWakeOnFaceBbxSize.setToolTipText(wakeOnFaceBbxSizeTooltip);

        GuiUtils.addLabelToComposite("pixel", grpWake, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

        chkWakeOnPresenceAttentive = GuiUtils.addButtonToComposite("Wake On Presence Attentive", wakeOnPresenceAttentiveTooltip, grpWake, SWT.CHECK,
                SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        chkWakeOnPresenceAttentive.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_PRESENCE_ATTENTIVE);

        chkWakeOnMotionUsingIsh = GuiUtils.addButtonToComposite("Wake On Motion Using ISH", wakeOnMotionUsingIshTooltip, grpWake, SWT.CHECK, SWT.LEFT,
                SWT.CENTER, false, false, 2, 1);
        chkWakeOnMotionUsingIsh.setSelection(HumanPresenceConfigurationPayload.WAKE_ON_MOTION_USING_ISH);

        // Hinge Angle
        Composite cmpHingeAngle = new Composite(shell, 4);
        // The hinge and screen angle sections share one pattern: a checkbox placed over a
        // FormLayout group of Low and High spinners, where an unchecked box means the full 0 to
        // 360 range.
        FormLayout cmpHingeAngleLayout = new FormLayout();
        cmpHingeAngle.setLayout(cmpHingeAngleLayout);
        cmpHingeAngle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        chkHingeAngle = new Button(cmpHingeAngle, SWT.CHECK);
        chkHingeAngle.setText("Hinge Angle");
        FormData frmDataChkHingeAngleGroup = new FormData();
        chkHingeAngle.setLayoutData(frmDataChkHingeAngleGroup);
        frmDataChkHingeAngleGroup.left = new FormAttachment();
        frmDataChkHingeAngleGroup.left.offset = 8;
        chkHingeAngle.setSelection(true);
        // Unchecking pins Low to 0 and High to 360 and disables both. save writes the same pair
        // while the box is unchecked, and fillData unchecks the box when it reads that pair.
        chkHingeAngle.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (!chkHingeAngle.getSelection())
                {
                    spnHingeLow.setSelection(0);
                    spnHingeLow.setEnabled(false);
                    spnHingeHigh.setSelection(360);
                    spnHingeHigh.setEnabled(false);
                }
                else
                {
                    spnHingeLow.setEnabled(true);
                    spnHingeHigh.setEnabled(true);
                }
            }
        });

        Group grpHingeAngle = new Group(cmpHingeAngle, SWT.SHADOW_IN);
        FormData grpHingeAngleGroupData = new FormData();
        GridLayout grpHingeAngleGroupLayout = new GridLayout(2, false);

        grpHingeAngleGroupLayout.verticalSpacing = 15;
        grpHingeAngleGroupLayout.horizontalSpacing = 15;
        grpHingeAngle.setLayout(grpHingeAngleGroupLayout);
        grpHingeAngle.setLayoutData(grpHingeAngleGroupData);

        GuiUtils.addLabelToComposite("Low:", grpHingeAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnHingeLow = GuiUtils.addCustomSpinnerToComposite(360, shell, grpHingeAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true,
                true, 1, 1);

        GuiUtils.addLabelToComposite("High:", grpHingeAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnHingeHigh = GuiUtils.addCustomSpinnerToComposite(360, shell, grpHingeAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER, true,
                true, 1, 1);
        // High starts at 360 to match the unrestricted upper bound.
        spnHingeHigh.setSelection(360);

        // Screen Angle
        Composite cmpScreenAngle = new Composite(shell, 4);
        FormLayout cmpScreenAngleLayout = new FormLayout();
        cmpScreenAngle.setLayout(cmpScreenAngleLayout);
        cmpScreenAngle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        chkScreenAngle = new Button(cmpScreenAngle, SWT.CHECK);
        chkScreenAngle.setText("Screen Angle");
        FormData frmDataChkScreenAngleGroup = new FormData();
        chkScreenAngle.setLayoutData(frmDataChkScreenAngleGroup);
        frmDataChkScreenAngleGroup.left = new FormAttachment();
        frmDataChkScreenAngleGroup.left.offset = 8;
        // Screen angle starts checked; upadteControlState clears and disables it for every format
        // except 3.
        chkScreenAngle.setSelection(true);
        // Same behaviour as the hinge listener: unchecked means Low 0, High 360, both disabled.
        chkScreenAngle.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (!chkScreenAngle.getSelection())
                {
                    spnScreenAngleLow.setSelection(0);
                    spnScreenAngleLow.setEnabled(false);
                    spnScreenAngleHigh.setSelection(360);
                    spnScreenAngleHigh.setEnabled(false);
                }
                else
                {
                    spnScreenAngleLow.setEnabled(true);
                    spnScreenAngleHigh.setEnabled(true);
                }
            }
        });

        Group grpScreenAngle = new Group(cmpScreenAngle, SWT.SHADOW_IN);
        FormData grpScreenAngleGroupData = new FormData();
        GridLayout grpScreenAngleGroupLayout = new GridLayout(2, false);

        grpScreenAngleGroupLayout.verticalSpacing = 15;
        grpScreenAngleGroupLayout.horizontalSpacing = 15;
        grpScreenAngle.setLayout(grpScreenAngleGroupLayout);
        grpScreenAngle.setLayoutData(grpScreenAngleGroupData);

        GuiUtils.addLabelToComposite("Low:", grpScreenAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnScreenAngleLow = GuiUtils.addCustomSpinnerToComposite(360, shell, grpScreenAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER,
                true, true, 1, 1);

        GuiUtils.addLabelToComposite("High:", grpScreenAngle, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnScreenAngleHigh = GuiUtils.addCustomSpinnerToComposite(360, shell, grpScreenAngle, SWT.BORDER, SWT.LEFT, SWT.CENTER,
                true, true, 1, 1);
        spnScreenAngleHigh.setSelection(360);

        // PLM Mode Id
        Composite cmpPlmModelId = new Composite(shell, 4);
        FormLayout cmpPlmModeIdLayout = new FormLayout();
        cmpPlmModelId.setLayout(cmpPlmModeIdLayout);
        cmpPlmModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        chkPlmModeIdGroup = new Button(cmpPlmModelId, SWT.CHECK);
        chkPlmModeIdGroup.setText("PLM Mode ID");
        FormData formData = new FormData();
        chkPlmModeIdGroup.setLayoutData(formData);
        formData.left = new FormAttachment();
        formData.left.offset = 8;

        grpPlmModeId = new Group(cmpPlmModelId, SWT.SHADOW_IN);
        FormData grpPlmModeIdGroupData = new FormData();
        GridLayout plmModeIdGroupLayout = new GridLayout(DEFAULT_PLM_ROW_CONTROL_COUNT, true);

        plmModeIdGroupLayout.verticalSpacing = 15;
        plmModeIdGroupLayout.horizontalSpacing = 15;
        grpPlmModeId.setLayout(plmModeIdGroupLayout);

        // With no mode IDs the master checkbox is cleared and disabled. The empty group gets a
        // fixed size so the section still takes up one blank row.
        if (modeIdList == null || modeIdList.size() == 0)
        {
            chkPlmModeIdGroup.setSelection(false);
            chkPlmModeIdGroup.setEnabled(false);
            // Size the empty group as one full row of checkboxes
            Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
            tempButton.setText("1");
            tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
            // Width is six checkbox widths plus six spacings plus both margins. With a 30-pixel
            // checkbox and 5-pixel margins: 6*30 + 15*6 + 2*5 = 180 + 90 + 10 = 280.
            grpPlmModeIdGroupData.width = DEFAULT_PLM_ROW_CONTROL_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + (plmModeIdGroupLayout.horizontalSpacing * DEFAULT_PLM_ROW_CONTROL_COUNT) + 2 * (plmModeIdGroupLayout.marginWidth);
            // Height is one checkbox height plus one vertical spacing plus both margins, for
            // example 20 + 15 + 2*5 = 45.
            grpPlmModeIdGroupData.height = DEFAULT_PLM_ROW_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + (plmModeIdGroupLayout.verticalSpacing * DEFAULT_PLM_ROW_COUNT) + 2 * (plmModeIdGroupLayout.marginHeight);
            // The probe button was needed only for its computed size; disposing it keeps it out of
            // the layout.
            tempButton.dispose();
        }
        else
        {
            // Fewer IDs than one full row: only the width is fixed, to a full row of six, and the
            // height is left to the layout.
            if (modeIdList.size() < DEFAULT_PLM_ROW_CONTROL_COUNT)
            {
                Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
                tempButton.setText("1");
                tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
                grpPlmModeIdGroupData.width = DEFAULT_PLM_ROW_CONTROL_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + (plmModeIdGroupLayout.horizontalSpacing * DEFAULT_PLM_ROW_CONTROL_COUNT) + 2 * (plmModeIdGroupLayout.marginWidth);
                tempButton.dispose();
            }
            // The master starts checked whenever mode IDs exist; fillData unchecks it when the
            // payload mask is -1.
            chkPlmModeIdGroup.setSelection(true);
            for (int i = 0; i < modeIdList.size(); i++)
            {
                // Each checkbox carries the bit of its mode ID
                Button addBtn = new Button(grpPlmModeId, SWT.CHECK);
                addBtn.setText(modeIdList.get(i).toString());
                // Mode ID 3 gets data 1 << 3 = 8. save ORs the data of the checked boxes, so
                // checking IDs 0 and 3 stores 1 | 8 = 9.
                addBtn.setData(1 << (modeIdList.get(i)));
                addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
            }
        }
        // Set after both branches because the sizing code above writes into this FormData.
        grpPlmModeId.setLayoutData(grpPlmModeIdGroupData);

        // Unchecking the master clears and disables every mode checkbox, so save then collects -1.
        // Checking it only re-enables them and leaves them all unchecked.
        chkPlmModeIdGroup.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (chkPlmModeIdGroup.getSelection() == false)
                {
                    setSubCheckboxSelection(grpPlmModeId, false);
                    setChildrenEnable(grpPlmModeId, false);
                }
                else
                {
                    setChildrenEnable(grpPlmModeId, true);
                }
            }
        });

        // Liveness
        Group grpLiveness = GuiUtils.addGroupToComposite("", shell, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1, 3);

        GuiUtils.addLabelToComposite("Liveness Detection Threshold", grpLiveness, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnLiveDetectThreshold = GuiUtils.addCustomSpinnerToComposite(5000, shell, grpLiveness,
                SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        spnLiveDetectThreshold.setMinimum(0);
        spnLiveDetectThreshold.setSelection(HumanPresenceConfigurationPayload.LIVENESS_DETECTION_THRESHOLD_DEFAULT_VALUE);
        spnLiveDetectThreshold.setToolTipText(livenessThresholdTooltip);
        GuiUtils.addLabelToComposite("pixel", grpLiveness, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

        // Bypass
        Group grpbypass = GuiUtils.addGroupToComposite("", shell, 4, GridData.FILL, SWT.CENTER, true, false, 1, 1, 1);
        // The tooltip is empty. Whether this checkbox is enabled depends on the format, through
        // upadteControlState.
        chkBypass = GuiUtils.addButtonToComposite("Bypass Human Detection", "", grpbypass, SWT.CHECK, SWT.LEFT, SWT.CENTER, true, true, 1, 1);

        // Ok/Cancel
        Composite cmpsOkCancel = new Composite(shell, SWT.NONE);
        cmpsOkCancel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        cmpsOkCancel.setLayout(gridLayout);

        Button btnOk = new Button(cmpsOkCancel, SWT.NONE);
        GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        btnOk.setLayoutData(gd_btnOk);
        gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
        btnOk.setText("OK");
        btnOk.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // save writes the payload, informs the parent and closes the shell.
                save();
            }
        });

        Button btnCancel = new Button(cmpsOkCancel, SWT.NONE);
        GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        btnCancel.setLayoutData(gd_btnCancel);
        gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
        btnCancel.setText("Cancel");
        btnCancel.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Cancel closes without touching the payload, so edits made in the dialog are
                // discarded.
                shell.close();
            }
        });
        grpHingeAngle.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // set minimum width of spinners
        int shortSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shell) * 0.75);
        int longSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shell) * 1.5);
        ((GridData) spnWakeDistance.getLayoutData()).widthHint = shortSpinnerMinWidth;
        ((GridData) spnWakeOnPresenceMinNo.getLayoutData()).widthHint = shortSpinnerMinWidth;
        ((GridData) spnWakeOnPresenceUser.getLayoutData()).widthHint = shortSpinnerMinWidth;
        ((GridData) spnWakeOnFaceBbxSize.getLayoutData()).widthHint = shortSpinnerMinWidth;
        ((GridData) spnHingeLow.getLayoutData()).widthHint = longSpinnerMinWidth;
        ((GridData) spnHingeHigh.getLayoutData()).widthHint = longSpinnerMinWidth;
        ((GridData) spnLiveDetectThreshold.getLayoutData()).widthHint = shortSpinnerMinWidth;
        ((GridData) spnScreenAngleLow.getLayoutData()).widthHint = longSpinnerMinWidth;
        ((GridData) spnScreenAngleHigh.getLayoutData()).widthHint = longSpinnerMinWidth;

        // Takes the widest preferred width among the wake, PLM, hinge and liveness groups. It must
        // run after the width hints above are set so those hints are included.
        int groupMaxWidth = Math.max(grpWake.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, grpPlmModeId.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        groupMaxWidth = Math.max(groupMaxWidth, grpHingeAngle.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        groupMaxWidth = Math.max(groupMaxWidth, grpLiveness.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        groupMaxWidth = Math.max(groupMaxWidth, grpLiveness.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

        // Every section is given the same width so their borders line up. This replaces any width
        // the PLM sizing branches wrote earlier.
        grpPlmModeIdGroupData.width = groupMaxWidth;
        frmDataGrpWake.width = groupMaxWidth;
        grpHingeAngleGroupData.width = groupMaxWidth;
        grpScreenAngleGroupData.width = groupMaxWidth;
        ((GridData) grpLiveness.getLayoutData()).widthHint = groupMaxWidth;

        // The shell is sized to its preferred size only after all widths are final, then centered
        // on the display.
        shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
    }

    /**
     * Fill data to all UI controls.
     */
    public void fillData()
    {
        // Adds every supported format ID to the combo and selects the payload's ID. If the
        // payload's ID is not in the list, nothing is selected by this loop.
        int[] allFormatId = HumanPresenceConfigurationPayload.getAllSupportFormatId();
        for (int i = 0; i < allFormatId.length; i++)
        {
            cmbFormatId.add(Integer.toString(allFormatId[i]));
            if (_payload != null && allFormatId[i] == _payload.getFormatID())
            {
                cmbFormatId.select(i);
            }
        }

        if (_payload == null)
        {
            // New configuration: the last listed format and version 0 are chosen, and every other
            // control keeps its createContents default.
            cmbFormatId.select(cmbFormatId.getItems().length - 1);
            spnVersion.setSelection(0);
            return;
        }
        spnVersion.setSelection(_payload.getVersion());

        // Refresh all UI Control
        spnWakeDistance.setSelection(_payload.wakeDistance);
        chkWake.setSelection(_payload.wakeEnable);
        // Firing the listener disables or enables the dependent controls as if the user had
        // clicked Wake.
        chkWake.notifyListeners(SWT.Selection, new Event());

        // Set Hinge Angle
        spnHingeLow.setSelection(_payload.hingeAngleLow);
        spnHingeHigh.setSelection(_payload.hingeAngleHigh);
        // 0 and 360 is the unrestricted pair, shown as an unchecked Hinge Angle box. The listener
        // then disables both spinners.
        if (_payload.hingeAngleLow == 0 && _payload.hingeAngleHigh == 360)
        {
            chkHingeAngle.setSelection(false);
            chkHingeAngle.notifyListeners(SWT.Selection, new Event());
        }

        // -1 means no PLM mode ID is selected
        if (_payload.plmModeId == -1)
        {
            chkPlmModeIdGroup.setSelection(false);
            chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
        }
        else
        {
            chkPlmModeIdGroup.setSelection(true);
            // Any other value is a bit mask. For example, mask 9 checks the boxes for IDs 0 and 3
            // and clears the rest.
            setChildrenCheckboxBySelectedData(grpPlmModeId, (_payload.plmModeId));
        }

        // These run after the Wake listener, so the stored payload values replace any defaults the
        // listener wrote.
        chkWakeOnPresenceAttentive.setSelection(_payload.wakeOnPresenceAttentive);
        chkWakeOnMotionUsingIsh.setSelection(_payload.wakeOnMotionUsingIsh);

        spnWakeOnPresenceMinNo.setSelection(_payload.wakeOnPresenceMinNoPresence);
        spnWakeOnPresenceUser.setSelection(_payload.wakeOnPresenceUserDistance);
        spnWakeOnFaceBbxSize.setSelection(_payload.wakeOnFaceBbxDistance);

        spnLiveDetectThreshold.setSelection(_payload.livenessDetectionThreshold);

        // Bypass is read only for format 2 and above, and screen angles only for format 3 and
        // above. Lower formats keep the defaults set by upadteControlState.
        if(_payload.getFormatID() >= 2)
        {
            chkBypass.setSelection(_payload.isBypassHumanDetection());
        }

        if(_payload.getFormatID() >= 3)
        {
            spnScreenAngleLow.setSelection(_payload.getScreenAngleLow());
            spnScreenAngleHigh.setSelection(_payload.getScreenAngleHigh());
            // As with the hinge, the full range is shown as an unchecked box with disabled
            // spinners.
            if(_payload.getScreenAngleLow() == 0 && _payload.getScreenAngleHigh() == 360)
            {
                chkScreenAngle.setSelection(false);
                chkScreenAngle.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    /**
     * Save the controls into the payload. A newly created payload is added to the parent as a new configuration.
     */
    public void save()
    {
        // Set only when this call allocates the payload; it decides below whether the parent
        // receives a new configuration.
        boolean newConfiguration = false;
        if (_payload == null)
        {
            _payload = new HumanPresenceConfigurationPayload();
            newConfiguration = true;
        }

        // Parsed from the combo text, so a combo without a numeric selection makes parseInt throw
        // before anything is stored.
        _payload.setFormatID(Integer.parseInt(cmbFormatId.getText()));
        _payload.setVersion(spnVersion.getSelection());

        _payload.wakeEnable = chkWake.getSelection();
        if (_payload.wakeEnable)
        {
            _payload.wakeDistance = spnWakeDistance.getSelection();
        }
        else
        {
            // With Wake off, the distance is stored as 1000 instead of the spinner value.
            _payload.wakeDistance = 1000;
        }

        // An unchecked hinge stores 0 and 360, so fillData shows the box unchecked on the next
        // open.
        if (chkHingeAngle.getSelection())
        {
            _payload.hingeAngleHigh = spnHingeHigh.getSelection();
            _payload.hingeAngleLow = spnHingeLow.getSelection();
        }
        else
        {
            _payload.hingeAngleLow = 0;
            _payload.hingeAngleHigh = 360;
        }

        // The OR of the checked mode bits, or -1 when none is checked, including when no mode IDs
        // exist at all.
        _payload.plmModeId = getChildrenCheckboxSelectedDataAsInt(grpPlmModeId);

        // Stored even when Wake is off; for format 1 and above the Wake listener has already reset
        // these controls to their defaults.
        _payload.wakeOnPresenceMinNoPresence = spnWakeOnPresenceMinNo.getSelection();
        _payload.wakeOnPresenceUserDistance = spnWakeOnPresenceUser.getSelection();
        _payload.wakeOnFaceBbxDistance = spnWakeOnFaceBbxSize.getSelection();
        _payload.wakeOnMotionUsingIsh = chkWakeOnMotionUsingIsh.getSelection();
        _payload.wakeOnPresenceAttentive = chkWakeOnPresenceAttentive.getSelection();

        _payload.livenessDetectionThreshold = spnLiveDetectThreshold.getSelection();

        // Written for every format. Formats other than 2 and 3 hold it unchecked through
        // upadteControlState.
        _payload.setBypassHumanDetection(chkBypass.getSelection());

        // Screen angles are written only for format 3 and above; lower formats leave the payload's
        // earlier values in place.
        if(_payload.getFormatID() >= 3)
        {
            if(chkScreenAngle.getSelection())
            {
                _payload.setScreenAngleLow(spnScreenAngleLow.getSelection());
                _payload.setScreenAngleHigh(spnScreenAngleHigh.getSelection());
            }
            else
            {
                _payload.setScreenAngleLow(0);
                _payload.setScreenAngleHigh(360);
            }
        }

        // Add new configuration to the parent
        if (newConfiguration && parent != null)
        {
            parent.addNewConfiguration(_payload);
        }
        _modified = false;

        if (parent != null)
        {
            parent.setModified();
        }

        // Closing the shell ends the event loop in open.
        shell.close();
    }

    /**
     * Checks each checkbox in the parent whose bit data is set in the given data and unchecks the others.
     * 
     * @param parentControl
     * @param data
     */
    public void setChildrenCheckboxBySelectedData(Composite parentControl, int data)
    {
        // Only children of exactly class Button with the check style are touched. Each one must
        // carry Integer data, as the mode checkboxes built in createContents do.
        Control[] child = parentControl.getChildren();
        int ret = 0;
        for (Control control : child)
        {
            if (control.getClass() == Button.class)
            {
                if ((control.getStyle() & SWT.CHECK) > 0)
                {
                    int bitValue = (Integer) control.getData();
                    // A box is checked when its bit overlaps data. With data 9, the box with data
                    // 8 is checked and the box with data 2 is cleared.
                    if ((bitValue & data) > 0)
                    {
                        ((Button) control).setSelection(true);
                    }
                    else
                    {
                        ((Button) control).setSelection(false);
                    }
                }
            }
        }
    }

    /**
     * Collect data from the checkbox list in parent. Return -1 when no checkbox is checked.
     * 
     * @param parentControl
     * @return
     */
    public int getChildrenCheckboxSelectedDataAsInt(Composite parentControl)
    {
        // Check and radio buttons both count, but only when selected. Each must carry Integer
        // data.
        Control[] child = parentControl.getChildren();
        int ret = 0;
        for (Control control : child)
        {
            if (control.getClass() == Button.class)
            {
                if (((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0) && ((Button) control).getSelection())
                {
                    int value = (Integer) control.getData();
                    // Because the values are ORed, two boxes with the same mode ID contribute one
                    // bit. For example, IDs 1 and 4 checked give 2 | 16 = 18.
                    ret |= value;
                }
            }
        }
        // A result of 0 means nothing was selected. It is returned as -1, the value fillData reads
        // as an unchecked PLM group.
        if (ret == 0)
        {
            ret = -1;
        }
        return ret;
    }

    /**
     * Set all check boxes in the parent to some selection status.
     * 
     * @param parentControl
     * @param selection
     */
    public void setSubCheckboxSelection(Composite parentControl, boolean selection)
    {
        // Matches only exact Button instances with check or radio style; all other children are
        // left untouched.
        Control[] child = parentControl.getChildren();
        for (Control control : child)
        {
            if (control.getClass() == Button.class)
            {
                if ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)
                {
                    ((Button) control).setSelection(selection);
                }

            }
        }
    }

    /**
     * Set all check boxes and radio buttons in the parent to enable or disable.
     * 
     * @param parentControl
     * @param isEnabled
     */
    public void setChildrenEnable(Composite parentControl, boolean isEnabled)
    {
        Control[] child = parentControl.getChildren();
        for (Control control : child)
        {
            // Uses instanceof, so Button subclasses are included here, unlike the other helpers,
            // which compare the exact class.
            if (control instanceof Button)
            {
                if ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)
                {
                    control.setEnabled(isEnabled);
                }
            }
        }
    }

    /**
     * Get supporting plm Mode IDs
     */
    public ArrayList<Integer> getSupportPlmModeIds()
    {
        ArrayList<Payload> payloads = null;
        ArrayList<LidModeConfigurationPayload.TableEntry> tableEntries = null;
        ArrayList<Integer> supportPlmModeIds = new ArrayList<Integer>();
        // Each lookup step returns the empty list when its target is missing: no current device,
        // no sensor with type ID 768, or no lid mode configuration payload.
        if (_dataStore.getCurrentDevice() == null)
        {
            return supportPlmModeIds;
        }
        ArrayList<Sensor> sensors = _dataStore.getCurrentDevice().getSensors();
        for (Sensor sensor : sensors)
        {
            // Only the first sensor with type ID 768 is searched for payloads.
            if (sensor.getLuid().getSensorTypeId() == 768)
            {
                payloads = sensor.getPayloads();
                break;
            }
        }
        if (payloads == null)
        {
            return supportPlmModeIds;
        }
        for (Payload payload : payloads)
        {
            // Exact class match. Only the table of the first lid mode configuration payload is
            // used.
            if (payload.getClass() == LidModeConfigurationPayload.class)
            {
                tableEntries = ((LidModeConfigurationPayload) payload).getTableEntries();
                break;
            }
        }
        if (tableEntries == null)
        {
            return supportPlmModeIds;
        }
        // IDs are copied in table order, duplicates included; createContents makes one checkbox
        // per entry.
        for (LidModeConfigurationPayload.TableEntry entry : tableEntries)
        {
            supportPlmModeIds.add(entry.modeId);
        }
        return supportPlmModeIds;
    }

    /**
     * This editor has no GPIO table. The count is 0, selection indices and line values are null,
     * and adding or updating lines does nothing.
     */
    @Override
    public int getGpioCount()
    {
        return 0;
    }

    @Override
    public int[] getGpioSelectionIndices()
    {
        return null;
    }

    @Override
    public HashMap<String, String> getLineValues(int lineIndex)
    {
        return null;
    }

    @Override
    public void addGpioToTable(String purposeID, String pinNumber, String modelGpio)
    {
        return;
    }

    @Override
    public void updateGpioLine(int lineIndex, HashMap<String, String> values)
    {
        return;
    }

    /**
     * Empty. This dialog reports its own changes to the parent from save instead.
     */
    @Override
    public void setModified()
    {

    }

    /**
     * Returns null, not the shell field.
     */
    @Override
    public Shell getShell()
    {
        return null;
    }

    /**
     * Display name of this editor, the same text as the shell title.
     */
    @Override
    public String getConfigurationFormatName()
    {
        return "Human Presence Configuration";
    }
}
