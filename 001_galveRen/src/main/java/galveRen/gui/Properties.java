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
import galveRen.PdtPropertiesTable;

/**
 * Modal editor for the PDT description in the current PDT's PdtPropertiesTable. It asks before
 * closing with unsaved edits.
 */
public class Properties
{
	protected Shell shlProperties;
	GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
		@Override
		protected void onModification()
		{
		}
	};

	private DataStore _dataStore;
	private IMainWindow _parent;
	private Display display;
	private Text txtPdtDescription;

	public Properties(DataStore dataStore, IMainWindow parent)
	{
		_dataStore = dataStore;
		_parent = parent;
	}

	/**
	 * save all the data
	 */
	public void saveData()
	{
		// The properties table is created and added to the PDT only on the first save.
		PdtPropertiesTable pdtPropertiesTable = _dataStore.getCurrentPdtFile().getPdtPropertiesTable();
		if(pdtPropertiesTable == null)
		{
			pdtPropertiesTable = new PdtPropertiesTable();
			_dataStore.getCurrentPdtFile().addBdtObject(pdtPropertiesTable);
		}

		pdtPropertiesTable.setPdtDescription(txtPdtDescription.getText());

		// The flag is cleared before close(), so saving does not trigger the unsaved-changes
		// prompt.
		_properties.setModified(false);
		_parent.setModified();
		shlProperties.close();
	}

	/**
	 * Fill the properties controls from the current PDT file
	 */
	public void fillData()
	{
		PdtPropertiesTable pdtPropertiesTable = _dataStore.getCurrentPdtFile().getPdtPropertiesTable();
		// Without a table, a new one is used only to fill the field and is not added to the PDT.
		if(pdtPropertiesTable == null)
			pdtPropertiesTable = new PdtPropertiesTable();

		txtPdtDescription.setText(pdtPropertiesTable.getPdtDescription());
		// setText fired the modify listener, so the flag is reset.
		_properties.setModified(false);
	}

	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();
		createContents();
		// fillData needs txtPdtDescription, so it must run after createContents.
		fillData();
		shlProperties.open();
		shlProperties.layout();
		while (!shlProperties.isDisposed()) {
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
		shlProperties = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		shlProperties.setImage(SWTResourceManager.getImage(Properties.class,"/resources/Intel.ico"));
		shlProperties.setText("PDT Properties");
		shlProperties.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent arg0) {
				if(_properties.isModified())
				{
					MessageBox messageBox = new MessageBox(shlProperties,SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing without saving");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");
					// Setting doit to false cancels the close.
					if(messageBox.open() != SWT.OK)
						arg0.doit = false;
				}
			}
		});

		GuiUtils.setGridLayoutToComposite(shlProperties, 1);
		Group grpProperties = GuiUtils.addGroupToComposite("", shlProperties, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 2);

		GuiUtils.addLabelToComposite("PDT Description:", grpProperties, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		txtPdtDescription = GuiUtils.addTextToComposite(grpProperties, SWT.BORDER, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Typing is capped at PDT_DESCRIPTION_MAX_LENGTH characters.
		txtPdtDescription.setTextLimit(PdtPropertiesTable.PDT_DESCRIPTION_MAX_LENGTH);
		Composite compositeShellButton =
				GuiUtils.addCompositeToComposite(shlProperties, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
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
				shlProperties.close();
			}
		});

		txtPdtDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				_properties.setModified(true);
			}
		});

		int longButtonMinWidth = (int)(GuiUtils.getButtonWidth(shlProperties) * 1.5);
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlProperties);
		((GridData)txtPdtDescription.getLayoutData()).minimumWidth = longButtonMinWidth * 3;
		((GridData)buttonSaveAndClose.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)buttonCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;

		shlProperties.setSize(shlProperties.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlProperties.setLocation(GuiUtils.getMiddleLocation(shlProperties,display));
	}
}
