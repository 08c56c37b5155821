package galveRen.gui.calibration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.CustomCalibrationPayload;

import resources.CustomSpinner;

/**
 * Editor window for a vendor custom calibration: a format ID, a version and a binary
 * vendor-defined data block of up to 65000 bytes.
 */
public class CustomCalibrationEditor implements CalibrationEditor
{
	protected Shell shlEditCalibration;
	private CustomSpinner formatID;
	private Display display;
	/**
	 * Working copy of the vendor-defined data, edited by Browse and Clear and written to the
	 * payload only by saveData(). It stays null until data is loaded or a file is browsed for.
	 */
	private ArrayList<Byte> _tempVendorData = null;

	private CalibrationEditorOpener _parent = null;
	private Sensor _sensor = null;
	private boolean _modified = false; // True if the user modified anything in the GUI.
	private CustomCalibrationPayload _data = null; // Pointer to the same calibration object. Will be updated after calling saveData().
	private Button btnVenDataBrowse;
	private Button btnVenDataExport;
	private Label lblDataStatus;
	private Button btnClear;
	private Label vesrionLabel;
	private CustomSpinner spnVersion;
	/**
	 * Set only when an existing calibration is loaded; remains null for a new one.
	 */
	private String _givenFormatId;
	
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			CustomCalibrationEditor window = new CustomCalibrationEditor(null, null, null);
			window.open();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Constructor.
	 * @param parent The CalibrationEditorOpener that opened this calibration editor object.
	 * @param data If the user chose to edit an existing calibration then here is the original data object. The original data object parent will be updated after calling saveData().
	 * @param sensor This parameter determines if the user tried to edit a calibration that belongs to sensor, or it is a general calibration.
	 */
	public CustomCalibrationEditor(CalibrationEditorOpener parent, CustomCalibrationPayload data, Sensor sensor)
	{
		_parent = parent;
		_data = data;
		_sensor = sensor;
	}
	
	/**
	 * Open the window.
	 */
	@Override
	public void open()
	{
		display = Display.getDefault();
		createContents();
		// fillData() must run after createContents(), because it writes into the widgets created
		// there.
		fillData();
		shlEditCalibration.open();
		shlEditCalibration.layout();
		// Blocks until the shell is disposed, so open() returns only after the window is closed.
		while (!shlEditCalibration.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	@Override
	public String getCalibrationFormatName()
	{
		return "Vendor custom calibration data";
	}
	
	/**
	 * Open a file dialog for the user to select the file the vendor-defined data is exported to.
	 */
	public void exportVendorData()
	{
		// With no data loaded, export does nothing. The Export button is also disabled in that
		// state.
		if ((_tempVendorData != null) && (_tempVendorData.size() != 0))
		{
			FileDialog fd = new FileDialog(shlEditCalibration, SWT.SAVE);
			fd.setText("Export Vendor Data");
			fd.setFilterPath("C:/");
			String[] filterExt = {"*.*"};
			fd.setFilterExtensions(filterExt);
			String path = fd.open();
			// A null path means the dialog was cancelled.
			if (path != null && !path.isEmpty())
			{
				// Copy the data and write it to the file.
				byte[] toWrite = new byte[_tempVendorData.size()];
				// Unboxes the list into the primitive array that Files.write needs.
				for (int i = 0; i < toWrite.length; i++)
					toWrite[i] = _tempVendorData.get(i).byteValue();

				try
				{
					Files.write(Paths.get(path), toWrite);
				}
				catch (IOException e)
				{
					MessageBox messageBox =  new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("Exporting Vendor Data");
					messageBox.setMessage("Exporting The Vendor Data Failed");
					messageBox.open();
				}
			}
		}
	}

	/**
	 * Open a file dialog for the user to select the vendor-defined data file.
	 */
	public void browseVendorData()
	{
		// Check if there was already selected file.
		if ((_tempVendorData != null) && (_tempVendorData.size() > 0))
		{
			// There is already a file, check if the user wants to override it.
			MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
			messageBox.setText("Loading New Vendor Defined Data");
			messageBox.setMessage("Loading new data will override the old data. Do you want to continue?");
			// Any answer other than OK, including closing the box, keeps the old data.
			if (messageBox.open() != SWT.OK)
				return;
		}

		// Create the vendor data byte array, if it was not created already.
		if (_tempVendorData == null)
			_tempVendorData = new ArrayList<Byte>();

		// Open the file dialog.
		FileDialog fd = new FileDialog(shlEditCalibration, SWT.OPEN);
		// The list was created above, so if this dialog is cancelled it may be empty but is no
		// longer null.
		fd.setText("Import Vendor Data");
		fd.setFilterPath("C:/");
		String[] filterExt = {"*.*"};
		fd.setFilterExtensions(filterExt);
		String path = fd.open();
		// A null path means the dialog was cancelled; nothing changes and _modified is left as it
		// was.
		if (path != null && !path.isEmpty())
		{
			byte[] binaryData;
			try
			{
				// Read the binary data.
				binaryData = Files.readAllBytes(Paths.get(path));
				// The size is checked before the list is cleared, so a rejected file, e.g. one of
				// 70000 bytes, leaves the previously loaded data untouched.
				if (binaryData.length > 65000)
				{
					MessageBox messageBox =  new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
					messageBox.setText("Loading Failed");
					messageBox.setMessage("The size of the selected file (" + binaryData.length + " bytes) exceeds the maximal file size (" + 65000 + " bytes).");
					messageBox.open();
					return;
				}
				
				// Save the data.
				_tempVendorData.clear();
				// The bytes are stored boxed, one list element per file byte.
				for (int i = 0; i < binaryData.length; i++)
					_tempVendorData.add(binaryData[i]);
			}
			catch (IOException e)
			{
				MessageBox messageBox =  new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("Loading Failed");
				messageBox.setMessage("Loading the new data failed");
				messageBox.open();
				return;
			}
			// Status label and buttons are refreshed only after a successful load.
			updateVendorDataComponents();
			_modified = true;
		}
	}

	/**
	 * Update the vendor data components according to the contents of _tempVendorData.
	 */
	public void updateVendorDataComponents()
	{
		// Export and Clear are enabled only when there is at least one byte to act on.
		if ((_tempVendorData != null) && (_tempVendorData.size() > 0))
		{
			lblDataStatus.setText("Contains Data");
			btnVenDataExport.setEnabled(true);
			btnClear.setEnabled(true);
		}
		else
		{
			lblDataStatus.setText("No Data");
			btnVenDataExport.setEnabled(false);
			btnClear.setEnabled(false);
		}
	}

	/**
	 * This function saves the user input in the GUI.
	 * If there are illegal values, it shows an error message and returns without closing the window (so data integrity is checked). 
	 * If no errors are found, inputs are saved and the window closes.
	 */
	public void saveData()
	{
		// Get the data object (if the user did not edit an existing one, create a new one).
		boolean newCalibration = false;
		// A null _data means a new calibration is being created rather than an existing one
		// edited.
		CustomCalibrationPayload data = _data;
		if (data == null)
		{
			data = new CustomCalibrationPayload();
			// Only a newly created object is handed to the parent through addNewCalibration after
			// saving; an existing object is updated in place.
			newCalibration = true;
		}

		// Get the new values from the components, and check inserted values if there are any (if there are none, then the components internal checks should deal with the missing values).
		try
		{
			// Show warning if format ID is lower then 128.
			int formatId = formatID.getSelection();
			// The reserved-range warning is skipped when the text still equals the ID the
			// calibration was loaded with, so an existing calibration below 128 can be saved
			// unchanged without a prompt. For a new calibration _givenFormatId is null, equals()
			// is always false, and every ID below the minimum is warned about.
			if ((formatId < CalibrationPayload.CUSTOM_RANGE_MIN_FORMATID) && (!formatID.getText().equals(_givenFormatId)))
			{
				MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_WARNING | SWT.YES | SWT.NO);
				messageBox.setText("Illegal value");
				messageBox.setMessage("The minimum value for 'Calibration Format ID' is 128. Values that are lower then this value are Intel-reserved. Are you sure that you want to continue?");
				if (messageBox.open() == SWT.NO)
					return;
			}
			
			// Check if a negative value for version was inserted.
			if (Integer.valueOf(spnVersion.getText()) < 0)
			{
				MessageBox messageBox =  new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("Illegal value");
				messageBox.setMessage("The value of the 'Version' field cannot be less then zero.");
				messageBox.open();
				return;
			}
		}
		catch (NumberFormatException e)
		{
			// Thrown by Integer.valueOf when the Version text is not a valid integer; returning
			// keeps the window open with the user's input intact.
			MessageBox messageBox =  new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Illegal value");
			messageBox.setMessage("One of the fields contains an illegal value");
			messageBox.open();
			return;
		}

		// Save the data.
		data.setFormatID(formatID.getSelection());
		data.setVersion(spnVersion.getSelection());
		// The editor's working list is passed in as is; this is the only point where vendor data
		// reaches the payload.
		data.setVendorDefinedData(_tempVendorData);

		// Link the new calibration to the parent sensor and pdt-file.
		if (newCalibration)
			_parent.addNewCalibration(_sensor, data);

		// Update the original calibration and close the window.
		_data = data;
		// The flag is cleared before close() so the shellClosed listener does not ask about
		// unsaved changes that were just saved.
		_modified = false;
		_parent.setModified();
		_parent.refreshCalibrationData();
		shlEditCalibration.close();
	}

	/**
	 * Fill calibration data into their matching GUI components. 
	 */
	public void fillData()
	{
		// Check if need to load data or not.
		if (_data == null)
		{
			// Try to get the possible format from the sensor, if there is no sensor then use 128.
			if (_sensor != null)
			{
				// Take the first possible calibration format that is not reserved (128 and above).
				List<Integer> possibleFormats = _sensor.getPossibleCalibrationFormats();
				if (possibleFormats != null)
				{
					// Takes the first format in list order that is 128 or above. If none
					// qualifies, or the list is empty, no selection is made here.
					for (Integer format : possibleFormats)
					{
						if (format >= CalibrationPayload.CUSTOM_RANGE_MIN_FORMATID)
						{
							formatID.setSelection(format);
							break;
						}
					}
				}
				else
					formatID.setSelection(CalibrationPayload.CUSTOM_RANGE_MIN_FORMATID);
			}
			else
				formatID.setSelection(CalibrationPayload.CUSTOM_RANGE_MIN_FORMATID);

			spnVersion.setSelection(0);
			// Same reason as below: the defaults set here are not user edits.
			_modified = false;
			return;
		}

		// Update the components.
		formatID.setSelection(_data.getFormatID());
		// Kept as text so saveData() can compare it with the spinner's current text.
		_givenFormatId = String.valueOf(_data.getFormatID()); // Used later to check if the id has been changed.
		spnVersion.setSelection(_data.getVersion());
		// Read the vendor defined data to the temporary array.
		if (_tempVendorData == null)
			_tempVendorData = new ArrayList<Byte>();
		else
			_tempVendorData.clear();
		
		if (_data.getVendorDefinedData() != null)
		{
			// Bytes are copied into the working list so Clear or Browse do not change the payload
			// until the user saves.
			for (Byte oneByte : _data.getVendorDefinedData())
				_tempVendorData.add(oneByte);
		}
		updateVendorDataComponents();
		// Reset after filling because the setSelection calls above may fire the modify listeners,
		// which set _modified; values loaded from the data must not count as user changes.
		_modified = false;
	}
	/**
	 * Builds all widgets and listeners. fillData() fills them with values afterwards.
	 */
	protected void createContents()
	{
		// APPLICATION_MODAL blocks input to the application's other windows while the editor is
		// open.
		shlEditCalibration = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.MIN);
		shlEditCalibration.addShellListener(new ShellAdapter()
		{
			@Override
			public void shellClosed(ShellEvent e)
			{
				// Runs for every close path, including the Cancel button and the title bar.
				// Setting doit to false keeps the window open.
				if (_modified)
				{
					MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing The 'Edit Calibration' Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the 'Calibration Modifier' window?");
					if (messageBox.open() != SWT.OK)
						e.doit = false;
				}
			}
		});
		shlEditCalibration.setImage(SWTResourceManager.getImage(CustomCalibrationEditor.class, "/resources/Intel.ico"));
		shlEditCalibration.setText("Calibration Modifier");
		GuiUtils.setGridLayoutToComposite(shlEditCalibration, 1);
		
		Group group = GuiUtils.addGroupToComposite("", shlEditCalibration, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1, 3);
		
		GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		formatID = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.FORMAT_ID_MAX_VALUE, shlEditCalibration, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		Label lbSpacer = GuiUtils.addLabelToComposite("", group, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		vesrionLabel = GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnVersion = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.VERSION_MAX_VALUE, shlEditCalibration, group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Group grpVendorDefinedData = GuiUtils.addGroupToComposite("Vendor-defined Data (Binary files only)", shlEditCalibration, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1, 1);
		
		lblDataStatus = GuiUtils.addLabelToComposite("No Data", grpVendorDefinedData, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		Composite compositeBusInfoButton = GuiUtils.addCompositeToComposite(grpVendorDefinedData, SWT.NONE, SWT.FILL, SWT.CENTER, false, false, 1, 1, 3);
		
		btnVenDataBrowse = GuiUtils.addButtonToComposite("Browse", "", compositeBusInfoButton, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		btnVenDataExport = GuiUtils.addButtonToComposite("Export", "", compositeBusInfoButton, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		btnClear = GuiUtils.addButtonToComposite("Clear", "", compositeBusInfoButton, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Composite compositeShellButton = GuiUtils.addCompositeToComposite(shlEditCalibration, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1, 2);
		
		Button btnSave = GuiUtils.addButtonToComposite("Save and Close", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeShellButton, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		
		btnVenDataBrowse.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				browseVendorData();
			}
		});

		btnVenDataExport.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				exportVendorData();
			}
		});

		btnClear.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if ((_tempVendorData != null) && (_tempVendorData.size() > 0))
				{
					// Check if the user wants to delete the vendor data (only if there are contents to delete).
					MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Clearing The Vendor Defined Data");
					messageBox.setMessage("You are about to clear the vendor defined data. Do you want to continue?");
					if (messageBox.open() != SWT.OK)
						return;

					// Delete the data.
					_tempVendorData.clear();
					updateVendorDataComponents();
					_modified = true;
				}
			}
		});

		formatID.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				_modified = true;
			}
		});
		spnVersion.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				_modified = true;
			}
		});

		// Save data and close.
		btnSave.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				saveData();
			}
		});

		// Cancel and close.
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				shlEditCalibration.close();
			}
		});

		// Set components default value and state.
		spnVersion.setSelection(0);
		btnVenDataExport.setEnabled(false);
		btnClear.setEnabled(false);

		// Set the minimal widths of the buttons and spinners.
		int spinnerMinWidth = (int) (GuiUtils.getButtonWidth(shlEditCalibration) * 1.5);
		// Spinners and the Save button get 1.5 button widths, other buttons one; with an 80-pixel
		// button width that is 120 and 80.
		int longButtonMinWidth = (int) (GuiUtils.getButtonWidth(shlEditCalibration) * 1.5);
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlEditCalibration);
		((GridData) formatID.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData) spnVersion.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData) btnVenDataBrowse.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData) btnVenDataExport.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData) btnClear.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData) btnSave.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData) btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
		
		((GridData) lbSpacer.getLayoutData()).widthHint = spinnerMinWidth;
		
		((GridLayout)compositeShellButton.getLayout()).marginHeight = 0;
		((GridLayout)compositeShellButton.getLayout()).marginWidth  = 0;
		
		((GridLayout)compositeBusInfoButton.getLayout()).marginHeight = 0;
		((GridLayout)compositeBusInfoButton.getLayout()).marginWidth  = 0;
		
		// The size is computed only after the minimum widths and margins are set, so the shell
		// fits them.
		shlEditCalibration.setSize(shlEditCalibration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Centering uses the final size and needs display set by open() first.
		shlEditCalibration.setLocation(GuiUtils.getMiddleLocation(shlEditCalibration, display));
	}
}
