/*
 * Parses a calibration XML file into payload objects and pairs each payload with the Luid read
 * from the same element. Construct it with the path, call parse, then read the two getters; only
 * parse fills the lists. For each Calibration element, the Luid and FormatId attributes select the
 * payload class through CalibrationPayload.getCalibrationType, and that payload then reads the
 * element itself. getBinaryData is a shared helper that turns an element's hex text into bytes.
 */
package galveRen;

import java.io.File;
import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import galveRen.payloads.calibrations.AgmVirtualCalibrationPayload;
import galveRen.payloads.calibrations.AlsCalibrationPayload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.calibrations.CustomCalibrationPayload;
import galveRen.payloads.calibrations.GeneralCalibrationPayload;
import galveRen.payloads.calibrations.OnTableDetectionCalibrationPayload;
import galveRen.payloads.calibrations.VirtualAcclCalibrationPayload;
import galveRen.payloads.calibrations.VirtualGyroCalibrationPayload;
import galveRen.payloads.calibrations.VirtualMagCalibrationPayload;

/**
 * Reads calibrations from an XML file. Each element <Calibration Luid="16 hex digits" FormatId="n"> holds the
 * calibration data of one sensor, as the payload of that format reads it (setDataFromXalibrationXML); the
 * payload class is chosen as when reading a PDT, and formats without an XML form are read as custom data.
 * Binary data are hex digits; spaces and commas between them are ignored.
 */
public class CalibrationParser {
	private String _path;
	private ArrayList<CalibrationPayload> _loadedPayloads = new ArrayList<CalibrationPayload>();
	/**
	 * Kept parallel to _loadedPayloads: parse adds to both in the same step, so index i of each
	 * list belongs to the same Calibration element.
	 */
	private ArrayList<Luid> _luidsOfLoadedPayloads = new ArrayList<Luid>();
	
	public CalibrationParser(String path) {
		_path = path;
	}
	
	public void parse() throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// These settings stop external general and parameter entities from being loaded and leave
		// entity references unexpanded, so entity declarations in the XML don't pull in the
		// content of other files.
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setExpandEntityReferences(false);
		Document document = dbFactory.newDocumentBuilder().parse(new File(_path));
		
		// Gets all Calibration elements at any depth, in document order; an XML file without any
		// leaves both lists empty.
		NodeList calibrations = document.getElementsByTagName("Calibration");
		for (int i = 0; i < calibrations.getLength(); i++) {
			Element calibrationElement = (Element) calibrations.item(i);
			Luid luid = new Luid(calibrationElement.getAttribute("Luid"));
			// A missing FormatId attribute gives an empty string, and Integer.valueOf then throws
			// NumberFormatException; the parse stops there, and the payloads of the earlier
			// elements stay in the lists.
			int formatId = Integer.valueOf(calibrationElement.getAttribute("FormatId"));
			
			// Only the format of the first returned entry picks the class below; any format number
			// outside 0 to 5 falls to the custom payload.
			int format = CalibrationPayload.getCalibrationType(luid, formatId, false).get(0).format;
			CalibrationPayload payload;
			switch (format) {
			case 0: // General
				GeneralCalibrationPayload generalPayload = new GeneralCalibrationPayload();
				generalPayload.setFormatID(formatId);
				generalPayload.setDataFromXalibrationXML(calibrationElement);
				payload = generalPayload;
				break;
			case 1: // ALS
				AlsCalibrationPayload alsPayload = new AlsCalibrationPayload();
				alsPayload.setFormatID(formatId);
				alsPayload.setDataFromXalibrationXML(calibrationElement);
				payload = alsPayload;
				break;
			case 2: // Virtual accelerometer
			case 3: // Virtual gyroscope
			case 4: // Virtual magnetometer
				AgmVirtualCalibrationPayload agmPayload = (format == 2) ? new VirtualAcclCalibrationPayload()
						: (format == 3) ? new VirtualGyroCalibrationPayload() : new VirtualMagCalibrationPayload();
				agmPayload.setFormatID(formatId);
				agmPayload.setDataFromXalibrationXML(calibrationElement);
				payload = agmPayload;
				break;
			case 5: // On-table detection
				OnTableDetectionCalibrationPayload onTablePayload = new OnTableDetectionCalibrationPayload();
				onTablePayload.setFormatID(formatId);
				onTablePayload.setDataFromXalibrationXML(calibrationElement);
				payload = onTablePayload;
				break;
			default:
				CustomCalibrationPayload customPayload = new CustomCalibrationPayload();
				customPayload.setFormatID(formatId);
				customPayload.setDataFromXalibrationXML(calibrationElement);
				payload = customPayload;
				break;
			}
			_loadedPayloads.add(payload);
			_luidsOfLoadedPayloads.add(luid);
		}
	}
	
	public ArrayList<CalibrationPayload> getLoadedPayloads() {
		return _loadedPayloads;
	}
	
	public ArrayList<Luid> getLuidsOfLoadedPayloads() {
		return _luidsOfLoadedPayloads;
	}
	
	public static ArrayList<Byte> getBinaryData(Element dataElement) {
		ArrayList<Byte> res = new ArrayList<Byte>();
		// Whitespace and commas are stripped before parsing, so "0A, 1b 2C" gives the bytes 0x0A,
		// 0x1B, 0x2C. An odd digit count or a non-hex character makes parseHexBinary throw
		// IllegalArgumentException.
		for (byte b : DatatypeConverter.parseHexBinary(dataElement.getTextContent().replaceAll("[\\s,]", ""))) {
			res.add(b);
		}
		return res;
	}
}
