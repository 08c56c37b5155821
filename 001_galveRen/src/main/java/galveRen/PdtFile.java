/*
 * Holds an in-memory PDT model: a file path, a SKU id, a list of board description tables and a
 * list of devices that own the sensors. Editing methods import, filter, replace and migrate
 * sensors across those devices. checkValidity rebuilds the issue list from GPIO totals, per-device
 * checks, clashing sensors, unmet sensor dependencies, the optional sensor filter and duplicate
 * device ids. A lazily loaded list of ignored issues is then pruned against the new results.
 * getPdtBinaryContent hands the whole model to PdtWriter to produce the binary image.
 */
package galveRen;

import binTools.BinWriter;

import entity.SensorEntity;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import manager.utils.ManagerEnums;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import galveRen.gui.DependenciesUtils;
import galveRen.gui.DeviceProperties;
import galveRen.gui.SensorModifier;
import galveRen.payloads.GpioPayload;
import galveRen.payloads.GuidPayload;
import galveRen.payloads.Payload;
import galveRen.validation.Fixer;
import galveRen.validation.Issue;

public class PdtFile extends AbstractValidatable implements IComponent {
	/**
	 * Caps used by this model; the sensor cap is enforced when imported sensors are added, and the
	 * GPIO cap is checked during validation.
	 */
	public static final int MAX_DEVICES_NUM = 6;
	public static final int MAX_SENSOR_NUM = 64;
	private static final String SENSOR_COUNT_EXCEED_MSG = "The total number of sensors in the PDT file cannot exceed 64";
	private static final String FILE_LOCKED_ERROR_MESSAGE = "This file cannot be opened because it is currently in use by another process.";
	
	private static final int MAX_GPIO_NUM = 20;
	
	private String _path;
	private FileLock _lock = null;
	private int _skuId;
	
	/**
	 * Holds at most one table per BoardDescriptionTable type, because every insertion goes through
	 * addBdtObject, which replaces an entry of the same type.
	 */
	private ArrayList<BoardDescriptionTable> _boardDescriptionTables = null;
	private ArrayList<Device> _devices = new ArrayList<Device>();
	private ArrayList<Issue> _issues = new ArrayList<Issue>();
	/**
	 * Stays null until it is loaded from DataStore's external PDT info or created by ignoreIssue,
	 * so null means "not loaded yet" rather than "empty".
	 */
	private ArrayList<Issue> _allIgnoredIssues = null;
	
	/**
	 * Set by filterSensors and read by checkValidity; while null, no sensor is flagged as missing
	 * from the firmware selection.
	 */
	private ArrayList<Luid> _sensorFilter = null;
	
	/**
	 * Starts with four default tables (I2C, form factor, PDT properties, platform id) and SKU 0;
	 * other table types appear only when added later.
	 */
	public PdtFile(String pdtPath) {
		super();
		_path = pdtPath;
		_skuId = 0;
		_boardDescriptionTables = new ArrayList<>();
		addBdtObject(new I2cBoardDescriptionTable());
		addBdtObject(new FormFactorTable());
		addBdtObject(new PdtPropertiesTable());
		addBdtObject(new PlatformIdTable());
	}
	
	/**
	 * Devices are deep-copied through Device.clone, but the table list is a new list holding the
	 * same table objects. Issues, ignored issues, the sensor filter and the lock are not copied,
	 * so the copy starts with an empty issue list and null for the others.
	 */
	public PdtFile(PdtFile other) {
		_path = other._path;
		_skuId = other._skuId;
		if (other._devices != null) {
			_devices = new ArrayList<Device>();
			for (Device d : other._devices) {
				_devices.add(d.clone());
			}
		}
		_boardDescriptionTables = other._boardDescriptionTables == null ? null : new ArrayList<BoardDescriptionTable>(other._boardDescriptionTables);
	}
	
	@Override
	public PdtFile clone() {
		return new PdtFile(this);
	}
	
	/**
	 * Reads the file and releases it. Any failure while reading is reported as the file being in use by another process.
	 * 
	 * @throws IOException
	 *             , UnsupportedOperationException
	 */
	public void accessAttempt() throws UnsupportedOperationException, IOException {
		FileReader reader = null;
		try {
			if (_path == null) return;
			File file = new File(_path);
			if (!file.exists()) return;
			reader = new FileReader(file);
			reader.read();
		} catch (Exception e) {
			throw new UnsupportedOperationException(FILE_LOCKED_ERROR_MESSAGE);
		} finally {
			if (reader != null) reader.close();
		}
	}
	
	public void lock() {
	}
	
	/**
	 * Returns false when no lock is held; otherwise releases the held lock and returns true.
	 */
	public boolean unlock() throws IOException {
		if (_lock == null) return false;
		_lock.release();
		return true;
	}
	
	public String getPath() {
		return _path;
	}
	
	public void setPath(String path) {
		this._path = path;
	}
	
	@Override
	public int hashCode() {
		// Only the path feeds the hash, so two files with the same path share a bucket even when
		// their devices or SKU differ and equals tells them apart.
		if (_path != null) return _path.hashCode();
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PdtFile)) return false;
		PdtFile other = (PdtFile) obj;
		// Equal only when path, SKU, device list and table list all match, treating a null on both
		// sides as a match; issues and ignored issues are not compared.
		return ((_path == null && other._path == null || (_path != null && _path.equals(other._path)))
				&& _skuId == other._skuId
				&& (_devices == null && other._devices == null || (_devices != null && _devices.equals(other._devices)))
				&& (_boardDescriptionTables == null && other._boardDescriptionTables == null || (_boardDescriptionTables != null && _boardDescriptionTables
				.equals(other._boardDescriptionTables))));
	}
	
	public int getSkuId() {
		return _skuId;
	}
	
	public void setSkuId(int skuId) {
		_skuId = skuId;
	}
	
	public void addBdtObject(BoardDescriptionTable object) {
		// Breaking right after the removal leaves the loop before the list is iterated again,
		// which avoids a ConcurrentModificationException; the new table is then appended at the
		// end, so replacing a type moves it last.
		for (BoardDescriptionTable bdt : _boardDescriptionTables) {
			if (bdt.getType() == object.getType()) {
				_boardDescriptionTables.remove(bdt);
				break;
			}
		}
		_boardDescriptionTables.add(object);
	}
	
	public ArrayList<BoardDescriptionTable> getBdtObjects() {
		return _boardDescriptionTables;
	}
	
	/**
	 * This getter and the five like it return the first table of the given class, or null when
	 * that type was never added; only the four constructor defaults are present from the start.
	 */
	public I2cBoardDescriptionTable getI2cBdt() {
		for (BoardDescriptionTable bdt : _boardDescriptionTables)
			if (bdt instanceof I2cBoardDescriptionTable) return ((I2cBoardDescriptionTable) bdt);

		return null;
	}
	
	public CustomDataEntryTable getCustomDataEntryTable() {
		for (BoardDescriptionTable bdt : _boardDescriptionTables)
			if (bdt instanceof CustomDataEntryTable) return ((CustomDataEntryTable) bdt);
		
		return null;
	}
	
	public HeciConfigurationTable getHeciConfigurationTable() {
		for (BoardDescriptionTable bdt : _boardDescriptionTables)
			if (bdt instanceof HeciConfigurationTable) return ((HeciConfigurationTable) bdt);
		
		return null;
	}
	
	public FormFactorTable getFormFactorTable() {
		for (BoardDescriptionTable bdt : _boardDescriptionTables)
			if (bdt instanceof FormFactorTable) return ((FormFactorTable) bdt);
		
		return null;
	}

	public PdtPropertiesTable getPdtPropertiesTable() {
		for (BoardDescriptionTable bdt : _boardDescriptionTables)
			if (bdt instanceof PdtPropertiesTable) return ((PdtPropertiesTable) bdt);

		return null;
	}

	public PlatformIdTable getPlatformIdTable() {
		for (BoardDescriptionTable bdt : _boardDescriptionTables)
			if (bdt instanceof PlatformIdTable) return ((PlatformIdTable) bdt);

		return null;
	}

	/**
	 * A null PID or VID acts as a wildcard, so (null, null) returns every device and (null, v)
	 * returns every device of vendor v, in list order.
	 */
	public ArrayList<Device> getDevicesByParameters(Integer PID, Integer VID) {
		ArrayList<Device> res = new ArrayList<Device>();
		for (Device device : _devices) {
			if ((PID != null) && (device.getProductId() != PID)) continue;
			if ((VID != null) && (device.getVendorId() != VID)) continue;
			res.add(device);
		}
		return res;
	}
	
	public void addDevice(Device device) {
		_devices.add(device);
	}
	
	public ArrayList<Device> getDevices() {
		return _devices;
	}
	
	public boolean hasDevice(Device device) {
		return _devices.contains(device);
	}
	
	public ArrayList<Sensor> getAllSensors() {
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		for (Device device : _devices)
			res.addAll(device.getSensors());
		return res;
	}

	/**
	 * An exclude of null never equals a match, so any hit counts; passing the sensor being edited
	 * lets it avoid matching itself. staticCompare chooses between the static-LUID and full-LUID
	 * lookup on each device.
	 */
	public boolean containsSensorWithEquivalentLuid(Luid luid, Sensor exclude, boolean staticCompare) {
		Sensor match;
		for (Device device : _devices) {
			if (staticCompare) {
				match = device.getSensorByStaticLuid(luid);
			} else {
				match = device.getSensorByLuid(luid);
			}
			if ((match != null) && (!match.equals(exclude))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The GUID comparison ignores case, and finding a match breaks out of both loops; sensors
	 * without a GuidPayload are skipped.
	 */
	public boolean containsSensorWithEquivalentGuid(String guid, Sensor exclude) {
		boolean isContains = false;
		
		for (Device device : _devices) {
			ArrayList<Sensor> sensors = device.getSensors();
			for (Sensor sensor : sensors) {
				if (sensor.equals(exclude)) continue;
				
				Payload payload = sensor.getPayloadByClass(GuidPayload.class);
				
				if (payload != null && ((GuidPayload)payload).getGuid().equalsIgnoreCase(guid)) {
					isContains = true;
					break;
				}
			}
			if (isContains) break;
		}
		
		return isContains;
	}
	
	public int addImportedSensorToDevice(Sensor sensor, Device device, boolean staticCompare) {
		// With no device given, the first device is used; -1 is returned when there are no devices
		// or the device does not belong to this file.
		if (device == null && _devices.size() > 0) device = _devices.get(0);
		if (device == null) return -1;
		if (!hasDevice(device)) return -1;
		// When an equivalent LUID already exists, nothing is added; every sensor that matches by
		// static LUID, in any device, takes the imported metadata, and -1 is returned.
		if (containsSensorWithEquivalentLuid(sensor.getLuid(), null, staticCompare)) {
			Sensor matchingSensor;
			for (Device iterDev : _devices) {
				matchingSensor = iterDev.getSensorByStaticLuid(sensor.getLuid());
				if (matchingSensor != null) {
					matchingSensor.updateMetaData(sensor);
				}	
			}
			return -1;
		} else {
			// The check runs before the add, so with 64 sensors already present the 65th import
			// throws instead of being added.
			if (getAllSensors().size() >= MAX_SENSOR_NUM)
				throw new UnsupportedOperationException(SENSOR_COUNT_EXCEED_MSG);
			return device.addSensor(sensor);
		}
	}
	
	public void deleteAllOtherSensors(ArrayList<Luid> keepList) {
		for (Device device : _devices) {
			device.deleteAllOtherSensors(keepList);
		}
	}

	/**
	 * Only sensors that carry payloads are collected, across all devices, and the result is sorted
	 * with Sensor.SdtOrderComparator rather than kept in device order.
	 */
	public ArrayList<Sensor> getSensorsThatHasPayloads()
	{
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		for (Device dev : this.getDevices()) {
			for (Sensor sens : dev.getSensors()) {
				if (sens.hasPayloads()) {
					res.add(sens);
				}
			}
		}

		Collections.sort(res, new Sensor.SdtOrderComparator());
		return res;
	}
	
	public void replaceSensor(Sensor oldSensor, Sensor newSensor) {
		for (Device device : _devices) {
			device.replaceSensor(oldSensor, newSensor);
		}
	}
	
	public void removeDevice(Device device) {
		this._devices.remove(device);
	}
	
	/**
	 * The filter XML is read from SelectedSensors/Sensor elements, falling back to Sensors/Sensor
	 * when the first path finds none. Each entry becomes a LUID with instance 0, the list is kept
	 * as the sensor filter, and every sensor not matched by it is deleted from every device.
	 */
	public void filterSensors(String sensorFilteringXmlPath) throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the filter file.
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		File srcXmlFile = new File(sensorFilteringXmlPath);
		Document srcXmlDoc = dBuilder.parse(srcXmlFile);
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression xpr = xpath.compile("//SelectedSensors/Sensor");
		NodeList sensors = (NodeList) xpr.evaluate(srcXmlDoc, XPathConstants.NODESET);
		if (sensors.getLength() == 0) {
			xpr = xpath.compile("//Sensors/Sensor");
			sensors = (NodeList) xpr.evaluate(srcXmlDoc, XPathConstants.NODESET);
		}
		
		ArrayList<Luid> keepList = new ArrayList<Luid>();
		for (int i = 0; i < sensors.getLength(); i++) {
			if (sensors.item(i).getNodeType() == Node.ELEMENT_NODE && sensors.item(i).getNodeName().equals("Sensor")) {
				Element sensorElement = (Element) (sensors.item(i));
				int sensorTypeId;
				int vendorId;
				int modelId;
				int flags;
				Luid luid;
				// Any attribute that does not parse as an integer aborts the whole filter with a
				// RuntimeException; the filter and the devices are left unchanged because both are
				// updated only after the loop.
				try {
					sensorTypeId = Integer.valueOf(sensorElement.getAttribute("SensorTypeId"));
					vendorId = Integer.valueOf(sensorElement.getAttribute("VendorId"));
					modelId = Integer.valueOf(sensorElement.getAttribute("ModelId"));
					flags = Integer.valueOf(sensorElement.getAttribute("Flags"));
					luid = new Luid(sensorTypeId, modelId, vendorId, 0, flags);
					keepList.add(luid);
				} catch (NumberFormatException e) {
					throw new RuntimeException("Corrupted sensor filter XML file, one of the fields is not a valid integer.");
				}
			}
		}
		_sensorFilter = keepList;
		deleteAllOtherSensors(keepList);
	}
	
	/**
	 * Errors from the per-device upgrades are collected rather than stopping the loop, so every
	 * device is upgraded before one combined UnsupportedOperationException is thrown at the end.
	 */
	public void onPdtFormatVersionUpdate(int oldVersion, int newVersion, DataStore.FlowResults flowRes) {
		StringBuilder sbErrors = new StringBuilder();
		
		// The version 5 migration runs only when the upgrade crosses into 5, e.g. 4 to 6 runs it,
		// but 5 to 6 and 3 to 4 do not.
		boolean version5Changes = (oldVersion < 5) && (newVersion >= 5);
		
		Device firstRS1SupportedDevice = null;
		Device firstBaseLineDevice = null;
		
		Logger.instance().log(this, "PDT format upgrade");
		
		if  (version5Changes) {
			// Only the first baseline device is kept as the target for sensors moved out of the
			// RS1 device.
			for (Device device : getDevicesByParameters(Device.DeviceDefaults.INTEL_BASELINE_SENSORS.productID, Device.DeviceDefaults.INTEL_BASELINE_SENSORS.vendorID)) {
				firstBaseLineDevice = device;
				break;
			}
			// Every device with the deprecated advanced-sensors ids is renamed in place to the RS1
			// ids, and the first one becomes the RS1 target; because the rename happens here, the
			// loop below treats these devices as RS1 devices.
			for (Device device : getDevicesByParameters(Device.DepricatedDeviceDefaults.INTEL_ADVANCED_SENSORS.productID, Device.DepricatedDeviceDefaults.INTEL_ADVANCED_SENSORS.vendorID)) {
				if (firstRS1SupportedDevice == null) {
					firstRS1SupportedDevice =  device;
				}
				device.setProductId(Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.productID);
				device.setVendorId(Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.vendorID);
			}
		}

		for (Device device : getDevices()) {
			try {
				device.onPdtFormatVersionUpdate(this, oldVersion, newVersion, flowRes);
			} catch (UnsupportedOperationException e) {
				flowRes.hasErrors = true;
				// Each entry starts with a newline and the device name, e.g. two failures give
				// "\nA:\nm1\nB:\nm2", and the leading newline is dropped with substring(1) before
				// logging and throwing.
				sbErrors.append("\n" + device.getDeviceName() + ":\n" + e.getMessage());
			}

			if (version5Changes) {
				boolean inRS1SupportingDevice = (device.getProductId() == Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.productID && device.getVendorId() == Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.vendorID);
				try {
					ArrayList<Integer> rs1SupportedSensorTypes = Luid.getRS1SupportedSensorTypesList();
					// If no renamed device exists, a new RS1 device is created once and reused for
					// all devices; it is not in the device list yet, which keeps the list from
					// changing while it is being iterated.
					if (firstRS1SupportedDevice == null) {
						firstRS1SupportedDevice = new Device(Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.productID,Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.vendorID);
					}
					// Intel devices other than the RS1 one give up their sensors of RS1-supported
					// types to the RS1 device. For the RS1 device itself, cutSensors is called
					// with false and the result goes to the baseline device, but only when one
					// exists.
					if (!inRS1SupportingDevice && device.isIntelDevice()) {
						firstRS1SupportedDevice.addAllSensors(device.cutSensors(rs1SupportedSensorTypes, true));
					} else if ((firstBaseLineDevice != null) && (inRS1SupportingDevice)) {
						 firstBaseLineDevice.addAllSensors(device.cutSensors(rs1SupportedSensorTypes, false));
					}
				} catch (Exception e) {
					e.printStackTrace();
					flowRes.hasErrors = true;
					sbErrors.append("\n" + e.getMessage());
					Logger.instance().log(Logger.LogLevel.ERROR, this, sbErrors.toString());
				}
			}
		}
		
		// A newly created RS1 device is appended only after the loop and only if it received at
		// least one sensor, so an empty device is never added.
		if ((version5Changes) && (firstRS1SupportedDevice != null) && (!_devices.contains(firstRS1SupportedDevice)) && (firstRS1SupportedDevice.getSensors().size() > 0)) {
			Logger.instance().log(this, "Creating a new device for sensors that are not supported before Windows 10 RS1: " + firstRS1SupportedDevice);
			_devices.add(firstRS1SupportedDevice);
		}
		
		if (sbErrors.length() > 0) {
			Logger.instance().log(Logger.LogLevel.ERROR, this, sbErrors.substring(1));
			throw new UnsupportedOperationException((sbErrors.substring(1)));
		}
	}
	
	/**
	 * Only sensors whose dependencies are still null are filled in from the information store. If
	 * the store cannot be obtained, nothing changes, and those sensors then report no unmet
	 * dependencies.
	 */
	public void completeAllSensorDependencies() {
		InformationStore infoStore;
		try {
			infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			System.err.println("Cannot get the instance of the information store. cannot update the dependencies of the sensors.");
			e.printStackTrace();
			return;
		}
		for (Sensor sensor : getAllSensors())
			if (sensor.getDependencies() == null) infoStore.setDependeciesInfoToSensor(sensor);

	}
	
	/**
	 * A candidate must be a different sensor with the same type id; a model or vendor id of -1 in
	 * the dependency matches any value, and the model id is compared with the candidate's subtype
	 * id.
	 */
	public boolean checkDependecy(Sensor checkedSensor, SensorEntity dependency) {
		for (Sensor dependecyCandidate : getAllSensors()) {
			if (dependecyCandidate.equals(checkedSensor)) continue;
			if (!(dependecyCandidate.getLuid().getSensorTypeId() == dependency.getSensorTypeId())) continue;
			if (!((dependency.getModelId() == -1) || (dependecyCandidate.getLuid().getSensorSubTypeId() == dependency
					.getModelId()))) continue;
			if (!((dependency.getVendorId() == -1) || (dependecyCandidate.getLuid().getVendorId() == dependency
					.getVendorId()))) continue;
			// Because && binds tighter than ||, the instance check passes when the instance ids
			// are equal, or when the dependency uses a SAME_AS_ALGO_INSTANCE value and the
			// candidate has the checked sensor's instance.
			if (!((dependecyCandidate.getLuid().getInstanceId() == dependency.getInstanceId())
					|| ((dependency.getInstanceId() == DependenciesUtils.SAME_AS_ALGO_INSTANCE[0]) || (dependency.getInstanceId() == DependenciesUtils.SAME_AS_ALGO_INSTANCE[1]))
					&& (checkedSensor.getLuid().getInstanceId() == dependecyCandidate.getLuid().getInstanceId()))) continue;
			// everything met: there is dependency
			if (!((dependency.getFlags() > 0) && (!dependecyCandidate.getLuid().staticEqualFlags(new Luid(0, 0, 0, 0, dependency.getFlags())))))
				return true;
		}
		return false;
	}
	
	/**
	 * A sensor whose dependency list is null yields an empty list, so it never appears as
	 * unfulfilled.
	 */
	public List<SensorEntity> getUnfulfilledDependecies(Sensor sensor) {
		List<SensorEntity> sensorDependencies = sensor.getDependencies();
		List<SensorEntity> sensorUnfulfilled = new ArrayList<SensorEntity>();
		if (sensorDependencies != null) {
			for (SensorEntity dependency : sensorDependencies) {
				if (!checkDependecy(sensor, dependency)) sensorUnfulfilled.add(dependency);
			}
		}
		return sensorUnfulfilled;
	}
	
	/**
	 * Dependencies are completed first so that sensors loaded without them are still checked; only
	 * sensors with at least one unmet dependency become keys in the map.
	 */
	public HashMap<Sensor, List<SensorEntity>> getUnfulfilledDependecies() {
		List<SensorEntity> sensorUnfulfilled;
		HashMap<Sensor, List<SensorEntity>> res = new HashMap<Sensor, List<SensorEntity>>();
		completeAllSensorDependencies();
		for (Sensor sensor : getAllSensors()) {
			sensorUnfulfilled = getUnfulfilledDependecies(sensor);
			if (sensorUnfulfilled.size() > 0) res.put(sensor, getUnfulfilledDependecies(sensor));
		}
		return res;
	}

	private void detectClashingSensors() {
		ArrayList<Sensor> allSensors = getAllSensors();
		// Every ordered pair is visited, so in a clash between A and B each sensor gets its own
		// notification, and a sensor clashing with two others gets two.
		for (Sensor iter1 : allSensors) {
			for (Sensor iter2 : allSensors) {
				if (iter1.equals(iter2)) continue;
				// A clash needs the same type id, the same instance id and statically equal flags;
				// vendor and model are not compared.
				if (!((iter1.getLuid().getSensorTypeId() == iter2.getLuid().getSensorTypeId())
						&& (iter1.getLuid().getInstanceId() == iter2.getLuid().getInstanceId()) && iter1.getLuid().staticEqualFlags(
						iter2.getLuid()))) continue;

				Issue issue = new Issue(Issue.IssueType.NOTIFICATION, iter1);
				issue.setMessage("Clashing sensor: Another sensor shares the same sensor type, instance, and flags.");
				issue.description = "This sensor has the same sensor type, instance number, and flags as one or more other sensors. \n"
						+ "You will need to give each sensor a unique instance number.";

			    issue.fixer = new Fixer(iter1, issue) {
					@Override
					public String getFixDescription() {
						return "Double-click this issue to open the Sensor Modifier window. ";
					}
					@Override
					public void fix() {
						SensorModifier modifier = new SensorModifier(this, null, _sensor, true);
						modifier.highlightSensorInstance(_issue._issueType);
						modifier.setFixDescription(_issue.description);
						modifier.open();
					}
				};
				iter1.addIssue(issue);
			}
		}
	}

	/**
	 * GPIO counts are summed over every sensor's GpioPayload. For example, 23 GPIOs give one
	 * critical issue on the file asking to remove 23 - 20 = 3.
	 */
	private void checkGpios() {
		int gpioCount = 0;
		for (Device device : _devices) {
			for (Sensor sensor : device.getSensors()) {
				GpioPayload gpioPayload = (GpioPayload)sensor.getPayloadByClass(GpioPayload.class);
				if ((gpioPayload != null) && (gpioPayload.getGpios() != null)) {
					gpioCount += gpioPayload.getGpios().size();
				}
			}
		}

		if (gpioCount > MAX_GPIO_NUM) {
			int gpioNumToRemove = gpioCount - MAX_GPIO_NUM;
			Issue gpioIssue = new Issue(Issue.IssueType.CRITICAL, this);
			gpioIssue.setBasicMessage("You have more than the maximum " + MAX_GPIO_NUM +
					" defined GPIO interrupts. You must remove GPIO interrupts from some of the sensors.");
			gpioIssue.description = gpioIssue.getBasicMessage() +
					"You must remove a total of " + gpioNumToRemove + " GPIO interrupts from among the sensors.";
			_issues.add(gpioIssue);
		}
	}
	
	/**
	 * Each ordered pair of devices with the same vendor and product ids is visited, so both
	 * devices of the pair get a warning whose fixer opens that device's properties window.
	 */
	private void checkDevicesProperties() {
		for (Device device1 : getDevices()) {
			for (Device device2 : getDevices()) {
				if (device2.equals(device1)) continue;
				if (((device1.getVendorId() == device2.getVendorId()) && (device2.getProductId() == device1.getProductId()))) {

					Issue issue = new Issue(Issue.IssueType.WARNING, device1);
					issue.setMessage(device1.getDeviceShortName() + " has the same product ID and vendor ID numbers as "
							+ device2.getDeviceShortName() + ".");
					issue.description = "Two devices shouldn't have the same product ID and vendor ID numbers; "
							+ "you are advised to change at least one of the two.";

					issue.fixer = new Fixer(device1, issue) {
						@Override
						public String getFixDescription() {
							return "Double-click this issue to open the " + _device.getDeviceShortName()
									+ " Properties window, where you can change either the product ID or the vendor ID.";
						}
						@Override
						public void fix() {
							new DeviceProperties(null, _device).open();
						}
					};
					device1.addIssue(issue);
				}
			}
		}
	}
	
	@Override
	public void checkValidity() {
		// The file's own issue list is cleared first, so GPIO issues from an earlier run do not
		// pile up; issues on devices and sensors are added by the checks that follow.
		_issues.clear();
		checkGpios();
		for (Device device : _devices) {
			device.checkValidity();
		}
		detectClashingSensors();

		HashMap<Sensor, List<SensorEntity>> unfulfilledDependecies = getUnfulfilledDependecies();
		List<SensorEntity> sensorUnfulfilled;
		for (Sensor sensor : unfulfilledDependecies.keySet()) {
			sensorUnfulfilled = unfulfilledDependecies.get(sensor);
			for (SensorEntity dependency : sensorUnfulfilled) {
				Issue issue = new Issue(Issue.IssueType.NOTIFICATION, sensor);
				// A MANDATORY dependency raises the issue to critical; a null or other dependency
				// type keeps it a notification with the optional wording.
				if (dependency.getDependencyType() != null && dependency.getDependencyType() == ManagerEnums.DependencyTypes.MANDATORY) {
					issue.setType(Issue.IssueType.CRITICAL);
					issue.description =
						"This sensor is missing a required reporter with the following details. You must add a sensor to your project " +
						"that meets these requirements:";
				} else {
					issue.description =
						"A defined reporter for this sensor could not be found. Though the reporter is not strictly required, " +
						"you will obtain better results if a sensor that meets the following requirements is added to your project:";
				}

				String dependencyText = DependenciesUtils.getDependencyText(dependency, sensor);
				String message = "Missing reporter" + dependencyText;
				issue.description += "\n" + dependencyText.trim();
				issue.setMessage(message);
				sensor.addIssue(issue);
			}
		}

		// The filter check runs only in an FDK run and only after filterSensors has set a filter;
		// every sensor that no filter LUID statically matches gets a critical issue.
		if (DataStore.getInstance().isFdkRun() && _sensorFilter != null) {
			boolean match;
			for (Sensor sensor : getAllSensors()) {
				match = false;
				for (Luid luid : _sensorFilter) {
					if (luid.staticEquals(sensor.getLuid())) {
						match = true;
						break;
					}
				}
				if (!match) {
					Issue issue = new Issue(Issue.IssueType.CRITICAL, sensor);
					issue.setMessage("This sensor was not selected to be part of your firmware image.");
					issue.description =
					"To add a sensor to your project, you must first create or import it using the Eclipse plugin, then select " +
					"it to be burned onto your firmware as part of your firmware image.\n" +
					"Any sensors not present in your firmware image will be erased when the PDT file is edited or the project is run.";
					sensor.addIssue(issue);
				}
			}
		}

		checkDevicesProperties();
		// Pruning runs last so that ignored issues are compared against the complete set of issues
		// just produced.
		cleanIgnoredIssues();
	}
	
	@Override
	public ArrayList<Issue> getIssues() {
		return _issues;
	}
	
	@Override
	public ArrayList<Issue> getAllIssues() {
		// Collects the file's own issues followed by each device's getAllIssues, in device order.
		ArrayList<Issue> allIssues = new ArrayList<Issue>();
		allIssues.addAll(_issues);
		for (Device device : _devices) {
			allIssues.addAll(device.getAllIssues());
		}
		return allIssues;
	}
	
	/**
	 * Loads the ignored issues at most once and only when a path is set; if the lookup fails or
	 * returns no external info, the list stays null and the next call tries again.
	 */
	private void loadSavedIgnoredIssues() {
		if (_allIgnoredIssues == null) {
			if ((_path == null) || (_path.isEmpty())) {
				return;
			}
			try {
				PDTExternalInfo externalInfo = DataStore.getInstance().getPDTExternalInfo();
				if (externalInfo != null) {
					_allIgnoredIssues = externalInfo.getIgnoredIssuesList();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	/**
	 * Loading first keeps the saved entries from being lost when the first ignore happens before
	 * anything has read the list.
	 */
	public void ignoreIssue(Issue issue) {
		loadSavedIgnoredIssues();
		if (_allIgnoredIssues == null) {
			_allIgnoredIssues = new ArrayList<Issue>();
		}
		_allIgnoredIssues.add(issue);
	}
	
	public void removeIgnoredIssues(ArrayList<Issue> issues) {
		if (_allIgnoredIssues != null) {
			_allIgnoredIssues.removeAll(issues);
		}
	}
	
	public ArrayList<Issue> getAllIgnoredIssues() {
		loadSavedIgnoredIssues();
		return _allIgnoredIssues;
	}
	
	public boolean hasIgnoredIssues() {
		ArrayList<Issue> allIgnoredIssues = getAllIgnoredIssues();
		return ((allIgnoredIssues != null) && (allIgnoredIssues.size() > 0));
	}

	public boolean hasActiveIssues() {
		return getAllActiveIssues().size() > 0;
	}
	
	public boolean hasCriticalIssues() {
		ArrayList<Issue> allIssues = getAllActiveIssues();
		
		for (Issue issue : allIssues) {
			if (issue.isCritical()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the current ignored list, which may still be null, through the external info; nothing
	 * is written when DataStore has no external info.
	 */
	public void saveAllIgnoredIssues() throws ParserConfigurationException {
		PDTExternalInfo externalInfo;
		externalInfo = DataStore.getInstance().getPDTExternalInfo();
		if (externalInfo != null) {
			externalInfo.writeIgnoredIssuesXml(_allIgnoredIssues);
		}
	}
	
	/**
	 * An ignored entry is dropped when no current issue equals it under Issue.equals, e.g. once
	 * the underlying problem has been fixed and validation has run again.
	 */
	public void cleanIgnoredIssues() {
		ArrayList<Issue> allIgnoredIssues = getAllIgnoredIssues();
		
		if (allIgnoredIssues != null) {
			ArrayList<Issue> allPdtIssues = getAllIssues();
			ArrayList<Issue> IgnoredToRemove = new ArrayList<Issue>();
			
			// Gather all issues to be removed:
			for (Issue ignoredIssue : allIgnoredIssues) {
				if (!allPdtIssues.contains(ignoredIssue)) {
					IgnoredToRemove.add(ignoredIssue);
				}
			}
			// Remove all issues outside the loop so as not to remove issues while iterating through an ArrayList.
			removeIgnoredIssues(IgnoredToRemove);
		}
	}
	
	public void clearAllIgnroedIssues() {
		if (_allIgnoredIssues != null) {
			_allIgnoredIssues.clear();
		}
	}

	/**
	 * Returns only the file name, extension included, and "" rather than null when no path is set.
	 */
	public String getDisplayedPath() {
		if (_path == null) return "";
		File file = new File(_path);
		return file.getName();
	}
	
	/**
	 * Resolves the path to an absolute file first, so a relative path such as "a.pdt" still yields
	 * the working directory rather than null.
	 */
	public String getDirectoryPath() {
		if (getPath() == null) return null;
		return new File(getPath()).getAbsoluteFile().getParent();
	}
	
	public String getPDTName() {
		if (_path == null) return null;
		String res = new File(_path).getName();
		// Removes extension if it exists.
		if (res.contains(".")) {
			res = res.substring(0, res.lastIndexOf("."));
		}
		return res;
	}
	
	public byte[] getPdtBinaryContent() {
		// PdtWriter writes the whole model into the BinWriter, and the bytes are taken from that
		// writer only after writePdtContent returns.
		BinWriter writer = new BinWriter(true);
		PdtWriter pdtWriter = new PdtWriter(writer,	this);
		pdtWriter.writePdtContent();
		return writer.getBinaryContent();
	}
	
	@Override
	public String toString() {
		// Reuses the element name, so every instance prints as "PdtFile" whatever its path.
		return getElementName();
	}
	
	@Override
	public String getElementName() {
		return "PdtFile";
	}
}
