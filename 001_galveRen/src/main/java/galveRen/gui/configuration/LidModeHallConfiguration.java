/*
 * A modal dialog for adding or editing one hall config entry, made of a sensor type and an
 * instance ID. open first loads the InformationStore instance. If that fails, it shows an error on
 * a temporary shell and returns before any window is built; otherwise createContents fills the
 * sensor type combo from the store, fillData preselects the edited row's values, and the event
 * loop runs until the shell is disposed. save checks that a sensor type was chosen and lets the
 * parent validate the pair. It then calls either addHallConfig or editHallConfig with the
 * constructor's index, marks the parent modified and closes the shell.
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
import galveRen.payloads.configurations.LidModeConfigurationPayload;

import resources.CustomSpinner;

public class LidModeHallConfiguration
{
	protected Shell shell;
	private Display display;
	
	private LidModeConfiguration _parent = null;
	/**
	 * Null means a new entry is being added; otherwise its columns 0 and 1 supply the initial
	 * sensor name and instance ID.
	 */
	private TableItem _currentItem = null;
	private InformationStore infoStore = null;
	/**
	 * Passed to the parent's editHallConfig together with the new values; it is used only when
	 * editing.
	 */
	private int _selectedIndex;
	
	Combo cboSensorType;
	CustomSpinner cspnInstanceId;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		try
		{
			LidModeHallConfiguration window = new LidModeHallConfiguration(null, null, 0);
			window.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public LidModeHallConfiguration(LidModeConfiguration parent, TableItem currentItem, int index)
	{
		super();
		this._parent = parent;
		this._currentItem = currentItem;
		this._selectedIndex = index;
	}

	public void open()
	{
		display = Display.getDefault();
		try
		{
			// Must succeed before createContents, which reads the supported sensor types from
			// infoStore.
			infoStore = InformationStore.getInstance();
		}
		catch (Exception e)
		{
			//The window's shell doesn't exist yet, so the message needs a temporary parent
			Shell errorShell = new Shell(display);
			MessageBox messageBox = new MessageBox(errorShell, SWT.ICON_ERROR | SWT.ABORT);
		    messageBox.setText("Cannot load file");
		    messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");
		    messageBox.open();
		    // The message box blocks until it is dismissed, so the temporary shell can be disposed
		    // right afterwards.
		    errorShell.dispose();
		    return;
		}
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
	}//open()
	
	public void fillData()
	{
		// For a new entry, the combo starts with no selection and the spinner keeps its default.
		if (_currentItem == null)
		{
			return;
		}
		
		// Column 0 is matched against the combo items by exact text; if nothing matches, the combo
		// stays empty and save then rejects it.
		for (int i = 0 ; i < cboSensorType.getItemCount() ; i++)	
		{
			if (cboSensorType.getItem(i).equals(_currentItem.getText(0)))
			{
				cboSensorType.select(i);
			}	
		}
		
		// Column 1 is the instance ID; Integer.valueOf throws NumberFormatException on non-numeric
		// text.
		cspnInstanceId.setSelection(Integer.valueOf(_currentItem.getText(1)));
		
	}//fillData()
	
	public void save()
	{
		//Make sure the sensor type has been selected
		if (cboSensorType.getText().length() == 0)
		{
			GuiUtils.showErrorMessage(shell, "Sensor type Is Missing","The 'Sensor Type' field has not been set");
			return;
		}
		
		//Let the parent validate the values against the existing hall configs
		try
		{
			// The parent signals a conflict by throwing; its message is shown and the dialog stays
			// open.
			_parent.checkHallConfigValues(Integer.valueOf(cspnInstanceId.getText()), cboSensorType.getText());
		}
		catch (Exception e)
		{
			GuiUtils.showErrorMessage(shell, "Value Mismatch", e.getMessage());
			return;
		}
		
		//New item
		if (_currentItem == null)
		{
			_parent.addHallConfig(Integer.valueOf(cspnInstanceId.getText()), cboSensorType.getText());
		}
		//Editing an existing item
		else
		{
			// The index given at construction is passed along with the new values.
			_parent.editHallConfig(Integer.valueOf(cspnInstanceId.getText()), cboSensorType.getText(), _selectedIndex);
		}
		
		_parent.setModified();
		shell.close();
	}//save()
	
	protected void createContents() 
	{
		shell = new Shell(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		shell.setImage(SWTResourceManager.getImage(LidModeActionModifier.class, "/resources/Intel.ico"));
		shell.setText("Edit Hall Configuration");
		shell.setLayout(new GridLayout(2, false));
		
		Group group = new Group(shell, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		GuiUtils.addLabelToComposite("Sensor Type:", group,
				SWT.FILL, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		cboSensorType = GuiUtils.addComboToComposite(group, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Instance ID:", group,
				SWT.FILL, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Allows instance IDs from 0 up to Integer.MAX_VALUE.
		cspnInstanceId = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shell, group, 
				SWT.BORDER, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		cspnInstanceId.setMinimum(0);
		
		//Populate the combo with all the possible sensor types
		ArrayList<LidModeConfigurationPayload.PlmSupportSensorType> supportSensorTypes = infoStore.getAllPlmSupportSensorTypes();
		for (LidModeConfigurationPayload.PlmSupportSensorType supportSensorType : supportSensorTypes)
		{
			cboSensorType.add(supportSensorType.sensorName);
		}
		
		Button btnOk = new Button(shell, SWT.NONE);
		GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.FILL, true, false, 1,
				1);
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
		btnOk.setLayoutData(gd_btnOk);
		btnOk.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				save();
			}
		});
		btnOk.setText("OK");

		Button btnCancel = new Button(shell, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				shell.close();
			}
		});
		btnCancel.setText("Cancel");
		
		//Set the minimum width of the fields based on the button width
		int longSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shell) * 1.5);
		((GridData) cboSensorType.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		((GridData) cspnInstanceId.getLayoutData()).minimumWidth = longSpinnerMinWidth;
		
		//Adjust the size of the window and the location of it
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));		
	}//createContents()
}
