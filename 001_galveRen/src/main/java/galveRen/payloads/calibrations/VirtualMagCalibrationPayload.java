/*
 * Holds a calibration record of noise, sensor-in-base and lid angle and moves it between a binary
 * PDT stream and a parallel XML tree. The reading constructor checks the DataStore's PDT format
 * version and rejects format IDs above 1. It keeps three fields and reads past an offset index and
 * nine offsets. writeToPdt emits the same sequence and widths, filling the skipped fields from
 * constants, so reads and writes must stay in step.
 */
package galveRen.payloads.calibrations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.DataStore;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

/**
 * Virtual Mag Calibration
 * 
 */
public class VirtualMagCalibrationPayload extends AgmVirtualCalibrationPayload {

    public static final int CALIBRATION_TYPE = 4;
    /**
     * Returned by getCalibrationFormatString and quoted in the message that checkPdtFormat throws.
     */
    public static final String CALIBRATION_FORMAT_STRING = "Calibrated Magnetometer Calibration";
    private static final String CALIBRATION_DATA_STRING = "Relevant data";

    /**
     * Only IDs up to 1 are accepted, and there is no relabelling branch, so a parsed payload keeps
     * the ID passed in: 0 stays 0.
     */
    public static final int LATEST_FORMAT_ID = 1;
    /**
     * Minimum DataStore PDT format version for parsing; version 3 makes the reading constructor
     * throw.
     */
    public static final int MINIMAL_PDT_FORMAT_VERSION = 4;
    private static final int NOISE_DEFAULT_VALUE = 5000;
    /**
     * This index and the offset table are written in place of the offsets the reader skips, so
     * stored offsets become zeros on a read-then-write round trip.
     */
    public static final int OFFSET_INDEX_DEFAULT_VALUE = 0;
    private static final int[][] OFFSET_DEFAULT_VALUE = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };

    private int _formatID = LATEST_FORMAT_ID;
    private int _version;

    /**
     * Kept as the raw number read; getSensorInBase reports true only for 1.
     */
    private int _sensorInBase; // 1 - true, else false
    private int _lidAngle;
    private int _noise = NOISE_DEFAULT_VALUE;

    public VirtualMagCalibrationPayload() {
    }

    /**
     * Superclass state is copied first, then the five int fields, so the copy shares none of this
     * class's fields with the source.
     */
    public VirtualMagCalibrationPayload(VirtualMagCalibrationPayload payload) {
        super(payload);

        this._formatID = payload._formatID;
        this._version = payload._version;
        this._sensorInBase = payload._sensorInBase;
        this._lidAngle = payload._lidAngle;
        this._noise = payload._noise;
    }

    /**
     * Starts at Version, with formatID passed in; the DataLength and FormatId that writeToPdt
     * writes ahead of Version are not read here.
     */
    public VirtualMagCalibrationPayload(int formatID, BinReader binaryReader, Node xmlNode) throws FeatureNotSupportedYetException {
        super(xmlNode);

        // Checked before the format ID, so an old PDT version fails with
        // UnsupportedOperationException before any read.
        checkPdtFormat();

        _formatID = formatID;
        // Format 2 or higher throws FeatureNotSupportedYetException and leaves the body unread.
        if (_formatID > LATEST_FORMAT_ID)
            throw new FeatureNotSupportedYetException(this);

        _version = binaryReader.readNewField("Version", 1, false, xmlNode).value;

        Element virtualMagCalibrationElement = binaryReader.readNewField("VirtualMagCalibration", xmlNode).xmlElement;

        _noise = binaryReader.readNewField("Noise", 4, false, virtualMagCalibrationElement).value;
        _sensorInBase = binaryReader.readNewField("SensorInBase", 1, false, virtualMagCalibrationElement).value;
        _lidAngle = binaryReader.readNewField("LidAngle", 2, false, virtualMagCalibrationElement).value;
        // skipping unused fields
        binaryReader.readNewField("OffsetIndex", 1, false, virtualMagCalibrationElement);
        // With OffsetIndex these reads cover 1 + 9×4 = 37 bytes by declared width, 44 with noise,
        // sensor-in-base and lid angle. They must still run so the reader ends past the body, and
        // their values are discarded.
        binaryReader.readNewField("Offset0X", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset0Y", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset0Z", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset1X", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset1Y", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset1Z", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset2X", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset2Y", 4, false, virtualMagCalibrationElement);
        binaryReader.readNewField("Offset2Z", 4, false, virtualMagCalibrationElement);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the five fields declared here in raw form; superclass state is not compared.
        if ((obj == null) || !(obj instanceof VirtualMagCalibrationPayload))
            return false;

        VirtualMagCalibrationPayload other = (VirtualMagCalibrationPayload) obj;

        if (this._formatID != other._formatID
                || this._version != other._version
                || this._sensorInBase != other._sensorInBase
                || this._lidAngle != other._lidAngle
                || this._noise != other._noise)
            return false;

        return true;
    }

    @Override
    public VirtualMagCalibrationPayload clone() {
        return new VirtualMagCalibrationPayload(this);
    }

    /**
     * Reads the version from the DataStore singleton on each call; writeToPdt does not call it.
     */
    private void checkPdtFormat() {
        int formatVersion = DataStore.getInstance().getPdtFormatVersion();
        if (formatVersion < MINIMAL_PDT_FORMAT_VERSION)
            throw new UnsupportedOperationException("The '" + CALIBRATION_FORMAT_STRING + "' calibration is supported in PDT format version " +
                    MINIMAL_PDT_FORMAT_VERSION + " and above.");
    }

    /**
     * Superclass part first, then DataLength, FormatId, Version and the body in the order the
     * reader expects.
     */
    @Override
    public void writeToPdt(BinWriter binaryWriter, Element xmlElement) {
        super.writeToPdt(binaryWriter, xmlElement);

        // Written as 0 with a size counter attached until removeSizeCounter; every body field must
        // be written between the two calls.
        Common.Field dataLengthField = binaryWriter.writeNewField("DataLength", 2, 0, xmlElement);
        binaryWriter.addSizeCounter(dataLengthField);

        binaryWriter.writeNewField("FormatId", 1, _formatID, xmlElement);
        binaryWriter.writeNewField("Version", 1, _version, xmlElement);

        Element virtualMagCalibrationElement = binaryWriter.writeNewField("VirtualMagCalibration", xmlElement).xmlElement;
        binaryWriter.writeNewField("Noise", 4, _noise, virtualMagCalibrationElement);
        binaryWriter.writeNewField("SensorInBase", 1, _sensorInBase, virtualMagCalibrationElement);
        binaryWriter.writeNewField("LidAngle", 2, _lidAngle, virtualMagCalibrationElement);

        binaryWriter.writeNewField("OffsetIndex", 1, OFFSET_INDEX_DEFAULT_VALUE, virtualMagCalibrationElement);
        // The table is indexed by the digit in the field name, then by axis, so
        // OFFSET_DEFAULT_VALUE[1][2] feeds Offset1Z.
        binaryWriter.writeNewField("Offset0X", 4, OFFSET_DEFAULT_VALUE[0][0], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset0Y", 4, OFFSET_DEFAULT_VALUE[0][1], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset0Z", 4, OFFSET_DEFAULT_VALUE[0][2], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset1X", 4, OFFSET_DEFAULT_VALUE[1][0], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset1Y", 4, OFFSET_DEFAULT_VALUE[1][1], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset1Z", 4, OFFSET_DEFAULT_VALUE[1][2], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset2X", 4, OFFSET_DEFAULT_VALUE[2][0], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset2Y", 4, OFFSET_DEFAULT_VALUE[2][1], virtualMagCalibrationElement);
        binaryWriter.writeNewField("Offset2Z", 4, OFFSET_DEFAULT_VALUE[2][2], virtualMagCalibrationElement);

        binaryWriter.removeSizeCounter(dataLengthField);
    }

    @Override
    public String getCalibrationFormatString() {
        return CALIBRATION_FORMAT_STRING;
    }

    @Override
    public String getCalibrationDataString() {
        return CALIBRATION_DATA_STRING;
    }

    @Override
    public int getFormatID() {
        return _formatID;
    }

    @Override
    public void setFormatID(int formatID) {
        this._formatID = formatID;
    }

    @Override
    public int getVersion() {
        return _version;
    }

    @Override
    public void setVersion(int _version) {
        this._version = _version;
    }

    /**
     * True only for exactly 1.
     */
    @Override
    public boolean getSensorInBase() {
        return _sensorInBase == 1;
    }

    @Override
    public void setSensorInBase(boolean sensorInBase) {
        // Stores 1 or 0, so the raw value always matches the flag after a set.
        this._sensorInBase = (sensorInBase) ? 1 : 0;
    }

    @Override
    public int getLidAngle() {
        return _lidAngle;
    }

    @Override
    public void setLidAngle(int lidAngle) {
        this._lidAngle = lidAngle;
    }

    /**
     * Sets the value emitted as the 4-byte Noise field.
     */
    @Override
    public void setWhiteNoise(int whiteNoise) {
        _noise = whiteNoise;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor) {

    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
