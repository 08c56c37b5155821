/*
 * Describes one firmware version installed for a platform, stored to and loaded from XML as a
 * version string and an install flag (FDK, USER or SWAP). The platform and the API version are
 * held only in memory and are not written to XML. The caller must attach a platform with
 * setPlatform before the folder path or the API version can be worked out. getAPIVersion reads the
 * major, minor and patch values from that version's sc_api.h header and caches the result.
 */
package manager.configure;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import manager.common.APIVersion;
import manager.utils.ManagerFileUtils;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "Firmware")
public class Firmware
{
    @XmlElement
    private String version;
    /**
     * Holds one of FDK, USER or SWAP; the setters below assign only USER and SWAP, so an FDK flag
     * comes from the unmarshalled XML.
     */
    @XmlElement
    private String flag;
    
    //Firmware installed by FDK
    public static final String FDK = "FDK";
    // Firmware installed by User manually
    public static final String USER = "USER";
    public static final String SWAP = "SWAP";
    
    /**
     * Cached result of getAPIVersion(String) or value from setAPIVersion; once set, the
     * no-argument getAPIVersion returns it without reading the header again.
     */
    @XmlTransient
    private APIVersion apiVersion;
    
    @XmlTransient
    //The platform the firmware is related to, it is NOT part of the configuration.
    private Platform platform;
    
    public Firmware()
    {
    }
    
    public Firmware(String version)
    {
        this.version = version;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public String getFlag()
    {
        return flag;
    }
    
    public boolean isFDKInstalled()
    {
        return flag.equals(FDK) ? true : false;
    }
    
    public void setUserInstalled()
    {
        flag = USER;
    }
    
    public void setSWAPInstalled()
    {
        flag = SWAP;
    }
    
    public void setPlatform(Platform plat)
    {
        platform = plat;
    }
    
    public Platform getPlatform()
    {
        return platform;
    }
    
    /**
     * Returns the FDK tools version folder for the platform joined with the version, or an empty
     * string when no platform is attached or the folder lookup throws.
     */
    public String getPath()
    {
        String ret = "";
        if(platform != null)
        {
            try
            {
                ret = ManagerFileUtils.FDK_TOOLS_VERSION_FOLDER(platform) + File.separator + version;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Produces "[version|flag|path]", for example "[1.2|FDK|<tools folder>/1.2]", or "[1.2|USER|]"
     * when no platform is attached.
     */
    public String dump()
    {
        String s = "[";
        s += version;
        s += "|";
        s += flag;
        s += "|";
        s += getPath();
        s += "]";
        
        return s;
    }
    
    /**
     * Parses the header under <root>/versions/<platform
     * name>/<version>/include/sensor_app/sc_api.h. An empty or null root falls back to the FDK
     * simics folder. Any exception, including one from a missing platform, is swallowed, and the
     * method then returns the cached value or emptyVersion.
     */
    public APIVersion getAPIVersion(String firmwarePath)
    {
        try
        {
            if(firmwarePath == null || firmwarePath.isEmpty())
            {
                firmwarePath = ManagerFileUtils.FDK_SIMICS_FOLDER();
            }
            String filePath = firmwarePath + 
                    File.separator + "versions" + 
                    File.separator + platform.getName() +
                    File.separator + version +
                    File.separator + "include" + 
                    File.separator + "sensor_app" + 
                    File.separator + "sc_api.h";
            File file = new File(filePath);
            if( file.exists())
            {
                FileInputStream fs = new FileInputStream(filePath);
                BufferedReader buf =  new BufferedReader(new InputStreamReader(new DataInputStream(fs)));
                String line;
                String major = null;
                String minor = null;
                String patch = null;
                try
                {
                    // The else-if chain checks the tags in order, so a line containing the MAJOR
                    // tag never reaches the MINOR or PATCH checks.
                    while ((line = buf.readLine()) != null) 
                    {
                        if( line.contains("SC_SENSOR_CORE_API_VER_MAJOR"))
                        {
                            major = getValue(line, "SC_SENSOR_CORE_API_VER_MAJOR");
                        }
                        else if( line.contains("SC_SENSOR_CORE_API_VER_MINOR"))
                        {
                            minor = getValue(line, "SC_SENSOR_CORE_API_VER_MINOR");
                        }
                        else if( line.contains("SC_SENSOR_CORE_API_VER_PATCH"))
                        {
                            patch = getValue(line, "SC_SENSOR_CORE_API_VER_PATCH"); 
                        }
                    }
                    // Joins the three values with dots, so header values 3, 1 and 0 give "3.1.0".
                    // This only runs when the file exists.
                    apiVersion = new APIVersion(major + "." + minor + "." + patch);
                }
                finally
                {
                    if (fs != null)
                    {
                        fs.close();
                    }
                }
                buf.close();
            }
        }
        catch(Exception e)
        {
        }
        // A missing header leaves the cache untouched, so an earlier cached value, if any, is
        // still returned here.
        if( apiVersion == null )
        {
            return APIVersion.emptyVersion;
        }
        return apiVersion;
    }
    
    /**
     * On a cache miss, resolves the FDK tools folder and delegates to the parsing overload. A
     * lookup that throws or returns an empty folder gives emptyVersion and caches nothing, so the
     * next call tries again.
     */
    public APIVersion getAPIVersion()
    {
        if (  apiVersion == null )
        {
            String firmwarePath = "";
            try
            {
                firmwarePath = ManagerFileUtils.FDK_TOOLS_FOLDER();
            }
            catch (Exception e)
            {
                return APIVersion.emptyVersion;
            }
            if(firmwarePath.isEmpty())
            {
                return APIVersion.emptyVersion;
            }
            return getAPIVersion(firmwarePath);
        }
        return apiVersion;
    }

    /**
     * Returns the rest of the line after the tag with leading spaces and tabs stripped. For
     * example, "#define SC_SENSOR_CORE_API_VER_MAJOR \t3" gives "3". Anything after the value is
     * kept.
     */
    private String getValue(String line, String tag)
    {
        int index = line.indexOf(tag);
        String value = line.substring(index + tag.length());
        while( value.startsWith(" ") || value.startsWith("\t"))
        {
            value = value.substring(1);
        }
        return value;
    }

    public void setAPIVersion(APIVersion version)
    {
        apiVersion = version;
    }
    
    /**
     * Display firmware version
     */
    @Override
    public String toString()
    {
        return version;
    }
    
    /**
     * Two firmwares count as equal when their version strings match; flag, platform and API
     * version are ignored.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj == null || !(obj instanceof Firmware))
        {
            return false;
        }
        
        Firmware fm = (Firmware) obj;
        return fm.getVersion().equals(version);
    }
    
}
