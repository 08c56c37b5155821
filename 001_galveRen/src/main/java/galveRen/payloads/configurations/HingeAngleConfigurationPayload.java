/*
 * Reads and writes the hinge angle configuration payload: a table of hinge-angle rows, each with
 * angles, tolerances, a time hysteresis and six hall states, followed by a list of hall sensor
 * references. The reading constructor pulls these fields from a BinReader in a fixed order,
 * attaching each to the XML element it is read under. writeToPdt emits the same fields in the same
 * order, behind a format ID, a version and a two-byte length that the writer completes when its
 * size counter is removed. The nested row and hall classes are plain holders, shared between the
 * lists, copies and callers through the getters and setters.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class HingeAngleConfigurationPayload extends ConfigurationPayload
{
	//Constants
	public static final String	CALIBRATION_FORMAT_STRING							= "Hinge Angle Configuration";
	public static final int 	CONFIGURATION_TYPE       					        = 0x006F;

	/**
	 * Highest format ID the reading constructor accepts; anything larger raises
	 * FeatureNotSupportedYetException, so a new layout needs this raised together with matching
	 * read and write code.
	 */
	private static final int	LATEST_FORMAT_ID				                    = 0;
    public static final int     MIN_ROWS_IN_CONF_TABLE                              = 1;
    public static final int     MAX_ROWS_IN_CONF_TABLE                              = 15;

    public static final int     ANGLE_OUTPUT_FIELD_SIZE                             = 2;
    public static final int     ANGLE_FIELD_SIZE                                    = 2;
    public static final int     ANGLE1_TOLERANCE_FIELD_SIZE			                = 2;
    public static final int     ANGLE2_TOLERANCE_SIZE                               = 2;
    public static final int     TIME_HYSTERSIS_FIELD_SIZE                           = 2;
    public static final int     HALL_STATE_FIELD_SIZE                        		= 1;

    public static final int     HALL_CONFIG_SENSOR_TYPE_SIZE                        = 2;
    public static final int     HALL_CONFIG_INSTANCE_ID_SIZE                        = 1;

    //Hall State
    public static final int 	PLM_HALL_STATE_INACTIVE_VALUE                       = 0;
    public static final int 	PLM_HALL_STATE_ACTIVE_VALUE                         = 1;
    public static final int 	PLM_HALL_STATE_NOT_APPLICABLE_VALUE                 = 0xFF;

    public static final String  PLM_HALL_STATE_INACTIVE_STRING                      = "Inactive";
    public static final String 	PLM_HALL_STATE_ACTIVE_STRING                        = "Active";
    public static final String 	PLM_HALL_STATE_NOT_APPLICABLE_STRING                = "Not Applicable";

	//Members
	private int                 _formatID					    					= LATEST_FORMAT_ID;           //Major version
	private int                 _version;                                     	                //Minor version


	
	/**
	 * Set only by the reading constructor, where it resolves hall sensor names;
	 * default-constructed payloads and copies leave it null.
	 */
	private InformationStore infoStore = null;
	
	/**
	 * One configuration table row; on the wire it is six 2-byte fields followed by six 1-byte hall
	 * states, 18 bytes per row, in the order used by both the reader and the writer.
	 */
	public static class HingeAngleConfig
	{
	    public int angleOutput;
	    public int entryAngle;
	    public int t1Delta;
	    public int exitAngle;
	    public int t2Delta;
	    public int th;
        /**
         * A new row starts with all six hall states at the not-applicable value; the read and
         * write loops walk this array's length, so changing its size changes the row layout on
         * both sides.
         */
        public int hallStates[] = {         					                //Index0 - Hall1 State, ..., Index5 - Hall6 State
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE,
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE,
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE,
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE,
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE,
                PLM_HALL_STATE_NOT_APPLICABLE_VALUE
        };

        @Override
        public boolean equals(Object obj)
        {
            // Rows compare by their angle, tolerance and hysteresis values rather than identity,
            // which lets ArrayList.equals in the payload's equals match lists built from separate
            // reads.
            if(obj != null && obj instanceof HingeAngleConfig)
            {
                HingeAngleConfig other = (HingeAngleConfig) obj;
                return(this.angleOutput == other.angleOutput &&
                        this.entryAngle == other.entryAngle &&
                        this.exitAngle == other.exitAngle &&
                        this.t1Delta == other.t1Delta &&
                        this.t2Delta == other.t2Delta &&
                        this.th == other.th
                );
            }
            return false;
        }

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}
	};

	/**
	 * Lookup entry returned by the InformationStore for a hall sensor type; in this class only its
	 * sensorName is used, to label a HallConfig.
	 */
	public static class HallSupportSensorType
    {
	    public int sensorType;
	    public String sensorName;
    };


    /**
     * Hall sensor reference; in the binary form only sensorType (2 bytes) and instanceId (1 byte)
     * are stored, while sensorName is filled from the InformationStore on read.
     */
    public static class HallConfig
    {
        public int sensorType;
        public String sensorName;
        public int instanceId;

        @Override
        public boolean equals(Object obj)
        {
            // Objects.equals lets two configs whose names were never resolved, both null, still
            // compare equal.
            if(obj != null && obj instanceof HallConfig)
            {
                HallConfig other = (HallConfig) obj;
                return(this.sensorType == other.sensorType &&
                        Objects.equals(this.sensorName, other.sensorName) &&
                        this.instanceId == other.instanceId
                );
            }
            return false;
        }

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}
    }

    private ArrayList<HingeAngleConfig> _hingeAngleConfigs = new ArrayList<>();     //List of hinge angle configurations
    private ArrayList<HallConfig> _hallConfigs = new ArrayList<>();                 //List of hall configurations
	
	//Constructors
    public HingeAngleConfigurationPayload()
	{
		super();
	}
	
	
	/**
	 * Copy constructor. Copies the lists; their entries are shared.
	 * 
	 * @param other	The object to copy.
	 */
    public HingeAngleConfigurationPayload(HingeAngleConfigurationPayload other)
	{
		super(other);
		_formatID = other._formatID;
		_version = other._version;

		//Copy hinge angle configs
		if (other._hingeAngleConfigs != null)
        {
            for (HingeAngleConfig hingeAngleConfig : other._hingeAngleConfigs)
            {
                _hingeAngleConfigs.add(hingeAngleConfig);
            }
        }
		else
        {
            // A null source list, possible after setHingeAngleConfigs(null), becomes an empty list
            // here, so on both branches the copy ends up with non-null lists.
            _hingeAngleConfigs = new ArrayList<>();
        }

		//Copy hall configs
		if (other._hallConfigs != null)
        {
            for (HallConfig hallConfig : other._hallConfigs)
            {
                _hallConfigs.add(hallConfig);
            }
        }
		else
        {
            _hallConfigs = new ArrayList<>();
        }
	}
	
	
	
	
	/**
	 * Main constructor, read-in a new payload.
	 * 
	 * @param formatId			Format ID of this payload
	 * @param reader			The reader to pull data from
	 * @param payloadXmlNode	XML node for this payload.
	 * @throws FeatureNotSupportedYetException	If an unsupported Format ID is detected.
	 */

    public HingeAngleConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode) throws FeatureNotSupportedYetException
	{
		super(payloadXmlNode);
		
		
		/* Try to obtain the singleton InformationStore Instance */
		try
		{
			// The store is needed further down to resolve hall sensor names, so it is fetched
			// before any field is read.
			infoStore = InformationStore.getInstance();
		}
		catch (Exception e) 
		{
			return;
		}
		
		//Set Format ID
		this._formatID = formatId;

		//Validate format ID
		if(_formatID > LATEST_FORMAT_ID)
		{
			// The check comes before the Version read, so an unsupported format stops before this
			// constructor consumes any bytes from the reader.
			throw new FeatureNotSupportedYetException(this);
		}

		//We have a valid format ID, keep reading
		//Version
		this._version = reader.readNewField("Version", 1, false, payloadXmlNode).value;

		//Hinge Angle Configuration
		Element configurationElement = reader.readNewField("HingeAngleConfiguration", payloadXmlNode).xmlElement;

		//Read combination table
		int configTableRows = reader.readNewField("NumConfigurationRows", 1, false, configurationElement).value;
		// Rows are named from 1, so the first XML element is ConfigurationRow1; the count comes
		// from a single 1-byte field read just above.
		for (int i = 1; i <= configTableRows; i++)
        {
            //Read table row & store data in HingeAngleConfig object
			Element configurationRowElement = reader.readNewField("ConfigurationRow" + i, configurationElement).xmlElement;
			HingeAngleConfig hingeAngleConfig = new HingeAngleConfig();
			hingeAngleConfig.angleOutput = reader.readNewField("AngleOutput", ANGLE_OUTPUT_FIELD_SIZE, true, configurationRowElement).value;
			hingeAngleConfig.entryAngle = reader.readNewField("EntryAngle", ANGLE_FIELD_SIZE, true, configurationRowElement).value;
			hingeAngleConfig.t1Delta = reader.readNewField("EntryAngleTolerance", ANGLE1_TOLERANCE_FIELD_SIZE, true, configurationRowElement).value;
			hingeAngleConfig.exitAngle = reader.readNewField("ExitAngle", ANGLE_FIELD_SIZE, true, configurationRowElement).value;
			hingeAngleConfig.t2Delta = reader.readNewField("ExitAngleTolerance", ANGLE2_TOLERANCE_SIZE, true, configurationRowElement).value;
			hingeAngleConfig.th = reader.readNewField("TimeHysteresis", TIME_HYSTERSIS_FIELD_SIZE, false, configurationRowElement).value;

            // Reads exactly six hall states, HallState1 to HallState6, overwriting every
            // not-applicable default set by the row's initializer.
            for (int j = 1; j <= hingeAngleConfig.hallStates.length; j++)
            {
                hingeAngleConfig.hallStates[j-1] = reader.readNewField("HallState" + j, HALL_STATE_FIELD_SIZE, false, configurationRowElement).value;
            }

            //Save HingeAngle configs in a list
			_hingeAngleConfigs.add(hingeAngleConfig);
        }

        //Read hall configs
        int numsHallConfigs = reader.readNewField("NumHallConfigs", 1, false, configurationElement).value;
        for (int i = 1; i <= numsHallConfigs; i++)
        {
            Element hallConfigRowElement = reader.readNewField("HallConfig" + i, configurationElement).xmlElement;
            HallConfig hallConfig = new HallConfig();
            hallConfig.sensorType = reader.readNewField("SensorType", HALL_CONFIG_SENSOR_TYPE_SIZE, false, hallConfigRowElement).value;
            hallConfig.instanceId = reader.readNewField("InstanceId", HALL_CONFIG_INSTANCE_ID_SIZE, false, hallConfigRowElement).value;

            //Find sensor type in the list
			HallSupportSensorType supportSensorType = infoStore.getHingeAngleHallSupportSensorTypeById(hallConfig.sensorType);
            // If the store does not know the type, sensorName stays null; the config is still
            // kept, and writeToPdt does not use the name.
            if(supportSensorType != null)
            {
                hallConfig.sensorName = supportSensorType.sensorName;
            }

			//Store hall config in the list
			_hallConfigs.add(hallConfig);
        }
	}
	
	
	/**
	 * Emits the parent's configuration ID, then a 2-byte DataLength placeholder that the writer
	 * completes once the size counter is removed, so every field written between addSizeCounter
	 * and removeSizeCounter counts toward it. The field order must match the reading constructor,
	 * which starts at Version because it receives the format ID as an argument.
	 */
	@Override
	public void writeToPdt(BinWriter writer, Element parent)
	{
		//Write the ConfigurationId
		super.writeToPdt(writer, parent);

		//Write the Data Length placeholder
		Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
		writer.addSizeCounter(payloadDataLength);
		//(Re)Write the format id
		writer.writeNewField("FormatId", 1, this._formatID, parent);
		//(Re)Write the version
		writer.writeNewField("Version", 1, this._version, parent);

		//Hinge Angle Configuration
		Element configurationElement = writer.writeNewField("HingeAngleConfiguration", parent).xmlElement;

		//Write combination table
		writer.writeNewField("NumConfigurationRows", 1, _hingeAngleConfigs.size(), configurationElement);
		// Writes rows named from 1, mirroring the reader; for example, a list of two rows produces
		// ConfigurationRow1 and ConfigurationRow2, each holding 18 bytes of fields.
		for (int i = 1; i <= _hingeAngleConfigs.size(); i++)
        {
            //Write table row
            HingeAngleConfig hingeAngleConfig = _hingeAngleConfigs.get(i - 1);
            Element configurationRowElement = writer.writeNewField("ConfigurationRow" + i, configurationElement).xmlElement;
            writer.writeNewField("AngleOutput", ANGLE_OUTPUT_FIELD_SIZE, hingeAngleConfig.angleOutput, configurationRowElement);
            writer.writeNewField("EntryAngle", ANGLE_FIELD_SIZE, hingeAngleConfig.entryAngle, configurationRowElement);
            writer.writeNewField("EntryAngleTolerance", ANGLE1_TOLERANCE_FIELD_SIZE, hingeAngleConfig.t1Delta, configurationRowElement);
            writer.writeNewField("ExitAngle", ANGLE_FIELD_SIZE, hingeAngleConfig.exitAngle, configurationRowElement);
            writer.writeNewField("ExitAngleTolerance", ANGLE2_TOLERANCE_SIZE, hingeAngleConfig.t2Delta, configurationRowElement);
            writer.writeNewField("TimeHysteresis", TIME_HYSTERSIS_FIELD_SIZE, hingeAngleConfig.th, configurationRowElement);

            for (int j = 1; j <= hingeAngleConfig.hallStates.length; j++)
            {
                writer.writeNewField("HallState" + j, HALL_STATE_FIELD_SIZE, hingeAngleConfig.hallStates[j - 1], configurationRowElement);
            }
        }

		//Write hall configs
		writer.writeNewField("NumHallConfigs", 1, _hallConfigs.size(), configurationElement);
		// Only sensorType and instanceId are written, 3 bytes per entry; the name is looked up
		// again in the InformationStore when the payload is read back.
		for(int i = 1; i <= _hallConfigs.size(); i++)
        {
            HallConfig hallConfig = _hallConfigs.get(i - 1);
            Element hallConfigRowElement = writer.writeNewField("HallConfig" + i, configurationElement).xmlElement;
            writer.writeNewField("SensorType", HALL_CONFIG_SENSOR_TYPE_SIZE, hallConfig.sensorType, hallConfigRowElement);
            writer.writeNewField("InstanceId", HALL_CONFIG_INSTANCE_ID_SIZE, hallConfig.instanceId, hallConfigRowElement);
        }

		//We are done, finalize the Data Length
		writer.removeSizeCounter(payloadDataLength);
	}
	
	
	
	
	
	/**
	 *  Clone function
	 */
	@Override
	public HingeAngleConfigurationPayload clone()
	{
        // Goes through the copy constructor, so the clone has its own lists but shares the row and
        // hall objects with this payload, and its infoStore is null.
        return new HingeAngleConfigurationPayload(this);
	}
	
	
	
	
	
	
	/**
	 * Checking for equality
	 */   
	@Override
	public boolean equals(Object obj)
	{
    	// The list comparison uses ArrayList.equals, so both lists must hold equal elements in the
    	// same order; two null lists also count as equal.
    	if(obj != null && obj instanceof HingeAngleConfigurationPayload)
    	{
            HingeAngleConfigurationPayload other = (HingeAngleConfigurationPayload)obj;
    		return(
    				_formatID == other._formatID && 
    				_version == other._version &&
    				((_hingeAngleConfigs == null &&
                    other._hingeAngleConfigs == null) ||
                    (_hingeAngleConfigs != null &&
                    _hingeAngleConfigs.equals(other._hingeAngleConfigs))) &&
                    ((_hallConfigs == null &&
                    other._hallConfigs == null) ||
                    (_hallConfigs != null &&
                    _hallConfigs.equals(other._hallConfigs)))
    			  );
    	}
    	return false;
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
	
	
	
	
	

	
	@Override
	public String getConfigurationDataString()
	{
		//We don't have data yet...
		return "";
	}





	
	
	
	/**
	 * Both this flag and the GPIO flag below return false, so this payload reports control over
	 * neither bus nor GPIO data.
	 */
	@Override
	public boolean controllsBusData()
	{
	    return false;
	}
	
	
	
	
	
	
	@Override
	public boolean controllsGpioData()
	{
		return false;
	}

	
	
	/**
	 * Returns the live list, not a copy; changes made through it affect what writeToPdt emits and
	 * what equals compares.
	 */
	public ArrayList<HingeAngleConfig> getHingeAngleConfigs()
	{
	    return _hingeAngleConfigs;
	}



	/**
	 * Stores the caller's list by reference; equals treats a null list as equal only to another
	 * null list, and the copy constructor replaces a null with an empty list.
	 */
	public void setHingeAngleConfigs(ArrayList<HingeAngleConfig> hingeAngleConfigs)
	{
	    this._hingeAngleConfigs = hingeAngleConfigs;
	}



    public ArrayList<HallConfig> getHallConfigs()
    {
        return _hallConfigs;
    }


    /**
     * Same reference semantics as setHingeAngleConfigs: later edits to the passed list show up in
     * this payload.
     */
    public void setHallConfigs(ArrayList<HallConfig> hallConfigs)
    {
        this._hallConfigs = hallConfigs;
    }

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
