/*
 * Holds a device-posture configuration as two ordered tables, condition rows and action rows, and
 * converts it between a PDT binary stream and a mirrored XML tree. The parsing constructor reads
 * Version, then a 1-wide count for each table, then that many condition rows followed by that many
 * action rows. writeToPdt emits the base header, DataLength, FormatId, Version and then the same
 * counts and rows in the same order. Condition rows carry a posture ID, a mode ID, a tablet-mode
 * code and two SDO state codes; action rows carry a mode, a purpose ID and a value.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class DevicePostureConfigurationPayload extends ConfigurationPayload
{
    /**
     * Type code for this configuration kind; nothing inside this class reads it.
     */
    public final static int    CONFIGURATION_TYPE                   = 0x6A;
    public final static String CALIBRATION_FORMAT_STRING            = "Device Posture Configuration";
    /**
     * Private and 0, so the parsing constructor rejects every formatId above 0.
     */
    private final static int   LATEST_FORMAT_ID                     = 0;
    public final static int    NOT_AVAILABLE_VALUE                  = -1;
    public final static String NOT_AVAILABLE_TEXT                   = "Not Available";
    /**
     * Row limits that neither the parser nor writeToPdt in this class consults; both handle
     * whatever counts they are given.
     */
    public static final int    MIN_ROWS_IN_CONF_TABLE               = 1;
    public static final int    MAX_ROWS_IN_CONF_TABLE               = 15;
    public static final int    MAX_ROWS_IN_GPIO_TABLE               = 15;
    public static final int    MAX_ROWS_IN_ACTION_TABLE             = 64;

    public final static String SDO_STATE_TEXT_NOT_ROTATED           = "Not Rotated";
    public final static String SDO_STATE_TEXT_ROTATED_90            = "Rotated 90";
    public final static String SDO_STATE_TEXT_ROTATED_180           = "Rotated 180";
    public final static String SDO_STATE_TEXT_ROTATED_270           = "Rotated 270";
    public final static String SDO_STATE_TEXT_FACE_UP               = "Face up";
    public final static String SDO_STATE_TEXT_FACE_DOWN             = "Face down";
    public final static String SDO_STATE_TEXT_NOT_AVAILABLE         = "Not Available";
    /**
     * Each rotation or facing code is a distinct single bit, 0x01 through 0x20, while 0xFF sets
     * all eight low bits and marks the state unavailable.
     */
    public static final int    SDO_STATE_VALUE_NOT_ROTATED          = 0x01;
    public static final int    SDO_STATE_VALUE_ROTATED_90           = 0x02;
    public static final int    SDO_STATE_VALUE_ROTATED_180          = 0x04;
    public static final int    SDO_STATE_VALUE_ROTATED_270          = 0x08;
    public static final int    SDO_STATE_VALUE_FACE_UP              = 0x10;
    public static final int    SDO_STATE_VALUE_FACE_DOWN            = 0x20;
    public static final int    SDO_STATE_VALUE_NOT_AVAILABLE        = 0xFF;

    public final static String TABLET_MODE_TEXT_TABLET_MODE         = "Yes";
    public final static String TABLET_MODE_TEXT_NOT_TABLET_MODE     = "No";
    public final static String TABLET_MODE_TEXT_NOT_AVAILABLE       = "Not Available";
    /**
     * Tablet mode uses 1 for yes, 0 for no and 0xFF for unavailable.
     */
    public static final int    TABLET_MODE_VALUE_TABLET_MODE        = 0x01;
    public static final int    TABLET_MODE_VALUE_NOT_TABLET_MODE    = 0x00;
    public static final int    TABLET_MODE_VALUE_NOT_AVAILABLE      = 0xFF;

    /**
     * Condition-row field widths total 1 + 4 + 1 + 1 + 1 = 8 per row; action rows use 1 + 1 + 1 =
     * 3.
     */
    public final static int    POSTURE_MODE_ID_FIELD_SIZE           = 1;
    public final static int    PLM_MODE_ID_FIELD_SIZE               = 4;
    public static final int    SDO_STATE_PRIMARY_FIELD_SIZE         = 1;
    public static final int    SDO_STATE_SECONDARY_FIELD_SIZE       = 1;
    public static final int    TABLET_MODE_SIZE                     = 1;
    public static final int    ACTION_MODEID_FILED_SIZE             = 1;
    public static final int    ACTION_GPIO_PURPOSE_ID_FIELD_SIZE    = 1;
    public static final int    ACTION_VALUE_FIELD_SIZE              = 1;

    public static final int    DEFAULT_VALUE_POSTURE_ID             = 0x00;
    public static final int    DEFAULT_VALUE_PLM_MODE_ID            = 0x00;
    public static final int    DEFAULT_VALUE_SDO_STATE_PRIMARY      = SDO_STATE_VALUE_NOT_ROTATED;
    public static final int    DEFAULT_VALUE_SDO_STATE_SECONDARY    = SDO_STATE_VALUE_NOT_ROTATED;
    /**
     * A new condition row defaults to tablet mode unavailable rather than yes or no.
     */
    public static final int    DEFAULT_VALUE_TABLET_MODE            = TABLET_MODE_VALUE_NOT_AVAILABLE;


    private int _formatID = LATEST_FORMAT_ID;
    private int _version;
    /**
     * List order is significant: position i-1 is written as ConfigurationRow i, and rows are read
     * back in stream order.
     */
    private ArrayList<ConditionTable> conditionList = new ArrayList<ConditionTable>();
    private ArrayList<ActionEntry> actionList = new ArrayList<ActionEntry>();



    /**
     * One condition row holding raw field values exactly as read; its public fields are neither
     * checked nor converted.
     */
    static public class ConditionTable
    {
        public int postureId;
        public int plmModeId;
        public int tabletMode;
        public int sdoStatePrimary;
        public int sdoStateSecondary;

        @Override
        public boolean equals(Object obj) {
            if ((obj == null) || (!(obj instanceof DevicePostureConfigurationPayload.ConditionTable))) return false;
            DevicePostureConfigurationPayload.ConditionTable other = (DevicePostureConfigurationPayload.ConditionTable) obj;
            return (postureId == other.postureId) &&
                   (plmModeId == other.plmModeId) &&
                   (tabletMode == other.tabletMode) &&
                   (sdoStatePrimary == other.sdoStatePrimary) &&
                   (sdoStateSecondary== other.sdoStateSecondary);

        }

        public int hashCode() {
            return super.hashCode();
        }
    }

    static public class ActionInfo
    {
        public String name;
        public int value;
        public boolean needGpio;
    }

    /**
     * One action row; equals compares its three fields.
     */
    static public class ActionEntry
    {
        public int mode;
        public int gpioPurposeId;
        public int value;

        @Override
        public boolean equals(Object obj) {
            if ((obj == null) || (!(obj instanceof DevicePostureConfigurationPayload.ActionEntry))) return false;
            DevicePostureConfigurationPayload.ActionEntry other = (DevicePostureConfigurationPayload.ActionEntry) obj;
            return (mode == other.mode) &&
                   (gpioPurposeId == other.gpioPurposeId) &&
                   (value == other.value);

        }

        public int hashCode() {
            return super.hashCode();
        }

    }


    /**
     * Starts with both lists empty, format 0 and version 0.
     */
    public DevicePostureConfigurationPayload()
    {
        ;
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
    public DevicePostureConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode)
            throws FeatureNotSupportedYetException
    {
        // The format check runs before any reader call, so an unsupported format throws without
        // consuming stream bytes.
        super(payloadXmlNode);

        _formatID = formatId;
        if (_formatID > LATEST_FORMAT_ID)
        {
            throw new FeatureNotSupportedYetException(this);
        }

        // Reading starts at Version: the InfoId, Reserved, DataLength and FormatId fields that
        // writeToPdt emits before it are not read here, so the reader must already be past them.
        _version = reader.readNewField("Version", 1, false, payloadXmlNode).value;

        // parse configuration data into xml node
        Element configurationElement = reader.readNewField("DevicePostureConfiguration", payloadXmlNode).xmlElement;
        // Both counts are read before any row, so the stream holds all condition rows first and
        // then all action rows; a count of 0 skips that loop and leaves the list empty.
        int configTableRows = reader.readNewField("NumConfigurationRows", 1, false, configurationElement).value;
        int numActionRows = reader.readNewField("NumActionRows", 1, false, configurationElement).value;
        for (int i = 1; i <= configTableRows; i++) {

            // XML row names are numbered from 1, as in ConfigurationRow1 and ConfigurationRow2,
            // matching the names writeToPdt produces.
            Element configurationRowElement = reader.readNewField("ConfigurationRow" + i, configurationElement).xmlElement;

            // parse posture configuration into condition List
            ConditionTable condition = new ConditionTable();
            condition.postureId = reader.readNewField("DevicePostureId", POSTURE_MODE_ID_FIELD_SIZE, false, configurationRowElement).value;
            condition.plmModeId = reader.readNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, false, configurationRowElement).value;
            condition.tabletMode = reader.readNewField("TabletMode", TABLET_MODE_SIZE, false, configurationRowElement).value;
            condition.sdoStatePrimary = reader.readNewField("SdoStatePrimary", SDO_STATE_PRIMARY_FIELD_SIZE, false, configurationRowElement).value;
            condition.sdoStateSecondary = reader.readNewField("SdoStateSecondary", SDO_STATE_SECONDARY_FIELD_SIZE, false, configurationRowElement).value;

            // Rows are appended in stream order, and writeToPdt writes them back in that order.
            conditionList.add(condition);
        }
       //parse Actions into action Entry List
        for (int i = 1; i <= numActionRows; i++) {

            // Action rows are named ActionRow1, ActionRow2 and so on, under the same parent
            // element as the condition rows.
            Element actionRowElement = reader.readNewField("ActionRow" + i, configurationElement).xmlElement;

            ActionEntry actionEntry = new ActionEntry();
            actionEntry.mode = reader.readNewField("ModeId", ACTION_MODEID_FILED_SIZE, false, actionRowElement).value;
            actionEntry.gpioPurposeId = reader.readNewField("Purpose", ACTION_GPIO_PURPOSE_ID_FIELD_SIZE, false, actionRowElement).value;
            actionEntry.value = reader.readNewField("Value", ACTION_VALUE_FIELD_SIZE, false, actionRowElement).value;

            actionList.add(actionEntry);
        }

    }

    /**
     * The new lists are separate objects, but they hold the same ConditionTable and ActionEntry
     * instances as other. Editing a row's public fields through either payload shows in both,
     * while adding or removing rows does not. A null list in other becomes an empty list here.
     */
    public DevicePostureConfigurationPayload(DevicePostureConfigurationPayload other)
    {
        super(other);
        _formatID = other._formatID;
        _version = other._version;
        if (other.conditionList != null)
            for (ConditionTable condition : other.conditionList)
                conditionList.add(condition);
        else
            conditionList = new ArrayList<ConditionTable>();

        if (other.actionList != null)
            for (ActionEntry actionEntry : other.actionList)
                actionList.add(actionEntry);
        else
            actionList = new ArrayList<ActionEntry>();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in this
     * payload; null is stored as given.
     */
    public void setConditionList(ArrayList<ConditionTable> data)
    {
        this.conditionList = data;
    }

    /**
     * Returns the live list; changes made through it alter what writeToPdt writes.
     */
    public ArrayList<ConditionTable> getConditionList()
    {
        return this.conditionList;
    }

    public void setActionList(ArrayList<ActionEntry> data)
    {
        this.actionList = data;
    }

    public ArrayList<ActionEntry> getActionList()
    {
        return this.actionList;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor)
    {

    }

    @Override
    public DevicePostureConfigurationPayload clone()
    {
        return new DevicePostureConfigurationPayload(this);
    }

    @Override
    public String getConfigurationFormatString()
    {
        return CALIBRATION_FORMAT_STRING;
    }

    @Override
    public String getConfigurationDataString()
    {
        // Returns null, unlike the angle-regulator payload, which returns an empty string.
        return null;
    }

    /**
     * Is used to check if control byte is used for Bus Data settings. If byte is not used then it is not
     * restricted for configuration and can be written.
     *
     * @return returns if sensor uses control bits for Bus Data
     */
    @Override
    public boolean controllsBusData()
    {
        return false;
    }

    /**
     * Is used to check if control byte is used for GPIO purpose settings. If byte is not used then it is not
     * restricted for configuration and can be written.
     *
     * @return returns if sensor uses control bits for GPIO purpose
     */
    @Override
    public boolean controllsGpioData()
    {
        return false;
    }

    public int getVersion()
    {
        return this._version;
    }

    public void setVersion(int version)
    {
        this._version = version;
    }

    @Override
    public void writeToPdt(BinWriter writer, Element parentNode) {
        super.writeToPdt(writer, parentNode);
        // Written with value 0 as a placeholder and bracketed by the size counter until
        // removeSizeCounter. Example: with 2 condition rows and 3 action rows, the fields inside
        // the bracket total 1 + 1 + 1 + 1 + 2 × 8 + 3 × 3 = 29 size units.
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parentNode);
        writer.addSizeCounter(payloadDataLength);

        writer.writeNewField("FormatId", 1, _formatID, parentNode);
        writer.writeNewField("Version", 1, _version, parentNode);

        Element configurationElement = writer.writeNewField("DevicePostureConfiguration", parentNode).xmlElement;
        // Counts come from the list sizes at write time, so they always match the number of rows
        // written below.
        writer.writeNewField("NumConfigurationRows", 1, conditionList.size(), configurationElement);
        writer.writeNewField("NumActionRows", 1, actionList.size(), configurationElement);
        // The 1-based i names the XML element and maps to list index i-1.
        for (int i=1 ; i<= conditionList.size(); i++) {
            ConditionTable condition = conditionList.get(i-1);

            Element configurationRowElement = writer.writeNewField("ConfigurationRow"+i, configurationElement).xmlElement;
            writer.writeNewField("DevicePostureId", POSTURE_MODE_ID_FIELD_SIZE, condition.postureId, configurationRowElement);
            writer.writeNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, condition.plmModeId, configurationRowElement);
            writer.writeNewField("TabletMode", TABLET_MODE_SIZE, condition.tabletMode, configurationRowElement);
            writer.writeNewField("SdoStatePrimary", SDO_STATE_PRIMARY_FIELD_SIZE, condition.sdoStatePrimary, configurationRowElement);
            writer.writeNewField("SdoStateSecondary", SDO_STATE_SECONDARY_FIELD_SIZE, condition.sdoStateSecondary, configurationRowElement);
        }
        // All action rows follow all condition rows, the order the parser expects.
        for (int i=1 ; i<= actionList.size(); i++) {
            ActionEntry actionEntry = actionList.get(i-1);

            Element actionRowElement = writer.writeNewField("ActionRow"+i, configurationElement).xmlElement;
            writer.writeNewField("ModeId", ACTION_MODEID_FILED_SIZE, actionEntry.mode, actionRowElement);
            writer.writeNewField("Purpose", ACTION_GPIO_PURPOSE_ID_FIELD_SIZE, actionEntry.gpioPurposeId, actionRowElement);
            writer.writeNewField("Value", ACTION_VALUE_FIELD_SIZE, actionEntry.value, actionRowElement);
        }
        // Any new payload field must be written before this call to stay inside the DataLength
        // bracket.
        writer.removeSizeCounter(payloadDataLength);

    }
}
