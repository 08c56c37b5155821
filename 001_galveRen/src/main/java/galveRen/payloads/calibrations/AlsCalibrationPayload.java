/*
 * Holds an ambient-light calibration table of brightness/lux steps and converts it between the PDT
 * binary stream with its XML mirror and a calibration XML element. Format 1 adds a scale factor, a
 * divider and optional vendor bytes to the steps. The reading constructor picks readFormatVersion0
 * or readFormatVersion1 from the format id, and both share readSteps; writeToPdt mirrors this with
 * appendFormatV0Content or appendFormatV1Content. The format a new payload gets depends on the PDT
 * format version held by the DataStore singleton, through getLatestFormatVersion. Scale factor
 * over divider encodes a fractional multiplier, read and set through getMultiplier and
 * setMultiplier.
 */
package galveRen.payloads.calibrations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import galveRen.CalibrationParser;
import galveRen.DataStore;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class AlsCalibrationPayload extends CalibrationPayload
{
    /**
     * Hides CalibrationPayload.CALIBRATION_TYPE (0) inside this class, so unqualified uses of
     * CALIBRATION_TYPE here see 1.
     */
    public static final int CALIBRATION_TYPE = 1;
    public  static final String CALIBRATION_FORMAT_STRING = "Intel Ambient Light Calibration";
    private static final String CALIBRATION_DATA_STRING = "Relevant data";

    public static final int LATEST_FORMAT = 1;
    private static final int NUM_OF_STEPS_FIELD_SIZE = 1;
    public static final int MIN_NUMBER_OF_STEPS = 3;
    /**
     * Largest count a one-byte NumOfSteps field can hold: 2^8 - 1 = 255.
     */
    public static final int MAX_NUMBER_OF_STEPS = (int)Math.pow(2, 8 * NUM_OF_STEPS_FIELD_SIZE) - 1;
    /**
     * Format 0 is the ALS format paired with PDT format version 1. Format 1 is only read, or
     * chosen as the latest, when the PDT format version is at least 2.
     */
    private static final int LAST_ALS_FORMAT_FOR_PDT_FORMAT_VERSION1 = 0;
    private static final int MIN_PDT_FORMAT_VERSION_FOR_ALS_FORMAT1 = 2;
    public static final int SCALE_FACTOR_FIELD_SIZE = 2;
    /**
     * 2^16 - 1 = 65535, the ceiling setMultiplier checks before it uses the fixed divider.
     */
    public static final int SCALE_FACTOR_MAX_VALUE = (int)Math.pow(2, 8 * SCALE_FACTOR_FIELD_SIZE) - 1;
    private static final int DIVIDER_FIELD_SIZE = 1;
    /**
     * Fixed divider used by setMultiplier, which gives the multiplier a resolution of 1/255.
     */
    private static final int DIVIDER_FOR_MULTIPLIER_CALCULATION = 255;
    private static final int LUX_FIELD_SIZE = 2;
    private static final int BRIGHTNESS_FIELD_SIZE = 2;

    //--------------------------------------------------------------------------------
    //                                     Classes
    //--------------------------------------------------------------------------------

    public static class Step
    {
        /**
         * Each step is written as two 2-byte fields in both formats, brightness first and then
         * lux.
         */
        public int _brightnessPercent;
        public int _luxValue;

        @Override
        public boolean equals(Object obj)
        {
            if ((obj == null) || !(obj instanceof Step))
            {
                return false;
            }

            Step other = (Step)obj;
            // Two steps are equal when both values match, which lets the payload's list comparison
            // in equals work element by element.
            return _brightnessPercent == other._brightnessPercent && _luxValue == other._luxValue;
        }

        @Override
        public int hashCode()
        {
            return super.hashCode(); // WARNING: if the 'equals()' method is overriden, 'hashCode()' must be overriden as well
        }
    }

    //--------------------------------------------------------------------------------
    //                                     Members
    //--------------------------------------------------------------------------------

    private int _formatID;
    private int _version;
    private int _scaleFactor;
    private int _divider;
    /**
     * Order matters: steps are written in list order and numbered Step1, Step2, ... in the XML
     * mirror.
     */
    private ArrayList<Step> _steps;
    private ArrayList<Byte> _vendorDefinedData; // This field is for format version 1 only

    //--------------------------------------------------------------------------------
    //                                   Constructors
    //--------------------------------------------------------------------------------

    public AlsCalibrationPayload()
    {
        // The default format is chosen at construction from the current PDT format version;
        // changing that version later does not update it.
        _formatID = getLatestFormatVersion();
        _version = 0;
        _scaleFactor = 1;
        _divider = 1;
        _steps = new ArrayList<AlsCalibrationPayload.Step>();
        _vendorDefinedData = new ArrayList<Byte>();
    }

    public AlsCalibrationPayload(AlsCalibrationPayload other)
    {
        // Fields are first reset to defaults and then overwritten by copyContent.
        super(other);
        _formatID = getLatestFormatVersion();
        _version = 0;
        _scaleFactor = 1;
        _divider = 1;
        _steps = new ArrayList<AlsCalibrationPayload.Step>();
        _vendorDefinedData = new ArrayList<Byte>();
        copyContent(other);
    }

    /**
     * Copies the scalar fields and refills this payload's own lists, so adding or removing entries
     * on either list does not affect the other. The Step objects themselves are the same
     * instances, so editing a step's fields shows in both payloads.
     */
    public void copyContent(AlsCalibrationPayload other)
    {
        _formatID = other._formatID;
        _version = other._version;
        _scaleFactor = other._scaleFactor;
        _divider = other._divider;
        _steps.clear();
        for (Step step: other._steps)
        {
            _steps.add(step);
        }
        _vendorDefinedData.clear();
        for (Byte value: other._vendorDefinedData)
        {
            _vendorDefinedData.add(value);
        }
    }

    /**
     * Expects the reader to be positioned at the Version field, with the format id already read
     * and passed in. dataLength is the payload's length value: format 0 derives its step count
     * from it, and format 1 uses it to detect trailing vendor data.
     */
    public AlsCalibrationPayload(int formatId, int dataLength, BinReader reader, Node payloadXmlNode)
            throws FeatureNotSupportedYetException
    {
        super(payloadXmlNode);
        _formatID = getLatestFormatVersion();
        _version = 0;
        _scaleFactor = 1;
        _divider = 1;
        _steps = new ArrayList<AlsCalibrationPayload.Step>();
        _vendorDefinedData = new ArrayList<Byte>();
        // Replaces the default picked above with the id taken from the stream.
        _formatID = formatId;
        _version = reader.readNewField("Version", VERSION_FIELD_SIZE, false, payloadXmlNode).value;
        // Format 0 is accepted under any PDT format version, and format 1 only from PDT version 2.
        // Format 1 under an older PDT version, or a negative id, ends in the RuntimeException. Ids
        // above 1 raise FeatureNotSupportedYetException.
        if (_formatID == LAST_ALS_FORMAT_FOR_PDT_FORMAT_VERSION1)
        {
            readFormatVersion0(dataLength, reader, payloadXmlNode);
        }
        else if ((DataStore.getInstance().getPdtFormatVersion() >= MIN_PDT_FORMAT_VERSION_FOR_ALS_FORMAT1) && (_formatID == 1))
        {
            readFormatVersion1(dataLength, reader, payloadXmlNode);
        }
        else if (_formatID <= LATEST_FORMAT)
        {
            throw new RuntimeException("The ALS calibration's format ID is not reconized for this version of the PDT format");
        }
        else
        {
            throw new FeatureNotSupportedYetException(this);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj instanceof AlsCalibrationPayload))
        {
            AlsCalibrationPayload other = (AlsCalibrationPayload)obj;
            // Lists are compared with ArrayList.equals, so steps must match in the same order and
            // vendor data byte for byte; a null list only equals another null list.
            return  ((_formatID == other._formatID) &&
                     (_version == other._version) &&
                     (_scaleFactor == other._scaleFactor) &&
                     (_divider == other._divider) &&
                     ((_steps == null && other._steps == null) ||
                      ((_steps != null) && (_steps.equals(other._steps)))) &&
                     ((_vendorDefinedData == null && other._vendorDefinedData == null) ||
                      ((_vendorDefinedData != null) && (_vendorDefinedData.equals(other._vendorDefinedData)))));
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads numOfSteps brightness/lux pairs, each under its own Step<i> XML element numbered from
     * 1, and appends them to _steps without clearing it first. A count of 0 or less reads nothing.
     */
    private void readSteps(BinReader reader, Node calibElement, int numOfSteps)
    {
        for (int i = 1; i <= numOfSteps; i++)
        {
            Element stepElement = reader.readNewField("Step" + i, calibElement).xmlElement;
            Step step = new Step();
            step._brightnessPercent = reader.readNewField("BrightnessPercent", BRIGHTNESS_FIELD_SIZE, false, stepElement).value;
            step._luxValue = reader.readNewField("LuxValue", LUX_FIELD_SIZE, false, stepElement).value;
            _steps.add(step);
        }
    }

    private void readFormatVersion0(int dataLength, BinReader reader, Node parent)
    {
        Element calibElement = reader.readNewField("AlsCalibrationV0", parent).xmlElement;
        // Format 0 has no count field, so the count comes from the length: each step takes 4 bytes
        // after the 1-byte format id and the 1-byte version. For example, dataLength 14 gives (14
        // - 1 - 1) / 4 = 3 steps, and leftover bytes from the integer division are not read here.
        int numOfSteps = (dataLength - FORMAT_ID_FIELD_SIZE - VERSION_FIELD_SIZE) / 4;
        readSteps(reader, calibElement, numOfSteps);
    }

    private void readFormatVersion1(int dataLength, BinReader reader, Node parent)
    {
        Element calibElement = reader.readNewField("AlsCalibrationV1", parent).xmlElement;
        _scaleFactor = reader.readNewField("ScaleFactor", SCALE_FACTOR_FIELD_SIZE, false, calibElement).value;
        _divider = reader.readNewField("Divider", DIVIDER_FIELD_SIZE, false, calibElement).value;
        int numOfSteps = reader.readNewField("NumOfSteps", NUM_OF_STEPS_FIELD_SIZE, false, calibElement).value;
        readSteps(reader, calibElement, numOfSteps);
        // Bytes accounted for so far are 1 + 1 + 2 + 1 + 1 plus 4 per step. For example, 3 steps
        // give 18, so a dataLength of 22 means vendor data follows.
        int size = FORMAT_ID_FIELD_SIZE + VERSION_FIELD_SIZE + SCALE_FACTOR_FIELD_SIZE + DIVIDER_FIELD_SIZE +
                   NUM_OF_STEPS_FIELD_SIZE + (numOfSteps * (LUX_FIELD_SIZE + BRIGHTNESS_FIELD_SIZE));
        if (size < dataLength)
        {
            // The vendor block is a 2-byte length followed by that many raw bytes, which are boxed
            // one by one into _vendorDefinedData.
            int vendorDefSize = reader.readNewField("VendorDefinedSize", 2, false, calibElement).value;
            byte[] venDefinedData = reader.readBytes(vendorDefSize, "VendorDefinedData", calibElement);
            for (byte b: venDefinedData)
            {
                Byte b1 = (Byte)b;
                _vendorDefinedData.add(b1);
            }
        }
    }

    @Override
    public AlsCalibrationPayload clone()
    {
        // Goes through the copy constructor, so the clone shares Step instances as copyContent
        // describes.
        return new AlsCalibrationPayload(this);
    }

    @Override
    public void writeToPdt(BinWriter writer, Element parent)
    {
        // The base header (InfoId and Reserved) comes first. Next comes a 2-byte DataLength
        // written as 0 and registered with the writer as a size counter. Everything from FormatId
        // to the end of the format content is written while that counter is active, before
        // removeSizeCounter.
        super.writeToPdt(writer, parent);
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);
        writer.addSizeCounter(payloadDataLength);

        writer.writeNewField("FormatId", FORMAT_ID_FIELD_SIZE, _formatID, parent);
        writer.writeNewField("Version", CalibrationPayload.VERSION_FIELD_SIZE, _version, parent);
        // Format ids other than 0 and 1 write only FormatId and Version.
        if (_formatID == LAST_ALS_FORMAT_FOR_PDT_FORMAT_VERSION1)
        {
            appendFormatV0Content(writer, parent);
        }
        else if (_formatID == 1)
        {
            appendFormatV1Content(writer, parent);
        }
        writer.removeSizeCounter(payloadDataLength);
    }

    private void appendFormatV0Content(BinWriter writer, Element parent)
    {
        // Format 0 writes no count, because a reader derives it from DataLength; the steps
        // therefore make up the whole body after the version.
        Element calibrationElement = writer.writeNewField("AlsCalibrationV0", parent).xmlElement;

        int i = 1;
        for (Step step: _steps)
        {
            Element stepElement = writer.writeNewField("Step" + i, calibrationElement).xmlElement;
            writer.writeNewField("BrightnessPercent", BRIGHTNESS_FIELD_SIZE, step._brightnessPercent, stepElement);
            writer.writeNewField("LuxValue", LUX_FIELD_SIZE, step._luxValue, stepElement);
            i += 1;
        }
    }

    private void appendFormatV1Content(BinWriter writer, Element parent)
    {
        Element calibrationElement = writer.writeNewField("AlsCalibrationV1", parent).xmlElement;

        writer.writeNewField("ScaleFactor", SCALE_FACTOR_FIELD_SIZE, _scaleFactor, calibrationElement);
        writer.writeNewField("Divider", DIVIDER_FIELD_SIZE, _divider, calibrationElement);
        // The count is a single byte, so it matches the list only while the list has at most
        // MAX_NUMBER_OF_STEPS entries.
        writer.writeNewField("NumOfSteps", NUM_OF_STEPS_FIELD_SIZE, _steps.size(), calibrationElement);

        int i = 1;
        for (Step step: _steps)
        {
            Element stepElement = writer.writeNewField("Step" + i, calibrationElement).xmlElement;
            writer.writeNewField("BrightnessPercent", BRIGHTNESS_FIELD_SIZE, step._brightnessPercent, stepElement);
            writer.writeNewField("LuxValue", LUX_FIELD_SIZE, step._luxValue, stepElement);
            i += 1;
        }

        // The vendor block is written only when it is non-empty, which matches the reader: it
        // expects the block only when DataLength exceeds the step data.
        if (_vendorDefinedData.size() > 0)
        {
            writer.writeNewField("VendorDefinedSize", 2, _vendorDefinedData.size(), calibrationElement);
            writer.writerBinaryField("VendorDefinedData", _vendorDefinedData, calibrationElement);
        }
    }

    /**
     * Fills the payload from a calibration XML element with a Steps child, an optional Multiplier
     * child and an optional VendorData child. Steps are always replaced; scale factor, divider and
     * vendor data keep their current values when their elements are absent.
     */
    public void setDataFromXalibrationXML(Element calibrationData)
    {
        Element dataElement = (Element)DataStore.getChildNodeByName(calibrationData, "Steps");
        try
        {
            // Only validates that the attribute holds a number
            Integer.valueOf(dataElement.getAttribute("NumOfSteps"));
        }
        catch (NumberFormatException e)
        {
            System.err.println("Invalid value for the numOfSteps attribute");
            throw e;
        }
        // Steps are cleared only after NumOfSteps parses, and the attribute's value neither limits
        // nor checks how many steps are read.
        _steps.clear();
        NodeList steps = dataElement.getChildNodes();
        for (int i = 0; i < steps.getLength(); i++)
        {
            Node node = steps.item(i);
            // Every element child of Steps is one step, whatever its name; text and comment nodes
            // are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                // -1 marks a value not found yet, so a step that lacks Lux or Scale, or has a
                // negative one, is rejected below. Children with other names are ignored, and a
                // repeated Lux or Scale keeps the last value.
                int lux = -1;
                int scale = -1;
                Element stepElement = (Element)node;
                NodeList stepValues = stepElement.getChildNodes();
                for (int j = 0; j < stepValues.getLength(); j++)
                {
                    if (stepValues.item(j).getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element valNode = (Element)stepValues.item(j);
                        String valName = valNode.getNodeName();
                        try
                        {
                            if (valName.equals("Lux"))
                            {
                                lux = Integer.valueOf(valNode.getAttribute("value"));
                            }
                            else if (valName.equals("Scale"))
                            {
                                scale = Integer.valueOf(valNode.getAttribute("value"));
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            System.err.println("Invalid values in the step");
                            throw e;
                        }
                    }
                }
                if ((lux < 0) || (scale < 0))
                {
                    System.err.println("Corrupted step");
                    throw new RuntimeException("Corrupted step");
                }
                Step step = new Step();
                // The XML Scale value is stored as the brightness percentage.
                step._brightnessPercent = scale;
                step._luxValue = lux;
                _steps.add(step);
            }
        }

        // The Multiplier element's text becomes the scale factor and its optional Divider
        // attribute the divider; an empty or missing Divider leaves _divider as it was.
        Element scaleFactorElement = (Element)DataStore.getChildNodeByName(calibrationData, "Multiplier");
        if (scaleFactorElement != null)
        {
            try
            {
                _scaleFactor = Integer.valueOf(scaleFactorElement.getTextContent());
            }
            catch (NumberFormatException e)
            {
                throw new RuntimeException("ALS calibration: Invalid multiplier value");
            }
            String divider = scaleFactorElement.getAttribute("Divider");
            if (divider != null && !divider.isEmpty())
            {
                try
                {
                    _divider = Integer.valueOf(divider);
                }
                catch (NumberFormatException e)
                {
                    throw new RuntimeException("ALS calibration: Invalid divider value");
                }
            }
        }

        try
        {
            Element vendorDataElement;
            // If the VendorData lookup itself throws, the method returns quietly with the steps
            // and multiplier already updated. Only a failure inside getBinaryData is reported as
            // corrupted vendor data.
            try
            {
                vendorDataElement = (Element)DataStore.getChildNodeByName(calibrationData, "VendorData");
            }
            catch (Exception e)
            {
                return;
            }
            if (vendorDataElement != null)
            {
                // The vendor list is replaced rather than appended to.
                this._vendorDefinedData = CalibrationParser.getBinaryData(vendorDataElement);
            }
        }
        catch (Exception e)
        {
            System.err.println("Corrupted vendor data");
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns 1 when the DataStore's PDT format version is 2 or more, otherwise 0.
     */
    public static int getLatestFormatVersion()
    {
        return (DataStore.getInstance().getPdtFormatVersion() >= MIN_PDT_FORMAT_VERSION_FOR_ALS_FORMAT1) ?  LATEST_FORMAT : LAST_ALS_FORMAT_FOR_PDT_FORMAT_VERSION1;
    }

    //--------------------------------------------------------------------------------
    //                                    Accessors
    //--------------------------------------------------------------------------------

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
        _version = version;
    }

    public int getScaleFactor()
    {
        return _scaleFactor;
    }

    public void setScaleFactor(int scaleFactor)
    {
        _scaleFactor = scaleFactor;
    }

    public int getDivider()
    {
        return _divider;
    }

    public void setDivider(int divider)
    {
        _divider = divider;
    }

    /**
     * Divides the scale factor by the divider as a double, and a divider of 0 returns the scale
     * factor alone. For example, 383 / 255 gives about 1.502.
     */
    public double getMultiplier()
    {
        return _divider != 0 ? ((double)_scaleFactor) / _divider : _scaleFactor;
    }

    /**
     * Stores the value as scale factor over divider 255 when value * 255 rounds to at most 65535.
     * For example, 1.5 gives round(382.5) = 383 with divider 255. 300 gives 76500, which is too
     * large, so it stores 300 with divider 1 and drops any fraction.
     */
    public void setMultiplier(double value)
    {
        int calculatedScaleFactor = (int)Math.round(value * DIVIDER_FOR_MULTIPLIER_CALCULATION);
        if (calculatedScaleFactor > SCALE_FACTOR_MAX_VALUE)
        {
            // Too large for the fixed divider: store the rounded value itself with a divider of 1
            _scaleFactor = (int)Math.round(value);
            _divider = 1;
        }
        else
        {
            _scaleFactor = calculatedScaleFactor;
            _divider = DIVIDER_FOR_MULTIPLIER_CALCULATION;
        }
    }

    /**
     * Returns the live list, so a caller's edits change this payload directly; setSteps likewise
     * keeps the list it is given rather than copying it.
     */
    public ArrayList<Step> getSteps()
    {
        return _steps;
    }

    public void setSteps(ArrayList<Step> steps)
    {
        _steps = steps;
    }

    public ArrayList<Byte> getVendorDefinedData()
    {
        return _vendorDefinedData;
    }

    public void setVendorDefinedData(ArrayList<Byte> vendorDefinedData)
    {
        _vendorDefinedData = vendorDefinedData;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor)
    {
    }

    @Override
    public int hashCode()
    {
        return super.hashCode(); // WARNING: if the 'equals()' method is overriden, 'hashCode()' must be overriden as well
    }
}
