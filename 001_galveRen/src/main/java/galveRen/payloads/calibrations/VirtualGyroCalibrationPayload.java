/*
 * Holds the settings of one calibration record and moves them between a binary PDT stream and a
 * parallel XML tree. The reading constructor parses the body field by field from a BinReader. It
 * keeps noise, sensor-in-base and lid angle, plus five periodic-calibration settings when the
 * format is 2, and reads past a block of fixed fields. writeToPdt emits the same fields in the
 * same order and widths, filling the skipped block from class constants, so any field added or
 * moved must change in both places. Only the reading path checks the DataStore's PDT format
 * version.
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
 * Virtual Gyro Calibration
 * 
 */
public class VirtualGyroCalibrationPayload extends AgmVirtualCalibrationPayload {

    public static final int CALIBRATION_TYPE = 3;
    /**
     * Returned by getCalibrationFormatString and quoted in the message that checkPdtFormat throws.
     */
    public static final String CALIBRATION_FORMAT_STRING = "Calibrated Gyrometer Calibration";
    private static final String CALIBRATION_DATA_STRING = "Relevant data";

    /**
     * Highest format ID the reading constructor accepts. It is also the ID given to new payloads
     * and to any older-format body once read, so writeToPdt emits this layout for anything parsed.
     */
    public static final int LATEST_FORMAT_ID = 2;
    /**
     * checkPdtFormat rejects parsing when the DataStore's PDT format version is below this:
     * version 3 throws, version 4 passes.
     */
    public static final int MINIMAL_PDT_FORMAT_VERSION = 4;
    /**
     * Initial noise for payloads built with the no-argument constructor; parsing overwrites it
     * with the stored 4-byte value.
     */
    private static final int NOISE_DEFAULT_VALUE = 5000;
    /**
     * This constant and the ones below fill the fields the reader skips, and writeToPdt always
     * emits them, so values read for those fields do not survive a read-then-write round trip.
     */
    private static final int CALIBRATION_SELECT_MASK_DEFAULT_VALUE = 0xFF;
    private static final int SCALE_FACTOR_DEFAULT_VALUE = 1;
    private static final int[] OFFSET_DEFAULT_VALUE = { 0, 0, 0 };
    private static final int[] SCALE_DEFAULT_VALUE = { 1, 1, 1 };
    private static final int[] A0_DEFAULT_VALUE = { 0, 0, 0 };
    private static final int[] A1_DEFAULT_VALUE = { 0, 0, 0 };
    private static final int[] B0_DEFAULT_VALUE = { 0, 0, 0 };
    private static final int[] B1_DEFAULT_VALUE = { 0, 0, 0 };

    private int _formatID = LATEST_FORMAT_ID;
    private int _version;

    /**
     * Stored as the raw number read from a 1-byte field, so equals compares that number while
     * getSensorInBase reports true only for exactly 1.
     */
    private int _sensorInBase; // 1 - true, else false
    private int _lidAngle;
    /**
     * These five periodic settings keep their initial values when a format-1 body is read, because
     * only format 2 and above carries them.
     */
    private int _periodicallyCalibration = 1; // 1 - true, else false
    private int _frequency = 10; // if periodic calibration
    private int _waitForMotionless = 5; // if periodic calibration
    private int _duration = 20; // if periodic calibration
    private int _retry = 100; // if periodic calibration, retry count
    private int _noise = NOISE_DEFAULT_VALUE;

    public VirtualGyroCalibrationPayload() {
    }

    /**
     * The superclass copies its own state first, then every field declared here is copied; all are
     * ints, so the copy shares none of this class's fields with the source.
     */
    public VirtualGyroCalibrationPayload(VirtualGyroCalibrationPayload payload) {
        super(payload);

        this._formatID = payload._formatID;
        this._version = payload._version;
        this._sensorInBase = payload._sensorInBase;
        this._lidAngle = payload._lidAngle;
        this._periodicallyCalibration = payload._periodicallyCalibration;
        this._frequency = payload._frequency;
        this._waitForMotionless = payload._waitForMotionless;
        this._duration = payload._duration;
        this._retry = payload._retry;
        this._noise = payload._noise;
    }

    /**
     * Parses a body whose format ID the caller already holds, starting at Version; the DataLength
     * and FormatId that writeToPdt places ahead of Version are not read here. Each readNewField
     * call names the field, its byte width and the XML parent, and the calls must follow exactly
     * the order writeToPdt writes.
     */
    public VirtualGyroCalibrationPayload(int formatID, BinReader binaryReader, Node xmlNode) throws FeatureNotSupportedYetException {
        super(xmlNode);

        // Runs before the format-ID test, so on an old PDT version the
        // UnsupportedOperationException wins even for an unknown format ID, and nothing is read.
        checkPdtFormat();

        _formatID = formatID;
        // Format 3 or higher throws FeatureNotSupportedYetException before any byte of the body is
        // consumed.
        if (_formatID > LATEST_FORMAT_ID)
            throw new FeatureNotSupportedYetException(this);

        _version = binaryReader.readNewField("Version", 1, false, xmlNode).value;

        // Called with no width; only the returned XML element is used, as the parent of the
        // calibration fields below.
        Element virtualGyroCalibrationElement = binaryReader.readNewField("VirtualGyroCalibration", xmlNode).xmlElement;

        _noise = binaryReader.readNewField("Noise", 4, false, virtualGyroCalibrationElement).value;
        _sensorInBase = binaryReader.readNewField("SensorInBase", 1, false, virtualGyroCalibrationElement).value;
        _lidAngle = binaryReader.readNewField("LidAngle", 2, false, virtualGyroCalibrationElement).value;
        // Format-2 bodies carry the five 1-byte periodic settings; older bodies go straight to the
        // skipped block.
        if (_formatID >= LATEST_FORMAT_ID) {
            _periodicallyCalibration = binaryReader.readNewField("PeriodicallyCalibration", 1, false, virtualGyroCalibrationElement).value;
            _frequency = binaryReader.readNewField("PeriodicallyCalibrationFrequency", 1, false, virtualGyroCalibrationElement).value;
            _waitForMotionless = binaryReader.readNewField("PeriodicallyCalibrationWaitForMotionless", 1, false, virtualGyroCalibrationElement).value;
            _duration = binaryReader.readNewField("PeriodicallyCalibrationDuration", 1, false, virtualGyroCalibrationElement).value;
            _retry = binaryReader.readNewField("PeriodicallyCalibrationRetry", 1, false, virtualGyroCalibrationElement).value;
        } else {
            // An older body is relabelled as format 2 with the default periodic settings. For
            // example, format-1 input ends with _formatID 2, frequency 10 and retry 100, and
            // writeToPdt then emits the format-2 layout.
            _formatID = LATEST_FORMAT_ID;
        }
        // skipping unused fields
        binaryReader.readNewField("CalibrationSelectMask", 1, false, virtualGyroCalibrationElement);
        // With the mask read just above, this block spans 1+2+12+6+6+6+12+12 = 57 bytes by
        // declared width. Every read must still run so the reader ends past the body, and the
        // values are discarded.
        binaryReader.readNewField("ScaleFactor", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("OffsetX", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("OffsetY", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("OffsetZ", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("ScaleX", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("ScaleY", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("ScaleZ", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("A0X", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("A0Y", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("A0Z", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("A1X", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("A1Y", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("A1Z", 2, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("B0X", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("B0Y", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("B0Z", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("B1X", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("B1Y", 4, false, virtualGyroCalibrationElement);
        binaryReader.readNewField("B1Z", 4, false, virtualGyroCalibrationElement);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the fields declared in this class, not superclass state. Raw ints are
        // compared, so sensor-in-base values 2 and 0 differ even though both read as false.
        if ((obj == null) || !(obj instanceof VirtualGyroCalibrationPayload))
            return false;

        VirtualGyroCalibrationPayload other = (VirtualGyroCalibrationPayload) obj;

        if (this._formatID != other._formatID
                || this._version != other._version
                || this._sensorInBase != other._sensorInBase
                || this._lidAngle != other._lidAngle
                || this._periodicallyCalibration != other._periodicallyCalibration
                || this._frequency != other._frequency
                || this._waitForMotionless != other._waitForMotionless
                || this._duration != other._duration
                || this._retry != other._retry
                || this._noise != other._noise)
            return false;

        return true;
    }

    @Override
    public VirtualGyroCalibrationPayload clone() {
        // Goes through the copy constructor, so the result has this runtime type and its own field
        // values.
        return new VirtualGyroCalibrationPayload(this);
    }

    /**
     * Reads the PDT format version from the DataStore singleton at call time. Only the reading
     * constructor calls this, so writeToPdt emits the body whatever that version is.
     */
    private void checkPdtFormat() {
        int formatVersion = DataStore.getInstance().getPdtFormatVersion();
        if (formatVersion < MINIMAL_PDT_FORMAT_VERSION)
            throw new UnsupportedOperationException("The '" + CALIBRATION_FORMAT_STRING + "' calibration is supported in PDT format version " + MINIMAL_PDT_FORMAT_VERSION + " and above.");
    }

    /**
     * Writes the superclass part first, then this body. Field order and widths mirror the reading
     * constructor, with DataLength and FormatId added ahead of Version.
     */
    @Override
    public void writeToPdt(BinWriter binaryWriter, Element xmlElement) {
        super.writeToPdt(binaryWriter, xmlElement);

        // DataLength is written as 0 and a size counter is attached to it. Every body field is
        // written between addSizeCounter and removeSizeCounter, so a field placed after
        // removeSizeCounter would fall outside that span.
        Common.Field dataLengthField = binaryWriter.writeNewField("DataLength", 2, 0, xmlElement);
        binaryWriter.addSizeCounter(dataLengthField);

        // Always the current _formatID, which is 2 for anything parsed from a stream, since older
        // input is relabelled.
        binaryWriter.writeNewField("FormatId", 1, _formatID, xmlElement);
        binaryWriter.writeNewField("Version", 1, _version, xmlElement);

        Element virtualGyroCalibrationElement = binaryWriter.writeNewField("VirtualGyroCalibration", xmlElement).xmlElement;
        binaryWriter.writeNewField("Noise", 4, _noise, virtualGyroCalibrationElement);
        binaryWriter.writeNewField("SensorInBase", 1, _sensorInBase, virtualGyroCalibrationElement);
        binaryWriter.writeNewField("LidAngle", 2, _lidAngle, virtualGyroCalibrationElement);

        // Written whatever _formatID is, so a payload whose ID was set below 2 through setFormatID
        // still gets these five bytes.
        binaryWriter.writeNewField("PeriodicallyCalibration", 1, _periodicallyCalibration, virtualGyroCalibrationElement);
        binaryWriter.writeNewField("PeriodicallyCalibrationFrequency", 1, _frequency, virtualGyroCalibrationElement);
        binaryWriter.writeNewField("PeriodicallyCalibrationWaitForMotionless", 1, _waitForMotionless, virtualGyroCalibrationElement);
        binaryWriter.writeNewField("PeriodicallyCalibrationDuration", 1, _duration, virtualGyroCalibrationElement);
        binaryWriter.writeNewField("PeriodicallyCalibrationRetry", 1, _retry, virtualGyroCalibrationElement);

        // From here the values come from class constants, never from what the reader saw: mask
        // 0xFF, scale factor 1, unit scales, and zero offsets and coefficients.
        binaryWriter.writeNewField("CalibrationSelectMask", 1, CALIBRATION_SELECT_MASK_DEFAULT_VALUE, virtualGyroCalibrationElement);
        binaryWriter.writeNewField("ScaleFactor", 2, SCALE_FACTOR_DEFAULT_VALUE, virtualGyroCalibrationElement);

        binaryWriter.writeNewField("OffsetX", 4, OFFSET_DEFAULT_VALUE[0], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("OffsetY", 4, OFFSET_DEFAULT_VALUE[1], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("OffsetZ", 4, OFFSET_DEFAULT_VALUE[2], virtualGyroCalibrationElement);

        binaryWriter.writeNewField("ScaleX", 2, SCALE_DEFAULT_VALUE[0], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("ScaleY", 2, SCALE_DEFAULT_VALUE[1], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("ScaleZ", 2, SCALE_DEFAULT_VALUE[2], virtualGyroCalibrationElement);

        binaryWriter.writeNewField("A0X", 2, A0_DEFAULT_VALUE[0], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("A0Y", 2, A0_DEFAULT_VALUE[1], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("A0Z", 2, A0_DEFAULT_VALUE[2], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("A1X", 2, A1_DEFAULT_VALUE[0], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("A1Y", 2, A1_DEFAULT_VALUE[1], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("A1Z", 2, A1_DEFAULT_VALUE[2], virtualGyroCalibrationElement);

        binaryWriter.writeNewField("B0X", 4, B0_DEFAULT_VALUE[0], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("B0Y", 4, B0_DEFAULT_VALUE[1], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("B0Z", 4, B0_DEFAULT_VALUE[2], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("B1X", 4, B1_DEFAULT_VALUE[0], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("B1Y", 4, B1_DEFAULT_VALUE[1], virtualGyroCalibrationElement);
        binaryWriter.writeNewField("B1Z", 4, B1_DEFAULT_VALUE[2], virtualGyroCalibrationElement);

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
     * True only for exactly 1; any other stored number, such as 2 read from input, reports false.
     */
    @Override
    public boolean getSensorInBase() {
        return _sensorInBase == 1;
    }

    @Override
    public void setSensorInBase(boolean sensorInBase) {
        // Normalises to 1 or 0, so after a set the raw value always matches the flag.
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
     * Same rule as sensor-in-base: true only when the raw value is exactly 1.
     */
    public boolean getPeriodicallyCalibration() {
        return _periodicallyCalibration == 1;
    }

    public void setPeriodicallyCalibration(boolean periodicallyCalibration) {
        this._periodicallyCalibration = periodicallyCalibration ? 1 : 0;
    }

    public int getFrequency() {
        return _frequency;
    }

    /**
     * No range check is made here; writeToPdt puts this value in a 1-byte field, as it does
     * wait-for-motionless, duration and retry.
     */
    public void setFrequency(int frequency) {
        this._frequency = frequency;
    }

    public int getWaitForMotionless() {
        return _waitForMotionless;
    }

    public void setWaitForMotionless(int waitForMotionless) {
        this._waitForMotionless = waitForMotionless;
    }

    public int getDuration() {
        return _duration;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }

    public int getRetry() {
        return _retry;
    }

    public void setRetry(int retry) {
        this._retry = retry;
    }

    /**
     * Sets the value written as the 4-byte Noise field.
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
