/*
 * Runs a modal SWT dialog that edits one action row of a parent configuration table: an action
 * name, a mode ID and, for some actions, a GPIO purpose ID. open loads the shared
 * InformationStore, builds the widgets, prefills them from the given table row, and then pumps
 * events until the shell is disposed. Choosing an action turns the GPIO field on or off according
 * to that action's needGpio flag. save validates through the parent's checkActionValues, then
 * either appends a new row or overwrites the edited one, and marks the parent modified;
 * createContents must run before fillData because fillData reads the widgets.
 */
package galveRen.gui.configuration;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.InformationStore;
import galveRen.gui.GuiUtils;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload.ActionInfo;

import resources.CustomSpinner;

public class DevicePostureActionModifier {

	protected Shell shlEditConfigurationValues;
	private Display display;
	/**
	 * save dispatches on exact class equality, so only LidModeConfiguration or
	 * DevicePostureConfiguration instances reach the validation, add and setModified branches.
	 */
	private Object _parent; // parent object - either LidModeConfiguration or
							// DevicePostureConfiguration
	private TableItem _currentItem = null;
	private CustomSpinner mode;
	private CustomSpinner gpioPurposeId;
	private Combo action;
	private Label lblGpioId;
	private InformationStore infoStore = null;

	/**
	 * Launch the dialog.
	 */
	public static void main(String[] args) {
		try {
			// With a null item, fillData returns at once, so the dialog opens empty.
			DevicePostureActionModifier window = new DevicePostureActionModifier(null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param parent
	 *            parent object. Currently it can be either LidModeConfiguration or
	 *            DevicePostureConfiguration
	 * @param currentItem
	 *            the table line from which the data should be taken, or null if
	 *            this is a new value
	 */
	public DevicePostureActionModifier(Object parent, TableItem currentItem) {
		_parent = parent;
		_currentItem = currentItem;
	}

	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();
		try {
			// createContents needs infoStore for the action list and the combo listener, so a
			// failure here shows an error box and returns before any dialog widget exists.
			infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			Shell errorShell = new Shell(display);
			MessageBox messageBox = new MessageBox(errorShell, SWT.ABORT | SWT.ICON_ERROR);
			messageBox.setText("Cannot load file");
			messageBox.setMessage(
					"Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");

			messageBox.open();
			errorShell.dispose();
			return;
		}
		createContents();
		fillData();
		shlEditConfigurationValues.open();
		shlEditConfigurationValues.layout();
		// This blocks until save or Cancel closes the shell, which disposes it and ends the loop.
		while (!shlEditConfigurationValues.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Fill in the fields according to the given table line (if there is any)
	 */
	public void fillData() {
		if (_currentItem == null) {
			return;
		}

		// The row's column 2 holds the action name. Text that matches no combo item leaves the
		// combo unselected.
		for (int i = 0; i < action.getItemCount(); i++) {
			if (action.getItem(i).equals(_currentItem.getText(2))) {
				action.select(i);
			}

		}

		// Column 0 was written from mode.getText() in save, so it parses back to an int in the
		// 1..255 range.
		mode.setSelection(Integer.valueOf(_currentItem.getText(0)));
		// When GPIO is not needed, save writes "-" into column 1, which Integer.valueOf could not
		// parse, so the spinner is only filled while enabled.
		if (gpioPurposeId.isEnabled()) {
			gpioPurposeId.setSelection(Integer.valueOf(_currentItem.getText(1)));
		}
	}

	/**
	 * Save the information to the table. In order for the save action to occur, the
	 * Action field must be set and the values must pass the parent's check.
	 * 
	 * On a failure, shows appropriate message box.
	 */
	public void save() {

		// The combo is read-only, so empty text means no action has been chosen yet.
		if (action.getText().length() == 0) {
			MessageBox messageBox = new MessageBox(shlEditConfigurationValues, SWT.ABORT | SWT.ICON_ERROR);
			messageBox.setText("Action Is Missing");
			messageBox.setMessage("The 'Action' filed has not been set");

			messageBox.open();
			return;
		}

		try {
			// The one-argument overload is used when the chosen action takes no GPIO ID. Any
			// exception it throws becomes the message of the box below, and the dialog stays open.
			if (_parent.getClass() == LidModeConfiguration.class) {
				if (gpioPurposeId.isEnabled()) {
					((LidModeConfiguration) _parent).checkActionValues(mode.getSelection(), gpioPurposeId.getSelection());
				} else {
					((LidModeConfiguration) _parent).checkActionValues(mode.getSelection());
				}
			} else if (_parent.getClass() == DevicePostureConfiguration.class) {
				if (gpioPurposeId.isEnabled()) {
					((DevicePostureConfiguration) _parent).checkActionValues(mode.getSelection(),
							gpioPurposeId.getSelection());
				} else {
					((DevicePostureConfiguration) _parent).checkActionValues(mode.getSelection());
				}
			}

		} catch (Exception e) {
			MessageBox messageBox = new MessageBox(shlEditConfigurationValues, SWT.ABORT | SWT.ICON_ERROR);
			messageBox.setText("Value Mismatch");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			return;
		}

		// Column order is mode, GPIO, action. For example, mode 3 with an action whose needGpio is
		// false gives {"3", "-", actionName}.
		String data[] = { mode.getText(), gpioPurposeId.isEnabled() ? gpioPurposeId.getText() : "-", action.getText() };
		// new value:
		if (_currentItem == null) {
			if (_parent.getClass() == LidModeConfiguration.class) {
				((LidModeConfiguration) _parent).addActionLine(data);
			} else if (_parent.getClass() == DevicePostureConfiguration.class) {
				((DevicePostureConfiguration) _parent).addActionLine(data);
			}
		} else {
			// update existing value
			_currentItem.setText(data);
		}
		// The parent is marked modified for both new and updated rows, and only after validation
		// has passed.
		if (_parent.getClass() == LidModeConfiguration.class) {
			((LidModeConfiguration) _parent).setModified();
		} else if (_parent.getClass() == DevicePostureConfiguration.class) {
			((DevicePostureConfiguration) _parent).setModified();
		}

		// Closing disposes the shell, which lets the event loop in open return.
		shlEditConfigurationValues.close();
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// The shell is modal and has no SWT.RESIZE, so its size is fixed by the computeSize call
		// at the end.
		shlEditConfigurationValues = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN);
		shlEditConfigurationValues
				.setImage(SWTResourceManager.getImage(DevicePostureActionModifier.class, "/resources/Intel.ico"));
		shlEditConfigurationValues.setText("Edit Action Values");
		shlEditConfigurationValues.setLayout(new GridLayout(2, false));

		Group group = new Group(shlEditConfigurationValues, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		Label lblExitAngle = new Label(group, SWT.NONE);
		lblExitAngle.setText("Action:");

		// SWT.NONE is zero, so the effective style is READ_ONLY alone, and the user can only pick
		// listed names.
		action = new Combo(group, SWT.NONE | SWT.READ_ONLY);
		GridData gd_action = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// The width is one and a half standard button widths.
		gd_action.widthHint = GuiUtils.getButtonWidth(shlEditConfigurationValues) * 3 / 2;
		action.setLayoutData(gd_action);
		action.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The action is looked up by its display name. A null result, such as for empty
				// text, leaves the GPIO label and spinner in their previous enabled state.
				ActionInfo ai = infoStore.getDevicePostureActionByName(action.getText());
				if (ai != null) {
					lblGpioId.setEnabled(ai.needGpio);
					gpioPurposeId.setEnabled(ai.needGpio);
				}
			}
		});
		action.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				GuiUtils.chooseComboItemByValue(action);
			}
		});
		// The combo items follow the order of the store's list, and fillData matches against these
		// same names.
		ArrayList<ActionInfo> actions = infoStore.getAllDevicePostureActions();
		for (ActionInfo iterAction : actions) {
			action.add(iterAction.name);
		}

		Label lblModeId = new Label(group, SWT.NONE);
		lblModeId.setText("Mode ID:");

		mode = new CustomSpinner(group, SWT.BORDER, shlEditConfigurationValues);
		// 2^8 - 1 gives 255, so mode IDs range from 1 to 255.
		mode.setMaximum((int) Math.pow(2, 8) - 1);
		mode.setMinimum(1);
		GridData gd_mode = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		mode.setLayoutData(gd_mode);

		lblGpioId = new Label(group, SWT.NONE);
		lblGpioId.setText("GPIO Purpose ID:");

		gpioPurposeId = new CustomSpinner(group, SWT.BORDER, shlEditConfigurationValues);
		// This uses the same 255 ceiling as the mode. Only the mode sets an explicit minimum of 1.
		gpioPurposeId.setMaximum((int) Math.pow(2, 8) - 1);
		GridData gd_gpioPurposeId = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gpioPurposeId.setLayoutData(gd_gpioPurposeId);

		Button btnOk = new Button(shlEditConfigurationValues, SWT.NONE);
		GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1, 1);
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shlEditConfigurationValues);
		btnOk.setLayoutData(gd_btnOk);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// save closes the dialog only on success. On a validation error it returns and
				// leaves the fields for correction.
				save();
			}
		});
		btnOk.setText("OK");

		Button btnCancel = new Button(shlEditConfigurationValues, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlEditConfigurationValues);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel closes without touching the table or the parent's modified state.
				shlEditConfigurationValues.close();
			}
		});
		btnCancel.setText("Cancel");
		// The shell is sized to its preferred layout size first, so that the centering below uses
		// the final dimensions.
		shlEditConfigurationValues.setSize(shlEditConfigurationValues.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	    shlEditConfigurationValues.setLocation(GuiUtils.getMiddleLocation(shlEditConfigurationValues, display));

	}
}
