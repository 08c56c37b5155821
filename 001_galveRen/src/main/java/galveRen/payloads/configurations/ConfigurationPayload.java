package galveRen.payloads.configurations;

import binTools.BinWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.payloads.Payload;

/**
 * Class describes general interface for all configuration payloads.
 */
public abstract class ConfigurationPayload implements Payload
{
    public static final int INFO_ID = 2;

    /**
     * Use this constructor to create a blank configuration payload.
     */
    public ConfigurationPayload()
    {
    }

    /**
     * Constructor of clones a configuration payload data
     *
     * @param other payload to attributes values which will be copied
     */
    public ConfigurationPayload(ConfigurationPayload other)
    {
    }

    /**
     * Constructor used when a payload is parsed from a PDT.
     *
     * @param payloadXmlNode the parent node in xml representation to which data should be added
     */
    public ConfigurationPayload(Node payloadXmlNode)
    {
    }

    /**
     * Returns a clone of element. To be overridden in derived classes with actual cloning code.
     *
     * @return exact clone of the configuration element
     */
    public abstract ConfigurationPayload clone();

    public abstract String getConfigurationFormatString();

    public abstract String getConfigurationDataString();

    /**
     * Writes the configuration payload header to PDT binary file.
     * Derived classes write their own data after calling this method.
     *
     * @param writer binary data writer (should point to where payload should be written)
     */
    @Override
    public void writeToPdt(BinWriter writer, Element parentNode)
    {
        writer.writeNewField("InfoId", 1, INFO_ID, parentNode);
        writer.writeNewField("Reserved", 1, 0, parentNode);
    }

    /**
     * Is used to check if control byte is used for Bus Data settings. If byte is not used then it is not
     * restricted for configuration and can be written.
     *
     * @return returns if sensor uses control bits for Bus Data
     */
    abstract public boolean controllsBusData();

    /**
     * Is used to check if control byte is used for GPIO purpose settings. If byte is not used then it is not
     * restricted for configuration and can be written.
     *
     * @return returns if sensor uses control bits for GPIO purpose
     */
    abstract public boolean controllsGpioData();
}
