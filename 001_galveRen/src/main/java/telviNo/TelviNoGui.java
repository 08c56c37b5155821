/*
 * Shows a modal SWT dialog for editing a TelviNo debug and trace configuration and writes the
 * result back to the DataStore singleton. open() builds the widgets in createContents(), copies
 * the current model into them with fillData(), then runs the event loop until the shell is
 * disposed; createContents() must run first because fillData() reads every widget it creates.
 * adjustWindowToPlatfrom() enables, disables and clears controls to match the selected platform,
 * and is rerun whenever the platform combo changes. saveData() builds a fresh TelviNo from the
 * widgets and removeAndClose() stores null instead; both then notify the parent window. All edits,
 * including those made inside BusInfo, set the shared _properties modified flag, which the shell's
 * close listener checks before it lets the window close.
 */
package telviNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.BiMap;
import galveRen.DataStore;
import galveRen.IMainWindow;
import galveRen.InformationStore;
import galveRen.gui.BusInfo;
import galveRen.gui.GuiUtils;
import galveRen.payloads.BusPayload;

import resources.CustomSpinner;

public class TelviNoGui {

	/**
	 * Root shell of the dialog; every MessageBox is parented to it, and closing it ends the loop
	 * in open().
	 */
	protected Shell shlDebugConfigurations;
	private Button btnSaveAndClose;
	private Button btnCancel;
	
	private Button btnTraceModeBufferEnabled;
	private Button btnTraceModeBufferCyclic;
	private Button btnTraceModeBlockThread;
	private Button btnEnableTraceOverHost;
	private Button btnEnableTraceOverBus;
	private Button btnEnableTraceOverLPK;
	private Button btnEnableDebugAgentOverHost;
	private Button btnDisableWatchdog;
	private Button btnDisableLowPowerSleep;


	//Internal
	private TelviNo _data;
	/**
	 * Assigned in open() before createContents(), which needs it to centre the shell.
	 */
	private Display display;
	private Button btnRemoveAndClose;
	private CustomSpinner spnBufferSize;
	private Label lblBufferSize;
	
	//Priority
	private Group grpPriority;
	private Button btnPriorityEmergency;
	private Button btnPriorityAlert;
	private Button btnPriorityCritical;
	private Button btnPriorityError;
	private Button btnPriorityWarning;
	private Button btnPriorityNotice;
	private Button btnPriorityInfo;
	private Button btnPriorityDebug;
	
	private Group grpComponentFilter;
	
	//Trace components
	private CheckboxTreeViewer checkboxTreeViewer;
	private Tree tree;
	
	/**
	 * Receives setModified() after a save or a removal, so it must be non-null by the time either
	 * action runs.
	 */
	private IMainWindow _parent;
	private Combo platform;
	
	/**
	 * Stays null if the BusInfo constructor throws in createContents(); adjustWindowToPlatfrom()
	 * and fillData() check for null before using it.
	 */
	private BusInfo _busInfo;
	
	//Modification stuff
	GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
		@Override
		protected void onModification() {
		}
	};
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Runs the dialog on its own with the configuration currently held by DataStore and no
			// parent window.
			TelviNoGui window = new TelviNoGui(DataStore.getInstance().getTelviNoData(),null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize an empty panel.
	 * @wbp.parser.entryPoint
	 */
	public TelviNoGui(IMainWindow parent)
	{
		_parent = parent;
	}
	
	/**
	 * Initialize
	 * @param data
	 */
	public TelviNoGui(TelviNo data,IMainWindow parent)
	{
		_data = data;		
		_parent = parent;
	}


	/**
	 * Open the window.
	 */
	public void open() {
		display = Display.getDefault();
		// Widgets must exist before fillData() copies the model into them. Both methods end by
		// clearing the modified flag, so a freshly opened dialog counts as unchanged.
		createContents();
		fillData();
		shlDebugConfigurations.open();
		shlDebugConfigurations.layout();
		// Blocks the caller until the shell is disposed, which happens after Save, Remove, Cancel
		// or the title-bar close once the close listener allows it.
		while (!shlDebugConfigurations.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Keeps tree check states consistent. The clicked item's state is pushed down to its direct
	 * children, then its parent becomes checked only if every sibling is checked. For example,
	 * with children A checked and B unchecked, the loop reaches B, unchecks the parent and
	 * returns. A null item, from a click on empty space, only sets the modified flag.
	 */
	public void onTreeItemSelect(TreeItem item)
	{
		_properties.setModified(true);
		
		if (item!=null)
		{
			//Set all of the children to the item value
			for (TreeItem subItem : item.getItems())
			{
				subItem.setChecked(item.getChecked());
			}
		
			//The expected behavior is that if and only if all of the child nodes are selected, the parent node is selected
			TreeItem parent = item.getParentItem();
			
			if (parent != null)
			{			
				// The early return leaves the parent unchecked at the first unchecked sibling. If
				// the loop finishes without finding one, the last assignment leaves the parent
				// checked.
				for (TreeItem iterItem : parent.getItems())
				{
					if (!iterItem.getChecked())
					{
						parent.setChecked(false);
						return;
					}
					parent.setChecked(true);
				}
			}
		}	
	}
	
	/**
	 * Rebuilds the component tree from InformationStore. It makes one root per filter-mask parent
	 * name and one child per name in that parent's BiMap forward map. If the store cannot be
	 * loaded, the tree is left empty. fillData() and saveData() treat a root's position i as
	 * component filter index i, so root order, which follows the HashMap key iteration, decides
	 * which stored mask lands on which group.
	 */
	public void buildComponentFilterTree()
	{		
		tree.removeAll();
		
		//.. Get the data
		InformationStore infoStore = null;
		try { infoStore = InformationStore.getInstance(); }
		catch (Exception e) { e.printStackTrace(); }
		
		if (infoStore == null) { System.err.println("Unable to load the information store");  return;} 
		
		HashMap<Integer,String> filterMaskParents = infoStore.getAllDebugConfFilterMaskNames();
		//first fill up the MAIN groups.

		for (Integer id : filterMaskParents.keySet())
		{
			TreeItem item = new TreeItem(tree, 0);
			item.setText(new String[]{filterMaskParents.get(id)});
			
			BiMap<Integer,String> subComponents = infoStore.getDebugConfFilterMaskChilds(id);
			
			if (subComponents != null)
			{									
				//... Then, get all of the children and add them 
				for (Integer subId : subComponents.getForwardMap().keySet())
				{
					TreeItem subItem = new TreeItem(item,0);
					subItem.setText(new String[]{subComponents.getForward(subId)});	
				}						
			}
			
			
			item.setExpanded(false);
			// New groups start checked, and the onTreeItemSelect call below pushes that down so
			// every child starts checked too. The call also sets the modified flag, which
			// fillData() clears later.
			item.setChecked(true);
			
			onTreeItemSelect(item);
			tree.addListener(SWT.MouseDown, new Listener() { 
				public void handleEvent(Event event) {
					// getItem returns null when the click is not on an item, and onTreeItemSelect
					// accepts null.
					Point point = new Point(event.x, event.y);
					TreeItem item = tree.getItem(point);


					onTreeItemSelect(item);
				}
			});			
		}
		
	}
	
	/**
	 * Matches the combo text against platform names. GALILEO allows UART and SPI buses and turns
	 * off host trace and trace mode. ICE_LAKE allows I2C and UART. Every other platform allows
	 * only I2C. The Trace Hub option is available only on BROXTON and ICE_LAKE and is cleared
	 * elsewhere. Any exception is printed and skips the remaining steps.
	 */
	public void adjustWindowToPlatfrom()
	{
		try {
			
			// Every call enables saving, including the one at the end of createContents(), so the
			// Save button is enabled by the time the window opens.
			btnSaveAndClose.setEnabled(true);
			
			ArrayList<String> possibleBusTypes = new ArrayList<String>();
			boolean traceOverHostEnabled = true;
			boolean traceModeEnabled = true;
			
			if (platform.getText().equals(TelviNo.TelviNoPlatform.GALILEO.getName()))
			{
				possibleBusTypes.add("UART");
				possibleBusTypes.add("SPI");
								
				traceOverHostEnabled = false;
				traceModeEnabled = false;
				// Host trace is cleared as well as disabled, so a disabled box never stays ticked
				// after a switch to this platform.
				btnEnableTraceOverHost.setSelection(false);
			}
			else if (platform.getText().equals(TelviNo.TelviNoPlatform.ICE_LAKE.getName()))
			{				
				possibleBusTypes.add("I2C");				
				possibleBusTypes.add("UART"); 
			}
			else
			{
				possibleBusTypes.add("I2C");
			}
			
			if (platform.getText().equals(TelviNo.TelviNoPlatform.BROXTON.getName()) ||
				platform.getText().equals(TelviNo.TelviNoPlatform.ICE_LAKE.getName()))
			{
				btnEnableTraceOverLPK.setEnabled(true);
			}
			else 
			{
				btnEnableTraceOverLPK.setEnabled(false);
				btnEnableTraceOverLPK.setSelection(false);
			}
			
			InformationStore infoStore = InformationStore.getInstance();
			
			if (_busInfo!=null)
			{
				// The bus fields are limited to the bus types allowed above and to the speeds
				// InformationStore lists as relevant.
				_busInfo.filterBusTypes(possibleBusTypes);
				_busInfo.setBusSpeedFilter(infoStore.getDebugConfigRelevantBusSpeeds());
				
				// Bus fields are kept only when bus trace is on and the current entries form a
				// payload whose bus type is still allowed. Otherwise they are cleared. For
				// example, switching from ICE_LAKE with an I2C bus to GALILEO finds I2C missing
				// from [UART, SPI] and clears the fields.
				if (btnEnableTraceOverBus.getSelection())
				{
					// If building the payload throws, control jumps to the outer catch and the
					// trace-mode enabling below is skipped for this call.
					BusPayload busPayload = _busInfo.busPayloadFromFields();
					if (busPayload!= null)
					{
						if (possibleBusTypes.contains(busPayload.getBusTypeName()) == false)
						{
							_busInfo.clear();
						}
					}
					else
					{
						_busInfo.clear();
					}
				}
				else
				{
					_busInfo.clear();
				}
				
				_busInfo.setEnabled(btnEnableTraceOverBus.getSelection());
			}
		
			
	
			
			// The trace-mode sub-options need both a platform that supports trace mode and a
			// ticked Buffer box.
			btnEnableTraceOverHost.setEnabled(traceOverHostEnabled);
			
			btnTraceModeBufferEnabled.setEnabled(traceModeEnabled);
			btnTraceModeBufferCyclic.setEnabled(traceModeEnabled && btnTraceModeBufferEnabled.getSelection());					
			spnBufferSize.setEnabled(traceModeEnabled && btnTraceModeBufferEnabled.getSelection());
			lblBufferSize.setEnabled(traceModeEnabled && btnTraceModeBufferEnabled.getSelection());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	

	/**
	 * Copies the model into the widgets. With no existing configuration, only the tree is built,
	 * Remove is disabled, and the defaults from createContents() stay. Otherwise the platform is
	 * selected first and adjustWindowToPlatfrom() runs before the other values are applied, so its
	 * clearing cannot wipe the stored values set afterwards.
	 */
	public void fillData()
	{
		buildComponentFilterTree();
		
		if (_data == null)
		{
			btnRemoveAndClose.setEnabled(false);
			return;
		}
		btnRemoveAndClose.setEnabled(true);
		
		//Set the inner data
		if (_data.getPlatform()!=null)
		{
			// Selects the combo entry whose text equals the stored platform name. If none matches,
			// the earlier selection is kept.
			for (int i=0;i<platform.getItemCount();i++)
			{
				if (platform.getItem(i).equals(_data.getPlatform().getName()))
				{
					platform.select(i);
					break;
				}
			}		
		}
		
		//Adjust the gui accordingly
		adjustWindowToPlatfrom();
		
		//Continue reflecting the data on the UI
		
		btnEnableTraceOverHost.setSelection(_data.isHostTraceEnabled());
		btnEnableTraceOverLPK.setSelection(_data.isLpkEnabled());		
		btnEnableDebugAgentOverHost.setSelection(_data.isHostDbgEnable());
		btnDisableWatchdog.setSelection(_data.isDisableWatchdog());
		btnDisableLowPowerSleep.setSelection(_data.isDisableLowPowerSleep());
		
		// Bus trace counts as enabled exactly when the stored configuration has bus information.
		btnEnableTraceOverBus.setSelection(_data.getBusInfo() != null);
		if (_busInfo!=null)
		{
			_busInfo.setEnabled(btnEnableTraceOverBus.getSelection());
			if (_data.getBusInfo()!=null)
			{
				_busInfo.fillData(_data.getBusInfo());
			}
		}
		
		btnTraceModeBufferEnabled.setSelection(_data.isTraceModeBufferEnabled());
		btnTraceModeBufferCyclic.setSelection(_data.isTraceModeBufferCyclic());
		btnTraceModeBufferCyclic.setEnabled(btnTraceModeBufferEnabled.getSelection());	
		
		spnBufferSize.setEnabled(btnTraceModeBufferEnabled.getSelection());
		lblBufferSize.setEnabled(btnTraceModeBufferEnabled.getSelection());
		
		btnTraceModeBlockThread.setSelection(_data.isTraceModeBufferThread());
		
		spnBufferSize.setSelection(_data.getBufferSize());
		
		//Priority selection
		btnPriorityEmergency.setSelection(false);
		btnPriorityAlert.setSelection(false);
		btnPriorityCritical.setSelection(false);
		btnPriorityError.setSelection(false);
		btnPriorityWarning.setSelection(false);
		btnPriorityNotice.setSelection(false);
		btnPriorityInfo.setSelection(false);
		btnPriorityDebug.setSelection(false);
		
		switch (_data.getLowestPriority())
		{
			case TelviNo.LOG_EMERG: {btnPriorityEmergency.setSelection(true); break; }
			case TelviNo.LOG_ALERT: {btnPriorityAlert.setSelection(true); break; }
			case TelviNo.LOG_CRIT: {btnPriorityCritical.setSelection(true); break; }
			case TelviNo.LOG_ERR: {btnPriorityError.setSelection(true); break; }
			case TelviNo.LOG_WARNING: {btnPriorityWarning.setSelection(true); break; }
			case TelviNo.LOG_NOTICE: {btnPriorityNotice.setSelection(true); break; }
			case TelviNo.LOG_INFO: {btnPriorityInfo.setSelection(true); break; }
			case TelviNo.LOG_DEBUG: {btnPriorityDebug.setSelection(true); break; }
		}
		
		//Components tree.
		//.. Set all of the major components.
		TreeItem[] treeItems = tree.getItems();

		// Stored component filter i supplies the child check states of root i, with child j taking
		// element j. A root that is unchecked at that point but has a checked child is expanded.
		// Each child then goes through onTreeItemSelect so the root's check state follows its
		// children.
		for (int i=0; i<treeItems.length;i++)
		{
			//.. Get the child component Filters for the group
			boolean[] componenFilterMajor = _data.getComponentFilterMajorContent(i);
			
			if ((i <= componenFilterMajor.length) && (treeItems[i] != null))
			{
				for (int j=0;j<treeItems[i].getItemCount();j++)
				{
					TreeItem subItem = treeItems[i].getItem(j);
					subItem.setChecked(componenFilterMajor[j]);
					
					if (componenFilterMajor[j] == true)
					{
						if (treeItems[i].getChecked() == false)
						{
							treeItems[i].setExpanded(true);
						}
					}
					
					onTreeItemSelect(subItem);
				}
			}
		}
		
		
		// The tree updates above set the modified flag; loading data does not count as an edit.
		_properties.setModified(false);
	}
	
	/**
	 * Builds a new TelviNo from the widgets and stores it. Bus validation comes first: an
	 * exception from BusInfo or an empty payload shows an error and returns, leaving the dialog
	 * open and nothing stored. Fields whose controls are disabled are not set, so the new TelviNo
	 * keeps its own values for them.
	 */
	public void saveData()
	{
		TelviNo data = new TelviNo();
		
		if (btnEnableTraceOverBus.getSelection())
		{
			try
			{
				data.setBusInfo(_busInfo.busPayloadFromFields());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				MessageBox messageBox = new MessageBox(shlDebugConfigurations, SWT.ICON_ERROR | SWT.ABORT);
				messageBox.setText("Invalid Bus Information");
				messageBox.setMessage(e.getMessage());
				messageBox.open();
				return;
			}
			
			if (data.getBusInfo()==null)
			{
				MessageBox messageBox = new MessageBox(shlDebugConfigurations, SWT.ICON_ERROR | SWT.ABORT);
				messageBox.setText("Invalid Bus Information");
				messageBox.setMessage("Please enter the bus information.");
				messageBox.open();
				return;
			}
		}
		else
		{
			data.setBusInfo(null);
		}
		
		// The platform is passed as the combo's display name.
		data.setPlatfrom(platform.getText());
		
		if (btnEnableTraceOverHost.isEnabled())
			data.setHostTraceEnabled(btnEnableTraceOverHost.getSelection());
		
		if (btnEnableTraceOverLPK.isEnabled())
			data.setLpkEnabled(btnEnableTraceOverLPK.getSelection());
		
		data.setHostDbgEnable(btnEnableDebugAgentOverHost.getSelection());
		data.setDisableWatchdog(btnDisableWatchdog.getSelection());
		data.setDisableLowPowerSleep(btnDisableLowPowerSleep.getSelection());
		
		//Trace mode enabled states.	
		if (btnTraceModeBufferEnabled.isEnabled())
			data.setTraceModeBufferEnabled(btnTraceModeBufferEnabled.getSelection());
		if (btnTraceModeBufferCyclic.isEnabled())
			data.setTraceModeBufferCyclic(btnTraceModeBufferCyclic.getSelection());			
		
		data.setTraceModeBufferThread(btnTraceModeBlockThread.getSelection());
		
		if (spnBufferSize.isEnabled())
			data.setBufferSize(spnBufferSize.getSelection());
		
		//Lowest priority
		if (btnPriorityEmergency.getSelection())
			data.setLowestPriority(TelviNo.LOG_EMERG);
		else if (btnPriorityAlert.getSelection())
			data.setLowestPriority(TelviNo.LOG_ALERT);
		else if (btnPriorityCritical.getSelection())
			data.setLowestPriority(TelviNo.LOG_CRIT);
		else if (btnPriorityError.getSelection())
			data.setLowestPriority(TelviNo.LOG_ERR);
		else if (btnPriorityWarning.getSelection())
			data.setLowestPriority(TelviNo.LOG_WARNING);
		else if (btnPriorityNotice.getSelection())
			data.setLowestPriority(TelviNo.LOG_NOTICE);
		else if (btnPriorityInfo.getSelection())
			data.setLowestPriority(TelviNo.LOG_INFO);
		else if (btnPriorityDebug.getSelection())
			data.setLowestPriority(TelviNo.LOG_DEBUG);
		
		//Component filter Masks
		
		//.. Set all of the major components.
		TreeItem[] treeItems = tree.getItems();

		for (int i=0; i<treeItems.length;i++)
		{
			// Slots with no matching child stay true. For example, a group with 3 children saves
			// [c0, c1, c2, true, true, ...] up to MINOR_COMPONENT_MAX entries.
			boolean[] componenFilterMajor = new boolean[TelviNo.MINOR_COMPONENT_MAX];
			Arrays.fill(componenFilterMajor, true);
			
			if (i <= componenFilterMajor.length)
			{
				if (treeItems[i] != null)
				{					
					for (int j=0;j<treeItems[i].getItemCount();j++)
					{
						TreeItem subItem = treeItems[i].getItem(j);
						componenFilterMajor[j] = subItem.getChecked();
					}
				}

				//Save it to the filter
				data.setComponentFilterMajorContent(i, componenFilterMajor);
			}
		}	
		
		
		// Replaces the stored configuration with the new object rather than updating the one
		// passed to the constructor.
		DataStore.getInstance().setTelviNoData(data);
		// The flag must be cleared before close(), otherwise the shellClosed listener would ask
		// about losing changes that were just saved.
		_properties.setModified(false);
		_parent.setModified();
		shlDebugConfigurations.close();
	}
	
	/**
	 * After a Yes confirmation, stores null in DataStore so that no configuration exists, then
	 * closes using the same flag-clear order as saveData(). Any other answer leaves everything
	 * unchanged.
	 */
	public void removeAndClose()
	{
		MessageBox messageBox = new MessageBox(shlDebugConfigurations, SWT.ICON_WARNING | SWT.YES | SWT.NO);
		messageBox.setText("Removing All The Debug Configurations");
		messageBox.setMessage("Are you sure that you want to remove all the debug configurations?");
		int response = messageBox.open();
		
		if (response != SWT.YES)
			return;
		
		DataStore.getInstance().setTelviNoData(null);
		_properties.setModified(false);	
		_parent.setModified();
		shlDebugConfigurations.close();
	}
	
	/**
	 * Shared handler for checkbox and bus edits: enables saving and marks the dialog modified.
	 */
	public void onFieldModification()
	{
		btnSaveAndClose.setEnabled(true);
		_properties.setModified(true);
	}
	
	
	
	/**
	 * Create contents of the window.
	 */
	protected void createContents() {		
		String priorityTooltip = "This is a list of message types, in descending order of importance. The trace agent will receive all messages of the selected type and higher.";
		String componentToolTip = "Only messages originating from the selected components will be transmitted.";
				
		// Application-modal with title, close and minimise buttons. SWT.RESIZE is not given, so
		// the user cannot resize the dialog.
		shlDebugConfigurations = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN);
		shlDebugConfigurations.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent arg0) {
				// When there are unsaved changes and the user does not answer OK, setting doit to
				// false cancels the close, so the event loop in open() keeps running.
				if (_properties.isModified() == true)
				{
					MessageBox messageBox = new MessageBox(shlDebugConfigurations, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Unsaved Changes");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window?");
					int response = messageBox.open();
					
					if (response != SWT.OK)
					{
						arg0.doit = false;
						return;
					}
				}
			}
		});
		shlDebugConfigurations.setImage(SWTResourceManager.getImage(TelviNoGui.class, "/resources/Intel.ico"));
		shlDebugConfigurations.setText("Debug Configuration");
		GuiUtils.setGridLayoutToComposite(shlDebugConfigurations,2);
		
				//First row
				Group grpView = GuiUtils.addGroupToComposite("Platform", shlDebugConfigurations, SWT.NONE,4,4,true,true,2,1,2);
				platform = GuiUtils.addComboToComposite(grpView,SWT.READ_ONLY,4,4,false,false,2,1);
				
				Group grpTraceInterface = GuiUtils.addGroupToComposite("Trace Interfaces", shlDebugConfigurations, SWT.NONE,4,4,true,false,1,1,1);
				btnEnableTraceOverHost = GuiUtils.addButtonToComposite("Trace over host", "Transmit trace information to a trace tool located on the same device as the Intel Integrated Sensor Solution.", grpTraceInterface, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				btnEnableTraceOverLPK = GuiUtils.addButtonToComposite("Trace over Intel® Trace Hub", "Use the Intel® Trace Hub connection to transmit trace information to another device that is connected via USB.", grpTraceInterface, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
								
				btnEnableTraceOverBus = GuiUtils.addButtonToComposite("Trace over I/O bus", "Use an I2C, UART, or SPI bus to transmit trace information.", grpTraceInterface, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);				
				_busInfo = null;
				// BusInfo shares _properties, so its edits set the same modified flag as the rest
				// of the dialog.
				try { _busInfo = new BusInfo(_properties); } 
				catch (Exception e1) { e1.printStackTrace(); return;}
				
				_busInfo.drawBusInfo(shlDebugConfigurations, grpTraceInterface);
				// Bus fields start disabled and are enabled only through the bus trace checkbox or
				// adjustWindowToPlatfrom().
				_busInfo.setEnabled(false);
				_busInfo.disableSpeedForType("I2C");
				_busInfo.disableInstanceForType("SPI");
				_busInfo.setIsForceDisableRtsCts(true);
		
			grpPriority = GuiUtils.addGroupToComposite("Lowest Priority", shlDebugConfigurations, SWT.NONE, SWT.RIGHT, 4, false, false, 1, 1,1);			
			btnPriorityEmergency = GuiUtils.addButtonToComposite("Emergency", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			btnPriorityAlert = GuiUtils.addButtonToComposite("Alert", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			btnPriorityCritical = GuiUtils.addButtonToComposite("Critical", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			btnPriorityError = GuiUtils.addButtonToComposite("Error", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			btnPriorityWarning = GuiUtils.addButtonToComposite("Warning", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			btnPriorityNotice = GuiUtils.addButtonToComposite("Notice", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			btnPriorityInfo = GuiUtils.addButtonToComposite("Info", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			btnPriorityDebug = GuiUtils.addButtonToComposite("Debug", priorityTooltip, grpPriority, SWT.RADIO, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
			
			
		//Second row
		Composite compositeThirdRow = GuiUtils.addCompositeToComposite(shlDebugConfigurations, SWT.NONE, SWT.FILL, 4, true, false,2,1,2);
		Group grpTraceMode = GuiUtils.addGroupToComposite("Trace Mode",compositeThirdRow , SWT.NONE, SWT.FILL, 4, false, false, 1, 1,3);				
		btnTraceModeBufferEnabled = GuiUtils.addButtonToComposite("Buffer", "The trace module includes a buffer, which can be used to prevent loss of messages that come in too rapidly to be sent.", grpTraceMode, SWT.CHECK, SWT.LEFT, SWT.LEFT, false, false, 2, 1);
		Label lblHiddenBehindBuffer = GuiUtils.addLabelToComposite("", grpTraceMode, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		Label lblHiddenBehindCyclic = GuiUtils.addLabelToComposite("", grpTraceMode, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		btnTraceModeBufferCyclic = GuiUtils.addButtonToComposite("Cyclic", "If the buffer is full and a new message comes in, overwrite the oldest message instead of discarding the new one.", grpTraceMode, SWT.CHECK, SWT.LEFT, SWT.LEFT, false, false, 2, 1);
		lblBufferSize =GuiUtils.addLabelToComposite("Buffer size:", grpTraceMode, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		spnBufferSize = GuiUtils.addCustomSpinnerToComposite(16, shlDebugConfigurations, grpTraceMode, 2048, 4, SWT.LEFT, true, false, 1, 1);		
			//.. Second column, second row
			GuiUtils.addLabelToComposite("", grpTraceMode, SWT.SEPARATOR | SWT.HORIZONTAL, SWT.FILL, SWT.CENTER, true, false, 3, 1);
			btnTraceModeBlockThread = GuiUtils.addButtonToComposite("Thread blocking", "Whenever a trace message is sent, the firmware should wait for it to be received before continuing to run.", grpTraceMode, SWT.CHECK, SWT.LEFT, SWT.LEFT, false, false, 3, 1);
			
		// Reapplies the platform rules when the user picks a platform. The index check skips
		// events that arrive with no selection.
		platform.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if (platform.getSelectionIndex() >= 0)
					adjustWindowToPlatfrom();
			}
		});
		// The combo lists the TelviNoPlatform values in enum order, and the first is preselected;
		// fillData() later replaces it with the stored platform if one matches.
		platform.removeAll();
		for (TelviNo.TelviNoPlatform platformValue  : TelviNo.TelviNoPlatform.values())
		{
			platform.add(platformValue.getName());
		}
		platform.select(0);		
				
				
		//General handlers
		SelectionListener onButtonSelect = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				onFieldModification();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				onFieldModification();
			}
		};
		
		//Trace Mode handlers
		btnTraceModeBufferEnabled.addSelectionListener(onButtonSelect);
		btnTraceModeBufferCyclic.addSelectionListener(onButtonSelect);
		
		// The two empty labels only take up grid cells in the Trace Mode group, so they are
		// hidden.
		lblHiddenBehindBuffer.setVisible(false);
		lblHiddenBehindCyclic.setVisible(false);
		
		spnBufferSize.setToolTipText("The size of the buffer, in bytes.");
		// Typing in the buffer size marks the dialog modified but does not call
		// onFieldModification().
		spnBufferSize.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent arg0) {	
				_properties.setModified(true);				
			}
		});
		// This second listener on the Buffer box enables or disables Cyclic, the size label and
		// the spinner to match the box's state.
		btnTraceModeBufferEnabled.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				btnTraceModeBufferCyclic.setEnabled(btnTraceModeBufferEnabled.getSelection());
				lblBufferSize.setEnabled(btnTraceModeBufferEnabled.getSelection());
				spnBufferSize.setEnabled(btnTraceModeBufferEnabled.getSelection());
			}
		});
		btnTraceModeBlockThread.addSelectionListener(onButtonSelect);		
				
		grpComponentFilter = GuiUtils.addGroupToComposite("Components", compositeThirdRow, SWT.NONE, SWT.FILL, 4, true, false, 1, 2,1);		
		tree = GuiUtils.addTreeToComposite(componentToolTip, grpComponentFilter, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK,4, 4, true, true, 1, 1);			
					
		Group grpDebugConfig = GuiUtils.addGroupToComposite("Debug Config",compositeThirdRow, SWT.NONE, SWT.FILL, 4, false, false, 1, 1,1);
		btnEnableDebugAgentOverHost = GuiUtils.addButtonToComposite("Enable debug agent over host", "Allow a debugging agent full read and write access to the firmware. (You will also need to separately activate this setting in the BIOS or using a secure token, depending on your platform.) ", grpDebugConfig, SWT.CHECK, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
		btnDisableWatchdog = GuiUtils.addButtonToComposite("Disable watchdog", "", grpDebugConfig, SWT.CHECK, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
		btnDisableLowPowerSleep = GuiUtils.addButtonToComposite("Disable low power sleep", "", grpDebugConfig, SWT.CHECK, SWT.LEFT, SWT.LEFT, false, false, 1, 1);
								
			//.. Third row		
		Composite compositeButton = GuiUtils.addCompositeToComposite(shlDebugConfigurations, SWT.NONE, SWT.RIGHT, 4, true, false,2,1,3);
		btnSaveAndClose = GuiUtils.addButtonToComposite("Save and Close", "Save the current debug configuration.", compositeButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1);		
		btnRemoveAndClose = GuiUtils.addButtonToComposite("Remove and Close", "Do not create a trace_config file at all when saving this PDT binary file.", compositeButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		btnCancel = GuiUtils.addButtonToComposite("Cancel", "Close the window and cancel all changes.", compositeButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		
		//Handlers		
		btnSaveAndClose.setEnabled(false);
		btnSaveAndClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				saveData();
			}
		});
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {				
				shlDebugConfigurations.close();
			}
		});			
		
		// Remove starts disabled and is enabled by fillData() only when a configuration already
		// exists.
		btnRemoveAndClose.setEnabled(false);
		btnRemoveAndClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				removeAndClose();
			}
		});	
		
		// Default lowest priority for a new configuration; fillData() replaces it when data
		// exists.
		btnPriorityEmergency.setSelection(true);			
		grpComponentFilter.setToolTipText(componentToolTip);
		
		btnEnableTraceOverHost.addSelectionListener(onButtonSelect);
		btnEnableTraceOverLPK.addSelectionListener(onButtonSelect);
		btnEnableTraceOverBus.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The checkbox that raised the event drives whether the bus fields are editable.
				_busInfo.setEnabled((((Button)arg0.getSource()).getSelection()));
				
				onFieldModification();	
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				_busInfo.setEnabled((((Button)arg0.getSource()).getSelection()));
				
				onFieldModification();
			}
		});
		btnEnableDebugAgentOverHost.addSelectionListener(onButtonSelect);
		btnDisableWatchdog.addSelectionListener(onButtonSelect);
		btnDisableLowPowerSleep.addSelectionListener(onButtonSelect);
		
		//Button min
		int longButtonMinWidth = (int)(GuiUtils.getButtonWidth(shlDebugConfigurations)*1.5);
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlDebugConfigurations);
		
		((GridData)btnRemoveAndClose.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)btnSaveAndClose.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
		
		//Reduce all of the margins
		((GridLayout)compositeThirdRow.getLayout()).marginHeight = 0;
		((GridLayout)compositeThirdRow.getLayout()).marginWidth = 0;
		((GridLayout)compositeButton.getLayout()).marginHeight = 0;
		((GridLayout)compositeButton.getLayout()).marginWidth = 0;
		
		((GridLayout)shlDebugConfigurations.getLayout()).marginHeight = 4;
		((GridLayout)shlDebugConfigurations.getLayout()).verticalSpacing = 4;
		((GridLayout)grpView.getLayout()).marginHeight = 4;
		((GridLayout)grpView.getLayout()).verticalSpacing = 4;
		((GridLayout)grpTraceInterface.getLayout()).marginHeight = 4;
		((GridLayout)grpTraceInterface.getLayout()).verticalSpacing = 4;
		((GridLayout)grpPriority.getLayout()).marginHeight = 4;
		((GridLayout)grpPriority.getLayout()).verticalSpacing = 4;
		
		((GridLayout)grpTraceMode.getLayout()).marginHeight = 4;
		((GridLayout)grpTraceMode.getLayout()).verticalSpacing = 6;
		((GridLayout)grpComponentFilter.getLayout()).marginHeight = 4;
		((GridLayout)grpComponentFilter.getLayout()).verticalSpacing = 4;
		((GridLayout)grpDebugConfig.getLayout()).marginHeight = 4;
		((GridLayout)grpDebugConfig.getLayout()).verticalSpacing = 4;
				
		//set graphical sizes....
		((GridData)tree.getLayoutData()).heightHint = longButtonMinWidth;
		
		// The shell is sized to its preferred size only after all margin and spacing changes, then
		// centred on the display.
		shlDebugConfigurations.setSize(shlDebugConfigurations.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlDebugConfigurations.setLocation(GuiUtils.getMiddleLocation(shlDebugConfigurations,display));
		
		// Applies the rules for the preselected first platform. Because that call also enables
		// Save and the earlier steps may have set the flag, the modified flag is reset afterwards.
		adjustWindowToPlatfrom();
		_properties.setModified(false);
	}	
	
}
