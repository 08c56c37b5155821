/*
 * Builds and manages an SWT group that lists a sensor's GPIO entries in a four-column table
 * (purpose name, purpose id, pin number, mode) with Add, Edit and Remove buttons. drawGpioInfo
 * creates every widget, so it must run before any method that touches the table. fillData loads
 * rows from a GpioPayload, and gpioPayloadFromFields turns them back into one. Add and Edit open
 * an InteruptsModifier that is given this object and works on rows through addGpioToTable,
 * updateGpioLine and getLineValues. All of these rely on the column order set in drawGpioInfo,
 * indexes 0 to 3.
 */
package galveRen.gui;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.payloads.GpioPayload;

public class GpioInfo implements InterruptsModifierOpener {

	// parent
	GuiUtils.WindowProperties _parentProperties = null;

	/**
	 * List of GPIOs groups
	 */
	private Group grpGpioInfo;
	private Composite _parent;

	/**
	 * List of available GPIOs table
	 */
	private TableViewer tblVwrInterrupts;
	private Table tblInterrupts;
	private TableColumn tblclmnPurpose;
	private TableColumn tblclmnPurposeId;
	private TableColumn tblclmnGPIOID;
	private TableColumn tblclmnMode;

	/* buttons */
	private Button btnRemove;
	private Button btnEdit;

	/**
	 * Information store
	 */
	private InformationStore infoStore = null;
	private Sensor _sensor = null;
	private Shell _shell;

	/**
	 * Only stores the information store singleton and the parent properties; no widget exists
	 * until drawGpioInfo is called.
	 */
	public GpioInfo(GuiUtils.WindowProperties parentProperties) throws Exception {
		infoStore = InformationStore.getInstance();
		_parentProperties = parentProperties;
	}

	/**
	 * Replaces this table's rows with a text copy of the other table's rows, column by column. The
	 * other table must also be drawn, and the sensor reference is shared with it, not duplicated.
	 */
	public void copyGpioInfo(GpioInfo other) {
		if (grpGpioInfo == null || grpGpioInfo.isDisposed())
			throw new UnsupportedOperationException("You must draw the GPIO info before coping data into it.");
		TableItem[] items = other.tblInterrupts.getItems();
		clear();
		for (TableItem otherItem : items) {
			TableItem item = new TableItem(tblInterrupts, SWT.NONE);
			// The column count comes from the other table; both tables have the same four columns
			// because both are built by drawGpioInfo.
			for (int i = 0; i < otherItem.getParent().getColumnCount(); i++)
				item.setText(i, otherItem.getText(i));
		}
		_sensor = other._sensor;
	}

	@Override
	public void setModified() {
		_parentProperties.setModified(true);
	}

	/**
	 * Appends rows without clearing first, so calling it twice lists each entry twice; a null
	 * payload leaves the table unchanged. The mode is written as its name from the information
	 * store, not its id.
	 */
	public void fillData(GpioPayload gpio) {

		if (gpio != null) {
			for (GpioPayload.Gpio gpioEntry : gpio.getGpios()) {
				addGpioToTable(String.valueOf(gpioEntry.getPurpose()), String.valueOf(gpioEntry.getPinNumber()),
						infoStore.getGpioModeName(gpioEntry.getModeGPIO()));
			}
		}

	}

	/**
	 * Column 0 is display text only; the payload is rebuilt from columns 1 to 3. Non-numeric
	 * purpose or pin text makes Integer.valueOf throw NumberFormatException.
	 */
	public GpioPayload gpioPayloadFromFields() {
		GpioPayload gpioPayload = new GpioPayload(
				new ArrayList<GpioPayload.Gpio>());

		// get GPIO values
		TableItem[] gpioTableItems = tblInterrupts.getItems();
		// An empty table yields a payload with an empty GPIO list.
		if (gpioTableItems.length > 0) {
			for (int i = 0; i < gpioTableItems.length; i++) {
				int purpose = Integer.valueOf(gpioTableItems[i].getText(1));
				int pinNumber = Integer.valueOf(gpioTableItems[i].getText(2));
				int mode;
				try {
					// The mode cell may hold an id or a name, since fillData writes names while
					// updateGpioLine writes whatever it is given. For example, "Output" fails to
					// parse and is looked up by name through getGpioModeId.
					mode = Integer.valueOf(gpioTableItems[i].getText(3));
				} catch (NumberFormatException e) {
					// the mode column holds the mode name rather than its id
					mode = infoStore.getGpioModeId(gpioTableItems[i].getText(3));
				}
				gpioPayload.addGpio(purpose, pinNumber, mode);
			}
		}

		return gpioPayload;
	}

	/**
	 * Only the group and its direct children change: the table and the button composite, not the
	 * buttons inside that composite.
	 */
	public void setEnabled(boolean enabled) {
		grpGpioInfo.setEnabled(enabled);
		for (Control control : grpGpioInfo.getChildren())
			control.setEnabled(enabled);
	}

	public void setSensor(Sensor sensor) {
		_sensor = sensor;
	}

	public void clear() {
		tblInterrupts.removeAll();
	}

	/**
	 * With several rows selected, getSelectionIndex gives a single index; -1 means nothing is
	 * selected, so no dialog opens.
	 */
	public void editGPIO() {
		int selectedLine = tblInterrupts.getSelectionIndex();
		if (selectedLine == -1)
			return;
		InteruptsModifier interMod = new InteruptsModifier(this, _sensor, selectedLine);
		interMod.open();
	}

	public void addGPIO() {
		// The selection is cleared before the dialog opens, so getGpioSelectionIndices returns an
		// empty array while a row is being added.
		InteruptsModifier interMod = new InteruptsModifier(this, _sensor);
		tblInterrupts.deselectAll();
		interMod.open();
	}

	public void removeGPIO() {
		// After removal nothing is selected, and the selection listener only ever enables the
		// buttons, so they are disabled here.
		tblInterrupts.remove(tblInterrupts.getSelectionIndices());
		btnRemove.setEnabled(false);
		btnEdit.setEnabled(false);
	}

	@Override
	public int[] getGpioSelectionIndices() {
		return tblInterrupts.getSelectionIndices();
	}

	@Override
	public int getGpioCount() {
		return tblInterrupts.getItemCount();
	}

	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {
		TableItem item = new TableItem(tblInterrupts, SWT.NONE);
		// purposeID must parse as an integer, or Integer.valueOf throws; the column 0 name is
		// looked up from that id for the current sensor.
		item.setText(new String[] { InteruptsModifier.getPurposeById(_sensor, Integer.valueOf(purposeID)),
				String.valueOf(purposeID), String.valueOf(pinNumber), String.valueOf(modelGpio) });
	}

	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {
		// Reads the keys purposeID, pinNumber and modeGpio; the purpose name is recomputed from
		// the id, so a "purpose" entry is ignored. getItem throws for an index outside the table.
		TableItem item = tblInterrupts.getItem(lineIndex);
		item.setText(0, InteruptsModifier.getPurposeById(_sensor, Integer.valueOf(values.get("purposeID"))));
		item.setText(1, values.get("purposeID"));
		item.setText(2, values.get("pinNumber"));
		item.setText(3, values.get("modeGpio"));
	}

	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {
		HashMap<String, String> res = new HashMap<>();
		TableItem item = tblInterrupts.getItem(lineIndex);

		res.put("purpose", item.getText(0));
		res.put("purposeID", item.getText(1));
		res.put("pinNumber", item.getText(2));
		res.put("modeGpio", item.getText(3));

		return res;
	}

	public TableItem[] getAllGpioLines() {
		return tblInterrupts.getItems();
	}

	@Override
	public Shell getShell() {
		return _shell;
	}

	/**
	 * Stores the shell and parent, builds the table and buttons inside a new group, wires the
	 * listeners, then sizes everything from the Add button width.
	 */
	public Group drawGpioInfo(Shell shell, Composite parent) {
		_shell = shell;
		_parent = parent;

		/**
		 * GPIO Information Group
		 */
		grpGpioInfo = GuiUtils.addGroupToComposite("GPIO Information", parent, SWT.NONE, SWT.FILL, SWT.FILL, true,
				false, 1, 1, 1);
		// MULTI lets several rows be selected at once for removal, and FULL_SELECTION highlights
		// whole rows.
		tblVwrInterrupts = new TableViewer(grpGpioInfo, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tblInterrupts = tblVwrInterrupts.getTable();
		tblInterrupts.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tblclmnPurpose = new TableColumn(tblInterrupts, SWT.NONE);
		tblclmnPurpose.setResizable(false);
		tblclmnPurpose.setText("Purpose");
		tblclmnPurposeId = new TableColumn(tblInterrupts, SWT.NONE);
		tblclmnPurposeId.setText("Purpose ID");
		tblclmnGPIOID = new TableColumn(tblInterrupts, SWT.NONE);
		tblclmnGPIOID.setText("ISS GPIO ID");
		tblclmnMode = new TableColumn(tblInterrupts, SWT.NONE);
		tblclmnMode.setText("Mode");

		/* buttons */
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(grpGpioInfo, SWT.NONE, SWT.RIGHT,
				SWT.CENTER, false, false, 1, 1, 3);

		final Button btnAdd = GuiUtils.addButtonToComposite("Add", "", compositeShellButton, SWT.NONE, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);
		btnEdit = GuiUtils.addButtonToComposite("Edit", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER,
				true, false, 1, 1);
		btnRemove = GuiUtils.addButtonToComposite("Remove", "", compositeShellButton, SWT.NONE, SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);

		/**
		 * Setup listeners
		 */
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addGPIO();
			}
		});

		btnRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeGPIO();
			}
		});

		btnEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editGPIO();
			}
		});

		tblInterrupts.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Remove is enabled for any selection, Edit only when exactly one row is selected,
				// because editGPIO works on a single row.
				if (tblInterrupts.getSelectionCount() > 0) {
					btnRemove.setEnabled(true);

					if (tblInterrupts.getSelectionCount() == 1)
						btnEdit.setEnabled(true);
					else
						btnEdit.setEnabled(false);
				}
			}
		});

		tblInterrupts.addMouseListener(new MouseAdapter() {

			// A double-click opens the same edit dialog as the Edit button, for the selected row.
			public void mouseDoubleClick(MouseEvent e) {

				editGPIO();

			}
		});

		ControlAdapter resizeColHandler = new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				// A column dragged narrower than GuiUtils.MINIMAL_COL_WIDTH is snapped back to
				// that width.
				if (((TableColumn) event.getSource()).getWidth() < GuiUtils.MINIMAL_COL_WIDTH) {
					((TableColumn) event.getSource()).setWidth(GuiUtils.MINIMAL_COL_WIDTH);
				}
			}
		};

		// Final GUI settings
		btnRemove.setEnabled(false);
		btnEdit.setEnabled(false);
		tblInterrupts.setLinesVisible(true);
		tblInterrupts.setHeaderVisible(true);
		tblclmnPurpose.addControlListener(resizeColHandler);
		tblclmnPurposeId.addControlListener(resizeColHandler);
		tblclmnGPIOID.addControlListener(resizeColHandler);
		tblclmnMode.addControlListener(resizeColHandler);
		// GUI placement settings
		final int shortButtonMinWidth = GuiUtils.getButtonWidth(btnAdd);
		// All sizes derive from the Add button width and the group text height. With a button
		// width of 75, the purpose column is 225 and the other columns 112, since 112.5 is
		// truncated; the table height is eight text heights.
		final int tableMinHeight = GuiUtils.getPixelSizeHeight(grpGpioInfo) * 8;
		final int tableItemLongWidth = GuiUtils.getButtonWidth(btnAdd) * 3;
		final int tableItemShortWidth = (int) (GuiUtils.getButtonWidth(btnAdd) * 1.5);
		((GridData) btnAdd.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData) btnEdit.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData) btnRemove.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData) tblInterrupts.getLayoutData()).heightHint = tableMinHeight;
		((GridLayout) compositeShellButton.getLayout()).verticalSpacing = 0;
		((GridLayout) compositeShellButton.getLayout()).marginHeight = 0;
		((GridLayout) compositeShellButton.getLayout()).marginWidth = 0;
		// These widths are set after the resize handler is attached, so they also pass the
		// minimum-width check.
		tblclmnPurpose.setWidth(tableItemLongWidth);
		tblclmnPurposeId.setWidth(tableItemShortWidth);
		tblclmnGPIOID.setWidth(tableItemShortWidth);
		tblclmnMode.setWidth(tableItemShortWidth);

		return grpGpioInfo;
	}

}
