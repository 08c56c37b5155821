/*
 * Holds on-table detection calibration settings: thresholds, hysteresis values, a flag, two
 * horizontal settings and a list of per-sensor auto-BOM entries, each keyed by a Luid. Reads these
 * from the PDT binary stream and writes them back, with the format id deciding the layout. Ids up
 * to 2 carry top-level thresholds, ids from 2 carry the flag, id 4 adds the horizontal fields, and
 * ids from 3 carry a counted list of entries. Thresholds travel as integers scaled by 10000.
 * checkValidity reports entries whose sensor is absent from DataStore or whose instance id differs
 * from the owning sensor's.
 */
package galveRen.payloads.calibrations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.DataStore;
import galveRen.Luid;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Issue;
import galveRen.validation.Validator;

/**
 * This class represents the on-table detection calibration.
 *
 */
public class OnTableDetectionCalibrationPayload extends CalibrationPayload {
    public static final int CALIBRATION_TYPE = 5;
    public static final int LATEST_FORMAT_ID = 4;
    public static final double ENTER_THRESHOLD_DEFAULT_VALUE = 1.5;
    public static final double EXIT_THRESHOLD_BASE_DEFAULT_VALUE = 5.0;
    public static final double EXIT_THRESHOLD_MAX_DEFAULT_VALUE = 15.0;
    public static final double STEP_FACTOR_DEFAULT_VALUE = 0.002;
    public static final short ENTER_HYSTERESIS_DEFAULT_VALUE = 20;
    public static final short EXIT_HYSTERESIS_DEFAULT_VALUE = 0;
    public static final int FLAG_ENABLE_ON_CS_MODE = 0;
    public static final int FLAG_DISABLE_ON_CS_MODE_VALUE = 1;
    public static final int FLAG_HORIZONTAL_ENABLE_VALUE = 2;
    public static final int PLM_MODE_ID_NOT_AVAILABLE_VALUE = -1;
    public static final String CALIBRATION_FORMAT_STRING = "On Table Detection Calibration";
    private static final String CALIBRATION_DATA_STRING = "Relevant data";

    // members
    private double _enterThresh = ENTER_THRESHOLD_DEFAULT_VALUE;
    private double _exitThreshBase = EXIT_THRESHOLD_BASE_DEFAULT_VALUE;
    private double _exitThreshMax = EXIT_THRESHOLD_MAX_DEFAULT_VALUE;
    private double _stepFactor = STEP_FACTOR_DEFAULT_VALUE;
    private short _enterHysteresis = ENTER_HYSTERESIS_DEFAULT_VALUE;
    private short _exitHysteresis = EXIT_HYSTERESIS_DEFAULT_VALUE;
    /**
     * With this default of 4, a default-constructed payload writes no top-level thresholds or
     * hysteresis values, but does write the flag, the horizontal fields and the entry list.
     */
    private int _formatID = LATEST_FORMAT_ID; // The default formatID is the latest
    private int _version = 0;
    private int _flag = 0;
    private int horizontalTolerance = 0;
    private int horizontalValidPlmMode = 0;

    // Supported format ids; the last entry is the highest one that can be read
    private static final int[] formatIdArray = { 1, 2, 3, 4 };

    /**
     * An inner, non-static class, so every instance is tied to an enclosing payload. The
     * no-argument constructor gives it a zero Luid, which checkValidity treats as unset, and the
     * same defaults as the outer fields.
     */
    public class AutoBomCalibrationPayload {
        private Luid luid;
        private double enterThresh;
        private double exitThreshBase;
        private double exitThreshMax;
        private double stepFactor;
        private short enterHysteresis;
        private short exitHysteresis;

        public AutoBomCalibrationPayload() {
            luid = new Luid(0, 0, 0, 0, 0);
            enterThresh = ENTER_THRESHOLD_DEFAULT_VALUE;
            exitThreshBase = EXIT_THRESHOLD_BASE_DEFAULT_VALUE;
            exitThreshMax = EXIT_THRESHOLD_MAX_DEFAULT_VALUE;
            stepFactor = STEP_FACTOR_DEFAULT_VALUE;
            enterHysteresis = ENTER_HYSTERESIS_DEFAULT_VALUE;
            exitHysteresis = EXIT_HYSTERESIS_DEFAULT_VALUE;
        }

        /** Copy constructor. */
        public AutoBomCalibrationPayload(AutoBomCalibrationPayload other) {
            // Builds a new Luid through Luid's copy constructor rather than sharing the other
            // entry's Luid object.
            luid = new Luid(other.luid);
            enterThresh = other.enterThresh;
            exitThreshBase = other.exitThreshBase;
            exitThreshMax = other.exitThreshMax;
            stepFactor = other.stepFactor;
            enterHysteresis = other.enterHysteresis;
            exitHysteresis = other.exitHysteresis;
        }

        /**
         * @return the luid
         */
        public Luid getLuid() {
            return luid;
        }

        /**
         * @param luid the luid to set
         */
        public void setLuid(Luid luid) {
            // Stores the given reference without copying it.
            this.luid = luid;
        }

        /**
         * @return the enterThresh
         */
        public double getEnterThresh() {
            return enterThresh;
        }

        /**
         * @param enterThresh the enterThresh to set
         */
        public void setEnterThresh(double enterThresh) {
            this.enterThresh = enterThresh;
        }

        /**
         * @return the exitThreshBase
         */
        public double getExitThreshBase() {
            return exitThreshBase;
        }

        /**
         * @param exitThreshBase the exitThreshBase to set
         */
        public void setExitThreshBase(double exitThreshBase) {
            this.exitThreshBase = exitThreshBase;
        }

        /**
         * @return the exitThreshMax
         */
        public double getExitThreshMax() {
            return exitThreshMax;
        }

        /**
         * @param exitThreshMax the exitThreshMax to set
         */
        public void setExitThreshMax(double exitThreshMax) {
            this.exitThreshMax = exitThreshMax;
        }

        /**
         * @return the stepFactor
         */
        public double getStepFactor() {
            return stepFactor;
        }

        /**
         * @param stepFactor the stepFactor to set
         */
        public void setStepFactor(double stepFactor) {
            this.stepFactor = stepFactor;
        }

        /**
         * @return the enterHysteresis
         */
        public short getEnterHysteresis() {
            return enterHysteresis;
        }

        /**
         * @param enterHysteresis the enterHysteresis to set
         */
        public void setEnterHysteresis(short enterHysteresis) {
            this.enterHysteresis = enterHysteresis;
        }

        /**
         * @return the exitHysteresis
         */
        public short getExitHysteresis() {
            return exitHysteresis;
        }

        /**
         * @param exitHysteresis the exitHysteresis to set
         */
        public void setExitHysteresis(short exitHysteresis) {
            this.exitHysteresis = exitHysteresis;
        }
    }

    /**
     * Copied entry by entry in the copy constructor, so clones do not share entries. It is written
     * only for format ids of 3 or more.
     */
    private List<AutoBomCalibrationPayload> autoBomCalibrationList = new ArrayList<AutoBomCalibrationPayload>();

    /**
     * Add a AutoBomCalibrationPayload object into the list
     *
     * @param addPayload AutoBomCalibrationPayload to add
     */
    public void addAutoBomCalibrationPayload(AutoBomCalibrationPayload addPayload) {
        // Adds the given object itself, so later changes the caller makes to it are seen here.
        autoBomCalibrationList.add(addPayload);
    }

    /**
     * Remove a local AutoBomCalibrationPayload object by specify index
     *
     * @param index int specific index
     */
    public void removeAutoBomCalibrationPayload(int index) {
        // ArrayList.remove throws IndexOutOfBoundsException for an index outside 0 to size minus
        // one.
        autoBomCalibrationList.remove(index);
    }

    /**
     * Remove all AutoBomCalibrationPayload object
     *
     */
    public void removeAllAutoBomCalibrationPayload() {
        autoBomCalibrationList.clear();
    }

    /**
     * Get a AutoBomCalibrationPayload object
     *
     * @return AutoBomCalibrationPayload An auto BOM calibration payload
     */
    public AutoBomCalibrationPayload getAutoBomCalibrationPayload(int index) {
        return autoBomCalibrationList.get(index);
    }

    /**
     * Get a AutoBomCalibrationPayload object total count
     *
     * @return int Total count
     */
    public int getAutoBomCalibrationPayloadTotalCount() {
        return autoBomCalibrationList.size();
    }

    /**
     * Get all acceptable format ID
     *
     * @return int[] format ID array
     */
    public static int[] getAllSupportFormatId() {
        return formatIdArray;
    }

    /**
     * Get format ID value
     *
     * @return int Format ID value
     */
    public int getFormatID() {
        return _formatID;
    }

    /**
     * Set format ID value
     *
     * @param int formatID
     */
    public void setFormatID(int formatID) {
        _formatID = formatID;
    }

    /**
     * Get version value
     *
     * @return int version
     */
    public int getVersion() {
        return _version;
    }

    /**
     * Set version value
     *
     * @param int version
     */
    public void setVersion(int version) {
        _version = version;
    }

    /**
     * Get EnterThreshold
     *
     * @return double EnterThreshold value
     */
    public double getEnterThresh() {
        return _enterThresh;
    }

    /**
     * Set EnterThreshold
     *
     * @param double EnterThreshold
     */
    public void setEnterThresh(double _enterThresh) {
        this._enterThresh = _enterThresh;
    }

    /**
     * Get ExitThreshBase
     *
     * @return double ExitThreshBase value
     */
    public double getExitThreshBase() {
        return _exitThreshBase;
    }

    /**
     * Set ExitThreshBase
     *
     * @param double ExitThreshBase
     */
    public void setExitThreshBase(double _exitThreshBase) {
        this._exitThreshBase = _exitThreshBase;
    }

    /**
     * Get ExitThreshMax
     *
     * @return double ExitThreshMax value
     */
    public double getExitThreshMax() {
        return _exitThreshMax;
    }

    /**
     * Set ExitThreshMax
     *
     * @param double ExitThreshMax
     */
    public void setExitThreshMax(double _exitThreshMax) {
        this._exitThreshMax = _exitThreshMax;
    }

    /**
     * Get StepFactor
     *
     * @return double StepFactor value
     */
    public double getStepFactor() {
        return _stepFactor;
    }

    /**
     * Set StepFactor
     *
     * @param double StepFactor
     */
    public void setStepFactor(double _stepFactor) {
        this._stepFactor = _stepFactor;
    }

    /**
     * Get EnterHysteresis
     *
     * @return short EnterHysteresis value
     */
    public short getEnterHysteresis() {
        return _enterHysteresis;
    }

    /**
     * Set EnterHysteresis
     *
     * @param short EnterHysteresis
     */
    public void setEnterHysteresis(short _enterHysteresis) {
        this._enterHysteresis = _enterHysteresis;
    }

    /**
     * Get ExitHysteresis
     *
     * @return short ExitHysteresis value
     */
    public short getExitHysteresis() {
        return _exitHysteresis;
    }

    /**
     * Set ExitHysteresis
     *
     * @param short ExitHysteresis
     */
    public void setExitHysteresis(short _exitHysteresis) {
        this._exitHysteresis = _exitHysteresis;
    }

    /**
     * Set Enable/Disable on CS Mode
     *
     * @param int flag
     */
    public void setFlag(int flag) {
        _flag = flag;
    }

    /**
     * Get Enable/Disable on CS Mode
     *
     * @return int Flag value
     */
    public int getFlag() {
        return _flag;
    }

    /**
     * Get getHorizontalTolerance
     *
     * @return int HorizontalTolerance
     */
    public int getHorizontalTolerance() {
        return horizontalTolerance;
    }

    /**
     * Set horizontalTolerance value
     *
     * @param horizontalTolerance
     */
    public void setHorizontalTolerance(int horizontalTolerance) {
        this.horizontalTolerance = horizontalTolerance;
    }

    /**
     * Get horizontalValidPlmMode
     *
     * @return int horizontalValidPlmMode
     */
    public int getHorizontalValidPlmMode() {
        return horizontalValidPlmMode;
    }

    /**
     * Set horizontalValidPlmMode
     *
     * @param horizontalValidPlmMode
     */
    public void setHorizontalValidPlmMode(int horizontalValidPlmMode) {
        this.horizontalValidPlmMode = horizontalValidPlmMode;
    }

    // Constructors

    public OnTableDetectionCalibrationPayload() {
        super();
    }

    /** Copy constructor. */
    public OnTableDetectionCalibrationPayload(OnTableDetectionCalibrationPayload other) {
        super(other);

        _formatID = other._formatID;
        _version = other._version;
        _enterThresh = other._enterThresh;
        _exitThreshBase = other._exitThreshBase;
        _exitThreshMax = other._exitThreshMax;
        _stepFactor = other._stepFactor;
        _enterHysteresis = other._enterHysteresis;
        _exitHysteresis = other._exitHysteresis;
        _flag = other._flag;
        horizontalTolerance = other.horizontalTolerance;
        horizontalValidPlmMode = other.horizontalValidPlmMode;
        // Each entry is copied through the inner copy constructor, giving the clone its own
        // entries and Luids.
        for (AutoBomCalibrationPayload payload : other.autoBomCalibrationList) {
            autoBomCalibrationList.add(new AutoBomCalibrationPayload(payload));
        }
    }

    /**
     * This constructor reads the data from the given pdt
     *
     * @throws FeatureNotSupportedYetException
     */
    public OnTableDetectionCalibrationPayload(int formatId, BinReader reader, Node payloadNode) throws FeatureNotSupportedYetException {
        super(payloadNode);
        _formatID = formatId;
        // A formatId of 5 or more stops reading before any field is consumed; ids below 1 are not
        // rejected by this check.
        if (_formatID > formatIdArray[formatIdArray.length - 1]) {
            throw new FeatureNotSupportedYetException(this);
        }

        _version = reader.readNewField("Version", 1, false, payloadNode).value;
        Element configuration = reader.readNewField("OnTableDetectionConfiguration", payloadNode).xmlElement;
        // The stream stores raw integers scaled by 10000, so a raw 15000 becomes 1.5, the
        // enter-threshold default. For ids of 3 and above these top-level fields are absent and
        // the defaults or earlier values remain.
        if (_formatID <= 2) {
            _enterThresh = reader.readNewField("EnterThresh", 4, false, configuration).value / 10000.0;
            _exitThreshBase = reader.readNewField("ExitThreshBase", 4, false, configuration).value / 10000.0;
            _exitThreshMax = reader.readNewField("ExitThreshMax", 4, false, configuration).value / 10000.0;
            _stepFactor = reader.readNewField("StepFactor", 4, false, configuration).value / 10000.0;

            // The two-byte value is narrowed to short, so a raw 65535 would become -1.
            _enterHysteresis = (short)reader.readNewField("EnterHysteresis", 2, false, configuration).value;
            _exitHysteresis = (short)reader.readNewField("ExitHysteresis", 2, false, configuration).value;
        }
        if (_formatID >= 2) {
            _flag = (short)reader.readNewField("Flag", 1, false, configuration).value;
        }
        // For id 4 the horizontal fields come before BomCount in the stream. writeToPdt keeps the
        // same order, and both sides must change together.
        if (_formatID >= 4) {
            // Cast to short before being stored in an int, so a raw 65535 becomes -1.
            horizontalTolerance = (short)reader.readNewField("HorizontalTolerance", 2, true, configuration).value;
            horizontalValidPlmMode = reader.readNewField("horizontalValidPlmMode", 4, true, configuration).value;
        }
        if (_formatID >= 3) {
            // The entry count occupies one byte of the configuration, and exactly that many
            // Calibration groups are read next.
            int bomCount = reader.readNewField("BomCount", 1, true, configuration).value;
            Element calibrationRoot = reader.readNewField("OnTableDetectionCalibration", payloadNode).xmlElement;

            for (int i = 0; i < bomCount; i++) {
                AutoBomCalibrationPayload payload = new AutoBomCalibrationPayload();
                Element calibrationElement = reader.readNewField("Calibration", calibrationRoot).xmlElement;

                Element luidElement = reader.readNewField("Luid", calibrationElement).xmlElement;
                // Fields are read in stream order: type, vendor, subtype, instance, flags. The
                // Luid constructor below takes subtype before vendor, so the argument order
                // differs from the read order.
                Common.Field sensorTypeField = reader.readNewField("SensorType", Luid.SENSOR_TYPE_FIELD_SIZE, false, luidElement);
                Common.Field SensorVendorField = reader.readNewField("SensorVendorId", Luid.VENDOR_FIELD_SIZE, false, luidElement);
                Common.Field SensorModelField = reader.readNewField("SensorSubType", Luid.MODEL_FIELD_SIZE, false, luidElement);
                Common.Field sensorInstanceField = reader.readNewField("InstanceID", Luid.INSTANCE_FIELD_SIZE, false, luidElement);
                Common.Field sensorFlagsField = reader.readNewField("Flags", Luid.FLAGS_FIELD_SIZE, false, luidElement);
                Luid luid =
                        new Luid(sensorTypeField.value, SensorModelField.value, SensorVendorField.value, sensorInstanceField.value,
                                sensorFlagsField.value);

                payload.setLuid(luid);
                // Per-entry thresholds use the same divide-by-10000 scaling as the top-level ones.
                payload.enterThresh = reader.readNewField("EnterThresh", 4, false, calibrationElement).value / 10000.0;
                payload.exitThreshBase = reader.readNewField("ExitThreshBase", 4, false, calibrationElement).value / 10000.0;
                payload.exitThreshMax = reader.readNewField("ExitThreshMax", 4, false, calibrationElement).value / 10000.0;
                payload.stepFactor = reader.readNewField("StepFactor", 4, false, calibrationElement).value / 10000.0;
                payload.enterHysteresis = (short)reader.readNewField("EnterHysteresis", 2, false, calibrationElement).value;
                payload.exitHysteresis = (short)reader.readNewField("ExitHysteresis", 2, false, calibrationElement).value;

                autoBomCalibrationList.add(payload);
            }
        }
    }

    @Override
    public OnTableDetectionCalibrationPayload clone() {
        return new OnTableDetectionCalibrationPayload(this);
    }

    @Override
    public void writeToPdt(BinWriter writer, Element elementToAppend) {
        super.writeToPdt(writer, elementToAppend);

        // write data length
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, elementToAppend);
        writer.addSizeCounter(payloadDataLength);

        writer.writeNewField("FormatId", 1, _formatID, elementToAppend);
        writer.writeNewField("Version", 1, _version, elementToAppend);
        Element configuration = writer.writeNewField("OnTableDetectionConfiguration", elementToAppend).xmlElement;
        // Uses < 3 where the reader uses <= 2; for integer ids both select ids up to 2.
        if (_formatID < 3) {
            // Scales by 10000, subtracts 0.0001 and rounds up, so floating noise just above an
            // integer is dropped. For example, 0.002 * 10000 may come out as 20.000000000000004,
            // which becomes 19.9999... and then 20. A true fraction such as 1.50005 gives
            // 15000.4999 and rounds up to 15001.
            writer.writeNewField("EnterThresh", 4, ((int)Math.ceil(_enterThresh * 10000 - 0.0001)), configuration);
            writer.writeNewField("ExitThreshBase", 4, ((int)Math.ceil(_exitThreshBase * 10000 - 0.0001)), configuration);
            writer.writeNewField("ExitThreshMax", 4, ((int)Math.ceil(_exitThreshMax * 10000 - 0.0001)), configuration);
            writer.writeNewField("StepFactor", 4, ((int)Math.ceil(_stepFactor * 10000 - 0.0001)), configuration);
            writer.writeNewField("EnterHysteresis", 2, _enterHysteresis, configuration);
            writer.writeNewField("ExitHysteresis", 2, _exitHysteresis, configuration);
        }
        // The flag is one byte and is written for ids 2, 3 and 4, matching the reader.
        if (_formatID >= 2) {
            writer.writeNewField("Flag", 1, _flag, configuration);
        }
        if (_formatID >= 4) {
            writer.writeNewField("HorizontalTolerance", 2, horizontalTolerance, configuration);
            writer.writeNewField("horizontalValidPlmMode", 4, horizontalValidPlmMode, configuration);
        }

        if (_formatID >= 3) {
            // The list size goes into a one-byte field, followed by one Calibration group per
            // entry in list order.
            writer.writeNewField("BomCount", 1, autoBomCalibrationList.size(), configuration);
            Element calibrationRoot = writer.writeNewField("OnTableDetectionCalibration", configuration).xmlElement;

            for (AutoBomCalibrationPayload payload : autoBomCalibrationList) {
                Element calibrationElement = writer.writeNewField("Calibration", calibrationRoot).xmlElement;

                Element luidElement = writer.writeNewField("Luid", calibrationElement).xmlElement;
                writer.writeNewField("SensorType", Luid.SENSOR_TYPE_FIELD_SIZE, payload.getLuid().getSensorTypeId(), luidElement);
                writer.writeNewField("SensorVendorId", Luid.VENDOR_FIELD_SIZE, payload.getLuid().getVendorId(), luidElement);
                writer.writeNewField("SensorSubType", Luid.MODEL_FIELD_SIZE, payload.getLuid().getSensorSubTypeId(), luidElement);
                writer.writeNewField("InstanceID", Luid.INSTANCE_FIELD_SIZE, payload.getLuid().getInstanceId(), luidElement);
                writer.writeNewField("Flags", Luid.FLAGS_FIELD_SIZE, payload.getLuid().getFlags(), luidElement);

                // Same scale-and-round step as the top-level thresholds, so a value read and then
                // written keeps its raw integer.
                writer.writeNewField("EnterThresh", 4, ((int)Math.ceil(payload.enterThresh * 10000 - 0.0001)), calibrationElement);
                writer.writeNewField("ExitThreshBase", 4, ((int)Math.ceil(payload.exitThreshBase * 10000 - 0.0001)), calibrationElement);
                writer.writeNewField("ExitThreshMax", 4, ((int)Math.ceil(payload.exitThreshMax * 10000 - 0.0001)), calibrationElement);
                writer.writeNewField("StepFactor", 4, ((int)Math.ceil(payload.stepFactor * 10000 - 0.0001)), calibrationElement);
                writer.writeNewField("EnterHysteresis", 2, payload.enterHysteresis, calibrationElement);
                writer.writeNewField("ExitHysteresis", 2, payload.exitHysteresis, calibrationElement);
            }
        }

        // Closes the size counter opened above; every body field has to be written before this
        // call.
        writer.removeSizeCounter(payloadDataLength);
    }

    /**
     * XML values use the same raw scaling as the binary stream, so the text "15000" becomes 1.5.
     * Hysteresis text is parsed as int and then narrowed to short. The flag is read only if the
     * format id already set is 2 or more, so set the format id before calling this. Horizontal
     * fields and the entry list are not touched.
     */
    public void setDataFromXalibrationXML(Element calibrationData) {
        _enterThresh = Double.valueOf(DataStore.getChildNodeByName(calibrationData, "EnterThresh").getTextContent()) / 10000;
        _exitThreshBase = Double.valueOf(DataStore.getChildNodeByName(calibrationData, "ExitThreshBase").getTextContent()) / 10000;
        _exitThreshMax = Double.valueOf(DataStore.getChildNodeByName(calibrationData, "ExitThreshMax").getTextContent()) / 10000;
        _stepFactor = Double.valueOf(DataStore.getChildNodeByName(calibrationData, "StepFactor").getTextContent()) / 10000;
        _enterHysteresis = Integer.valueOf(DataStore.getChildNodeByName(calibrationData, "EnterHysteresis").getTextContent()).shortValue();
        _exitHysteresis = Integer.valueOf(DataStore.getChildNodeByName(calibrationData, "ExitHysteresis").getTextContent()).shortValue();
        if (_formatID >= 2) {
            _flag = Integer.valueOf(DataStore.getChildNodeByName(calibrationData, "Flag").getTextContent()).shortValue();
        }
    }

    /**
     * 10E-7 means 10 times 10 to the power -7, that is 1e-6, and it is used as the tolerance when
     * comparing thresholds.
     */
    private static final double EPSILON = 10E-7;

    @Override
    public boolean equals(Object arg0) {
        if ((arg0 != null) && (arg0 instanceof OnTableDetectionCalibrationPayload)) {
            OnTableDetectionCalibrationPayload other = (OnTableDetectionCalibrationPayload) arg0;
            // Thresholds count as equal when they differ by less than 1e-6, and every other scalar
            // is compared exactly. The auto-BOM list and base-class state are not part of the
            // comparison.
            return ((this._formatID == other._formatID) && (this._version == other._version)
                    && (Math.abs(this._enterThresh - other._enterThresh) < EPSILON)
                    && (Math.abs(this._exitThreshBase - other._exitThreshBase) < EPSILON)
                    && (Math.abs(this._exitThreshMax - other._exitThreshMax) < EPSILON)
                    && (Math.abs(this._stepFactor - other._stepFactor) < EPSILON) && (this._enterHysteresis == other._enterHysteresis)
                    && (this._exitHysteresis == other._exitHysteresis) && (this._flag == other._flag)
                    && (this.horizontalTolerance == other.horizontalTolerance)
                    && (this.horizontalValidPlmMode == other.horizontalValidPlmMode));
        }
        return false;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
        // there should be an accelerometer
        int missingCount = 0;
        int instanceUnmatchCount = 0;
        // Entries still holding the all-zero Luid from the default constructor are skipped by both
        // checks below.
        Luid emptyLuid = new Luid(0, 0, 0, 0, 0);

        for (AutoBomCalibrationPayload payload : autoBomCalibrationList) {
            if (!emptyLuid.equals(payload.luid) && !DataStore.getInstance().isSensorExists(payload.luid)) {
                missingCount++;
            }
            // Compares only instance ids with the owning sensor's Luid; an entry can be counted
            // here and as missing at once.
            if (!emptyLuid.equals(payload.luid) && payload.luid.getInstanceId() != sensor.getLuid().getInstanceId()) {
                instanceUnmatchCount++;
            }
        }

        // All missing entries are reported as one critical issue, with wording chosen by count: 3
        // missing gives "There are 3 missing accelerometer sensors...".
        if (missingCount > 0) {
            Issue issue = new Issue(Issue.IssueType.CRITICAL, sensor);
            if (missingCount == 1) {
                issue.setMessage("There is a missing accelerometer sensor from auto-BOM calibration.");
                issue.description = "You must add this accelerometer sensor or specify another accelerometer sensor.";
            } else {
                issue.setMessage("There are " + missingCount + " missing accelerometer sensors from auto-BOM calibration.");
                issue.description = "You must add these accelerometer sensors or specify other accelerometer sensors.";
            }
            validator.addIssue(issue);
        }

        // One critical issue is added however many entries differ in instance.
        if (instanceUnmatchCount > 0) {
            Issue issue = new Issue(Issue.IssueType.CRITICAL, sensor);
            issue.setMessage("The instance of accelerometer sensors are different.");
            issue.description =
                    "You must add accelerometer sensor with the same instance or change the instance id of on-table detection sensor.";
            validator.addIssue(issue);
        }
    }

    @Override
    public String getCalibrationFormatString() {
        return CALIBRATION_FORMAT_STRING;
    }

    @Override
    public String getCalibrationDataString() {
        // Returns a fixed label whatever the payload holds.
        return CALIBRATION_DATA_STRING;
    }

    @Override
    public int hashCode() {
        // Returns the base-class hash.
        return super.hashCode();
    }
}
