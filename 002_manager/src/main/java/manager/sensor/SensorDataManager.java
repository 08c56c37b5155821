/*
 * getSensorsInfoFromFiles turns one file, or each XML file of a folder, into a flat list of
 * SensorData, one for each Sensor element directly under a root. parseSensor fills one object from
 * attributes and child elements and calls itself for each Dependency child, so dependencies nest
 * to any depth. The helpers set the reading rules: a missing numeric attribute reads as 0, and
 * only direct children with the exact element name are taken.
 */
package manager.sensor;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import manager.common.Interrupt;
import manager.configure.Platform;
import manager.utils.ManagerEnums;
import manager.utils.ManagerXMLUtils;

/**
 * Reads sensor descriptions from an XML file, or from each XML file of a folder:
 * <pre>
 * &lt;Sensors&gt;
 *   &lt;Sensor SensorTypeId="65" VendorId="1" ModelId="1" InstanceId="0" Flags="0" TypeName=".." VendorName=".."
 *           ModelName=".." DependencyType="MANDATORY" CustomFlag="YES|NO|DEFINE_IN_PDT" NotExposedFlag=".."&gt;
 *     &lt;Bus Type="I2C"/&gt; &lt;Address&gt;104&lt;/Address&gt; &lt;CalibrationFormat&gt;1&lt;/CalibrationFormat&gt;
 *     &lt;GPInput Name="INT1" PurposeId="1"/&gt; &lt;GPOutput Name=".." PurposeId=".."/&gt;
 *     &lt;Dependency ...the attributes and children of a Sensor.../&gt;
 *   &lt;/Sensor&gt;
 * &lt;/Sensors&gt;
 * </pre>
 */
public class SensorDataManager
{
    public static ArrayList<SensorData> getSensorsInfoFromFiles(String path, Platform platform)
        throws Exception
    {
        ArrayList<SensorData> sensors = new ArrayList<SensorData>();
        File file = new File(path);
        // A folder gives only its files whose names end in .xml in any case, without subfolders,
        // in the unsorted order of listFiles; any other path is read as a single file whatever its
        // extension.
        File[] files = file.isDirectory() ? file.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml")) : new File[] { file };
        for (File xml : files)
        {
            // Sensor elements nested deeper than the root's children are not read.
            for (Element sensor : getChildren(ManagerXMLUtils.getXMLDocument(xml).getDocumentElement(), "Sensor"))
            {
                // Sensors from all files go into one list, file by file and then in element order.
                sensors.add(parseSensor(sensor));
            }
        }

        return sensors;
    }

    private static SensorData parseSensor(Element element)
    {
        SensorData data = new SensorData();
        data.typeId = getInt(element, "SensorTypeId");
        data.vendorId = getInt(element, "VendorId");
        data.modelId = getInt(element, "ModelId");
        data.instanceId = getInt(element, "InstanceId");
        data.flags = getInt(element, "Flags");
        data.typeName = element.getAttribute("TypeName");
        data.vendorName = element.getAttribute("VendorName");
        data.modelName = element.getAttribute("ModelName");
        data.dependencyType = ManagerEnums.DependencyTypes.getValueByName(element.getAttribute("DependencyType"));
        data.customFlagValue = ManagerEnums.FlagValues.getValueByName(element.getAttribute("CustomFlag"));
        data.notExposedFlagValue = ManagerEnums.FlagValues.getValueByName(element.getAttribute("NotExposedFlag"));
        for (Element bus : getChildren(element, "Bus"))
        {
            data.busTypes.add(ManagerEnums.BusTypes.getValueByName(bus.getAttribute("Type")));
        }
        for (Element address : getChildren(element, "Address"))
        {
            // Integer.decode accepts hex and octal forms: 0x68 and 104 both give 104, while a
            // leading zero, as in 010, reads as octal 8.
            data.addresses.add(Integer.decode(address.getTextContent().trim()));
        }
        for (Element format : getChildren(element, "CalibrationFormat"))
        {
            // Read with parseInt, so only plain decimal is accepted; a form such as 0x3 throws
            // NumberFormatException.
            data.calibrationFormats.add(Integer.parseInt(format.getTextContent().trim()));
        }
        for (Element input : getChildren(element, "GPInput"))
        {
            data.gpInputs.add(new Interrupt(input.getAttribute("Name"), getInt(input, "PurposeId")));
        }
        for (Element output : getChildren(element, "GPOutput"))
        {
            data.gpOutputs.add(new Interrupt(output.getAttribute("Name"), getInt(output, "PurposeId")));
        }
        for (Element dependency : getChildren(element, "Dependency"))
        {
            // Recursion: a Dependency carries the same attributes and children as a Sensor.
            data.dependencies.add(parseSensor(dependency));
        }

        return data;
    }

    private static int getInt(Element element, String attribute)
    {
        String value = element.getAttribute(attribute);
        // DOM gives an empty string for a missing attribute, which becomes 0; other text goes
        // through Integer.decode, so 0x41 gives 65 and a non-number throws NumberFormatException.
        return value.isEmpty() ? 0 : Integer.decode(value);
    }

    private static ArrayList<Element> getChildren(Element parent, String name)
    {
        ArrayList<Element> children = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            // Skips text and comment nodes and matches the element name exactly, case included;
            // grandchildren are not searched.
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name))
            {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }
}
