/*
 * Shows a modal SWT dialog that edits a dynamic keyboard lighting payload: an always-on disable
 * flag, an optional set of PLM mode IDs stored as a bitmask, and three tiers of falling threshold,
 * rising threshold and delay. The constructor first collects the mode IDs that may be offered,
 * taken from the table entries of a LidModeConfigurationPayload on the current device. open() must
 * run createContents before fillData, because fillData writes into the controls that
 * createContents builds. open() then runs the event loop until the shell is disposed. save()
 * checks the tiers against each other, copies the control values back into the payload (creating
 * one if none was given), tells the parent, and closes the shell.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.SensorModifier;
import galveRen.payloads.Payload;
import galveRen.payloads.configurations.DynamicKeyboardLightingPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload.TableEntry;

import resources.CustomSpinner;

/**
 * Serves both as a configuration editor and as an opener for the sensor modifier; the GPIO members
 * of the editor interface do no work here, because this configuration has no GPIO rows.
 */
public class DynamicKeyboardLightingConfiguration implements InterruptsModifierOpener, ConfigurationEditor {
	// The sensor being handled
	private Sensor _sensor = null;

	/** The window shell */
	protected Shell shell;

	/** The display */
	private Display display;

	/**
	 * Receives a newly created payload and the modified flag after a successful save; it may be
	 * null (main passes null), so every use is guarded.
	 */
	private SensorModifier parent;

	/**
	 * When true, closing the shell asks for confirmation first; fillData and save both reset it to
	 * false.
	 */
	private boolean _modified = false;

	// Handle to the sensors information store
	private InformationStore infoStore = null;
	private DataStore _dataStore;
	/**
	 * Null means a new configuration: fillData leaves the default values in place, and save
	 * creates the payload on first success.
	 */
	private DynamicKeyboardLightingPayload _payload;
	/**
	 * Filled in the constructor, before any control exists; createContents reads it to decide
	 * whether any mode ID check boxes are built.
	 */
	private ArrayList<Integer> modeIdList = new ArrayList<>();

	// Controls
	private Button chkDisableAlwaysOn;
	/**
	 * Master check box for the mode ID group; when it is unchecked, save stores -1 instead of a
	 * bitmask.
	 */
	private Button chkPlmModeIdGroup;
	/**
	 * Every check button inside this group carries an Integer bit value as its data, which the
	 * bitmask helpers read.
	 */
	private Group grpPlmModeId;
	/**
	 * Spinner suffixes 1, 2 and 3 are shown to the user as Threshold 0, 1 and 2, and they match
	 * the payload getters and setters numbered 1, 2 and 3.
	 */
	private CustomSpinner cspnDklFalling1;
	private CustomSpinner cspnDklRising1;
	private CustomSpinner cspnDklDelay1;
	private CustomSpinner cspnDklFalling2;
	private CustomSpinner cspnDklRising2;
	private CustomSpinner cspnDklDelay2;
	private CustomSpinner cspnDklFalling3;
	private CustomSpinner cspnDklRising3;
	private CustomSpinner cspnDklDelay3;

	// Constants
	private static final int DEFAULT_PLM_ROW_CONTROL_COUNT = 8;
	/**
	 * The column count above (8) sets both the grid columns of the mode ID group and the width
	 * used to size it; this row count is used only to size the empty group when there are no mode
	 * IDs.
	 */
	private static final int DEFAULT_PLM_ROW_COUNT = 1;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 *            The input arguments
	 */
	public static void main(String[] args) {
		try {
			// With no parent, payload or sensor, the dialog opens with the default values, and a
			// saved payload is not handed on to anything.
			DynamicKeyboardLightingConfiguration window = new DynamicKeyboardLightingConfiguration(null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the window.
	 *
	 * @param parentWindow
	 *            The parent
	 * @param payload
	 *            The current payload for which to display controls
	 * @param sensor
	 *            The sensor
	 */
	public DynamicKeyboardLightingConfiguration(SensorModifier parentWindow,
														DynamicKeyboardLightingPayload payload, Sensor sensor) {
		parent = parentWindow;
		_dataStore = DataStore.getInstance();
		// Only the reference is stored; save later calls setters on this same object. The mode ID
		// lookup that follows reads _dataStore, so the assignment above must come first.
		_payload = payload;
		// Get supported PLM mode ID list
		modeIdList = getSupportPlmModeIds();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see galveRen.gui.configuration.ConfigurationEditor#open()
	 */
	@Override
	public void open() {
		// Must be set before createContents, which uses display to centre the shell.
		display = Display.getDefault();

		// Create the controls
		createContents();

		// If the store cannot be obtained, an error box is shown and open returns before fillData
		// and shell.open, so the built window is never shown.
		try {

			// Get the sensors information
			infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Cannot load file");
			messageBox
					.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
			messageBox.open();
			return;
		}

		// Fill the data
		fillData();

		// Open the window
		shell.open();
		shell.layout();
		// Blocks the caller until the shell is disposed, whether by save or by closing, so open
		// returns only after the dialog is finished.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * This method fills the data from the payload
	 */
	public void fillData() {
		// With no payload, the controls keep the defaults set in createContents.
		if (_payload == null)
			return;

		// Add the DisableAlwaysOn flag status
		if(_payload.getDisableAlwaysOn() == 1){
			chkDisableAlwaysOn.setSelection(true);
		}else
			chkDisableAlwaysOn.setSelection(false);

		// Fill PLM Mode ID and its check box status
		if(_payload.plmModeId == -1){
			// -1 is the value save writes when the group is unchecked, so it is read back here as
			// an unchecked group.
			chkPlmModeIdGroup.setSelection(false);
			// SWT does not raise a selection event for setSelection, so the event is fired by hand
			// to run the group listener, which clears and disables the mode ID boxes.
			chkPlmModeIdGroup.notifyListeners(SWT.Selection, new Event());
			
		}else{
			chkPlmModeIdGroup.setSelection(true);
			// For example, a stored mode ID value of 5 (binary 101) checks the boxes whose data is
			// 1 and 4, which are mode IDs 0 and 2.
			setChildrenCheckboxBySelectedData(grpPlmModeId, _payload.getPlmModeId());
		}

		// Fill Dynamic Keyboard Lighting Threshold 0  Configuration
		cspnDklFalling1.setSelection(_payload.getFallingThreshold1());
		cspnDklRising1.setSelection(_payload.getRisingThreshold1());
		cspnDklDelay1.setSelection(_payload.getDelay1());
		
		// Fill Dynamic Keyboard Lighting Threshold 1  Configuration
		cspnDklFalling2.setSelection(_payload.getFallingThreshold2());
		cspnDklRising2.setSelection(_payload.getRisingThreshold2());
		cspnDklDelay2.setSelection(_payload.getDelay2());
		
		// Fill Dynamic Keyboard Lighting Threshold 2  Configuration
		cspnDklFalling3.setSelection(_payload.getFallingThreshold3());
		cspnDklRising3.setSelection(_payload.getRisingThreshold3());
		cspnDklDelay3.setSelection(_payload.getDelay3());

		// Reset after filling, so that values just loaded are not treated as user edits.
		_modified = false;
	}

	/**
	 * Set the selection of the check box with data which equal to the parameter
	 * data
	 * 
	 * @param parentControl
	 * @param data
	 */
	public void setChildrenCheckboxBySelectedData(Composite parentControl, int data) {
		// Only direct children are visited; check boxes nested deeper inside the composite are not
		// reached.
		Control[] child = parentControl.getChildren();
		for (Control control : child) {
			// Uses an exact class comparison, so subclasses of Button are skipped, and only
			// check-style buttons are touched.
			if (control.getClass() == Button.class && (control.getStyle() & SWT.CHECK) > 0) {
				// Every matching button must hold Integer data; a button without data would fail
				// on unboxing here.
				int bitValue = (Integer) control.getData();
				if ((bitValue & data) > 0) {
					((Button) control).setSelection(true);
				} else {
					((Button) control).setSelection(false);
				}
			}
		}
	}

	/**
	 * Create the contents of the window.
	 */
	protected void createContents() {
		// Application modal, with close, title and minimise decorations but no resize or maximise.
		shell = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.MIN);
		shell.addShellListener(new ShellAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.ShellAdapter#shellClosed(org.eclipse.swt.
			 * events.ShellEvent)
			 */
			@Override
			public void shellClosed(ShellEvent arg0) {
				// Confirmation is asked only when _modified is set; otherwise the close goes ahead
				// without a prompt.
				if (_modified) {
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");

					if (messageBox.open() != SWT.OK) {
						// Setting doit to false cancels the close, so the dialog stays open with
						// its edits.
						arg0.doit = false;
						return;
					}
				}
			}
		});
		shell.setImage(SWTResourceManager.getImage(DynamicKeyboardLightingConfiguration.class, "/resources/Intel.ico"));
		shell.setText("Dynamic Keyboard Lighting Configuration");
		shell.setLayout(new GridLayout(1, false));
		

		// Create AlwaysOn group
		Group grpAlwaysOn = GuiUtils.addGroupToComposite("", shell, 4, SWT.FILL, SWT.CENTER, false, false, 1, 1, 1);
		chkDisableAlwaysOn  = GuiUtils.addButtonToComposite("Disable Always On", "", grpAlwaysOn, SWT.CHECK, SWT.FILL,
				SWT.CENTER, false, false, 1, 1);
		
		// Create PLM Mode Id Group
		Composite cmpPlmModelId = new Composite(shell, SWT.FILL);
		// A FormLayout places the master check box and the mode ID group inside one composite by
		// attachments instead of grid cells.
		FormLayout cmpPlmModeIdLayout = new FormLayout();
		cmpPlmModeIdLayout.marginWidth = 2;
		cmpPlmModeIdLayout.marginHeight = 5;
		cmpPlmModelId.setLayout(cmpPlmModeIdLayout);
		cmpPlmModelId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		chkPlmModeIdGroup = new Button(cmpPlmModelId, SWT.CHECK);
		chkPlmModeIdGroup.setText("PLM Mode ID");
		FormData formData = new FormData();
		chkPlmModeIdGroup.setLayoutData(formData);
		formData.left = new FormAttachment();
		// Moves the check box 8 pixels in from the composite's left edge.
		formData.left.offset = 8;

		grpPlmModeId = new Group(cmpPlmModelId, SWT.FILL);
		FormData grpPlmModeIdGroupData = new FormData();
		// Uses 8 columns of equal width, so a ninth mode ID starts a second row.
		GridLayout plmModeIdGroupLayout = new GridLayout(DEFAULT_PLM_ROW_CONTROL_COUNT, true);
		plmModeIdGroupLayout.verticalSpacing = 15;
		plmModeIdGroupLayout.horizontalSpacing = 15;
		grpPlmModeId.setLayout(plmModeIdGroupLayout);

		// With no mode IDs, the master box is unchecked and disabled, and the empty group is given
		// an explicit size so it does not collapse.
		if (modeIdList == null || modeIdList.size() == 0) {
			// No mode IDs: disable the group and size it for one default row
			chkPlmModeIdGroup.setSelection(false);
			chkPlmModeIdGroup.setEnabled(false);
			// A throwaway button is created only to measure a check box labelled "1"; it is
			// disposed after measuring and never shown.
			Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
			tempButton.setText("1");
			tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			// Width is 8 button widths plus 8 spacings plus both margins; for example, a 30-pixel
			// button with the layout's default margin of 5 gives 240 + 120 + 10 = 370.
			grpPlmModeIdGroupData.width = DEFAULT_PLM_ROW_CONTROL_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
					+ plmModeIdGroupLayout.horizontalSpacing * DEFAULT_PLM_ROW_CONTROL_COUNT
					+ 2 * plmModeIdGroupLayout.marginWidth;
			// Height is one button height plus one vertical spacing plus the top and bottom
			// margins, so the empty group takes up one row.
			grpPlmModeIdGroupData.height = DEFAULT_PLM_ROW_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
					+ plmModeIdGroupLayout.verticalSpacing * DEFAULT_PLM_ROW_COUNT
					+ 2 * plmModeIdGroupLayout.marginHeight;
			tempButton.dispose();
		} else {
			// Adjust group width
			if (modeIdList.size() < DEFAULT_PLM_ROW_CONTROL_COUNT) {
				// With fewer than 8 IDs, the group is still widened to a full row; its height is
				// left to the layout. With 8 or more IDs, the width comes from the buttons
				// themselves.
				Button tempButton = new Button(cmpPlmModelId, SWT.CHECK);
				tempButton.setText("1");
				tempButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
				grpPlmModeIdGroupData.width = DEFAULT_PLM_ROW_CONTROL_COUNT * tempButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
						+ plmModeIdGroupLayout.horizontalSpacing * DEFAULT_PLM_ROW_CONTROL_COUNT
						+ 2 * plmModeIdGroupLayout.marginWidth;
				tempButton.dispose();
			}

			// When mode IDs exist, the group starts checked; fillData may uncheck it afterwards
			// based on the payload.
			chkPlmModeIdGroup.setSelection(true);
			// Create button for mode IDs

			for (int i = 0; i < modeIdList.size(); i++) {
				Button addBtn = new Button(grpPlmModeId, SWT.CHECK);
				addBtn.setText(modeIdList.get(i).toString());
				// The bit value is 1 shifted left by the mode ID, for example ID 3 gives 8. Java
				// shifts an int by only the low five bits of the count, so an ID of 32 or more
				// reuses a lower bit.
				addBtn.setData(1 << modeIdList.get(i));
				addBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			}
		}
		// Applied after both branches, so the group gets whatever width and height were set above,
		// or none.
		grpPlmModeId.setLayoutData(grpPlmModeIdGroupData);
		chkPlmModeIdGroup.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking clears and disables every mode ID box. Checking only re-enables them,
				// so boxes cleared earlier stay cleared.
				if (chkPlmModeIdGroup.getSelection() == false) {
					setSubCheckboxSelection(grpPlmModeId, false);
					setChildrenEnable(grpPlmModeId, false);
				} else {
					setChildrenEnable(grpPlmModeId, true);
				}
			}
		});

		// Create Dynamic Keyboard Lighting Threshold 0  Configuration group
		Group grpDklThreshold1 = GuiUtils.addGroupToComposite("Dynamic Keyboard Lighting Threshold 0", shell, 4,
				SWT.FILL, SWT.CENTER, false, false, 1, 1,3);

		Label lblDklFalling1 = GuiUtils.addLabelToComposite("Falling Threshold", grpDklThreshold1, 4, SWT.LEFT,
				SWT.CENTER, true, false, 1, 1);
		// The falling spinners get Integer.MAX_VALUE as their first argument, while the rising and
		// delay spinners below get 0xFFFF (65535).
		cspnDklFalling1 = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shell, grpDklThreshold1, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		GuiUtils.addLabelToComposite("lux", grpDklThreshold1, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		Label lblDklRising1 = GuiUtils.addLabelToComposite("Rising Threshold", grpDklThreshold1, 4, SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		cspnDklRising1 = GuiUtils.addCustomSpinnerToComposite(0xFFFF, shell, grpDklThreshold1, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);		

		GuiUtils.addLabelToComposite("lux", grpDklThreshold1, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Label lblDklDelay1 = GuiUtils.addLabelToComposite("Delay", grpDklThreshold1, 4, SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		cspnDklDelay1 = GuiUtils.addCustomSpinnerToComposite(0xFFFF, shell, grpDklThreshold1, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		GuiUtils.addLabelToComposite("ms", grpDklThreshold1, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		// Create Dynamic Keyboard Lighting Threshold 1  Configuration group
		Group grpDklThreshold2 = GuiUtils.addGroupToComposite("Dynamic Keyboard Lighting Threshold 1", shell, 4,
				SWT.FILL, SWT.CENTER, false, false, 1, 1,3);
		
		Label lblDklFalling2 = GuiUtils.addLabelToComposite("Falling Threshold", grpDklThreshold2, 4, SWT.LEFT,
				SWT.CENTER, true, false, 1, 1);
		cspnDklFalling2 = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shell, grpDklThreshold2, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		GuiUtils.addLabelToComposite("lux", grpDklThreshold2, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		Label lblDklRising2 = GuiUtils.addLabelToComposite("Rising Threshold", grpDklThreshold2, 4, SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		cspnDklRising2 = GuiUtils.addCustomSpinnerToComposite(0xFFFF, shell, grpDklThreshold2, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);		

		GuiUtils.addLabelToComposite("lux", grpDklThreshold2, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Label lblDklDelay2 = GuiUtils.addLabelToComposite("Delay", grpDklThreshold2, 4, SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		cspnDklDelay2 = GuiUtils.addCustomSpinnerToComposite(0xFFFF, shell, grpDklThreshold2, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		GuiUtils.addLabelToComposite("ms", grpDklThreshold2, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		// Create Dynamic Keyboard Lighting Threshold 2  Configuration group
		Group grpDklThreshold3 = GuiUtils.addGroupToComposite("Dynamic Keyboard Lighting Threshold 2", shell, 4,
				SWT.FILL, SWT.CENTER, false, false, 1, 1,3);
		
		Label lblDklFalling3 = GuiUtils.addLabelToComposite("Falling Threshold", grpDklThreshold3, 4, SWT.LEFT,
				SWT.CENTER, true, false, 1, 1);
		cspnDklFalling3 = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shell, grpDklThreshold3, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		GuiUtils.addLabelToComposite("lux", grpDklThreshold3, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		Label lblDklRising3 = GuiUtils.addLabelToComposite("Rising Threshold", grpDklThreshold3, 4, SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		cspnDklRising3 = GuiUtils.addCustomSpinnerToComposite(0xFFFF, shell, grpDklThreshold3, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);		

		GuiUtils.addLabelToComposite("lux", grpDklThreshold3, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Label lblDklDelay3 = GuiUtils.addLabelToComposite("Delay", grpDklThreshold3, 4, SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		cspnDklDelay3 = GuiUtils.addCustomSpinnerToComposite(0xFFFF, shell, grpDklThreshold3, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		GuiUtils.addLabelToComposite("ms", grpDklThreshold3, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		// Set Tooltips 
		cspnDklFalling1.setToolTipText("ambient light falling threshold in lux");
		cspnDklFalling2.setToolTipText("ambient light falling threshold in lux");
		cspnDklFalling3.setToolTipText("ambient light falling threshold in lux");
		cspnDklRising1.setToolTipText("ambient light rising threshold in lux");
		cspnDklRising2.setToolTipText("ambient light rising threshold in lux");
		cspnDklRising3.setToolTipText("ambient light rising threshold in lux");
		cspnDklDelay1.setToolTipText("delay time in ms");
		cspnDklDelay2.setToolTipText("delay time in ms");
		cspnDklDelay3.setToolTipText("delay time in ms");
		
		// Set the default value
		cspnDklFalling1.setSelection(40);
		// These defaults (falling 40, rising 60, delay 200 in every tier) pass all of save's
		// checks, and they remain in place when there is no payload to fill from.
		cspnDklFalling2.setSelection(40);
		cspnDklFalling3.setSelection(40);
		cspnDklRising1.setSelection(60);
		cspnDklRising2.setSelection(60);
		cspnDklRising3.setSelection(60);
		cspnDklDelay1.setSelection(200);
		cspnDklDelay2.setSelection(200);
		cspnDklDelay3.setSelection(200);
		
		
		// Create the OK and cancel buttons
		Composite cmpsOkCancel = new Composite(shell, SWT.NONE);
		// Holds only the OK and Cancel buttons; the first column grabs the extra width, which
		// pushes OK against Cancel on the right.
		cmpsOkCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		cmpsOkCancel.setLayout(gridLayout);
		Button btnOk = new Button(cmpsOkCancel, SWT.NONE);
		GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		btnOk.setLayoutData(gd_btnOk);
		// The hint is set on the GridData after it is attached; it takes effect because layout
		// happens later, when computeSize runs.
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
		btnOk.setText("OK");
		btnOk.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// save closes the shell only when every check passes; on failure the dialog stays
				// open and shows an error.
				save();
			}
		});

		Button btnCancel = new Button(cmpsOkCancel, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		btnCancel.setLayoutData(gd_btnCancel);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Goes through the shellClosed listener, so unsaved edits can still trigger the
				// confirmation box.
				shell.close();
			}
		});
		// Update layout and size for spinner
		int longSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shell) * 1.5);
		((GridData) cspnDklFalling1.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnDklRising1.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnDklDelay1.getLayoutData()).minimumWidth = longSpinnerMinWidth;		
		((GridData) cspnDklFalling2.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnDklRising2.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnDklDelay2.getLayoutData()).minimumWidth = longSpinnerMinWidth;		
		((GridData) cspnDklFalling3.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnDklRising3.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnDklDelay3.getLayoutData()).minimumWidth = longSpinnerMinWidth;		
		
		((GridData) lblDklFalling1.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) lblDklFalling2.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) lblDklFalling3.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		
		((GridData) lblDklRising1.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) lblDklRising2.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) lblDklRising3.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		
		((GridData) lblDklDelay1.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) lblDklDelay2.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) lblDklDelay3.getLayoutData()).minimumWidth = longSpinnerMinWidth;

		// Runs after every minimum width is set (1.5 times the button width, truncated; for
		// example 80 gives 120, applied to spinners and labels) so that the computed size includes
		// them.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Uses the display stored by open(), so this only works when createContents is reached
		// through open().
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}

	/**
	 * Get the bit data sum of the selected check box of the parent Control
	 * before call this function, make sure the checkbox data is divided by 2^n
	 * (n = 0, 1, 2 etc)
	 * 
	 * @param parentControl
	 */
	public int getChildrenCheckboxSelectedDataAsInt(Composite parentControl) {
		// Sums the bit data of the checked children by OR; for example, with IDs 0 and 3 checked
		// the result is 1 | 8 = 9.
		Control[] child = parentControl.getChildren();
		int ret = 0;
		for (Control control : child) {
			// Both check and radio buttons count, but only those whose class is exactly Button.
			if (control.getClass() == Button.class
					&& ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)
					&& ((Button) control).getSelection()) {
				int value = (Integer) control.getData();
				// OR means two buttons with the same bit add it only once, so duplicate mode IDs
				// do not double-count.
				ret |= value;
			}
		}
		// Returns 0 when nothing is checked, which differs from the -1 that save uses for an
		// unchecked group.
		return ret;
	}

	/**
	 * Set the selection of the all sub check box to parameter selection
	 * 
	 * @param parentControl
	 * @param selection
	 */
	public void setSubCheckboxSelection(Composite parentControl, boolean selection) {
		// Changes direct children only, and raises no selection events for the buttons it sets.
		Control[] child = parentControl.getChildren();
		for (Control control : child) {
			if (control.getClass() == Button.class
					&& ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				((Button) control).setSelection(selection);
			}
		}
	}

	/**
	 * Set the child control to the parameter isEnabled status
	 * 
	 * @param parentControl
	 * @param isEnabled
	 */
	public void setChildrenEnable(Composite parentControl, boolean isEnabled) {
		Control[] child = parentControl.getChildren();
		for (Control control : child) {
			// Uses instanceof, so unlike the other helpers it also matches Button subclasses.
			if (control instanceof Button && ((control.getStyle() & SWT.CHECK) > 0 || (control.getStyle() & SWT.RADIO) > 0)) {
				control.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * Get a list of all mode IDs which are available to be added to this
	 * configuration.
	 * 
	 * @return The list of mode IDs supported for this device, or an empty list
	 *         on error.
	 */
	public ArrayList<Integer> getSupportPlmModeIds() {
		// Get the list of payloads for the LID sensor
		ArrayList<Payload> payloads = null;
		// Stays null unless a matching payload is found, and that null decides the early return
		// below.
		ArrayList<TableEntry> tableEntries = null;
		// Always returned as a list, never null; an empty list means there are no mode IDs to
		// offer.
		ArrayList<Integer> supportPlmModeIds = new ArrayList<Integer>();

		// With no current device, there is nothing to search.
		if (_dataStore.getCurrentDevice() == null) {
			return supportPlmModeIds;
		}

		ArrayList<Sensor> sensors = _dataStore.getCurrentDevice().getSensors();

		// Find the LID sensor
		for (Sensor sensor : sensors) {
			// Only the first sensor with type ID 0x0300 is used; any further sensors of that type
			// are ignored.
			if (sensor.getLuid().getSensorTypeId() == 0x0300) {
				payloads = sensor.getPayloads();
				break;
			}
		}

		if (payloads == null) {
			return supportPlmModeIds;
		}

		// Find the LMCS payload
		for (Payload payload : payloads) {
			// Matches the exact class, and stops at the first such payload on that sensor.
			if (payload.getClass() == LidModeConfigurationPayload.class) {
				tableEntries = ((LidModeConfigurationPayload) payload).getTableEntries();
				break;
			}
		}

		if (tableEntries == null) {
			return supportPlmModeIds;
		}

		// Fill the list of mode IDs
		for (TableEntry entry : tableEntries) {
			// IDs are added in table order, and duplicates are kept, which gives one check box per
			// entry.
			supportPlmModeIds.add(entry.modeId);
		}
		// For example, table entries with mode IDs 1 and 4 give [1, 4], which createContents turns
		// into boxes with data 2 and 16.
		return supportPlmModeIds;
	}

	/**
	 * Validate the input and store it in the payload.
	 */
	public void save() {

		// Set only when this call creates the payload; it decides whether the payload is handed to
		// the sensor and the parent.
		boolean newConfiguration = false;

		// Validate the user's input
		if (cspnDklRising1.getSelection() < cspnDklFalling1.getSelection()) {
			// Checks run in a fixed order, and the first failure shows its message and returns,
			// leaving the payload and the dialog unchanged. Within each tier, rising must be at
			// least falling; equal values pass.
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The falling threshold 0 cannot be higher than the rising threshold 0.");
			return;
		}
		
		if (cspnDklRising2.getSelection() < cspnDklFalling2.getSelection()) {
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The falling threshold 1 cannot be higher than the rising threshold 1.");
			return;
		}
		
		if (cspnDklRising3.getSelection() < cspnDklFalling3.getSelection()) {
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The falling threshold 2 cannot be higher than the rising threshold 2.");
			return;
		}
		
		// Rising thresholds must not decrease from tier 0 to 1 to 2; for example, 60, 50, 70 fails
		// at this check.
		if (cspnDklRising2.getSelection() < cspnDklRising1.getSelection()) {
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The rising threshold 1 cannot be lower than the rising threshold 0.");
			return;
		}
		
		if (cspnDklRising3.getSelection() < cspnDklRising2.getSelection()) {
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The rising threshold 2 cannot be lower than the rising threshold 1.");
			return;
		}
		
		// Falling thresholds must not decrease across the tiers either, by the same rule as the
		// rising ones.
		if (cspnDklFalling2.getSelection() < cspnDklFalling1.getSelection()) {
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The falling threshold 1 cannot be lower than the falling threshold 0.");
			return;
		}
		
		if (cspnDklFalling3.getSelection() < cspnDklFalling2.getSelection()) {
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The falling threshold 2 cannot be lower than the falling threshold 1.");
			return;
		}
		
		// Applies only to tiers 0 and 1: if both their rising and falling values match, their
		// delays must match too. For example, 40/60/200 against 40/60/300 fails, while tier 2 is
		// never compared here.
		if ((cspnDklRising1.getSelection() == cspnDklRising2.getSelection() && cspnDklFalling1.getSelection() == cspnDklFalling2.getSelection())
				&& cspnDklDelay1.getSelection() != cspnDklDelay2.getSelection()) 
		{
			GuiUtils.showErrorMessage(shell, "Invalid Values",
					"The delay threshold 0 and delay threshold 1 must be same when rasing threshold and failling threshold are same in "
					+ "Dynamic Keyboard Lighting Threshold 0 and Dynamic Keyboard Lighting Threshold 1");
			return;
		}

		if (_payload == null) {
			_payload = new DynamicKeyboardLightingPayload();
			// Reached only after every check passes, so a failed save never creates an empty
			// payload.
			newConfiguration = true;
		}
				
		// Set the DisableAlwayson flag status
		if(chkDisableAlwaysOn.getSelection()){
			// The flag is stored as 1 or 0, which is the form fillData compares against.
			_payload.setDisableAlwaysOn(1);
		}else{
			_payload.setDisableAlwaysOn(0);
		}
		
		// Set PLM mode Id
		if(!chkPlmModeIdGroup.getSelection()){
			// -1 records an unchecked group; fillData reads it back the same way.
			_payload.setPlmModeId(-1);
		}else{
			// When the group is checked but no box is selected, this stores 0.
			_payload.setPlmModeId(getChildrenCheckboxSelectedDataAsInt(grpPlmModeId));
		}

		// The spinner fields for UI thresholds 0, 1 and 2 go to the setters numbered 1, 2 and 3.
		_payload.setFallingThreshold1(cspnDklFalling1.getSelection());
		_payload.setFallingThreshold2(cspnDklFalling2.getSelection());
		_payload.setFallingThreshold3(cspnDklFalling3.getSelection());
		_payload.setRisingThreshold1(cspnDklRising1.getSelection());
		_payload.setRisingThreshold2(cspnDklRising2.getSelection());
		_payload.setRisingThreshold3(cspnDklRising3.getSelection());
		_payload.setDelay1(cspnDklDelay1.getSelection());
		_payload.setDelay2(cspnDklDelay2.getSelection());
		_payload.setDelay3(cspnDklDelay3.getSelection());

		// Add the payload if a new one
		if (newConfiguration) {
			// Only a newly created payload is added to the sensor and the parent; an existing one
			// has already been updated through the setters above.
			if (_sensor != null) {
				_sensor.addPayload(_payload);
			}
			
			if(parent != null){
				parent.addNewConfiguration(_payload);
			}
		}

		// Cleared before the close below, so shellClosed lets the shell close without asking.
		_modified = false;
		
		// Marks the parent editor as changed whenever a save succeeds, whether the payload is new
		// or existing.
		if(parent != null)
			parent.setModified();
		
		// Disposes the shell, which ends the event loop in open().
		shell.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galveRen.gui.configuration.ConfigurationEditor#getGpioCount()
	 */
	@Override
	public int getGpioCount() {
		// This configuration has no GPIO lines, so the count is always 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see galveRen.gui.configuration.ConfigurationEditor#addGpioToTable(java.
	 * lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see galveRen.gui.configuration.ConfigurationEditor#
	 * getGpioSelectionIndices()
	 */
	@Override
	public int[] getGpioSelectionIndices() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see galveRen.gui.configuration.ConfigurationEditor#
	 * updateGpioLine(int, java.util.HashMap)
	 */
	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see galveRen.gui.configuration.ConfigurationEditor#getLineValues(int)
	 */
	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see galveRen.gui.configuration.ConfigurationEditor#getShell()
	 */
	@Override
	public Shell getShell() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * galveRen.gui.configuration.ConfigurationEditor#getConfigurationFormatName
	 * ()
	 */
	@Override
	public String getConfigurationFormatName() {
		// Matches the window title set in createContents.
		return "Dynamic Keyboard Lighting Configuration";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see galveRen.gui.InterruptsModifierOpener#setModified()
	 */
	@Override
	public void setModified() {

	}
}
