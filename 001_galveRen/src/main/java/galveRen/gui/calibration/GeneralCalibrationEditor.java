/*
 * Presents a modal window for editing one sensor calibration payload: a 3x3 scaling and rotation
 * matrix, a three-value offset, a 3x3 axis mapping of -1/0/1 entries, a read-only format ID and a
 * block of vendor bytes. open() builds the widgets with createContents() and copies the payload,
 * or identity defaults when there is none, into them with fillData(). It then runs the event loop
 * until the shell is disposed. Every edit sets the shared _modified flag, which the close handler
 * checks before discarding changes. saveData() validates the inputs, writes them into the existing
 * payload or a new one, notifies the opener, clears the flag and closes; vendor bytes stay in the
 * working list _tempVendorData until then and can be loaded from or exported to a file.
 */
package galveRen.gui.calibration;

import Jama.Matrix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.payloads.calibrations.GeneralCalibrationPayload;

import resources.CustomSpinner;
import resources.DoubleHolder;

/* This class is used for editing the general calibration values, i.e. the scaling and rotation matrix, the offset, the axis mapping and the vendor defined data. */
public class GeneralCalibrationEditor implements CalibrationEditor{
	//number of digits displayed for the matrix values
	private final static int DOUBLE_PRECISION = 4;
	
	//controls
	protected Shell shlEditCalibration;
	/**
	 * Disabled text field for the format ID; saveData parses its text back to an integer.
	 */
	private Text formatID;
	private Display display;
	/**
	 * Working copy of the vendor-defined bytes, edited by browse and clear and handed to the
	 * payload on save; it stays null until browseVendorData, fillData or saveData first allocates
	 * it.
	 */
	private ArrayList<Byte> _tempVendorData = null;
	
	//variables to keep track of the changes
	private CalibrationEditorOpener _parent = null;
	/**
	 * Sensor this calibration belongs to; it selects the offset units and is handed to the opener
	 * when a new calibration is added. Null is allowed and gives no units.
	 */
	private Sensor _sensor = null;
	/**
	 * Unsaved-changes flag: set by every modify listener and by a vendor-data load or clear, reset
	 * after fillData and after a successful save; the shell close handler asks for confirmation
	 * while it is true.
	 */
	private boolean _modified = false;
	/**
	 * Payload being edited; null means the window starts from identity defaults, and saveData
	 * creates a new payload and then stores it here.
	 */
	private GeneralCalibrationPayload _data = null;
	/**
	 * Scaling and rotation matrix cells, named matRC by row then column; createContents limits
	 * each to -10..10 with DOUBLE_PRECISION digits.
	 */
	private DoubleHolder mat33;
	private DoubleHolder mat23;
	private DoubleHolder mat13;
	private DoubleHolder mat12;
	private DoubleHolder mat22;
	private DoubleHolder mat32;
	private DoubleHolder mat31;
	private DoubleHolder mat21;
	private DoubleHolder mat11;
	/**
	 * Offset spinners, one per axis, covering the full int range once createContents sets their
	 * minimum.
	 */
	private CustomSpinner offsetX;
	private CustomSpinner offsetY;
	private CustomSpinner offsetZ;
	/**
	 * Axis mapping spinners limited to -1..1; the first letter is the row (the "X =", "Y =", "Z ="
	 * label) and the second the column, matching the order saveData uses for the matrix and for
	 * the XX..ZZ keys.
	 */
	private CustomSpinner zx;
	private CustomSpinner zy;
	private CustomSpinner zz;
	private CustomSpinner yz;
	private CustomSpinner yy;
	private CustomSpinner yx;
	private CustomSpinner xx;
	private CustomSpinner xy;
	private CustomSpinner xz;
	/**
	 * Vendor-data buttons; Export and Clear are enabled only while _tempVendorData holds bytes, as
	 * set by updateVendorDataComponents.
	 */
	private Button btnVenDataBrowse;
	private Button btnVenDataExport;
	private Label lblDataStatus;
	private Button btnClear;
	private Label lblX_1;
	private Label lblY;
	private Label lblZ;
	private Label lblX_2;
	private Label lblY_1;
	private Label lblZ_1;

	//main is used for testing
	public static void main(String[] args){
		// Test entry point: with a null parent, payload and sensor the window shows identity
		// defaults and no offset units, and saving only closes it without notifying anyone.
		try {
			GeneralCalibrationEditor window = new GeneralCalibrationEditor(null, null, null);
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//C'tor - the most important stuff is the data
	public GeneralCalibrationEditor(CalibrationEditorOpener parent, GeneralCalibrationPayload data, Sensor sensor) {
		// Only stores references; no widgets exist until open() is called. Parent and sensor may
		// be null, as main shows.
		_parent = parent;
		_data = data;
		_sensor = sensor;
	}
	
	//opens the editor
	@Override
	public void open() {		
		// Order matters: fillData writes into widgets that createContents allocates, so it must
		// run after it and before the shell is shown.
		display = Display.getDefault();
		createContents();
		
		//fill the data from the class
		fillData();
		
		//open window
		shlEditCalibration.open();
		shlEditCalibration.layout();
		// Blocking event loop: open() does not return until the shell is disposed, either by a
		// successful save or by an accepted close.
		while (!shlEditCalibration.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	//exports the vendor data to a binary file
	public void exportVendorData() {
		// Nothing to export when no bytes are loaded; the Export button is disabled in that state
		// as well.
		if(_tempVendorData == null || _tempVendorData.size() == 0) {
			return;
		}
		
		//open the standard choose file window
		FileDialog fd = new FileDialog(shlEditCalibration, SWT.SAVE);
		fd.setText("Export Vendor Data");
		fd.setFilterPath("C:/");
		String[] filterExt = { "*.*" };
		fd.setFilterExtensions(filterExt);
		// The dialog returns null when cancelled.
		String path = fd.open();
		
		//if didn't choose any path, return
		if(path == null || path.isEmpty()) {
			return;
		}
		
		//convert the vendor data array to byte array
		byte[] toWrite = new byte[_tempVendorData.size()];
		
		//convert arraylist to array
		for(int i=0;i<toWrite.length;i++) {
			// Unboxes each Byte into the primitive array Files.write needs; for example a
			// 3-element list becomes a 3-byte file, replacing any existing file at that path.
			toWrite[i] = _tempVendorData.get(i);
		}
		
		//actually write the file
		try{
			Files.write(Paths.get(path), toWrite);
		}catch(IOException e) {
			// A failed write only shows an error; the bytes in memory are kept.
			MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Exporting Vendor Data");
			messageBox.setMessage("Exporting The Vendor Data Failed");
			messageBox.open();
		}
	}
	
	//this function is used by the opener, to identify this editor as belonging to a general calibration
	@Override
	public String getCalibrationFormatName() {
		// The same constant string for every instance, whatever payload is loaded.
		return "Intel 3D Motion Sensor Calibration";
	}
	
	//Browse for a binary file containing vendor data, includes a check whether the array list already contains some data.
	public void browseVendorData() {
		// Replacing existing bytes needs confirmation; Cancel leaves both the list and the
		// modified flag untouched.
		if(_tempVendorData != null && _tempVendorData.size() > 0) {
			MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
			messageBox.setText("Loading New Vendor Defined Data");
			messageBox.setMessage("Loading new data will override the old one. Do you want to continue?");
			if(messageBox.open() != SWT.OK) {
				return;
			}
		}
		
		// Allocated before the dialog opens, so a cancelled dialog still leaves an empty, non-null
		// list behind.
		if(_tempVendorData == null) {
			_tempVendorData = new ArrayList<Byte>();
		}
		
		//open the choose file dialog
		FileDialog fd = new FileDialog(shlEditCalibration, SWT.OPEN);
		fd.setText("Import Vendor Data");
		fd.setFilterPath("C:/");
		String[] filterExt = { "*.*" };
		fd.setFilterExtensions(filterExt);
		String path = fd.open();
		
		//if didn't get any path, return
		if(path == null || path.isEmpty()) {
			return;
		}
		
		//reads all the byes from the file
		try{
			// The whole file is read into memory first, and the old list is cleared only after the
			// read succeeds, so a failed read keeps the previous bytes. An empty file yields an
			// empty list, which updateVendorDataComponents shows as "No Data".
			byte[] binaryData = Files.readAllBytes(Paths.get(path));
			
			//clear the old data
			_tempVendorData.clear();
			
			//add the bytes into the array list
			for(int i=0;i<binaryData.length;i++) {
				_tempVendorData.add(binaryData[i]);
			}
		}catch(IOException e) {
			MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Loading Failed");
			messageBox.setMessage("The loading of the new data failed");
			messageBox.open();
			// Returns before the status update and before marking the window modified, since
			// nothing changed.
			return;
		}
		
		//update components state
		updateVendorDataComponents();
		// A load counts as an edit, so closing without saving now asks for confirmation.
		_modified = true;
	}
	
	//updates which buttons are enabled and the display text depending on the state of the array list
	public void updateVendorDataComponents() {
		// A null list and an empty list are treated the same: "No Data" with Export and Clear
		// disabled. It must be called after any change to _tempVendorData, because these widgets
		// do not watch the list.
		if(_tempVendorData != null && _tempVendorData.size() > 0) {
			lblDataStatus.setText("Contains Data");
			btnVenDataExport.setEnabled(true);
			btnClear.setEnabled(true);
		} else {
			lblDataStatus.setText("No Data");
			btnVenDataExport.setEnabled(false);
			btnClear.setEnabled(false);
		}
	}
	
	//checks the global inputted data
	public void checkInput() {
		//check the matrix isn't zeroed at any line
		if((mat11.getValue() == 0 && mat12.getValue() == 0 && mat13.getValue() == 0) 
				|| (mat21.getValue() == 0 && mat22.getValue() == 0 && mat23.getValue() == 0) 
				|| (mat31.getValue() == 0 && mat32.getValue() == 0 && mat33.getValue() == 0)) {
			// A row is rejected only when all three of its cells are exactly zero; for example row
			// 2 = (0, 0, 0) throws here, while (0, 0.0001, 0) passes. saveData shows this
			// exception message to the user.
			throw new RuntimeException("The scaling matrix cannot hold a line of zeros");
		}
		
		//check the axis mapping doesn't have a row with all zeros
		if((xx.getSelection() == 0 && xy.getSelection() == 0 && xz.getSelection() == 0) 
				|| (yx.getSelection() == 0 && yy.getSelection() == 0 && yz.getSelection() == 0) 
				|| (zx.getSelection() == 0 && zy.getSelection() == 0 && zz.getSelection() == 0)) {
			// The same all-zero-row rule for the axis mapping; columns are not checked here, and
			// the fuller row-and-column check runs later in saveData through isValidAxisMapping.
			throw new RuntimeException("The axis mapping matrix cannot hold a line of zeros");
		}
	}
	
	//this function stores all the new values in the calibration entry
	public void saveData() { 
		// Records whether the payload is created here, so the opener is asked to attach it to the
		// sensor only in that case.
		boolean newCalibration = false;
		try{
			// Hard errors: a zero row stops the save with an error box and leaves the window open
			// with all its edits.
			checkInput();
		}catch(Exception e){
			MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("Invalid Input");
			messageBox.setMessage(e.getMessage());
			messageBox.open();
			return;
		}
		
		//create a new payload if needed
		GeneralCalibrationPayload data = _data;
		// With no payload a fresh one is filled; otherwise the existing payload is changed in
		// place, one setter at a time.
		if(_data == null) {
			data = new GeneralCalibrationPayload();
			newCalibration = true;
		}
		
		//set the format ID
		data.setFormatID(Integer.valueOf(formatID.getText()));
		
		// Row-major copy of the matrix cells, in the Jama Matrix form that the payload's validity
		// check takes.
		double[][] matrix = {
								{mat11.getValue(), mat12.getValue(), mat13.getValue()},
								{mat21.getValue(), mat22.getValue(), mat23.getValue()},
								{mat31.getValue(), mat32.getValue(), mat33.getValue()}
		};
		//check validity of the matrix
		if(!GeneralCalibrationPayload.isValidScalingMatrix(new Matrix(matrix))) {
			// Soft warning: OK keeps saving the questionable matrix, while Cancel returns to the
			// window without closing.
			MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
			messageBox.setText("Bad Scaling and Rotation Matrix Values");
			messageBox.setMessage("The values you entered in the Scaling and Rotation Matrix could not have been outputted by Intel's Calibration Tool. An invalid matrix will result in data loss.\n\nWe recommend that you click Cancel and double-check the values.");
			if(messageBox.open() != SWT.OK) {
				return;
			}
		}
		
		// Spinner integers are widened to double for the Jama Matrix; the identity default, with 1
		// on the diagonal, is one arrangement that meets the rule stated in the message below.
		double[][] axisMappingMatrix = {
								{xx.getSelection(), xy.getSelection(), xz.getSelection()},
								{yx.getSelection(), yy.getSelection(), yz.getSelection()},
								{zx.getSelection(), zy.getSelection(), zz.getSelection()}
		};
		//check the axis mapping matrix is valid
		if(!GeneralCalibrationPayload.isValidAxisMapping(new Matrix(axisMappingMatrix))) {
			// Like the matrix warning, OK proceeds with the invalid mapping and Cancel returns to
			// editing.
			MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
			messageBox.setText("Bad Axis Mapping Values");
			messageBox.setMessage("The values you entered in the axis mapping matrix are invalid and will result in data loss. Each row and column in the matrix must contain two elements equal to 0 and one element equal to 1 or -1.\n\nClick Cancel to return to the window and fix the issue.");
			if(messageBox.open() != SWT.OK) {
				return;
			}
		}
		
		//collect the fractional matrix values
		HashMap<String, Double> matrixValues = new HashMap<String, Double>();
		
		//set all the matrix values
		matrixValues.put("Mat11", mat11.getValue());
		matrixValues.put("Mat12", mat12.getValue());
		matrixValues.put("Mat13", mat13.getValue());
		
		matrixValues.put("Mat21", mat21.getValue());
		matrixValues.put("Mat22", mat22.getValue());
		matrixValues.put("Mat23", mat23.getValue());
		
		matrixValues.put("Mat31", mat31.getValue());
		matrixValues.put("Mat32", mat32.getValue());
		matrixValues.put("Mat33", mat33.getValue());		
		// The keys Mat11..Mat33 are the ones fillData reads back, so renaming a key on only one
		// side makes that cell reload as 0.0.
		data.setFractionalMatrix(matrixValues);
		
		
		// Offsets are written into the map returned by getOffset() rather than through a setter,
		// under the OffsetX/Y/Z keys that fillData reads.
		data.getOffset().put("OffsetX", offsetX.getSelection());
		data.getOffset().put("OffsetY", offsetY.getSelection());
		data.getOffset().put("OffsetZ", offsetZ.getSelection());
		
		//send it anyway, even if it's wrong
		HashMap<String, Integer> axisMapping = new HashMap<String, Integer>();
		// Keys XX..ZZ mirror the spinner names and the keys fillData reads from
		// getAxisMappingTable().
		axisMapping.put("XX", xx.getSelection());
		axisMapping.put("XY", xy.getSelection());
		axisMapping.put("XZ", xz.getSelection());
		axisMapping.put("YX", yx.getSelection());
		axisMapping.put("YY", yy.getSelection());
		axisMapping.put("YZ", yz.getSelection());
		axisMapping.put("ZX", zx.getSelection());
		axisMapping.put("ZY", zy.getSelection());
		axisMapping.put("ZZ", zz.getSelection());
		
		//set the axis mapping
		try{
			// If the payload throws here, the method returns without a message: the window stays
			// open, the opener is not notified, and the values set above remain on an existing
			// payload.
			data.setAxisMapping(axisMapping);
		}catch(Exception e) {
			//the payload rejected the mapping, abort the save
			e.printStackTrace();
			return;
		}		
		
		//set vendor defined data
		if(_tempVendorData == null) {
			_tempVendorData = new ArrayList<Byte>();
		}
		// A non-null list is always handed over; with no vendor bytes the payload receives an
		// empty list.
		data.setVendorDefinedData(_tempVendorData);
		
		//in case we have a parent, make sure to update the GUI and mark the file as modified 
		if(_parent != null) {
			
			//in case it's a new one we turn it into the calibration of that sensor
			if(newCalibration) {
				// Only a newly created payload is registered for the sensor; for an existing
				// payload only the refresh and modified calls follow.
				_parent.addNewCalibration(_sensor, data);
			}
			_parent.refreshCalibrationData();
			_parent.setModified();	
		}
		
		//close the window
		_data = data;
		// Clearing the flag before close() keeps the close handler from asking about changes that
		// were just saved.
		_modified = false;
		shlEditCalibration.close();
	}
	
	//fill global data into the GUI
	public void fillData() {
		// Without a payload the widgets get identity defaults: format ID 0, an identity matrix,
		// zero offsets and an X to X, Y to Y, Z to Z mapping. The vendor list is not touched, so
		// the status label keeps its initial "No Data".
		if(_data == null) {
			//fill defaults
			formatID.setText("0");
			mat11.setValue(1.0);
			mat12.setValue(0.0);
			mat13.setValue(0.0);
			
			mat21.setValue(0.0);
			mat22.setValue(1.0);
			mat23.setValue(0.0);
			
			mat31.setValue(0.0);
			mat32.setValue(0.0);
			mat33.setValue(1.0);
			
			offsetX.setSelection(0);
			offsetY.setSelection(0);
			offsetZ.setSelection(0);
			
			xx.setSelection(1);
			xy.setSelection(0);
			xz.setSelection(0);
			
			yx.setSelection(0);
			yy.setSelection(1);
			yz.setSelection(0);
			
			zx.setSelection(0);
			zy.setSelection(0);
			zz.setSelection(1);
			
			// Resetting the flag makes the filled values count as unchanged, even if the setters
			// above fired the modify listeners.
			_modified = false;
			return;
		}
		
		//fill the text inputs from the class
		formatID.setText(String.valueOf(_data.getFormatID()));
		
		//fill the matrix inputs from the class
		mat11.setValue(_data.getFractionalMatrix().getOrDefault("Mat11", 0.0));
		// Missing keys fall back to 0.0, so a payload without matrix entries shows an all-zero
		// matrix, which checkInput refuses to save until each row has a non-zero cell.
		mat12.setValue(_data.getFractionalMatrix().getOrDefault("Mat12", 0.0));
		mat13.setValue(_data.getFractionalMatrix().getOrDefault("Mat13", 0.0));
		
		mat21.setValue(_data.getFractionalMatrix().getOrDefault("Mat21", 0.0));
		mat22.setValue(_data.getFractionalMatrix().getOrDefault("Mat22", 0.0));
		mat23.setValue(_data.getFractionalMatrix().getOrDefault("Mat23", 0.0));
		
		mat31.setValue(_data.getFractionalMatrix().getOrDefault("Mat31", 0.0));
		mat32.setValue(_data.getFractionalMatrix().getOrDefault("Mat32", 0.0));
		mat33.setValue(_data.getFractionalMatrix().getOrDefault("Mat33", 0.0));
		
		//fill the offsets
		offsetX.setSelection(_data.getOffset().getOrDefault("OffsetX", 0));
		// The same fallback applies to offsets: a missing key shows as 0.
		offsetY.setSelection(_data.getOffset().getOrDefault("OffsetY", 0));
		offsetZ.setSelection(_data.getOffset().getOrDefault("OffsetZ", 0));
		
		//fill the axis mapping
		xx.setSelection(_data.getAxisMappingTable().getOrDefault("XX", 0));
		// A missing mapping key reads as 0, so an empty table gives all-zero rows that checkInput
		// rejects on save.
		xy.setSelection(_data.getAxisMappingTable().getOrDefault("XY", 0));
		xz.setSelection(_data.getAxisMappingTable().getOrDefault("XZ", 0));
		
		yx.setSelection(_data.getAxisMappingTable().getOrDefault("YX", 0));
		yy.setSelection(_data.getAxisMappingTable().getOrDefault("YY", 0));
		yz.setSelection(_data.getAxisMappingTable().getOrDefault("YZ", 0));	
		
		zx.setSelection(_data.getAxisMappingTable().getOrDefault("ZX", 0));
		zy.setSelection(_data.getAxisMappingTable().getOrDefault("ZY", 0));
		zz.setSelection(_data.getAxisMappingTable().getOrDefault("ZZ", 0));
		
		//filling vendor data
		if(_tempVendorData == null) {
			// The working list is rebuilt from the payload on each fill, so bytes from an earlier
			// browse are dropped; a null vendor list in the payload leaves it empty.
			_tempVendorData = new ArrayList<Byte>();
			
		}
		_tempVendorData.clear();
		
		if(_data.getVendorDefinedData() != null) {
			for(Byte oneByte : _data.getVendorDefinedData()) {
				_tempVendorData.add(oneByte);
			}
		}
		// Must follow the copy so the status label and the Export and Clear buttons reflect the
		// loaded bytes.
		updateVendorDataComponents();
		_modified = false;
	}
	
	//this function is used to find the physical units for these outputs based on the sensor's type
	public String getOffsetUnits() {
		// A null sensor means no units, and the caller then leaves the parenthesised suffix out of
		// the offset group title.
		if(_sensor == null) {
			return "";
		}
		
		// Only the three listed type IDs map to a unit string; any other ID falls through to the
		// empty string.
		switch(_sensor.getLuid().getSensorTypeId()) {
		case 118:
			return "10^-5 dps";
		
		case 115:
			return "microg\u2080";
			
		case 527:
			return "microGauss";
		}
		
		return "";
	}

	/**
	 * Builds the shell and every widget, wires the listeners and sizes the window; it must run
	 * before fillData, which assumes all widget fields are set, and open() calls it once.
	 */
	protected void createContents() {
		shlEditCalibration = new Shell(SWT.CLOSE | SWT.MIN | SWT.TITLE | SWT.APPLICATION_MODAL);
		// Runs on every close request, including the Cancel button and the title-bar close;
		// setting doit to false vetoes the close and keeps the window and its edits.
		shlEditCalibration.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				//ask for confirmation before closing with unsaved changes
				if(_modified) {
					MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
					messageBox.setText("Closing The 'Edit Calibration' Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to close the 'Calibration Modifier' window?");
					
					if(messageBox.open() != SWT.OK) {
						e.doit = false;
						return;
					}
				}
			}
		});
		shlEditCalibration.setImage(SWTResourceManager.getImage(GeneralCalibrationEditor.class, "/resources/Intel.ico"));
		shlEditCalibration.setText("Calibration Modifier");
		GuiUtils.setGridLayoutToComposite(shlEditCalibration, 1);
		
		Group group = GuiUtils.addGroupToComposite("", shlEditCalibration, SWT.NONE, SWT.FILL, SWT.FILL, true, false, 1, 1, 2);
		
		Label lblCalibrationFormatId = GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		formatID = GuiUtils.addTextToComposite(group, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		// Holds, in this order, the matrix group, a "+" label and the offset group, so the layout
		// reads as matrix plus offset.
		Group grpScaling = GuiUtils.addGroupToComposite("Scaling and Rotation", shlEditCalibration, SWT.NONE, SWT.FILL, SWT.FILL, true, false, 1, 1, 3);
		
		Group grpMatrix = GuiUtils.addGroupToComposite("Matrix", grpScaling, SWT.NONE, SWT.FILL, SWT.FILL, true, false, 1, 1, 3);
		
		// The nine cells are added in row-major order (11, 12, 13, 21 and so on) to the matrix
		// group, so creation order decides each cell's place in the grid.
		mat11 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat12 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat13 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat21 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat22 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat23 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat31 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat32 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		mat33 = GuiUtils.addDoubleHolderToComposite(-10, 10, DOUBLE_PRECISION, shlEditCalibration, grpMatrix, SWT.BORDER, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		
		
		Label label = GuiUtils.addLabelToComposite("+", grpScaling, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		// getOffsetUnits() is called twice; empty units give the plain title "Offset", and sensor
		// type 527 gives "Offset (microGauss)".
		Group grpOffset = GuiUtils.addGroupToComposite("Offset" + (getOffsetUnits().length() > 0 ? " (" + getOffsetUnits() + ")" : ""), grpScaling, SWT.NONE, SWT.FILL, SWT.FILL, true, false, 1, 1, 1);
		
		// Paired with setMinimum(Integer.MIN_VALUE) further down, so an offset can take any int
		// value.
		offsetX = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shlEditCalibration, grpOffset, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		offsetY = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shlEditCalibration, grpOffset, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		offsetZ = GuiUtils.addCustomSpinnerToComposite(Integer.MAX_VALUE, shlEditCalibration, grpOffset, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Group grpAxisMapping = GuiUtils.addGroupToComposite("Axis Mapping", shlEditCalibration, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1, 1);
		
		Composite composite = GuiUtils.addCompositeToComposite(grpAxisMapping, SWT.NONE, SWT.CENTER, SWT.CENTER, true, true, 1, 3, 4);
		
		// The empty label fills the top-left cell so the X, Y and Z headers line up above the
		// three spinner columns, with each following row starting with its "X =", "Y =" or "Z ="
		// label.
		GuiUtils.addLabelToComposite("", composite, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		lblX_2 = GuiUtils.addLabelToComposite("X", composite, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		lblY_1 = GuiUtils.addLabelToComposite("Y", composite, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		lblZ_1 = GuiUtils.addLabelToComposite("Z", composite, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		lblX_1 = GuiUtils.addLabelToComposite("X =", composite, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		// The limit of 1 passed here and the minimum of -1 set further down restrict each mapping
		// entry to -1, 0 or 1.
		xx = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		xy = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		xz = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		lblY = GuiUtils.addLabelToComposite("Y =", composite, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		yx = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		yy = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		yz = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		lblZ = GuiUtils.addLabelToComposite("Z =", composite, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		
		zx = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		zy = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		zz = GuiUtils.addCustomSpinnerToComposite(1, shlEditCalibration, composite, SWT.BORDER, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Group grpVendorDefinedData = GuiUtils.addGroupToComposite("Vendor-Defined Data", shlEditCalibration, SWT.NONE, SWT.FILL, SWT.CENTER, true, false, 1, 1, 1);
		
		// Starts as "No Data"; updateVendorDataComponents rewrites it after each fill, load or
		// clear.
		lblDataStatus = GuiUtils.addLabelToComposite("No Data", grpVendorDefinedData, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		
		Composite compositeVendorDefined = GuiUtils.addCompositeToComposite(grpVendorDefinedData, SWT.NONE, SWT.LEFT, SWT.CENTER, true, true, 1, 3, 3);
		
		btnVenDataBrowse = GuiUtils.addButtonToComposite("Browse", "", compositeVendorDefined, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		btnVenDataExport = GuiUtils.addButtonToComposite("Export", "", compositeVendorDefined, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		btnClear = GuiUtils.addButtonToComposite("Clear", "", compositeVendorDefined, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Composite compositeButton = GuiUtils.addCompositeToComposite(shlEditCalibration, SWT.NONE, SWT.RIGHT, SWT.CENTER, true, true, 1, 3, 3);
		
		Button btnSave = GuiUtils.addButtonToComposite("Save and Close", "", compositeButton, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		
		Button btnCancel = GuiUtils.addButtonToComposite("Cancel", "", compositeButton, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1, 1);

		//added listeners
		//save listener
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The window stays open on an input error or a cancelled warning and closes only
				// when the save completes.
				saveData();
			}
		});
		
		//cancel listener
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// close() goes through the shellClosed handler, so Cancel with unsaved edits also
				// asks for confirmation.
				shlEditCalibration.close();
			}
		});
		
		//browse button
		btnVenDataBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseVendorData();
			}
		});
		
		//export button
		btnVenDataExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportVendorData();
			}
		});
		
		// Export and Clear start disabled; the updateVendorDataComponents call in fillData enables
		// them when the payload has vendor bytes.
		btnVenDataExport.setEnabled(false);

		//clear button
		btnClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing an already empty list does nothing and leaves the flag unchanged;
				// otherwise it needs confirmation, then empties the list, refreshes the buttons
				// and marks the window modified.
				if(_tempVendorData != null && _tempVendorData.size() > 0) {
					MessageBox messageBox = new MessageBox(shlEditCalibration, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
					messageBox.setText("Clearing The Vendor Defined Data");
					messageBox.setMessage("You are about to clear the vendor defined data. Do you want to continue?");
					if(messageBox.open() != SWT.OK) {
						return;
					}
					_tempVendorData.clear();
					updateVendorDataComponents();
					_modified = true;
				}
			}
		});
		
		btnClear.setEnabled(false);
		
		//everthing has a listener to see when it's been modified
		xx.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// All twenty-two modify listeners here do the same thing: an edit to any matrix
				// cell, offset, mapping entry or the format ID marks the window as unsaved.
				_modified = true;
			}
		});
		
		xy.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		xz.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		yx.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		yy.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		yz.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		zx.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		zy.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		zz.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		offsetX.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		offsetY.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		offsetZ.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat31.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat32.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat33.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat21.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat22.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat23.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat11.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat12.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		mat13.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		formatID.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				_modified = true;
			}
		});
		
		// The format ID field and its label are disabled, so the user can see the ID but only code
		// changes it.
		formatID.setEnabled(false);
		mat11.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat12.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat13.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		label.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat23.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat22.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		xx.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		xy.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		xz.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		yx.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		yy.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		yz.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		zx.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		zy.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		zz.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		offsetX.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		offsetY.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		offsetZ.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat31.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat32.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat33.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		mat21.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		xx.setMinimum(-1);
		xy.setMinimum(-1);
		xz.setMinimum(-1);
		yx.setMinimum(-1);
		yy.setMinimum(-1);
		yz.setMinimum(-1);
		zx.setMinimum(-1);
		zy.setMinimum(-1);
		zz.setMinimum(-1);
		offsetX.setMinimum(Integer.MIN_VALUE);
		offsetY.setMinimum(Integer.MIN_VALUE);
		offsetZ.setMinimum(Integer.MIN_VALUE);
		lblCalibrationFormatId.setEnabled(false);
		((GridLayout)compositeVendorDefined.getLayout()).marginWidth = 0;
		((GridLayout)compositeVendorDefined.getLayout()).marginHeight = 0;
		
		((GridLayout)compositeButton.getLayout()).marginWidth = 0;
		((GridLayout)compositeButton.getLayout()).marginHeight = 0;
		
		//set minimum sizes for fields and buttons, relative to the standard button width
		int spinnerMinWidth = (int)(GuiUtils.getButtonWidth(shlEditCalibration) * 0.5);
		// Minimum widths scale with the platform button width; for example a button width of 80
		// gives spinners 40, the format ID field 144, the Save button 120 and the other buttons 80
		// pixels.
		int textMinWidth = (int)(GuiUtils.getButtonWidth(shlEditCalibration) * 1.8);
		int longButtonMinWidth = (int)(GuiUtils.getButtonWidth(shlEditCalibration) * 1.5);
		int shortButtonMinWidth = GuiUtils.getButtonWidth(shlEditCalibration);
		
		((GridData)xx.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)xy.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)xz.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)yx.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)yy.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)yz.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)zx.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)zy.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)zz.getLayoutData()).minimumWidth = spinnerMinWidth;
		((GridData)btnVenDataBrowse.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)btnVenDataExport.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)btnClear.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)btnSave.getLayoutData()).minimumWidth = longButtonMinWidth;
		((GridData)btnCancel.getLayoutData()).minimumWidth = shortButtonMinWidth;
		((GridData)formatID.getLayoutData()).minimumWidth = textMinWidth;
		
		// The size is the layout's preferred size computed after all minimum widths are set, so
		// the window fits its contents; it is then placed at the location that
		// GuiUtils.getMiddleLocation computes.
		shlEditCalibration.setSize(shlEditCalibration.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlEditCalibration.setLocation(GuiUtils.getMiddleLocation(shlEditCalibration, display));
	}
}
