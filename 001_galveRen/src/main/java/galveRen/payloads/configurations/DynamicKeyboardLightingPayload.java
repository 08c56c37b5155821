/*
 * Holds a dynamic keyboard lighting configuration of eleven public integer settings and moves it
 * between a binary stream and a parallel XML tree. The reading constructor reads the settings from
 * a BinReader in a fixed order. writeToPdt emits them in that same order behind a DataLength,
 * FormatId and Version header. The reading constructor starts at Version: formatId arrives as an
 * argument rather than being read. The copy constructor backs clone, and validation and the bus
 * and GPIO hooks do nothing here.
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

public class DynamicKeyboardLightingPayload extends ConfigurationPayload{

	public static final int CONFIGURATION_TYPE = 0x6e;
	public static final String CALIBRATION_FORMAT_STRING = "Dynamic Keyboard Lighting Configuration";
	
	/**
	 * Highest format ID the reading constructor accepts; any larger formatId throws before the
	 * reader is touched.
	 */
	private static final int LATEST_FORMAT_ID = 0;
	
	public static final int DISABLE_ALWAYS_ON_ENABLE = 0;
	public static final int DISABLE_ALWAYS_ON_DISABLE = 1;

	public static final int PLM_NOT_AVAILABLE_VALUE = -1;
	/**
	 * No constructor shown here applies these defaults; a payload built with the no-argument
	 * constructor starts with every setting at 0.
	 */
	public static final int DKL_FALLING_THRESHOLD_DEFAULT_VALUE = 40;
	public static final int DKL_RISING_THRESHOLD_DEFAULT_VALUE = 60;
	public static final int DKL_DELAY_DEFAULT_VALUE = 200;

	/**
	 * These widths are passed to both the reader and the writer. With one disable flag, one PLM
	 * mode ID and three falling/rising/delay sets, the configuration element spans 1 + 4 + 3 × (2
	 * + 2 + 2) = 23 in these units. Changing a width changes the encoded layout, which must still
	 * match the data being read.
	 */
	public static final int DISABLE_ALWAYS_ON_FIELD_SIZE = 1;
	public static final int PLM_MODE_ID_FIELD_SIZE = 4;
	public static final int FALLING_THRESHOLD_FIELD_SIZE = 2;
	public static final int RISING_THRESHOLD_FIELD_SIZE = 2;
	public static final int DELAY_FIELD_SIZE = 2;
	/**
	 * Starts at the latest format, so a payload created from scratch writes FormatId 0.
	 */
	private int _formatID = LATEST_FORMAT_ID;
	private int _version;
	public int disableAlwaysOn;
	public int plmModeId;
	public int fallingThreshold1;
	public int fallingThreshold2;
	public int fallingThreshold3;
	public int risingThreshold1;
	public int risingThreshold2;
	public int risingThreshold3;
	public int delay1;
	public int delay2;
	public int delay3;
	
	/**
	 * Leaves every setting at 0 and _formatID at LATEST_FORMAT_ID; no XML node is handed to the
	 * superclass.
	 */
	public DynamicKeyboardLightingPayload(){
	}
	
	/**
	 * Copies each field one by one; all are primitives, so the copy shares no state with other.
	 */
	public DynamicKeyboardLightingPayload(DynamicKeyboardLightingPayload other) {
		super(other);
		this._formatID = other._formatID;
		this._version = other._version;
		this.disableAlwaysOn = other.disableAlwaysOn;
		this.plmModeId = other.plmModeId;
		this.fallingThreshold1 = other.fallingThreshold1;
		this.fallingThreshold2 = other.fallingThreshold2;
		this.fallingThreshold3 = other.fallingThreshold3;
		this.risingThreshold1 = other.risingThreshold1;
		this.risingThreshold2 = other.risingThreshold2;
		this.risingThreshold3 = other.risingThreshold3;
		this.delay1 = other.delay1;
		this.delay2 = other.delay2;
		this.delay3 = other.delay3;
	}
	
	/**
	 * Reads fields in exactly the order writeToPdt writes them after FormatId: Version under the
	 * payload node, then a DynamicKeyboardLightingConfiguration element holding the settings.
	 * Reordering either side breaks round trips.
	 */
	public DynamicKeyboardLightingPayload(int formatId, BinReader reader,
			Node payloadXmlNode) throws FeatureNotSupportedYetException {
		super(payloadXmlNode);
		_formatID = formatId;
		if (_formatID > LATEST_FORMAT_ID) {
			throw new FeatureNotSupportedYetException(this);
		}
		
		// Version attaches to payloadXmlNode, while the settings attach to the child element
		// obtained on the next line.
		_version = reader.readNewField("Version", 1, false, payloadXmlNode).value;
		Element configurationElement = reader.readNewField("DynamicKeyboardLightingConfiguration", payloadXmlNode).xmlElement;

		disableAlwaysOn = reader.readNewField("DisableAlwaysOn", DISABLE_ALWAYS_ON_FIELD_SIZE, true, configurationElement).value;
		plmModeId = reader.readNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, true, configurationElement).value;
		// Settings arrive interleaved per set (falling, rising, delay for set 1, then set 2, then
		// set 3), not grouped by kind.
		fallingThreshold1 = reader.readNewField("FallingThreshold1", FALLING_THRESHOLD_FIELD_SIZE, true, configurationElement).value;
		risingThreshold1 = reader.readNewField("RisingThreshold1", RISING_THRESHOLD_FIELD_SIZE, true, configurationElement).value;
		delay1 = reader.readNewField("Delay1", DELAY_FIELD_SIZE, true, configurationElement).value;
		fallingThreshold2 = reader.readNewField("FallingThreshold2", FALLING_THRESHOLD_FIELD_SIZE, true, configurationElement).value;
		risingThreshold2 = reader.readNewField("RisingThreshold2", RISING_THRESHOLD_FIELD_SIZE, true, configurationElement).value;
		delay2 = reader.readNewField("Delay2", DELAY_FIELD_SIZE, true, configurationElement).value;
		fallingThreshold3 = reader.readNewField("FallingThreshold3", FALLING_THRESHOLD_FIELD_SIZE, true, configurationElement).value;
		risingThreshold3 = reader.readNewField("RisingThreshold3", RISING_THRESHOLD_FIELD_SIZE, true, configurationElement).value;
		delay3 = reader.readNewField("Delay3", DELAY_FIELD_SIZE, true, configurationElement).value;
		
	}

	@Override
	public void writeToPdt(BinWriter writer, Element parent) {
		// Superclass output comes first, ahead of this payload's DataLength.
		super.writeToPdt(writer, parent);
	
		// DataLength is written as 0 and registered as a size counter before FormatId. Everything
		// written up to removeSizeCounter lies within its span, so new fields belong between the
		// two calls.
		Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
		writer.addSizeCounter(payloadDataLength);
		writer.writeNewField("FormatId", 1, _formatID, parent);
		writer.writeNewField("Version", 1, _version, parent);
		
		Element configurationElement = writer.writeNewField("DynamicKeyboardLightingConfiguration", parent).xmlElement;
		
		// Same interleaved order and widths as the reading constructor, so the output reads back
		// into identical settings.
		writer.writeNewField("DisableAlwaysOn", DISABLE_ALWAYS_ON_FIELD_SIZE, this.disableAlwaysOn, configurationElement);
		writer.writeNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, this.plmModeId, configurationElement);
		writer.writeNewField("FallingThreshold1", FALLING_THRESHOLD_FIELD_SIZE, this.fallingThreshold1, configurationElement);
		writer.writeNewField("RisingThreshold1", RISING_THRESHOLD_FIELD_SIZE, this.risingThreshold1, configurationElement);
		writer.writeNewField("Delay1", DELAY_FIELD_SIZE, this.delay1, configurationElement);
		writer.writeNewField("FallingThreshold2", FALLING_THRESHOLD_FIELD_SIZE, this.fallingThreshold2, configurationElement);
		writer.writeNewField("RisingThreshold2", RISING_THRESHOLD_FIELD_SIZE, this.risingThreshold2, configurationElement);
		writer.writeNewField("Delay2", DELAY_FIELD_SIZE, this.delay2, configurationElement);
		writer.writeNewField("FallingThreshold3", FALLING_THRESHOLD_FIELD_SIZE, this.fallingThreshold3, configurationElement);
		writer.writeNewField("RisingThreshold3", RISING_THRESHOLD_FIELD_SIZE, this.risingThreshold3, configurationElement);
		writer.writeNewField("Delay3", DELAY_FIELD_SIZE, this.delay3, configurationElement);
	
		writer.removeSizeCounter(payloadDataLength);
	}

	@Override
	public void checkValidity(Validator validator, Sensor sensor) {
	}

	@Override
	public ConfigurationPayload clone() {
		return new DynamicKeyboardLightingPayload(this);
	}

	@Override
	public String getConfigurationFormatString() {
		return CALIBRATION_FORMAT_STRING; 
	}

	@Override
	public String getConfigurationDataString() {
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
	
	public int getDisableAlwaysOn() {
		return disableAlwaysOn;
	}

	public void setDisableAlwaysOn(int disableAlwaysOn) {
		this.disableAlwaysOn = disableAlwaysOn;
	}

	public int getPlmModeId() {
		return plmModeId;
	}

	public void setPlmModeId(int plmModeId) {
		this.plmModeId = plmModeId;
	}

	public int getFallingThreshold1() {
		return fallingThreshold1;
	}

	public void setFallingThreshold1(int fallingThreshold1) {
		this.fallingThreshold1 = fallingThreshold1;
	}

	public int getFallingThreshold2() {
		return fallingThreshold2;
	}

	public void setFallingThreshold2(int fallingThreshold2) {
		this.fallingThreshold2 = fallingThreshold2;
	}

	public int getFallingThreshold3() {
		return fallingThreshold3;
	}

	public void setFallingThreshold3(int fallingThreshold3) {
		this.fallingThreshold3 = fallingThreshold3;
	}

	public int getRisingThreshold1() {
		return risingThreshold1;
	}

	public void setRisingThreshold1(int risingThreshold1) {
		this.risingThreshold1 = risingThreshold1;
	}

	public int getRisingThreshold2() {
		return risingThreshold2;
	}

	public void setRisingThreshold2(int risingThreshold2) {
		this.risingThreshold2 = risingThreshold2;
	}

	public int getRisingThreshold3() {
		return risingThreshold3;
	}

	public void setRisingThreshold3(int risingThreshold3) {
		this.risingThreshold3 = risingThreshold3;
	}

	public int getDelay1() {
		return delay1;
	}

	public void setDelay1(int delay1) {
		this.delay1 = delay1;
	}

	public int getDelay2() {
		return delay2;
	}

	public void setDelay2(int delay2) {
		this.delay2 = delay2;
	}

	public int getDelay3() {
		return delay3;
	}

	public void setDelay3(int delay3) {
		this.delay3 = delay3;
	}
}
