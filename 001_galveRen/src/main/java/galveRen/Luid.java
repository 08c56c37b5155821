package galveRen;

import binTools.Common;

import entity.SensorEntity;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.bindings.keys.ParseException;
import org.xml.sax.SAXException;

import galveRen.validation.Validator;

/** 
 * 
 * This class represents a sensor unique identifier (LUID), along with
 * all flags and foundings regrading it.
 *
 */
public class Luid implements IComponent {
	// Constants
	// --------------------------------------------------------------------
	public final static int[] SENSOR_TYPE_INTEL_MANAGED_RANGE = new int[] {0, 32767};
	public final static int[] VENDOR_ID_INTEL_MANAGED_RANGE = new int[] {0, 255};
	public final static int[] MODEL_ID_INTEL_MANAGED_RANGE = new int[] {0, 255};
	public final static int SENSOR_TYPE_FIELD_SIZE = 2;
	public final static int VENDOR_FIELD_SIZE = 2;
	public final static int MODEL_FIELD_SIZE = 2;
	public final static int INSTANCE_FIELD_SIZE = 1;
	public final static int FLAGS_FIELD_SIZE = 1;
	/**
	 * Two-byte fields give 2^16 - 1 = 65535, and one-byte fields give 255.
	 */
	public final static int SENSOR_TYPE_FIELD_MAX_VALUE = (int)(Math.pow(2, SENSOR_TYPE_FIELD_SIZE*8) - 1);
	public final static int VENDOR_FIELD_MAX_VALUE = (int)(Math.pow(2, VENDOR_FIELD_SIZE*8) - 1);
	public final static int MODEL_FIELD_MAX_VALUE = (int)(Math.pow(2, MODEL_FIELD_SIZE*8) - 1);
	public final static int INSTANCE_FIELD_MAX_VALUE = (int)(Math.pow(2, INSTANCE_FIELD_SIZE*8) - 1);
	public final static int VENDOR_ID_INTEL = 0x0000;
	public static final int BITS_IN_BYTE = 8;	
	
	/**
	 * This inner class roughly represents the flags available for LUID-flags 
	 * field, a bit in each field.
	 * Each field represent a property of the component to which it belongs.
	 *
	 */
	private class Flags {
		// Flag fields
		// --------------------------------------------------------------------
		public boolean _calibrated;
		public boolean _physical;
		public boolean _ms_ext;
		public boolean _android_ext;
		public boolean _synthetic;		
		public boolean _wakeable;
		public boolean _not_exposed;
		public boolean _custom;
		// --------------------------------------------------------------------
	}
	
	// Members
	// --------------------------------------------------------------------
	private Flags _flagsContent = new Flags(); // flag value as boolean fields
	private boolean _flagsModified = true; // Flags value was not initialized directly, or modified
	private SensorEntity _givenMetadata = null;
	private boolean _codeDefinesNotExposedFlag = false;
	private boolean _codeDefinesCustomFlag = false;
	private int _sensorTypeId;
	private int _sensorSubTypeId;
	private int _vendorId;
	private int _instanceId;
	// --------------------------------------------------------------------
	
	// CTOR
	// --------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param sensorTypeId Sensor's type.
	 * @param sensorSubTypeId Sensor's model.
	 * @param vendorId Sensor's vendor.
	 * @param instanceId Sensor's instance.
	 * @param flags Sensor's flags.
	 */
	public Luid(int sensorTypeId, int sensorSubTypeId, int vendorId,
			    int instanceId, int flags) {
		_sensorTypeId = sensorTypeId;
		_sensorSubTypeId = sensorSubTypeId; 
		_vendorId = vendorId;
		_instanceId = instanceId;
		setFlags(flags);
	}
	
	/**
	 * DESERIALIZE CTOR
	 * 
	 * @param luidString The LUID binary as hex string.
	 */
	public Luid(String luidString) {
		// The string holds 16 hex digits in the order getHexValue writes them: type in digits 0-3,
		// vendor in 4-7, model in 8-11, instance in 12-13 and flags in 14-15. A shorter string
		// throws StringIndexOutOfBoundsException, and a non-hex digit throws
		// NumberFormatException.
		_sensorTypeId = Integer.parseInt(luidString.substring(0, 4), 16);
		_sensorSubTypeId = Integer.parseInt(luidString.substring(8, 12), 16);
		_vendorId = Integer.parseInt(luidString.substring(4, 8), 16);
		_instanceId = Integer.parseInt(luidString.substring(12, 14), 16);
		int flags = Integer.parseInt(luidString.substring(14, 16), 16);
		setFlags(flags);
	}
	
	public Luid(SensorEntity sensorEntity) {
		_givenMetadata = sensorEntity;
		_sensorTypeId = sensorEntity.getSensorTypeId();
		_sensorSubTypeId = sensorEntity.getModelId();
		_vendorId = sensorEntity.getVendorId();
		_instanceId = sensorEntity.getInstanceId();
		setMetadataFlags(sensorEntity);
		// Flags that come from metadata count as unmodified, while the int and string constructors
		// leave the default of true.
		setFlagsModified(false);
	}
	
	public Luid(Luid other) {
		_sensorTypeId = other._sensorTypeId;
		_sensorSubTypeId = other._sensorSubTypeId;
		_vendorId = other._vendorId;
		_instanceId = other._instanceId;
		setFlags(other.getFlags());
		// setFlags does not carry this marker, so it is copied after it. Metadata and the
		// code-defines indications are not copied.
		_flagsModified = other._flagsModified;
	}
	// --------------------------------------------------------------------
	
	// Methods
	// --------------------------------------------------------------------
	public Luid clone() {
		return new Luid(this);
	}
	
	public boolean equals(Object other) {
		// First, check null cases
		if (other == null || (!(other instanceof Luid))) {
			return false;
		}
		
		// The check against other Luid
		Luid otherLuid = (Luid)other;

		// All eight flag bits take part, and hashCode hashes the same five values, so equal LUIDs
		// hash alike.
		if (_sensorTypeId == otherLuid._sensorTypeId &&
			_sensorSubTypeId == otherLuid._sensorSubTypeId &&
			_vendorId == otherLuid._vendorId &&
			_instanceId == otherLuid._instanceId &&
			getFlags() == otherLuid.getFlags()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike equals, this ignores the instance and the wakeable, not exposed and custom flags. A
	 * null argument throws NullPointerException.
	 */
	public boolean staticEquals(Luid otherLuid) {
		return (_sensorTypeId == otherLuid._sensorTypeId &&
				_sensorSubTypeId == otherLuid._sensorSubTypeId &&
				_vendorId == otherLuid._vendorId &&
				staticEqualFlags(otherLuid));
	}
	
	public boolean staticEqualFlags(Luid otherLuid) {
		return (
				getIsCalibrated() == otherLuid.getIsCalibrated() && 
				getIsPhysical() == otherLuid.getIsPhysical() && 
				getIsMsExt() == otherLuid.getIsMsExt() && 
				getIsAndroidExt() == otherLuid.getIsAndroidExt() && 
				getIsSynthetic() == otherLuid.getIsSynthetic());
	}
	
	/**
	 * Clearing all metadata.
	 * 
	 */
	public void clearMetaDataInto() {
		// Only the metadata and its definition indications are reset, and the flag values stay as
		// they are.
		_givenMetadata = null;
		_codeDefinesNotExposedFlag = false;
		_codeDefinesCustomFlag = false;
	}
	
	public int getSensorTypeId() {
		return _sensorTypeId;
	}
	
	public String getSensorTypeIdStr() {
		try {
			// The physical flag is passed so the type name can differ between physical and
			// non-physical sensors.
			return InformationStore.getInstance().getSensorTypeName(_sensorTypeId, _flagsContent._physical);
		} catch (Exception e) {
			e.printStackTrace();
			return String.valueOf(_sensorTypeId);
		}
	}
	
	public void setSensorTypeId(int sensorTypeId) {
		// A new type, vendor or model would no longer match the metadata model name, so the
		// metadata is dropped. The flag values are kept, and setInstanceId does not clear
		// anything.
		clearMetaDataInto();
		_sensorTypeId = sensorTypeId;
	}
	
	public int getSensorSubTypeId() {
		return _sensorSubTypeId;
	}
	
	public String getSensorSubTypeIdStr() {
		// A non-empty model name from metadata takes precedence over the lookup.
		if (_givenMetadata != null &&
			_givenMetadata.getModelName() != null &&
			!_givenMetadata.getModelName().isEmpty()) {
			return _givenMetadata.getModelName();
		}
		
		try {
			return InformationStore.getInstance().getModelName(getIsPhysical(), _sensorTypeId, _vendorId, _sensorSubTypeId, getFlags());
		} catch (Exception e) {
			e.printStackTrace();
			return String.valueOf(_sensorSubTypeId);
		}
	}
	
	public void setSensorSubTypeId(int sensorSubTypeId) {
		clearMetaDataInto();
		_sensorSubTypeId = sensorSubTypeId;
	}
	
	public int getVendorId() {
		return _vendorId;
	}
	
	public String getVendorIdStr() {
		try {
			return InformationStore.getInstance().getVendorName(getVendorId()); 
		} catch (Exception e) {
			e.printStackTrace();
			return String.valueOf(getVendorId());
		}
	}
	
	public void setVendorId(int vendorId) {
		clearMetaDataInto();
		_vendorId = vendorId;
	}
	
	public int getInstanceId() { 
		return _instanceId;
	}
	
	public void setInstanceId(int instanceId) {
		_instanceId = instanceId;
	}
	
	public int getFlags() {
		String binFlags = "";
	
		// Mapping boolean flags to bits
		binFlags += (_flagsContent._custom == true ? "1" : "0");
		binFlags += (_flagsContent._not_exposed == true ? "1" : "0"); 
		binFlags += (_flagsContent._wakeable == true ? "1" : "0");
		binFlags += (_flagsContent._synthetic == true ? "1" : "0");
		binFlags += (_flagsContent._android_ext == true ? "1" : "0");
		binFlags += (_flagsContent._ms_ext == true ? "1" : "0");
		binFlags += (_flagsContent._physical == true ? "1" : "0");
		binFlags += (_flagsContent._calibrated == true ? "1" : "0");
		
		return Integer.parseInt(binFlags, 2);
	}
	
	/**
	 * Sets all flags using bit values and indicates whether dynamic flags 
	 * (flags that are not related to facts about the client layer components)
	 * should be set.
	 * 
	 * This method can be used be deserialization methods to set the known 
	 * static flags (facts), and also to set the correct flags that are found
	 * when parsing the client layer.
	 * 
	 * @param flags
	 * @param setDynamic TRUE - all the flags will be set, FALSE - dynamic flags will NOT be set.
	 */
	public void setFlags(int flags, boolean setDynamic) {
		// Only the last eight characters are read, so bits above the lowest byte are ignored. A
		// negative value yields 32 characters and still decodes its low byte.
		String binFlags = Integer.toBinaryString(flags);
		StringBuilder zeroPadding = new StringBuilder();
		for (int i = binFlags.length(); i < BITS_IN_BYTE; i++) {
			// Setting padding zeros
			zeroPadding.append("0");
		}
		binFlags = zeroPadding.toString() + binFlags;
		
		// Setting static flags (facts)
		
		// Calibrated
		_flagsContent._calibrated = (binFlags.charAt(binFlags.length() - 1) == '1') ? true : false;
		
		// Physical
		_flagsContent._physical = (binFlags.charAt(binFlags.length() - 2) == '1') ? true : false;
		
		// MS ext
		_flagsContent._ms_ext = (binFlags.charAt(binFlags.length() - 3) == '1') ? true : false;
		
		// Android ext
		_flagsContent._android_ext = (binFlags.charAt(binFlags.length() - 4) == '1') ? true : false;
		
		// Sythesis
		_flagsContent._synthetic = (binFlags.charAt(binFlags.length() - 5) == '1') ? true : false;
		
		// With setDynamic false, wakeable, not exposed and custom keep their current values.
		if (setDynamic) {
			// Wakeable
			_flagsContent._wakeable = (binFlags.charAt(binFlags.length() - 6) == '1') ? true : false;
			
			// Not exposed
			_flagsContent._not_exposed= (binFlags.charAt(binFlags.length() - 7) == '1') ? true : false;
			
			// Custom
			_flagsContent._custom = (binFlags.charAt(binFlags.length() - 8) == '1') ? true : false;
		}
	}
	
	/**
	 * This method will set flags from a number, according to bit values, in
	 * the expected order.
	 * 
	 * All flags will be set. 
	 * 
	 * @param flags
	 */
	public void setFlags(int flags) {
		setFlags(flags, true);
	}
	
	/**
	 * Getters and setters for flags.
	 */
	public boolean getIsWakeable() {
		return _flagsContent._wakeable;
	}
	
	/**
	 * The given value is returned unchanged, so the call can be used inside an expression.
	 */
	public boolean setIsWakeable(boolean value) {
		_flagsContent._wakeable = value;
		return value;
	}

	public boolean getIsCalibrated() {
		return _flagsContent._calibrated;
	}
	
	public void setIsCalibrated(boolean value) {
		_flagsContent._calibrated= value;
	}
	
	public boolean getIsPhysical() {
		return _flagsContent._physical;
	}
	
	public void setIsPhysical(boolean value) {
		_flagsContent._physical = value;
	}
	
	public boolean getIsMsExt() {
		return _flagsContent._ms_ext;
	}
	
	public void setIsMsExt(boolean value) {
		_flagsContent._ms_ext = value;
	}
	
	public boolean getIsAndroidExt() {
		return _flagsContent._android_ext;
	}
	
	public void setIsAndroidExt(boolean value) {
		_flagsContent._android_ext = value;
	}
	
	public boolean getIsSynthetic() {
		return _flagsContent._synthetic;
	}
	
	public void setIsSynthetic(boolean value) {
		_flagsContent._synthetic = value;
	}
	
	public boolean getIsNotExposed() {
		return _flagsContent._not_exposed;
	}

	public void setIsNotExposed(boolean value) {
		_flagsContent._not_exposed = value;
	}
	
	public boolean getIsCustom() {
		return _flagsContent._custom;
	}
	
	public void setIsCustom(boolean value) {
		_flagsContent._custom = value;
	}
	
	public boolean isCodeDefinesNotExposed() {
		return _codeDefinesNotExposedFlag;
	}
	
	public boolean isCodeDefinesCustom() {
		return _codeDefinesCustomFlag;
	}
	
	public void setMetadataFlags(Luid other) {
		// Setting all flags but definition indications
		setFlags(other.getFlags(), false);  
		
		_codeDefinesNotExposedFlag = other._codeDefinesNotExposedFlag;
		_codeDefinesCustomFlag = other._codeDefinesCustomFlag;
	}
	
	public void setMetadataFlags(SensorEntity sensorEntity) {
		// Negative flags mean the metadata holds no flags
		if (sensorEntity.getFlags() < 0) {
			return;
		}
		
		// Setting all flags but definition indications
		setFlags(sensorEntity.getFlags(), false);
		
		// Indicating the data was fetched from code
		_codeDefinesCustomFlag = sensorEntity.isDefineCustomFlag();
		_codeDefinesNotExposedFlag = sensorEntity.isDefineNotExposedFlag();
			
		// Setting not exposed and custom flags
		if (_codeDefinesCustomFlag) {
			_flagsContent._custom = sensorEntity.isContainsCustomFlag();
		}
		else {
			// When the code does not define the flag, it is OR-ed in, so a flag that is already
			// set stays set. The call to setFlags above leaves custom and not exposed untouched.
			_flagsContent._custom |= sensorEntity.isContainsCustomFlag();
		}
		
		if (_codeDefinesNotExposedFlag) {
			_flagsContent._not_exposed = sensorEntity.isContainsNotExposedFlag();
		}
		else {
			_flagsContent._not_exposed |= sensorEntity.isContainsNotExposedFlag();
		}
	}
	
	public boolean isModelIdEqualToMetadatas(int modelId) {
		// This is false whenever no metadata is attached.
		return (_givenMetadata != null && modelId == _givenMetadata.getModelId());
	}
	
	public SensorEntity getGivenMetadata() {
		return _givenMetadata;
	}
	
	public void setGivenMetadata(SensorEntity metadata) {
		_givenMetadata = metadata;
		// Attaching metadata also applies its flags, unless its flags value is negative. Passing
		// null only detaches it.
		if (metadata != null)
			setMetadataFlags(metadata);
	}
	
	public static ArrayList<Integer> getRS1SupportedSensorTypesList() 
			throws ParseException, ParserConfigurationException, SAXException, IOException {
		// The product ID is written in uppercase hex without leading zeros after the "DEV_0X"
		// prefix.
		String RS1SuppoirtingDeviceFlag = "DEV_0X" + Integer.toHexString(
				Device.DeviceDefaults.RS1_SUPPORTED_SENSORS.productID).toUpperCase();
		
		return InformationStore.getInstance().getSensorTypeWithFwFlag(RS1SuppoirtingDeviceFlag);	
	}
	/**
	 * Handles operations when PDT format version is updated.
	 * 
	 * @param oldVersion
	 * @param newVersion
	 * @param flowRes
	 */
	public void onPdtFormatVersionUpdate(int oldVersion, int newVersion, 
			DataStore.FlowResults flowRes) {
		// This snapshot is taken before any change so the log below fires only when equals sees a
		// difference.
		Luid oldLuid = this.clone();
		
		// in ver 4: extension and synthetic flags are no longer used
		if (oldVersion < 4 && newVersion >= 4) {
			// Types marked with the Android ext flag are moved to their own type
			if (_sensorTypeId == 118 && _flagsContent._android_ext) {
				_sensorTypeId = 577;
			} else if (_sensorTypeId == 527 && _flagsContent._android_ext) {
				_sensorTypeId = 578;
			}
			
			// remove extension and synthetic flags
			_flagsContent._ms_ext = false;
			_flagsContent._android_ext = false;
			_flagsContent._synthetic = false;
		}
		
		// in ver 5: types of vendor 0 are remapped
		if (oldVersion < 5 && newVersion >= 5) {
			// Only vendor 0 types are remapped, and custom is cleared only when a mapping actually
			// applied.
			if (_vendorId == 0) {
				// Special handling for new intel types
				int oldType = _sensorTypeId;
			     switch (_sensorTypeId) {
			     	case 512: _sensorTypeId = 142; break;
			     	case 513: _sensorTypeId = 193; break;
			     	case 514: _sensorTypeId = 124; break;
			     	case 517: _sensorTypeId = 143; break;
			     	case 521: _sensorTypeId = 123; break;
			     	case 560: _sensorTypeId = 180; break;
			     	case 562: _sensorTypeId = 177; break;
					default: break;
			     }
			     if (_sensorTypeId != oldType) {
			    	 // Mapped old type to new Intel type
			    	 setIsCustom(false);
			     }
			}
		}
		
		if (!oldLuid.equals(this)) {
			// Log that the definition has changed
			String logMsg = "***Sensor definition changed: [Old: " + oldLuid + "] [New: " + this + "]***";
			Logger.instance().log(this, logMsg);
		}
	}

	@Override
	public void checkValidity(Validator sensorValidator, Sensor sensor) {
	}
	
	public String getHexValue() {
		byte[] sensorType = Common.intToByteArr(SENSOR_TYPE_FIELD_SIZE, _sensorTypeId);
		byte[] vendorId= Common.intToByteArr(VENDOR_FIELD_SIZE, _vendorId);
		byte[] subTypeId= Common.intToByteArr(MODEL_FIELD_SIZE, _sensorSubTypeId);
		byte[] instanceId= Common.intToByteArr(INSTANCE_FIELD_SIZE, _instanceId);
		byte[] flags = Common.intToByteArr(FLAGS_FIELD_SIZE, getFlags());
		// Byte layout: type in bytes 0-1, vendor in 2-3, model in 4-5, instance in 6 and flags in
		// 7. This is the same order the string constructor parses, and the result is 16 uppercase
		// hex digits.
		byte[] luid = new byte[8];
		
		// Each type is in little endian, transform to big endian
		luid[0] = sensorType[1];
		luid[1] = sensorType[0];
		luid[2] = vendorId[1];
		luid[3] = vendorId[0];
		luid[4] = subTypeId[1];
		luid[5] = subTypeId[0];
		luid[6] = instanceId[0];
		luid[7] = flags[0];
		
		// Converting it to HEX string
		return DatatypeConverter.printHexBinary(luid);
	}
	
	public String getStaticFlagsStr() {
		String res = "";
		
		res += (getIsCalibrated()) ? ", Calibrated" : "";
		res += (getIsPhysical()) ? ", Physical" : "";  
		res += (getIsMsExt()) ? ", Microsoft extanded" : "";
		res += (getIsAndroidExt()) ? ", Android extanded" : "";
		res += (getIsSynthetic()) ? ", Sythetic" : "";
		
		if (res.startsWith(",")) {
			// Omitting first comma
			res = res.substring(2);
		}
		
		return res;
	}
	
	public String getFlagsStr() {
		String res = "";
		
		res += getStaticFlagsStr();
		res += getIsNotExposed() ? ", Not exposed" : "";
		res += getIsCustom() ? ", Custom" : "";
		res += getIsWakeable() ? ", Wakeable" : ""; 
		
		if (res.startsWith(",")) {
			// Omitting first comma
			res = res.substring(2);
		}
		
		return res;
	}
	
	public static String getStaticFlagsStr(int flags) {
		// A throwaway LUID with zero ids is used only to decode the flag bits.
		Luid luid = new Luid(0, 0, 0, 0, flags);
		return luid.getStaticFlagsStr();
	}
	
	public static String getFlagsStr(int flags) {
		Luid luid = new Luid(0, 0, 0, 0, flags);
		return luid.getFlagsStr();
	}
	
	/**
	 * This will print basic LUID details.
	 */
	public String toString() {
		// Each lookup runs twice, and a name equal to the plain number is treated as no name.
		String sensorTypeStr = (String.valueOf(_sensorTypeId).equals(getSensorTypeIdStr()))?"":" (" + getSensorTypeIdStr() + ")";
		String sensorVendorStr = (String.valueOf(_vendorId).equals(getVendorIdStr()))?"":" (" + getVendorIdStr() + ")";
		String sensorModelStr = (String.valueOf(_sensorSubTypeId).equals(getSensorSubTypeIdStr()))?"":" (" + getSensorSubTypeIdStr() + ")";
		
		return "type: " + _sensorTypeId + sensorTypeStr + ", model: " + _sensorSubTypeId + sensorModelStr + ", vendor: " + _vendorId + sensorVendorStr + ", instance: " + _instanceId + ", flags: {" + getFlagsStr() + "}";
	}
	
	// TEST
	public static void main(String[] args) {
		Luid luid = new Luid(115, 1, 1, 0, 130);
		
		System.out.println(luid.getHexValue());
	}

	public boolean isFlagsModified() {
		return _flagsModified;
	}
	
	public void setFlagsModified(boolean flagsModified) {
		this._flagsModified = flagsModified;
	}

	@Override
	public int hashCode() {
		int result = _sensorTypeId;
		result = 31 * result + _sensorSubTypeId;
		result = 31 * result + _vendorId;
		result = 31 * result + _instanceId;
		result = 31 * result + getFlags();
		return result;
	}
}
