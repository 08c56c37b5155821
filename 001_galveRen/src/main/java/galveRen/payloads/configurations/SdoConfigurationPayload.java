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
 * Simple Device Orientation configuration. It holds only its format and version:
 * the GPIO interrupts that the SDO sensor uses are kept in the sensor's GPIO payload.
 */
public class SdoConfigurationPayload extends ConfigurationPayload
{
	// Constants
	public static final String CONFIGURATION_FORMAT_STRING = "Simple Device Orientation Configuration";

	// Static members
	private static final int LATEST_FORMAT_ID = 0;

	// Members
	private int			_formatID				= LATEST_FORMAT_ID;										// Major version
	private int			_version;																		// Minor version


	// Constructors
	public SdoConfigurationPayload()
	{
		super();
	}


	//Copy Constructor
	public SdoConfigurationPayload(SdoConfigurationPayload src)
	{
		super(src);
		this._formatID = src._formatID;
		this._version = src._version;
	}


	/**
	 * Main constructor, read-in a new payload.
	 * 
	 * @param formatId			Format ID of this payload
	 * @param reader			The reader to pull data from
	 * @param payloadXmlNode	XML node for this payload.
	 * @throws FeatureNotSupportedYetException	If an unsupported Format ID is detected.
	 */
	public SdoConfigurationPayload(int formatId, BinReader reader, Node payloadXmlNode) throws FeatureNotSupportedYetException
	{
		super(payloadXmlNode);

		//Set Format ID
		this._formatID = formatId;

		//Validate format ID
		if (_formatID > LATEST_FORMAT_ID)
		{
			throw new FeatureNotSupportedYetException(this);
		}

		//Version
		this._version = reader.readNewField("Version", 1, false, payloadXmlNode).value;
	}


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

		//We are done, finalize the Data Length
		writer.removeSizeCounter(payloadDataLength);
	}


	@Override
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof SdoConfigurationPayload)
		{
			SdoConfigurationPayload other = (SdoConfigurationPayload) obj;
			return this._formatID == other._formatID && this._version == other._version;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public void checkValidity(Validator validator, Sensor sensor)
	{
	}

	@Override
	public ConfigurationPayload clone()
	{
		return new SdoConfigurationPayload(this);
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
		return true;
	}
}
