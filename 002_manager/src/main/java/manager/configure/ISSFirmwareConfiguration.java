package manager.configure;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import manager.utils.ManagerConfigs;
import manager.utils.ManagerFileUtils;

/**
 * JAXB root of firmware.xml. One shared instance is kept in sConfig, and every change made through
 * it is written back to the file it was loaded from.
 */
@XmlRootElement(name = "ISSFirmwareConfiguration")
public class ISSFirmwareConfiguration
{
    
    @XmlAttribute
    private String version = "unKnonwn"; 
    
    /**
     * Each <platform> element becomes one InstalledFirmwares entry. Lookups by name return the
     * first matching entry.
     */
    @XmlElement(name="platform")
    private List<InstalledFirmwares> installedFirmwares = new ArrayList<InstalledFirmwares>();
    
    public static final String CONFIG_FILL_NAME  = "firmware.xml";
    /**
     * Backup file that exists only while updateConfigs runs. It is deleted once the save ends,
     * whether the save succeeded or failed.
     */
    public static final String BAK_FILL_NAME     = ".firmware_bak.xml";
    
    private static ISSFirmwareConfiguration sConfig = null;
    
    // full path of the firmware.xml the current instance was loaded from
    private static String sConfigFile = null;
    
    public static String getConfigFile()
        throws Exception
    {
        String folder = ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER();

        return folder + File.separator + CONFIG_FILL_NAME;
    }
    /**
     * Joins a folder with the fixed file name. For example, "/cfg" gives "/cfg/firmware.xml" where
     * the separator is "/".
     */
    public static String getConfigFile(String configfilepath)
            throws Exception
        {

            return configfilepath + File.separator + CONFIG_FILL_NAME;
        }
    
    public static String getBakFile()
        throws Exception
    {
        String folder = ManagerFileUtils.FDK_ECLIPSE_CONFIG_FOLDER();
        
        return folder + File.separator + BAK_FILL_NAME;
    }
    
    /**
     * Exact, case-sensitive match, unlike the name lookups in ISSPlatformConfiguration. Returns
     * null when no entry has that name.
     */
    public InstalledFirmwares getInstalledFwByPlatformName(String platName)
    {
        for( InstalledFirmwares firmwares : installedFirmwares)
        {
            if( firmwares.getPlatformName().equals(platName))
            {
                return firmwares;
            }
        }
        return null;
    }
    
    /**
     * Get the installed Firmwares for the specified platform name
     * 
     * @param name
     *            the platform name
     * @return The installed Firmwares set
     */
    public List<Firmware> getFirmwares(String name)
    {
        // Null means the platform has no entry at all, which is different from an entry with an
        // empty list.
        InstalledFirmwares ifs = getInstalledFwByPlatformName(name); 
        if(ifs != null )
        {
            return ifs.getFirmwares();
        }
        return null;
    }
    
    // return all the Firmware versions for the specified platform name
    public List<String> getFirmwareVersions(String platName)
    {
        // Never returns null. An unknown platform gives an empty list.
        List<String> versions = new ArrayList<String>();
        
        InstalledFirmwares ifs = getInstalledFwByPlatformName(platName);
        if(ifs != null)
        {
            for(Firmware fm : ifs.getFirmwares())
            {
                versions.add(fm.getVersion());
            }
        }

        return versions;
    }
    
    /**
     * Get not FDK installed Firmwares for the specified platform
     * 
     * @param plat
     *            the platform
     * @return not FDK installed Firmwares list
     */
    public List<Firmware> getNoFDKFirmwares(Platform plat)
    {
        InstalledFirmwares ifs = getInstalledFwByPlatformName(plat.getName());
        if(ifs != null)
        {
            return ifs.getNoFDKFirmwares();
        }
        
        return null;
    }
    
    // return the Firmware by version for the specified platform
    public Firmware getFirmwareByVersion(Platform plat, String version)
    {
        InstalledFirmwares ifs = getInstalledFwByPlatformName(plat.getName());
        if(ifs != null) 
        {
            return ifs.getFirmwareByVersion(version);
        }
        return null;        
    }
    
    // return the default Firmware for the specified platform
    public Firmware getDefaultFirmwareVersion(Platform plat)
    {
        InstalledFirmwares ifs = getInstalledFwByPlatformName(plat.getName());
        if(ifs != null)
        {
            return ifs.getDefaultFirmware();
        }
        
        return null;
    }
    
    // check if the firmware is installed
    public boolean isFirmwareInstalled(Platform plat, String ver)
    {
        // Checks the list from ManagerConfigs, not installedFirmwares, and treats a null list as
        // not installed.
        List<Firmware> fms = ManagerConfigs.getFirmwares(plat);
        if(fms == null)
        {
            return false;
        }
        
        for(Firmware fm : fms)
        {
            if(fm.getVersion().equals(ver))
            {
                return true;
            }
        }

        return false;
    }
    
    public void setDefaultFirmwareVersion(String version, Platform plat)
        throws Exception
    {
        // update memory
        InstalledFirmwares ifs = getInstalledFwByPlatformName(plat.getName());
        if( ifs != null)
        {
            // Memory is changed before the file is written. If the save fails, the change stays in
            // this object.
            ifs.setDefaultFwVersion(version);
            
            //update the file
            updateConfigs();
        }
        else
        {
            // Unknown platform: nothing is changed and the file is not written.
            throw new Exception("Invalid platform");
        }
    }
    
    // remove firmware from the configuration file for the specified platform
    public void removeFirmware(Platform plat, Firmware fm
        ) throws Exception
    {
        for(InstalledFirmwares fms : installedFirmwares)
        {
            if(fms.getPlatformName().equals(plat.getName()))
            {
                for(int i = 0;i < fms.getFirmwares().size(); i ++)
                {
                    Firmware f = fms.getFirmwares().get(i);
                    if(f.equals(fm))
                    {
                        fms.getFirmwares().remove(i);
                    }
                }
            }
        }
        // update the file
        updateConfigs();
    }
    
    public void removeAllNoFDKFirmwares(Platform plat) throws Exception {
        // update memory
        InstalledFirmwares ifs = getInstalledFwByPlatformName(plat.getName());
        if(ifs == null ) {
            throw new Exception("Invalid platform");
        }
        
        // Removing through the iterator avoids a ConcurrentModificationException while traversing
        // the list.
        Iterator<Firmware> it = ifs.getFirmwares().iterator();
        while(it.hasNext()) {
            Firmware fw = it.next();
            if(!fw.isFDKInstalled()) {
                it.remove();                
            }
        }
        
        //update the file
        updateConfigs();
        
    }    
    
    // remove all firmware from the configuration file for the specified platform
    public void removeAllFirmwares(Platform plat)
        throws Exception
    {
        for(int i=0; i<installedFirmwares.size();i ++)
        {
            InstalledFirmwares fms = installedFirmwares.get(i);
            if(fms.getPlatformName().equals(plat.getName()))
            {
                fms.getFirmwares().clear();
                installedFirmwares.remove(i);
            }
        }
        // update the file
        updateConfigs();
    }
    
    // add firmware for the specified platform
    public void addFirmware(Platform plat, Firmware fm
        ) throws Exception
    {
        boolean success = false;
        // The firmware goes into every entry whose name matches. A new entry is created only when
        // none matched.
        for(int i = 0; i < installedFirmwares.size(); i ++)
        {
            InstalledFirmwares fms = installedFirmwares.get(i);
            if(fms.getPlatformName().equals(plat.getName()))
            {
                fms.getFirmwares().add(fm);
                success = true;
            }
        }
        if(!success)
        {
            InstalledFirmwares addFms = new InstalledFirmwares(plat.getName());
            addFms.getFirmwares().add(fm);
            installedFirmwares.add(addFms);
            dump();
        }
        // update file
        updateConfigs();
    }
    
    // add a list of firmwares, each under its own platform
    public void addFirmwares(List<Firmware> firmwares)
        throws Exception
    {
        for(Firmware fm : firmwares)
        {
            String pName = fm.getPlatform().getName();
            // An entry created here is reused by later firmwares of the same platform in this
            // batch. The file is saved once for the whole list, and it is rewritten even when the
            // list is empty.
            InstalledFirmwares ifs = getInstalledFwByPlatformName(pName);
            if(ifs == null)
            {
                ifs = new InstalledFirmwares(pName);
                installedFirmwares.add(ifs);
            }
            
            ifs.getFirmwares().add(fm);
        }

        // update the file
        updateConfigs();

    }
    
    /**
     * Update the firmware configuration file.
     * <p>
     * For safe issue, the updating logic is:
     * <p>
     * 1. read all the content of the original file and stored in a bak file firstly
     * <p>
     * 2. keep the bak file unchanged
     * <p>
     * 3. update the configuration file for the updating
     * <p>
     * 4. For any exception, just roll back, that is use bak file to cover the updated file.
     * 
     * @exception Exception
     *                if the updating operation failed
     */
    public void updateConfigs()
        throws Exception
    {
        // Writes to the path last loaded by init. Falls back to the default configuration folder
        // when nothing has been loaded yet.
        File cfg = new File(sConfigFile != null ? sConfigFile : ISSFirmwareConfiguration.getConfigFile());
        File bak = new File(ISSFirmwareConfiguration.getBakFile());
        
        // The backup must be taken before marshalling, so that a partly written file can be
        // replaced with its previous content.
        ManagerFileUtils.copyFile(cfg, bak);
        
        try
        {
            JAXBContext jc = JAXBContext.newInstance(ISSFirmwareConfiguration.class, InstalledFirmwares.class, Firmware.class);
            Marshaller marshalller = jc.createMarshaller();
            marshalller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Marshalling this object rewrites the whole file from memory, not only the changed
            // entry.
            marshalller.marshal(this, cfg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            //Should handle the exception here to roll back the files
            rollback(cfg, bak);
            // Rethrows the original failure. If the rollback itself throws, that exception
            // propagates instead.
            throw e;
        }
        finally
        {
            // Anyway, delete bak file
            if(bak != null && bak.exists())
            {
                // Runs after any rollback has already copied the backup back.
                bak.delete();
            }
        }
    }
    
    private void rollback(File cfg, File bak)
        throws Exception
    {
        try
        {
            ManagerFileUtils.copyFile(bak, cfg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        
        // The reload replaces the shared instance with one read from the restored file. The object
        // this method ran on keeps its unsaved changes.
        sConfig = null;
        init(cfg.getPath());
    }
    
    /**
     * Get the ISSFirmwareConfiguration instance, will load information from firmware.xml in the
     * FDK Eclipse configuration folder
     * 
     * @return The ISSFirmwareConfiguration instance.
     * @throws Exception
     *             If the configuration folder cannot be determined or parsing configuration file
     *             throws exceptions
     */
    public static ISSFirmwareConfiguration getInstance()
            throws Exception
    {
        if (sConfig == null)
        {

            // Loaded lazily once. Later calls return the cached instance and do not notice changes
            // to the file.
            init(getConfigFile());
        }

        return sConfig;
    }
    
    public static ISSFirmwareConfiguration getInstance(String configfilepath)
            throws Exception
        {
            // Unlike the no-argument form, a non-empty path reloads on every call and replaces the
            // shared instance. A null or empty path returns the current instance, which may still
            // be null.
            if (configfilepath != null && !configfilepath.isEmpty())
            {

                init(getConfigFile(configfilepath));
            }

            return sConfig;
        }
    
    /**
     * Initialize the ISSFirmwareConfiguration instance
     * 
     * @param configfilepath
     *            The full path of original firmware.xml
     * @exception Exception
     *                if parsing configuration file throws exceptions
     */
    private static void init(String configfilepath)
        throws Exception
    {
        FileInputStream xmlInput = null;
        
        try
        {
            JAXBContext jc = JAXBContext.newInstance(ISSFirmwareConfiguration.class, InstalledFirmwares.class, Firmware.class);

            xmlInput = new FileInputStream(configfilepath);
            Unmarshaller um = jc.createUnmarshaller();
            sConfig = (ISSFirmwareConfiguration) um.unmarshal(xmlInput);
            // If opening or parsing fails, this line is not reached, so the previous path and
            // instance are kept.
            sConfigFile = configfilepath;
            
            // update firmware since Firmware need not to store the platform instance
            for( InstalledFirmwares ifs : sConfig.installedFirmwares)
            {
                ifs.updateFirmware();
            }
        }
        catch (Exception fe)
        {
            // Every failure, including a missing file, is reported with one message and the cause
            // is dropped.
            throw new Exception("firmware.xml not existed or parse error");
        }
        finally
        {
            // The stream is closed on success and on failure. An exception from close() replaces
            // any exception already pending.
            if (xmlInput != null)
            {
                xmlInput.close();
            }
        }
    }
    
    public String dump()
    {
        String s = "*** start of firmware configuration ***\n";

        s += "version=" + version + "\n";

        for (InstalledFirmwares firmwares : installedFirmwares)
        {
            s += firmwares.dump();
        }
        s += "*** end of firmware configuration ***\n";

        return s;
    }

}
