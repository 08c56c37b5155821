/*
 * Edits the platform id settings of the data store's current PDT file in a modal window. open()
 * builds the widgets, fills them from the PDT's platform id table, and runs an event loop until
 * the shell is disposed. Toggling the checkbox previews the matching id string and marks the
 * window as modified. A close while modified asks for confirmation. Saving writes the flag into
 * the PDT's table, creating and attaching that table if the PDT has none, and then notifies the
 * parent window.
 */
package galveRen.gui;

import org.eclipse.swt.SWT;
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
import galveRen.PlatformIdTable;

public class PlatformId 
{
	protected Shell shlPlatformId;
	/**
	 * Tracks unsaved changes for the close prompt; its modification hook does nothing here.
	 */
	GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
		@Override
		protected void onModification() 
      {
      }
	};

	private Display display;
	private Text txtPlatformId;
	private Button btnCbxEnablePlatformId;
	private IMainWindow _parent;
	
	public PlatformId(IMainWindow parent)
	{
		_parent = parent;
	}
	
	/**
	 * save all the data
	 */
	public void saveData()
	{
		PlatformIdTable platformIdTable;
		platformIdTable = DataStore.getInstance().getCurrentPdtFile().getPlatformIdTable();
		boolean newPlatformIdTable = false;
		// When the PDT has no platform id table yet, a new one is built and attached only after
		// the flag is set. An existing table is changed in place and is not added again.
		if(platformIdTable == null)
		{
			platformIdTable = new PlatformIdTable();
			newPlatformIdTable = true;
		}
		
		platformIdTable.setEnablePlatformId(btnCbxEnablePlatformId.getSelection());
		if(newPlatformIdTable)
			DataStore.getInstance().getCurrentPdtFile().addBdtObject(platformIdTable);
		
		// The modified flag is cleared before close() so the shellClosed handler does not ask
		// about losing changes that were just saved.
		_properties.setModified(false);
		_parent.setModified();
		shlPlatformId.close();
	}

	/**
	 * Fill the platform id controls from the current PDT file
	 */
	public void fillData()
	{
		PlatformIdTable platformIdTable = DataStore.getInstance().getCurrentPdtFile().getPlatformIdTable();
		// With no table yet, a fresh PlatformIdTable supplies the default checkbox state and id
		// text, but it is not stored.
		if(platformIdTable == null)
			platformIdTable = new PlatformIdTable();
		
		btnCbxEnablePlatformId.setSelection(platformIdTable.isEnablePlatformId());
		txtPlatformId.setText(platformIdTable.getCurrentPlatformIdString());
	}

	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();
		createContents();
		// fillData() needs the widgets, so it must run after createContents() and before the shell
		// is shown.
		fillData();
		shlPlatformId.open();
		shlPlatformId.layout();
		while (!shlPlatformId.isDisposed()) {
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
		shlPlatformId = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		shlPlatformId.setImage(SWTResourceManager.getImage(DeviceProperties.class,"/resources/Intel.ico"));
		shlPlatformId.setText("Platform Id");
		shlPlatformId.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent arg0) {
				if(_properties.isModified())
				{
					MessageBox messageBox = new MessageBox(shlPlatformId,SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing without saving");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");
					// Setting doit to false cancels the close, so any answer other than OK keeps
					// the window open with its edits.
					if(messageBox.open() != SWT.OK)
						arg0.doit = false;
				}
			}
		});
		
		GuiUtils.setGridLayoutToComposite(shlPlatformId, 1);
		Group grpPlatform = GuiUtils.addGroupToComposite("", shlPlatformId, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 2);

		btnCbxEnablePlatformId = GuiUtils.addButtonToComposite("Enable Platform Id", "", grpPlatform, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		
		GuiUtils.addLabelToComposite("Platform Id:", grpPlatform, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		txtPlatformId = GuiUtils.addTextToComposite(grpPlatform, SWT.BORDER | SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		Composite compositeShellButton = 
				GuiUtils.addCompositeToComposite(shlPlatformId, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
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
				// Cancel goes through close(), so it also triggers the unsaved-changes prompt.
				shlPlatformId.close();
			}
		});
		
		btnCbxEnablePlatformId.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				boolean isEnabled = btnCbxEnablePlatformId.getSelection();
				// The preview text comes from a fresh table and the new checkbox state; nothing is
				// written to the PDT until saveData().
				PlatformIdTable platformIdTable = new PlatformIdTable();
				txtPlatformId.setText(platformIdTable.getPlatformIdString(isEnabled));
				_properties.setModified(true);
			}
		});
		
		// The long minimum width is 1.5 times the standard button width; a standard width of 80
		// gives 120, truncated to an int.
		int longButtonMinWidth = (int)(GuiUtils.getButtonWidth(shlPlatformId) * 1.5); 
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlPlatformId);
		((GridData)btnCbxEnablePlatformId.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)buttonSaveAndClose.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)buttonCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;

		shlPlatformId.setSize(shlPlatformId.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlPlatformId.setLocation(GuiUtils.getMiddleLocation(shlPlatformId,display));
	}
}
