/*
 * Parses a PDT binary into model objects through a shared BinReader, which also records each field
 * as an XML element. The order of readNewField calls follows the binary layout field by field, so
 * reordering them would misread later fields. Parsing starts in parsePdtContent: the header stores
 * the format version in the DataStore singleton, then either one sensor-info section (version 3 or
 * lower) or two typed entries follow, each holding BDT tables or sensor info. The sensor-info
 * section reads HDT devices with their sensor LUIDs first, then SDT entries that are matched back
 * to those sensors by LUID.
 */
package galveRen;

import binTools.BinReader;
import binTools.Common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.exceptions.FeatureNotSupportedYetException;

public class PdtReader {
	/**
	 * Number of typed entries read for format version 4 and later; all of them are read whatever
	 * their types.
	 */
	public static final int PDT_ENTRY_NUM = 2;
	private BinReader _reader;
	private PdtFile _pdtFile;
	
	public PdtReader(BinReader reader, PdtFile pdtFile) {
		_reader = reader;
		_pdtFile = pdtFile;
	}
	
	/**
	 * Layout per table: a 1-byte count, then per entry a 1-byte type and a 2-byte length. A zero
	 * length skips the table body entirely, and an unknown type with a nonzero length aborts the
	 * parse. Only the custom data table receives the length, for its variable-size body.
	 */
	private void readbdtInfoContent(Element parent) throws FeatureNotSupportedYetException {
		int numBdtElements = _reader.readNewField("NumBdtElements", 1, false, parent).value;

		// The counter is 1-based because it only names the XML elements, such as BdtElement1.
		for (int i = 1; i <= numBdtElements; i++) {
			Element bdtElement = _reader.readNewField("BdtElement" + i, parent).xmlElement;
			int bdtType = _reader.readNewField("Type", 1, false, bdtElement).value;
			int length = _reader.readNewField("Length", 2, false, bdtElement).value;
			
			if (length > 0) {
				switch (bdtType) {
				case I2cBoardDescriptionTable.BDT_TYPE:
					I2cBoardDescriptionTable i2cBdtObject = new I2cBoardDescriptionTable(_reader, bdtElement);
					_pdtFile.addBdtObject(i2cBdtObject);
					break;
				case HeciConfigurationTable.BDT_TYPE:
					HeciConfigurationTable heciBdtObject = new HeciConfigurationTable(_reader, bdtElement);
					_pdtFile.addBdtObject(heciBdtObject);
					break;
				case FormFactorTable.BDT_TYPE:
					FormFactorTable formFactorBdtObject = new FormFactorTable(_reader, bdtElement);
					_pdtFile.addBdtObject(formFactorBdtObject);
					break;
				case PdtPropertiesTable.BDT_TYPE:
					PdtPropertiesTable pdtPropertiesBdtObject = new PdtPropertiesTable(_reader, bdtElement);
					_pdtFile.addBdtObject(pdtPropertiesBdtObject);
					break;
				case CustomDataEntryTable.BDT_TYPE:
					CustomDataEntryTable customDataEntryBdtObject = new CustomDataEntryTable(_reader, bdtElement, length);
					_pdtFile.addBdtObject(customDataEntryBdtObject);
					break;
				case PlatformIdTable.BDT_TYPE:
					PlatformIdTable platformObject = new PlatformIdTable(_reader, bdtElement);
					_pdtFile.addBdtObject(platformObject);
					break;
				default:
					throw new RuntimeException("Unreconized BDT type");
				}
			}
		}
	}

	/**
	 * Reads the five LUID fields in fixed binary order. Readable annotations are then inserted
	 * before every field except InstanceID, and a summary comment is appended to the LUID element.
	 */
	private Luid readLuidInfo(Element luidElement) {
		Common.Field sensorTypeField = _reader.readNewField("SensorType", Luid.SENSOR_TYPE_FIELD_SIZE, false, luidElement);
		Common.Field SensorVendorField = _reader.readNewField("SensorVendorId",Luid.VENDOR_FIELD_SIZE,false, luidElement);
		Common.Field SensorModelField = _reader.readNewField("SensorSubType", Luid.MODEL_FIELD_SIZE, false, luidElement);
		Common.Field sensorInstanceField = _reader.readNewField("InstanceID", Luid.INSTANCE_FIELD_SIZE, false, luidElement);
		Common.Field sensorFlagsField = _reader.readNewField("Flags", Luid.FLAGS_FIELD_SIZE, false, luidElement);

		// The constructor takes subtype before vendor, which differs from the order the fields are
		// read in.
		Luid luid = new Luid(sensorTypeField.value, SensorModelField.value, 
				SensorVendorField.value, sensorInstanceField.value, sensorFlagsField.value);
		_reader.insertCommentBefore(luid.getSensorTypeIdStr(), luidElement, sensorTypeField.xmlElement);
		_reader.insertCommentBefore(luid.getVendorIdStr(), luidElement, SensorVendorField.xmlElement);
		_reader.insertCommentBefore(luid.getSensorSubTypeIdStr(), luidElement, SensorModelField.xmlElement);
		_reader.insertCommentBefore(luid.getFlagsStr(), luidElement, sensorFlagsField.xmlElement);
		_reader.addComment(luid.toString(), luidElement);

		return luid;
	}

	private void readSensorInfoContent(Node parent) throws FeatureNotSupportedYetException {
		// HDT
		Element hdtElement = _reader.readNewField("HDT", parent).xmlElement;
		int devicesNum = _reader.readNewField("NumDevices", 1, false, hdtElement).value;
		_reader.readNewField("Reserved", 1, false, hdtElement);

		// The device list is cleared so a reparse does not append to the previous file's devices.
		// The DataStore global sensor list is not cleared here.
		_pdtFile.getDevices().clear();

		for (int i = 1; i <= devicesNum; i++) {
			Element devElement = _reader.readNewField("Device" + i, hdtElement).xmlElement;
			// Length is consumed but unused; the device body is read field by field instead.
			_reader.readNewField("Length", 2, false, devElement);
			int productId = _reader.readNewField("ProductId", 2, false, devElement).value;
			int vendorId = _reader.readNewField("VendorId", 2, false, devElement).value;
			int hostMaskId = _reader.readNewField("HostIdMask", 2, false, devElement).value;
			_reader.readNewField("Reserved", 2, false, devElement);
			int flags = _reader.readNewField("Flags", 1, false, devElement).value;

			// The Device must be built before its sensors and the optional Dockable block are
			// read, because getDetachable on it decides whether that block follows.
			Device device = new Device(productId, vendorId, hostMaskId, flags, DataStore.getInstance());
			_pdtFile.addDevice(device);
			int numOfSensors = _reader.readNewField("NumOfSensors", 1, false, devElement).value;

			for (int j = 1; j <= numOfSensors; j++) {
				Element luidElement = _reader.readNewField("Luid" + j, devElement).xmlElement;
				Sensor sensor = new Sensor(readLuidInfo(luidElement));					
				device.addSensor(sensor);
				// Each sensor is attached to its device and also registered in the DataStore
				// singleton.
				DataStore.getInstance().addGlobalSensor(sensor);
			}

			if (device.getDetachable()) {
				Element detachableElement = _reader.readNewField("Dockable", devElement).xmlElement;

				Element interruptElement = _reader.readNewField("Interrupt", detachableElement).xmlElement;
				_reader.readNewField("Reserved", 1, false, interruptElement);
				int purpose = _reader.readNewField("Purpose", 1, false, interruptElement).value;
				int pinNumber = _reader.readNewField("PinNumber", 1, false, interruptElement).value;
				int mode = _reader.readNewField("ModeGPIO", 1, false, interruptElement).value;

				Element controlElement = _reader.readNewField("Control", detachableElement).xmlElement;
				int controlId = _reader.readNewField("Id", 1, false, controlElement).value;
				int controlValue = _reader.readNewField("Value", 1, false, controlElement).value;

				// Set interrupt and control field values of the device
				device.setInterruptPurpose(purpose);
				device.setInterruptPinNumber(pinNumber);
				device.setInterruptMode(mode);
				device.setControlId(controlId);
				device.setControlValue(controlValue);
			}
		}

		// SDT
		Element sdtElement = _reader.readNewField("SDT", parent).xmlElement;
		int numOfSensorEnties = _reader.readNewField("NumSensorEntries", 1, false, sdtElement).value;
		_reader.readNewField("Reserved", 1, false, sdtElement);

		for (int i = 1; i <= numOfSensorEnties; i++) {
			Element sensEntryNode = _reader.readNewField("SensorEntry" + i, sdtElement).xmlElement;

			Element luidElement = _reader.readNewField("Luid", sensEntryNode).xmlElement;
			Luid luid = readLuidInfo(luidElement);
			Sensor sensor = null;

			// Find the appropriate sensor
			for (Device device : _pdtFile.getDevices()) {
				sensor = device.getSensorByLuid(luid);
				if (sensor != null)
					break;
			}
			// For an unmatched entry only the LUID is read, and readSdtInfo is not called.
			if (sensor == null) {
				System.err.println("Warning: SensorEntry's Luid doesn't have any match in the HDT. Luid: [" + luid + "] Ignoring..");
			} else {
				sensor.readSdtInfo(_reader, sensEntryNode);
			}
		}
	}
	
	public void parsePdtContent() throws FeatureNotSupportedYetException {
	
		// The head element is the parent of every top-level field and receives the notice comment.
		Element ishElement = _reader.getHeadElement(); //iterating over the PDT xml forest
		_reader.addComment("Please notice: this XML representation of the PDT binary file has been created for internal use only. " +
						   "The structure and names in this file may be changed in future releases of the PDT editor without advance notice.", _reader.getHeadElement());
		
		// The version is stored before checkPDTFormatVersion and the branch below, both of which
		// read it back from DataStore.
		DataStore.getInstance().setPdtFormatVersion(_reader.readNewField("FormatVersion", 1, false, ishElement).value, null);
		_pdtFile.setSkuId(_reader.readNewField("SkuId", 1, false, ishElement).value);
		// The total size is read but not compared with the data.
		_reader.readNewField("PdtTotalSize", 2, false, ishElement);

		DataStore.getInstance().checkPDTFormatVersion(DataStore.getInstance().getPdtFormatVersion()); 

		// For example, version 3 reads the HDT/SDT directly under the head element, while version
		// 4 reads PdtEntry1 and PdtEntry2.
		if (DataStore.getInstance().getPdtFormatVersion() <= 3) {

			readSensorInfoContent(ishElement);
		} else {
			// From PDT format version 4 on there are two PDT entries
			for (int i = 1; i <= PDT_ENTRY_NUM;i++) {
				Element pdtEntryElement = _reader.readNewField("PdtEntry" + i, ishElement).xmlElement;
				int pdtEntryType = _reader.readNewField("Type", 1, false, pdtEntryElement).value;
				int length = _reader.readNewField("Length", 2, false, pdtEntryElement).value;

				// A zero-length entry is skipped. Type 0 holds BDT tables, SENSOR_INFO_PDT_TYPE
				// holds HDT/SDT, and any other type with data aborts the parse.
				if (length > 0) {
					switch (pdtEntryType) {
					case 0:
						Element bdtInfoElement = _reader.readNewField("BdtInfo", pdtEntryElement).xmlElement;
						readbdtInfoContent(bdtInfoElement);
						break;
					case DataStore.SENSOR_INFO_PDT_TYPE:
						Element sensorInfoElement = _reader.readNewField("SensorInfo", pdtEntryElement).xmlElement;
						readSensorInfoContent(sensorInfoElement);
						break;
					default:
						throw new RuntimeException("Invalid PDT entry type");
					}
				}
			}
		}
	}
	
}
