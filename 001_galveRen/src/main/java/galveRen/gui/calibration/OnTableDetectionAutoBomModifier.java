package galveRen.gui.calibration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.payloads.calibrations.OnTableDetectionCalibrationPayload;

import resources.CustomSpinner;
import resources.DoubleHolder;

/**
 * The on-table detection calibration auto bom interface design
 *
 */
public class OnTableDetectionAutoBomModifier {
	// Max double precision
	private final static int DOUBLE_PRECISION = 4;

	/**
	 * The window
	 */
	protected Shell shell;

	/**
	 * The screen display
	 */
	private Display display;

	/**
	 * The instance of the on-table detection calibration window
	 */
	private OnTableDetectionCalibration parent;

	/**
	 * The input widget of enter hysteresis
	 */
	private CustomSpinner spnEnterHysteresis;

	/**
	 * The input widget of exit hysteresis
	 */
	private CustomSpinner spnExitHysteresis;

	/**
	 * The input widget of enter threshold
	 */
	private DoubleHolder dbhEnterThresh;

	/**
	 * The input widget of exit threshold base
	 */
	private DoubleHolder dbhExitThreshBase;

	/**
	 * The input widget of exit threshold max
	 */
	private DoubleHolder dbhExitThreshMax;

	/**
	 * The input widget of the step factor
	 */
	private DoubleHolder dbhStepFactor;

	/**
	 * The group contains all threshold configuration widgets
	 */
	private Group grpThreshold;

	/**
	 * The combo for the vendor selection
	 */
	private Combo cmbVendor;

	/**
	 * The combo for the model selection
	 */
	private Combo cmbModel;

	/**
	 * The save button
	 */
	private Button btnSave;

	/**
	 * The map which stores the Vendor ID with its supported models
	 */
	private Map<Integer, List<Sensor>> vendorAndModelMap = new HashMap<Integer, List<Sensor>>();

	/**
	 * The original payload contains auto bom information and version
	 */
	private OnTableDetectionCalibrationPayload payload;

	/**
	 * The data that needs to be changed
	 */
	private OnTableDetectionCalibrationPayload.AutoBomCalibrationPayload data;

	/**
	 * The index of the auto bom data in the internal list.
	 */
	private int autoBomIndex = 0;

	/**
	 * Constructor of the on table detection auto bom modifier.
	 *
	 * @param parentWindow		the parent window
	 * @param map				the map for existing vendor and models
	 * @param payload 			the on-table detection payload which contains the auto bom data
	 * @param selectData 		the selected auto bom data
	 * @param index		 		the index of the selected auto bom data,
	 * 							the selectedData will be null if it is selected to add auto bom data.
	 */
	public OnTableDetectionAutoBomModifier(OnTableDetectionCalibration parentWindow, Map<Integer, List<Sensor>> map,
			OnTableDetectionCalibrationPayload payload,
			OnTableDetectionCalibrationPayload.AutoBomCalibrationPayload selectData, int index) {
		parent = parentWindow;
		this.payload = payload;
		vendorAndModelMap = map;
		autoBomIndex = index;

		// If the selectData is not null, a copy of it is modified
		if (selectData != null) {
			// A copy is edited so that Cancel leaves the caller's entry untouched; changes reach
			// the parent only through updateAutoBomToTable.
			data = payload.new AutoBomCalibrationPayload(selectData);
		}
	}

	/**
	 * Launch the application
	 */
	public void open() {
		display = Display.getDefault();
		// The widgets must exist before fillData writes into them.
		createContents();

		// Fills the input data into the corresponding widgets
		fillData();

		shell.open();
		shell.layout();
		// Blocks until the window is disposed, so open() returns only after Save or Cancel closes
		// it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Fills all the data input from the other page
	 */
	public void fillData() {
		List<Integer> vendorIdList = new ArrayList<Integer>();

		// Fill available vendor list
		try {
			// Each id is added only after its name has been added, so the combo and vendorIdList
			// never get out of step. The try wraps the whole loop, so the first lookup failure
			// ends the vendor list.
			for (Integer vendorId : vendorAndModelMap.keySet()) {
				cmbVendor.add(InformationStore.getInstance().getVendorName(vendorId));
				vendorIdList.add(vendorId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Combo index i maps to vendorIdList.get(i); the vendor modify listener reads this list
		// back by selection index.
		cmbVendor.setData("IDList", vendorIdList);

		// Fills the selected data into its widgets if it is loaded to modify.
		if (data != null) {
			// Thresholds
			dbhEnterThresh.setValue(data.getEnterThresh());
			dbhExitThreshBase.setValue(data.getExitThreshBase());
			dbhExitThreshMax.setValue(data.getExitThreshMax());
			dbhStepFactor.setValue(data.getStepFactor());

			// Hysteresis
			spnEnterHysteresis.setSelection(data.getEnterHysteresis());
			spnExitHysteresis.setSelection(data.getExitHysteresis());

			// Vendor
			for(int i = 0; i < vendorIdList.size(); i++) {
				int vendorId = vendorIdList.get(i);

				if (vendorId == data.getLuid().getVendorId()) {
					cmbVendor.select(i);
					break;
				}
			}

			// Model
			List<Sensor> subSensorList = vendorAndModelMap.get(data.getLuid().getVendorId());
			// The null check covers a stored vendor id that is not in the map; then no model is
			// selected and Save stays disabled.
			for (int i = 0; subSensorList != null && i < subSensorList.size(); i++) {
				Sensor sensor = subSensorList.get(i);

				if (sensor.getLuid().getSensorSubTypeId() == data.getLuid().getSensorSubTypeId()) {
					// The index i is valid for cmbModel only because the vendor listener adds one
					// item per sensor of this same list, in list order.
					cmbModel.select(i);
					break;
				}
			}
		} else {
			// Set the default threshold values
			dbhEnterThresh.setValue(1.5);
			dbhExitThreshBase.setValue(5);
			dbhExitThreshMax.setValue(15);
			dbhStepFactor.setValue(0.002);

			// Set the default hysteresis
			spnEnterHysteresis.setSelection(20);
			spnExitHysteresis.setSelection(0);
		}
	}

	/**
	 * Saves all the input data
	 */
	public void saveData() {
		// Check if the exit threshold base is less than the enter threshold
		if (dbhExitThreshBase.getValue() < dbhEnterThresh.getValue()) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Threshold Values");
			messageBox.setMessage("The exit threshold base's value cannot be less than the enter threshold's value.");
			messageBox.open();
			return;
		}

		// Check if the exit threshold max is less than the exit threshold base
		if (dbhExitThreshMax.getValue() < dbhExitThreshBase.getValue()) {
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Threshold Values");
			messageBox.setMessage("The exit threshold max's value cannot be less than the exit threshold base's value.");
			messageBox.open();
			return;
		}

		// Check if the data need to be added
		boolean isAdd = false;

		// Checks if it need to add a new data to the payload list
		if (data == null) {
			// A new entry is created only on a successful save, so cancelling an add leaves data
			// null and nothing is added.
			data = payload.new AutoBomCalibrationPayload();
			isAdd = true;
		}

		// Sets current selected values into the internal structure
		data.setEnterThresh(dbhEnterThresh.getValue());
		data.setExitThreshBase(dbhExitThreshBase.getValue());
		data.setExitThreshMax(dbhExitThreshMax.getValue());
		data.setStepFactor(dbhStepFactor.getValue());
		// Both spinners run from 0 to Short.MAX_VALUE, so the parsed value fits in a short.
		data.setEnterHysteresis(Short.valueOf(spnEnterHysteresis.getText()));
		data.setExitHysteresis(Short.valueOf(spnExitHysteresis.getText()));

		// Save is enabled only when vendor and model are selected, so the index is not negative
		// here.
		List<Sensor> sensorList = (ArrayList<Sensor>)cmbModel.getData("IDList");
		int index = cmbModel.getSelectionIndex();
		if (index < sensorList.size()) {
			data.setLuid(sensorList.get(index).getLuid());
		}

		// Adds or updates the data
		if (isAdd) {
			parent.addAutoBomToTable(data);
		} else {
			// autoBomIndex is used only on this update path.
			parent.updateAutoBomToTable(data, autoBomIndex);
		}

		shell.close();
	}

	/**
	 * UI designer for the auto bom modifier interface
	 */
	protected void createContents() {
		// Create the window
		shell = new Shell(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(OnTableDetectionAutoBomModifier.class, "/resources/Intel.ico"));
		shell.setText("On Table Detection Calibration");
		GuiUtils.setGridLayoutToComposite(shell, 1);

		// Common
		Group grpReporter = GuiUtils.addGroupToComposite("Accelerometer", shell, SWT.NULL, SWT.FILL,
				SWT.TOP, true, false, 1, 1, 2);

		// Vendor label
		GuiUtils.addLabelToComposite("Vendor", grpReporter, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cmbVendor = GuiUtils.addComboToComposite(grpReporter, SWT.READ_ONLY, SWT.FILL,
				SWT.FILL, true, false, 1, 1);

		// Model label
		GuiUtils.addLabelToComposite("Model", grpReporter, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cmbModel = GuiUtils.addComboToComposite(grpReporter, SWT.READ_ONLY, SWT.FILL,
				SWT.FILL, true, false, 1, 1);

		// Threshold group
		grpThreshold = GuiUtils.addGroupToComposite("Threshold Configuration", shell, SWT.NULL, SWT.FILL,
				SWT.TOP, true, false, 1, 1, 2);

		// Enter threshold
		GuiUtils.addLabelToComposite("Enther Threshold:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false, 1,
				1);
		dbhEnterThresh = GuiUtils.addDoubleHolderToComposite(0, 100, DOUBLE_PRECISION, shell,
				grpThreshold, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		// Exit threshold base
		GuiUtils.addLabelToComposite("Exit Threshold Base:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);

		dbhExitThreshBase = GuiUtils.addDoubleHolderToComposite(0, 200, DOUBLE_PRECISION, shell,
				grpThreshold, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1 );

		// Exit threshold max
		GuiUtils.addLabelToComposite("Exit Threshold Max:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);

		dbhExitThreshMax = GuiUtils.addDoubleHolderToComposite(0, 200, DOUBLE_PRECISION, shell,
				grpThreshold, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		// Step factor
		GuiUtils.addLabelToComposite("Step Factor:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false,
				1, 1);

		dbhStepFactor = GuiUtils.addDoubleHolderToComposite( 0, 1, DOUBLE_PRECISION, shell,
				grpThreshold, SWT.BORDER, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		// The enter hysteresis
		GuiUtils.addLabelToComposite("Enter Hysteresis:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false,
				1, 1);

		spnEnterHysteresis = GuiUtils.addCustomSpinnerToComposite(Short.MAX_VALUE, shell,
				grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER,
				true, false, 1, 1);

		// The exit hysteresis
		GuiUtils.addLabelToComposite("Exit Hysteresis:", grpThreshold, SWT.NULL, SWT.LEFT, SWT.CENTER, false, false,
				1, 1);

		spnExitHysteresis = GuiUtils.addCustomSpinnerToComposite( Short.MAX_VALUE, shell,
				grpThreshold, SWT.BORDER, SWT.RIGHT, SWT.CENTER,
				true, false, 1, 1);

		// Set the spinners' minimal value
		spnEnterHysteresis.setMinimum(0);
		spnExitHysteresis.setMinimum(0);
		// The three thresholds get an open lower bound; the step factor keeps the setting it was
		// created with.
		dbhEnterThresh.setMinClosedInterval(false);
		dbhExitThreshBase.setMinClosedInterval(false);
		dbhExitThreshMax.setMinClosedInterval(false);

		// Save and cancel button
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shell, SWT.NULL,
				SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
		btnSave = GuiUtils.addButtonToComposite("Save and Close", "", compositeShellButton, SWT.NULL,
				SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NULL,
				SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		// Disabled until both a vendor and a model are selected; updateButtonStatus toggles it.
		btnSave.setEnabled(false);

		// Listeners on the controls
		// Update model combo list if vendor is selected.
		cmbVendor.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// A change with no selection would otherwise call get(-1) on the id list.
				if (cmbVendor.getSelectionIndex() < 0) {
					return;
				}

				@SuppressWarnings("unchecked")
				List<Integer> vendorIdList =  (ArrayList<Integer>)cmbVendor.getData("IDList");
				int vendorId = vendorIdList.get(cmbVendor.getSelectionIndex());
				cmbModel.removeAll();

				if (vendorAndModelMap.containsKey(vendorId)) {
					List<Sensor> sensorList = vendorAndModelMap.get(vendorId);
					// The model combo's "IDList" holds Sensor objects, not ids. Its index i
					// matches item i because items are added from this same list in the same
					// order.
					cmbModel.setData("IDList", sensorList);

					for (Sensor sensor: sensorList) {
						try {
							cmbModel.add(InformationStore.getInstance().getModelName(true,
									115,
									vendorId, sensor.getLuid().getSensorSubTypeId()));
						} catch (Exception e) {
							e.printStackTrace();
							// On a failed name lookup the sub type id is added as the item text,
							// so every sensor still gets exactly one item and indices stay aligned
							// with the list.
							cmbModel.add(String.valueOf(sensor.getLuid().getSensorSubTypeId()));
						}
					}
				}

				// removeAll above drops any model selection, so after a vendor change Save is
				// disabled until a model is chosen.
				updateButtonStatus();
			}
		});

		// Update button status if model is selected
		cmbModel.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				updateButtonStatus();
			}});

		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveData();
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		// Set the minimum width of the input widgets
		int longSpinnerMinWidth = (int)(GuiUtils.getButtonWidth(shell) * 1.5);
		((GridData)dbhEnterThresh.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)dbhExitThreshBase.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)dbhExitThreshMax.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)dbhStepFactor.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)spnEnterHysteresis.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData)spnExitHysteresis.getLayoutData()).minimumWidth = longSpinnerMinWidth;

		// Expand the interface to its minimum size.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// set in the middle of screen
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}

	/**
	 * Updates the current button status whether to enable or disable its status
	 */
	private void updateButtonStatus() {
		if (cmbVendor.getSelectionIndex() >= 0
				&& cmbModel.getSelectionIndex() >= 0) {
			btnSave.setEnabled(true);
		}
		else {
			btnSave.setEnabled(false);
		}
	}
}
