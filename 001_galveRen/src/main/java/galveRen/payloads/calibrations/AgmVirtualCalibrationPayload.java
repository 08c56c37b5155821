/*
 * Abstract base for motion-sensor calibration payloads that declares accessors for format ID,
 * version, sensor placement, lid angle and white noise but holds no fields, leaving storage to
 * subclasses; construction and PDT writing pass straight to CalibrationPayload.
 */
package galveRen.payloads.calibrations;

import binTools.BinWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.DataStore;

public abstract class AgmVirtualCalibrationPayload extends CalibrationPayload
{
    public static final int MINIMAL_PDT_FORMAT_VERSION = 4;  // Minimal PDT format version for this calibration format
    public  static final String CALIBRATION_FORMAT_STRING = "Calibrated Motion Sensor Calibration";

    public AgmVirtualCalibrationPayload(){ }

    /**
     * Only the superclass state is copied, since this class holds no fields of its own.
     */
    public AgmVirtualCalibrationPayload(AgmVirtualCalibrationPayload other)
    {
        super(other);
    }

    public AgmVirtualCalibrationPayload(Node payloadXmlNode)
    {
        super(payloadXmlNode);
    }

    @Override
    public void writeToPdt(BinWriter writer, Element parent)
    {
        super.writeToPdt(writer, parent);
    }

    /**
     * Parses the WhiteNoise child's text with Integer.valueOf, so non-numeric text throws
     * NumberFormatException; only white noise is set here.
     */
    public void setDataFromXalibrationXML(Element calibrationData)
    {
        setWhiteNoise(Integer.valueOf(DataStore.getChildNodeByName(calibrationData, "WhiteNoise").getTextContent()));
    }

    /**
     * Redeclared abstract so each concrete subclass must supply its own format string.
     */
    @Override
    public abstract String getCalibrationFormatString();

    //--------------------------------------------------------------------------------
    //                                    Accessors
    //--------------------------------------------------------------------------------

    public abstract int getFormatID();

    public abstract void setFormatID(int formatId);

    public abstract int getVersion();

    public abstract void setVersion(int version);

    public abstract boolean getSensorInBase();

    public abstract void setSensorInBase(boolean sensorInBase);

    public abstract int getLidAngle();

    public abstract void setLidAngle(int lidAngle);

    public abstract void setWhiteNoise(int whiteNoise);
}
