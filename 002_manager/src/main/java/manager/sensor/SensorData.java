/*
 * Holds the parsed values of one sensor definition; the fields are package-private so
 * SensorDataManager fills them directly, and the getters give access to them. The lists start
 * empty, and the getters return them live, not copied, so a change made through a getter changes
 * this object. Each dependency is a full SensorData of its own, with its own nested lists.
 */
package manager.sensor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import manager.common.Interrupt;
import manager.utils.ManagerEnums;

/**
 * The definition of one sensor: its LUID parts, names, flags, buses, GPIOs, addresses, calibration formats and
 * dependencies. Made by {@link SensorDataManager}.
 */
public class SensorData
{
    /**
     * SensorDataManager reads these from attributes, and a missing attribute leaves 0.
     */
    int typeId;
    int vendorId;
    int modelId;
    int instanceId;
    int flags;
    String typeName;
    String vendorName;
    String modelName;
    ManagerEnums.DependencyTypes dependencyType;
    ManagerEnums.FlagValues customFlagValue;
    ManagerEnums.FlagValues notExposedFlagValue;
    List<SensorData> dependencies = new ArrayList<SensorData>();
    List<ManagerEnums.BusTypes> busTypes = new ArrayList<ManagerEnums.BusTypes>();
    List<Interrupt> gpInputs = new ArrayList<Interrupt>();
    List<Interrupt> gpOutputs = new ArrayList<Interrupt>();
    List<Integer> addresses = new ArrayList<Integer>();
    List<Integer> calibrationFormats = new ArrayList<Integer>();

    /**
     * Orders sensors by LUID: type, vendor, model and instance.
     */
    public static class DataComparator implements Comparator<SensorData>
    {
        @Override
        public int compare(SensorData a, SensorData b)
        {
            // Type decides first, then vendor, model and instance: LUID (65, 1, 9, 0) sorts before
            // (65, 2, 0, 0) because the vendor is compared before the model is looked at.
            return Comparator.comparingInt((SensorData s) -> s.typeId).thenComparingInt(s -> s.vendorId)
                    .thenComparingInt(s -> s.modelId).thenComparingInt(s -> s.instanceId).compare(a, b);
        }
    }

    public int getTypeId()
    {
        return typeId;
    }

    public int getVendorId()
    {
        return vendorId;
    }

    public int getModelId()
    {
        return modelId;
    }

    public int getInstanceId()
    {
        return instanceId;
    }

    /**
     * The Flags attribute as read; the custom and not-exposed values come from their own
     * attributes.
     */
    public int getFlagsAsInteger()
    {
        return flags;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public String getModelName()
    {
        return modelName;
    }

    public ManagerEnums.DependencyTypes getDependencyType()
    {
        return dependencyType;
    }

    public List<SensorData> getDependencies()
    {
        return dependencies;
    }

    public List<ManagerEnums.BusTypes> getBusTypes()
    {
        return busTypes;
    }

    public ManagerEnums.FlagValues getCustomFlagvalue()
    {
        return customFlagValue;
    }

    public ManagerEnums.FlagValues getNotExposedFlagvalue()
    {
        return notExposedFlagValue;
    }

    public List<Interrupt> getGPInputs()
    {
        return gpInputs;
    }

    public List<Interrupt> getGPOutputs()
    {
        return gpOutputs;
    }

    public List<Integer> getAddresses()
    {
        return addresses;
    }

    public List<Integer> getCalibrationFormats()
    {
        return calibrationFormats;
    }
}
