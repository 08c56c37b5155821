/*
 * Holds the platform lid-mode configuration: a table of mode rows, a table of mode actions and a
 * list of hall-sensor configurations. The reading constructor consumes Version and the tables from
 * a BinReader while mirroring them into an XML tree. writeToPdt emits FormatId, Version and the
 * same tables in the same order, so the two must change in step. Format 0 has no hall data; format
 * 1 adds six HallState bytes per mode row and a trailing hall-config list. Hall sensor names are
 * resolved through the InformationStore singleton when it can be obtained and are never written
 * back.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class LidModeConfigurationPayload extends ConfigurationPayload
{

    public static final int CONFIGURATION_TYPE = 100;
    public static final String CALIBRATION_FORMAT_STRING = "Platform Lid Mode Configuration"; //$NON-NLS-1$
    /**
     * The reading constructor rejects ids above this, and new payloads default to it.
     */
    private static final int LATEST_FORMAT_ID = 1;

    /**
     * Byte widths shared by read and write; a format-1 mode row is 1+2+2+2+2+2+1+6 = 18 bytes, a
     * format-0 row is 12, and an action row and a hall config are 3 bytes each.
     */
    public static final int MODE_ID_FIELD_SIZE = 1;
    public static final int ANGLE_FIELD_SIZE = 2;
    public static final int ANGLE1_TOLERANCE_FIELD_SIZE = 2;
    public static final int ANGLE2_TOLERANCE_SIZE = 2;
    public static final int TIME_HYSTERSIS_FIELD_SIZE = 2;
    public static final int LCD_DIRECTION_FIELD_SIZE = 1;
    public static final int HALL_STATE_FIELD_SIZE = 1;

    public static final int HALL_CONFIG_SENSOR_TYPE_SIZE = 2;
    public static final int HALL_CONFIG_INSTANCE_ID_SIZE = 1;
    /**
     * 2^16 - 1 = 65535, the largest value that fits the 16 bits of an ANGLE_FIELD_SIZE field.
     */
    public static final int ANGLE_MAX_VALUE = (int) (Math.pow(2, 16) - 1);

    public static final int ACTION_MODEID_FILED_SIZE = 1;
    public static final int ACTION_GPIO_PURPOSE_ID_FIELD_SIZE = 1;
    public static final int ACTION_VALUE_FIELD_SIZE = 1;

    /**
     * Row limits; in the stream each table's count is a single byte written from the list size.
     */
    public static final int MIN_ROWS_IN_CONF_TABLE = 1;
    public static final int MAX_ROWS_IN_CONF_TABLE = 15;
    public static final int MAX_ROWS_IN_GPIO_TABLE = 15;
    public static final int MAX_ROWS_IN_ACTION_TABLE = 64;
    public static final int MAX_ROWS_IN_HALL_CONFIG_TABLE = 6;

    public static final int LCD_DIRECTION_MAX_VALUE = 5;

    /**
     * Values a HallState byte holds; 0xFF is also the initial value of every TableEntry.hallStates
     * element.
     */
    public static final int PLM_HALL_STATE_INACTIVE_VALUE = 0;
    public static final int PLM_HALL_STATE_ACTIVE_VALUE = 1;
    public static final int PLM_HALL_STATE_NOT_APPLICABLE_VALUE = 0xFF;

    public static final String PLM_HALL_STATE_INACTIVE_STRING = "Inactive";
    public static final String PLM_HALL_STATE_ACTIVE_STRING = "Active";
    public static final String PLM_HALL_STATE_NOT_APPLICABLE_STRING = "Not Applicable";

    /**
     * Set only by the reading constructor and left null by the other constructors, in which case
     * sensor names are not resolved.
     */
    private InformationStore infoStore = null;

    /**
     * One mode row. The reading constructor fills t1Delta from EntryAngleTolerance, t2Delta from
     * ExitAngleTolerance and th from TimeHysteresis, in the stream order ModeID, EntryAngle,
     * EntryAngleTolerance, ExitAngle, ExitAngleTolerance, TimeHysteresis, LcdDirection.
     */
    public static class TableEntry
    {
        public int modeId;
        public int entryAngle;
        public int exitAngle;
        public int t1Delta;
        public int t2Delta;
        public int th;
        public int lcdDirection;
        /**
         * Six one-byte states serialized as HallState1 to HallState6; they start at 0xFF, and a
         * format-0 stream leaves them at that value because no HallState bytes are read.
         */
        public int[] hallStates = { PLM_HALL_STATE_NOT_APPLICABLE_VALUE, PLM_HALL_STATE_NOT_APPLICABLE_VALUE,
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE, PLM_HALL_STATE_NOT_APPLICABLE_VALUE,
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE, PLM_HALL_STATE_NOT_APPLICABLE_VALUE };

        /**
         * Compares the seven int fields from modeId through lcdDirection one by one; payload
         * equality uses this through ArrayList.equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof TableEntry) {
                TableEntry other = (TableEntry) obj;
                return this.modeId == other.modeId && this.entryAngle == other.entryAngle
                        && this.exitAngle == other.exitAngle && this.t1Delta == other.t1Delta
                        && this.t2Delta == other.t2Delta && this.th == other.th && this.lcdDirection == other.lcdDirection;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    public static class ActionInfo
    {
        public String name;
        public int value;
        public boolean needGpio;
    }

    /**
     * One action row, serialized as the ModeId, Purpose and Value bytes; equals matches all three.
     */
    public static class ActionEntry
    {
        public int mode;
        public int gpioPurposeId;
        public int value;

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof ActionEntry) {
                ActionEntry other = (ActionEntry) obj;
                return this.mode == other.mode && this.gpioPurposeId == other.gpioPurposeId && this.value == other.value;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Returned by the InformationStore lookup by sensor type id and used to fill
     * PlmHallConfig.sensorName.
     */
    public static class PlmSupportSensorType
    {
        public int sensorType;
        public String sensorName;

    }

    /**
     * Hall-config row: sensorType is serialized in two bytes and instanceId in one.
     */
    public static class PlmHallConfig
    {
        public int sensorType;
        public String sensorName; // helper. not serialized
        public int instanceId;
    }

    private int _formatID = LATEST_FORMAT_ID;
    private int _version = 0;
    /**
     * The lists start empty, so a default-constructed payload writes zero counts and, at format 1,
     * an empty hall-config list.
     */
    private ArrayList<TableEntry> _tableEntries = new ArrayList<TableEntry>();
    private ArrayList<ActionEntry> _actionEntries = new ArrayList<ActionEntry>();
    private ArrayList<PlmHallConfig> _plmHallConfigs = new ArrayList<PlmHallConfig>();

    public LidModeConfigurationPayload() {
        super();
    }

    /**
     * Copy constructor
     * 
     * @param src
     *            The object to copy into the new one
     */
    public LidModeConfigurationPayload(LidModeConfigurationPayload src) {
        // Builds new lists but adds the same element objects, so editing a row of the clone also
        // changes the source; a null source list becomes an empty list, and infoStore stays null.
        super(src);
        _formatID = src._formatID;
        _version = src._version;

        if (src._tableEntries != null) {
            for (TableEntry tableEntry : src._tableEntries) {
                _tableEntries.add(tableEntry);
            }
        }
        else {
            _tableEntries = new ArrayList<TableEntry>();
        }
        if (src._actionEntries != null) {
            for (ActionEntry actionEntry : src._actionEntries) {
                _actionEntries.add(actionEntry);
            }
        }
        else {
            _actionEntries = new ArrayList<ActionEntry>();
        }
        if (src._plmHallConfigs != null) {
            for (PlmHallConfig hallCofig : src._plmHallConfigs) {
                _plmHallConfigs.add(hallCofig);
            }
        }
        else {
            _plmHallConfigs = new ArrayList<PlmHallConfig>();
        }
    }

    public LidModeConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode)
            throws FeatureNotSupportedYetException
    {
        super(payloadXmlNode);
        try {
            infoStore = InformationStore.getInstance();
        }
        catch (Exception e) {
            // without the information store hall sensor names stay unresolved
            infoStore = null;
        }

        // As in writeToPdt's order, the caller has already consumed the FormatId byte, so Version
        // comes next.
        _formatID = formatId;
        if (_formatID <= LATEST_FORMAT_ID) {
            _version = reader.readNewField("Version", 1, false, payloadXmlNode).value; //$NON-NLS-1$

            Element configurationElement = reader.readNewField("LidModeConfiguration", payloadXmlNode).xmlElement; //$NON-NLS-1$

            // Both one-byte counts precede all rows, so every configuration row must be read
            // before the first action row.
            int configTableRows = reader.readNewField("NumConfigurationRows", 1, false, configurationElement).value;

            int numActionRows = reader.readNewField("NumActionRows", 1, false, configurationElement).value;
            // Rows are 1-based in the XML names (ConfigurationRow1 onward) and appended in stream
            // order, so list index i-1 holds row i.
            for (int i = 1; i <= configTableRows; i++) {
                Element configurationRowElement =
                        reader.readNewField("ConfigurationRow" + i, configurationElement).xmlElement;
                TableEntry tableEntry = new TableEntry();
                tableEntry.modeId = reader.readNewField("ModeID", MODE_ID_FIELD_SIZE, false, configurationRowElement).value;
                tableEntry.entryAngle = reader.readNewField("EntryAngle", ANGLE_FIELD_SIZE, false, configurationRowElement).value;
                tableEntry.t1Delta = reader.readNewField("EntryAngleTolerance", ANGLE1_TOLERANCE_FIELD_SIZE, false, configurationRowElement).value;
                tableEntry.exitAngle = reader.readNewField("ExitAngle", ANGLE_FIELD_SIZE, false, configurationRowElement).value;
                tableEntry.t2Delta = reader.readNewField("ExitAngleTolerance", ANGLE2_TOLERANCE_SIZE, false, configurationRowElement).value;
                tableEntry.th = reader.readNewField("TimeHysteresis", TIME_HYSTERSIS_FIELD_SIZE, false, configurationRowElement).value;
                tableEntry.lcdDirection = reader.readNewField("LcdDirection", LCD_DIRECTION_FIELD_SIZE, false, configurationRowElement).value;
                // Only format 1 carries the six HallState bytes; format 0 keeps the 0xFF defaults.
                if (_formatID >= 1) {
                    for (int j = 1; j <= tableEntry.hallStates.length; j++) {
                        tableEntry.hallStates[j - 1] =
                                reader.readNewField("HallState" + j, HALL_STATE_FIELD_SIZE, false, configurationRowElement).value;
                    }
                }
                _tableEntries.add(tableEntry);
            }
            for (int i = 1; i <= numActionRows; i++) {
                Element actionRowElement = reader.readNewField("ActionRow" + i, configurationElement).xmlElement;
                ActionEntry actionEntry = new ActionEntry();
                actionEntry.mode = reader.readNewField("ModeId", ACTION_MODEID_FILED_SIZE, false, actionRowElement).value;
                actionEntry.gpioPurposeId = reader.readNewField("Purpose", ACTION_GPIO_PURPOSE_ID_FIELD_SIZE, false, actionRowElement).value;
                actionEntry.value = reader.readNewField("Value", ACTION_VALUE_FIELD_SIZE, false, actionRowElement).value;
                _actionEntries.add(actionEntry);
            }
            // The hall-config count and rows come after all action rows, matching the order in
            // writeToPdt.
            if (_formatID >= 1) {
                int numsHallConfigs = reader.readNewField("NumHallConfigs", 1, false, configurationElement).value;
                for (int i = 1; i <= numsHallConfigs; i++) {
                    Element hallConfigRowElement = reader.readNewField("HallConfig" + i, configurationElement).xmlElement;
                    PlmHallConfig hallConfig = new PlmHallConfig();
                    hallConfig.sensorType = reader.readNewField("SensorType", HALL_CONFIG_SENSOR_TYPE_SIZE, false, hallConfigRowElement).value;
                    hallConfig.instanceId = reader.readNewField("InstanceId", HALL_CONFIG_INSTANCE_ID_SIZE, false, hallConfigRowElement).value;
                    // A missing store or an unknown sensor type leaves sensorName null, and
                    // reading continues.
                    PlmSupportSensorType supportSensorType =
                            infoStore != null ? infoStore.getPlmSupportSensorTypeById(hallConfig.sensorType) : null;
                    if (supportSensorType != null) {
                        hallConfig.sensorName = supportSensorType.sensorName;
                    }
                    _plmHallConfigs.add(hallConfig);
                }
            }
        }
        else {
            // Ids above LATEST_FORMAT_ID throw before any field is read.
            throw new FeatureNotSupportedYetException(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof LidModeConfigurationPayload) {
            LidModeConfigurationPayload other = (LidModeConfigurationPayload) obj;
            // Null lists match only another null list; otherwise ArrayList.equals compares element
            // by element through TableEntry.equals and ActionEntry.equals, so row order matters.
            return this._formatID == other._formatID && this._version == other._version
                    && (this._tableEntries == null && other._tableEntries == null
                            || this._tableEntries != null && this._tableEntries.equals(other._tableEntries))
                    && (this._actionEntries == null && other._actionEntries == null
                            || this._actionEntries != null && this._actionEntries.equals(other._actionEntries));

        }
        return false;
    }

    @Override
    public LidModeConfigurationPayload clone() {
        // The result has new lists holding the same row objects, as built by the copy constructor.
        return new LidModeConfigurationPayload(this);
    }

    @Override
    public void writeToPdt(BinWriter writer, Element parent) {
        super.writeToPdt(writer, parent);

        // Two-byte DataLength placeholder registered as a size counter; every field written before
        // removeSizeCounter falls inside the counted span.
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
        writer.addSizeCounter(payloadDataLength);

        writer.writeNewField("FormatId", 1, _formatID, parent); //$NON-NLS-1$
        writer.writeNewField("Version", 1, _version, parent); //$NON-NLS-1$

        Element configurationElement = writer.writeNewField("LidModeConfiguration", parent).xmlElement; //$NON-NLS-1$

        // Counts come from the current list sizes and precede all rows, as the reader expects;
        // format 1 with 2 mode rows, 3 actions and 1 hall config gives 1+1+2*18+3*3+1+3 = 51 bytes
        // after Version.
        writer.writeNewField("NumConfigurationRows", 1, _tableEntries.size(), configurationElement);
        writer.writeNewField("NumActionRows", 1, _actionEntries.size(), configurationElement);
        for (int i = 1; i <= _tableEntries.size(); i++) {
            TableEntry tableEntry = _tableEntries.get(i - 1);
            Element configurationRowElement =
                    writer.writeNewField("ConfigurationRow" + i, configurationElement).xmlElement;
            writer.writeNewField("ModeID", MODE_ID_FIELD_SIZE, tableEntry.modeId, configurationRowElement);
            writer.writeNewField("EntryAngle", ANGLE_FIELD_SIZE, tableEntry.entryAngle, configurationRowElement);
            writer.writeNewField("EntryAngleTolerance", ANGLE1_TOLERANCE_FIELD_SIZE, tableEntry.t1Delta, configurationRowElement);
            writer.writeNewField("ExitAngle", ANGLE_FIELD_SIZE, tableEntry.exitAngle, configurationRowElement);
            writer.writeNewField("ExitAngleTolerance", ANGLE2_TOLERANCE_SIZE, tableEntry.t2Delta, configurationRowElement);
            writer.writeNewField("TimeHysteresis", TIME_HYSTERSIS_FIELD_SIZE, tableEntry.th, configurationRowElement);
            writer.writeNewField("LcdDirection", LCD_DIRECTION_FIELD_SIZE, tableEntry.lcdDirection, configurationRowElement);
            // Hall states are written only at format 1, so changing the id with setFormatID moves
            // each row between 12 and 18 bytes.
            if (_formatID >= 1) {
                for (int j = 1; j <= tableEntry.hallStates.length; j++) {
                    writer.writeNewField("HallState" + j, HALL_STATE_FIELD_SIZE, tableEntry.hallStates[j - 1], configurationRowElement);
                }
            }
        }
        for (int i = 1; i <= _actionEntries.size(); i++) {
            ActionEntry actionEntry = _actionEntries.get(i - 1);
            Element actionRowElement = writer.writeNewField("ActionRow" + i, configurationElement).xmlElement;
            writer.writeNewField("ModeId", ACTION_MODEID_FILED_SIZE, actionEntry.mode, actionRowElement);
            writer.writeNewField("Purpose", ACTION_GPIO_PURPOSE_ID_FIELD_SIZE, actionEntry.gpioPurposeId, actionRowElement);
            writer.writeNewField("Value", ACTION_VALUE_FIELD_SIZE, actionEntry.value, actionRowElement);
        }

        // Only sensorType and instanceId are written; sensorName stays in memory.
        if (_formatID >= 1) {
            writer.writeNewField("NumHallConfigs", 1, _plmHallConfigs.size(), configurationElement);
            for (int i = 1; i <= _plmHallConfigs.size(); i++) {
                PlmHallConfig hallConfig = _plmHallConfigs.get(i - 1);
                Element hallConfigRowElement =
                        writer.writeNewField("HallConfig" + i, configurationElement).xmlElement;
                writer.writeNewField("SensorType", HALL_CONFIG_SENSOR_TYPE_SIZE, hallConfig.sensorType, hallConfigRowElement);
                writer.writeNewField("InstanceId", HALL_CONFIG_INSTANCE_ID_SIZE, hallConfig.instanceId, hallConfigRowElement);
            }
        }

        writer.removeSizeCounter(payloadDataLength);
    }

    /**
     * These setters store the caller's list itself, so later changes to that list appear in
     * writeToPdt.
     */
    public void setTableEntries(ArrayList<TableEntry> data) {
        this._tableEntries = data;
    }

    /**
     * These getters return the live list rather than a copy; edits through it are serialized on
     * the next writeToPdt.
     */
    public ArrayList<TableEntry> getTableEntries() {
        return _tableEntries;
    }

    public void setActionEntries(ArrayList<ActionEntry> data) {
        this._actionEntries = data;
    }

    public ArrayList<ActionEntry> getActionEntries() {
        return _actionEntries;
    }

    /**
     * Appends to whichever list is currently held, including one passed to setTableEntries.
     */
    public void addTableEntry(TableEntry tableEntry) {
        _tableEntries.add(tableEntry);
    }

    public void setPlmHallConfig(ArrayList<PlmHallConfig> hallConfigs) {
        this._plmHallConfigs = hallConfigs;
    }

    public ArrayList<PlmHallConfig> getPlmHallConfig() {
        return _plmHallConfigs;
    }

    public void addPlmHallConfig(PlmHallConfig hallConfig) {
        _plmHallConfigs.add(hallConfig);
    }

    @Override
    public String getConfigurationFormatString() {
        return CALIBRATION_FORMAT_STRING;
    }

    @Override
    public String getConfigurationDataString() {
        return ""; //$NON-NLS-1$
    }

    public int getFormatID() {
        return _formatID;
    }

    public void setFormatID(int formatID) {
        this._formatID = formatID;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        this._version = version;
    }

    @Override
    public boolean controllsBusData() {
        return false;
    }

    /**
     * Returns true, while controllsBusData returns false; action rows carry a GPIO purpose id.
     */
    @Override
    public boolean controllsGpioData() {
        return true;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
        // nothing to do here
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
