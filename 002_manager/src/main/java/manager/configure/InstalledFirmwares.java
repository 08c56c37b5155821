/*
 * Holds the firmwares recorded for one platform in XML: a platform element with name and default
 * attributes and a list of firmware children. After loading, updateFirmware attaches the named
 * Platform to every firmware, which their path and API version lookups need. The class also picks
 * a default firmware from the list by a fixed order of preference, and lists firmwares by version
 * or flag.
 */
package manager.configure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import manager.utils.ManagerConfigs;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "platform")
public class InstalledFirmwares
{
    @XmlAttribute(name = "name")
    private String platformName;
    @XmlAttribute(name = "default")
    private String defaultFwVersion;
    
    @XmlElement(name = "firmware")
    private List<Firmware> firmwares = new ArrayList<Firmware>();
    
    public InstalledFirmwares()
    {
    }
    
    public InstalledFirmwares(String name)
    {
        platformName = name;
    }
    
    public void setPlatformName(String platformName)
    {
        this.platformName = platformName;
    }
    
    public void setFirmwares(List<Firmware> firmwares)
    {
        // A null argument is ignored, so the current list stays in place and the class never holds
        // a null list from this setter.
        if(firmwares != null )
        {
            this.firmwares = firmwares;
        }
    }
    
    public String getPlatformName()
    {
        return platformName;
    }
    
    public List<Firmware> getFirmwares()
    {
        return firmwares;
    }
    
    public String getDefaultFwVersion()
    {
        return defaultFwVersion;
    }
    
    public void setDefaultFwVersion(String defaultFwVersion)
    {
        this.defaultFwVersion = defaultFwVersion;
    }
    
    /**
     * Tries the firmware matching the default version first, then the first FDK, SWAP and USER
     * firmware in that order. For example, with default "2.0" absent and a list of [USER 1.0, FDK
     * 1.5], it returns FDK 1.5. It returns null when nothing matches.
     */
    public Firmware getDefaultFirmware()
    {
        Firmware ret = null;
        // if default firmware version is set, use it first
        if(defaultFwVersion != null && !defaultFwVersion.isEmpty())
        {
            ret = getFirmwareByVersion(defaultFwVersion);
        }
        
        // use first FDK installed firmware as fall back
        if(ret == null)
        {
            ret = getFirstFw(Firmware.FDK);
        }
        
        // then try a SWAP firmware
        if(ret == null)
        {
            ret = getFirstFw(Firmware.SWAP);
        }
        
        // try to find a firmware flushed from user
        if(ret == null)
        {
            ret = getFirstFw(Firmware.USER);
        }        
        return ret;
    }
    
    /**
     * Returns the earliest firmware in list order, which follows the XML order, whose flag equals
     * the given one.
     */
    private Firmware getFirstFw(String flag)
    {
        for(Firmware fm : firmwares)
        {
            if(fm.getFlag().equals(flag))
            {
                return fm;
            }
        }
        
        return null;
    }
    
    public Firmware getFirmwareByVersion(String version)
    {
        for(Firmware fm : firmwares)
        {
            if(fm.getVersion().equals(version))
            {
                return fm;
            }
        }
        return null;
    }
    
    /**
     * Builds a new list, in the original order, of every firmware whose flag is not FDK.
     */
    public List<Firmware> getNoFDKFirmwares()
    {
        List<Firmware> fms = new ArrayList<Firmware>();
        for(Firmware fm : firmwares)
        {
            if(fm.isFDKInstalled())
            {
                continue;
            }
            fms.add(fm);
        }
        
        return fms;
    }
    
    /**
     * Looks up the platform by the stored name and sets it on each firmware. If no platform
     * matches, the firmwares are left without one, and getPath then returns an empty string.
     */
    public void updateFirmware()
        throws Exception
    {
        Platform plat = ManagerConfigs.getPlatformByName(platformName);
        if(plat==null)
        {
            return;
        }
        for(Firmware fm : firmwares)
        {
            fm.setPlatform(plat);
        }
    }

    /**
     * Writes a "[name]" header line, then one dump line per firmware; with a null list only the
     * header is returned.
     */
    public String dump()
    {
        String s = "";
        s += "[";
        s += platformName;
        s += "]\n";

        if (firmwares != null)
        {
            for (Firmware fw : firmwares)
            {
                s += fw.dump();
                s += "\n";
            }
        }
        else
        {
            return s;
        }

        return s;

    }
}
