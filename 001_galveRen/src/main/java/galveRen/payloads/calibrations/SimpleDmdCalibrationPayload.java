/*
 * Holds one calibration's settings. It reads them from a binary reader while filling a matching
 * XML element, and writes them back through a binary writer in the same field order. The format ID
 * given at read time decides the body layout: format 0 carries a slope threshold, an enter
 * duration, two reserved bytes and a median-filter flag, while format 1 carries only a noise
 * threshold. Fields the chosen layout does not carry keep their defaults, and clone and equals
 * work on the six stored fields.
 */
package galveRen.payloads.calibrations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

/** Simple DMD calibration payload class. */
public class SimpleDmdCalibrationPayload extends CalibrationPayload
{
    public static final int    CALIBRATION_TYPE       = 6;
    public static final String CALIBRATION_FORMAT_STRING = "Simple DMD Calibration";
    private static final String CALIBRATION_DATA_STRING  = "Relevant data";

    /** Default calibration format ID. */
    public static final int LATEST_FORMAT_ID = 1;

    /**
     * Defaults are set at construction; a reading constructor overwrites only the fields its
     * format carries, so format 1 leaves the slope threshold at 30.
     */
    public static final int SLOPE_THRESHOLD_DEFAULT_VALUE = 30;
    public static final int ENTER_DURATION_DEFAULT_VALUE = 5000;
    public static final boolean DISABLE_MEDIAN_FILTER_DEFAULT_VALUE = false;
    public static final int NOISE_THRESHOLD_DEFAULT_VALUE = 3;

    /**
     * Selects the body layout in both the reading constructor and writeToPdt; a value other than 0
     * or 1 writes no body fields.
     */
    private int _formatID = LATEST_FORMAT_ID;
    private int _version = 0;
    private int _slopeThreshold = SLOPE_THRESHOLD_DEFAULT_VALUE;
    private int _enterDuration = ENTER_DURATION_DEFAULT_VALUE;
    private boolean _disableMedianFilter = DISABLE_MEDIAN_FILTER_DEFAULT_VALUE;
    private int _noiseThreshold = NOISE_THRESHOLD_DEFAULT_VALUE;

	public int getFormatID()
    {
        return _formatID;
    }

    public void setFormatID(int formatID)
    {
        _formatID = formatID;
    }

    public int getVersion()
    {
        return _version;
    }

    public void setVersion(int version)
    {
        this._version = version;
    }

    public int get_slopeThreshold() {
		return _slopeThreshold;
	}

	public void set_slopeThreshold(int _slopeThreshold) {
		this._slopeThreshold = _slopeThreshold;
	}

	public int get_enterDuration() {
		return _enterDuration;
	}

	public void set_enterDuration(int _enterDuration) {
		this._enterDuration = _enterDuration;
	}

	public boolean is_disableMedianFilter() {
		return _disableMedianFilter;
	}

	public void set_disableMedianFilter(boolean _disableMedianFilter) {
		this._disableMedianFilter = _disableMedianFilter;
	}

	public int get_noiseThreshold() {
		return _noiseThreshold;
	}

	public void set_noiseThreshold(int _noiseThreshold) {
		this._noiseThreshold = _noiseThreshold;
	}

	public SimpleDmdCalibrationPayload()
    {
        super();
    }

    /**
     * Copies all six stored fields after the superclass copy, and clone relies on this.
     */
    public SimpleDmdCalibrationPayload(SimpleDmdCalibrationPayload other)
    {
        super(other);
        this._formatID = other._formatID;
        this._version = other._version;
        this._slopeThreshold = other._slopeThreshold;
        this._enterDuration = other._enterDuration;
        this._disableMedianFilter = other._disableMedianFilter;
        _noiseThreshold = other._noiseThreshold;
    }

    public SimpleDmdCalibrationPayload(int formatId, final BinReader reader, final Node payloadXmlNode)
        throws FeatureNotSupportedYetException
    {
        super(payloadXmlNode);

        _formatID = formatId;
        // The format ID is rejected before this constructor reads any byte, e.g. a format ID of 2
        // throws, while 0 and 1 pass.
        if (_formatID > LATEST_FORMAT_ID) {
            // data format not recognized, return with exception
            throw new FeatureNotSupportedYetException(this);
        }

        // The one-byte version comes before the calibration element, matching the order writeToPdt
        // uses.
        _version = reader.readNewField("Version", 1, false, payloadXmlNode).value;

        Element calibration = reader.readNewField("SimpleDmdCalibration", payloadXmlNode).xmlElement;

        // Read SimpleDmdCalibrationData
        if (_formatID == 0) {
            _slopeThreshold = reader.readNewField("SlopeThreshold", 2, false, calibration).value;
            _enterDuration = reader.readNewField("EnterDuration", 2, false, calibration).value;
            // The two reserved bytes are read and dropped so that the next read takes the
            // median-filter flag.
            reader.readNewField("Reserved", 2, false, calibration); // 2 rsvd bytes
            // Only a stored value of exactly 1 enables the flag; 0, 2 or any other value gives
            // false.
            _disableMedianFilter = reader.readNewField("DisableMedianFilter", 1, false, calibration).value == 1 ? true : false;
        } else if (_formatID == 1) {
            // Format 1 reads just the two-byte noise threshold; a negative format ID matches
            // neither branch and reads no body.
            _noiseThreshold = reader.readNewField("NoiseThreshold", 2, false, calibration).value;
        }
    }

    @Override
    public void writeToPdt(final BinWriter writer, final Element parent) 
    {	
    	super.writeToPdt(writer, parent);
    	// Write Payload
        Common.Field payloadDataLen = writer.writeNewField("DataLength", 2, 0, parent); // datasize is unknown at the start
        // DataLength is written as 0 because the size is not known yet. It is registered as a size
        // counter here and released after the last body field, so every body field must be written
        // between these two calls.
        writer.addSizeCounter(payloadDataLen);
        writer.writeNewField("FormatId", 1, _formatID, parent);
        writer.writeNewField("Version", 1, _version, parent);	
        Element calibration = writer.writeNewField("SimpleDmdCalibration", parent).xmlElement;

        // Write SimpleDmdCalibrationData
        if (_formatID == 0) {
            writer.writeNewField("SlopeThreshold", 2, _slopeThreshold, calibration);
            writer.writeNewField("EnterDuration", 2, _enterDuration, calibration);
            // Reserved bytes are always written as zero, whatever was read.
            writer.writeNewField("Reserved", 2, 0x00, calibration); // 2 rsvd bytes
            writer.writeNewField("DisableMedianFilter", 1, _disableMedianFilter ? 1 : 0, calibration);
        } else if (_formatID == 1) {
            // Mirrors the reader: any change to this layout must also be made in the constructor,
            // or a written payload no longer reads back.
            writer.writeNewField("NoiseThreshold", 2, _noiseThreshold, calibration);
        }

    	writer.removeSizeCounter(payloadDataLen);	
    }

    @Override
    public SimpleDmdCalibrationPayload clone()
    {
        return new SimpleDmdCalibrationPayload(this);
    }

    @Override
    public boolean equals(Object obj)
    {

        if ( (obj == null) || (!(obj instanceof SimpleDmdCalibrationPayload))) {
            return false;
        }

        SimpleDmdCalibrationPayload other = (SimpleDmdCalibrationPayload) obj;

        // Compares only the six fields this class stores.
        if (this._formatID != other._formatID ||
            this._version != other._version ||
            this._slopeThreshold != other._slopeThreshold ||
            this._enterDuration != other._enterDuration ||
            this._disableMedianFilter != other._disableMedianFilter ||
            this._noiseThreshold != other._noiseThreshold) {
            return false;
        }

        return true;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor) 
	{ 
	}
    
	@Override
	public String getCalibrationFormatString() 
	{
		return CALIBRATION_FORMAT_STRING;
	}

    @Override
    public String getCalibrationDataString()
    {
        return CALIBRATION_DATA_STRING;
    }

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
