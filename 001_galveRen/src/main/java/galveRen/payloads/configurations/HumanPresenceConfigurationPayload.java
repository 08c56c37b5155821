/*
 * Reads and writes a human-presence sensor configuration record in a binary stream, and mirrors
 * each field into an XML node through BinReader and BinWriter. The parsing constructor reads a
 * fixed base block. It then reads extra groups gated by the format id: 1 adds the wake-on-presence
 * settings, 2 adds the bypass flag and 3 adds the screen angles. writeToPdt emits the same fields
 * in the same order for the stored format id, preceded by a length field, FormatId and Version.
 * Format 0 records get default constants for the fields they lack, and clone goes through the copy
 * constructor.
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

public class HumanPresenceConfigurationPayload extends ConfigurationPayload {

	/** Fixed configuration type */
	public static final int CONFIGURATION_TYPE = 108;
	/** Configuration format string */
	public static final String CONFIGURATION_FORMAT_STRING = "Human Presence Configuration";
	
	/**
	 * Flag encodings: on read, only a byte equal to the ENABLE value gives true and any other byte
	 * gives false; on write, booleans become 1 or 0.
	 */
	public static final int	PLM_MODE_ID_NOT_AVAILABLE_VALUE = -1;
	public static final int	WAKE_ENABLE_ENABLE_VALUE = 0x01;
	public static final int	WAKE_ENABLE_DISABLE_VALUE = 0x00;
	public static final int	WAKE_ON_PRESENCE_ATTENTIVE_ENABLE_VALUE = 0x01;
	public static final int	WAKE_ON_PRESENCE_ATTENTIVE_DISABLE_VALUE = 0x00;
	public static final int	WAKE_ON_MOTION_USING_ISH_ENABLE_VALUE = 0x01;
	public static final int	WAKE_ON_MOTION_USING_ISH_DISABLE_VALUE = 0x00;
	public static final int	BYPASS_HUMAN_DETECTION_ENABLE_VALUE = 0x01;
	public static final int	BYPASS_HUMAN_DETECTION_DISABLE_VALUE = 0x00;
	
	/**
	 * Field widths in bytes, shared by the reader and the writer, so changing one alters the
	 * layout in both directions.
	 */
	public static final int	PLM_MODE_ID_FIELD_SIZE = 4;
	public static final int	WAKE_ENABLE_FIELD_SIZE = 1;
	public static final int	WAKE_DISTANCE_FIELD_SIZE = 4;
	public static final int	HINGE_HIGH_FIELD_SIZE = 2;
	public static final int	HINGE_LOW_FIELD_SIZE = 2;
	public static final int	WAKE_ON_PRESENCE_ATTENTIVE_SIZE = 1;
	public static final int	WAKE_ON_PRESENCE_MIN_NO_PRESENCE_SIZE = 4;
	public static final int	WAKE_ON_PRESENCE_USER_DISTANCE_SIZE = 4;
	public static final int	WAKE_ON_FACE_BBX_SIZE = 2;
	public static final int	WAKE_ON_MOTION_USING_ISH_SIZE = 1;
	public static final int	LIVENESS_DETECTION_THRESHOLD_SIZE = 1;
	public static final int	BYPASS_HUMAN_DETECTION_SIZE = 1;
	
	public static final int WAKE_DISTANCE_DEFAULT_VALUE = 1000;
	/**
	 * These four are assigned by the parsing constructor when a format 0 record, which does not
	 * carry these fields, is read.
	 */
	public static final int WAKE_ON_PRESENCE_MIN_NO_DEFAULT_VALUE = 5000;
	public static final int WAKE_PRESENCE_USER_DEFAULT_VALUE = 2000;
	public static final int WAKE_ON_FACE_BBX_SIZE_DEFAULT_VALUE = 20;
	public static final int LIVENESS_DETECTION_THRESHOLD_DEFAULT_VALUE = 5;
	
	public static final int SCREEN_ANGLE_HIGH_FIELD_SIZE = 2;
	public static final int SCREEN_ANGLE_LOW_FIELD_SIZE = 2;
	
	/**
	 * Non-final statics used as format 0 defaults, so assigning them at runtime changes what later
	 * format 0 parses produce.
	 */
	public static boolean WAKE_ON_PRESENCE_ATTENTIVE = true;
	public static boolean WAKE_ON_MOTION_USING_ISH = false;
	
	/**
	 * Supported format ids in ascending order; LATEST_FORMAT_ID is taken from the last element, so
	 * a new format must be appended here.
	 */
	private static final int[] formatIdArray = new int[] {
		0, 1, 2, 3
	};
	
	/**
	 * Evaluates to 3 with the current array, and is computed once at class initialisation.
	 */
	private static final int LATEST_FORMAT_ID = formatIdArray[formatIdArray.length-1];
	
	/**
	 * Objects built with the no-argument constructor start at the latest format, so writeToPdt
	 * emits every field group, screen angles included.
	 */
	private int _formatID = LATEST_FORMAT_ID;
	private int _version;

	
	public boolean wakeEnable;
	public int wakeDistance;
	public int hingeAngleLow;
	public int hingeAngleHigh;
	public int plmModeId;
	public boolean wakeOnPresenceAttentive;
	public int wakeOnPresenceMinNoPresence;
	public int wakeOnPresenceUserDistance;
	public int wakeOnFaceBbxDistance;
	public boolean wakeOnMotionUsingIsh;
	public int livenessDetectionThreshold;
	private boolean bypassHumanDetection;
	private int screenAngleLow;
	private int screenAngleHigh;
	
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
	 * Init Human Presence sensor configuration with the latest format id
	 */
	public HumanPresenceConfigurationPayload() {
		super();
	}
	
	/**
	 * Copies every field of this class, all primitives, so the copy changes independently of src;
	 * it calls the no-argument base constructor, so no base-class state is taken from src.
	 */
	public HumanPresenceConfigurationPayload(HumanPresenceConfigurationPayload src) {
		super();
		this._formatID = src._formatID;
		this._version = src._version;
		this.wakeEnable = src.wakeEnable;
		this.wakeDistance = src.wakeDistance;
		this.hingeAngleLow = src.hingeAngleLow;
		this.hingeAngleHigh = src.hingeAngleHigh;
		this.plmModeId = src.plmModeId;
		this.wakeOnPresenceAttentive = src.wakeOnPresenceAttentive;
		this.wakeOnPresenceMinNoPresence = src.wakeOnPresenceMinNoPresence;
		this.wakeOnPresenceUserDistance = src.wakeOnPresenceUserDistance;
		this.wakeOnFaceBbxDistance = src.wakeOnFaceBbxDistance;
		this.wakeOnMotionUsingIsh = src.wakeOnMotionUsingIsh;
		this.livenessDetectionThreshold = src.livenessDetectionThreshold;
		this.bypassHumanDetection = src.bypassHumanDetection;
		this.screenAngleHigh = src.screenAngleHigh;
		this.screenAngleLow = src.screenAngleLow;
	}
	
	/**
	 * Parse the Human presence data from binary input data file
	 * @param formatID	Payload format id
	 * @param br	Binary input data file
	 * @param parentNode	Configuration Xml node
 	 */
	public HumanPresenceConfigurationPayload(int formatID,
										     BinReader br, 
										     Node parentNode) throws FeatureNotSupportedYetException {

		super(parentNode);
		_formatID = formatID;
		// Rejects ids above the latest before any byte is read, leaving the stream unmoved; a
		// negative id passes, reads only the base block and leaves the other fields at zero or
		// false.
		if (formatID > LATEST_FORMAT_ID)
			throw new FeatureNotSupportedYetException(this);
		
		// The format id arrives as a parameter rather than from the stream, so the reader must
		// already sit past the FormatId byte that writeToPdt puts before Version.
		this._version = br.readNewField("Version", 1, false, parentNode).value;
		
		// A field read without a size acts as a grouping XML element; all following configuration
		// fields are attached under it.
		Element humanPresenceConfigurationParent = br.readNewField("HumanPresenceConfiguration", parentNode).xmlElement;
		
		int wakeEnableInt = br.readNewField("WakeEnable", WAKE_ENABLE_FIELD_SIZE, false, humanPresenceConfigurationParent).value;
		this.wakeEnable = (WAKE_ENABLE_ENABLE_VALUE == wakeEnableInt);
		this.wakeDistance = br.readNewField("WakeDistance", WAKE_DISTANCE_FIELD_SIZE, false, humanPresenceConfigurationParent).value;
		this.hingeAngleLow = br.readNewField("HingeAngleLow", HINGE_LOW_FIELD_SIZE, false, humanPresenceConfigurationParent).value;
		this.hingeAngleHigh = br.readNewField("HingeAngleHigh", HINGE_HIGH_FIELD_SIZE, false, humanPresenceConfigurationParent).value;
		this.plmModeId = br.readNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, false, humanPresenceConfigurationParent).value;
		// Only format 0 takes the defaults; bypassHumanDetection and the screen angles stay false
		// and 0, as they do for format 1.
		if (formatID == 0) {
			this.wakeOnPresenceAttentive = WAKE_ON_PRESENCE_ATTENTIVE;
			this.wakeOnPresenceMinNoPresence = WAKE_ON_PRESENCE_MIN_NO_DEFAULT_VALUE;
			this.wakeOnPresenceUserDistance = WAKE_PRESENCE_USER_DEFAULT_VALUE;
			this.wakeOnFaceBbxDistance = WAKE_ON_FACE_BBX_SIZE_DEFAULT_VALUE;
			this.wakeOnMotionUsingIsh = WAKE_ON_MOTION_USING_ISH;
			this.livenessDetectionThreshold = LIVENESS_DETECTION_THRESHOLD_DEFAULT_VALUE;
		}
		
		// Each group only adds fields after the previous ones. Configuration bytes per format: the
		// base block is 1+4+2+2+4 = 13, format 1 adds 1+4+4+2+1+1 = 13 for 26, format 2 adds 1 for
		// 27, and format 3 adds 2+2 for 31.
		if (this._formatID >= 1) {
			int wakeOnPresenceAttentiveInt = br.readNewField("WakeOnPresenceAttentive", WAKE_ON_PRESENCE_ATTENTIVE_SIZE, false, humanPresenceConfigurationParent).value;
			this.wakeOnPresenceAttentive = (WAKE_ON_PRESENCE_ATTENTIVE_ENABLE_VALUE == wakeOnPresenceAttentiveInt);
			this.wakeOnPresenceMinNoPresence = br.readNewField("wakeOnPresenceMinNoPresence", WAKE_ON_PRESENCE_MIN_NO_PRESENCE_SIZE, false, humanPresenceConfigurationParent).value;
			this.wakeOnPresenceUserDistance = br.readNewField("wakeOnPresenceUserDistance", WAKE_ON_PRESENCE_USER_DISTANCE_SIZE, false, humanPresenceConfigurationParent).value;
			this.wakeOnFaceBbxDistance = br.readNewField("wakeOnFaceBbxDistance", WAKE_ON_FACE_BBX_SIZE, false, humanPresenceConfigurationParent).value;
			int wakeOnMotionUsingIshInt = br.readNewField("wakeOnMotionUsingIsh", WAKE_ON_MOTION_USING_ISH_SIZE, false, humanPresenceConfigurationParent).value;
			this.wakeOnMotionUsingIsh = (WAKE_ON_MOTION_USING_ISH_ENABLE_VALUE == wakeOnMotionUsingIshInt);
			this.livenessDetectionThreshold = br.readNewField("livenessDetectionThreshold", LIVENESS_DETECTION_THRESHOLD_SIZE, false, humanPresenceConfigurationParent).value;
		}
		
		// Format 2 and later add a single flag byte after the wake-on-presence group.
		if (this._formatID >= 2) {
			int bypassHumanDetectionInt = br.readNewField("bypassHumanDetection", BYPASS_HUMAN_DETECTION_SIZE, false, humanPresenceConfigurationParent).value;
			this.bypassHumanDetection = (BYPASS_HUMAN_DETECTION_ENABLE_VALUE == bypassHumanDetectionInt);
		}
		
		// Screen angles exist only from format 3; for earlier formats they keep their zero
		// defaults.
		if (this._formatID >= 3) {
			this.screenAngleLow = br.readNewField("ScreenAngleLow", SCREEN_ANGLE_LOW_FIELD_SIZE, false, humanPresenceConfigurationParent).value;
			this.screenAngleHigh = br.readNewField("ScreenAngleHigh", SCREEN_ANGLE_HIGH_FIELD_SIZE, false, humanPresenceConfigurationParent).value;
		}
		
	}
	
	@Override
	public void writeToPdt(BinWriter bw, Element parentNode) {
		
		// The base class writes its own part first, so this payload's bytes follow it.
		super.writeToPdt(bw, parentNode);
		
		// Written as a two-byte zero placeholder and then handed to addSizeCounter; every field
		// written before removeSizeCounter falls inside that bracket, so any new field must be
		// written between the two calls.
		Common.Field payloadDataLengthField = bw.writeNewField("DataLength", 2, 0, parentNode);
		
		// Booleans are converted to the 1/0 encodings up front; the bypass flag is converted
		// later, inside its own format gate.
		int wakeEnableInt = this.wakeEnable ? WAKE_ENABLE_ENABLE_VALUE : WAKE_ENABLE_DISABLE_VALUE;
		int wakeOnMotionUsingIshInt = this.wakeOnMotionUsingIsh ? WAKE_ON_MOTION_USING_ISH_ENABLE_VALUE : WAKE_ON_MOTION_USING_ISH_DISABLE_VALUE;
		int wakeOnPresenceAttentiveInt = this.wakeOnPresenceAttentive ? WAKE_ON_PRESENCE_ATTENTIVE_ENABLE_VALUE : WAKE_ON_PRESENCE_ATTENTIVE_DISABLE_VALUE;
		
		bw.addSizeCounter(payloadDataLengthField);

		// FormatId and Version are one byte each and come before the grouping element, inside the
		// counted span.
		bw.writeNewField("FormatId", 1, _formatID, parentNode);
		bw.writeNewField("Version", 1, _version, parentNode);
			
		Element humanPresenceConfigurationParent = bw.writeNewField("HumanPresenceConfiguration", parentNode).xmlElement;
		
		bw.writeNewField("WakeEnable", WAKE_ENABLE_FIELD_SIZE, wakeEnableInt, humanPresenceConfigurationParent);
		bw.writeNewField("WakeDistance", WAKE_DISTANCE_FIELD_SIZE, this.wakeDistance, humanPresenceConfigurationParent);
		bw.writeNewField("HingeAngleLow", HINGE_LOW_FIELD_SIZE, this.hingeAngleLow, humanPresenceConfigurationParent);
		bw.writeNewField("HingeAngleHigh", HINGE_HIGH_FIELD_SIZE, this.hingeAngleHigh, humanPresenceConfigurationParent);
		bw.writeNewField("PlmModeID", PLM_MODE_ID_FIELD_SIZE, this.plmModeId, humanPresenceConfigurationParent);
		// These gates must match the parser's exactly, field for field and in order; any mismatch
		// shifts every later field for the reader.
		if (this._formatID >= 1) {
		bw.writeNewField("WakeOnPresenceAttentive", WAKE_ON_PRESENCE_ATTENTIVE_SIZE, wakeOnPresenceAttentiveInt, humanPresenceConfigurationParent);
		bw.writeNewField("wakeOnPresenceMinNoPresence", WAKE_ON_PRESENCE_MIN_NO_PRESENCE_SIZE, this.wakeOnPresenceMinNoPresence, humanPresenceConfigurationParent);
		bw.writeNewField("wakeOnPresenceUserDistance", WAKE_ON_PRESENCE_USER_DISTANCE_SIZE, this.wakeOnPresenceUserDistance, humanPresenceConfigurationParent);
		bw.writeNewField("wakeOnFaceBbxDistance", WAKE_ON_FACE_BBX_SIZE, this.wakeOnFaceBbxDistance, humanPresenceConfigurationParent);
		bw.writeNewField("wakeOnMotionUsingIsh", WAKE_ON_MOTION_USING_ISH_SIZE, wakeOnMotionUsingIshInt, humanPresenceConfigurationParent);
		bw.writeNewField("livenessDetectionThreshold", LIVENESS_DETECTION_THRESHOLD_SIZE, this.livenessDetectionThreshold, humanPresenceConfigurationParent);
		}

		if (this._formatID >= 2) {
			int bypassHumanDetectionInt = this.bypassHumanDetection ? BYPASS_HUMAN_DETECTION_ENABLE_VALUE : BYPASS_HUMAN_DETECTION_DISABLE_VALUE;
			bw.writeNewField("bypassHumanDetection", BYPASS_HUMAN_DETECTION_SIZE, bypassHumanDetectionInt, humanPresenceConfigurationParent);
		}
		
		if (this._formatID >= 3) {
			bw.writeNewField("ScreenAngleLow", SCREEN_ANGLE_LOW_FIELD_SIZE, this.screenAngleLow, humanPresenceConfigurationParent);
			bw.writeNewField("ScreenAngleHigh", SCREEN_ANGLE_HIGH_FIELD_SIZE, this.screenAngleHigh, humanPresenceConfigurationParent);
		}
		
		// Must stay after the last field write so that the counted span ends with the final field.
		bw.removeSizeCounter(payloadDataLengthField);
	}

	/**
	 * Plain accessors; the parsing constructor and writeToPdt use the public fields directly, not
	 * these methods.
	 */
	public boolean isWakeEnable() {
		return wakeEnable;
	}

	public void setWakeEnable(boolean wakeEnable) {
		this.wakeEnable = wakeEnable;
	}

	public int getWakeDistance() {
		return wakeDistance;
	}

	public void setWakeDistance(int wakeDistance) {
		this.wakeDistance = wakeDistance;
	}

	public int getHingeAngleLow() {
		return hingeAngleLow;
	}

	public void setHingeAngleLow(int hingeAngleLow) {
		this.hingeAngleLow = hingeAngleLow;
	}

	public int getHingeAngleHigh() {
		return hingeAngleHigh;
	}

	public void setHingeAngleHigh(int hingeAngleHigh) {
		this.hingeAngleHigh = hingeAngleHigh;
	}

	public int getPlmModeId() {
		return plmModeId;
	}

	public void setPlmModeId(int plmModeId) {
		this.plmModeId = plmModeId;
	}

	@Override
	public void checkValidity(Validator validator, Sensor containingSensor) {
	
	}

	/**
	 * Returns an independent copy built by the copy constructor, keeping the format id and
	 * version.
	 */
	@Override
	public ConfigurationPayload clone() {		
		return new HumanPresenceConfigurationPayload(this);
	}

	@Override
	public String getConfigurationFormatString() {
		return CONFIGURATION_FORMAT_STRING;
	}

	@Override
	public String getConfigurationDataString() {
		// An empty string is returned for every instance, whatever the field values.
		return "";
	}

	public int getFormatID() {
		return _formatID;
	}

	/**
	 * No range check is made here; a lower id makes writeToPdt drop the later groups, and a higher
	 * one makes it emit fields that hold whatever was set, or zero or false if nothing was.
	 */
	public void setFormatID(int _formatID) {
		this._formatID = _formatID;
	}

	public int getVersion() {
		return _version;
	}

	public void setVersion(int _version) {
		this._version = _version;
	}

	/**
	 * The bypass flag and the screen angles are private and reached only through these accessors,
	 * unlike the public wake fields.
	 */
	public boolean isBypassHumanDetection() {
		return bypassHumanDetection;
	}

	public void setBypassHumanDetection(boolean bypassHumanDetection) {
		this.bypassHumanDetection = bypassHumanDetection;
	}

	public int getScreenAngleLow() {
		return screenAngleLow;
	}

	public void setScreenAngleLow(int screenAngleLow) {
		this.screenAngleLow = screenAngleLow;
	}

	public int getScreenAngleHigh() {
		return screenAngleHigh;
	}

	public void setScreenAngleHigh(int screenAngleHigh) {
		this.screenAngleHigh = screenAngleHigh;
	}

}
