/*
 * Holds, as one shared instance, the loaded PDT files, a list of global sensors, the current PDT
 * file and device, the PDT format version and the debug/trace configuration. Loading reads a
 * binary through BinReader, checks its format version, registers the file as current and parses
 * it; saving goes through PdtWriter and BinWriter. Both paths lock the file and can also write an
 * XML dump when a destination is set. Sensors can be imported from XML or from a JSON selection
 * file into a chosen device. clearData resets everything except the run type, the execution
 * environment and the external info.
 */
package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.XmlExporter;

import com.intel.sensing.fdk.model.dao.DaoFactory;
import com.intel.sensing.fdk.model.dao.ProjectDao;
import com.intel.sensing.fdk.model.dao.SelectedSensorsDao;
import com.intel.sensing.fdk.model.entity.ModuleEntity;
import com.intel.sensing.fdk.model.entity.ProjectEntity;
import com.intel.sensing.fdk.model.entity.SelectedItemsDataEntity;
import com.intel.sensing.fdk.model.entity.SelectedSensorsEntity;
import com.intel.sensing.fdk.model.entity.SensorDataEntity;
import com.intel.sensing.fdk.model.utils.ISSProjectUtils;

import telviNo.TelviNo;

import entity.SensorEntity;
import entity.SensorEntityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

import manager.sensor.SensorData;
import manager.sensor.SensorDataManager;
import manager.utils.ManagerEnums;

import org.w3c.dom.Node;

import packaging.NvarPackage;

public class DataStore {
	private static DataStore _instance = null;
	public static final int MIN_SUPPORTED_PDT_VERSION = 0;
	public static final int MAX_SUPPORTED_PDT_VERSION = 5;
	public static final int PDT_CURRENT_FORMAT_VERSION = MAX_SUPPORTED_PDT_VERSION;
	public static final int SENSOR_INFO_PDT_TYPE = 1;
	private static final String PDT_CONTENT_XML_FILE_NAME = "PDT_content.xml";
	private TelviNo _telviNo;

	public static enum RunType { STAND_ALONE, FDK_EDIT_PDT, FDK_RUN_PROJECT };
	public static class FlowResults {
		public boolean hasWarnings = false;
		public boolean hasErrors = false;
	}

	private ArrayList<PdtFile> _pdtFiles = new ArrayList<PdtFile>();
	private PdtFile _currentPdtFile = null;
	private ArrayList<Sensor> _globalSensors = null;
	private int _pdtFormatVersion = PDT_CURRENT_FORMAT_VERSION;
	private Device _currentDevice = null;
	private File _xmlOutFile = null;
	private Integer _lastCheckedPdtVersion = null;
	private RunType _runType = RunType.STAND_ALONE;
	private ManagerEnums.ExecutionEnvironments _fdkExcutionEnv = null;
	private PDTExternalInfo _externalInfo = null;

	/**
	 * Lazily creates the single instance on the first call; later calls return that same object.
	 */
	public static DataStore getInstance() {
		if (_instance == null) {
			_instance = new DataStore();
		}
		return _instance;
	}

	private DataStore() {
		// The list must exist before clearData runs, because clearData calls clear() on it.
		_globalSensors = new ArrayList<Sensor>();
		clearData();
	}

	public void initPDTExternalInfo(String xmlPath) {
		if (_externalInfo == null) {
			_externalInfo = new PDTExternalInfo();
		}

		if (xmlPath != null) {
			_externalInfo.setPdtExternalInfoDocPath(xmlPath);
		}
	}

	public PDTExternalInfo getPDTExternalInfo() {
		return _externalInfo;
	}

	public int getPdtFormatVersion() { return _pdtFormatVersion; }
	/**
	 * Only a higher version triggers migration: each loaded file is told the old and new version,
	 * sharing one FlowResults. A FlowResults is created only inside the loop, so with a null
	 * flowRes and no loaded files nothing is migrated and no summary is logged. A lower or equal
	 * version is stored without any migration.
	 */
	public void setPdtFormatVersion(int version, FlowResults flowRes) {
		if (version > _pdtFormatVersion) {
			Logger.instance().log("Upgrading the PDT from format " + _pdtFormatVersion +
					" to format " + version + ".");

			for (PdtFile pdtFile : _pdtFiles) {
				if (flowRes == null) {
					flowRes = new DataStore.FlowResults();
				}
				pdtFile.onPdtFormatVersionUpdate(_pdtFormatVersion, version, flowRes);
			}
			if (flowRes != null) {
				// The suffix "d successfully." completes the word, giving "PDT format completed
				// successfully."
				Logger.instance().log("PDT format complete" + (flowRes.hasErrors? ", but there were errors." :
					(flowRes.hasWarnings? ", but there were warnings." : "d successfully.")));
			}
		}
		_pdtFormatVersion = version;
	}
	public boolean isPdtFormatVersionSupportEditing() {
		// Editing is allowed only at the current format, so files left at versions 0 to 4 count as
		// read-only here.
		return getPdtFormatVersion() == PDT_CURRENT_FORMAT_VERSION;
	}

	public ArrayList<PdtFile> getPdtFiles() { return _pdtFiles; }
	public void setCurrentPdtFile(PdtFile pdtFile) { _currentPdtFile = pdtFile; }
	public PdtFile getCurrentPdtFile() { return _currentPdtFile; }
	public PdtFile getPdtOfDevice(Device device) {
		for (PdtFile pdtFile : _pdtFiles) {
			if (pdtFile.hasDevice(device)) {
				return pdtFile;
			}
		}
		return null;
	};
	/**
	 * Returns true only when the file was not yet in the list by equals. The file becomes current
	 * in both cases.
	 */
	public boolean addPdtFile(PdtFile pdtFile) {
		boolean newPdtFile = false;
		if (!_pdtFiles.contains(pdtFile)) {
			_pdtFiles.add(pdtFile);
			newPdtFile = true;
		}
		setCurrentPdtFile(pdtFile);
		return newPdtFile;
	};
	public void removePdtFile(PdtFile pdtFile) {
		_pdtFiles.remove(pdtFile);
		// The current file is cleared even when the removed file was not the current one.
		setCurrentPdtFile(null);
	}


	/**
	 * Rebuilds the list in order, keeping only the first of any sensors that are equal, e.g. [A,
	 * B, A] becomes [A, B].
	 */
	public void removeDuplicatedGlobalSensors() {
		ArrayList<Sensor> sensors = new ArrayList<Sensor>();
		for (Sensor sensor : _globalSensors) {
			sensors.add(sensor);
		}
		_globalSensors.clear();
		for (Sensor sensor : sensors) {
			if (!_globalSensors.contains(sensor)) {
				_globalSensors.add(sensor);
			}
		}
	}

	/**
	 * Returns the live list itself, so changes by the caller change the store.
	 */
	public ArrayList<Sensor> getGlobalSensors() {
		removeDuplicatedGlobalSensors();
		return _globalSensors;
	}

	public ArrayList<Device> getDevicesOfSensor(Sensor sensor) {
		ArrayList<Device> res = new ArrayList<Device>();

		// Searches every loaded PDT file, not just the current one.
		for (Device device : getDevices()) {
			if (device.getSensors().contains(sensor)) {
				res.add(device);
			}
		}
		return res;
	}

	public void replaceSensor(Sensor oldSensor, Sensor newSensor) {
		if (_globalSensors.contains(oldSensor)) {
			// Replaces only the last matching entry, with a clone, so the global list does not
			// share the caller's instance. Every PDT file is then asked to replace the sensor too.
			_globalSensors.set(_globalSensors.lastIndexOf(oldSensor), newSensor.clone());
		}
		for (PdtFile pdtFile : _pdtFiles) {
			pdtFile.replaceSensor(oldSensor, newSensor);
		}
	}

	public void addGlobalSensor(Sensor sensor) {
		if (_globalSensors.contains(sensor)) return;
		_globalSensors.add(sensor);
	}


	// TODO: Consider removing the following function because the whole PDT file should be addressed, not only the devices
	public ArrayList<Device> getDevices() {
		// Builds a new flat list of devices in the order of the PDT files.
		ArrayList<Device> devices = new ArrayList<Device>();
		for(PdtFile pdtFile : _pdtFiles) {
			devices.addAll(pdtFile.getDevices());
		}
		return devices;
	}
	/**
	 * With no current PDT file, falls back to the devices of all files.
	 */
	public ArrayList<Device> getDevicesOfCurrentPdt() {
		if (_currentPdtFile == null) {
			return getDevices();
		} else {
			return _currentPdtFile.getDevices();
		}
	}


	/**
	 * The parent must have at least one child. Siblings are walked in order and the first whose
	 * name matches is returned. Reaching the end throws a RuntimeException naming the tag.
	 */
	public static Node getChildNodeByName(Node parent, String name) {
		Node curr = parent.getFirstChild();
		while(!curr.getNodeName().equals(name)) {
			curr = curr.getNextSibling();
			if (curr == null)
				throw new RuntimeException("corrupted XML file: Missing " + name + " Tag.");
		}
		return  curr;
	}

	public void checkPDTFormatVersion(int version) {
		// Accepts versions 0 to 5. The message reads "versions 0 through 5", or a single version
		// when the bounds are equal.
		if (version < MIN_SUPPORTED_PDT_VERSION || version > MAX_SUPPORTED_PDT_VERSION) {
			String supportedFormatsText;

			if (Integer.compare(MIN_SUPPORTED_PDT_VERSION, MAX_SUPPORTED_PDT_VERSION) == 0) {
				supportedFormatsText = " " + MIN_SUPPORTED_PDT_VERSION;
			} else {
				supportedFormatsText = "s " + MIN_SUPPORTED_PDT_VERSION + " through " + MAX_SUPPORTED_PDT_VERSION;
			}

			throw new UnsupportedOperationException("This editor only supports PDT files of format version" +
					supportedFormatsText + ". The selected file either is not a PDT file or is in the unrecognized format version " + version + ".");
		}
		// Every file loaded since the last clearData must share one version, e.g. loading a
		// version 5 file after a version 4 file throws.
		if (_lastCheckedPdtVersion != null && version != _lastCheckedPdtVersion) {
			throw new UnsupportedOperationException("All the PDT files must have the same format version.");
		}
		_lastCheckedPdtVersion = version;
	}

	/**
	 * Requires a current PDT file. The device's index assumes it is appended at the end. When it
	 * is the file's first device it also becomes the current device.
	 */
	public int addDevice(Device device)
	{
		_currentPdtFile.addDevice(device);
		if (_currentPdtFile.getDevices().size() == 1) {
			_currentDevice = _currentPdtFile.getDevices().get(0);
		}
		// return device index
		return _currentPdtFile.getDevices().size() - 1;
	}

	public int addDevice(PdtFile pdt, Device device) {
		_currentPdtFile = pdt;
		return addDevice(device);
	}

	public ArrayList<Sensor> getAllPhysicalSensors() {
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		// getCurrentDevice may itself add a default device when the current PDT has none.
		if (getCurrentDevice() != null) {
			res.addAll(getCurrentDevice().getPhysicalSensors());
		}
		return res;
	}

	public ArrayList<Sensor> getAllAlgorithms() {
		ArrayList<Sensor> res = new ArrayList<Sensor>();
		if (getCurrentDevice() != null) {
			res.addAll(getCurrentDevice().getAlgorithms());
		}
		return res;
	}

	/**
	 * Compares LUIDs across the devices of every loaded file.
	 */
	public boolean isSensorExists(Luid luid) {
		for (Device device : getDevices()) {
			List<Sensor> sensors = device.getSensors();
			for (Sensor sensor : sensors) {
				if (sensor.getLuid().equals(luid)) return true;
			}
		}
		return false;
	}

	public void setCurrentDevice(Device device) {
		_currentDevice = device;
	}

	public void setCurrentDevice(int position) {
		// A negative position clears the selection. Otherwise it indexes the current PDT's devices
		// and throws when out of range.
		if (position < 0) {
			_currentDevice = null;
		} else {
			_currentDevice = _currentPdtFile.getDevices().get(position);
		}
	}

	public Device createNewDefaultDevice() {
		// Reads the new device back through the index that addDevice returns.
		return _currentPdtFile.getDevices().get(addDevice(new Device(Device.DeviceDefaults.INTEL_BASELINE_SENSORS.productID,
				Device.DeviceDefaults.INTEL_BASELINE_SENSORS.vendorID, Device.DEFAULT_HOST_MASK_ID, Device.DEFAULT_FLAGS, this)));
	}

	public Device getCurrentDevice() {
		// Without a selection, picks the current PDT's first device, or creates a default one if
		// it has none. Either way a current PDT file is required.
		if (_currentDevice == null) {
			if (_currentPdtFile.getDevices().size() == 0) {
				_currentDevice = createNewDefaultDevice();
			} else {
				_currentDevice = _currentPdtFile.getDevices().get(0);
			}
		}
		return _currentDevice;
	}

	public void removeDevice(int position) {
		// Removes by index from the current PDT only.
		_currentPdtFile.getDevices().remove(position);
	}

	public void clearData() {
		_currentDevice = null;
		_globalSensors.clear();
		for (PdtFile pdtfile : _pdtFiles) {
			// Files with a path are unlocked. Any failure is only printed, so the rest are still
			// unlocked and the reset always completes.
			try {
				if (pdtfile.getPath() != null) {
					pdtfile.unlock();
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		}
		_pdtFiles.clear();
		setCurrentPdtFile(null);
		_pdtFormatVersion = PDT_CURRENT_FORMAT_VERSION;
		_lastCheckedPdtVersion = null;
		_telviNo = null;
		_xmlOutFile = null;
	}

	public void setXmlDestPath(File file) {
		_xmlOutFile = file;
	}

	/**
	 * With no destination set, nothing is written. A directory receives PDT_content.xml inside it;
	 * any other path is used as the output file itself.
	 */
	public void exportPdtXml(XmlExporter exporter) throws TransformerException {
		if (_xmlOutFile != null) {
			if (_xmlOutFile.isDirectory()) {
				if (_xmlOutFile.exists()) {
					exporter.exportXML(_xmlOutFile.getPath() + File.separator + PDT_CONTENT_XML_FILE_NAME);
				}
			} else {
				exporter.exportXML(_xmlOutFile.getAbsolutePath());
			}
		}
	}

	private void loadPdtContent(PdtFile pdtFile, BinReader reader) throws TransformerException {
		// The first byte of sub-file 0 holds the format version. It is checked before any parsing,
		// so an unsupported file throws before any content is parsed.
		byte[] tmp = reader.getSubFile(0, 1, null, null);
		int pdtFormatVersion = tmp[0];
		checkPDTFormatVersion(pdtFormatVersion);

		PdtReader pdtReader = new PdtReader(reader, pdtFile);

		// Parse failures are wrapped in a RuntimeException, but the XML is exported first by the
		// finally block.
		try {
			pdtReader.parsePdtContent();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			exportPdtXml(reader); // save the PDT XML even if there was an error
		}
	}

	public void loadFromPdtBin(PdtFile pdtFile, byte[] content) throws IOException {
		// The file is unlocked and accessed before it is registered, and it becomes the current
		// PDT before its content is read.
		pdtFile.unlock();
		pdtFile.accessAttempt();
		boolean newPdt = addPdtFile(pdtFile);
		try {
			BinReader reader = new BinReader(true, "ISH");
			// Given bytes are used as they are; null means the binary is read from the file's own
			// path.
			if (content != null) {
				reader.setBinary(content);
			} else {
				reader.loadBinary(pdtFile.getPath());
			}
			pdtFile.lock();
			loadPdtContent(pdtFile, reader);
		} catch (UnsupportedOperationException e) {
			if (newPdt) {
				removePdtFile(pdtFile);
			}
			throw e;
		} catch (Exception e) {
			if (newPdt) {
				removePdtFile(pdtFile);
			}
			throw new RuntimeException(e);
		}

		// Select the first device, if any
		if (pdtFile.getDevices().size() > 0) {
			setCurrentDevice(0);
		}
	}

	public void loadFromPdtBin(PdtFile pdtFile) throws IOException {
		loadFromPdtBin(pdtFile, null);
	}

	public void loadDebugConfig(TelviNo dbgConf) throws UnsupportedOperationException
	{
		System.out.println("Loading debug configurations...");

		// The configuration is stored only if reading and parsing succeed. Any failure is printed
		// and turned into an UnsupportedOperationException.
		try {
			dbgConf.readTelviNo(dbgConf.readFile());

			setTelviNoData(dbgConf);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnsupportedOperationException("Cannot load and parse the debug configurations file.");
		}
	}

	public void setNVARPackageXml(String NvarPackagePath) {
		// the parsed XML files are saved in a directory next to the package
		File inputForXmlExportFile = new File(NvarPackagePath);
		// For "pkg.bin" the directory is "pkg.bin_XML_files". The result of mkdir is not checked.
		File xmlDirectory = new File(inputForXmlExportFile.getPath() + "_XML_files");

		xmlDirectory.mkdir();
		setXmlDestPath(xmlDirectory);
	}

	/**
	 * A package may contain a PDT, a trace configuration, both or neither; each part present is
	 * loaded on its own. The PDT is registered under the package's path.
	 */
	public void loadNVARPAckage(String path) throws IOException, TransformerException {
		NvarPackage nvarPackage = new NvarPackage();
		nvarPackage.setBinPath(path);
		nvarPackage.readNvarPackage();

		// get pdt and trace config bins
		byte[] pdtContent = nvarPackage.getPdtContent();
		byte[] traceConfigContent = nvarPackage.getDebugConfContent();

		// parse pdt bin
		if (pdtContent != null) {
			PdtFile newPdtFile = new PdtFile(path);
			loadFromPdtBin(newPdtFile, pdtContent);
		}

		if (traceConfigContent != null) {
			TelviNo traceConf = new TelviNo();

			// trace_config.xml is set as the XML path only when the destination is an existing
			// directory.
			if (_xmlOutFile != null) {
				if (_xmlOutFile.exists() && _xmlOutFile.isDirectory()) {
					traceConf.setXmlPath(_xmlOutFile.getPath() + File.separator + "trace_config.xml");
				}
			}
			// parse trace configs bin file
			traceConf.readTelviNo(traceConf.readBinaryData(traceConfigContent));
			setTelviNoData(traceConf);
		}
	}

	/**
	 * The file becomes the current PDT before writing. It is unlocked while the binary is written
	 * to its path and locked again before the XML export.
	 */
	public void saveToPdtBin(PdtFile pdtFile) throws IOException, TransformerException{
		pdtFile.unlock();
		pdtFile.accessAttempt();

		setCurrentPdtFile(pdtFile);

		BinWriter writer = new BinWriter(true, "ISH");
		PdtWriter pdtWriter = new PdtWriter(writer, pdtFile);
		pdtWriter.writePdtContent();
		writer.createBin(pdtFile.getPath());

		pdtFile.lock();

		exportPdtXml(writer);

		System.out.println("A PDT file has been saved at: " + pdtFile.getPath());
	}

	public void setTelviNoData(TelviNo data)
	{
		_telviNo = data;
	}

	public TelviNo getTelviNoData()
	{
		return _telviNo;
	}

	public void importSensors(String path, boolean removeNonImportedSensors, PdtFile pdtFile, Device device) {
		// Only a name ending in "json", in any case, goes to the JSON importer; every other name
		// is parsed as XML.
		if (new File(path).getName().toLowerCase().endsWith("json")) {
			importSensorsFromJson(path, removeNonImportedSensors, pdtFile, device);
		} else { // xml
			importSensorsFromXml(path, removeNonImportedSensors, pdtFile, device);
		}
	}

	public void importSensorsFromXml(String path, boolean removeNonImportedSensors, PdtFile pdtFile, Device device) {
		try {
			ArrayList<SensorData> sensorsData = SensorDataManager.getSensorsInfoFromFiles(path, null);

			SensorData.DataComparator comparator = new SensorData.DataComparator ();
			// Sensors are sorted before import, so they are added in the comparator's order.
			Collections.sort (sensorsData, comparator);
			ArrayList<Luid> keepList = new ArrayList<Luid>();

			// A null PDT file means the current one.
			if (pdtFile == null) {
				pdtFile = _currentPdtFile;
			}

			List<SensorEntity> sensorEntityList = SensorEntityUtils.convertSensorDataListToSensorEntityList(sensorsData);
			for (SensorEntity sensorEntity : sensorEntityList) {
				// Each imported sensor's LUID is kept so that, when asked, deleteAllOtherSensors
				// drops every sensor not in this import.
				keepList.add(new Luid(sensorEntity));

				Sensor sensor = new Sensor(sensorEntity);

				// A null device argument means the current device, which getCurrentDevice supplies
				// or creates.
				Device defaultDevice = getCurrentDevice() != null ? getCurrentDevice() : getDevices().get(0);

				pdtFile.addImportedSensorToDevice(sensor, device != null ? device : defaultDevice, true);
			}

			if (removeNonImportedSensors) {
				pdtFile.deleteAllOtherSensors(keepList);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void importSensorsFromJson(String path, boolean removeNonImportedSensors, PdtFile pdtFile, Device device) {
		try {
			// Read sensor entities
			SelectedSensorsDao dao = (SelectedSensorsDao) DaoFactory.getDao(SelectedSensorsDao.class);
			// project.json is expected in the same directory as the selection file; the user
			// modules are read from that directory too.
			String projectJsonPath = new File(path).getParent() +  File.separator + "project.json";

			ProjectEntity pe = ((ProjectDao) DaoFactory.getDao(ProjectDao.class)).getEntityByFilePath(projectJsonPath);
			// get the user modules of the project
			String projPath = new File(path).getParent();
			List<ModuleEntity> userModules =  ISSProjectUtils.getUserModulesForExternal (projPath);
			SelectedSensorsEntity entity1 = dao.getEntityByFilePath(path, pe, userModules);
			List<SelectedItemsDataEntity> entityList = entity1.getSelectedItems();

			ArrayList<Luid> keepList = new ArrayList<Luid>();
			if (pdtFile == null) {
				pdtFile = _currentPdtFile;
			}

			for (SelectedItemsDataEntity selectedItem : entityList) {
				// Only selected items that are sensor data are imported; other item types are
				// skipped.
				if (selectedItem instanceof SensorDataEntity) {
					SensorDataEntity sensorData = (SensorDataEntity)selectedItem;
					SensorEntity sensorEntity = SensorEntityUtils.convertSensorDataEntityToSensorEntity(sensorData);
					keepList.add(new Luid(sensorEntity));

					Sensor sensor = new Sensor(sensorEntity);

					Device defaultDevice = getCurrentDevice() != null ? getCurrentDevice() : getDevices().get(0);

					pdtFile.addImportedSensorToDevice(sensor, device != null ? device : defaultDevice, true);
				}
			}

			if (removeNonImportedSensors) {
				pdtFile.deleteAllOtherSensors(keepList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void setRunType(RunType runType) { _runType = runType; }
	public RunType getRunType() { return _runType; }
	/**
	 * Both FDK run types count as an FDK run; only STAND_ALONE does not.
	 */
	public boolean isFdkRun() { return _runType == RunType.FDK_EDIT_PDT || _runType == RunType.FDK_RUN_PROJECT; }
	public void setFdkExcutionEnv(ManagerEnums.ExecutionEnvironments exEnv) { _fdkExcutionEnv = exEnv; }
	public ManagerEnums.ExecutionEnvironments getFdkExcutionEnv() { return _fdkExcutionEnv; }
}
