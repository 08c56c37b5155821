package galveRen;

import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Writes a PdtFile as PdtReader reads it. Every Length and PdtTotalSize counts the bytes that follow the field.
 */
public class PdtWriter {
	/**
	 * Both fields are set once by the constructor. All output goes through _writer, and the XML
	 * elements it returns mirror the binary layout.
	 */
	private BinWriter _writer;
	private PdtFile _pdtFile;
	
	public PdtWriter(BinWriter writer, PdtFile pdtFile) {
		_writer = writer;
		_pdtFile = pdtFile;
	}
	
	/**
	 * The element count is written in a single byte. The elements are numbered from 1 and written
	 * in list order.
	 */
	private void writeBdtInfoContent(Element parent) {
		ArrayList<BoardDescriptionTable> bdtObjects = _pdtFile.getBdtObjects();
		_writer.writeNewField("NumBdtElements", 1, bdtObjects.size(), parent);
		
		for (int i = 1; i <= bdtObjects.size(); i++) {
			Element bdtElement = _writer.writeNewField("BdtElement" + i, parent).xmlElement;
			bdtObjects.get(i - 1).writeToPdt(_writer, bdtElement);
		}
	}
	
	private void writeLuidInfo(Luid luid, Element luidElement) {
		_writer.writeNewField("SensorType", Luid.SENSOR_TYPE_FIELD_SIZE, luid.getSensorTypeId(), luidElement);
		_writer.writeNewField("SensorVendorId", Luid.VENDOR_FIELD_SIZE, luid.getVendorId(), luidElement);
		_writer.writeNewField("SensorSubType", Luid.MODEL_FIELD_SIZE, luid.getSensorSubTypeId(), luidElement);
		_writer.writeNewField("InstanceID", Luid.INSTANCE_FIELD_SIZE, luid.getInstanceId(), luidElement);
		_writer.writeNewField("Flags", Luid.FLAGS_FIELD_SIZE, luid.getFlags(), luidElement);
	}
	
	/**
	 * Writes the HDT (devices and their sensor LUIDs) followed by the SDT (only sensors that have
	 * payloads).
	 */
	private void writeSensorInfoContent(Element parent) {
		// HDT
		ArrayList<Device> devices = _pdtFile.getDevices();
		Element hdtElement = _writer.writeNewField("HDT", parent).xmlElement;
		_writer.writeNewField("NumDevices", 1, devices.size(), hdtElement);
		_writer.writeNewField("Reserved", 1, 0, hdtElement);
		
		for (int i = 1; i <= devices.size(); i++) {
			Device device = devices.get(i - 1);
			Element devElement = _writer.writeNewField("Device" + i, hdtElement).xmlElement;
			// Length is written as 0 here and counted from the next field on. It must be
			// registered before ProductId and removed only after the optional Dockable block.
			// Example: a non-detachable device with no sensors gets Length 10 (2+2+2+2+1+1).
			Common.Field lengthField = _writer.writeNewField("Length", 2, 0, devElement);
			_writer.addSizeCounter(lengthField);
			_writer.writeNewField("ProductId", 2, device.getProductId(), devElement);
			_writer.writeNewField("VendorId", 2, device.getVendorId(), devElement);
			_writer.writeNewField("HostIdMask", 2, device.getHostIdMask(), devElement);
			_writer.writeNewField("Reserved", 2, 0, devElement);
			_writer.writeNewField("Flags", 1, device.getFlags(), devElement);
			
			ArrayList<Sensor> sensors = device.getSensors();
			_writer.writeNewField("NumOfSensors", 1, sensors.size(), devElement);
			for (int j = 1; j <= sensors.size(); j++) {
				Element luidElement = _writer.writeNewField("Luid" + j, devElement).xmlElement;
				writeLuidInfo(sensors.get(j - 1).getLuid(), luidElement);
			}
			
			// The Dockable block adds 6 bytes to the device Length: 4 interrupt bytes and 2
			// control bytes.
			if (device.getDetachable()) {
				Element detachableElement = _writer.writeNewField("Dockable", devElement).xmlElement;
				
				Element interruptElement = _writer.writeNewField("Interrupt", detachableElement).xmlElement;
				_writer.writeNewField("Reserved", 1, 0, interruptElement);
				_writer.writeNewField("Purpose", 1, device.getInterruptPurpose(), interruptElement);
				_writer.writeNewField("PinNumber", 1, device.getInterruptPinNumber(), interruptElement);
				_writer.writeNewField("ModeGPIO", 1, device.getInterruptMode(), interruptElement);
				
				Element controlElement = _writer.writeNewField("Control", detachableElement).xmlElement;
				_writer.writeNewField("Id", 1, device.getControlId(), controlElement);
				_writer.writeNewField("Value", 1, device.getControlValue(), controlElement);
			}
			_writer.removeSizeCounter(lengthField);
		}
		
		// SDT
		ArrayList<Sensor> sdtSensors = _pdtFile.getSensorsThatHasPayloads();
		Element sdtElement = _writer.writeNewField("SDT", parent).xmlElement;
		_writer.writeNewField("NumSensorEntries", 1, sdtSensors.size(), sdtElement);
		_writer.writeNewField("Reserved", 1, 0, sdtElement);
		
		for (int i = 1; i <= sdtSensors.size(); i++) {
			Sensor sensor = sdtSensors.get(i - 1);
			Element sensEntryElement = _writer.writeNewField("SensorEntry" + i, sdtElement).xmlElement;
			Element luidElement = _writer.writeNewField("Luid", sensEntryElement).xmlElement;
			writeLuidInfo(sensor.getLuid(), luidElement);
			sensor.writeSdtInfo(_writer, sensEntryElement);
		}
	}
	
	/**
	 * Writes a 1-byte Type, then a 2-byte Length covering only the content element. Any type other
	 * than SENSOR_INFO_PDT_TYPE writes BDT content.
	 */
	private void writePdtEntry(int number, int type, String contentName, Element parent) {
		Element pdtEntryElement = _writer.writeNewField("PdtEntry" + number, parent).xmlElement;
		_writer.writeNewField("Type", 1, type, pdtEntryElement);
		Common.Field lengthField = _writer.writeNewField("Length", 2, 0, pdtEntryElement);
		_writer.addSizeCounter(lengthField);
		Element contentElement = _writer.writeNewField(contentName, pdtEntryElement).xmlElement;
		if (type == DataStore.SENSOR_INFO_PDT_TYPE) {
			writeSensorInfoContent(contentElement);
		} else {
			writeBdtInfoContent(contentElement);
		}
		_writer.removeSizeCounter(lengthField);
	}
	
	public void writePdtContent() {
		Element ishElement = _writer.getHeadElement();
		
		// The format version comes from the global DataStore, not from the PdtFile. The same file
		// can therefore be written in either layout.
		int pdtFormatVersion = DataStore.getInstance().getPdtFormatVersion();
		_writer.writeNewField("FormatVersion", 1, pdtFormatVersion, ishElement);
		_writer.writeNewField("SkuId", 1, _pdtFile.getSkuId(), ishElement);
		Common.Field totalSizeField = _writer.writeNewField("PdtTotalSize", 2, 0, ishElement);
		// From here to the removal below, every byte written counts toward PdtTotalSize, including
		// nested Length fields.
		_writer.addSizeCounter(totalSizeField);
		
		// Versions up to 3 write the HDT and SDT straight under the header, with no PdtEntry
		// wrapper.
		if (pdtFormatVersion <= 3) {
			writeSensorInfoContent(ishElement);
		} else {
			// From PDT format version 4 on there are two PDT entries
			writePdtEntry(1, 0, "BdtInfo", ishElement);
			writePdtEntry(2, DataStore.SENSOR_INFO_PDT_TYPE, "SensorInfo", ishElement);
		}
		
		_writer.removeSizeCounter(totalSizeField);
	}
}
