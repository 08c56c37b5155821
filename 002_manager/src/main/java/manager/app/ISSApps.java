/*
 * Keeps an in-memory set of ISS applications keyed by name and moves each one to and from a
 * config.xml file. parseConfigFile builds an AppData from the Name, Description, Version and Build
 * elements. createConfigFile writes the same four elements under an ISSApplication root, so a
 * written file can be parsed back. The selected flag comes from Build and is capped by MAX_APP_NUM
 * when apps are added, so addIssApp counts getSelectedApps before it stores anything.
 */
package manager.app;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import manager.utils.ManagerUtils;
import manager.utils.ManagerXMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISSApps {
    /**
     * Maps each app name to its data. Names are unique: an add with an existing name is rejected
     * rather than replacing the stored app.
     */
    private HashMap<String, AppData> issApps;
    public static final String CONFIG_FILE = "config.xml";
    public static final int MAX_NAME_LENGTH = 16;
    public static final int MAX_APP_NUM = 1;
    public static final String MAX_APP_OVER_FLOW = "You cannot add more than " + MAX_APP_NUM + " apps to a single project image.";
    
    public ISSApps() {
        issApps = new HashMap<String, AppData>();
    }

    /**
     * The selected count is taken before the put, so the new app is not counted. The app stays
     * stored even when the limit is reached: it is deselected and then the exception is thrown.
     * With MAX_APP_NUM of 1 and one selected app present, adding a second selected app stores it
     * unselected and throws, while adding an unselected app succeeds.
     */
    public void addIssApp(AppData appData) throws Exception{
        String name = appData.getName();
        String error = "Add the ISS application  " + name + " failed.";
        if(this.issApps.containsKey(name)) {
            throw new Exception(error + "ISS app with same name has been existed");
        }else {
            int selectedSize = this.getSelectedApps().size();
            this.issApps.put(appData.getName(), appData);
            if( selectedSize >= ISSApps.MAX_APP_NUM ) {
                if(appData.getSelected()) {
                    appData.setSelected(false);
                    throw new Exception(error + ISSApps.MAX_APP_OVER_FLOW);
                }
            }
        }
    }
    
    /**
     * A null or empty name and an unknown name each throw before the map is touched.
     */
    public void removeIssApp(String name) throws Exception{
        String error = "Can't remove the ISS application";
        if(name == null || name.isEmpty()) {
            throw new Exception(error + ": App name isn't valid.");
        }
        if(!this.issApps.containsKey(name)) {
            throw new Exception(error + ": " + name + " is not existed.");
        }
        this.issApps.remove(name);
    }
    
    /**
     * Returns a new list on each call, in HashMap iteration order, which is not fixed.
     */
    public List<AppData> getAvailableApps(){
        List<AppData> ret = new ArrayList<AppData>();
        for(AppData ad: this.issApps.values()) {
            ret.add(ad);
        }
        return ret;
    }
    
    /**
     * Filters on the selected flag. addIssApp relies on its size to enforce MAX_APP_NUM.
     */
    public List<AppData> getSelectedApps(){
        List<AppData> ret = new ArrayList<AppData>();
        for(AppData ad: this.issApps.values()) {
            if(ad.getSelected()) {
                ret.add(ad);
            }
        }
        return ret;
    }
    
    public void clearApps() {
        this.issApps.clear();
    }
    
    public static AppData parseConfigFile(String configxml) throws Exception{
        String err =  "Could not parse app configure file. ";
        try {
            Document doc = ManagerXMLUtils.getXMLDocument(new File(configxml));
            //Get ISS application name
            String appName = null;
            // getElementsByTagName searches the whole document, so the first Name element anywhere
            // is used, not only a direct child of the root.
            NodeList nl = doc.getElementsByTagName("Name");
            if(nl != null && nl.getLength()>0) {
                appName = nl.item(0).getTextContent();
            }
            // Name is the only required element. It must be non-empty and at most 16 characters,
            // so a 17-character name fails here.
            if(appName == null || appName.isEmpty()) {
                throw new Exception("Name isn't invalid.");
            }
            if(appName.length() > MAX_NAME_LENGTH) {
                throw new Exception("Name's length must not be long than " + MAX_NAME_LENGTH + "." );
            }
            AppData ret = new AppData(appName);
            //Get ISS application description
            nl = doc.getElementsByTagName("Description");
            if(nl != null && nl.getLength() > 0) {
                String desc = nl.item(0).getTextContent();
                ret.setDesc(desc);
            }
            //Get ISS application version
            nl = doc.getElementsByTagName("Version");
            // Version is parsed only when present and non-empty. Otherwise AppData keeps whatever
            // version it starts with.
            if(nl != null && nl.getLength() > 0) {
                String version = nl.item(0).getTextContent();
                if(version != null && !version.isEmpty()) {
                    ret.parseVersion(version);
                }
            }
            //Get ISS application need build or not
            nl = doc.getElementsByTagName("Build");
            if(nl != null && nl.getLength() > 0) {
                // parseBoolean gives true only for "true" in any letter case. Other text, such as
                // "yes" or text padded with spaces, gives false.
                Boolean build = Boolean.parseBoolean(nl.item(0).getTextContent());
                ret.setSelected(build);
            }
            return ret;
        }catch(Exception e) {
            // Every failure, including the name checks above, is rethrown with the common prefix
            // plus the text from ManagerUtils.parseException.
            throw new Exception(err + ManagerUtils.parseException(e));
        }
    }
    
    public static void createConfigFile(AppData aData, String rootFolder)throws Exception{
        try {
            Document doc = ManagerXMLUtils.getNewDocument();
            
            Element eRoot = doc.createElement("ISSApplication");
            doc.appendChild(eRoot);
           //set application name
            Element eName = ManagerXMLUtils.createTextNode(doc, "Name", aData.getName());
            eRoot.appendChild(eName);
          //set need build or not
            String needBuild = Boolean.toString(aData.getSelected());
            Element eBuild = ManagerXMLUtils.createTextNode(doc, "Build", needBuild);
            eRoot.appendChild(eBuild);
           //set application version
            String version = aData.getVersion();
            Element eVersion = ManagerXMLUtils.createTextNode(doc, "Version", version);
            eRoot.appendChild(eVersion);
           //set application description
            String desc = aData.getDesc();
            Element eDesc = ManagerXMLUtils.createTextNode(doc, "Description", desc);
            eRoot.appendChild(eDesc);
            
            // The output path is always rootFolder joined with config.xml, the same name
            // parseConfigFile callers would read.
            String configFile = rootFolder + File.separator + CONFIG_FILE;
            ManagerXMLUtils.createXMLFile(configFile, doc);
        }catch(Exception e) {
            String err = ManagerUtils.parseException(e);
            throw new Exception("Could not create configure file." + err);
        }
    }
    
}
