/*
 * Maps one platform element of platform.xml onto the fields through JAXB field access, with no
 * setters, and gives platforms identity by name alone.
 */
package manager.configure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One platform of platform.xml:
 * &lt;platform&gt;&lt;name&gt;BXT&lt;/name&gt;&lt;externalName&gt;..&lt;/externalName&gt;&lt;value&gt;3.0&lt;/value&gt;
 * &lt;folder&gt;bxt_xxx&lt;/folder&gt;&lt;deprecated&gt;false&lt;/deprecated&gt;&lt;/platform&gt;
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "platform")
public class Platform
{
    @XmlElement
    private String name;
    @XmlElement
    private String externalName;
    @XmlElement
    private double value;
    @XmlElement(name = "folder")
    private String issFolderName;
    @XmlElement
    private boolean deprecated;

    /**
     * JAXB needs this no-argument constructor to create instances while reading the XML.
     */
    public Platform()
    {
    }

    /**
     * Uses the name for the external and folder names too; value stays 0.0 and deprecated stays
     * false.
     */
    public Platform(String name)
    {
        this.name = name;
        this.externalName = name;
        this.issFolderName = name;
    }

    public String getName()
    {
        return name;
    }

    public String getExternalName()
    {
        return externalName;
    }

    public double getValue()
    {
        return value;
    }

    /**
     * Exact double comparison, so the value must be the same parsed number, for example 5.1.
     */
    public boolean equalsValue(double value)
    {
        return this.value == value;
    }

    public String getIssVersion()
    {
        // Double.toString keeps one decimal even for whole numbers: 3.0 gives "3.0" and 5.1 gives
        // "5.1".
        return Double.toString(value);
    }

    public String getISSFolderName()
    {
        return issFolderName;
    }

    public boolean isDeprecated()
    {
        return deprecated;
    }

    public String dump()
    {
        return "[" + name + "|" + externalName + "|" + value + "|" + issFolderName + "|" + deprecated + "]";
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only the name counts; String.valueOf turns a null name into "null", so two platforms
        // without names are equal.
        return obj instanceof Platform && String.valueOf(name).equals(String.valueOf(((Platform) obj).name));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same text that equals compares, so equal platforms hash alike.
        return String.valueOf(name).hashCode();
    }
}
