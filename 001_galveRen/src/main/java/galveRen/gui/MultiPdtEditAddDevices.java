/*
 * Shows a modal window listing the data store's PDT files and lets the user either load another
 * PDT binary image into the store or add a new device to each selected PDT. open() builds the
 * widgets, wires the table to the store's PDT list through JFace data binding, then blocks in its
 * own event loop until the shell is disposed. Loading a file refreshes the table in place.
 * Creating devices asks the parent editor to refresh and then closes this window.
 */
package galveRen.gui;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.property.Properties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.PdtFile;

public class MultiPdtEditAddDevices 
{
	/**
	 * Static, so every instance shares it; open() sets it before createContents() uses it to
	 * centre the shell.
	 */
	private static Display display;
	private DataBindingContext m_bindingContext;

	protected Shell shlAddDevices;

	private DataStore _dataStore = null;
	private Table table;
	private TableViewer tableViewer;
	private MultiPdtEdit _parent;
	private Button btnCreateNewPdt;
	private Button btnCreateNewDevices;

	public MultiPdtEditAddDevices(MultiPdtEdit parent, DataStore dataStore) 
	{
		_dataStore = dataStore;
		_parent = parent;
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// open() blocks its caller until the user closes this window.
		display = Display.getDefault();
		createContents();
		shlAddDevices.open();
		shlAddDevices.layout();
		while (!shlAddDevices.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Open a file dialog to load a PDT binary image and add it to the data store
	 */
	public void createNewPdtFile()
	{
		// fd.open() returns null when the dialog is cancelled, so no PdtFile is created in that
		// case.
		FileDialog fd = new FileDialog(shlAddDevices, SWT.OPEN);
      fd.setText("Load PDT binary image");
      fd.setFilterPath("C:/");
      String[] filterExt = { "*.bin;*.*" };
      fd.setFilterExtensions(filterExt);
      String path = fd.open();
      if(path!= null && !path.isEmpty())
      	_dataStore.addPdtFile(new PdtFile(path));
	}

	/**
	 * Create the device in all selected PDTs 
	 */
	public void createNewDevices()
	{
		// Each selected row carries the PdtFile that the viewer's content provider bound to it, so
		// the cast recovers the store's own object.
		TableItem[] selection = table.getSelection();
		for(int i = 0; i<selection.length; i++)
		{
			PdtFile pdt = (PdtFile)selection[i].getData();
			// Each selected PDT gets its own Device with four zero arguments, so selecting three
			// rows adds three devices.
			_dataStore.addDevice(pdt,new Device(0, 0, 0, 0,_dataStore));
		}
		
		// The parent refreshes before this window closes, so its view already shows the new
		// devices.
		_parent.refresh();
		shlAddDevices.close();
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() 
	{
		shlAddDevices = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.MIN | SWT.TITLE);
		shlAddDevices.setImage(SWTResourceManager.getImage(MultiPdtEditAddDevices.class, "/resources/Intel.ico"));
		shlAddDevices.setText("Add Devices To PDT Files");
		GuiUtils.setGridLayoutToComposite(shlAddDevices, 1);
		{
			tableViewer = new TableViewer(shlAddDevices, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
			table = tableViewer.getTable();
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// The create-devices button stays usable only while at least one row is selected,
			// which keeps createNewDevices() from running on an empty selection.
			table.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0)
				{
					if(table.getSelectionCount() == 0)
					{
						btnCreateNewDevices.setEnabled(false);
					}
					else
						btnCreateNewDevices.setEnabled(true);
				}
			});
		}

		btnCreateNewPdt = GuiUtils.addButtonToComposite("Create New PDT File", "", shlAddDevices, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		btnCreateNewDevices = GuiUtils.addButtonToComposite("Create New Devices For Selected PDTs", "", shlAddDevices, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
	

		btnCreateNewPdt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				createNewPdtFile();
				// The viewer is refreshed so a newly loaded PDT shows up as a row straight away.
				tableViewer.refresh();
			}
		});
		
		btnCreateNewDevices.setEnabled(false);
		btnCreateNewDevices.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				createNewDevices();
			}
		});
		
		((GridData)table.getLayoutData()).widthHint = GuiUtils.getButtonWidth(btnCreateNewDevices) * 5;
		((GridData)table.getLayoutData()).heightHint = GuiUtils.getButtonWidth(btnCreateNewDevices) * 2;

		shlAddDevices.setSize(shlAddDevices.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// computeSize must run before centring so that the middle location is based on the final
		// shell size.
		shlAddDevices.setLocation(GuiUtils.getMiddleLocation(shlAddDevices, display));
		m_bindingContext = initDataBindings();
	}

	protected DataBindingContext initDataBindings() 
	{
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Each row's label is the PdtFile "displayedPath" property, read for every element the
		// content provider knows.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), PdtFile.class, "displayedPath");
		tableViewer.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		tableViewer.setContentProvider(listContentProvider);
		
		// The viewer observes the store's own PDT list, so PDTs added through the store can appear
		// as rows.
		IObservableList selfList = Properties.<PdtFile>selfList(PdtFile.class).observe(_dataStore.getPdtFiles());
		tableViewer.setInput(selfList);
		return bindingContext;
	}
}
