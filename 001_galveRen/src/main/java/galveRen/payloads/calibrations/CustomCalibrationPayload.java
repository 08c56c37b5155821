/*
 * Holds an opaque vendor byte payload together with a format id and a version. Reads it from the
 * binary PDT stream and writes it back through BinReader/BinWriter, and can fill it from
 * calibration XML. The reading constructor expects its caller to have consumed the format id
 * already: it reads one version byte and then the remaining data bytes. writeToPdt emits a
 * two-byte length field, then format id, version and the bytes. Validation records no issues for
 * this type.
 */
package galveRen.payloads.calibrations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;

import galveRen.CalibrationParser;
import galveRen.DataStore;
import galveRen.Sensor;
import galveRen.validation.Validator;

/**
 * This class represents the proprietary calibration.
 *
 */
public class CustomCalibrationPayload extends CalibrationPayload {
    public static final int CALIBRATION_TYPE = 9999;
    public static final String CALIBRATION_FORMAT_STRING = "Vendor custom calibration data";
    public static final int BINARY_DATA_MAX_SIZE = 65000;

    // members
    ArrayList<Byte> _data = new ArrayList<Byte>();

    private int _formatID;
    private int _version;

    public CustomCalibrationPayload() {
        super();
    }

    /** Copy constructor. */
    public CustomCalibrationPayload(CustomCalibrationPayload other) {
        super(other);

        _formatID = other._formatID;
        _version = other._version;
        // Copies byte by byte so the two payloads do not share one list; a null source list yields
        // an empty list here.
        if (other._data != null) {
            for (Byte byteData : other._data) {
                _data.add(byteData);
            }
        } else {
            _data = new ArrayList<Byte>();
        }
    }

    @Override
    public boolean equals(Object arg0) {
        if ((arg0 != null) && (arg0 instanceof CustomCalibrationPayload)) {
            CustomCalibrationPayload other = (CustomCalibrationPayload) arg0;
            // Equality covers format id, version and byte contents only; state held by the base
            // class is not compared.
            if ((this._formatID == other._formatID) && (this._version == other._version) &&
                    ((this._data == null && other._data == null) || (this._data != null && this._data.equals(other._data)))) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // cloneable
    @Override
    public CustomCalibrationPayload clone() {
        return new CustomCalibrationPayload(this);
    }

    /** ctor from pdt */
    public CustomCalibrationPayload(int formatId, int payloadLength, BinReader reader, Element payloadNode) {
        super(payloadNode);
        _formatID = formatId;
        _version = reader.readNewField("Version", 1, false, payloadNode).value;
        // read _data
        byte[] data = reader.readBytes(payloadLength - 2, "BinaryData", payloadNode);
        for (int i = 0; i < data.length; i++) {
            _data.add(Byte.valueOf(data[i]));
        }
    }

    @Override
    public void writeToPdt(BinWriter writer, Element elementToAppend) {
        super.writeToPdt(writer, elementToAppend);
        // write data length
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, elementToAppend);
        writer.addSizeCounter(payloadDataLength);
        writer.writeNewField("FormatId", 1, _formatID, elementToAppend);
        writer.writeNewField("Version", 1, _version, elementToAppend);
        if (_data != null) {
            // With a null list only the header fields are written and no BinaryData follows.
            writer.writerBinaryField("BinaryData", _data, elementToAppend);
        }
        writer.removeSizeCounter(payloadDataLength);
    }

    /** Reads data from the xml file */
    public void setDataFromXalibrationXML(Element calibrationData) {
        Element dataElement = (Element) DataStore.getChildNodeByName(calibrationData, "OEMCustomData");
        // Replaces the current list with the bytes parsed from the OEMCustomData child element.
        _data = CalibrationParser.getBinaryData(dataElement);
    }

    /** Set   the BinaryData */
    public void setData(ArrayList<Byte> data) {
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // here.
        _data = data;
    }

    @Override
    public String getCalibrationFormatString() {
        return CALIBRATION_FORMAT_STRING;
    }

    @Override
    public String getCalibrationDataString() {
        if (_data == null) {
            return "None";
        }

        StringBuilder res = new StringBuilder();
        for (Byte currByte : _data) {
            // Integer.toBinaryString sign-extends a negative byte and adds no padding or
            // separators: 5 gives "101", while -1 gives 32 ones.
            res.append(Integer.toBinaryString(currByte.byteValue()));
        }

        return res.toString();
    }

    public int getFormatID() {
        return _formatID;
    }

    public void setFormatID(int formatID) {
        _formatID = formatID;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    /**
     * Get vendors' defined data by a list of byte
     *
     * @return ArrayList<Byte> A custom data list
     */
    public ArrayList<Byte> getVendorDefinedData() {
        // Returns the live list, not a copy.
        return _data;
    }

    /**
     * Set vendors' defined data by a list of byte
     *
     * @param vendorDefinedData A custom data list
     */
    public void setVendorDefinedData(ArrayList<Byte> vendorDefinedData) {
        _data = vendorDefinedData;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
