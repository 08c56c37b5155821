/*
 * Runs a modal dialog that adds or edits one hall sensor entry, a sensor type name and an instance
 * id, of a HingeAngleConfiguration window. open() loads the InformationStore first, because
 * createContents fills the sensor type combo from its list of supported hall sensor types. In edit
 * mode fillData preselects the row's type and id. save rejects an empty type, lets the parent
 * validate the pair through checkHallConfigValues and shows any exception message. It then calls
 * addHallConfig, or editHallConfig with the stored index, marks the parent modified and closes.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.InformationStore;
import galveRen.gui.GuiUtils;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload;

import resources.CustomSpinner;

public class HingeAngleHallConfiguration {
	protected Shell shell;
	private Display display;

	private HingeAngleConfiguration _parent;
	private TableItem _currentItem = null;
	private InformationStore infoStore = null;
	private int _selectedIndex; // Applicable only when _currentItem != null

	Combo cboSensorType;
	CustomSpinner cspnInstanceId;

	public static void main(String[] args) {
	}

	/**
	 * A null currentItem means a new entry; index is passed back to the parent's editHallConfig
	 * when an existing entry is saved.
	 */
	public HingeAngleHallConfiguration(HingeAngleConfiguration parent, TableItem currentItem, int index) {
		_parent = parent;
		_currentItem = currentItem;
		_selectedIndex = index;
	}

	public void open() {
		display = Display.getDefault();
		// The store is needed before createContents runs, since it supplies the combo items.
		try {
			infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			// The form's shell does not exist yet, so the message needs its own parent
			Shell errorShell = new Shell(display);
			MessageBox messageBox = new MessageBox(errorShell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Cannot load file");
			messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
			messageBox.open();
			// The temporary parent is disposed once the blocking message box returns, so it does
			// not outlive the error.
			errorShell.dispose();
			return;
		}
		createContents();
		
		/* Fill form's data if it is edit mode */
		fillData();
		
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Fills data to forms for editing
	 */
	public void fillData() {
		if (_currentItem == null) {
			return;
		}
		
		// Selects the type matching cell 0; if none matches, the combo stays empty and save will
		// reject it.
		for (int i = 0; i < cboSensorType.getItemCount(); i++) {
			if (cboSensorType.getItem(i).equals(_currentItem.getText(0))) {
				cboSensorType.select(i);
			}
		}
		
		// Cell 1 must hold an integer, or Integer.valueOf throws NumberFormatException.
		cspnInstanceId.setSelection(Integer.valueOf(_currentItem.getText(1)));
	}

	/**
	 * Saves user data to the main window
	 */
	public void save() {
		// A read-only combo with nothing selected returns empty text.
		if (cboSensorType.getText().length() == 0) {
			GuiUtils.showErrorMessage(shell, "Sensor type Is Missing", "The 'Sensor Type' field has not been set");
			return;
		}

		// Validate the instance ID and the sensor type with the parent window
		try {
			// The parent signals a rejected type and id pair by throwing; its message becomes the
			// error text and the dialog stays open for correction.
			_parent.checkHallConfigValues(
					Integer.valueOf(cspnInstanceId.getText()),
					cboSensorType.getText());
		} catch (Exception e) {
			GuiUtils.showErrorMessage(shell, "Value Mismatch", e.getMessage());
			return;
		}

		if (_currentItem == null) {
			_parent.addHallConfig(Integer.valueOf(cspnInstanceId.getText()),
					cboSensorType.getText());
		} else {
			_parent.editHallConfig(Integer.valueOf(cspnInstanceId.getText()),
					cboSensorType.getText(), _selectedIndex);
		}
		_parent.setModified();
		shell.close();
	}

	/**
	 * Creates form's contents
	 */
	protected void createContents() {
		shell = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(
				LidModeActionModifier.class, "/resources/Intel.ico"));
		shell.setText("Edit Hall Configuration");
		shell.setLayout(new GridLayout(2, false));

		/* Spinner Paramets group obj */
		Group group = new Group(shell, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

		/* Sensor Type combo */
		GuiUtils.addLabelToComposite("Sensor Type:", group, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		cboSensorType = GuiUtils.addComboToComposite(group, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		/* Instance ID Spinner */
		GuiUtils.addLabelToComposite("Instance ID:", group, 4, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		cspnInstanceId = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shell, group, SWT.BORDER, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Instance ids range from 0 to Integer.MAX_VALUE.
		cspnInstanceId.setMinimum(0);

		// Combo items follow the order of the store's list, which fillData matches by text.
		ArrayList<HingeAngleConfigurationPayload.HallSupportSensorType> supportSensorTypes = this.infoStore.getAllHingeAngleHallSupportSensorTypes();
		for (HingeAngleConfigurationPayload.HallSupportSensorType supportSensorType : supportSensorTypes) {
			cboSensorType.add(supportSensorType.sensorName);
		}

		Button btnOk = new Button(shell, SWT.NONE);
		GridData gd_btnOk = new GridData(SWT.END, SWT.FILL, true, false, 1,
				1);
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
		btnOk.setLayoutData(gd_btnOk);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				/* Save user data into configuration window */
				save();
			}
		});
		btnOk.setText("OK");

		Button btnCancel = new Button(shell, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.END, SWT.CENTER, false,
				false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnCancel.setText("Cancel");

		// Fix widths of numeric field
		int longSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shell) * 1.5);
		((GridData) cboSensorType.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnInstanceId.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		

		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}
}
