/*
 * Reads and writes an onlooker detection configuration payload: hinge angle bounds and a PLM mode
 * ID, plus screen angle bounds from format 1 on. The reading constructor is given the format ID by
 * its caller, then reads Version and the fields under an OnlookerDetectionConfiguration element.
 * writeToPdt writes the parent's part, then a DataLength that the writer's size counter fills in,
 * then FormatId, Version and the same fields in reading order. The format ID decides which fields
 * are read and which are written, so a payload read as format 0 is written back without screen
 * angles.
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

public class OnlookerDetectionConfigurationPayload extends ConfigurationPayload
{

    public static final String CONFIGURATION_FORMAT_STRING = "Onlooker Detection Configuration"; //$NON-NLS-1$

    /**
     * Field widths in bytes, shared by reading and writing; changing one changes the binary layout
     * that both sides expect.
     */
    public static final int HINGE_HIGH_FIELD_SIZE = 2;
    public static final int HINGE_LOW_FIELD_SIZE = 2;
    public static final int PLM_MODE_ID_FIELD_SIZE = 4;
    public static final int SCREEN_ANGLE_HIGH_FIELD_SIZE = 2;
    public static final int SCREEN_ANGLE_LOW_FIELD_SIZE = 2;

    public int hingeAngleLow;
    public int hingeAngleHigh;
    public int plmModeId;

    /**
     * Filled only for format 1 and later; a format 0 read leaves both at 0.
     */
    private int screenAngleLow;

    private int screenAngleHigh;

    // The order of the formatIDs is important, and upgrading this file needs to keep the "latestFormatID"
    private static final int[] formatIdArray = { 0, 1 };

    /**
     * The last entry of this array becomes LATEST_FORMAT_ID when the class loads, so new formats
     * go at the end.
     */
    public static int[] getAllSupportFormatId() {
        return formatIdArray;
    }

    /**
     * With {0, 1} this is 1, so a payload made by the no-argument constructor writes the screen
     * angle fields.
     */
    private static final int LATEST_FORMAT_ID = formatIdArray[formatIdArray.length - 1];
    private int _formatID = LATEST_FORMAT_ID; // NOTE: Format ID is a 1 byte field
    private int _version = 0;

    public OnlookerDetectionConfigurationPayload() {
        super();
    }

    /**
     * Copy constructor
     * 
     * @param src
     *            The object to copy into the new one
     */
    public OnlookerDetectionConfigurationPayload(OnlookerDetectionConfigurationPayload src) {
        super(src);

        _formatID = src._formatID;
        _version = src._version;
        this.hingeAngleLow = src.hingeAngleLow;
        this.hingeAngleHigh = src.hingeAngleHigh;
        this.plmModeId = src.plmModeId;
        this.screenAngleLow = src.screenAngleLow;
        this.screenAngleHigh = src.screenAngleHigh;
    }

    public OnlookerDetectionConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode)
            throws FeatureNotSupportedYetException
    {
        super(payloadXmlNode);

        _formatID = formatId;
        // Format 2 or higher throws before anything is read, while any value up to 1, including a
        // negative one, is read like format 0 or 1.
        if (_formatID <= LATEST_FORMAT_ID) {

            _version = reader.readNewField("Version", 1, false, payloadXmlNode).value; //$NON-NLS-1$

            // The fields below are attached to this element in the XML view, not to the payload
            // node.
            Element configurationElement =
                    reader.readNewField("OnlookerDetectionConfiguration", payloadXmlNode).xmlElement; //$NON-NLS-1$

            this.hingeAngleLow = reader.readNewField("HingeAngleLow", HINGE_LOW_FIELD_SIZE, false,
                    configurationElement).value;
            this.hingeAngleHigh = reader.readNewField("HingeAngleHigh", HINGE_HIGH_FIELD_SIZE, false,
                    configurationElement).value;
            this.plmModeId = reader.readNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, false, configurationElement).value;
            // Screen angles exist only from format 1 on, and writeToPdt applies the same test, so
            // reading and writing stay in step.
            if (_formatID >= 1) {
                this.screenAngleLow = reader.readNewField("ScreenAngleLow", SCREEN_ANGLE_LOW_FIELD_SIZE, false, configurationElement).value;
                this.screenAngleHigh = reader.readNewField("ScreenAngleHigh", SCREEN_ANGLE_HIGH_FIELD_SIZE, false, configurationElement).value;
            }
        }
        else {
            throw new FeatureNotSupportedYetException(this);
        }
    }

    @Override
    public void writeToPdt(BinWriter writer, Element parent) {
        super.writeToPdt(writer, parent);

        // Written as 0 and then counted: the size counter sums the bytes written after it until
        // removeSizeCounter. Format 1 gives 1+1+2+2+4+2+2 = 14, and format 0 gives 10.
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
        writer.addSizeCounter(payloadDataLength);

        // FormatId is written here but read by the caller before this class's reading constructor
        // runs, so the order FormatId, Version, fields must stay as it is.
        writer.writeNewField("FormatId", 1, _formatID, parent); //$NON-NLS-1$
        writer.writeNewField("Version", 1, _version, parent); //$NON-NLS-1$

        Element rootElement = writer.writeNewField("OnlookerDetectionConfiguration", parent).xmlElement; //$NON-NLS-1$
        writer.writeNewField("HingeAngleLow", HINGE_LOW_FIELD_SIZE, this.hingeAngleLow, rootElement);
        writer.writeNewField("HingeAngleHigh", HINGE_HIGH_FIELD_SIZE, this.hingeAngleHigh, rootElement);
        writer.writeNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, this.plmModeId, rootElement);
        if (_formatID >= 1) {
            writer.writeNewField("ScreenAngleLow", SCREEN_ANGLE_LOW_FIELD_SIZE, this.screenAngleLow, rootElement);
            writer.writeNewField("ScreenAngleHigh", SCREEN_ANGLE_HIGH_FIELD_SIZE, this.screenAngleHigh, rootElement);
        }
        // Must come after the last field, or the bytes written after it are left out of
        // DataLength.
        writer.removeSizeCounter(payloadDataLength);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only this class's fields, and the screen angles take part even for format 0.
        if (obj != null && obj instanceof OnlookerDetectionConfigurationPayload) {
            OnlookerDetectionConfigurationPayload other = (OnlookerDetectionConfigurationPayload) obj;
            return this._formatID == other._formatID && this._version == other._version
                    && this.hingeAngleLow == other.hingeAngleLow && this.hingeAngleHigh == other.hingeAngleHigh
                    && this.plmModeId == other.plmModeId && this.screenAngleLow == other.screenAngleLow
                    && this.screenAngleHigh == other.screenAngleHigh;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public int getFormatID() {
        return _formatID;
    }

    /**
     * No range check: any value of 1 or more makes writeToPdt write the screen angles, and the
     * value is written into a 1-byte field.
     */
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
     * This payload adds no issues to the validator.
     */
    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
        // nothing to do here
    }

    @Override
    public ConfigurationPayload clone() {
        return new OnlookerDetectionConfigurationPayload(this);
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
     * Neither bus nor GPIO data is controlled by this configuration.
     */
    @Override
    public boolean controllsBusData() {
        return false;
    }

    @Override
    public boolean controllsGpioData() {
        return false;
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
