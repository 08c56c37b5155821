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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * GUI window for the GPIOs.
 */
public class GPIO
{
	/**
	 * Main shell of this window
	 */
	protected Shell shell;
	
	/**
	 * Display object
	 */
	private Display display;
	/**
	 * Main user-control. Contains tables with GPIO items that was added by the user.
	 */
	GpioInfo _gpioInfo = null;
	/**
	 * Window modification flag
	 */
    private GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties()
    {
		protected void onModification()
		{
			//do nothing
		}
	};
	/**
	 * Parent GPIO object that should be synchronized after these changes
	 */
	private GpioInfo _parentGpio;
	
	/**
	 * Constructor for this window.
	 * @param parentGpio - an object of the parent window (main GPIO window) that should be synchronized after these changes.
	 */
	public GPIO(GpioInfo parentGpio)
	{
		_parentGpio = parentGpio;
	}

	/**
	 * Opens the shell and initializes the window.
	 */
	public void open()
	{
		display = Display.getDefault();
		createContents();
		fillData();
		shell.open();
		shell.layout();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}
	
	/**
	 * Method for filling data about the GPIOs (initialize the _gpioInfo object).
	 */
	public void fillData()
	{
		_gpioInfo.copyGpioInfo(_parentGpio);
		_properties.setModified(false);
	}
	
	/**
	 * Copies the data to the parent GPIO object and closes the window.
	 */
	public void saveData()
	{
		_parentGpio.copyGpioInfo(_gpioInfo);
		_properties.setModified(false);
		_parentGpio.setModified();
        shell.close();
	}
	
	/**
	 * Method for creating the UI contents of this window.
	 */
	protected void createContents()
	{
		// main Shell
		shell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MIN);
		shell.setImage(SWTResourceManager.getImage(GPIO.class, "/resources/Intel.ico"));
		shell.addShellListener(new ShellAdapter()
		{
			public void shellClosed(ShellEvent event)
			{
				if (_properties.isModified())
				{
					// if modifications have been made, show a warning before closing
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing without saving");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the window without saving?");
					if (messageBox.open() != SWT.OK)
					{
						event.doit = false;
						return;
					}
				}
			}
		});
		shell.setText("Manage GPIOs");
		GuiUtils.setGridLayoutToComposite(shell, 1);
		
		// gpio info
		try
		{
			_gpioInfo = new GpioInfo(_properties);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		_gpioInfo.drawGpioInfo(shell, shell); // same shell for parent shell
		
		// button composite
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shell, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
		// Save and Close button
		Button btnSaveAndClose = GuiUtils.addButtonToComposite("Save and Close", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		// Cancel button
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		// button sizes
		int shortButtonMinWidth = GuiUtils.getButtonWidth(btnCancel);
		int longButtonMinWidth = (int)(GuiUtils.getButtonWidth(btnSaveAndClose) * 1.5);
		((GridData)btnSaveAndClose.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
		
		// Cancel button listener
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// close without saving
				shell.close();
			}
		});

		// Save and Close button listener
		btnSaveAndClose.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				saveData();
			}
		});

		// pack
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// set location
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}
}
