/*
 * Holds a hinge sensor configuration and moves it between an in-memory object and a binary stream
 * whose fields are also mirrored as XML nodes. The parsing constructor reads the fields in a fixed
 * order and reads later fields only when the format id is high enough. writeToPdt writes the same
 * order, so output re-parses to equal field values. Fields that an older format id does not carry
 * keep their defaults. The copy constructor backs clone, and equals compares the hinge fields.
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

public class HingeConfigurationPayload extends ConfigurationPayload{

	/** Fixed configuration type */
	public static final int CONFIGURATION_TYPE = 105;
	/** Configuration format string */
	public static final String CONFIGURATION_FORMAT_STRING = "Hinge Configuration";
	
	/**
	 * Highest id the parsing constructor accepts and the id new instances start with.
	 * TabletModeAngle is gated at id 2 or higher, MonoModality at 3 and MidGyroscopeAlwaysOn at 4.
	 */
	private static final int LATEST_FORMAT_ID = 4;
	
	public static final int SENSITIVITY_MIN_VALUE = 0;	
	public static final int SENSITIVITY_MAX_VALUE = 4000;
	/**
	 * 0xFFFF is the largest value of the two-byte field used for sensitivity.
	 */
	public static final int SENSITIVITY_NO_VALUE = 0xFFFF;
	
	public static final int MONO_MODALITY_DISABLE = 0x00;
	public static final int MONO_MODALITY_ENABLE = 0x01;
	
	public static final int MID_GYROSCOPE_ALWAYS_ON_DISABLE = 0x0;
	public static final int MID_GYROSCOPE_ALWAYS_ON_ENABLE = 0x1;

	private int _formatID;
	// Version
	private int _version;
	
	private boolean _disableOnConnectedStandby;
	private int _sensitivityOnConnectedStandby;
	// Kept for format ids that do not carry this field
	private int _tabletModeAngle = 0x0168;
	private int _monoModality;
	private int _midGyroAlwaysOn;
	
	/**
	 * Lists ids 1 through LATEST_FORMAT_ID and is returned as-is by getAllSupportFormatId.
	 */
	private static final int[] formatIdArray = new int[] {
		1, 2, 3, LATEST_FORMAT_ID
	};
	
	/**
	 * 
	 * @return Array of supported format id
	 */
	public static int[] getAllSupportFormatId() {
		return formatIdArray;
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
	 * Init Hinge sensor configuration with default values
	 */
	public HingeConfigurationPayload() {
		super();
		_formatID = LATEST_FORMAT_ID;
		_version = 0x00;
		_disableOnConnectedStandby = true;
		_sensitivityOnConnectedStandby = 0x0000;
		_tabletModeAngle = 0x0168;
		_monoModality = MONO_MODALITY_DISABLE;
		_midGyroAlwaysOn = MID_GYROSCOPE_ALWAYS_ON_DISABLE;
	}
	
	/**
	 * Shallow clone
	 */
	public HingeConfigurationPayload(HingeConfigurationPayload src) {
		super(src);
		this._formatID = src._formatID;
		this._version = src._version;
		this._disableOnConnectedStandby = src._disableOnConnectedStandby;
		this._sensitivityOnConnectedStandby = src._sensitivityOnConnectedStandby;
		this._tabletModeAngle = src._tabletModeAngle;
		this._monoModality = src._monoModality;
		this._midGyroAlwaysOn = src._midGyroAlwaysOn;
	}
	
	/**
	 * Parse the Hinge sensor configuration from binary input data file
	 * @param formatID	Payload format id
	 * @param br	Binary input data file
	 * @param parentNode	Configuration Xml node
	 * @throws FeatureNotSupportedYetException 
 	 */
	public HingeConfigurationPayload(int formatID,
									 BinReader br, 
									 Node parentNode) throws FeatureNotSupportedYetException {
		
		super(parentNode);
		
		_formatID = formatID;
		// Only ids above the latest are rejected, after super(parentNode) has run. Zero or
		// negative ids pass and parse like id 1, with no gated field read.
		if (formatID > LATEST_FORMAT_ID)
			throw new FeatureNotSupportedYetException(this);
		
		// FormatId is not read here but taken from the caller, so the stream must already be past
		// that byte.
		_version = br.readNewField("Version", 1, false, parentNode).value;
		
		// The group field carries no width and supplies the XML element that becomes the parent of
		// the fields below.
		Element hardwareConfigurationParent = br.readNewField("HingeConfiguration", parentNode).xmlElement;
			
		// Only a byte of exactly 1 maps to true; 0, 2 or any other value gives false. Writing then
		// stores 1 or 0.
		_disableOnConnectedStandby = br.readNewField("DisableOnConnectedStandby", 1, false, hardwareConfigurationParent).value == 1 ? true : false;
		_sensitivityOnConnectedStandby = br.readNewField("SensitivityOnConnectedStandby", 2, false, hardwareConfigurationParent).value;
		// Example: id 3 reads TabletModeAngle and MonoModality and skips MidGyroscopeAlwaysOn,
		// which stays 0, equal to MID_GYROSCOPE_ALWAYS_ON_DISABLE.
		if (_formatID >= 2)
			_tabletModeAngle = br.readNewField("TabletModeAngle", 2, false, hardwareConfigurationParent).value;
		
		if(_formatID >= 3)	
			_monoModality = (short)br.readNewField("MonoModality", 1, false, hardwareConfigurationParent).value;	
		
		if(_formatID >= 4)	
			_midGyroAlwaysOn = (short)br.readNewField("MidGyroscopeAlwaysOn", 1, false, hardwareConfigurationParent).value;	

	}
	
	@Override
	public boolean equals(Object sourceObj) {
		
		if (sourceObj == null || !(sourceObj instanceof HingeConfigurationPayload))
			return false;
		
		HingeConfigurationPayload source = (HingeConfigurationPayload)sourceObj;
		
		// Only this class's fields are compared; superclass state takes no part in equality.
		return  _formatID == source._formatID 
				&&
		        _version == source._version 
				&&
				_disableOnConnectedStandby == source._disableOnConnectedStandby
				&&
				_sensitivityOnConnectedStandby == source._sensitivityOnConnectedStandby
				&&
				_tabletModeAngle == source._tabletModeAngle
				&&
				_monoModality == source._monoModality
				&&
				_midGyroAlwaysOn == source._midGyroAlwaysOn
				;			
	}

	@Override
	public HingeConfigurationPayload clone() {
		// Every copied field is a primitive, so the clone's hinge fields change independently of
		// the source's.
		return new HingeConfigurationPayload(this);
	}

	@Override
	public void writeToPdt(BinWriter bw, Element parentNode) {
		
		super.writeToPdt(bw, parentNode);
		
		// DataLength is written as 0 and registered with addSizeCounter, so the fields written
		// until removeSizeCounter are the span it is tied to.
		Common.Field payloadDataLengthField = bw.writeNewField("DataLength", 2, 0, parentNode);
		bw.addSizeCounter(payloadDataLengthField);

		// The parsing constructor expects this FormatId byte to be consumed by its caller before
		// it is invoked.
		bw.writeNewField("FormatId", 1, _formatID, parentNode);
		bw.writeNewField("Version", 1, _version, parentNode);
			
		Element configurationParent = bw.writeNewField("HingeConfiguration", parentNode).xmlElement;
		bw.writeNewField("DisableOnConnectedStandby", 1, _disableOnConnectedStandby ? 1 : 0, configurationParent);
		bw.writeNewField("SensitivityOnConnectedStandby", 2, _sensitivityOnConnectedStandby, configurationParent);
		
		// These gates match the parsing constructor's. Lowering the id with setFormatID, say to 1,
		// drops TabletModeAngle and all later fields from the output.
		if(_formatID >= 2)
			bw.writeNewField("TabletModeAngle", 2, _tabletModeAngle, configurationParent);
		
		if(_formatID >= 3)
			bw.writeNewField("MonoModality", 1, _monoModality, configurationParent);
		
		if(_formatID >= 4)
			bw.writeNewField("MidGyroscopeAlwaysOn", 1, _midGyroAlwaysOn, configurationParent);
		
		// Removed after the last gated field, so the counted span ends with whichever field the
		// format id wrote last.
		bw.removeSizeCounter(payloadDataLengthField);
	}

	@Override
	public String getConfigurationFormatString() {
		return HingeConfigurationPayload.CONFIGURATION_FORMAT_STRING;
	}

	@Override
	public String getConfigurationDataString() {
		return "";
	}

	public boolean isDisableOnConnectedStandby() {
		return _disableOnConnectedStandby;
	}

	public void setDisableOnConnectedStandby(boolean disableOnConnectedStandby) {
		this._disableOnConnectedStandby = disableOnConnectedStandby;		
	}

	public int getSensitivityOnConnectedStandby() {
		return _sensitivityOnConnectedStandby;
	}

	public void setSensitivityOnConnectedStandby(int sensitivityOnConnectedStandby) {
		this._sensitivityOnConnectedStandby = sensitivityOnConnectedStandby;		
	}

	public int getTabletModeAngle() {
		return _tabletModeAngle;
	}

	public void setTabletModeAngle(int tabletModeAngle) {
		this._tabletModeAngle = tabletModeAngle;		
	}

	@Override
	public void checkValidity(Validator validator, 
							  Sensor containingSensor) {
			
	}

	@Override
	public int hashCode() {
		// None of the hinge fields feed into this hash; it is the superclass value unchanged.
		return super.hashCode();
	}
	
	public int getFormatID() {
		return _formatID;
	}

	/**
	 * No range check. An id above LATEST_FORMAT_ID is written as given, and the parsing
	 * constructor would reject it when read back.
	 */
	public void setFormatID(int _formatID) {
		this._formatID = _formatID;
	}

	public int getMonoModality() {
		return _monoModality;
	}

	public void setMonoModality(int monoModality) {
		this._monoModality = monoModality;
	}

	public int getMidGyroAlwaysOn() {	return _midGyroAlwaysOn;	}

	public void setMidGyroAlwaysOn(int _midGyroAlwaysOn) {	this._midGyroAlwaysOn = _midGyroAlwaysOn;	}
	
}
