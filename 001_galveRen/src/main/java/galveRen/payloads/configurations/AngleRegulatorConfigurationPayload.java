/*
 * Holds the angle-regulator configuration as ten integers and moves it between a PDT binary stream
 * and a mirrored XML tree. The parsing constructor reads Version and then eight 2-wide angle and
 * timing fields in a fixed order, attaching each to the XML node. writeToPdt emits the base
 * header, a DataLength field, FormatId, Version and the same eight fields in the same order, so
 * the two methods must change together. Three of the angles also act as on/off switches: the
 * sentinel 0xFFFF means that feature is off, and the boolean setters toggle between the sentinel
 * and a real angle.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class AngleRegulatorConfigurationPayload extends ConfigurationPayload
{
    /**
     * Type code for this configuration kind; nothing inside this class reads it.
     */
    public static final int CONFIGURATION_TYPE = 0x68;
    public static final String CALIBRATION_FORMAT_STRING = "Angle Regulator Configuration";

    /**
     * Sentinel stored in the lid, tablet and kickstand angle fields to mean the feature is off; it
     * lies far outside the 0..360 angle range, so it cannot be mistaken for a real angle.
     */
    public static final int FIELD_UNCHECKED_VALUE = 0xFFFF;

    public static final int LID_CLOSED_ANGLE_FIELD_SIZE = 2;
    public static final int LID_CLOSED_ANGLE_MIN_VALUE = 0;
    public static final int LID_CLOSED_ANGLE_MAX_VALUE = 360;

    public static final int TABLET_MODE_ANGLE_FIELD_SIZE = 2;
    public static final int TABLET_MODE_ANGLE_MIN_VALUE = 0;
    public static final int TABLET_MODE_ANGLE_MAX_VALUE = 360;

    public static final int KICKSTAND_CLOSED_ANGLE_FIELD_SIZE = 2;
    public static final int KICKSTAND_CLOSED_ANGLE_MIN_VALUE = 0;
    public static final int KICKSTAND_CLOSED_ANGLE_MAX_VALUE = 360;

    public static final int VALID_ANGLE_RANGE_FIELD_SIZE = 2;
    public static final int VALID_ANGLE_RANGE_MIN_VALUE = 0;
    public static final int VALID_ANGLE_RANGE_MAX_VALUE = 360;
    /**
     * By default the valid range spans the whole 0..360 span.
     */
    public static final int VALID_ANGLE_RANGE_DEFAULT_MIN_VALUE = VALID_ANGLE_RANGE_MIN_VALUE;
    public static final int VALID_ANGLE_RANGE_DEFAULT_MAX_VALUE = VALID_ANGLE_RANGE_MAX_VALUE;

    public static final int DEFAULT_ANGLE_FIELD_SIZE = 2;
    public static final int DEFAULT_ANGLE_MIN_VALUE = 0;
    public static final int DEFAULT_ANGLE_MAX_VALUE = 360;
    public static final int DEFAULT_ANGLE_DEFAULT_VALUE = DEFAULT_ANGLE_MIN_VALUE;

    public static final int TIME_HYSTERESIS_FIELD_SIZE = 2;
    public static final int TIME_HYSTERESIS_MIN_VALUE = 200;
    public static final int TIME_HYSTERESIS_MAX_VALUE = 800;
    public static final int TIME_HYSTERESIS_DEFAULT_VALUE = 250;

    public static final int ANGLE_RANGE_FIELD_SIZE = 2;
    public static final int ANGLE_RANGE_MIN_VALUE = 0;
    public static final int ANGLE_RANGE_MAX_VALUE = 360;
    public static final int ANGLE_RANGE_DEFAULT_VALUE = 2;

    /**
     * Only format 0 is understood; the parsing constructor rejects any higher formatId.
     */
    public static final int LATEST_FORMAT_ID = 0;
    private int _formatID = LATEST_FORMAT_ID;
    private int _version = 0;

    /**
     * These start at 0, not at the sentinel, so a fresh instance reports lid-closed, tablet-mode
     * and kickstand-closed as all enabled.
     */
    private int _lidClosedAngle = LID_CLOSED_ANGLE_MIN_VALUE;
    private int _tabletModeAngle = TABLET_MODE_ANGLE_MIN_VALUE;
    private int _kickstandClosedAngle = KICKSTAND_CLOSED_ANGLE_MIN_VALUE;
    private int _validAngleRangeMin = VALID_ANGLE_RANGE_MIN_VALUE;
    private int _validAngleRangeMax = VALID_ANGLE_RANGE_MAX_VALUE;
    private int _defaultAngle = DEFAULT_ANGLE_DEFAULT_VALUE;
    private int _timeHysteresis = TIME_HYSTERESIS_DEFAULT_VALUE;
    private int _angleRange = ANGLE_RANGE_DEFAULT_VALUE;


    public AngleRegulatorConfigurationPayload()
    {
    }


    /**
     * Copies all ten fields, used by clone(); every field is a primitive, so the copy shares no
     * state with other.
     */
    public AngleRegulatorConfigurationPayload(AngleRegulatorConfigurationPayload other)
    {
        super(other);
        _formatID = other._formatID;
        _version = other._version;

        _lidClosedAngle = other._lidClosedAngle;
        _tabletModeAngle = other._tabletModeAngle;
        _kickstandClosedAngle = other._kickstandClosedAngle;

        _validAngleRangeMin = other._validAngleRangeMin;
        _validAngleRangeMax = other._validAngleRangeMax;
        _defaultAngle = other._defaultAngle;

        _timeHysteresis = other._timeHysteresis;
        _angleRange = other._angleRange;
    }

    /**
     * Constructor of sensor payload data. This constructor also parses payloadXmlNode as part
     * of the loading a PDT process.
     *
     * @param formatId        version of payload format (take 0 if unknown)
     * @param reader          binary data reader (should point to start of payload)
     * @param payloadXmlNode  the parent node in xml representation to which data should be added
     * @throws FeatureNotSupportedYetException if formatId is newer than the latest supported format
     */
    public AngleRegulatorConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode)
            throws FeatureNotSupportedYetException
    {
        // The format check runs after the base constructor but before any reader call, so an
        // unsupported format throws without consuming stream bytes.
        super(payloadXmlNode);

        _formatID = formatId;
        if (_formatID > LATEST_FORMAT_ID)
        {
            throw new FeatureNotSupportedYetException(this);
        }

        // Reading starts at Version: the InfoId, Reserved, DataLength and FormatId fields that
        // writeToPdt emits before it are not read here, so the reader must already be past them
        // and formatId arrives as an argument.
        _version = reader.readNewField("Version", 1, false, payloadXmlNode).value;

        // Given no size, this call only yields a grouping XML element; the eight fields that
        // follow hang under it, and their order must match writeToPdt exactly, since one swap
        // would shift every later value.
        Element configPayload = reader.readNewField("AngleRegulatorConfiguration", payloadXmlNode).xmlElement;
        _lidClosedAngle = reader.readNewField("LidClosedAngle", LID_CLOSED_ANGLE_FIELD_SIZE, false, configPayload).value;
        _tabletModeAngle = reader.readNewField("TabletModeAngle", TABLET_MODE_ANGLE_FIELD_SIZE, false, configPayload).value;
        _kickstandClosedAngle = reader.readNewField("KickstandClosedAngle", KICKSTAND_CLOSED_ANGLE_FIELD_SIZE, false, configPayload).value;

        _validAngleRangeMin = reader.readNewField("ValidAngleRangeMin", VALID_ANGLE_RANGE_FIELD_SIZE, false, configPayload).value;
        _validAngleRangeMax = reader.readNewField("ValidAngleRangeMax", VALID_ANGLE_RANGE_FIELD_SIZE, false, configPayload).value;
        _defaultAngle = reader.readNewField("DefaultAngle", DEFAULT_ANGLE_FIELD_SIZE, false, configPayload).value;
        _timeHysteresis = reader.readNewField("TimeHysteresis", TIME_HYSTERESIS_FIELD_SIZE, false, configPayload).value;
        _angleRange = reader.readNewField("AngleRange", ANGLE_RANGE_FIELD_SIZE, false, configPayload).value;
    }

    @Override
    public ConfigurationPayload clone()
    {
        // A plain field copy is a full copy here because all state is primitive.
        return new AngleRegulatorConfigurationPayload(this);
    }

    /**
     * Compares all ten fields, format and version included, so payloads with identical angles but
     * different versions are unequal; hashCode hashes the same ten fields to stay consistent with
     * this.
     */
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj instanceof AngleRegulatorConfigurationPayload))) return false;
        AngleRegulatorConfigurationPayload other = (AngleRegulatorConfigurationPayload) obj;
        return (_formatID == other._formatID) &&
               (_version == other._version) &&
               (_lidClosedAngle == other._lidClosedAngle) &&
               (_tabletModeAngle == other._tabletModeAngle) &&
               (_kickstandClosedAngle == other._kickstandClosedAngle) &&
               (_validAngleRangeMin == other._validAngleRangeMin) &&
               (_validAngleRangeMax == other._validAngleRangeMax) &&
               (_defaultAngle == other._defaultAngle) &&
               (_timeHysteresis == other._timeHysteresis) &&
               (_angleRange == other._angleRange);
    }

    /**
     * Writes sensor payload to PDT binary file: the header (by calling super.writeToPdt()),
     * then the payload data.
     *
     * @param writer binary data writer (should point to where payload should be written)
     * @param parentNode  the parent node in xml representation where fields should be added
     */
    @Override
    public void writeToPdt(BinWriter writer, Element parentNode) {
        // The base class writes InfoId and Reserved, one size unit each, before anything of this
        // class.
        super.writeToPdt(writer, parentNode);
        // Written with value 0 as a placeholder; addSizeCounter brackets it around everything up
        // to removeSizeCounter, here FormatId, Version and the eight angle fields: 1 + 1 + 8 × 2 =
        // 18 size units.
        Common.Field payloadDataLength = writer.writeNewField("DataLength",2,0,parentNode);
        writer.addSizeCounter(payloadDataLength) ;

        writer.writeNewField("FormatId", 1, _formatID, parentNode);
        writer.writeNewField("Version", 1, _version, parentNode);

        // Grouping element mirroring the one the parser creates; the field order below must match
        // it.
        Element configPayload = writer.writeNewField("AngleRegulatorConfiguration", parentNode).xmlElement;
        writer.writeNewField("LidClosedAngle", LID_CLOSED_ANGLE_FIELD_SIZE, _lidClosedAngle, configPayload);
        writer.writeNewField("TabletModeAngle", TABLET_MODE_ANGLE_FIELD_SIZE, _tabletModeAngle, configPayload);
        writer.writeNewField("KickstandClosedAngle", KICKSTAND_CLOSED_ANGLE_FIELD_SIZE, _kickstandClosedAngle, configPayload);

        writer.writeNewField("ValidAngleRangeMin", VALID_ANGLE_RANGE_FIELD_SIZE, _validAngleRangeMin, configPayload);
        writer.writeNewField("ValidAngleRangeMax", VALID_ANGLE_RANGE_FIELD_SIZE, _validAngleRangeMax, configPayload);
        writer.writeNewField("DefaultAngle", DEFAULT_ANGLE_FIELD_SIZE, _defaultAngle, configPayload);
        writer.writeNewField("TimeHysteresis", TIME_HYSTERESIS_FIELD_SIZE, _timeHysteresis, configPayload);
        writer.writeNewField("AngleRange", ANGLE_RANGE_FIELD_SIZE, _angleRange, configPayload);
        // Any new payload field must be written before this call to stay inside the DataLength
        // bracket.
        writer.removeSizeCounter(payloadDataLength) ;

    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor)
    {
    }

    @Override
    public String getConfigurationFormatString()
    {
        return CALIBRATION_FORMAT_STRING;
    }

    /**
     * Returns an empty string rather than null.
     */
    @Override
    public String getConfigurationDataString()
    {
        return "";
    }

    @Override
    public boolean controllsBusData() {
        return false;
    }

    @Override
    public boolean controllsGpioData() {
        return false;
    }


    /**
     * Anything other than the sentinel counts as enabled, so an out-of-range value such as 400
     * still reports true.
     */
    public boolean isLidClosed()
    {
        return _lidClosedAngle != FIELD_UNCHECKED_VALUE;
    }


    /**
     * Enabling keeps an existing angle and only replaces the sentinel with 0, while disabling
     * always overwrites it. Example: with angle 90, setLidClosed(true) leaves 90;
     * setLidClosed(false) stores 0xFFFF; a later setLidClosed(true) yields 0, so the 90 is gone.
     */
    public void setLidClosed(boolean lidClosed)
    {
        if ((_lidClosedAngle == FIELD_UNCHECKED_VALUE) && (lidClosed == true))
        {
            _lidClosedAngle = LID_CLOSED_ANGLE_MIN_VALUE;
        }
        else if (lidClosed == false)
        {
            _lidClosedAngle = FIELD_UNCHECKED_VALUE;
        }
    }

    public int getLidClosedAngle()
    {
        return _lidClosedAngle;
    }

    /**
     * Stored without a range check; passing FIELD_UNCHECKED_VALUE here has the same effect as
     * setLidClosed(false).
     */
    public void setLidClosedAngle(int lidClosedAngle)
    {
        _lidClosedAngle = lidClosedAngle;
    }

    public boolean isTabletMode()
    {
        return _tabletModeAngle != FIELD_UNCHECKED_VALUE;
    }

    /**
     * Same toggle rule as setLidClosed, applied to the tablet-mode angle.
     */
    public void setTabletMode(boolean tableMode)
    {
        if ((_tabletModeAngle == FIELD_UNCHECKED_VALUE) && (tableMode == true))
        {
            _tabletModeAngle = TABLET_MODE_ANGLE_MIN_VALUE;
        }
        else if (tableMode == false)
        {
            _tabletModeAngle = FIELD_UNCHECKED_VALUE;
        }
    }

    public int getTabletModeAngle()
    {
        return _tabletModeAngle;
    }

    public void setTabletModeAngle(int tabletModeAngle)
    {
        _tabletModeAngle = tabletModeAngle;
    }

    public boolean isKickstandClosed()
    {
        return _kickstandClosedAngle != FIELD_UNCHECKED_VALUE;
    }

    /**
     * Same toggle rule as setLidClosed, applied to the kickstand angle.
     */
    public void setKickstandClosed(boolean kickstandClosed)
    {
        if ((_kickstandClosedAngle == FIELD_UNCHECKED_VALUE) && (kickstandClosed == true))
        {
             _kickstandClosedAngle = KICKSTAND_CLOSED_ANGLE_MIN_VALUE;
        }
        else if (kickstandClosed == false)
        {
            _kickstandClosedAngle = FIELD_UNCHECKED_VALUE;
        }
    }

    public int getKickstandClosedAngle()
    {
        return _kickstandClosedAngle;
    }

    public void setKickstandClosedAngle(int kickstandClosedAngle)
    {
        _kickstandClosedAngle = kickstandClosedAngle;
    }


    public int getValidAngleRangeMin()
    {
        return _validAngleRangeMin;
    }

    /**
     * Stored as given, with no range check and no check that it stays below ValidAngleRangeMax.
     */
    public void setValidAngleRangeMin(int validAngleRangeMin)
    {
        _validAngleRangeMin = validAngleRangeMin;
    }

    public int getValidAngleRangeMax()
    {
        return _validAngleRangeMax;
    }

    public void setValidAngleRangeMax(int validAngleRangeMax)
    {
        _validAngleRangeMax = validAngleRangeMax;
    }

    public int getDefaultAngle()
    {
        return _defaultAngle;
    }

    public void setDefaultAngle(int defaultAngle)
    {
        _defaultAngle = defaultAngle;
    }

    public int getTimeHysteresis()
    {
        return _timeHysteresis;
    }

    public void setTimeHysteresis(int timeHysteresis)
    {
        _timeHysteresis = timeHysteresis;
    }

    public int getAngleRange()
    {
        return _angleRange;
    }

    public void setAngleRange(int angleRange)
    {
        _angleRange = angleRange;
    }



    public int getFormatID() {
        return _formatID;
    }

    public int getVersion() {
        return _version;
    }

    /**
     * A formatID above LATEST_FORMAT_ID is accepted here, and writeToPdt writes it as is.
     */
    public void setFormatID(Integer formatID) {
        _formatID = formatID;
    }

    public void setVersion(int version) {
        _version = version;
    }

    public int hashCode() {
        return Objects.hash(_formatID, _version, _lidClosedAngle, _tabletModeAngle, _kickstandClosedAngle,
                _validAngleRangeMin, _validAngleRangeMax, _defaultAngle, _timeHysteresis, _angleRange);
    }
}
