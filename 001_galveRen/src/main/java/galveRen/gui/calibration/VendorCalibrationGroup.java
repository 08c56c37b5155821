/*
 * Builds an SWT group that loads any file's bytes into a byte list, clears that list, or writes it
 * back out to a file. The constructor lays out a status label over a row of Browse, Clear and
 * Export buttons, with Clear and Export starting disabled. Browse and Clear ask for confirmation
 * when the list already holds bytes, change the list, refresh the widgets through
 * updateVendorDataComponents, and set the modified flag. The owner reads and resets that flag with
 * getModified and setModified. Export only reads the list.
 */
package galveRen.gui.calibration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import galveRen.gui.GuiUtils;

public class VendorCalibrationGroup {
	
	/**
	 * Kept by reference, so loads and clears change the list the caller passed in, unless null was
	 * passed, in which case browseVendorData creates a list that only this group holds.
	 */
	private ArrayList<Byte> _tempVendorData;
	
	private Shell _shell;
	
	public Group grpVendorDefinedData;
	private Label lblDataStatus;
	private Button btnBrowse;
	private Button btnExport;
	private Button btnClear;
	
	/**
	 * Becomes true after a successful load or a confirmed clear and is never reset here, so the
	 * owner must call setModified(false) after saving.
	 */
	private Boolean _modified = false;
	

	/**
	 * Create the composite.
	 * @param parent
	 * @param tempVendorData
	 */
	public VendorCalibrationGroup(Shell parent, ArrayList<Byte> tempVendorData) {
		
		/* _shell parent used for any dialog box
		 * */
		_shell = parent;
		
		_tempVendorData = tempVendorData;
		
		grpVendorDefinedData = new Group(parent, SWT.NONE);
		grpVendorDefinedData.setText("Vendor-Defined Data");
		GuiUtils.setGridLayoutToComposite(grpVendorDefinedData, 3);
		
		lblDataStatus = new Label(grpVendorDefinedData, SWT.NONE);
		lblDataStatus.setText("No Data");
		// Spanning all three columns puts the label on its own row, leaving the three buttons on
		// the row below.
		lblDataStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		btnBrowse = new Button(grpVendorDefinedData, SWT.NONE);
		btnBrowse.setText("Browse");
		GridData gd_btnBrowse = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		btnBrowse.setLayoutData(gd_btnBrowse);
		// The hint is set after setLayoutData but still applies, because the button holds this
		// same GridData object and reads it when laid out.
		gd_btnBrowse.widthHint = GuiUtils.getButtonWidth(parent);
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseVendorData();
			}
		});
		
		btnClear = new Button(grpVendorDefinedData, SWT.NONE);
		// The constructor never calls updateVendorDataComponents, so if the list already holds
		// bytes the owner must call it to enable Clear and Export.
		btnClear.setEnabled(false);
		btnClear.setText("Clear");
		GridData gd_btnClear = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		btnClear.setLayoutData(gd_btnClear);
		gd_btnClear.widthHint = GuiUtils.getButtonWidth(parent);
		btnClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With an empty or null list a click does nothing: no dialog, and the modified
				// flag is unchanged.
				if(_tempVendorData != null && _tempVendorData.size() > 0){
					// Display a confirmation dialog
					MessageBox messageBox = new MessageBox(_shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Clearing The Vendor Defined Data");
					messageBox.setMessage("You are about to clear the vendor defined data. Do you want to continue?");
					int buttonID = messageBox.open();
					// Cancel or closing the dialog both return something other than OK, so the
					// data is kept.
					if(buttonID != SWT.OK){
						return;
					}
					// Clear the data
					_tempVendorData.clear();
					updateVendorDataComponents();
					_modified = true;
				}
			}
		});
		
		btnExport = new Button(grpVendorDefinedData, SWT.NONE);
		btnExport.setEnabled(false);
		btnExport.setText("Export");
		GridData gd_btnExport = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		btnExport.setLayoutData(gd_btnExport);
		gd_btnExport.widthHint = GuiUtils.getButtonWidth(parent);
		btnExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportVendorData();
			}
		});

	}
	
	
	/**
	 * Asks before replacing existing data, then replaces the list's contents with every byte of
	 * the chosen file.
	 */
	public void browseVendorData(){
		
		if(_tempVendorData != null && _tempVendorData.size() > 0){
			// Display a confirmation dialog
			MessageBox messageBox = new MessageBox(_shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
			messageBox.setText("Loading New Vendor Defined Data");
			messageBox.setMessage("Loading new data will override the old one. Do you want to continue?");
			int buttonID = messageBox.open();
			if(buttonID != SWT.OK){
				return;
			}		
		}
		
		if(_tempVendorData == null){
			_tempVendorData = new ArrayList<Byte>();
		}
		
		FileDialog fd = new FileDialog(_shell, SWT.OPEN);
		fd.setText("Import Vendor Data");
		fd.setFilterPath("C:/");
		String[] filterExt = { "*.*" };
		fd.setFilterExtensions(filterExt);
		String path = fd.open();
		
		// A null path means the user cancelled the dialog, so nothing changes.
		if(path == null || path.isEmpty()){
			return;
		}
		
		try {
			byte[] binaryData = Files.readAllBytes(Paths.get(path));
			// The list is cleared only after the whole file has been read, so a failed read leaves
			// the earlier data in place.
			_tempVendorData.clear();
			
			// A file of n bytes gives a list of size n. An empty file gives an empty list, so the
			// status shows No Data even though the modified flag is set.
			for(int i = 0; i < binaryData.length; i++){
				_tempVendorData.add(binaryData[i]);
			}
			
		} catch (IOException e) {
			MessageBox loadFailedDialog = new MessageBox(_shell, SWT.ICON_ERROR | SWT.OK);
			loadFailedDialog.setText("Loading Failed");
			loadFailedDialog.setMessage("The loading of the new data failed");
			loadFailedDialog.open();
			// Returning here skips the widget refresh and leaves the modified flag unchanged.
			return;
		}
		
		updateVendorDataComponents();
		
		_modified = true;
	}
	
	/* 
	 * this function prompt the user to export the vendor data
	 * */
	public void exportVendorData(){
		
		/* if no data to export then return 
		 * */
		if(_tempVendorData == null || _tempVendorData.size() == 0){
			return;
		}
		
		/* get the path from the user
		 * */
		FileDialog fd = new FileDialog(_shell, SWT.SAVE);
		fd.setText("Export Vendor Data");
		fd.setFilterPath("C:/");
		String[] filterExt = { "*.*" };
		fd.setFilterExtensions(filterExt);
		String path = fd.open();
		
		/* if path is empty then return 
		 * */
		if(path == null || path.isEmpty()){
			return;
		}
		
		/* write the vendor data to the file 
		 * */
		byte[] toWrite = new byte[_tempVendorData.size()];
		
		for(int i = 0; i < toWrite.length; i++){
			toWrite[i] = _tempVendorData.get(i);
		}
		
		try {
			// With no open options, Files.write creates the file or truncates an existing one
			// before writing.
			Files.write(Paths.get(path), toWrite);
		} catch (IOException e) {
			MessageBox messageBox = new MessageBox(_shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Exporting Vendor Data");
			messageBox.setMessage("Exporting The Vendor Data Failed");
			messageBox.open();
		}
		
	}
	
	
	/**
	 * The label and the Clear and Export buttons follow the data: any bytes enable them, while
	 * null or empty disables them.
	 */
	public void updateVendorDataComponents(){
		//update the components on the group based on the status of _tempVendorData arraylist
		
		if(_tempVendorData != null && _tempVendorData.size() > 0){
			lblDataStatus.setText("Contains Data");
			btnExport.setEnabled(true);
			btnClear.setEnabled(true);
		}
		else{
			lblDataStatus.setText("No Data");
			btnExport.setEnabled(false);
			btnClear.setEnabled(false);
		}
		
	}
	
	/**
	 * Enabling turns on Clear and Export even when the list is empty, so call
	 * updateVendorDataComponents afterwards to set them from the data again.
	 */
	public void setEnablment(boolean enabled){
		grpVendorDefinedData.setEnabled(enabled);
		lblDataStatus.setEnabled(enabled);
		btnBrowse.setEnabled(enabled);
		btnClear.setEnabled(enabled);
		btnExport.setEnabled(enabled);
	}

	public boolean getModified() {
		return _modified;
	}

	public void setModified(boolean modified) {
		this._modified = modified;
	}

	
}
