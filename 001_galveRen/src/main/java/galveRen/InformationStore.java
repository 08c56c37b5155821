/*
 * Loads the sensor, field and firmware or trace definition XML files once into a single shared
 * store, then answers lookups between numeric IDs and display names for sensor types, vendors,
 * models, buses, GPIO, lid and posture actions, hall-sensor support types, debug trace components
 * and I3C fields. getInstance builds the store on first use. The constructor parses each document,
 * checks for its expected element, then runs the import methods that fill the maps and lists every
 * public getter reads. Sensor types are imported before the PLM and hinge-angle support types,
 * since those look up type names in the sensor-type maps. Most name getters fall back to the
 * decimal ID when no name is known, and most ID getters fall back to a fixed default or null.
 */
package galveRen;

import entity.SensorEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import manager.WinRegistry;
import manager.utils.ManagerEnums;

import org.eclipse.jface.bindings.keys.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import galveRen.payloads.BusPayloadI2c;
import galveRen.payloads.BusPayloadI3c;
import galveRen.payloads.BusPayloadSpi;
import galveRen.payloads.BusPayloadUart;
import galveRen.payloads.configurations.DevicePostureConfigurationPayload;
import galveRen.payloads.configurations.HingeAngleConfigurationPayload;
import galveRen.payloads.configurations.LidModeConfigurationPayload;

public class InformationStore {
	
	/**
	 * Same file name as SENSORS_DEFINITIONS_FILE_NAME; this private copy is the one used to open
	 * the base sensor definitions and to build the user-data path.
	 */
	private static final String SENSOR_DEF_FILE = "ISS_Sensor_Definitions.xml";
	public static final String SENSORS_DEFINITIONS_FILE_NAME = "ISS_Sensor_Definitions.xml";
	private static final String FIELDS_DEF_FILE = "fields_definitions.xml";
	private static final String FW_DEF_FILE = "fw_definitions.xml";
	/**
	 * Whether this file exists in the working directory decides, in getInstance, whether the
	 * components layout is read instead of fw_definitions.xml.
	 */
	private static final String TRACE_COMPONENTS_FILE = "TraceComponents.xml";
	public static final String CALIBRATION_DEFINITONS_FILE = "calibration_definitions.xml";

	/**
	 * Names checked by verifyMandatoryFiles, resolved against the working directory. Neither
	 * fw_definitions.xml nor TraceComponents.xml is listed here; getInstance chooses between them
	 * at run time.
	 */
	public static final String[] mandatoryFiles = new String[] { SENSORS_DEFINITIONS_FILE_NAME, FIELDS_DEF_FILE, CALIBRATION_DEFINITONS_FILE }; 

	
	public static final String PROPRETY_NAME_VERSION = "Version";
	public static final String FW_FLAGS_DEVICE_FLAG_PREFIX = "DEV_0X";
	
	/**
	 * Radix for the debug component value attributes once their first two characters are dropped,
	 * e.g. "0x1A" becomes "1A" and parses to 26.
	 */
	private static final int DBG_CONFIG_COMPONENT_VALUE_BASE = 16;
	
	/**
	 * One model entry read from a Model element: its display name, its Flags value (-1 when absent
	 * or not an integer) and the dependency sensors from its Dependency children (null until the
	 * first one is added). Equality and hash code use only the name, so two entries with the same
	 * name but different flags compare equal.
	 */
	public static class ModelInfo {
		String name = null;
		int flags = -1;
		List<SensorEntity> dependecies = null;
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ModelInfo)) {
				 return false;
			}
			ModelInfo other = (ModelInfo)obj;
			return this.name.equals(other.name);
		}
		
		@Override
		public int hashCode() {
			return this.name.hashCode();
		}
	}
	
	/**
	 * Built lazily by getInstance and returned on every later call; no method here clears it, so
	 * the files are read at most once per successful construction.
	 */
	private static InformationStore _instance = null;
	
	/**
	 * Parsed DOM trees kept for the import methods: _sensorDef from the base sensor file,
	 * _userSensorDef only when the user-data file exists, _fieldsDef from the fields file, _fwDef
	 * from either the trace components file or the firmware definitions file.
	 */
	private Document _sensorDef;
	private Document _userSensorDef;
	private Document _fieldsDef;
	private Document _fwDef;
	
	//Sensor Types.
	private HashMap<String, String> _properties = new HashMap<String,String>();
	/**
	 * ID-to-name maps for sensor types. A PHYSICAL type is put into both maps and a VIRTUAL one
	 * only into the virtual map, so the virtual map also holds physical types. _properties above
	 * holds only the Version entry set by getVersion.
	 */
	private BiMap<Integer, String> _physicalSensorTypes = new BiMap<Integer, String>();
	private BiMap<Integer, String> _virtualSensorTypes = new BiMap<Integer, String>();
	/**
	 * Sensor type ID to the list of firmware flag strings split from its FwFlags attribute; types
	 * whose attribute is empty or missing have no entry.
	 */
	private HashMap<Integer, ArrayList<String>> _sensorTypeFwFlags = new HashMap<>();
	
	//Vendors.
	private BiMap<Integer, String> _vendors = new BiMap<>();
	
	//Models.
	private HashMap<Integer, HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>> _physicalModelsByVendorAndType 
									= new HashMap<Integer, HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>>();
	/**
	 * Model lookup trees, one for physical and one for virtual models, keyed by vendor ID, then
	 * sensor type ID, then model ID. The leaf is a list because several Model elements may share a
	 * model ID and differ only in flags.
	 */
	private HashMap<Integer, HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>> _virtualModelsByVendorAndType 
									= new HashMap<Integer, HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>>();

	//Buses.
	private BiMap<Integer, String> _busTypes = new BiMap<Integer, String>();
	private BiMap<Integer, String> _busInstances = new BiMap<Integer, String>();
	/**
	 * ID/name maps filled by importSimpleFieldInfo from the fields document. Bus speeds are kept
	 * per bus kind and are chosen by comparing a bus type ID against the BusPayload BUS_TYPE
	 * constants.
	 */
	private BiMap<Integer, String> _i2cBusSpeeds = new BiMap<Integer, String>();
	private BiMap<Integer, String> _uartBusSpeeds = new BiMap<Integer, String>();
	private BiMap<Integer, String> _spiBusSpeeds = new BiMap<Integer, String>();
	private BiMap<Integer, String> _i3cBusSpeeds = new BiMap<Integer, String>();
	/**
	 * Bus type names as written in the Name attribute, in document order; importSensorInfo and
	 * importHeciConfigInformation each replace their list with a new one.
	 */
	private ArrayList<String> _busTypesOfSensors = new ArrayList<>();
	private ArrayList<String> _busTypesOfHeciConfig = new ArrayList<>();
	/**
	 * Bus type element name to its speed values. HECI speeds are read only for UART and SPI, while
	 * debug speeds take whatever child element names appear under BusSpeeds.
	 */
	private HashMap<String, ArrayList<Integer>> _busSpeedsOfHeciConfig = new HashMap<>();
	private HashMap<String, ArrayList<Integer>> _busSpeedsOfDebugConfig = new HashMap<>();
	/**
	 * Per bus type name, whether the matching Has... attribute equals "True" exactly. A name with
	 * no entry reads as false in the isXxxEnabledForBusType getters.
	 */
	private HashMap<String, Boolean> _enabledAddressForBusType = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> _enabledSpeedForBusType = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> _enabledRtsCtsBusType = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> _enabledCsNativeForBusType = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> _enabledCsPinForBusType = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> _enabledAddressTypeForBusType = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> _enabledIbiPurposeForBusType = new HashMap<String, Boolean>();

	
	//GPIO.
	private BiMap<Integer, String> _gpioPorpuses = new BiMap<Integer, String>();
	private BiMap<Integer, String> _gpioModes = new BiMap<Integer, String>();
	
	//I3C
	private BiMap<Integer, String> _i3cAddressType = new BiMap<Integer, String>();
	/**
	 * Keyed by address type name rather than by ID, the reverse of _i3cAddressType, so size
	 * lookups go by the name shown to the user.
	 */
	private BiMap<String, Integer> _i3cAddressSize = new BiMap<String, Integer>();
	private BiMap<Integer, String> _i3cIbiPurpose = new BiMap<Integer, String>();
	
	//Lid Modes
	private ArrayList<LidModeConfigurationPayload.ActionInfo> _PlmActions = new ArrayList<LidModeConfigurationPayload.ActionInfo>();
	/**
	 * The action and support-type lists keep document order. The by-ID and by-name getters scan
	 * them linearly and return the first match.
	 */
	private ArrayList<DevicePostureConfigurationPayload.ActionInfo> _devicePostureActions = new ArrayList<DevicePostureConfigurationPayload.ActionInfo>();
	private ArrayList<LidModeConfigurationPayload.PlmSupportSensorType> _plmSupportSensorType = new ArrayList<LidModeConfigurationPayload.PlmSupportSensorType>();
	
	
	//HingeAngle
	private ArrayList<HingeAngleConfigurationPayload.HallSupportSensorType> _hingeAngleHallSupportSensorType = new ArrayList<HingeAngleConfigurationPayload.HallSupportSensorType>();
	
	/**
	 * One major debug component: its name and the map from sub-component ID to sub-component name.
	 */
	public static class Parent {
		public String name;
		public BiMap<Integer, String> childs = new BiMap<Integer, String>();
	}
	/**
	 * Major component ID to its Parent, filled by importDebugConfigurationInfo.
	 */
	private BiMap<Integer, Parent> _debugConfFilterMaskParents = new BiMap<Integer, Parent>();

	/**
	 * Set by getInstance before the constructor runs when TraceComponents.xml is absent. The
	 * constructor and importDebugConfigurationInfo read it to choose between the ISH /
	 * MajorComponent / SubComponent / Name layout and the components / major_component /
	 * sub_component / string layout.
	 */
	private static boolean isOldTraceComponent = false;
	
	/**
	 * Returns the single store, building it on the first call. The file check and the flag
	 * assignment must come before construction, because the constructor's element check and the
	 * debug component import depend on the flag. A parse or validation failure propagates and
	 * leaves _instance null, so a later call tries again.
	 */
	public static InformationStore getInstance() throws ParseException, ParserConfigurationException, SAXException, IOException {
		if (_instance == null) {
			File file = new File(TRACE_COMPONENTS_FILE);
			if(file.exists()) {
				_instance = new InformationStore(SENSOR_DEF_FILE, getUserDefPath(), FIELDS_DEF_FILE, TRACE_COMPONENTS_FILE);
			} else {
				isOldTraceComponent = true;
				_instance = new InformationStore(SENSOR_DEF_FILE, getUserDefPath(), FIELDS_DEF_FILE, FW_DEF_FILE);
			}
		}
		return _instance;
	}
	
	/**
	 * Checks that every mandatoryFiles entry exists relative to the working directory. It throws
	 * one FileNotFoundException listing all missing files, each quoted on its own line, and
	 * returns quietly when none are missing. For example, if only fields_definitions.xml is
	 * missing, the list part of the message is a newline followed by "fields_definitions.xml" in
	 * quotes.
	 */
	public static void verifyMandatoryFiles() throws FileNotFoundException {
		StringBuilder missingFiles = new StringBuilder();
		for (int i=0; i<mandatoryFiles.length; i++) {
			File file = new File(mandatoryFiles[i]);
			if (!file.exists()) {
				// The file URI is made relative to the current directory's URI, so the message
				// shows the short name instead of an absolute path.
				missingFiles.append("\n\"" + new File(".").toURI().relativize(file.toURI()).getPath() + "\"");
			};
		}
		if (missingFiles.length() > 0) {
			throw new FileNotFoundException("The following files are missing at \"" + new File("").getAbsolutePath() + "\":" + missingFiles + "\n\nThe application cannot run without those files. Please recover the files and try again.");
		}
	}
	
	/**
	 * Parses and validates the three definition documents in a fixed order, then fills every
	 * lookup table. Each document must contain its expected element (ISS; ISH; and ISH or
	 * components for the firmware file), otherwise a ParseException is thrown before any table is
	 * filled. The user sensor file is optional and is skipped when its path is null or the file
	 * does not exist.
	 */
	private InformationStore(String sensorDefFile, String userDefFile, String fieldsDefFile, String fwDefFile) throws ParseException, ParserConfigurationException, SAXException, IOException {
		// Records the package implementation version under the Version property; the value is null
		// when the package carries no manifest version.
		getVersion();
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		//Do not resolve external entities or external DTDs.
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		
		//Verify sensor definition file validity. Initialize the sensor definition document.
		File srcXmlFile = new File(sensorDefFile);
		// A missing or malformed base file makes parse throw here, so construction fails before
		// any table is touched.
		_sensorDef = dBuilder.parse(srcXmlFile);
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISS");
			// The //ISS check only needs such an element somewhere in the document; without one
			// the file is rejected as a sensor definition file.
			Node baseLineNode = (Node)xpr.evaluate(_sensorDef, XPathConstants.NODE);
			if (baseLineNode == null) {
				throw new ParseException("Bad XML file.");
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
		
		if (userDefFile != null) {
			srcXmlFile = new File(userDefFile);
			if (srcXmlFile.exists()) {
				// A user file that exists but fails to parse aborts construction, just as a bad
				// base file does.
				_userSensorDef = dBuilder.parse(srcXmlFile);
			}
		}
				
		//Verify fields definition file validity.	Initialize the fields definition document.
		srcXmlFile = new File(fieldsDefFile);
		_fieldsDef = dBuilder.parse(srcXmlFile);
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH");
			Node ishNode = (Node)xpr.evaluate(_fieldsDef, XPathConstants.NODE);
			if (ishNode == null) {
				throw new ParseException("Bad XML file.");
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
		
		//Verify FW definition file validity. Initialize the FW definition document.
		srcXmlFile = new File(fwDefFile);
		_fwDef = dBuilder.parse(srcXmlFile);
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr;
			// The firmware document is checked for the element expected by the layout chosen in
			// getInstance.
			if (isOldTraceComponent)  {
				xpr = xpath.compile("//ISH");
			} else {
				xpr = xpath.compile("//components");
			}
			
			Node ishNode = (Node)xpr.evaluate(_fwDef, XPathConstants.NODE);
			if (ishNode == null) {
				throw new ParseException("Bad XML file.");
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
		
		//Import sensor types and vendors information from the sensors definition doc.
		importSensorTypesInformation(_sensorDef);
		importVendorsInformation(_sensorDef);
		// The base document is imported first and the user document second. For the same sensor
		// type ID, the user FwFlags list therefore replaces the base one in the HashMap, and user
		// models are appended after base models in the shared lists.
		if (_userSensorDef != null) {
			//Import sensor types and vendors information from the user sensors definition doc (if the doc is available).
			importSensorTypesInformation(_userSensorDef);
			importVendorsInformation(_userSensorDef);
		}
				
		//Import bus information from the fields definition doc.
		importBusInformation();

		//Import GPIO information from the fields definition doc.
		importGPIOInformation();

		//Import action information from the fields definition doc.
		importActionInformation();
		
		//Import Device Posture Action information from the fields definition doc.
		importDevicePostureActionInformation();
		
		//Import Plm Support Sensor Type information from the fields definition doc.
		importPlmSupportSensorTypeInformation();
		
		//Import Hinge Angle Hall Support Sensor Type information from the fields definition doc.
		importHingeAngelHallSupportSensorTypeInformation();
		
		//Import Debug Configuration information from the FW definition doc.
		importDebugConfigurationInfo();
		
		//Import I3C Address information from the fields definition doc.
		importI3CAddressInfo();

	}

	/**
	 * Reads the FDK path string from the current user's Environment key through WinRegistry; any
	 * exception is swallowed and reported as null.
	 */
	public static String getFDKPath() {
		try {
			//HKEY_CURRENT_USER
			return WinRegistry.readString(WinRegistry.HKEY_CURRENT_USER, "Environment", "INTEL_ISS_FDK");
        } catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the path of the user copy of the sensor definitions file: the user data directory
	 * read from the current user's Environment key, followed by the EclipsePlugin folder and the
	 * file name, joined with backslashes. Any exception while reading gives null, which the
	 * constructor treats as no user file.
	 */
	public static String getUserDefPath() {
		try {
			//HKEY_CURRENT_USER
			return WinRegistry.readString(WinRegistry.HKEY_CURRENT_USER, "Environment", "INTEL_ISS_FDK_USER_DATA") + "\\EclipsePlugin\\" + SENSOR_DEF_FILE;
        } catch (Exception e) {
			return null;
		}
	}
	
	private void getVersion() {
		String pdtversion = getClass().getPackage().getImplementationVersion();
		_properties.put(PROPRETY_NAME_VERSION, pdtversion);
	}
	
	/**
	 * Reads every ISS/SensorTypes/SensorType element of the given document into the sensor type
	 * maps and the FwFlags table. A null document is ignored, so the constructor can pass the
	 * optional user document without a check. SensorTypeId must parse as a non-negative decimal,
	 * otherwise the whole import fails with ParseException.
	 */
	private void importSensorTypesInformation(Document defDoc) throws ParseException {
		if (defDoc == null) {
			return;
		}
		
		NodeList sensorTypes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISS/SensorTypes/SensorType");
			sensorTypes = (NodeList)xpr.evaluate(defDoc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<sensorTypes.getLength(); i++) {
			// The XPath already selects SensorType elements; the node type and name check guards
			// the cast to Element.
			if (sensorTypes.item(i).getNodeType() == Node.ELEMENT_NODE && sensorTypes.item(i).getNodeName().equals("SensorType")) {
				Element sensorTypeElement = (Element)sensorTypes.item(i);
				
				Integer sensorTypeId = null;
				try {
					sensorTypeId = Integer.valueOf(sensorTypeElement.getAttribute("SensorTypeId"));
					if (sensorTypeId < 0) {
						throw new NumberFormatException("Negative sensor type ID");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, SensorTypeId must be a valid non-negative integer");
				}
								
				String name = sensorTypeElement.getAttribute("Name");
				if (name == null) {
					throw new ParseException("Cannot read sensor name");
				}
				
				//Populate the sensor type map.
				String flag = sensorTypeElement.getAttribute("flag");
				// Any flag value other than PHYSICAL or VIRTUAL, including a missing attribute,
				// keeps the type out of both maps, though its FwFlags are still recorded below.
				if (flag != null) {
					if (flag.equals("PHYSICAL")) {
						_physicalSensorTypes.put(sensorTypeId, name);
						_virtualSensorTypes.put(sensorTypeId, name);
					} else if (flag.equals("VIRTUAL")) {
						_virtualSensorTypes.put(sensorTypeId, name);
					}
				}
				
				String fwFlags = sensorTypeElement.getAttribute("FwFlags");
				// For example, FwFlags="A;B" stores the list [A, B] under the type ID. ';' is the
				// only separator and nothing is trimmed, so "A; B" yields " B".
				if (fwFlags != null && !fwFlags.isEmpty()) {
					String[] fwFlagsArray = fwFlags.split(";");	
					ArrayList<String> list = new ArrayList<String>();
					for (int j = 0 ; j < fwFlagsArray.length; j++)
					{
						list.add(fwFlagsArray[j]);
					}
					_sensorTypeFwFlags.put(sensorTypeId, list);
				}
			}
		}
	}
	
	/**
	 * Reads each ISS/SensorVendors/Vendor, records its ID and name, then walks its SensorType
	 * children and their Model children into the physical or virtual model tree. Vendor IDs must
	 * be non-negative decimals, while sensor type IDs under a vendor only need to parse, so a
	 * negative one is accepted. A bad ID at either level aborts the import with ParseException; a
	 * bad ModelId or Flags value only leaves -1 in its place.
	 */
	private void importVendorsInformation(Document defDoc) throws ParseException {
		if (defDoc == null) {
			return;
		}

		NodeList vendors;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISS/SensorVendors/Vendor");
			vendors = (NodeList)xpr.evaluate(defDoc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<vendors.getLength(); i++) {
			if (vendors.item(i).getNodeType() == Node.ELEMENT_NODE && vendors.item(i).getNodeName().equals("Vendor")) {
				Element vendorElement = (Element)vendors.item(i);
				
				Integer vendorId = null;
				try {
					vendorId = Integer.valueOf(vendorElement.getAttribute("VendorId"));
					if (vendorId < 0) {
						throw new NumberFormatException("Negative vendor ID");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, VendorId must be a valid non-negative integer");
				}
								
				String name = vendorElement.getAttribute("VendorName");
				if (name == null) {
					throw new ParseException("Cannot read vendor name");
				}
				
				//Populate the vendors map.
				_vendors.put(vendorId, name);
				
				// Only direct child elements are visited, so SensorType must sit immediately
				// inside Vendor and Model immediately inside SensorType.
				NodeList vendorChildNodes = vendorElement.getChildNodes();
				for (int j=0; j<vendorChildNodes.getLength(); j++) {
					if (vendorChildNodes.item(j).getNodeType() == Node.ELEMENT_NODE && vendorChildNodes.item(j).getNodeName().equals("SensorType")) {
						
						Element sensorTypeElement = (Element)vendorChildNodes.item(j);
						
						if (sensorTypeElement != null) {
							
							String sensorTypeIdStr = sensorTypeElement.getAttribute("SensorTypeId");
							if (sensorTypeIdStr == null) {
								throw new ParseException("Cannot read the sensor type ID");
							}
							int sensorTypeId = -1;
							try {
								sensorTypeId = Integer.valueOf(sensorTypeIdStr);
							} catch (NumberFormatException e) {
								throw new ParseException("Cannot parse the sensor type ID value from: " + sensorTypeIdStr);
							}

							NodeList modelNodes = sensorTypeElement.getChildNodes();
							for (int k=0; k<modelNodes.getLength(); k++) {
								if (modelNodes.item(k).getNodeType() == Node.ELEMENT_NODE && modelNodes.item(k).getNodeName().equals("Model")) {
									Element sensorElement = (Element)modelNodes.item(k);
									ModelInfo modelInfo = new ModelInfo();
									
									int sensorModelId = -1;
									try {
										// If ModelId is missing or not an integer, the stack trace
										// is printed and the model is still stored, under model ID
										// -1.
										sensorModelId = Integer.valueOf(sensorElement.getAttribute("ModelId"));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									
									//Read the model name.	
									String isPhysical = sensorElement.getAttribute("isPhysical");								
									// Only the exact lowercase string "true" puts the model into
									// the physical tree; anything else, including a missing
									// attribute, makes it virtual.
									boolean physicalModel = isPhysical != null && isPhysical.equals("true");
									
									String modelName = sensorElement.getAttribute("ModelName");
									// FriendlyName is the fallback name. A model with neither name
									// is skipped entirely, so none of its flags or dependencies
									// are read.
									if (modelName == null || modelName.isEmpty()) {
										//No ModelName, try friendly name.
										modelName = sensorElement.getAttribute("FriendlyName");
										if (modelName == null || modelName.isEmpty()) {
											continue;
										}
									}
									modelInfo.name = modelName;
									
									//Read the flags, dealing only with unsigned integer equivalent in string form.
									String flags = sensorElement.getAttribute("Flags");
									// Flags must be a signed decimal int: "5" gives 5, while a hex
									// or out-of-range string is reported and leaves flags at -1.
									if (flags != null && !flags.isEmpty()) {
										try {
											modelInfo.flags = Integer.valueOf(flags);
										} catch (NumberFormatException e) {
											System.err.println("Invalid flags value: " + flags);
										}
									}
									
									//Get all the dependencies details.
									NodeList modelSubElements = sensorElement.getChildNodes();
									for (int l=0; l<modelSubElements.getLength(); l++) {
										if (modelSubElements.item(l).getNodeType() == Node.ELEMENT_NODE && modelSubElements.item(l).getNodeName().equals("Dependency")) {
											setDependecyInfo(modelInfo, (Element)modelSubElements.item(l));
										}
									}
									
									//Populate the model map.
									HashMap<Integer,HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>> dataBase;
									
									if (physicalModel) {
										dataBase = _physicalModelsByVendorAndType;
									} else {
										dataBase = _virtualModelsByVendorAndType;
									}
									
									// The three map levels are created on demand, so an entry
									// exists only for vendor and type pairs with at least one
									// named model.
									HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>> typeToModelMap = dataBase.get(vendorId);
									if (typeToModelMap == null) {
										typeToModelMap = new HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>();
										dataBase.put(vendorId, typeToModelMap);
									}
									
									BiMap<Integer,ArrayList<ModelInfo>> modelsMap = typeToModelMap.get(sensorTypeId);
									if (modelsMap == null) {
										modelsMap = new BiMap<Integer,ArrayList<ModelInfo>>();
										typeToModelMap.put(sensorTypeId, modelsMap);
									}
									
									// Models that share a model ID are appended to the same list
									// in document order; the flags overload of getModelInfo later
									// picks among them.
									ArrayList<ModelInfo> modelList = modelsMap.getForward(sensorModelId);
									if (modelList == null) {
										modelList = new ArrayList<>();
										modelsMap.put(sensorModelId, modelList);
									}
									
									modelList.add(modelInfo);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one SensorEntity from a Dependency element and appends it to the model's dependency
	 * list, creating the list on first use. An empty Vendor or Model is stored as -1.
	 * SensorTypeId, InstanceId, Flags and DependencyType are parsed without an empty check; since
	 * an absent DOM attribute reads as an empty string, a missing one raises
	 * NumberFormatException, which drops the whole dependency with a message on standard error.
	 */
	private void setDependecyInfo(ModelInfo modelInfo, Element dependencyElement) {
		try {
			//Fill the dependency info.
			SensorEntity sensorEntity = new SensorEntity();
			String dependSensorType = dependencyElement.getAttribute("SensorTypeId");
			String dependVendor = dependencyElement.getAttribute("Vendor");
			String dependModel = dependencyElement.getAttribute("Model");
			String dependInstance = dependencyElement.getAttribute("InstanceId");
			String dependFlags = dependencyElement.getAttribute("Flags");
			String dependType = dependencyElement.getAttribute("DependencyType");
			
			if (dependSensorType != null) {
				sensorEntity.setSensorTypeId(Integer.valueOf(dependSensorType));
			}
			
			if (dependVendor != null && !dependVendor.isEmpty()) {
				sensorEntity.setVendorId(Integer.valueOf(dependVendor));
			} else {
				sensorEntity.setVendorId(-1);
			}
			
			if (dependModel != null && !dependModel.isEmpty()) {
				sensorEntity.setModelId(Integer.valueOf(dependModel));
			} else {
				sensorEntity.setModelId(-1);
			}
			
			if (dependInstance != null) {
				sensorEntity.setInstanceId(Integer.valueOf(dependInstance));
			}
			
			if (dependFlags != null) {
				sensorEntity.setFlags(Integer.valueOf(dependFlags));
			}
			
			if (dependType != null) {
				int dependTypeValue = Integer.valueOf(dependType);
				// DependencyType is an ordinal into ManagerEnums.DependencyTypes; for example "2"
				// selects the third constant in declaration order.
				sensorEntity.setDependencyType(ManagerEnums.DependencyTypes.values()[dependTypeValue]);
			}
			
			//Add the sensor entity.
			if (modelInfo.dependecies == null) {
				modelInfo.dependecies = new ArrayList<>();
			}
			modelInfo.dependecies.add(sensorEntity);
		} catch (NumberFormatException e) {
			System.err.println("Cannot add dependency info to the model [" + modelInfo.name + "], some of the values are not valid integers.");
		}
	}

	/**
	 * Shared reader for flat value/name lists in the fields document. It selects
	 * //ISH/sectionName/parentNodeName/childNodeName and puts each element's Value and Name into
	 * datHolder. For example, ("Bus", "BusSpeeds/I2C", "BusSpeed") selects
	 * //ISH/Bus/BusSpeeds/I2C/BusSpeed. When signedValue is false a negative Value is rejected,
	 * and every caller in this class passes false. A non-integer Value aborts with ParseException.
	 */
	private void importSimpleFieldInfo(String sectionName, String parentNodeName, String childNodeName, boolean signedValue, BiMap<Integer, String> datHolder) throws ParseException {
		NodeList nodes;
				
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/" + sectionName + "/" + parentNodeName + "/" + childNodeName);
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(childNodeName)) {
				Element childElement = (Element)nodes.item(i);
				Integer value = null;
				try {
					value = Integer.valueOf(childElement.getAttribute("Value"));
					if (!signedValue && value < 0) {
						throw new NumberFormatException("Negative " + childNodeName);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, Value of " + childNodeName + " must be a valid non-negative integer");
				}
				
				String name = childElement.getAttribute("Name");
				if (name == null) {
					throw new ParseException("Cannot read " + childNodeName);
				}
				
				//Populate the map.
				datHolder.put(value, name);
			}
		}
	}
	
	/**
	 * Reads the capability attributes of each //ISH/Bus/BusTypes/BusType into the per-name enable
	 * tables. Each flag is true only for the exact string "True"; a missing attribute reads as an
	 * empty string and so gives false. A later BusType with the same Name replaces the earlier
	 * entries.
	 */
	private void importIsBusFiledsEnabled() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/Bus/BusTypes/BusType");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("BusType")) {
				Element childElement = (Element)nodes.item(i);
				String name;
				boolean hasAddress;
				boolean hasSpeed;
				boolean hasRtsCts;
				boolean hasCsNative;
				boolean hasCsPin;
				boolean hasAddressType;
				boolean hasIbiPurpose;
				
				try {
					name = childElement.getAttribute("Name");
					if(name == null) {
						throw new ParseException("Cannot read the bus type's name");
					}
					
					hasAddress = childElement.getAttribute("HasAddress").equals("True");
					hasSpeed = childElement.getAttribute("HasSpeed").equals("True");
					hasRtsCts = childElement.getAttribute("HasRtsCts").equals("True");
					hasCsNative = childElement.getAttribute("HasCsNative").equals("True");
					hasCsPin = childElement.getAttribute("HasCsPin").equals("True");
					hasAddressType = childElement.getAttribute("HasAddressType").equals("True");
					hasIbiPurpose = childElement.getAttribute("HasIbiPurpose").equals("True");
				} catch  (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file");
				}
				
				_enabledAddressForBusType.put(name, hasAddress);
				_enabledSpeedForBusType.put(name, hasSpeed);
				_enabledRtsCtsBusType.put(name, hasRtsCts);
				_enabledCsNativeForBusType.put(name, hasCsNative);
				_enabledCsPinForBusType.put(name, hasCsPin);
				_enabledAddressTypeForBusType.put(name, hasAddressType);
				_enabledIbiPurposeForBusType.put(name, hasIbiPurpose);
			}
		}
	}
	
	/**
	 * Fills all bus tables from the fields document in sequence. Speeds go into one map per bus
	 * kind, so the same numeric value can carry different names on I2C, UART, SPI and I3C. The bus
	 * type ID map and the enable tables both read //ISH/Bus/BusTypes/BusType; the first is keyed
	 * by Value and the second by Name.
	 */
	private void importBusInformation() throws ParseException {
		importSimpleFieldInfo("Bus", "BusTypes", "BusType", false, _busTypes);
		importSimpleFieldInfo("Bus", "BusInstances", "BusInstance", false, _busInstances);
		importSimpleFieldInfo("Bus", "BusSpeeds/I2C", "BusSpeed", false, _i2cBusSpeeds);
		importSimpleFieldInfo("Bus", "BusSpeeds/UART", "BusSpeed", false, _uartBusSpeeds);
		importSimpleFieldInfo("Bus", "BusSpeeds/SPI", "BusSpeed", false, _spiBusSpeeds);
		importSimpleFieldInfo("Bus", "BusSpeeds/I3C", "BusSpeed", false, _i3cBusSpeeds);
		importIsBusFiledsEnabled();
		importSensorInfo();
		importHeciConfigInformation();
		importDebugConfigBusSpeedInformation();
		importSimpleFieldInfo("Bus", "IBIPurposes", "Purpose", false, _i3cIbiPurpose);
	}
	
	/**
	 * Collects the Name of each //ISH/SensorData/BusTypes/BusType, in document order, into a new
	 * list returned by getSensorRelevantBusTypes; a missing Name adds an empty string.
	 */
	private void importSensorInfo() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/SensorData/BusTypes/BusType");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
		_busTypesOfSensors = new ArrayList<String>();
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("BusType")) {
				Element element = (Element)nodes.item(i);
				String busType = element.getAttribute("Name");
				_busTypesOfSensors.add(busType);
			}
		}

	}
	
	/**
	 * Each element directly under //ISH/DebugConfiguration/BusSpeeds becomes a key by its element
	 * name, holding the values of its BusSpeed children (matched ignoring case) in document order.
	 * For example, <SPI><BusSpeed>4</BusSpeed></SPI> gives "SPI" -> [4], and a bus element with no
	 * BusSpeed children still gets an empty list. Speeds are read from the element text and must
	 * be non-negative decimals.
	 */
	private void importDebugConfigBusSpeedInformation() throws ParseException {
		NodeList nodes;
		 
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/DebugConfiguration/BusSpeeds/*");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				
				String busTypeName = nodes.item(i).getNodeName();
				ArrayList<Integer> currentBusSpeeds = new ArrayList<Integer>();
				
				NodeList speedNodes = nodes.item(i).getChildNodes();
				for (int j=0; j<speedNodes.getLength(); j++) {
				
					if (speedNodes.item(j).getNodeType() == Node.ELEMENT_NODE && speedNodes.item(j).getNodeName().equalsIgnoreCase("BusSpeed")) {
						Integer speed = null;
						try {
							speed = Integer.valueOf(speedNodes.item(j).getTextContent());
							//"speed" needs to be as unsigned bit width as "java Integer".
							if (speed < 0) {
								throw new NumberFormatException("Not a non negative integer value.");
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							throw new ParseException("Bad XML file, Id 'value' be a valid non-negative value");
						}
						currentBusSpeeds.add(speed);
					}
				}
				_busSpeedsOfDebugConfig.put(busTypeName, currentBusSpeeds);
			}
		}
	}
	
	/**
	 * Collects HECI bus type names the same way importSensorInfo does, then fetches speed lists
	 * for UART and SPI only. A HECI bus type with any other name has no entry in the speed map.
	 */
	private void importHeciConfigInformation() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/HeciConfiguration/BusTypes/BusType");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
		_busTypesOfHeciConfig = new ArrayList<String>();
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("BusType")) {
				Element element = (Element)nodes.item(i);
				String busType = element.getAttribute("Name");
				_busTypesOfHeciConfig.add(busType);
			}
		}

		_busSpeedsOfHeciConfig = new HashMap<String, ArrayList<Integer>>();
		_busSpeedsOfHeciConfig.put("UART", getSpeedsOfHeciByBusType("UART"));
		_busSpeedsOfHeciConfig.put("SPI", getSpeedsOfHeciByBusType("SPI"));
	}
	
	/**
	 * Returns the text values of //ISH/HeciConfiguration/BusSpeeds/<name>/BusSpeed in document
	 * order, or an empty list when that element is absent. The whole text content is parsed, so
	 * each element must hold only a non-negative decimal.
	 */
	private ArrayList<Integer> getSpeedsOfHeciByBusType(String busTypeElementName) throws ParseException {
		NodeList nodes;
		ArrayList<Integer> res = new ArrayList<Integer>();
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/HeciConfiguration/BusSpeeds/" + busTypeElementName + "/BusSpeed");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("BusSpeed")) {
				Element element = (Element)nodes.item(i);
				Integer id = null;
				try {
					id = Integer.valueOf(element.getTextContent());
					//"Id" needs to be as unsigned bit width as "java Integer".
					if (id < 0) {
						throw new NumberFormatException("Not a non negative integer value.");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, Id 'value' be a valid non-negative value");
				}
				res.add(id);
			}
		}
		return res;
	}

	/**
	 * Reads the GPIO mode and purpose value/name pairs, the only source for the GPIO getters.
	 */
	private void importGPIOInformation() throws ParseException {
		importSimpleFieldInfo("GPIO", "Modes", "Mode", false, _gpioModes);
		importSimpleFieldInfo("GPIO", "Purposes", "Purpose", false, _gpioPorpuses);
	}
	
	/**
	 * Builds a lid-mode ActionInfo for each //ISH/Actions/Action from its non-negative decimal
	 * Value, its Name and whether NeedGpio is exactly "True". Entries are appended in document
	 * order and duplicate values are kept, so getPlmActionById returns the first one.
	 */
	private void importActionInformation() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/Actions/Action");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("Action")) {
				Element childElement = (Element)nodes.item(i);
				Integer value = null;
				try {
					value = Integer.valueOf(childElement.getAttribute("Value"));
					if (value < 0) {
						throw new NumberFormatException("Negative action value");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, Value of 'Action' must be a valid non-negative integer");
				}
				
				String name = childElement.getAttribute("Name");
				if (name == null) {
					throw new ParseException("Cannot read the action name");
				}
				
				String needGpio = childElement.getAttribute("NeedGpio");
				LidModeConfigurationPayload.ActionInfo actionInfo = new LidModeConfigurationPayload.ActionInfo();
				actionInfo.name = name;
				actionInfo.value = value;
				actionInfo.needGpio = needGpio != null && needGpio.equals("True");
				_PlmActions.add(actionInfo);
			}
		}
	}
	
	/**
	 * Parses the same way as importActionInformation, but reads //ISH/DevicePostureActions/Action
	 * into DevicePostureConfigurationPayload.ActionInfo objects kept in _devicePostureActions.
	 */
	private void importDevicePostureActionInformation() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/DevicePostureActions/Action");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("Action")) {
				Element childElement = (Element)nodes.item(i);
				Integer value = null;
				try {
					value = Integer.valueOf(childElement.getAttribute("Value"));
					if (value < 0) {
						throw new NumberFormatException("Negative action value");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, Value of 'Action' must be a valid non-negative integer");
				}
				
				String name = childElement.getAttribute("Name");
				if (name == null) {
					throw new ParseException("Cannot read the action name");
				}
				
				String needGpio = childElement.getAttribute("NeedGpio");
				DevicePostureConfigurationPayload.ActionInfo actionInfo = new DevicePostureConfigurationPayload.ActionInfo();
				actionInfo.name = name;
				actionInfo.value = value;
				actionInfo.needGpio = needGpio != null && needGpio.equals("True");
				_devicePostureActions.add(actionInfo);
			}
		}
	}
	
	/**
	 * Lists the sensor types allowed in PLM hall configuration. Each type is named from the
	 * virtual map first, then the physical map, then its own decimal value; for example, Value="9"
	 * with no known type 9 gets the name "9". Value must be a non-negative decimal, otherwise
	 * ParseException.
	 */
	private void importPlmSupportSensorTypeInformation() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/Plm/HallConfigs/SupportSensorType");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("SupportSensorType")) {
				Element childElement = (Element)nodes.item(i);
				Integer value = null;
				try {
					value = Integer.valueOf(childElement.getAttribute("Value"));
					if (value < 0) {
						throw new NumberFormatException("Negative action value");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, Value of 'Action' must be a valid non-negative integer");
				}
				// The sensor type maps must already be filled, which the constructor ensures by
				// importing sensor types first.
				String name = _virtualSensorTypes.getForward(value);
				if (name == null) {
					name = _physicalSensorTypes.getForward(value);
				}
				if (name == null) {
					name = String.valueOf(value);
				}
				
				LidModeConfigurationPayload.PlmSupportSensorType supportSensorType = new LidModeConfigurationPayload.PlmSupportSensorType();
				supportSensorType.sensorType = value;
				supportSensorType.sensorName = name;
				_plmSupportSensorType.add(supportSensorType);
			}
		}
	}
	/**
	 * Applies the same parsing and naming rules as the PLM support types to
	 * //ISH/HingeAngle/HallConfigs/SupportSensorType and stores the results in
	 * _hingeAngleHallSupportSensorType.
	 */
	private void importHingeAngelHallSupportSensorTypeInformation() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/HingeAngle/HallConfigs/SupportSensorType");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("SupportSensorType")) {
				Element childElement = (Element)nodes.item(i);
				Integer value = null;
				try {
					value = Integer.valueOf(childElement.getAttribute("Value"));
					if (value < 0) {
						throw new NumberFormatException("Negative action value");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, Value of 'Action' must be a valid non-negative integer");
				}
				String name = _virtualSensorTypes.getForward(value);
				if (name == null) {
					name = _physicalSensorTypes.getForward(value);
				}
				if (name == null) {
					name = String.valueOf(value);
				}
				
				HingeAngleConfigurationPayload.HallSupportSensorType supportSensorType = new HingeAngleConfigurationPayload.HallSupportSensorType();
				supportSensorType.sensorType = value;
				supportSensorType.sensorName = name;
				_hingeAngleHallSupportSensorType.add(supportSensorType);
			}
		}
	}
	
	/**
	 * Reads major trace components and their sub-components from the firmware document into
	 * _debugConfFilterMaskParents, using the element and attribute names of the layout chosen by
	 * isOldTraceComponent. The '//' steps match components at any depth below their container.
	 * Each value attribute is read as hex after its first two characters, so "0x10" gives 16; a
	 * non-hex remainder aborts with ParseException.
	 */
	private void importDebugConfigurationInfo() throws ParseException {
		NodeList parents;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr;
			if (isOldTraceComponent)  {
				xpr = xpath.compile("//ISH/DebugConfiguration/ComponentFilter//MajorComponents//MajorComponent");
			} else {
				xpr = xpath.compile("//components//major_component");
			}
			parents = (NodeList)xpr.evaluate(_fwDef, XPathConstants.NODESET);		
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<parents.getLength(); i++) {
			// The name check repeats the XPath filter for the active layout before the cast to
			// Element.
			if (parents.item(i).getNodeType() == Node.ELEMENT_NODE && ((isOldTraceComponent && parents.item(i).getNodeName().equals("MajorComponent")) || (!isOldTraceComponent && parents.item(i).getNodeName().equals("major_component")))) {
				Element parentElement = (Element)parents.item(i);
				Integer id = null;
				try {
					id = Integer.parseInt(parentElement.getAttribute("value").substring(2),DBG_CONFIG_COMPONENT_VALUE_BASE);;
					if (id < 0) {
						throw new NumberFormatException("Negative Value");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file, Id 'value' be a valid non-negative hex value");
				}
				
				// The parent is put into the map before its children are read; the children are
				// added to this same Parent object, so the stored entry sees them.
				Parent parentObj = new Parent();
				if(isOldTraceComponent)	{
					parentObj.name = parentElement.getAttribute("Name");
				} else {
					parentObj.name = parentElement.getAttribute("string");
				}
				if (parentObj.name == null) {
					throw new ParseException("Cannot read field name");
				}
				_debugConfFilterMaskParents.put(id, parentObj);
				
				//Get the parent's childs.
				NodeList childs = parentElement.getChildNodes();
				
				for (int j=0; j<childs.getLength(); j++) {
					if (childs.item(j).getNodeType() == Node.ELEMENT_NODE && ((isOldTraceComponent && childs.item(j).getNodeName().equals("SubComponent")) || (!isOldTraceComponent && childs.item(j).getNodeName().equals("sub_component")))) {
						Element childElement = (Element)childs.item(j);
						Integer childId = null;
						try {
							// Sub-component IDs use the same prefix-stripped hex rule as the
							// parent, e.g. "0x03" gives 3.
							childId = Integer.parseInt(childElement.getAttribute("value").substring(2),DBG_CONFIG_COMPONENT_VALUE_BASE);;
							if (id < 0) {
								throw new NumberFormatException("Negative Value");
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							throw new ParseException("Bad XML file, 'value' must be a valid non-negative hex value");
						}
						
						String childName;
						if (isOldTraceComponent) {
							childName = childElement.getAttribute("Name");
						} else {
							childName = childElement.getAttribute("string");
						}
						if (childName == null) {
							throw new ParseException("Cannot read field name");
						}
						//Add child to the parents childs list.
						parentObj.childs.put(childId, childName);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a value from _properties; only Version is filled there, and it may be null.
	 */
	public String getProperty(String property) {
		return _properties.get(property);
	}

	/**
	 * Returns a sorted copy of the type names in the chosen map. With physical false, the list
	 * also includes physical types, since those are stored in both maps.
	 */
	public ArrayList<String> getAllSensorTypeNames(boolean physical) {
		ArrayList<String> res = new ArrayList<String>((physical ? _physicalSensorTypes:_virtualSensorTypes).getValueList());	
		Collections.sort(res);
		return res;
	}
	
	/**
	 * Falls back to the decimal ID, e.g. unknown type 42 gives "42", so the result is never null.
	 */
	public String getSensorTypeName(int sensorTypeId, boolean physical) {
		String res = (physical ? _physicalSensorTypes:_virtualSensorTypes).getForward(sensorTypeId);
		return (res != null ? res:String.valueOf(sensorTypeId));
	}

	/**
	 * Reverse of getSensorTypeName. An unknown name that is itself a decimal number is returned as
	 * that number ("42" gives 42), so names produced by the fallback round-trip; anything else
	 * gives null.
	 */
	public Integer getSensorTypeId(String sensorTypeName, boolean physical) {
		Integer res = (physical ? _physicalSensorTypes:_virtualSensorTypes).getBackward(sensorTypeName);
		if (res == null) {
			try {
				return Integer.valueOf(sensorTypeName);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return res;
	}
	
	/**
	 * Sorted copy of all vendor names from the base and user documents.
	 */
	public ArrayList<String> getAllVendorNames() {
		ArrayList<String> res = new ArrayList<String>(_vendors.getValueList());	
		Collections.sort(res);
		return res;
	}
	
	/**
	 * Falls back to the decimal vendor ID, like getSensorTypeName.
	 */
	public String getVendorName(int vendorId) {
		String res = _vendors.getForward(vendorId);
		return (res != null ? res:String.valueOf(vendorId));
	}
	
	public Integer getVendorId(String vendorName) {
		Integer res = _vendors.getBackward(vendorName);
		if (res == null) {
			//As a debug/backdoor support, return the value of any integer name.
			try {
				return Integer.valueOf(vendorName);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return res;
	}

	/**
	 * Collects the names of every model under the given vendor and sensor type, across all model
	 * IDs and flag variants, and sorts them; duplicates stay when several entries share a name.
	 * Returns null, not an empty list, when the vendor or the type has no models in the chosen
	 * tree.
	 */
	public ArrayList<String> getAllModelsOfVendorAndSensorType(boolean physical, int sensorType, int vendorId) {
		HashMap<Integer,HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>> dataBase;
		if (physical) {
			dataBase = _physicalModelsByVendorAndType;
		} else {
			dataBase = _virtualModelsByVendorAndType;
		}
	
		HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>> typeToModel = dataBase.get(vendorId);
		if (typeToModel == null) {
			return null;
		}
		
		BiMap<Integer,ArrayList<ModelInfo>> modelMap = typeToModel.get(sensorType);
		if (modelMap == null) {
			return null;
		}
		
		ArrayList<ModelInfo> modelsInfo = new ArrayList<ModelInfo>();
		for (ArrayList<ModelInfo> modelList: modelMap.getValueList()) {
			modelsInfo.addAll(modelList);
		}

		ArrayList<String> res = new ArrayList<>();
		for (ModelInfo modelInfo: modelsInfo) {
			res.add(modelInfo.name);
		}
		Collections.sort(res);
		return res;
	}
	
	/**
	 * Returns the stored list for one model ID, holding all its flag variants, or null when the
	 * vendor, type or model ID is unknown. The list is the one held in the tree, so changes to it
	 * change the store.
	 */
	public ArrayList<ModelInfo> getModelInfo(boolean physical, int sensorType, int vendorId, int modelId) {
		HashMap<Integer,HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>> dataBase;
		if (physical) {
			dataBase = _physicalModelsByVendorAndType;
		} else {
			dataBase = _virtualModelsByVendorAndType;
		}
	
		HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>> typeToModel = dataBase.get(vendorId);
		if (typeToModel == null) {
			return null;
		}
		
		BiMap<Integer,ArrayList<ModelInfo>> modelMap = typeToModel.get(sensorType);
		if (modelMap == null) {
			return null;
		}
		
		return modelMap.getForward(modelId);
	}
	
	/**
	 * Picks the first variant, in document order, whose flags match the requested ones under
	 * Luid.staticEqualFlags. Each flags value is wrapped in a Luid with all other fields zero only
	 * to reach that comparison. Returns null when no variant matches, even if the model ID exists.
	 */
	public ModelInfo getModelInfo(boolean physical, int sensorType, int vendorId, int modelId, int flags) {
		ArrayList<ModelInfo> models = getModelInfo(physical, sensorType, vendorId, modelId);
		if (models == null) {
			return null;
		}
		
		//Chose the model (static flags only).
		for (ModelInfo modelInfo: models) {
			if (new Luid(0,0,0,0,modelInfo.flags).staticEqualFlags(new Luid(0,0,0,0,flags))) {
				return modelInfo;
			}
		}
		
		return null;
	}
	
	/**
	 * Ignores flags and names the model after its first stored variant; falls back to the decimal
	 * model ID.
	 */
	public String getModelName(boolean physical, int sensorType, int vendorId, int modelId) {
		ArrayList<ModelInfo> modelInfo = getModelInfo(physical, sensorType, vendorId, modelId);
		String res = (modelInfo != null && modelInfo.size() > 0 ? modelInfo.get(0).name:null);
		return (res != null ? res:String.valueOf(modelId));
	}
	
	/**
	 * A negative flags value, such as the -1 used for unknown flags, takes the flag-free lookup.
	 * Otherwise a flag set with no matching variant falls back to the decimal model ID, even when
	 * other variants exist.
	 */
	public String getModelName(boolean physical, int sensorType, int vendorId, int modelId, int flags) {
		if (flags < 0) {
			return getModelName(physical, sensorType, vendorId, modelId);
		}
		ModelInfo modelInfo = getModelInfo(physical, sensorType, vendorId, modelId, flags);
		String res = (modelInfo != null ? modelInfo.name:null);
		return (res != null ? res:String.valueOf(modelId));
	}
	
	/**
	 * Returns null when the vendor or type is unknown, but -1 when they exist and no model has
	 * that name. When the same name appears under several model IDs, the result depends on the key
	 * iteration order of the forward map.
	 */
	public Integer getModelId(boolean physical, int sensorType, int vendorId, String modelName) {
		HashMap<Integer,HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>>> dataBase;
		if (physical) {
			dataBase = _physicalModelsByVendorAndType;
		} else {
			dataBase = _virtualModelsByVendorAndType;
		}
			
		HashMap<Integer,BiMap<Integer,ArrayList<ModelInfo>>> typeToModel = dataBase.get(vendorId);
		if (typeToModel == null) {
			return null;
		}
		
		BiMap<Integer,ArrayList<ModelInfo>> modelMap = typeToModel.get(sensorType);
		if (modelMap == null) {
			return null;
		}
		
		//Iterate over all models and return the model which its name equals the given modelName
		for (Integer key: modelMap.getForwardMap().keySet()) {
			ArrayList<ModelInfo> modelsOfKey = modelMap.getForward(key);
			if (modelsOfKey != null) {
				for (ModelInfo modelInfo: modelsOfKey) {
					if (modelInfo.name.equals(modelName)) {
						return key;
					}
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the IDs of sensor types whose FwFlags list contains the exact flag string. A type
	 * with FwFlags "A;B" is returned for "B" but not for "b". The order follows HashMap iteration
	 * and is not sorted.
	 */
	public ArrayList<Integer> getSensorTypeWithFwFlag(String flag) {
		ArrayList<Integer> res = new ArrayList<>();
		for (Integer typeId: _sensorTypeFwFlags.keySet())
		{
			if (_sensorTypeFwFlags.get(typeId) != null && _sensorTypeFwFlags.get(typeId).contains(flag))
			{
				res.add(typeId);
			}
		}
		return res;
	}

	/**
	 * Finds the model from the sensor's Luid, using its sensor sub-type ID as the model ID, and
	 * passes that ModelInfo's dependency list object to setDependencies. The sensor receives null
	 * when no variant matches or when the matched model has no dependencies.
	 */
	public void setDependeciesInfoToSensor(Sensor sensor) {
		Luid luid = sensor.getLuid();
		ModelInfo modelInfo = getModelInfo(luid.getIsPhysical(), luid.getSensorTypeId(), luid.getVendorId(), luid.getSensorSubTypeId(), luid.getFlags());
		if (modelInfo != null) {
			sensor.setDependencies(modelInfo.dependecies);
		} else {
			sensor.setDependencies(null);
		}
	}
	
	/**
	 * Copy of the names as returned by getValueList, not sorted.
	 */
	public ArrayList<String> getAllBusTypeNames() {
		return new ArrayList<String>(_busTypes.getValueList());	
	}
	
	public String getBusTypeName(int busTypeId) {
		String res = _busTypes.getForward(busTypeId);
		return (res != null ? res:String.valueOf(busTypeId));
	}
	
	/**
	 * An unknown name maps to 0 rather than null, unlike getBusInstanceValue, which can return
	 * null.
	 */
	public Integer getBusTypeId(String busTypeName) {
		return _busTypes.getBackwardMap().getOrDefault(busTypeName, 0);
	}
	
	public ArrayList<String> getAllBusInstanceNames() {
		return new ArrayList<String>(_busInstances.getValueList());	
	}
	
	public String getBusInstanceName(int instanceValue) {
		String res = _busInstances.getForward(instanceValue);
		return res != null ? res:String.valueOf(instanceValue);
	}
	
	public Integer getBusInstanceValue(String InstanceName) {
		return _busInstances.getBackward(InstanceName);
	}
	
	/**
	 * Chooses the speed map by comparing busType with each BusPayload BUS_TYPE constant; any other
	 * bus type gives an empty list.
	 */
	public ArrayList<String> getAllBusSpeedNames(int busType) {
		ArrayList<String> res = new ArrayList<String>();
		if(busType == BusPayloadI2c.BUS_TYPE) {
			res.addAll(_i2cBusSpeeds.getValueList());
		}else if(busType == BusPayloadUart.BUS_TYPE) {
			res.addAll(_uartBusSpeeds.getValueList());
		}else if(busType == BusPayloadSpi.BUS_TYPE) {
			res.addAll(_spiBusSpeeds.getValueList());
		}else if(busType == BusPayloadI3c.BUS_TYPE) {
			res.addAll(_i3cBusSpeeds.getValueList());
		}
		return res;	
	}

	/**
	 * Uses the same bus selection as getAllBusSpeedNames. An unknown bus type or speed gives the
	 * decimal speed value, e.g. 7 gives "7".
	 */
	public String getBusSpeedName(int busType, int busSpeedValue) {
		String res = null;
		if(busType == BusPayloadI2c.BUS_TYPE) {
			res = _i2cBusSpeeds.getForward(busSpeedValue);
		}else if(busType == BusPayloadUart.BUS_TYPE) {
			res = _uartBusSpeeds.getForward(busSpeedValue);
		}else if(busType == BusPayloadSpi.BUS_TYPE) {
			res = _spiBusSpeeds.getForward(busSpeedValue);
		}else if(busType == BusPayloadI3c.BUS_TYPE) {
			res = _i3cBusSpeeds.getForward(busSpeedValue);
		}
		return (res != null ? res:String.valueOf(busSpeedValue));
	}
	
	/**
	 * Returns -1 for an unknown bus type or for a speed name not in that bus's map.
	 */
	public Integer getBusSpeedValue(int busType, String SpeedName) {
		if(busType == BusPayloadI2c.BUS_TYPE) {
			return _i2cBusSpeeds.getBackwardMap().getOrDefault(SpeedName, -1);
		}else if(busType == BusPayloadUart.BUS_TYPE) {
			return _uartBusSpeeds.getBackwardMap().getOrDefault(SpeedName, -1);
		}else if(busType == BusPayloadSpi.BUS_TYPE) {
			return _spiBusSpeeds.getBackwardMap().getOrDefault(SpeedName, -1);
		}else if(busType == BusPayloadI3c.BUS_TYPE) {
			return _i3cBusSpeeds.getBackwardMap().getOrDefault(SpeedName, -1);
		}
		return -1;
	}

	public ArrayList<String> getAllGpioPurposeNames() {
		return new ArrayList<String>(_gpioPorpuses.getValueList());	
	}
	
	public String getGpioPurposeName(int gpioPurposeId) {
		String res = _gpioPorpuses.getForward(gpioPurposeId);
		return (res != null ? res:String.valueOf(gpioPurposeId));
	}
	
	/**
	 * May return null for an unknown name, unlike getGpioModeId.
	 */
	public Integer getGpioPurposeId(String gpioPurposeName) {
		return _gpioPorpuses.getBackward(gpioPurposeName);
	}
	
	public ArrayList<String> getAllGpioModesNames() {
		return new ArrayList<String>(_gpioModes.getValueList());	
	}
	
	public String getGpioModeName(int gpioModeId) {
		String res = _gpioModes.getForward(gpioModeId);
		return (res != null ? res:String.valueOf(gpioModeId));
	}
	
	/**
	 * Unknown mode names give -1.
	 */
	public Integer getGpioModeId(String gpioModeName) {
		return _gpioModes.getBackwardMap().getOrDefault(gpioModeName, -1);
	}
	
	/**
	 * Returns the internal list, so additions or removals by the caller change what the lookups
	 * below see; the other getAll...Actions and getAll...SupportSensorTypes getters do the same.
	 */
	public ArrayList<LidModeConfigurationPayload.ActionInfo> getAllPlmActions() {
		return _PlmActions;
	}
	
	/**
	 * Linear scan that returns the first action with that value, or null.
	 */
	public LidModeConfigurationPayload.ActionInfo getPlmActionById(int actionId) {
		for (LidModeConfigurationPayload.ActionInfo plmAction: _PlmActions) {
			if (plmAction.value == actionId) {
				return plmAction;
			}
		}
		return null;
	}
	
	/**
	 * Exact, case-sensitive name match; the first match wins.
	 */
	public LidModeConfigurationPayload.ActionInfo getPlmActionByName(String actionName) {
		for (LidModeConfigurationPayload.ActionInfo plmAction: _PlmActions) {
			if (plmAction.name.equals(actionName)) {
				return plmAction;
			}
		}
		return null;
	}
	
	public ArrayList<DevicePostureConfigurationPayload.ActionInfo> getAllDevicePostureActions() {
		return _devicePostureActions;
	}

	public ArrayList<LidModeConfigurationPayload.PlmSupportSensorType> getAllPlmSupportSensorTypes() {
		return _plmSupportSensorType;
	}
	
	public ArrayList<HingeAngleConfigurationPayload.HallSupportSensorType> getAllHingeAngleHallSupportSensorTypes() {
		return _hingeAngleHallSupportSensorType;
	}
	
	public DevicePostureConfigurationPayload.ActionInfo getDevicePostureActionById(int actionId) {
		for (DevicePostureConfigurationPayload.ActionInfo devicePostureAction: _devicePostureActions) {
			if (devicePostureAction.value == actionId) {
				return devicePostureAction;
			}
		}
		return null;
	}
	
	public DevicePostureConfigurationPayload.ActionInfo getDevicePostureActionByName(String actionName) {
		for (DevicePostureConfigurationPayload.ActionInfo devicePostureAction: _devicePostureActions) {
			if (devicePostureAction.name.equals(actionName)) {
				return devicePostureAction;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first support entry with that sensor type ID, or null.
	 */
	public LidModeConfigurationPayload.PlmSupportSensorType getPlmSupportSensorTypeById(int sensorId) {
		for (LidModeConfigurationPayload.PlmSupportSensorType supportSensorType: _plmSupportSensorType) {
			if (supportSensorType.sensorType == sensorId) {
				return supportSensorType;
			}
		}
		return null;
	}
	
	/**
	 * Matches against the resolved name, which may be the decimal fallback set at import.
	 */
	public LidModeConfigurationPayload.PlmSupportSensorType getPlmSupportSensorTypeByName(String sensorName) {
		for (LidModeConfigurationPayload.PlmSupportSensorType supportSensorType: _plmSupportSensorType) {
			if (supportSensorType.sensorName.equals(sensorName)) {
				return supportSensorType;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first hinge-angle support entry with that sensor type ID, or null.
	 */
	public HingeAngleConfigurationPayload.HallSupportSensorType getHingeAngleHallSupportSensorTypeById(int sensorId) {
		for (HingeAngleConfigurationPayload.HallSupportSensorType supportSensorType: _hingeAngleHallSupportSensorType) {
			if (supportSensorType.sensorType == sensorId) {
				return supportSensorType;
			}
		}
		return null;
	}
	
	public HingeAngleConfigurationPayload.HallSupportSensorType getHingeAngleHallSupportSensorTypeByName(String sensorName) {
		for (HingeAngleConfigurationPayload.HallSupportSensorType supportSensorType: _hingeAngleHallSupportSensorType) {
			if (supportSensorType.sensorName.equals(sensorName)) {
				return supportSensorType;
			}
		}
		return null;
	}
	
	/**
	 * Names never seen in a BusType element read as false, as in the other isXxxEnabledForBusType
	 * getters.
	 */
	public boolean isAddressEnabledForBusType(String busTypeName) {
		Boolean res = _enabledAddressForBusType.get(busTypeName);
		return res != null ? res:false;
	}
	
	public boolean isSpeedEnabledForBusType(String busTypeName) {
		Boolean res = _enabledSpeedForBusType.get(busTypeName);
		return res != null ? res:false;
	}
	
	public boolean isRtsCtsEnabledForBusType(String busTypeName) {
		Boolean res = _enabledRtsCtsBusType.get(busTypeName);
		return res != null ? res:false;
	}

	public boolean isCsNativeEnabledForBusType(String busTypeName) {
		Boolean res = _enabledCsNativeForBusType.get(busTypeName);
		return res != null ? res:false;
	}

	public boolean isCsPinEnabledForBusType(String busTypeName) {
		Boolean res = _enabledCsPinForBusType.get(busTypeName);
		return res != null ? res:false;
	}
	
	/**
	 * Returns the live list built at import, in document order.
	 */
	public ArrayList<String> getSensorRelevantBusTypes() {
		return _busTypesOfSensors;
	}
	
	public ArrayList<String> getHeciConfigRelevantBusTypes() {
		return _busTypesOfHeciConfig;
	}
	
	public HashMap<String, ArrayList<Integer>> getHeciConfigRelevantBusSpeeds() {
		return _busSpeedsOfHeciConfig;
	}
	
	public HashMap<String, ArrayList<Integer>> getDebugConfigRelevantBusSpeeds() {
		return _busSpeedsOfDebugConfig;
	}
	
	/**
	 * Builds a new map of major component ID to name; sub-components are reached through
	 * getDebugConfFilterMaskChilds.
	 */
	public HashMap<Integer, String> getAllDebugConfFilterMaskNames() {
		HashMap<Integer, String> res = new HashMap<Integer, String>();
		
		if (_debugConfFilterMaskParents.getForwardMap() != null) {
			for (Map.Entry<Integer, Parent> entry: _debugConfFilterMaskParents.getForwardMap().entrySet()) {
				int parentId = entry.getKey();
				Parent parent = entry.getValue();
				res.put(parentId, parent.name);
			}
		}
		return res;
	}
	
	/**
	 * Returns the Parent's own child map, or null when no major component has that ID.
	 */
	public BiMap<Integer, String> getDebugConfFilterMaskChilds(int parentId) {
		Parent parent = _debugConfFilterMaskParents.getForward(parentId);
		if (parent == null) {
			return null;
		}
		return parent.childs;
	}
	
	

	/**
	 * Reads each //ISH/I3C/AddressTypes/AddressType into two maps: Value to Name, and Name to
	 * AddressSize. Value and AddressSize must both parse as decimal integers, otherwise
	 * ParseException; unlike the other importers, negative numbers are accepted.
	 */
	private void importI3CAddressInfo() throws ParseException {
		NodeList nodes;
		
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//ISH/I3C/AddressTypes/AddressType");
			nodes = (NodeList)xpr.evaluate(_fieldsDef, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new ParseException("Bad XML file.");
		}
				
		for (int i=0; i<nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals("AddressType")) {
				Element childElement = (Element)nodes.item(i);
				String name;
				Integer value;
				Integer size;
				try {
					name = childElement.getAttribute("Name");
					if(name == null) {
						throw new ParseException("Cannot read the I3C address's name");
					}
					
					value = Integer.valueOf(childElement.getAttribute("Value"));
					size = Integer.valueOf(childElement.getAttribute("AddressSize"));		
				} catch  (NumberFormatException e) {
					e.printStackTrace();
					throw new ParseException("Bad XML file");
				}
				
				//Populate the map.
				_i3cAddressType.put(value, name);
				_i3cAddressSize.put(name, size);
			}
		}
	}
	
	public ArrayList<String> getAllI3CAddressType() {
		return new ArrayList<String>(_i3cAddressType.getValueList());
	}
	
	/**
	 * Unknown names give a size of 1.
	 */
	public Integer getI3CAddressSizeByTypeName(String name) {
		return _i3cAddressSize.getForwardMap().getOrDefault(name, 1);
	}
	
	/**
	 * Unknown names give address type 1, the same default as the size lookup.
	 */
	public Integer getI3CAddressTypeByName(String name) {
		return  _i3cAddressType.getBackwardMap().getOrDefault(name, 1);
	}

	/**
	 * Returns null for an unknown ID, with no decimal fallback.
	 */
	public String getI3CAddressTypeNameById(int id) {
		return _i3cAddressType.getForward(id);
	}

	public boolean isAddressTypeEnabledForBusType(String busTypeName) {
		Boolean res = _enabledAddressTypeForBusType.get(busTypeName);
		return res != null ? res:false;
	}
	
	public boolean isIbiPurposeEnabledForBusType(String busTypeName) {
		Boolean res = _enabledIbiPurposeForBusType.get(busTypeName);
		return res != null ? res:false;
	}
	
	public ArrayList<String> getAllI3CIbiPurpose() {
		return new ArrayList<String>(_i3cIbiPurpose.getValueList());
	}
	
	/**
	 * Unknown names give IBI purpose ID 0.
	 */
	public Integer getI3CIbiPurposeIdByName(String name) {
		return  _i3cIbiPurpose.getBackwardMap().getOrDefault(name, 0);
	}
	
	/**
	 * Returns null for an unknown ID, with no decimal fallback.
	 */
	public String getI3CIbiPurposeNameById(int id) {
		return _i3cIbiPurpose.getForward(id);
	}
	
}
