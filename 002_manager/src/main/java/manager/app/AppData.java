/*
 * Holds one app's name, description, selection flag, target platform and version parts, and
 * converts between those parts and a dotted version string. getVersion joins the platform value,
 * FDK version and OEM number with dots, and parseVersion splits a four-part string back into them.
 * equals compares the name and that joined string, so any differing version part makes two apps
 * unequal.
 */
package manager.app;

import manager.configure.Platform;
import manager.utils.ManagerConfigs;
import manager.utils.ManagerUtils;

public class AppData {
    
    private String name;
    private int oemVersion; 
    private String fdkVersion;
    private String desc;
    private Platform platform;
    private Boolean selected;
    private static final String SEPARATOR = ".";
        
    /**
     * The FDK version falls back to "0" when the default build FDK version cannot be read; OEM
     * starts at 1 and the platform stays null until set.
     */
    public AppData(String name) {
        this.name = name;
        
        try {
            this.fdkVersion = ManagerUtils.getDefaultBuildFdkVersion();
        } catch (Exception e) {
            this.fdkVersion = "0";
        } 
        this.oemVersion = 1;
        
        this.selected = false;
        this.desc = "";
    }
        
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOemVersion() {
        return oemVersion;
    }

    public void setOemVersion(int oemVersion) {
        this.oemVersion = oemVersion;
    }

    public String getFdkVersion() {
        return fdkVersion;
    }

    public void setFdkVersion(String fdkVersion) {
        this.fdkVersion = fdkVersion;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object object) {
        // Equal only when the names match and the getVersion strings match, so two apps with null
        // platforms compare by FDK and OEM alone.
        if(object != null && object instanceof AppData ) {
            AppData other = (AppData) object;
            if(!this.name.equals(other.name) ||
                !this.getVersion().equals(other.getVersion())){
                return false;
            }else {
                return true;
            }
        }else {
            return false;
        }
    }

    public String getVersion() {
        String ver = "";
        if(platform != null) {
            ver += Double.toString(platform.getValue());
        }
        ver += SEPARATOR + fdkVersion;
        ver += SEPARATOR + oemVersion;
        return ver;
    }

    public void parseVersion(String version) throws Exception{
        String err =  "Invalid version. " ;
        // The dot is escaped because split takes a regular expression.
        String[] vers = version.split("\\" + SEPARATOR);
        if(vers.length == 4) {
            try {
                String major = vers[0];
                String minor = vers[1];
                String fdk = null;
                try {
                    // The FDK part of the string is used only when the default build FDK version
                    // cannot be read.
                    fdk = ManagerUtils.getDefaultBuildFdkVersion();
                } catch ( Exception e ) {
                    fdk = vers[2];
                }
                int oem = Integer.parseInt(vers[3]);
                Platform plat = ManagerConfigs.getPlatformByIssVersion(major + SEPARATOR + minor);
                setFdkVersion(fdk);
                setOemVersion(oem);
                setPlatform(plat);
                return;
            }catch(Exception e) {
                
                // The cause's message is appended, with its continuation lines indented further.
                err = err + (e!=null?e.getMessage()!=null?e.getMessage().replaceAll("\n  ", "\n    "):"": "");
            }
        }

        // Reached when the part count is not four or when parsing or the lookup failed.
        throw new Exception(err);
    }
}
