/*
 * Reads and writes an embedded-control configuration payload of type 101, where each binary field
 * is paired with an XML node. The reading constructor takes the format id from its caller and
 * accepts only format 0. It then reads a one-byte version and a fixed two-table layout under an
 * "EciCalibration" element, keeping only the version and the sensor type. writeToPdt writes the
 * same layout back in the same order. It uses the class constants for every other field and wraps
 * the body in a DataLength field managed by the writer's size counter, so a read followed by a
 * write keeps only format id, version and sensor type.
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

/**
 * Configuration payload whose only variable content, apart from format and version, is one sensor
 * type code.
 */
public class EcConfigurationPayload extends ConfigurationPayload
{
	//Constants
	public static final int CONFIGURATION_TYPE = 101;
	/**
	 * Returned by getConfigurationFormatString.
	 */
	public static final String CALIBRATION_FORMAT_STRING = "Embedded Control Configuration";
	
	
	//Static members
	private static final int 		LATEST_FORMAT_ID = 0;
	
	
	
	//EC Configuration Fields
	//First Table: 
    public static final int LINK_PROTOCOL_TYPE_DEFAULT_VALUE = 0;
    /**
     * Values that writeToPdt emits for the first table, whatever was read; field widths come from
     * the read and write calls (one byte unless given otherwise).
     */
    public static final int LINK_PROTOCOL_VERSION_DEFAULT_VALUE = 1;
    public static final int SENSOR_PROTOCOL_TYPE_DEFAULT_VALUE = 0;
    public static final int SENSOR_PROTOCOL_VERSION_DEFAULT_VALUE = 1;
    public static final int MAX_FRAGMENT_SIZE_DEFAULT_VALUE = 64;
    public static final int RESERVED1_DEFAULT_VALUE = 0;
    public static final int FLAGS_DEFAULT_VALUE = 0;
    public static final int RETRY_TIMEOUT_MS_DEFAULT_VALUE = 100;
    public static final int MAX_MSG_SIZE_DEFAULT_VALUE = 64;
    public static final int RESERVED2_DEFAULT_VALUE = 0;
    public static final int RESERVED3_DEFAULT_VALUE = 0;
    /**
     * Held as a long because the top bit of the four-byte sspFlags field is set, and 0x80000000
     * does not fit as a positive int.
     */
    public static final long SSP_FLAGS_DEFAULT_VALUE = 0x80000000L;
    public static final int CONFIG_SIZE_DEFAULT_VALUE = 8;
    /**
     * writeToPdt always writes this count and exactly one second-table entry after it.
     */
    public static final int NUMBER_OF_SENSOR_CONFIGS_DEFAULT_VALUE = 1;
    //Second Table
    public static final int SENSOR_FLAG_DEFAULT_VALUE = 0;
    public static final int SENSOR_INSTANCE_ID_DEFAULT_VALUE = 0;
    public static final int RESERVED4_DEFAULT_VALUE = 0;
    public static final int RESERVED5_DEFAULT_VALUE = 0;

    //Sensor Types
    public static final int ON_TABLE_DETECTION_SENSOR_TYPE = 0x301;
    public static final String ON_TABLE_DETECTION_STRING = "On Table Detection";
    /**
     * Raw codes for the sensorType field; in this class they are only constants, and nothing here
     * maps a code to its string.
     */
    public static final int PLM_SENSOR_TYPE = 0x300;
    public static final String PLM_STRING = "PLM";
    public static final int DYNAMIC_KEYBOARD_LIGHTING_SENSOR_TYPE = 0x309;
    public static final String DYNAMIC_KEYBOARD_LIGHTING_SENSOR_STRING = "Dynamic Keyboard Lighting";
    public static final int DEVICE_POSTURE_SENSOR_TYPE = 0x306;
	public static final String DEVICE_POSTURE_SENSOR_STRING = "Device Posture";
    
    
	/**
	 * The reading constructor rejects any value above LATEST_FORMAT_ID.
	 */
	private int _formatID;		//Major version
	private int _version;		//Minor version
	/**
	 * Raw two-byte sensorType value, from the reading constructor or setSensorType.
	 */
	private int _sensor_type;	//data type value (not string)
	
	
	
	//Constructors
	public EcConfigurationPayload()
	{
		// With these zeros, writeToPdt emits format 0, version 0, sensor type 0 and all table
		// defaults.
		super();
		_formatID = LATEST_FORMAT_ID;
		_version = 0;
		_sensor_type = 0;
	}
	
	
	/**
	 * Copy constructor. Performs shallow copy on all members.
	 * 
	 * @param other	The object to copy.
	 */
	public EcConfigurationPayload(EcConfigurationPayload other)
	{
		// Every field copied here is a primitive int.
		super(other);
		_formatID = other._formatID;
		_version = other._version;
		_sensor_type = other._sensor_type;
	}




	/**
	 * Main constructor, read-in a new payload.
	 * 
	 * @param formatId			Format ID of this payload
	 * @param reader			The reader to pull data from
	 * @param payloadXmlNode	XML node for this payload.
	 * @throws FeatureNotSupportedYetException	If an unsupported Format ID is detected.
	 */
	public EcConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode) throws FeatureNotSupportedYetException
	{
		super(payloadXmlNode);
		
		
		
		// Assigned before the check, so the object passed to the exception already carries the
		// rejected id.
		_formatID = formatId;
		//Read the new data
		if(_formatID > LATEST_FORMAT_ID)
		{
			// For example formatId 1 exceeds LATEST_FORMAT_ID 0 and throws before anything is
			// read; a negative id passes and is read as format 0.
			throw new FeatureNotSupportedYetException(this);
		}
		else
		{
			//Read the version
			_version = reader.readNewField("Version", 1, false, payloadXmlNode).value;
			
			//EC Configuration
			Element configuration = reader.readNewField("EciCalibration", payloadXmlNode).xmlElement;
			//First Table
			reader.readNewField("linkProtocolType", 1, false, configuration);
			// The return values of these reads are dropped, so non-default values in the first
			// table are not written back by writeToPdt. The table totals 21 bytes: seven 1-byte
			// fields, 2+2, 1+1, 4, then 2+2.
			reader.readNewField("linkProtocolVersion", 1, false, configuration);
			reader.readNewField("sensorsProtocolType", 1, false, configuration);
			reader.readNewField("sensorsProtocolVersion", 1, false, configuration);
			reader.readNewField("maxFragmentSize", 1, false, configuration);
			reader.readNewField("reserved1", 1, false, configuration);
			reader.readNewField("flags", 1, false, configuration);
			reader.readNewField("retryTimeoutMs", 2, false, configuration);
			reader.readNewField("maxMsgSize", 2, false, configuration);
			reader.readNewField("reserved2", 1, false, configuration);
			reader.readNewField("reserved3", 1, false, configuration);
			reader.readNewField("sspFlags", 4, false, configuration);
			reader.readNewField("configSize", 2, false, configuration);
			reader.readNewField("numberOfSensorConfigs", 2, false, configuration);
			//Second Table (only 1 set of data is supported)
			_sensor_type = reader.readNewField("sensorType", 2, false, configuration).value;
			reader.readNewField("sensorFlag", 1, false, configuration);
			reader.readNewField("sensorInstanceId", 1, false, configuration);
			reader.readNewField("reserved4", 2, false, configuration);
			reader.readNewField("reserved5", 2, false, configuration);
		}
	}
	
	
	
	
	
	/**
	 * Checks for equality.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// The null test is redundant with instanceof, which is false for null.
		if(obj != null && obj instanceof EcConfigurationPayload)
		{
			EcConfigurationPayload other = (EcConfigurationPayload)obj;
			// Only format id and version are compared; sensor type and superclass state do not
			// affect equality.
			return(_formatID == other._formatID && _version == other._version);
		}
		return false;
	}
	
	
	
	
	/**
	 * Clone function.
	 */
	@Override
	public EcConfigurationPayload clone()
	{
		// Delegates to the copy constructor instead of Object.clone.
		return new EcConfigurationPayload(this);
	}
	
	
	
	
	
	/**
	 * Writes this payload to PDT.
	 */
	@Override
	public void writeToPdt(BinWriter writer, Element parent)
	{
		//Write the ConfigurationId
		super.writeToPdt(writer, parent);

		//Write the Data Length placeholder
		Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
		// The placeholder, written as 0, is registered before any body field and released after
		// the last one; adding fields outside this pair would leave them out of that counting.
		writer.addSizeCounter(payloadDataLength);
		//(Re)Write the format id
		writer.writeNewField("FormatId", 1, _formatID, parent);
		//(Re)Write the version
		writer.writeNewField("Version", 1, _version, parent);
		//EC Configuration
		Element configuration = writer.writeNewField("EciCalibration", parent).xmlElement;
		//First Table
		writer.writeNewField("linkProtocolType", 1, LINK_PROTOCOL_TYPE_DEFAULT_VALUE, configuration);
		writer.writeNewField("linkProtocolVersion", 1, LINK_PROTOCOL_VERSION_DEFAULT_VALUE, configuration);
		writer.writeNewField("sensorsProtocolType", 1, SENSOR_PROTOCOL_TYPE_DEFAULT_VALUE, configuration);
		writer.writeNewField("sensorsProtocolVersion", 1, SENSOR_PROTOCOL_VERSION_DEFAULT_VALUE, configuration);
		writer.writeNewField("maxFragmentSize", 1, MAX_FRAGMENT_SIZE_DEFAULT_VALUE, configuration);
		writer.writeNewField("reserved1", 1, RESERVED1_DEFAULT_VALUE, configuration);
		writer.writeNewField("flags", 1, FLAGS_DEFAULT_VALUE, configuration);
		writer.writeNewField("retryTimeoutMs", 2, RETRY_TIMEOUT_MS_DEFAULT_VALUE, configuration);
		writer.writeNewField("maxMsgSize", 2, MAX_MSG_SIZE_DEFAULT_VALUE, configuration);
		writer.writeNewField("reserved2", 1, RESERVED2_DEFAULT_VALUE, configuration);
		writer.writeNewField("reserved3", 1, RESERVED3_DEFAULT_VALUE, configuration);
		// Written from the long constant so the high bit reaches the four-byte field.
		writer.writeNewField("sspFlags", 4, SSP_FLAGS_DEFAULT_VALUE, configuration);
		writer.writeNewField("configSize", 2, CONFIG_SIZE_DEFAULT_VALUE, configuration);
		writer.writeNewField("numberOfSensorConfigs", 2, NUMBER_OF_SENSOR_CONFIGS_DEFAULT_VALUE, configuration);
		//Second Table (only 1 set of data is supported)
		writer.writeNewField("sensorType", 2, _sensor_type, configuration);
		writer.writeNewField("sensorFlag", 1, SENSOR_FLAG_DEFAULT_VALUE, configuration);
		writer.writeNewField("sensorInstanceId", 1, SENSOR_INSTANCE_ID_DEFAULT_VALUE, configuration);
		writer.writeNewField("reserved4", 2, RESERVED4_DEFAULT_VALUE, configuration);
		writer.writeNewField("reserved5", 2, RESERVED5_DEFAULT_VALUE, configuration);
		
		//We are done, finalize the Data Length
		writer.removeSizeCounter(payloadDataLength);
	}
	
	

	
	

	/**
	 * Constant label for this configuration type.
	 */
	@Override
	public String getConfigurationFormatString()
	{
		return CALIBRATION_FORMAT_STRING;
	}
	
		
	
	
	
	

	
	/**
	 * Always empty, since no data string is built from the fields.
	 */
	@Override
	public String getConfigurationDataString()
	{
		//We don't have data yet...
		return "";
	}
	
	
	
	
	
	
	/**
	 * This payload reports that it controls bus data but not GPIO data.
	 */
	@Override
	public boolean controllsBusData()
	{
		return true;
	}
	
	
	
	
	
	
	@Override
	public boolean controllsGpioData()
	{
		return false;
	}
	
	
	
	
	
	
	/**
	 * Performs no checks; the validator and sensor are not used.
	 */
	@Override
	public void checkValidity(Validator validator, Sensor sensor)
	{
		//TODO: Do we need to validate this?
	}
	
	
	
	
	/**
	 * Hash code
	 */
	@Override
	public int hashCode()
	{
		// Uses the superclass hash, not the format id and version that equals compares.
		return super.hashCode();
	}
	
	
	
	/**
	 * Returns the raw code, such as 0x301 when read or set that way.
	 */
	public int getSensorType()
	{
		return _sensor_type;
	}
	
	
	
	
	/**
	 * Stores any int without a range check, but writeToPdt writes it into a two-byte field.
	 */
	public void setSensorType(int sensor_type)
	{
		_sensor_type = sensor_type;
	}
}
