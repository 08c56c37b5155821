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
 * Configuration payload type 109 with three face detection parameters. The body after the
 * configuration id is DataLength (2), FormatId (1), Version (1), then NoFaceToWomTime (2),
 * EventFilteringThreshold (2) and ObstructionAlsThreshold (4).
 */
public class FaceDetectionConfigurationPayload extends ConfigurationPayload
{
	// Constants
	public static final int CONFIGURATION_TYPE = 109;									// 0x006D
	public static final String CONFIGURATION_FORMAT_STRING = "Face Detection Configuration";

	public static final int NO_FACE_TO_WOM_TIME_SIZE = 2;
	public static final int EVENT_FILTERING_THRESHOLD_SIZE = 2;
	public static final int OBSTRUCTION_ALS_THRESHOLD_SIZE = 4;

	// Default values
	public static final int NO_FACE_TO_WOM_TIME_DEFAULT_VALUE = 15000;
	public static final int EVENT_FILTERING_THRESHOLD_DEFAULT_VALUE = 5;
	public static final int OBSTRUCTION_ALS_THRESHOLD_DEFAULT_VALUE = 10;



	// Static members
	private static final int LATEST_FORMAT_ID = 0;



	// Members
	private int			_formatID				= LATEST_FORMAT_ID;										// Major version
	private int			_version;																		// Minor version
	public int			noFaceToWomTime;
	public int			eventFilteringThreshold;
	public int			obstructionAlsThreshold;





	// Constructors
	public FaceDetectionConfigurationPayload()
	{
		super();
	}




	//Copy Constructor
	public FaceDetectionConfigurationPayload(FaceDetectionConfigurationPayload src)
	{
		this._formatID = src._formatID;
		this._version = src._version;
		this.noFaceToWomTime = src.noFaceToWomTime;
		this.eventFilteringThreshold = src.eventFilteringThreshold;
		this.obstructionAlsThreshold = src.obstructionAlsThreshold;
	}




	/**
	 * Main constructor, read-in a new payload.
	 * 
	 * @param formatId			Format ID of this payload
	 * @param reader			The reader to pull data from
	 * @param payloadXmlNode	XML node for this payload.
	 * @throws FeatureNotSupportedYetException	If an unsupported Format ID is detected.
	 */
	public FaceDetectionConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode) throws FeatureNotSupportedYetException
	{
	    super(payloadXmlNode);

		//Set Format ID
		this._formatID = formatId;

		//Validate format ID
		if (_formatID > LATEST_FORMAT_ID)
		{
			// Any format ID above LATEST_FORMAT_ID (0) stops parsing here, before the version or
			// any parameter is read.
			throw new FeatureNotSupportedYetException(this);
		}

		//We have a valid format ID, keep reading
		//Version
		this._version = reader.readNewField("Version", 1, false, payloadXmlNode).value;

		//Face Detection Configuration
		Element configurationElement = reader.readNewField("FaceDetectionConfiguration", payloadXmlNode).xmlElement;



		//Read the Face Detection Params
		this.noFaceToWomTime = reader.readNewField("NoFaceToWomTime", NO_FACE_TO_WOM_TIME_SIZE, false, configurationElement).value;
		// Fields must be read in the same order and with the same sizes as writeToPdt writes them,
		// or every later field shifts.
		this.eventFilteringThreshold = reader.readNewField("EventFilteringThreshold", EVENT_FILTERING_THRESHOLD_SIZE, false, configurationElement).value;
		this.obstructionAlsThreshold = reader.readNewField("ObstructionAlsThreshold", OBSTRUCTION_ALS_THRESHOLD_SIZE, false, configurationElement).value;
	}









	@Override
	public void writeToPdt(BinWriter writer, Element parent)
	{
		//Write the ConfigurationId
		super.writeToPdt(writer, parent);

		//Write the Data Length placeholder
		Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
		// DataLength is written as 0 first. Everything written from here until removeSizeCounter
		// counts toward it; the configuration id written by super does not. For format 0 that
		// gives 1 + 1 + 2 + 2 + 4 = 10.
		writer.addSizeCounter(payloadDataLength);
		//(Re)Write the format id
		writer.writeNewField("FormatId", 1, this._formatID, parent);
		//(Re)Write the version
		writer.writeNewField("Version", 1, this._version, parent);

		//Face Detection Configuration
		Element rootElement = writer.writeNewField("FaceDetectionConfiguration", parent).xmlElement;

		//Write the Face Detection Params
		writer.writeNewField("NoFaceToWomTime", NO_FACE_TO_WOM_TIME_SIZE, this.noFaceToWomTime, rootElement);
		writer.writeNewField("EventFilteringThreshold", EVENT_FILTERING_THRESHOLD_SIZE, this.eventFilteringThreshold, rootElement);
		writer.writeNewField("ObstructionAlsThreshold", OBSTRUCTION_ALS_THRESHOLD_SIZE, this.obstructionAlsThreshold, rootElement);

		//We are done, finalize the Data Length
		writer.removeSizeCounter(payloadDataLength);
	}
	
	
	
	

	@Override
	public void checkValidity(Validator validator, Sensor sensor)
	{
	}

	@Override
	public ConfigurationPayload clone()
	{
		// Every field is a primitive, so the clone shares no state with this payload.
		return new FaceDetectionConfigurationPayload(this);
	}

	@Override
	public String getConfigurationFormatString()
	{
	    return CONFIGURATION_FORMAT_STRING;
	}

	@Override
	public String getConfigurationDataString()
	{
		return "";
	}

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
}
