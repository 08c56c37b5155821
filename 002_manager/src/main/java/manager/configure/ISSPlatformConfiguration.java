/*
 * Loads platform.xml through JAXB into a static cached instance and answers lookups over its list
 * of Platform entries. The getInstance overloads resolve a file path, either in the FDK Eclipse
 * configuration folder or under a given folder, and pass it to init, which parses the file and
 * replaces the cache. Each lookup scans the platforms list in order and returns the first match,
 * or null when none matches.
 */
package manager.configure;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import manager.utils.ManagerFileUtils;

@XmlRootElement(name = "FDKPlatformConfiguration")
public class ISSPlatformConfiguration
{
    public static final String CONFIG_FILL_NAME  = "platform.xml";
    
    private static final String PLATFORM_CONFIGURE_ERROR = "Platform.xml not existed or parse error";
    
    /**
     * Shared by both getInstance overloads; stays null until init parses a file successfully.
     */
    private static ISSPlatformConfiguration sConfig = null;
    
    @XmlAttribute
    private String version = "unKnonwn"; 
    
    /**
     * Filled only by unmarshalling the repeated platform elements; nothing in this class assigns
     * it.
     */
    @XmlElement(name="platform")
    private List<Platform> platforms;
    
    
    public List<Platform> getSupportedPlatforms()
    {
        return platforms;
    }
    
    /**
     * Matching ignores case because both sides are lowercased, so "ABC" finds a platform named
     * "abc"; a null name throws NullPointerException.
     */
    public Platform getPlatformByName(String name)
    {
        for (Platform platform : platforms)
        {
            if (platform.getName().toLowerCase().equals(name.toLowerCase()))
            {
                return platform;
            }
        }

        return null;
    }
    
    public String[] getPlatformNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        for (Platform platform : platforms)
        {
            names.add(platform.getName());
        }

        return names.toArray(new String[names.size()]);
    }
    
    /**
     * Deprecated platforms are skipped, so this array can be shorter than the one from
     * getPlatformNames.
     */
    public String[] getPlatformExternalNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        for (Platform platform : platforms)
        {
            if(!platform.isDeprecated())
            {
                names.add(platform.getExternalName());
            }
        }

        return names.toArray(new String[names.size()]);
    }

    public Platform getPlatformByValue(double value)
    {
        for (Platform platform : platforms)
        {
            if (platform.equalsValue(value))
            {
                return platform;
            }
        }

        return null;
    }
    
    /**
     * Unlike the name lookups, this comparison is exact and case-sensitive.
     */
    public Platform getPlatformByIssVersion(String issStr)
    {
        for (Platform platform : platforms)
        {
            if (platform.getIssVersion().equals(issStr))
            {
                return platform;
            }
        }

        return null;
    }
    
    public Platform getPlatformByExternalName(String externalName)
    {
        for (Platform platform : platforms)
        {
            if (platform.getExternalName().toLowerCase().equals(externalName.toLowerCase()))
            {
                return platform;
            }
        }

        return null;
    }

    public String dump()
    {
        String s = "*** start of platform configuration ***\n";

        s += "version=" + version + "\n";

        for (Platform plat : platforms)
        {
            s += plat.dump() + "\n";
        }
        s += "*** end of platform configuration ***\n";

        return s;
    }
    
    public static String getConfigFile()
            throws Exception
    {
        String folder = ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER();
        return folder + File.separator + CONFIG_FILL_NAME;        
    }
    
    public static String getConfigFile(String configfilepath)
            throws Exception
    {
        return configfilepath + File.separator + CONFIG_FILL_NAME;
    }
    
    /**
     * Get the ISSPlatformConfiguration instance, will load information from platform.xml in the
     * FDK Eclipse configuration folder
     * 
     * @return The ISSPlatformConfiguration instance.
     * @throws Exception if the configuration folder cannot be determined or parsing configuration
     *             file throws exceptions
     */
    public static ISSPlatformConfiguration getInstance()
        throws Exception
    {
        // Parses only on the first call; later calls return the cached object even if the file
        // changes.
        if (sConfig == null)
        {
            init(getConfigFile());
        }

        return sConfig;
    }
    
    public static ISSPlatformConfiguration getInstance(String configfilepath)
            throws Exception
        {
            // A non-empty folder always re-parses and replaces the cache; a null or empty folder
            // just returns the current cache, which may still be null.
            if (configfilepath != null && !configfilepath.isEmpty())
            {
                init(getConfigFile(configfilepath));
            }

            return sConfig;
        }
    
    private static void init(String configFile)
        throws Exception
    {
        FileInputStream xmlInput = null;
        
        try
        {
            JAXBContext jc = JAXBContext.newInstance(ISSPlatformConfiguration.class, Platform.class);

            xmlInput = new FileInputStream(configFile);
            Unmarshaller um = jc.createUnmarshaller();
            // sConfig is assigned only after parsing succeeds, so a failed load leaves any earlier
            // instance in place.
            sConfig = (ISSPlatformConfiguration) um.unmarshal(xmlInput);
        }
        catch (Exception fe)
        {
            // Any failure, whether a missing file or bad XML, is reported with this one message,
            // and the original cause is dropped.
            throw new Exception(PLATFORM_CONFIGURE_ERROR);
        }
        finally
        {
            if (xmlInput != null)
            {
                // Closing in finally releases the stream whether or not parsing succeeded.
                xmlInput.close();
            }
        }
    }

}
