/*
 * Runs a modal SWT dialog that edits the three numeric face detection settings held in a
 * FaceDetectionConfigurationPayload. open() builds the widgets and loads the InformationStore
 * singleton, aborting with an error box if that fails. It then copies the payload's values into
 * the spinners and runs the event loop until the shell is disposed. The spinners start at the
 * payload class's default constants, which fillData overwrites only when a payload was given. OK
 * runs save(), which creates a payload if there was none, writes the spinner values into it,
 * reports a new payload to the parent SensorModifier, marks the parent modified and closes; Cancel
 * closes without writing.
 */
package galveRen.gui.configuration;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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
import galveRen.payloads.configurations.FaceDetectionConfigurationPayload;

import resources.CustomSpinner;

/**
 * The GPIO table members of both interfaces answer with zero, null or no action, because this
 * dialog shows no GPIO lines; only getConfigurationFormatName carries a real value.
 */
public class FaceDetectionConfiguration implements InterruptsModifierOpener,
		ConfigurationEditor {
	protected Shell shell;
	private Display display;
	private SensorModifier parent;
	private boolean _modified = false;
	private DataStore _dataStore;
	private InformationStore infoStore = null;

	/**
	 * A null payload means a new configuration is being created; save() replaces it with a fresh
	 * payload, so it is never null after the first save.
	 */
	private FaceDetectionConfigurationPayload _payload;
	
	/**
	 * These tooltip texts are shown when hovering over the matching spinners built in
	 * createContents.
	 */
	private static String noFaceToWomTimeTooltip = 
			"Controls the timeout of face detection mode transit to WoM mode, when face is no longer detected";
	private static String eventFilteringThresholdTooltip = 
			"Specifies the threshold used to filter out the subtle changes in the bounding box that "
					+ "may occur due to analog-to-digital processing or fluctuations in CVF's face detect algorithm.";
	private static String obstructionAlsThresholdTooltip =
			"Minimum lux threshold to determine valid ambient light environment";

	/**
	 * These spinners are created in createContents, so fillData and save must run only after it;
	 * they are the only place user input lives until save copies it out.
	 */
	CustomSpinner spnNoFaceToWomTime;
	CustomSpinner spnEventFilteringThreshold;
	CustomSpinner spnObstructionAlsThreshold;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs the dialog on its own with no parent and no payload, so save builds a new payload
		// but reports it to no window.
		try {
			FaceDetectionConfiguration window = new FaceDetectionConfiguration(
					null, null, null);
			PdtFile pdtFile = new PdtFile("");
			pdtFile.setPath(null);
			DataStore.getInstance().addPdtFile(pdtFile);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void open() {
		display = Display.getDefault();
		// Widgets are built before the store is loaded so the error box below can use the shell as
		// its parent; on failure the method returns before shell.open(), so the dialog is never
		// shown.
		createContents();
		try {
			infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR
					| SWT.ABORT);
			messageBox.setText("Cannot load file");
			messageBox
					.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
			messageBox.open();
			return;
		}
		// This must follow createContents, since it overwrites the default values set there with
		// the payload's values.
		fillData();
		shell.open();
		shell.layout();
		// Blocks the caller until the shell is disposed, either by save(), by Cancel or by the
		// title bar close button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Creates the configuration editor for the given payload.
	 * 
	 * @param parentWindow
	 * @param payload
	 * @param sensor
	 */
	public FaceDetectionConfiguration(SensorModifier parentWindow,
			FaceDetectionConfigurationPayload payload, Sensor sensor) {
		// Only the references are stored here; no widgets exist until open() calls createContents.
		parent = parentWindow;
		_payload = payload;
		_dataStore = DataStore.getInstance();
	}

	protected void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		shell = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(
				LidModeConfigurationModifier.class, "/resources/Intel.ico"));
		shell.setText("Face Detection Configuration");
		shell.setLayout(new GridLayout(1, false));

		/* Face Detection Values */
		Group grpFaceDetection = GuiUtils.addGroupToComposite("", shell, 4,
				SWT.LEFT, SWT.CENTER, false, false, 1, 1, 3);

		GuiUtils.addLabelToComposite("No Face To WOM Time", grpFaceDetection,
				4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// An upper bound of 0xFFFF (65535) limits the timeout to a 16-bit unsigned value; the
		// default shown here stays only when no payload is given.
		spnNoFaceToWomTime = GuiUtils.addCustomSpinnerToComposite(0xFFFF,
				shell, grpFaceDetection, SWT.BORDER, SWT.LEFT, SWT.CENTER, true,
				true, 1, 1);
		spnNoFaceToWomTime.setToolTipText(noFaceToWomTimeTooltip);
		spnNoFaceToWomTime.setSelection(FaceDetectionConfigurationPayload.NO_FACE_TO_WOM_TIME_DEFAULT_VALUE);
		GuiUtils.addLabelToComposite("ms", grpFaceDetection, 4, SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);

		GuiUtils.addLabelToComposite("Event Filtering Threshold",
				grpFaceDetection, 4, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnEventFilteringThreshold = GuiUtils.addCustomSpinnerToComposite(
				0xFFFF, shell, grpFaceDetection, SWT.BORDER, SWT.LEFT, SWT.CENTER,
				true, true, 1, 1);
		spnEventFilteringThreshold.setToolTipText(eventFilteringThresholdTooltip);
		spnEventFilteringThreshold.setSelection(FaceDetectionConfigurationPayload.EVENT_FILTERING_THRESHOLD_DEFAULT_VALUE);
		GuiUtils.addLabelToComposite("pixel", grpFaceDetection, 4, SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Obstruction ALS Threshold", grpFaceDetection, 4,
				SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Unlike the other two fields, the lux threshold may go up to Integer.MAX_VALUE.
		spnObstructionAlsThreshold = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, 
				shell, grpFaceDetection, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		spnObstructionAlsThreshold.setToolTipText(obstructionAlsThresholdTooltip);
		spnObstructionAlsThreshold.setSelection(FaceDetectionConfigurationPayload.OBSTRUCTION_ALS_THRESHOLD_DEFAULT_VALUE);
		GuiUtils.addLabelToComposite("lux", grpFaceDetection, 4, SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);

		/* OK & Cancel buttons composite */
		Composite cmpsOkCancel = new Composite(shell, SWT.NONE);
		cmpsOkCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		cmpsOkCancel.setLayout(gridLayout);

		/* OK Button */
		Button btnOk = new Button(cmpsOkCancel, SWT.NONE);
		// The OK cell grabs the spare width and aligns to the end, which pushes both buttons to
		// the right edge.
		GridData gd_btnOk = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
		btnOk.setLayoutData(gd_btnOk);
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
		btnOk.setText("OK");
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				save();
			}
		});

		/* Cancel Button */
		Button btnCancel = new Button(cmpsOkCancel, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1);
		btnCancel.setLayoutData(gd_btnCancel);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing here leaves the payload untouched, so the typed values are discarded.
				shell.close();
			}
		});

		// Fix widths of numeric field
		int longSpinnerMinWidth = GuiUtils.getButtonWidth(shell);
		((GridData) spnNoFaceToWomTime.getLayoutData()).widthHint = longSpinnerMinWidth;

		((GridData) spnEventFilteringThreshold.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) spnObstructionAlsThreshold.getLayoutData()).widthHint = longSpinnerMinWidth;

		// Sizing is done after the width hints above are set so the preferred size includes them.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}

	/**
	 * Fill the payload data to the configuration window.
	 * 
	 */
	public void fillData() {
		// With no payload the spinners keep the defaults set in createContents.
		if (_payload == null) {
			return;
		}
				
		spnNoFaceToWomTime.setSelection(_payload.noFaceToWomTime);
		spnEventFilteringThreshold.setSelection(_payload.eventFilteringThreshold);
		spnObstructionAlsThreshold.setSelection(_payload.obstructionAlsThreshold);
	}

	/**
	 * Save the values entered by the user.
	 */
	public void save() {
		
		// Remembers whether the payload was created in this call, so only a new payload is handed
		// to the parent.
		boolean newConfiguration = false;
		if (_payload == null) {
			_payload = new FaceDetectionConfigurationPayload();
			newConfiguration = true;
		}

		// Save values
		_payload.noFaceToWomTime = spnNoFaceToWomTime.getSelection();
		_payload.eventFilteringThreshold = spnEventFilteringThreshold.getSelection();
		_payload.obstructionAlsThreshold = spnObstructionAlsThreshold.getSelection();

		// An existing payload is changed in place through the shared reference, so only a newly
		// created one needs adding to the parent.
		if (newConfiguration && (parent != null)) {
			parent.addNewConfiguration(_payload);
		}
		_modified = false;
		if (parent != null) {
			parent.setModified();
		}
		// Closing the shell ends the event loop in open().
		shell.close();
	}

	@Override
	public int getGpioCount() {
		return 0;
	}

	@Override
	public int[] getGpioSelectionIndices() {
		return null;
	}

	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {
		return null;
	}

	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {
	}

	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {
	}

	@Override
	public Shell getShell() {
		return null;
	}

	@Override
	public void setModified() {
	}

	@Override
	public String getConfigurationFormatName() {
		return "Face Detection Configuration";
	}
}
