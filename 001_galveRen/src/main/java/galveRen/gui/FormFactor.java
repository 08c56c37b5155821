package galveRen.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.DataStore;
import galveRen.FormFactorTable;
import galveRen.FormFactorTable.AdvancedConfiguration;
import galveRen.FormFactorTable.FormFactorType;
import galveRen.FormFactorTable.HingeLocation;
import galveRen.FormFactorTable.ScreenLocation;
import galveRen.IMainWindow;

import resources.CustomSpinner;

/**
 * GUI class of the "Form Factor Table".
 */
public class FormFactor
{
	/**
	 * Main shell of this window
	 */
	protected Shell shlFormFactor;
	
	/**
	 * Display object
	 */
	private Display display;

    /**
	 * Window modification flag
	 */
    GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties()
    {
		// Nothing extra happens on modification; the flag itself is still read by the close
		// prompt.
		protected void onModification()
		{
			//do nothing
		}
	};
	private Combo cmbType;
	private CustomSpinner maxHingeAngle;
	private Combo cmbHingeLocation;
	private Combo cmbScreenLocation;
	private Label lblMaxHingeAngle;
	private Label lblHingeLocation;
	private Label lblScreenLocation;
	private Button btnDefaultAdvancesConfig;
	private TabFolder tabFolder;
	private TabItem tbtmGeneral;
	private TabItem tbtmAdvanced;
	private Composite composite;
	private Composite compositeAdvanced;
	private IMainWindow _parent;
	
	/**
	 * Main method - starts the GUI of this window.
	 * @param args - [unused]
	 */
	public static void main(String[] args)
	{
		try
		{
			// Stand-alone launch with no parent window.
			FormFactor window = new FormFactor(null);
			window.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public FormFactor(IMainWindow parent)
	{
		_parent = parent;
	}
	
	/**
	 * Opens the shell and initializes the window.
	 */
	public void open()
	{
		display = Display.getDefault();
		// Controls must exist before fillData writes into them. open() then blocks in the event
		// loop until the shell is disposed.
		createContents();
		fillData();
		shlFormFactor.open();
		shlFormFactor.layout();
		while (!shlFormFactor.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}
	
	/**
	 * Method for filling initial values to the form factor controls.
	 */
	public void init()
	{
		// Lists are cleared first so that calling init again does not duplicate items.
		cmbType.removeAll();
		// No type is selected here, so the defaults applied at the end depend on the combo's
		// current text. Errors there are swallowed.
		for (FormFactorType type : FormFactorType.values()) cmbType.add(type.getFriendlyName());
		
		cmbHingeLocation.removeAll();
		for (HingeLocation connection : HingeLocation.values()) cmbHingeLocation.add(connection.getFriendlyName());
		cmbHingeLocation.select(0);
		
		cmbScreenLocation.removeAll();
		for (ScreenLocation direction : ScreenLocation.values()) cmbScreenLocation.add(direction.getFriendlyName());
		cmbScreenLocation.select(0);
		
		setDefaultAdvancedConfigValues();
	}
	
	/**
	 * Method for filling data about the form factor table.
	 */
	public void fillData()
	{
		// Without a PDT file the controls keep the values set by init.
		if (DataStore.getInstance().getCurrentPdtFile() == null)
		{
			System.err.println("null PDT file");
			return;
		}
		FormFactorTable formFactorTable = DataStore.getInstance().getCurrentPdtFile().getFormFactorTable();
		if (formFactorTable == null) return;
		
		cmbType.setText(formFactorTable.getFormFactorType().getFriendlyName());
		GuiUtils.chooseComboItemByValue(cmbType);
		
		AdvancedConfiguration advancedConfig = formFactorTable.getAdvancedConfiguration();
		// A null configuration means "use the type's defaults". saveData stores null whenever the
		// checkbox is checked.
		if (advancedConfig == null)
		{
			// The default checkbox stays checked from createContents, so the advanced controls
			// show this type's defaults.
			setDefaultAdvancedConfigValues();
		}
		else 
		{
			// there is a custom advanced configuration in the current instance. Uncheck the default configuration checkbox
			btnDefaultAdvancesConfig.setSelection(false);
			
			maxHingeAngle.setSelection(advancedConfig.maxHingeAngle);
			cmbHingeLocation.setText(advancedConfig.hingeLocation.getFriendlyName());
			cmbScreenLocation.setText(advancedConfig.screenLocation.getFriendlyName());
		}
		
		refreshEnablement();
		// Loading values is not a user change, so the close prompt must not fire for it.
		_properties.setModified(false);
	}
	
	/**
	 * Method for refreshing the enablement of UI elements under the "Advanced Settings" header.
	 */
	public void refreshEnablement()
	{
		boolean manualAdvancedConfig = false;
		// If the checkbox is missing or disposed, the default configuration is assumed and the
		// advanced controls are disabled.
		if (btnDefaultAdvancesConfig != null && !btnDefaultAdvancesConfig.isDisposed()) manualAdvancedConfig = !btnDefaultAdvancesConfig.getSelection();
		
		lblMaxHingeAngle.setEnabled(manualAdvancedConfig);
		lblHingeLocation.setEnabled(manualAdvancedConfig);
		lblScreenLocation.setEnabled(manualAdvancedConfig);
		
		maxHingeAngle.setEnabled(manualAdvancedConfig);
		cmbHingeLocation.setEnabled(manualAdvancedConfig);
		cmbScreenLocation.setEnabled(manualAdvancedConfig);
	}
	
	/**
	 * Sets the values of default advanced configurations to the matching controls, according to the selected form factor type.
	 */
	public void setDefaultAdvancedConfigValues()
	{
		try
		{
			// Any failure, for example text that matches no type or a type with no default, leaves
			// the advanced controls unchanged.
			FormFactorType formFactorType = FormFactorType.getFormFactor(cmbType.getText());
			AdvancedConfiguration defaultConfig = FormFactorTable.getDefaultAdvancedConfigOfType(formFactorType);
			if (defaultConfig != null)
			{
				maxHingeAngle.setSelection(defaultConfig.maxHingeAngle);
				cmbHingeLocation.setText(defaultConfig.hingeLocation.getFriendlyName());
				cmbScreenLocation.setText(defaultConfig.screenLocation.getFriendlyName());
			}
		}
		catch (Exception e)
		{
			//do nothing
		}
	}
	
	/**
	 * Method that saves the form factor data to the current BDT file.
	 */
	public void saveData()
	{
		// Requires a current PDT file; unlike fillData there is no null check here.
		FormFactorTable formFactor = DataStore.getInstance().getCurrentPdtFile().getFormFactorTable();
		boolean newFormFactor = false;
		
		if (formFactor == null)
		{
			// A new table is added to the PDT file only after its values are set without error.
			formFactor = new FormFactorTable();
			newFormFactor = true;
		}
		
		try
		{
			formFactor.setFormFactorType(FormFactorType.getFormFactor(cmbType.getText()));
			formFactor.setAdvancedConfiguration(
				// if the default configuration checkbox if unchecked, configure a new AdvancedConfiguration object
				!btnDefaultAdvancesConfig.getSelection() ? 
						// create the advanced configuration and set it to the form factor object
						new AdvancedConfiguration
						(
								maxHingeAngle.getSelection(),
								HingeLocation.getHingeConnection(cmbHingeLocation.getText()),
								ScreenLocation.getClosingDirection(cmbScreenLocation.getText())
						)
				// otherwise, set a null value towards use of the default configuration
				: null
			);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On error the window stays open, the modified flag is unchanged, and nothing is added
			// to the PDT file.
			return;
		}
		
		if (newFormFactor) DataStore.getInstance().getCurrentPdtFile().addBdtObject(formFactor);
		// Cleared before close() so that shellClosed does not ask to discard changes that were
		// just saved.
		_properties.setModified(false);
		_parent.setModified();
		shlFormFactor.close();
	}
	
	/**
	 * Method for creating the UI contents of this window.
	 */
	protected void createContents()
	{
		String maxHingeAngleToolTip = "If the device has no hinges, enter '0'.";
		String hingeLocationToolTip = "The location of the hinge relative to the primary screen.";
		String screenLocationTooltip = "The location of the screen when the hinge is fully closed.";
		
		// main Shell
		shlFormFactor = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		shlFormFactor.setImage(SWTResourceManager.getImage(DeviceProperties.class, "/resources/Intel.ico"));
		shlFormFactor.setText("Form Factor");
		GuiUtils.setGridLayoutToComposite(shlFormFactor, 1);
		shlFormFactor.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent event)
			{
				// OK, Cancel and the title-bar close button all pass through here.
				if (_properties.isModified())
				{
					// if modifications have been made, show a warning before closing
					MessageBox messageBox = new MessageBox(shlFormFactor, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing without saving");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");
					// Anything other than OK, including dismissing the box, cancels the close.
					if (messageBox.open() != SWT.OK)
					{
						event.doit = false;
						return;
					}
				}
			}
		});
		
		// tab folder
		tabFolder = new TabFolder(shlFormFactor, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GuiUtils.setGridLayoutToComposite(tabFolder, 1);
		
		// general tab item
		tbtmGeneral = new TabItem(tabFolder, SWT.NONE);
		tbtmGeneral.setText("General");
		
		// advanced tab item
		tbtmAdvanced = new TabItem(tabFolder, SWT.NONE);
		tbtmAdvanced.setText("Advanced");
		
		// general composite
		composite = GuiUtils.addCompositeToComposite(tabFolder, SWT.NONE, SWT.FILL, SWT.TOP, true, true, 1, 1, 2);
		tbtmGeneral.setControl(composite);
		
		// advanced composite
		compositeAdvanced = GuiUtils.addCompositeToComposite(tabFolder, SWT.NONE, SWT.FILL, SWT.TOP, true, true, 1, 1, 2);
		tbtmAdvanced.setControl(compositeAdvanced);
		
		// label
		GuiUtils.addLabelToComposite("Enter the form factor of the target platform:", composite, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		// label
		GuiUtils.addLabelToComposite("Form factor type:", composite, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// combo for form factor type
		cmbType = GuiUtils.addComboToComposite(composite, SWT.READ_ONLY, SWT.FILL, SWT.FILL, true, false, 1, 1);
		
		// default configurations button
		btnDefaultAdvancesConfig = GuiUtils.addButtonToComposite("Use Default Configurations", "", compositeAdvanced, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		
		// label
		lblMaxHingeAngle = GuiUtils.addLabelToComposite("Maximum Hinge Angle (degrees):", compositeAdvanced, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// spinner for maximum hinge angle
		maxHingeAngle = GuiUtils.addCustomSpinnerToComposite(360, shlFormFactor, compositeAdvanced, SWT.BORDER, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		// label
		lblHingeLocation = GuiUtils.addLabelToComposite("Hinge Location:", compositeAdvanced, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// combo for hinge location
		cmbHingeLocation = GuiUtils.addComboToComposite(compositeAdvanced, SWT.READ_ONLY, SWT.FILL, SWT.FILL, true, false, 1, 1);
		
		// label
		lblScreenLocation = GuiUtils.addLabelToComposite("Screen Location:", compositeAdvanced, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// combo for screen location
		cmbScreenLocation = GuiUtils.addComboToComposite(compositeAdvanced, SWT.READ_ONLY, SWT.FILL, SWT.FILL, true, false, 1, 1);
		
		// button composite
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlFormFactor, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
		// OK button
		Button btnOk = GuiUtils.addButtonToComposite("OK", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		// Cancel button
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		// combo listener
		cmbType.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// if the advanced configurations checkbox is checked, set the default configurations values
				if (btnDefaultAdvancesConfig != null && !btnDefaultAdvancesConfig.isDisposed() && btnDefaultAdvancesConfig.getSelection()) setDefaultAdvancedConfigValues();
			}
		});
		
		// default configurations button listener
		btnDefaultAdvancesConfig.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Re-checking the box overwrites any manual advanced values with the type's
				// defaults.
				refreshEnablement();
				
				// if the advanced configurations checkbox hs been checked, set the default configuration values
				if (btnDefaultAdvancesConfig.getSelection()) setDefaultAdvancedConfigValues();
			}
		});
		
		// OK button listener
		btnOk.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				saveData();
			}
		});
		
		// Cancel button listener
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				shlFormFactor.close();
			}
		});
		
		// Checked before init so the advanced controls start disabled and show the defaults.
		btnDefaultAdvancesConfig.setSelection(true);
		
		lblMaxHingeAngle.setToolTipText(maxHingeAngleToolTip);
		maxHingeAngle.setToolTipText(maxHingeAngleToolTip);
		lblHingeLocation.setToolTipText(hingeLocationToolTip);
		cmbHingeLocation.setToolTipText(hingeLocationToolTip);
		lblScreenLocation.setToolTipText(screenLocationTooltip);
		cmbScreenLocation.setToolTipText(screenLocationTooltip);
		
		// set the composites' minimum height
		int compositeMinHeight = GuiUtils.getPixelSizeHeight(shlFormFactor) * 4;
		int shortButtonMinWidth = GuiUtils.getButtonWidth(btnCancel);
		
		((GridData)composite.getLayoutData()).heightHint = compositeMinHeight;
		((GridData)compositeAdvanced.getLayoutData()).heightHint = compositeMinHeight;
		
		((GridData)btnOk.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
		
		// pack
		shlFormFactor.setSize(shlFormFactor.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// set location
		shlFormFactor.setLocation(GuiUtils.getMiddleLocation(shlFormFactor, display));
		
		// init contents
		init();
		refreshEnablement();
		// init filled the controls programmatically, so the window starts as unmodified.
		_properties.setModified(false);
	}
}
