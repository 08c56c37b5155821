package galveRen.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.IMainWindow;
import galveRen.CustomDataEntryTable;

/**
 * Modal editor for the raw bytes of the current PDT's CustomDataEntryTable. It asks before closing
 * with unsaved edits.
 */
public class CustomDataEntry
{
	protected Shell shlCustomDataEntry;
	/**
	 * onModification is empty; the modified flag only drives the close prompt.
	 */
	GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
		@Override
		protected void onModification()
		{
		}
	};

	private DataStore _dataStore;
	private IMainWindow _parent;
	private Display display;
	private Text txtData;

	public CustomDataEntry(DataStore dataStore, IMainWindow parent)
	{
		_dataStore = dataStore;
		_parent = parent;
	}

	/**
	 * save all the data
	 */
	public void saveData()
	{
		// Blank text splits into a single empty string, which gives zero bytes. Example: " 0a FF 1
		// " becomes 0x0A, 0xFF, 0x01.
		String[] hexBytes = txtData.getText().trim().split("\\s+");
		byte[] data = new byte[hexBytes[0].isEmpty() ? 0 : hexBytes.length];
		try {
			for(int i = 0; i < data.length; i++)
			{
				// parseInt also accepts a sign. "-1" fails the range check, "100" (256) fails too,
				// and "+7F" is accepted as 0x7F.
				int value = Integer.parseInt(hexBytes[i], 16);
				if(value < 0 || value > 0xFF)
					throw new NumberFormatException();
				data[i] = (byte)value;
			}
		} catch (NumberFormatException e) {
			GuiUtils.showErrorMessage(shlCustomDataEntry, "Invalid Data", "The data must be bytes in hexadecimal (00 to FF), separated by spaces.");
			return;
		}

		// The table is created and added to the PDT only on the first save.
		CustomDataEntryTable customDataEntryTable = _dataStore.getCurrentPdtFile().getCustomDataEntryTable();
		if(customDataEntryTable == null)
		{
			customDataEntryTable = new CustomDataEntryTable();
			_dataStore.getCurrentPdtFile().addBdtObject(customDataEntryTable);
		}

		customDataEntryTable.setData(data);

		// The flag is cleared before close(), so the unsaved-changes prompt does not appear after
		// a save.
		_properties.setModified(false);
		_parent.setModified();
		shlCustomDataEntry.close();
	}

	/**
	 * Fill the data text from the current PDT file
	 */
	public void fillData()
	{
		// When the PDT has no table, a new empty one is used for display only and is not added to
		// the PDT.
		CustomDataEntryTable customDataEntryTable = _dataStore.getCurrentPdtFile().getCustomDataEntryTable();
		if(customDataEntryTable == null)
			customDataEntryTable = new CustomDataEntryTable();

		StringBuilder text = new StringBuilder();
		for(byte value : customDataEntryTable.getData())
			text.append(String.format("%02X ", value & 0xFF));
		txtData.setText(text.toString().trim());
		// setText fired the modify listener, so the flag is reset to show no unsaved changes.
		_properties.setModified(false);
	}

	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();
		createContents();
		// fillData needs txtData, so it must run after createContents.
		fillData();
		shlCustomDataEntry.open();
		shlCustomDataEntry.layout();
		while (!shlCustomDataEntry.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents()
	{
		shlCustomDataEntry = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		shlCustomDataEntry.setImage(SWTResourceManager.getImage(CustomDataEntry.class,"/resources/Intel.ico"));
		shlCustomDataEntry.setText("Custom Data Entry");
		shlCustomDataEntry.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent arg0) {
				if(_properties.isModified())
				{
					MessageBox messageBox = new MessageBox(shlCustomDataEntry,SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing without saving");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");
					// Setting doit to false cancels the close and keeps the window open.
					if(messageBox.open() != SWT.OK)
						arg0.doit = false;
				}
			}
		});

		GuiUtils.setGridLayoutToComposite(shlCustomDataEntry, 1);
		Group grpData = GuiUtils.addGroupToComposite("", shlCustomDataEntry, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 2);

		GuiUtils.addLabelToComposite("Data (hexadecimal bytes):", grpData, SWT.NONE, SWT.LEFT, SWT.TOP, false, false, 1, 1);
		txtData = GuiUtils.addTextToComposite(grpData, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, SWT.FILL, SWT.FILL, true, true, 1, 1);
		Composite compositeShellButton =
				GuiUtils.addCompositeToComposite(shlCustomDataEntry, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
		Button buttonSaveAndClose =
				GuiUtils.addButtonToComposite("Save and Close", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		Button buttonCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		buttonSaveAndClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				saveData();
			}
		});

		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				shlCustomDataEntry.close();
			}
		});

		txtData.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				_properties.setModified(true);
			}
		});

		int longButtonMinWidth = (int)(GuiUtils.getButtonWidth(shlCustomDataEntry) * 1.5);
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlCustomDataEntry);
		((GridData)txtData.getLayoutData()).widthHint = longButtonMinWidth * 3;
		((GridData)txtData.getLayoutData()).heightHint = 10 * GuiUtils.getPixelSizeHeight(txtData);
		((GridData)buttonSaveAndClose.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)buttonCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;

		shlCustomDataEntry.setSize(shlCustomDataEntry.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlCustomDataEntry.setLocation(GuiUtils.getMiddleLocation(shlCustomDataEntry,display));
	}
}
