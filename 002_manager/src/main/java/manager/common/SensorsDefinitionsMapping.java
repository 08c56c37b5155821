package manager.common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import manager.configure.Platform;
import manager.configure.VendorListConfiguration;
import manager.utils.ManagerEnums;
import manager.utils.ManagerEnums.ObjectTypes;
import manager.utils.ManagerFileUtils;
import manager.utils.ManagerXMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Per-platform cache of sensor type, vendor, model, field id, unit and callback definitions. Each
 * table is read from the platform's definitions file on first request, then kept until the process
 * ends. The user definitions file is shared by every platform.
 */
public class SensorsDefinitionsMapping {

    private static SensorsDefinitionsMapping instance = null;
    private static HashMap<Platform, BiMap<Integer, String>> physicalSensorTypesDefinitions;
    private static HashMap<Platform, BiMap<Integer, String>> virtualSensorTypesDefinitions;
    private static HashMap<Platform, BiMap<Integer, String>> vendorsDefinitions;
    private static HashMap<Platform, BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>>> modelsDefinitions;
    private static HashMap<Platform, Boolean> modelsDefinitionsOnlyPhysical = new HashMap<Platform, Boolean>();
    private static HashMap<Platform, ArrayList<String>> fieldIdsDefinitions;
    private static HashMap<Platform, ArrayList<String>> unitsDefinitions;
    private static HashMap<Platform, HashMap<String, String>> callbackDefinitions;
    private static BiMap<Integer, String> physicalMinTypesDefinitions;

    /**
     * The static caches are created only here, together with the instance. Every instance method
     * and static lookup goes through this first, so the maps are never null when used. This is not
     * synchronized.
     */
    public static SensorsDefinitionsMapping getInstance() {
        if (instance == null) {
            instance = new SensorsDefinitionsMapping();
            physicalSensorTypesDefinitions = new HashMap<Platform, BiMap<Integer, String>>();
            virtualSensorTypesDefinitions = new HashMap<Platform, BiMap<Integer, String>>();
            vendorsDefinitions = new HashMap<Platform, BiMap<Integer, String>>();
            modelsDefinitions = new HashMap<Platform, BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>>>();
            fieldIdsDefinitions = new HashMap<Platform, ArrayList<String>>();
            unitsDefinitions = new HashMap<Platform, ArrayList<String>>();
            callbackDefinitions = new HashMap<Platform, HashMap<String, String>>();
        }
        return instance;
    }

    public BiMap<Integer, String> getPhysicalSensorTypesDefinitions(Platform platform) throws Exception {
        if (physicalSensorTypesDefinitions.get(platform) == null) {
            loadPhysicalSensorTypesDefinitions(platform);
        }
        // If the load threw, the exception has already propagated. The null check still guarantees
        // callers an empty map rather than null.
        BiMap<Integer, String> ret = physicalSensorTypesDefinitions.get(platform);
        if (ret == null) {
            return new BiMap<Integer, String>();
        }
        return ret;
    }

    public BiMap<Integer, String> getVirtualSensorTypesDefinitions(Platform platform) throws Exception {
        if (virtualSensorTypesDefinitions.get(platform) == null) {
            loadVirtualSensorTypesDefinitions(platform);
        }
        BiMap<Integer, String> ret = virtualSensorTypesDefinitions.get(platform);
        if (ret == null) {
            return new BiMap<Integer, String>();
        }
        return ret;
    }

    /**
     * Built once for all platforms and never reloaded. addSensorType and removeSensorType change
     * it in place.
     */
    public BiMap<Integer, String> getPhysicalMinTypesDefinitions() throws Exception {
        if (physicalMinTypesDefinitions == null) {
            loadPhysicalMinTypesDefinitions();
        }
        return physicalMinTypesDefinitions;
    }

    public BiMap<Integer, String> getVendorsDefinitions(Platform platform) throws Exception {
        if (vendorsDefinitions.get(platform) == null) {
            loadVendorsDefinitions(platform);
        }
        BiMap<Integer, String> ret = vendorsDefinitions.get(platform);
        if (ret == null) {
            return new BiMap<Integer, String>();
        }
        return ret;
    }

    public BiMap<Integer, String> getModelsByVendorAndType(String vendorName, String typeName, boolean onlyPhysical, Platform platform) throws Exception {
        BiMap<Integer, String> ret = new BiMap<Integer, String>();
        int vendorId;
        int typeId;
        if ((vendorName != null) && (typeName != null) && (!vendorName.isEmpty()) && (!typeName.isEmpty())) {
            try {
                // A name is looked up first. If it is not known, it is parsed as a number, so "12"
                // resolves to vendor id 12 even when no vendor is named "12". Any failure here,
                // including a failure to load the vendor table, is reported as an unrecognized
                // vendor.
                Integer vid = getInstance().getVendorsDefinitions(platform).getBackward(vendorName);
                vendorId = (vid == null) ? Integer.parseInt(vendorName) : vid.intValue();
            } catch (Exception ex) {
                throw new Exception("Unrecognized vendor.");
            }
            try {
                // The virtual table holds both physical and virtual types, so without onlyPhysical
                // a physical type name also resolves.
                if (onlyPhysical) {
                    Integer tid = getInstance().getPhysicalSensorTypesDefinitions(platform).getBackward(typeName);
                    typeId = (tid == null) ? Integer.parseInt(typeName) : tid.intValue();
                } else {
                    Integer tid = getInstance().getVirtualSensorTypesDefinitions(platform).getBackward(typeName);
                    typeId = (tid == null) ? Integer.parseInt(typeName) : tid.intValue();
                }
            } catch (Exception ex) {
                throw new Exception("Unrecognized sensor type.");
            }
            BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>> generalList = getModelsDefinitions(onlyPhysical, platform);
            BiMap<Integer, BiMap<Integer, String>> currentVendorList = generalList.getForward(vendorId);
            if (currentVendorList != null) {
                ret = currentVendorList.getForward(typeId);
            }
        }
        // A null or empty name, an unknown vendor, or an unknown type all end in an empty map,
        // never null.
        if (ret != null) {
            return ret;
        }
        return new BiMap<Integer, String>();
    }

    public BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>> getModelsDefinitions(boolean onlyPhysical, Platform platform) throws Exception {
        // Only one model table is cached per platform, tagged with the onlyPhysical flag it was
        // built with. Asking with the other flag rebuilds and replaces it, so a map returned
        // earlier is no longer the cached one.
        if ((modelsDefinitions.get(platform) == null) || (!Boolean.valueOf(onlyPhysical).equals(modelsDefinitionsOnlyPhysical.get(platform)))) {
            loadModelsDefinitions(onlyPhysical, platform);
        }
        BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>> ret = modelsDefinitions.get(platform);
        if (ret == null) {
            return new BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>>();
        }
        return ret;
    }

    public ArrayList<String> getFieldIdsDefinitions(Platform platform) throws Exception {
        if (fieldIdsDefinitions.get(platform) == null) {
            loadFieldIdsDefinitions(platform);
        }
        // After a successful load this is never null. A failed load throws before anything is
        // cached.
        return fieldIdsDefinitions.get(platform);
    }

    public ArrayList<String> getUnitsDefinitions(Platform platform) throws Exception {
        if (unitsDefinitions.get(platform) == null) {
            loadUnitsDefinitions(platform);
        }
        return unitsDefinitions.get(platform);
    }

    public HashMap<String, String> getCallbacksDefinitions(Platform platform) throws Exception {
        if (callbackDefinitions.get(platform) == null) {
            loadCallbacksDefinitions(platform);
        }
        HashMap<String, String> ret = callbackDefinitions.get(platform);
        if (ret == null) {
            return new HashMap<String, String>();
        }
        return ret;
    }

    private void loadPhysicalSensorTypesDefinitions(Platform platform) throws Exception {
        BiMap<Integer, String> sensorTypesDefinitionsTemp = new BiMap<Integer, String>();
        NodeList intelSensorTypesList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getIntelSensorDefinitionsFilePath(platform), "SensorType");
        for (int i = 0; i < intelSensorTypesList.getLength(); i++) {
            Element sensorType = (Element) intelSensorTypesList.item(i);
            // The flag must equal the PHYSICAL enum name exactly. Other flags, and a missing flag,
            // are skipped.
            if ((sensorType.getAttribute("flag") != null)
                    && (sensorType.getAttribute("flag").equals(ManagerEnums.ObjectTypes.PHYSICAL.name()))) {
                // A non-numeric SensorTypeId throws and aborts the whole load. Nothing is cached
                // then, so the next call retries.
                sensorTypesDefinitionsTemp.put(Integer.parseInt(sensorType.getAttribute("SensorTypeId")), sensorType.getAttribute("Name"));
            }
        }
        // User types are applied after the built-in ones for the same map.
        getUserPhysicalTypes(sensorTypesDefinitionsTemp);
        physicalSensorTypesDefinitions.put(platform, sensorTypesDefinitionsTemp);
    }

    private void getUserPhysicalTypes(BiMap<Integer, String> sensorTypesDefinitionsTemp) throws Exception {
        // The user file is optional. Without it, only built-in definitions are used.
        if (new File(ManagerFileUtils.getUserSensorDefinitionsFilePath()).exists()) {
            NodeList userSensorTypesList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getUserSensorDefinitionsFilePath(), "SensorType");
            for (int i = 0; i < userSensorTypesList.getLength(); i++) {
                Element sensorType = (Element) userSensorTypesList.item(i);
                if ((sensorType.getAttribute("flag") != null)
                        && (sensorType.getAttribute("flag").equals(ManagerEnums.ObjectTypes.PHYSICAL.name()))) {
                    sensorTypesDefinitionsTemp.put(Integer.parseInt(sensorType.getAttribute("SensorTypeId")), sensorType.getAttribute("Name"));
                }
            }
        }
    }

    private void loadVirtualSensorTypesDefinitions(Platform platform) throws Exception {
        BiMap<Integer, String> sensorTypesDefinitionsTemp = new BiMap<Integer, String>();
        NodeList intelSensorTypesList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getIntelSensorDefinitionsFilePath(platform), "SensorType");
        for (int i = 0; i < intelSensorTypesList.getLength(); i++) {
            Element sensorType = (Element) intelSensorTypesList.item(i);
            // Both PHYSICAL and VIRTUAL flagged types go into the virtual table.
            if ((sensorType.getAttribute("flag") != null)
                    && ((sensorType.getAttribute("flag").equals(ManagerEnums.ObjectTypes.PHYSICAL.name())) || (sensorType.getAttribute("flag").equals(ManagerEnums.ObjectTypes.VIRTUAL.name())))) {
                sensorTypesDefinitionsTemp.put(Integer.parseInt(sensorType.getAttribute("SensorTypeId")), sensorType.getAttribute("Name"));
            }
        }
        if (new File(ManagerFileUtils.getUserSensorDefinitionsFilePath()).exists()) {
            NodeList userSensorTypesList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getUserSensorDefinitionsFilePath(), "SensorType");
            for (int i = 0; i < userSensorTypesList.getLength(); i++) {
                Element sensorType = (Element) userSensorTypesList.item(i);
                if ((sensorType.getAttribute("flag") != null)
                        && ((sensorType.getAttribute("flag").equals(ManagerEnums.ObjectTypes.PHYSICAL.name())) || (sensorType.getAttribute("flag").equals(ManagerEnums.ObjectTypes.VIRTUAL.name())))) {
                    sensorTypesDefinitionsTemp.put(Integer.parseInt(sensorType.getAttribute("SensorTypeId")), sensorType.getAttribute("Name"));
                }
            }
        }
        virtualSensorTypesDefinitions.put(platform, sensorTypesDefinitionsTemp);
    }

    /**
     * A fixed set of ids plus the user's physical types. Unlike the other tables, this one is not
     * per platform.
     */
    private void loadPhysicalMinTypesDefinitions() throws Exception {
        physicalMinTypesDefinitions = new BiMap<Integer, String>();
        physicalMinTypesDefinitions.put(17, "BIOMETRIC_PRESENCE");
        physicalMinTypesDefinitions.put(49, "ENVIRONMENTAL_ATMOSPHERIC_PRESSURE");
        physicalMinTypesDefinitions.put(50, "ENVIRONMENTAL_HUMIDITY");
        physicalMinTypesDefinitions.put(51, "ENVIRONMENTAL_TEMPERATURE");
        physicalMinTypesDefinitions.put(527, "INTEL_MOTION_MAGNETOMETER_3D");
        physicalMinTypesDefinitions.put(65, "LIGHT_AMBIENTLIGHT");
        physicalMinTypesDefinitions.put(115, "MOTION_ACCELEROMETER_3D");
        physicalMinTypesDefinitions.put(118, "MOTION_GYROMETER_3D");
        physicalMinTypesDefinitions.put(228, "OTHER_HEALTH_MONITOR");

        getUserPhysicalTypes(physicalMinTypesDefinitions);
    }

    private void loadVendorsDefinitions(Platform platform) throws Exception {
        // The configured vendor list is the base, and user vendors are put into that same map.
        BiMap<Integer, String> vendorsDefinitionsTemp = VendorListConfiguration.getInstance().getVendorList();
        if (new File(ManagerFileUtils.getUserSensorDefinitionsFilePath()).exists()) {
            NodeList userVendorsList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getUserSensorDefinitionsFilePath(), "Vendor");
            for (int i = 0; i < userVendorsList.getLength(); i++) {
                Element vendor = (Element) userVendorsList.item(i);
                vendorsDefinitionsTemp.put(Integer.parseInt(vendor.getAttribute("VendorId")), vendor.getAttribute("VendorName"));
            }
        }
        vendorsDefinitions.put(platform, vendorsDefinitionsTemp);
    }

    private void loadModelsDefinitions(boolean onlyPhysical, Platform platform) throws Exception {
        BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>> modelsDefinitionsTemp = new BiMap<Integer, BiMap<Integer, BiMap<Integer, String>>>();
        NodeList vendorsList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getIntelSensorDefinitionsFilePath(platform), "Vendor");
        for (int i = 0; i < vendorsList.getLength(); i++) {
            Element vendor = (Element) vendorsList.item(i);
            BiMap<Integer, BiMap<Integer, String>> types = new BiMap<Integer, BiMap<Integer, String>>();
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList typesList = vendor.getElementsByTagName("SensorType");
            for (int j = 0; j < typesList.getLength(); j++) {
                Element type = (Element) typesList.item(j);
                BiMap<Integer, String> models = new BiMap<Integer, String>();
                NodeList modelsList = type.getElementsByTagName("Model");
                for (int k = 0; k < modelsList.getLength(); k++) {
                    Element model = (Element) modelsList.item(k);
                    // Entries with an empty ModelName are skipped. With onlyPhysical, a model is
                    // kept only when isPhysical parses as true, so a missing attribute excludes
                    // it.
                    if ((!model.getAttribute("ModelName").isEmpty()) && (((onlyPhysical) && (Boolean.parseBoolean(model.getAttribute("isPhysical")))) || (!onlyPhysical))) {
                        models.put(Integer.parseInt(model.getAttribute("ModelId")), model.getAttribute("ModelName"));
                    }
                }
                // A type is stored even when none of its models pass the filter, and then maps to
                // an empty model table.
                types.put(Integer.parseInt(type.getAttribute("SensorTypeId")), models);
            }
            modelsDefinitionsTemp.put(Integer.parseInt(vendor.getAttribute("VendorId")), types);
        }
        modelsDefinitions.put(platform, modelsDefinitionsTemp);
        modelsDefinitionsOnlyPhysical.put(platform, Boolean.valueOf(onlyPhysical));
    }

    private void loadFieldIdsDefinitions(Platform platform) throws Exception {
        ArrayList<String> fieldIdsDefinitionsTemp = new ArrayList<String>();
        NodeList fieldIdsList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getIntelSensorDefinitionsFilePath(platform), "Usage");
        for (int i = 0; i < fieldIdsList.getLength(); i++) {
            // Entries are kept in document order, and duplicates are kept.
            fieldIdsDefinitionsTemp.add(fieldIdsList.item(i).getTextContent());
        }
        fieldIdsDefinitions.put(platform, fieldIdsDefinitionsTemp);
    }

    private void loadUnitsDefinitions(Platform platform) throws Exception {
        ArrayList<String> unitsDefinitionsTemp = new ArrayList<String>();
        NodeList unitsList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getIntelSensorDefinitionsFilePath(platform), "Unit");
        for (int i = 0; i < unitsList.getLength(); i++) {
            unitsDefinitionsTemp.add(unitsList.item(i).getTextContent());
        }
        unitsDefinitions.put(platform, unitsDefinitionsTemp);
    }

    private void loadCallbacksDefinitions(Platform platform) throws Exception {
        HashMap<String, String> callbacksDefinitionsTemp = new HashMap<String, String>();
        NodeList callbacksList = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getIntelSensorDefinitionsFilePath(platform), "Callback");
        for (int i = 0; i < callbacksList.getLength(); i++) {
            Element callback = (Element) callbacksList.item(i);
            // With duplicate names, the later Callback replaces the earlier one. A missing
            // Prototype is stored as an empty string.
            callbacksDefinitionsTemp.put(callback.getAttribute("Name"), callback.getAttribute("Prototype"));
        }
        callbackDefinitions.put(platform, callbacksDefinitionsTemp);
    }

    public ArrayList<Integer> getIntelImplementedFormats(String typeId, ObjectTypes objectType, Platform platform) throws Exception {
        // Object types other than physical and virtual have no calibration formats.
        if ((objectType != ObjectTypes.PHYSICAL) && (objectType != ObjectTypes.VIRTUAL)) {
            return new ArrayList<Integer>();
        }
        boolean isPhysical = (objectType == ObjectTypes.PHYSICAL);
        ArrayList<Integer> intelImplementedFormats = new ArrayList<Integer>();
        NodeList calibrationSensorTypes = ManagerXMLUtils.getXMLElements(ManagerFileUtils.getIntelSensorDefinitionsFilePath(platform), "CalibrationFormats", "CalibrationSensorType");
        if (calibrationSensorTypes != null) {
            for (int i = 0; i < calibrationSensorTypes.getLength(); i++) {
                // The id is compared as text, so "017" does not match "17". Every
                // CalibrationSensorType element is expected to carry a SensorTypeId attribute.
                if (calibrationSensorTypes.item(i).getAttributes().getNamedItem("SensorTypeId").getNodeValue().equals(typeId)) {
                    // With no "physical" attribute, the entry applies to both kinds. Otherwise "1"
                    // selects physical and "0" selects virtual.
                    if ((calibrationSensorTypes.item(i).getAttributes().getNamedItem("physical") == null) || (calibrationSensorTypes.item(i).getAttributes().getNamedItem("physical").getNodeValue().equals((isPhysical) ? "1" : "0"))) {
                        NodeList formatIds = ((Element) calibrationSensorTypes.item(i)).getElementsByTagName("FormatId");
                        for (int j = 0; j < formatIds.getLength(); j++) {
                            intelImplementedFormats.add(Integer.parseInt(formatIds.item(j).getTextContent()));
                        }
                    }
                }
            }
        }
        return intelImplementedFormats;
    }

    public void addSensorType(Integer typeId, String typeName, ObjectTypes objectType, Platform platform) throws Exception {
        // Only platforms whose tables are already loaded get the new type. A platform loaded later
        // reads only the files. Each key here already has a loaded map, so the getter does not
        // load and the key set is not changed while iterating.
        for (Platform plat : virtualSensorTypesDefinitions.keySet()) {
            BiMap<Integer, String> virtualDefs = getVirtualSensorTypesDefinitions(plat);
            if (virtualDefs != null) {
                // Every new type goes into the virtual tables, because they list physical types as
                // well.
                virtualDefs.put(typeId, typeName);
            }
        }
        if (objectType == ObjectTypes.PHYSICAL) {
            for (Platform plat : physicalSensorTypesDefinitions.keySet()) {
                BiMap<Integer, String> physicalDefs = getPhysicalSensorTypesDefinitions(plat);
                if (physicalDefs != null) {
                    physicalDefs.put(typeId, typeName);
                }
            }
            // The minimal physical table is platform-independent, and the getter loads it first if
            // needed.
            getPhysicalMinTypesDefinitions().put(typeId, typeName);
        }
    }

    public void addVendor(Integer vendorId, String vendorName, Platform platform) throws Exception {
        // As with types, only vendor tables that are already loaded get the new vendor.
        for (Platform plat : vendorsDefinitions.keySet()) {
            BiMap<Integer, String> vendorDefs = getVendorsDefinitions(plat);
            if (vendorDefs != null) {
                vendorDefs.put(vendorId, vendorName);
            }
        }
    }

    public void removeSensorType(Integer typeId, String typeName, ObjectTypes objectType, Platform platform) throws Exception {
        // Mirrors addSensorType and only touches tables that are already loaded.
        for (Platform plat : virtualSensorTypesDefinitions.keySet()) {
            BiMap<Integer, String> virtualDefs = getVirtualSensorTypesDefinitions(plat);
            if (virtualDefs != null) {
                virtualDefs.remove(typeId, typeName);
            }
        }
        if (objectType == ObjectTypes.PHYSICAL) {
            for (Platform plat : physicalSensorTypesDefinitions.keySet()) {
                BiMap<Integer, String> physicalDefs = getPhysicalSensorTypesDefinitions(plat);
                if (physicalDefs != null) {
                    physicalDefs.remove(typeId, typeName);
                }
            }
            getPhysicalMinTypesDefinitions().remove(typeId, typeName);
        }
    }

    public void removeVendor(Integer vendorId, String vendorName, Platform platform) throws Exception {
        for (Platform plat : vendorsDefinitions.keySet()) {
            BiMap<Integer, String> vendorDefs = getVendorsDefinitions(plat);
            if (vendorDefs != null) {
                vendorDefs.remove(vendorId, vendorName);
            }
        }
    }

    public static String getSensorTypeById(int typeId, ObjectTypes objectType, Platform platform) {
        String typeName;
        try {
            // Any object type other than PHYSICAL is looked up in the virtual table.
            if (objectType == ObjectTypes.PHYSICAL) {
                typeName = getInstance().getPhysicalSensorTypesDefinitions(platform).getForward(typeId);
            } else {
                typeName = getInstance().getVirtualSensorTypesDefinitions(platform).getForward(typeId);
            }
        } catch (Exception e) {
            // Only a load failure falls back to the numeric id. An unknown id returns whatever the
            // table gives for a missing key.
            typeName = Integer.toString(typeId);
        }

        return typeName;
    }

    public static String getVendorNameById(int vendorId, ObjectTypes objectType, Platform platfrom) {
        try {
            return getInstance().getVendorsDefinitions(platfrom).getForward(vendorId);
        } catch (Exception e) {
            // Only a load failure falls back to the numeric id.
            return Integer.toString(vendorId);
        }
    }

    public static String getModelNameById(int modelId, ObjectTypes objectType, Platform platfrom) {
        return "";
    }
}
