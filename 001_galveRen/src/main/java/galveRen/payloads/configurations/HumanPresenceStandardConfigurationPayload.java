/*
 * Holds the human-presence calibrated configuration and converts it between the binary PDT stream
 * and a parallel XML tree through BinReader and BinWriter. The reading constructor expects the
 * caller to have already consumed the one-byte format id. It then reads Version and a
 * HumanPresenceCalibratedConfiguration group whose fields grow with the id: 0 has only the two
 * detect-range values, 1 adds DetectionType, 2 adds the hinge angles and PLM mode id, 3 adds
 * Attention and 4 adds the screen angles. writeToPdt emits the same fields in the same order after
 * a FormatId byte, so the read and write sequences must be changed together. Ids above the latest
 * supported one are rejected with FeatureNotSupportedYetException.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class HumanPresenceStandardConfigurationPayload extends ConfigurationPayload
{

    public static final int CONFIGURATION_TYPE = 112;
    public static final String CONFIGURATION_FORMAT_STRING = "Human Presence Calibrated Configuration"; //$NON-NLS-1$

    /**
     * Byte widths of each serialized field, used by both the reading constructor and writeToPdt,
     * so changing one changes the wire layout on both sides; a format-4 body after Version is
     * 2+2+1+2+2+4+1+2+2 = 18 bytes.
     */
    public static final int DETECT_RANGE_MAX_SIZE = 2;
    public static final int DETECT_RANGE_MIN_SIZE = 2;
    public static final int DETECTION_TYPE_MAX_SIZE = 1;
    public static final int HINGE_HIGH_FIELD_SIZE = 2;
    public static final int HINGE_LOW_FIELD_SIZE = 2;
    public static final int PLM_MODE_ID_FIELD_SIZE = 4;

    public static final int DETECT_RANGE_MAX_DEFAULT_VALUE = 2000;
    public static final int DETECT_RANGE_MIN_DEFAULT_VALUE = 50;

    /**
     * Wire values of the one-byte Attention field; reading maps only ATTENTION_ENABLE to true, so
     * a stored 2 reads as false and is written back as 0.
     */
    public static final int ATTENTION_DISABLE = 0;
    public static final int ATTENTION_ENABLE = 1;
    public static final int ATTENTION_FIELD_SIZE = 1;

    public static final int SCREEN_ANGLE_HIGH_FIELD_SIZE = 2;
    public static final int SCREEN_ANGLE_LOW_FIELD_SIZE = 2;

    /**
     * Fields that the stream's format id does not reach keep their Java defaults after reading, 0
     * for the ints and false for attention.
     */
    public int detetctRangeMax;
    public int detetctRangeMin;
    public int detectionType;
    public int hingeAngleLow;
    public int hingeAngleHigh;
    public int plmModeId;

    private boolean attention;

    private int screenAngleLow;

    private int screenAngleHigh;

    // The order of the formatIDs is important, and upgrading this file needs to keep the "latestFormatID"
    private static final int[] formatIdArray = { 0, 1, 2, 3, 4 };

    /**
     * Returns the internal array itself, not a copy; LATEST_FORMAT_ID is fixed when the class
     * initializes, so later writes into the returned array do not change which ids the reading
     * constructor accepts.
     */
    public static int[] getAllSupportFormatId() {
        return formatIdArray;
    }

    /**
     * Takes the last array element, 4 here; it must stay declared after formatIdArray because
     * static fields initialize in textual order.
     */
    private static final int LATEST_FORMAT_ID = formatIdArray[formatIdArray.length - 1];
    /**
     * A default-constructed payload serializes at the latest format and therefore writes every
     * field.
     */
    private int _formatID = LATEST_FORMAT_ID; // NOTE: Format ID is a 1 byte field
    private int _version = 0;

    public HumanPresenceStandardConfigurationPayload() {
        super();
    }

    /**
     * Copy constructor
     * 
     * @param src
     *            The object to copy into the new one
     */
    public HumanPresenceStandardConfigurationPayload(HumanPresenceStandardConfigurationPayload src) {
        // Copies every field, including format id and version, so the clone writes exactly the
        // same fields as the source.
        super();

        _formatID = src._formatID;
        _version = src._version;
        this.detetctRangeMax = src.detetctRangeMax;
        this.detetctRangeMin = src.detetctRangeMin;
        this.detectionType = src.detectionType;
        this.hingeAngleLow = src.hingeAngleLow;
        this.hingeAngleHigh = src.hingeAngleHigh;
        this.plmModeId = src.plmModeId;
        this.attention = src.attention;
        this.screenAngleHigh = src.screenAngleHigh;
        this.screenAngleLow = src.screenAngleLow;
    }

    public HumanPresenceStandardConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode)
            throws FeatureNotSupportedYetException
    {
        super(payloadXmlNode);

        // The id is passed in because FormatId precedes Version in the stream, as writeToPdt
        // shows; the reader is positioned at Version on entry.
        _formatID = formatId;
        if (_formatID <= LATEST_FORMAT_ID) {

            _version = reader.readNewField("Version", 1, false, payloadXmlNode).value; //$NON-NLS-1$

            // This overload takes no size and returns the XML element under which the
            // configuration fields that follow are recorded.
            Element configurationElement =
                    reader.readNewField("HumanPresenceCalibratedConfiguration", payloadXmlNode).xmlElement; //$NON-NLS-1$

            this.detetctRangeMax = reader.readNewField("DetectRangeMax", DETECT_RANGE_MAX_SIZE, false,
                    configurationElement).value;
            this.detetctRangeMin = reader.readNewField("DetectRangeMin", DETECT_RANGE_MIN_SIZE, false,
                    configurationElement).value;
            // Each threshold appends fields in the order writeToPdt emits them; for format 2 the
            // reader takes 2+2+1+2+2+4 = 13 bytes after Version, leaving attention false and both
            // screen angles 0.
            if (_formatID >= 1) {
                this.detectionType = reader.readNewField("DetectionType", DETECTION_TYPE_MAX_SIZE, false,
                        configurationElement).value;
            }
            if (_formatID >= 2) {
                this.hingeAngleLow = reader.readNewField("HingeAngleLow", HINGE_LOW_FIELD_SIZE, false,
                        configurationElement).value;
                this.hingeAngleHigh = reader.readNewField("HingeAngleHigh", HINGE_HIGH_FIELD_SIZE, false,
                        configurationElement).value;
                this.plmModeId = reader.readNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, false, configurationElement).value;
            }
            if (_formatID >= 3) {
                int attentionValue = reader.readNewField("Attention", ATTENTION_FIELD_SIZE, false, configurationElement).value;
                this.attention = (attentionValue == ATTENTION_ENABLE);
            }
            if (_formatID >= 4) {
                this.screenAngleLow = reader.readNewField("ScreenAngleLow", SCREEN_ANGLE_LOW_FIELD_SIZE, false, configurationElement).value;
                this.screenAngleHigh = reader.readNewField("ScreenAngleHigh", SCREEN_ANGLE_HIGH_FIELD_SIZE, false, configurationElement).value;
            }
        }
        else {
            // Ids above LATEST_FORMAT_ID throw before any field is read, because no layout for
            // them exists here.
            throw new FeatureNotSupportedYetException(this);
        }
    }

    @Override
    public void writeToPdt(BinWriter writer, Element parent) {
        super.writeToPdt(writer, parent);

        // DataLength is written as a two-byte placeholder of 0 and registered as a size counter;
        // every field written before the removeSizeCounter call at the end lies inside the counted
        // span, so new fields belong before that call.
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
        writer.addSizeCounter(payloadDataLength);

        // FormatId then Version is the order the reading side expects, with FormatId consumed by
        // the caller before this class's constructor runs.
        writer.writeNewField("FormatId", 1, _formatID, parent); //$NON-NLS-1$
        writer.writeNewField("Version", 1, _version, parent); //$NON-NLS-1$

        Element rootElement = writer.writeNewField("HumanPresenceCalibratedConfiguration", parent).xmlElement; //$NON-NLS-1$
        writer.writeNewField("DetectRangeMax", DETECT_RANGE_MAX_SIZE, this.detetctRangeMax, rootElement); //$NON-NLS-1$
        writer.writeNewField("DetectRangeMin", DETECT_RANGE_MIN_SIZE, this.detetctRangeMin, rootElement); //$NON-NLS-1$

        // Same thresholds as the reading constructor; lowering the id through setFormatID drops
        // the newer fields from the output while their values stay in memory, for example id 2
        // omits Attention and both screen angles.
        if (_formatID >= 1) {
            writer.writeNewField("DetectionType", DETECTION_TYPE_MAX_SIZE, this.detectionType, rootElement);
        }
        if (_formatID >= 2) {
            writer.writeNewField("HingeAngleLow", HINGE_LOW_FIELD_SIZE, this.hingeAngleLow, rootElement);
            writer.writeNewField("HingeAngleHigh", HINGE_HIGH_FIELD_SIZE, this.hingeAngleHigh, rootElement);
            writer.writeNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, this.plmModeId, rootElement);
        }
        if (_formatID >= 3) {
            writer.writeNewField("Attention", ATTENTION_FIELD_SIZE, (attention ? ATTENTION_ENABLE : ATTENTION_DISABLE), rootElement);
        }
        if (_formatID >= 4) {
            writer.writeNewField("ScreenAngleLow", SCREEN_ANGLE_LOW_FIELD_SIZE, this.screenAngleLow, rootElement);
            writer.writeNewField("ScreenAngleHigh", SCREEN_ANGLE_HIGH_FIELD_SIZE, this.screenAngleHigh, rootElement);
        }
        writer.removeSizeCounter(payloadDataLength);
    }

    public int getDetetctRangeMax() {
        return detetctRangeMax;
    }
    public void setDetetctRangeMax(int detetctRangeMax) {
        this.detetctRangeMax = detetctRangeMax;
    }

    public int getDetetctRangeMin() {
        return detetctRangeMin;
    }
    public void setDetetctRangeMin(int detetctRangeMin) {
        this.detetctRangeMin = detetctRangeMin;
    }


    public int getFormatID() {
        return _formatID;
    }

    public void setFormatID(int _formatID) {
        this._formatID = _formatID;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int _version) {
        this._version = _version;
    }


    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
        // nothing to do here
    }

    /**
     * Goes through the copy constructor, so the clone gets its own copy of every primitive field.
     */
    @Override
    public ConfigurationPayload clone() {
        return new HumanPresenceStandardConfigurationPayload(this);
    }

    @Override
    public String getConfigurationFormatString() {
        return CONFIGURATION_FORMAT_STRING;
    }

    @Override
    public String getConfigurationDataString() {
        return ""; //$NON-NLS-1$
    }

    /**
     * This payload reports that it carries neither bus data nor GPIO data.
     */
    @Override
    public boolean controllsBusData() {
        return false;
    }

    @Override
    public boolean controllsGpioData() {
        return false;
    }

    public int getDetectionType() {
        return detectionType;
    }
    public void setDetectionType(int detectionType) {
        this.detectionType = detectionType;
    }
    public int getHingeAngleLow() {
        return hingeAngleLow;
    }
    public void setHingeAngleLow(int hingeAngleLow) {
        this.hingeAngleLow = hingeAngleLow;
    }
    public int getHingeAngleHigh() {
        return hingeAngleHigh;
    }
    public void setHingeAngleHigh(int hingeAngleHigh) {
        this.hingeAngleHigh = hingeAngleHigh;
    }

    public int getPlmModeId() {
        return plmModeId;
    }
    public void setPlmModeId(int plmModeId) {
        this.plmModeId = plmModeId;
    }

    public boolean isAttention() {
        return attention;
    }
    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public int getScreenAngleLow() {
        return screenAngleLow;
    }
    public void setScreenAngleLow(int screenAngleLow) {
        this.screenAngleLow = screenAngleLow;
    }

    public int getScreenAngleHigh() {
        return screenAngleHigh;
    }
    public void setScreenAngleHigh(int screenAngleHigh) {
        this.screenAngleHigh = screenAngleHigh;
    }
}
