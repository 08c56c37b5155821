/*
 * Holds the calibrated-accelerometer values it keeps (noise, sensor-in-base flag, lid angle),
 * reads them from a binary reader into an XML element, and writes them back in the same order.
 * Reading first requires the shared DataStore to report a PDT format version of at least 4, then
 * rejects format IDs above 1. Both accepted format IDs use one body layout. Scale factor, offsets
 * and per-axis scales are read but not stored, and are written back with fixed defaults, so a
 * read-then-write round trip resets them.
 */
package galveRen.payloads.calibrations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.DataStore;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

/** Calibrated accelerometer calibration payload class that includes further calibrated accelerometer calibration fields. */
public class VirtualAcclCalibrationPayload extends AgmVirtualCalibrationPayload
{
    public static final int    CALIBRATION_TYPE       = 2;
    public static final String CALIBRATION_FORMAT_STRING = "Calibrated Accelerometer Calibration";
    private static final String CALIBRATION_DATA_STRING  = "Relevant data";

    // Minimal PDT format version in which this calibration is supported.
    public static final int MINIMAL_PDT_FORMAT_VERSION = 4;

    /** Default calibration format ID. */
    public static final int LATEST_FORMAT_ID = 1;

    /**
     * Noise value used until a reading constructor or setWhiteNoise replaces it.
     */
    private static final int NOISE_DEFAULT_VALUE = 8000;

    /**
     * Fixed values written for the fields this class reads but does not keep; the arrays are
     * indexed X, Y, Z.
     */
    private static final int SCALE_FACTOR_DEFAULT_VALUE = 1;
    private static final int[] OFFSET_DEFAULT_VALUE = { 0, 0, 0 };
    private static final int[] SCALE_DEFAULT_VALUE = { 1, 1, 1 };

    private int _formatID = LATEST_FORMAT_ID;
    private int _version;
    /**
     * Stored as the raw byte read from the body; getSensorInBase treats only 1 as true.
     */
    private int _sensorInBase;
    private int _lidAngle;
    private int _noise = NOISE_DEFAULT_VALUE;

    public VirtualAcclCalibrationPayload()
    {
        super();
    }

    public VirtualAcclCalibrationPayload(VirtualAcclCalibrationPayload other)
    {
        // Copies the five stored fields, since the dropped scale and offset fields have no state
        // here to copy.
        super(other);
        this._formatID = other._formatID;
        this._version = other._version;
        this._sensorInBase = other._sensorInBase;
        this._lidAngle = other._lidAngle;
        this._noise = other._noise;
    }

    public VirtualAcclCalibrationPayload(int formatId, final BinReader reader, final Node payloadXmlNode)
        throws FeatureNotSupportedYetException
    {
        super(payloadXmlNode);

        // Runs before the format check, so an older PDT format raises
        // UnsupportedOperationException even for a valid format ID, and no byte is read.
        checkPdtFormat();

        _formatID = formatId;
        // Format IDs above 1 throw, e.g. 2; a format ID of 0 or below passes and reads the same
        // layout as 1.
        if (_formatID > LATEST_FORMAT_ID) {
            // data format not recognized, return with exception
            throw new FeatureNotSupportedYetException(this);
        }

        _version = reader.readNewField("Version", 1, false, payloadXmlNode).value;

        // All body fields below are children of this element, while Version stays on the payload
        // node.
        Element virtualAcclCalibrationElement = reader.readNewField("VirtualAcclCalibration", payloadXmlNode).xmlElement;

        // Read VirtualAcclCalibrationData
        _noise = reader.readNewField("Noise", 4, false, virtualAcclCalibrationElement).value;
        // Body order is Noise (4 bytes), SensorInBase (1), LidAngle (2), then the dropped fields;
        // writeToPdt must keep the same sizes and order.
        _sensorInBase = reader.readNewField("SensorInBase", 1, false, virtualAcclCalibrationElement).value;
        _lidAngle = reader.readNewField("LidAngle", 2, false, virtualAcclCalibrationElement).value;
        // Read only to move past them; their values are discarded, e.g. an OffsetX of 12 is lost
        // and later written as 0.
        reader.readNewField("ScaleFactor", 2, false, virtualAcclCalibrationElement);
        reader.readNewField("OffsetX", 4, false, virtualAcclCalibrationElement);
        reader.readNewField("OffsetY", 4, false, virtualAcclCalibrationElement);
        reader.readNewField("OffsetZ", 4, false, virtualAcclCalibrationElement);
        reader.readNewField("ScaleX", 2, false, virtualAcclCalibrationElement);
        reader.readNewField("ScaleY", 2, false, virtualAcclCalibrationElement);
        reader.readNewField("ScaleZ", 2, false, virtualAcclCalibrationElement);
    }

    @Override
    public boolean equals(Object obj)
    {
        if ( (obj == null) || (!(obj instanceof VirtualAcclCalibrationPayload))) {
            return false;
        }

        VirtualAcclCalibrationPayload other = (VirtualAcclCalibrationPayload) obj;
        // Compares the five stored fields, so payloads read with different scale or offset bytes
        // still count as equal.
        if (this._formatID != other._formatID ||
            this._version != other._version ||
            this._sensorInBase != other._sensorInBase ||
            this._lidAngle != other._lidAngle ||
            this._noise != other._noise) {
            return false;
        }

        return true;
    }

    @Override
    public VirtualAcclCalibrationPayload clone()
    {
        return new VirtualAcclCalibrationPayload(this);
    }

    private void checkPdtFormat()
    {
        // Reads the version from the shared DataStore singleton, so the result depends on whatever
        // version it holds when this payload is read.
        if( DataStore.getInstance().getPdtFormatVersion() < MINIMAL_PDT_FORMAT_VERSION ) {
            throw new UnsupportedOperationException( "The 'Calibrated Accelerometer Calibration' calibration is supported in PDT format version "
                                                     + MINIMAL_PDT_FORMAT_VERSION + " and above." );
        }
    }

	@Override
	public void writeToPdt(final BinWriter writer, final Element parent) 
	{
    	super.writeToPdt(writer, parent);
    	// Write Payload
        Common.Field payloadDataLen = writer.writeNewField("DataLength", 2, 0, parent); // datasize is unknown at the start
        // DataLength is written as 0 at first. The writer counts it as a size field from here
        // until removeSizeCounter, so all body fields must be written in between.
        writer.addSizeCounter(payloadDataLen);
        writer.writeNewField("FormatId", 1, _formatID, parent);
        writer.writeNewField("Version", 1, _version, parent);	

        Element virtualAcclCalibrationElement = writer.writeNewField("VirtualAcclCalibration", parent).xmlElement;

        // Write VirtualAcclCalibrationData
        writer.writeNewField("Noise", 4, _noise, virtualAcclCalibrationElement);
        writer.writeNewField("SensorInBase", 1, _sensorInBase, virtualAcclCalibrationElement);
        writer.writeNewField("LidAngle", 2, _lidAngle, virtualAcclCalibrationElement);

        // The following fields are not kept in this payload;
        // they are written with default values.
        writer.writeNewField("ScaleFactor", 2, SCALE_FACTOR_DEFAULT_VALUE, virtualAcclCalibrationElement );
        // Writes the defaults, e.g. offsets 0, 0, 0 and scales 1, 1, 1, in the same sizes the
        // reader consumed.
        writer.writeNewField("OffsetX", 4, OFFSET_DEFAULT_VALUE[0], virtualAcclCalibrationElement );
        writer.writeNewField("OffsetY", 4, OFFSET_DEFAULT_VALUE[1], virtualAcclCalibrationElement );
        writer.writeNewField("OffsetZ", 4, OFFSET_DEFAULT_VALUE[2], virtualAcclCalibrationElement );
        writer.writeNewField("ScaleX", 2, SCALE_DEFAULT_VALUE[0], virtualAcclCalibrationElement );
        writer.writeNewField("ScaleY", 2, SCALE_DEFAULT_VALUE[1], virtualAcclCalibrationElement );
        writer.writeNewField("ScaleZ", 2, SCALE_DEFAULT_VALUE[2], virtualAcclCalibrationElement );
        
    	writer.removeSizeCounter(payloadDataLen);	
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
	public int getFormatID()
	{
		return _formatID;
	}
	
	@Override
	public void setFormatID(int formatID)
	{
	    _formatID = formatID;
	}

	@Override
	public int getVersion()
	{
		return _version;
	}
	
	@Override
	public void setVersion(int version)
	{
	    _version = version;
	}

    @Override
    public boolean getSensorInBase()
    {
        // Only a stored 1 gives true, so a read byte of 2 gives false.
        return _sensorInBase == 1;
    }

    @Override
    public void setSensorInBase(boolean sensorInBase)
    {
        // Normalises the value to 0 or 1, so after a set the byte written is always one of those.
        _sensorInBase = sensorInBase ? 1 : 0;
    }

	@Override
	public int getLidAngle()
	{
	    return _lidAngle;
	}

	@Override
	public void setLidAngle(int lidAngle)
	{
	    _lidAngle = lidAngle;
	}

    @Override
	public void setWhiteNoise(int whiteNoise)
	{
		// Sets the value written as the four-byte Noise field.
		_noise = whiteNoise;
	}

    @Override
    public void checkValidity(Validator validator, Sensor sensor)
	{
	}

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }
}
