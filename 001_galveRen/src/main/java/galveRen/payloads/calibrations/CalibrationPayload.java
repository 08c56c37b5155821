/*
 * Serves as the base for calibration payloads: it writes the two-byte header they share and looks
 * up which calibration and configuration formats apply to a sensor, using a definitions XML file.
 * The definitions document is parsed on the first lookup and kept in a static field for later
 * calls. A lookup returns (data type, format) pairs whose entries match the sensor's type, its
 * physical and calibrated flags, its model id, the PDT format version from the DataStore and an
 * optional format-id filter. Every successful lookup ends with the custom calibration entry.
 */
package galveRen.payloads.calibrations;

import binTools.BinWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import galveRen.DataStore;
import galveRen.Luid;
import galveRen.payloads.Payload;

public abstract class CalibrationPayload implements Payload
{
    public static final int INFO_ID = 2;
    public static final int FORMAT_ID_FIELD_SIZE = 1;

    /**
     * One lookup result: dataType is CALIBRATION_TYPE or CONFIGURATION_TYPE, and format is the
     * format number taken from a definition entry's text.
     */
    public static class PayloadFormatInfo{
        public int dataType;
        public int format;
        public PayloadFormatInfo(int dataType,int format){
            this.dataType = dataType;
            this.format = format;
        }
    }

    /**
     * Maximum value of a format id
     */
    public static final int FORMAT_ID_MAX_VALUE = (int)Math.pow(2, 8 * FORMAT_ID_FIELD_SIZE) - 1;
    /**
     * The format id and the version are both one-byte fields, so each caps at 2^8 - 1 = 255.
     */
    public static final int VERSION_FIELD_SIZE = 1;
    public static final int VERSION_MAX_VALUE = (int)Math.pow(2, 8 * VERSION_FIELD_SIZE) - 1;
    public static final int CUSTOM_RANGE_MIN_FORMATID = 128;
    /**
     * Data types stored in PayloadFormatInfo, picked from each section's type attribute.
     */
    public static final int CALIBRATION_TYPE = 0;
    public static final int CONFIGURATION_TYPE = 1;

    //--------------------------------------------------------------------------------
    //                                     Members
    //--------------------------------------------------------------------------------

    private static Document _calibrationDefFile = null;

    //--------------------------------------------------------------------------------
    //                                   Constructors
    //--------------------------------------------------------------------------------

    public CalibrationPayload()
    {
    }

    /**
     * The base keeps no instance state, so these constructors do nothing; subclass copy and parse
     * constructors chain to them.
     */
    public CalibrationPayload(CalibrationPayload other)
    {
    }

    public CalibrationPayload(Node payloadXmlNode)
    {
    }

    @Override
    public abstract CalibrationPayload clone();

    @Override
    public void writeToPdt(BinWriter writer, Element parent)
    {
        // Every payload starts with InfoId set to INFO_ID followed by one zero padding byte;
        // AlsCalibrationPayload calls this before writing its DataLength.
        writer.writeNewField("InfoId", 1, INFO_ID, parent);
        writer.writeNewField("Reserved", 1, 0, parent); // Padding
    }

    /**
     * A negative formatId means no filter, so every matching format is returned; for example, -1
     * passes a null list on.
     */
    public static List<PayloadFormatInfo> getCalibrationType(Luid luid, int formatId, boolean ignorePdtFormat)
    {
        List<Integer> supportedFormatIds = null;
        if (formatId >= 0)
        {
            supportedFormatIds = new ArrayList<Integer>();
            supportedFormatIds.add(formatId);
        }
        return getCalibrationType(luid, supportedFormatIds, ignorePdtFormat);
    }

    public static List<PayloadFormatInfo> getCalibrationType(Luid luid, List<Integer> supportedFormatIds, boolean ignorePdtFormat)
    {
        List<PayloadFormatInfo> res = new ArrayList<PayloadFormatInfo>();

        try
        {
            // The definitions file is read from the working directory on the first call and
            // cached. A failed parse leaves the cache null, so the next call tries again.
            if (_calibrationDefFile == null)
            {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // External entities and entity-reference expansion are turned off for this parser.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                File srcXmlFile = new File("calibration_definitions.xml");
                _calibrationDefFile = dBuilder.parse(srcXmlFile);
            }
            Element rootElement = _calibrationDefFile.getDocumentElement();
            // The root element must be named ish. Each element child of it is a section typed
            // Calibrations or Configurations, and any other type aborts the whole lookup.
            if (!rootElement.getNodeName().equals("ish"))
            {
                throw new Exception("Currupted calibration definitions XML file");
            }
            NodeList sections = rootElement.getChildNodes();
            for (int i = 0; i < sections.getLength(); i++)
            {
                Node section = sections.item(i);
                if (section instanceof Element)
                {
                    Element sectionElement = (Element)section;
                    String sectionName = sectionElement.getAttribute("type");
                    int dataType;
                    if (sectionName.equals("Calibrations"))
                    {
                        dataType = CALIBRATION_TYPE;
                    }
                    else if (sectionName.equals("Configurations"))
                    {
                        dataType = CONFIGURATION_TYPE;
                    }
                    else
                    {
                        throw new Exception("Unrecognized section type name: " + sectionName);
                    }
                    NodeList nodes = section.getChildNodes();

                    for (int j = 0; j < nodes.getLength(); j++)
                    {
                        // Only element children have attributes; text nodes return null and are
                        // skipped. sensorType, physical and formatid are required, so a missing
                        // one throws and ends in the RuntimeException below.
                        NamedNodeMap attributes = nodes.item(j).getAttributes();
                        if (attributes != null)
                        {
                            int sensorType = Integer.valueOf(attributes.getNamedItem("sensorType").getTextContent());
                            int physical = Integer.valueOf(attributes.getNamedItem("physical").getTextContent());
                            int calibratedFlag = -1;
                            int formatidVal = Integer.valueOf(attributes.getNamedItem("formatid").getTextContent());
                            // minPdtFormat defaults to 0 and is ignored when ignorePdtFormat is
                            // set. A calibratedFlag of -1 matches calibrated and uncalibrated
                            // sensors alike.
                            int minPdtFormat = 0;
                            if (!ignorePdtFormat && (attributes.getNamedItem("minPdtFormat") != null))
                            {
                                minPdtFormat = Integer.valueOf(attributes.getNamedItem("minPdtFormat").getTextContent());
                            }
                            if (attributes.getNamedItem("calibratedFlag") != null)
                            {
                                calibratedFlag = Integer.valueOf(attributes.getNamedItem("calibratedFlag").getTextContent());
                            }
                            if ((DataStore.getInstance().getPdtFormatVersion() >= minPdtFormat) &&
                                (sensorType == luid.getSensorTypeId()) &&
                                ((physical == 1) == luid.getIsPhysical()) &&
                                (calibratedFlag == -1 || ((calibratedFlag == 1) == luid.getIsCalibrated())) &&
                                ((supportedFormatIds == null) ||
                                 (supportedFormatIds.contains(formatidVal))))
                            {
                                // modelID restricts an entry by sensor subtype: 5 matches only
                                // subtype 5, and ~5 matches every subtype except 5. A mismatch
                                // skips the entry.
                                Node modelIdAtt = attributes.getNamedItem("modelID");
                                if  (modelIdAtt != null)
                                {
                                    String modelId = attributes.getNamedItem("modelID").getTextContent();
                                    boolean modelIsDifferentThanGiven = false;
                                    if (modelId != null)
                                    {
                                        int modelIdVal;
                                        // A leading '~' means the entry applies to every model except the given one
                                        if (modelId.startsWith("~"))
                                        {
                                            modelIdVal = Integer.valueOf(modelId.substring(1));
                                            modelIsDifferentThanGiven = true;
                                        }
                                        else
                                        {
                                            modelIdVal = Integer.valueOf(modelId);
                                        }
                                        if (modelIsDifferentThanGiven == (luid.getSensorSubTypeId() == modelIdVal))
                                        {
                                            continue;
                                        }
                                    }
                                }
                                // The entry's text is the format number. A (dataType, format) pair
                                // already in the result is not added again, so results keep
                                // first-seen order without duplicates.
                                int newFormat = Integer.valueOf(nodes.item(j).getTextContent());
                                boolean skipCurrFormat = false;
                                for (PayloadFormatInfo formatInfo: res)
                                {
                                    if (formatInfo.dataType == dataType && 
                                            formatInfo.format == newFormat)
                                    {
                                        skipCurrFormat = true;
                                        break;
                                    }
                                }
                                if (!skipCurrFormat)
                                {
                                    res.add(new PayloadFormatInfo(dataType, newFormat));
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a malformed number or a missing required attribute, is
            // rethrown as a RuntimeException. Its cause carries a message naming the sensor's type
            // and physical flag, plus the original stack trace.
            String errorText = "Error while trying to determaine the calibration type of a sensor. . Sensor Type = " + luid.getSensorTypeId() + "  isPhysical=" + luid.getIsPhysical() +
                                (supportedFormatIds != null ? " formatIds=" + supportedFormatIds : "") + ".";
            e.printStackTrace();
            Exception ex = new Exception(errorText);
            ex.setStackTrace(e.getStackTrace());
            throw new RuntimeException(ex);
        }
        // Adding the unsupported format type
        res.add(new PayloadFormatInfo(CALIBRATION_TYPE, CustomCalibrationPayload.CALIBRATION_TYPE));


        // The custom calibration entry is appended after every successful lookup without the
        // duplicate check, so the returned list always has at least one entry.
        return res;
    }
    public abstract String getCalibrationFormatString();
    public abstract String getCalibrationDataString();
}
