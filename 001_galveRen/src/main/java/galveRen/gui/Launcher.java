/*
 * Starts the editor from the command line: it reads runtime switches from a config file, parses
 * the arguments into static fields, and then runs either one or more batch operations or the SWT
 * main window. The order of calls matters, since main reads the config before parsing, because the
 * config flags decide which arguments parseArguments accepts. After parsing, main checks the
 * fields in a fixed order. Format change, merge and version update each return at once, while
 * packaging, XML export and sensor or calibration removal can run one after another, and the GUI
 * opens only if no argument has cleared _loadGUI. Errors end the process with one of the ExitCode
 * values.
 */
package galveRen.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import manager.utils.ManagerEnums;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Display;

import packaging.NvarPackage;
import packaging.PdtPackage;

import galveRen.CLIUtils;
import galveRen.DataStore;
import galveRen.Device;
import galveRen.InformationStore;
import galveRen.Luid;
import galveRen.PdtFile;
import galveRen.Sensor;
import galveRen.payloads.calibrations.CalibrationPayload;

/**
 * The main class that contains the entry point of the PDT Editor program.
 * This class checks the input arguments and the config file (config.txt) for the initialization of the PDT Editor.
 */
public class Launcher {
	
	// Arguments
	private static final String INPUT_PDT_PATH_ARG_TEXT = "INPUT_PDT_PATH";
	/**
	 * Only accepted when the config file contains MERGE TRUE; otherwise this key is reported as an
	 * unknown argument.
	 */
	private static final String INPUT_PDT_PATH_TO_MERGE_ARG_TEXT = "INPUT_PDT_PATH_TO_MERGE";
	private static final String OUTPUT_PDT_PATH_ARG_TEXT = "OUTPUT_PDT_PATH";
	/**
	 * Bare flag, accepted only when the config file enables MULTI_EDIT.
	 */
	private static final String MULTI_PDT_ARG_TEXT = "multi";
	/**
	 * Lists only the two path arguments, even though parseArguments accepts many more keys.
	 */
	private static final String USAGE_MESSAGE = "Valid arguments: "+INPUT_PDT_PATH_ARG_TEXT+"=<input pdt path>"+
			", "+OUTPUT_PDT_PATH_ARG_TEXT+"=<output pdt path>.";
	
	/**
	 * A relative path, so it is resolved against the process working directory.
	 */
	private static final String CONFIG_FILE_PATH = "config.txt";
	private static final String PRINT_VERSION_ARG = "version";
	/**
	 * Key=value argument, accepted only when the config enables EXPORT_XML; giving it suppresses
	 * the GUI.
	 */
	private static final String EXPORT_XML_FROM_FILE_ARG = "xml_from";
	private static final String AUTO_XML_EXPORT_TEXT = "auto_xml";
	private static final String IMPORT_SENSORS_FROM_ARG = "import_sensors_from";
	/**
	 * Declared as Object, but the String.equals(Object) comparison in parseArguments still matches
	 * it by text.
	 */
	private static final Object KEEP_ONLY_IMPORTED_SENSORS_ARG = "import_and_replace";
	private static final String PDT_PACKAGE_FROM_ARG = "pdt_package_from";
	private static final String PDT_PACKAGE_MODIFY = "pdt_from";
	private static final String DELETE_SENSOR = "delete_sensor";
	private static final String DELETE_CALIBRATION = "delete_calibration";
	private static final String PDT_PACKAGE_TO_ARG = "pdt_package_to";
	private static final String SILENT_VALIDATION_ARG = "silent_validation";
	private static final String SENSOR_FILTERING_XML_ARG = "sensor_filtering";
	private static final String EXCUTION_ENV_ARG = "ex_env";
	private static final String FDK_RUN_ARG = "fdk_run";
	private static final String EXTERNAL_INFO_XML_ARG = "external_info";
	private static final String SET_FORMAT_ARG = "set_format";
	private static final String UPDATE_VERSION_ARG="update_version";
	private static final String CHECK_ISSUE="check_issue";
	private static final String CHECK_INVALID_PDT="check_invalid_pdt";
	
	/**
	 * A null path or false flag means the argument was not given; parseArguments fills these
	 * fields and main reads them.
	 */
	private static String inputPdtPath = null;
	private static String inputPdtPathToMerge = null;
	private static String outputPdtPath = null;
	private static String _importExternalFilesPath = null;
	private static boolean _keepOnlyImportedSensors = false;
	private static boolean _mergePdtEnabled = false;
	private static boolean _exportXmlEnabled = false;
	private static boolean _multiEditEnabled = false;
	private static String _inputForXmlExport = null;
	private static String _pdtModifyFrom = null;
	private static String _sensorLuids = null;
	private static boolean _deleteSensor = false;
	private static boolean _deleteCalibration = false;
	/**
	 * Cleared by every argument that asks for batch work (version, xml_from, pdt_from, delete_*,
	 * update_version) and by package building, so that main skips opening the window.
	 */
	private static boolean _loadGUI = true;
	private static boolean _multi = false;
	private static boolean _autoExportXml = false;
	private static String _pdtPackageXml = null;
	private static String _pdtPackageDest = null;
	private static boolean _silentValidation = false;
	private static String _sensorFilteringXmlPath = null;
	private static boolean _fdkRun = false;
	private static String _externalInfoXmlPath = null;
	private static boolean _suppressEngWarning = false;
	/**
	 * Set by set_format; when non-null, main changes the format of inputPdtPath and returns before
	 * any other action.
	 */
	private static Integer _new_format = null;
	/**
	 * Set by update_version and kept within 0..255; used only together with INPUT_PDT_PATH.
	 */
	private static Integer _custom_version = null;
	private static boolean _check_issue = false;
	private static boolean _check_invalid_pdt = false;
	
	/**
	 * Prints a property (name and value) to the standard output.
	 * @param propretyName - The property name whose value should be written to the standard output.
	 */
	public static void printProperty(String propretyName)
	{
		// Prints the line as name="value", for example Version="1.2"; a failure is printed as a
		// stack trace and is not passed to the caller.
		InformationStore infoStore;
		try {
			infoStore = InformationStore.getInstance();
			System.out.println(propretyName+"=\""+infoStore.getProperty(propretyName)+"\"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// parse executing arguments
	// stop at the first unknown or invalid argument and print the usage message
	private static void parseArguments(String[] args) {
		// Bare flags are matched case-insensitively through toLowerCase, and key=value keys
		// through toUpperCase, so INPUT_PDT_PATH and input_pdt_path both work.
		boolean error = false;
				
		for(String arg : args)
		{
			// The version is printed right away while parsing, so it appears even if a later
			// argument fails.
			if(arg.toLowerCase().equals(PRINT_VERSION_ARG))
			{
				printProperty("Version");
				_loadGUI = false;
			}
			else if( _multiEditEnabled && arg.toLowerCase().equals(MULTI_PDT_ARG_TEXT))
			{
				_multi = true;
			}
			else if( _exportXmlEnabled && arg.toLowerCase().equals(AUTO_XML_EXPORT_TEXT))
			{
				_autoExportXml = true;
			}
			else if( arg.toLowerCase().equals(KEEP_ONLY_IMPORTED_SENSORS_ARG))	
			{
				_keepOnlyImportedSensors = true;
			}
			else if( arg.toLowerCase().equals(SILENT_VALIDATION_ARG))
			{
				_silentValidation = true;
			}
			else if( arg.toLowerCase().equals(FDK_RUN_ARG))
			{
				_fdkRun = true;
			}
			else if( arg.toLowerCase().equals(CHECK_ISSUE)){
				_check_issue=true;
			}
			else if(arg.toLowerCase().equals(CHECK_INVALID_PDT)) {
				_check_invalid_pdt=true;
			}
			else
			{					
				// The argument must contain exactly one "=" with text after it: "a=b=c" gives
				// three parts and "key=" gives one, because split drops the trailing empty string,
				// so both are rejected. A flag whose config switch is off, such as "multi", also
				// lands here and fails.
				String[] splitedArgs = arg.split("=");
				
				if(splitedArgs.length != 2)
				{
					System.err.println("ERROR: Unknown Argument: ["+arg+"].");
					error = true;
					break;
				}
				
				// Only the key is trimmed and uppercased; the value is kept as typed.
				String key = splitedArgs[0].trim().toUpperCase();
				String value = splitedArgs[1];
				
				// The null check makes a repeated INPUT_PDT_PATH fall through to the final else
				// and be reported as unknown; the same rule applies to the merge and output paths.
				if(inputPdtPath == null && (key.equals(INPUT_PDT_PATH_ARG_TEXT.trim().toUpperCase())))
				{
					inputPdtPath=value;
				}
				else if(_mergePdtEnabled && inputPdtPathToMerge == null && (key.equals(INPUT_PDT_PATH_TO_MERGE_ARG_TEXT.trim().toUpperCase())))
				{
					inputPdtPathToMerge=value;
				}
				else if(outputPdtPath == null && (key.toUpperCase().trim().equals(OUTPUT_PDT_PATH_ARG_TEXT.trim().toUpperCase())))
				{
					outputPdtPath = value;
				}
				else if( _exportXmlEnabled && key.toUpperCase().equals(EXPORT_XML_FROM_FILE_ARG.toUpperCase()))
				{
					_inputForXmlExport = value;
					_loadGUI = false;
				}
				else if(key.toUpperCase().equals(PDT_PACKAGE_MODIFY.toUpperCase()))
				{
					_pdtModifyFrom = value;
					_loadGUI = false;
				}
				else if(key.toUpperCase().equals(DELETE_SENSOR.toUpperCase()))
				{
					// delete_sensor and delete_calibration share _sensorLuids, so if both are
					// given the later value wins; main then gives delete_sensor priority.
					_sensorLuids = value;
					_deleteSensor = true;
					_loadGUI = false;
				}
				else if(key.toUpperCase().equals(DELETE_CALIBRATION.toUpperCase()))
				{
					_sensorLuids = value;
					_deleteCalibration = true;
					_loadGUI = false;
				}
				else if(key.toUpperCase().equals(IMPORT_SENSORS_FROM_ARG.toUpperCase()))
				{
					_importExternalFilesPath = value;
				}					
				else if(key.toUpperCase().equals(PDT_PACKAGE_FROM_ARG.toUpperCase()))
				{
					_pdtPackageXml = value;
				}					
				else if(key.toUpperCase().equals(PDT_PACKAGE_TO_ARG.toUpperCase()))
				{
					_pdtPackageDest = value;
				}
				else if(key.toUpperCase().equals(SENSOR_FILTERING_XML_ARG.toUpperCase()))
				{
					_sensorFilteringXmlPath = value;
				}
				else if(key.toUpperCase().equals(EXCUTION_ENV_ARG.toUpperCase())) {
					// A bad execution environment is only reported: it does not set error, and
					// parsing goes on.
					try {
						DataStore.getInstance().setFdkExcutionEnv(ManagerEnums.ExecutionEnvironments.getValueByPDTExName(value));
					} catch(Exception e){
						System.err.println("Error while trying to parse the excution env. arguemnt: "+value);
					}
				}
				else if(key.toUpperCase().equals(EXTERNAL_INFO_XML_ARG.toUpperCase())) {
					_externalInfoXmlPath = value;
				}
				else if(key.toUpperCase().equals(SET_FORMAT_ARG.toUpperCase())) {
					try {
						_new_format=Integer.valueOf(value);
					}catch(NumberFormatException e) {
						System.err.println("Invalid integer: ["+value+"].");
						error=true;
						break;
					}
				}
				else if(key.toUpperCase().equals(UPDATE_VERSION_ARG.toUpperCase())) {
					// The GUI is turned off before the value is checked, but an invalid value ends
					// the process anyway.
					_loadGUI=false;
					try {
						_custom_version=Integer.valueOf(value);
						// The range is inclusive, so 255 is accepted and 256 or -1 fails with the
						// usage message.
						if(_custom_version>255||_custom_version<0) {
							System.err.println("Invalid version range: ["+value+"]. Only support 0~255.");
							_custom_version=null;
							error=true;
							break;
						}
					}catch (NumberFormatException e) {
						System.err.println("Invalid integer: ["+value+"].");
						error=true;
						break;
					}
				}
				else
				{					
					System.err.println("ERROR: Unknown Argument: ["+splitedArgs[0]+"].");
					error = true;
					break;
				}
			}
		}
		
		// Parsing stops at the first bad argument; fields set by earlier arguments are left as
		// they are, and the process exits with ERROR (1).
		if(error)
		{
			System.err.println(USAGE_MESSAGE);
			System.exit(ExitCode.ERROR.getValue());
		}
	}
	
	// try to read runtime config file
	public static void readConfigFile() throws IOException
	{
		// Config lines have the form "KEY VALUE", with "#" starting a comment; keys and values are
		// compared without regard to case, and a missing file leaves every switch off.
		File file = new File(CONFIG_FILE_PATH);
		
		if(!file.exists())
		{
			return;
		}
		
		BufferedReader br = null;
		FileReader fr = null;
		
		try 
		{
			String currLine;
 
			fr = new FileReader(file.getAbsolutePath());
			br = new BufferedReader(fr);
			
			while ((currLine = br.readLine()) != null) 
			{
				// A line made only of "#" characters splits into an empty array, so it is skipped
				// here.
				String commentSplitted[] = currLine.split("#");
				
				if(commentSplitted.length == 0)
				{
					continue;
				}
				
				String content= commentSplitted[0];
				// Exactly two tokens are needed: a blank line gives one token, and a line with
				// leading whitespace gives an empty first token plus two more, so both are
				// ignored.
				String tag[] = content.split("\\s+");

				if(tag.length != 2)
				{
					continue;
				}
				String key = tag[0].toUpperCase();
				String value = tag[1].toUpperCase();

				
				// Only the value TRUE turns a switch on; any other value leaves the default false.
				if(key.equals("EXPORT_XML") && value.equals("TRUE"))
				{
					_exportXmlEnabled = true;
				}
				
				if(key.equals("MULTI_EDIT") && value.equals("TRUE"))
				{
					_multiEditEnabled = true;
				}
				
				if(key.equals("ENG_VERSION") && value.equals("TRUE"))
				{
					_suppressEngWarning = true;
				}
					
				if(key.equals("MERGE") && value.equals("TRUE"))
				{
					_mergePdtEnabled = true;
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			// Errors from close are not caught here and go up to main, which shows them and exits
			// with ERROR.
			if(fr != null)
				fr.close();
			if(br != null)
				br.close();
		}
	}
	
	/**
	 * Prints the stack trace and also shows the message in a modal error dialog that has no parent
	 * window.
	 */
	public static void showException(Throwable e)
	{
		e.printStackTrace();
		JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
	// entry point, called by JVM
	public static void main(String[] args) 
	{
		try {
			// Must come before parseArguments, because the config switches decide whether multi,
			// auto_xml, xml_from and INPUT_PDT_PATH_TO_MERGE are accepted.
			readConfigFile();
			
			parseArguments(args);
			
			// These three modes are exclusive and are checked in order, so set_format wins over
			// merge, and merge wins over update_version; each returns without opening the GUI.
			if( null != _new_format) {
				CLIUtils.changePDTFormat(inputPdtPath, _new_format);
				return;
			}
			else if( null != inputPdtPath && null != inputPdtPathToMerge ) {
				CLIUtils.mergePdts(inputPdtPath,inputPdtPathToMerge);
				return;
			}else if(null != inputPdtPath && null != _custom_version){
				CLIUtils.updateCustomVersion(inputPdtPath,outputPdtPath,_custom_version);
				return;
			}
			// Both package arguments are required, and either one alone is silently ignored. A
			// build failure exits with PACKAGE_BUILD_FAILED (2), while a failure in writePackage
			// goes to the outer catch and exits with ERROR.
			if( null != _pdtPackageXml && null != _pdtPackageDest)
			{
				_loadGUI = false;
				
				PdtPackage pdtPackage = new PdtPackage();
				pdtPackage.setExportXml(_autoExportXml);
				try
				{
					pdtPackage.buildPackage(_pdtPackageXml);
				}
				catch(Exception e)
				{
					System.err.println("Package building has failed: "+e.getMessage());
					System.exit(ExitCode.PACKAGE_BUILD_FAILED.getValue());
					return;
				}
				
				pdtPackage.writePackage(_pdtPackageDest);
			}
			
			if( null != _inputForXmlExport)
			{	
				DataStore dataStore = DataStore.getInstance();
				// Clears previously loaded data so the export starts from an empty store.
				DataStore.getInstance().clearData();
				try{
				// NVAR packages are loaded through their own path; any other input is read as a
				// PDT binary.
				if(NvarPackage.isNVARPackage(_inputForXmlExport))
				{
					DataStore.getInstance().setNVARPackageXml(_inputForXmlExport);
					DataStore.getInstance().loadNVARPAckage(_inputForXmlExport);
					PdtFile nvarPdtFile = DataStore.getInstance().getCurrentPdtFile();
					if (nvarPdtFile == null) {
		        		   throw new Exception("Bad PDT file");
		        	}
				}
				else
				{
					// The XML target is the input name plus ".xml", so "a.pdt" gives "a.pdt.xml".
					dataStore.setXmlDestPath(new File(_inputForXmlExport+".xml"));
					dataStore.loadFromPdtBin(new PdtFile(_inputForXmlExport));
				}
				}catch (Exception e) {
					System.out.println("Failed to export The XML representation: "+e.getMessage());
					System.exit(ExitCode.ERROR.getValue());
				}
			}	
			
			if(null != _pdtModifyFrom)
			{
				ArrayList<Luid> targetLuids = new ArrayList<Luid>();
				// Expects delete_sensor or delete_calibration to have supplied the comma-separated
				// LUID list.
				String[] sensorsLuid = _sensorLuids.split(",");
				for (String sensorLuid : sensorsLuid)
				{
					// Each LUID must be exactly 16 characters; others are reported and skipped,
					// and do not count as a failure.
					if(sensorLuid.length() != 16)
					{
						System.out.println("Invalid sensor luid format: " + sensorLuid);
					}
					else
					{
						Luid temp = new Luid(sensorLuid);
						targetLuids.add(temp);
					}
				}
			
				boolean modifyFailed = false;
				// For each LUID the store is cleared and the file is reloaded from _pdtModifyFrom
				// before the change is applied and saved.
				for (Luid sensorLuid : targetLuids) {
					try {
						DataStore dataStore = DataStore.getInstance();
						DataStore.getInstance().clearData();
						DataStore.getInstance().loadFromPdtBin(new PdtFile(_pdtModifyFrom));
					
						if(true == _deleteSensor)
						{
							for (Device device : dataStore.getCurrentPdtFile().getDevices())
							{
								for (Sensor sensor : device.getSensors())
								{
									if(sensorLuid.staticEquals(sensor.getLuid()))
									{
										device.removeSensor(sensor);
										System.out.println("Find and remove target sensor: " + sensor.getLuid());
										// Only the first matching sensor in each device is
										// handled, and leaving right after removeSensor also stops
										// iterating over the collection that was just changed.
										break;
									}
								}
							}

							dataStore.saveToPdtBin(dataStore.getCurrentPdtFile());
						}
						else if (true == _deleteCalibration)
						{	
							for (Device device : dataStore.getCurrentPdtFile().getDevices())
							{
								for (Sensor sensor : device.getSensors())
								{
									if (sensorLuid.staticEquals(sensor.getLuid()))
									{
										sensor.removeAllPayloadsByClass(CalibrationPayload.class);
										System.out.println("Find and remove calibration of sensor : " + sensor.getLuid());
										break;
									}
								}
							}
						}
						dataStore.saveToPdtBin(dataStore.getCurrentPdtFile());
					}
					catch(Exception e)
					{
						System.out.println("Failed to modify PDT file: " + e.getMessage());
						// A failure is recorded and the remaining LUIDs are still processed; the
						// exit with ERROR comes only after all of them.
						modifyFailed = true;
					}
				}
				if(modifyFailed)
				{
					System.exit(ExitCode.ERROR.getValue());
				}
			}
			
			if(_loadGUI)
			{
				Display display = null;
				
				try
				{
					// The SWT native library is loaded here, so a word-size mismatch between the
					// JVM and that library shows up as UnsatisfiedLinkError.
					display = Display.getDefault();
				}
				catch(UnsatisfiedLinkError e)
				{
					// A link error whose message mentions SWT exits with UNMATCHING_JVM (3); any
					// other link error exits with ERROR.
					if(e.getMessage().contains("SWT"))
					{
						showException(new Exception("Could not load the application.\nPlease verify that your version of Java and your machine's architecture use the same word size (32-bit or 64-bit)."));
						System.exit(ExitCode.UNMATCHING_JVM.getValue());
						return;
					}
					else
					{
						showException(e);
						System.exit(ExitCode.ERROR.getValue());
						return;
					}
				} 
				catch (NoClassDefFoundError e) {
					showException(new Exception("One or more files necessary for the running of the PDT Editor are missing.\n"
							+"If any files have been deleted or moved, please recover them and try again."));
					// A missing SWT class exits with MISSIMG_SWT (4).
					System.exit(ExitCode.MISSIMG_SWT.getValue());
					return;
				}
				
				// Printed to stderr in both branches, so callers reading that stream see the same
				// marker in GUI and batch runs.
				System.err.println("Initialization Succeeded");
	
				// Makes the display's realm the data-binding default while run executes, so
				// bindings created by the windows use the SWT thread.
				Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
					@Override
					public void run()
					{ 
						if(false == _suppressEngWarning)
						{
							try 
							{
								InformationStore infoStore = InformationStore.getInstance();
								String versionString = infoStore.getProperty("Version");
								// A version without a dot, such as "123" rather than "1.2", or no
								// version at all, is treated as an engineering build; ENG_VERSION
								// TRUE in the config suppresses this notice.
								if((null == versionString) || (false == versionString.contains(".")))
								{
									JOptionPane.showMessageDialog(null, "This is an engeneering version of the PDT editor and is for internal use only.", "Engeneering version", JOptionPane.INFORMATION_MESSAGE);
								}
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						
						if(_fdkRun)
						{
							// silent_validation selects between the two FDK run types.
							if(true == _silentValidation)
							{
								DataStore.getInstance().setRunType(DataStore.RunType.FDK_RUN_PROJECT);
							}
							else
							{
								DataStore.getInstance().setRunType(DataStore.RunType.FDK_EDIT_PDT);
							}
							
							// Unlike the non-FDK branch below, this call is not wrapped here, so
							// its exceptions go up to the catch in main.
							DataStore.getInstance().initPDTExternalInfo(_externalInfoXmlPath);
						}
						else if(null != _externalInfoXmlPath)
						{
							try
							{
								DataStore.getInstance().initPDTExternalInfo(_externalInfoXmlPath);
							}
							catch(Exception e)
							{
								System.out.println("Failed loading the external info file: " + e.getMessage());
							}
						}
						
						if(_multi)
						{
							// The multi-edit window returns without calling System.exit, unlike
							// the single-window branch.
							MultiPdtEdit multiWindow = new MultiPdtEdit(_autoExportXml);
							multiWindow.open();
						}
						else
						{
							try {
								MainWindow mainWindow = new MainWindow(inputPdtPath,outputPdtPath,_silentValidation,_autoExportXml);
								mainWindow.setImportProperties(_importExternalFilesPath, _keepOnlyImportedSensors);	
								mainWindow.setSensorFilteringProperties(_sensorFilteringXmlPath);	// Might be null
								mainWindow.setCheckIssue(_check_issue);
								mainWindow.setCheckInvalidPdt(_check_invalid_pdt);

								mainWindow.open();
								
								// Exit codes follow a fixed priority: invalid PDT (5), then
								// critical issue (7), then warning or notification issue (6), then
								// OK (0).
								if(mainWindow.getIsInvalidPdt()) {
									System.exit(ExitCode.INVALID_PDT.getValue());
								}else if(mainWindow.getPdtContainsCriticalIssue()) {
									System.exit(ExitCode.CONTAINS_CRITICAL_ISSUE.getValue());
								}else if(mainWindow.getPdtContainsIssue()) {
									System.exit(ExitCode.CONTAINS_WARNING_NOTIFICATION_ISSUE.getValue());
								}else {
									System.exit(ExitCode.OK.getValue());
								}
							} catch (Exception e) {
								showException(e);
								System.exit(ExitCode.ERROR.getValue());
							}
						}
					}
				});
			}
			else
			{
				System.err.println("Initialization Succeeded");
			}
		}
		catch(Exception e)
		{
			showException(e);
			System.exit(ExitCode.ERROR.getValue());
		}
		catch(Throwable e) {
			showException(new Exception("Unexpected error: "+e.getMessage()));
			System.exit(ExitCode.ERROR.getValue());
		}
	}
	
	/**
	 * Process exit statuses returned to the caller; the numbers are fixed per constant, and
	 * scripts can tell outcomes apart by them.
	 */
	public enum ExitCode {
		OK(0),
		ERROR(1),
		PACKAGE_BUILD_FAILED(2),
		UNMATCHING_JVM(3),
		MISSIMG_SWT(4),
		INVALID_PDT(5),
		CONTAINS_WARNING_NOTIFICATION_ISSUE(6),
		CONTAINS_CRITICAL_ISSUE(7);
		
		private int value;
		
		ExitCode(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return this.value;
		}
	}
}
