package galveRen.gui;

import entity.SensorEntity;

import manager.utils.ManagerEnums;

import galveRen.InformationStore;
import galveRen.Luid;
import galveRen.Sensor;

/**
 * Utility class for getting users-friendly attributes of dependencies ({@link SensorEntity}).
 */
public class DependenciesUtils
{
	/**
	 * InformationStore object - has lists of static information that may be used in the UI, e.g. dependencies, sensor models, reference sensors, etc.
	 */
	private static InformationStore infoStore = null;
	
	/**
	 * Method for initializing the {@link DependenciesUtils#infoStore}.
	 */
	public static void initInfoStore()
	{
		// Cleared first so that, if getInstance throws, the getters fall back to raw IDs rather
		// than keep using an older store.
		infoStore = null;
		try
		{
			infoStore = InformationStore.getInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Instance ID values meaning "same instance ID as the sensor the dependency belongs to".
	 */
	public static final int[] SAME_AS_ALGO_INSTANCE = new int[]{ 255, -1 };
	
	/**
	 * Get the sensor type of the entity (as text).
	 * Try to get it from the entity. If not set, try to get it from {@link DependenciesUtils#infoStore}.<br>
	 * If the sensor type name was not found (the entity has no sensor type name and it was not found in {@link DependenciesUtils#infoStore}) it will show simply the ID of the sensor type.
	 * @param dependency - sensor entity
	 * @return sensor type as text
	 */
	public static String getDependencySensorType(SensorEntity dependency)
	{
		String sensorType = dependency.getSensorTypeName();
		if (sensorType == null)
		{
			// Counts as physical only when the flags equal the physical flag exactly; any other
			// combination, including physical plus other bits, is looked up as non-physical.
			boolean physical = (dependency.getFlags() == ManagerEnums.Flags.SC_LUID_FLAG_PHYSICAL.getValue());
			sensorType = (infoStore != null) ? infoStore.getSensorTypeName(dependency.getSensorTypeId(), physical) : String.valueOf(dependency.getSensorTypeId());
		}
		// Also covers the store returning null for an unknown ID, so the result is never null.
		if (sensorType == null) sensorType = String.valueOf(dependency.getSensorTypeId());
		return sensorType;
	}
	
	/**
	 * Get the vendor name of the entity (as text).
	 * Try to get it from the entity. If not, get it from {@link DependenciesUtils#infoStore}, or use the vendor ID if it is not available.<br>
	 * If the vendor is "-1", "---" is returned.
	 * @param dependency - sensor entity
	 * @return vendor name as text
	 */
	public static String getDependencyVendor(SensorEntity dependency)
	{
		String vendor = dependency.getVendorName();
		if (vendor == null) vendor = (infoStore != null) ? infoStore.getVendorName(dependency.getVendorId()) : String.valueOf(dependency.getVendorId());
		// A vendor ID of -1 with no store becomes the text "-1", shown as "---".
		if (vendor.equals("-1")) return "---";
		return vendor;
	}
	
	/**
	 * Get the model of the entity (as text).
	 * Try to get it from the entity. If not, get the it from  {@link DependenciesUtils#infoStore}, or use the model ID if it is not available.<br>
	 * If the model is "-1", "---" is returned.
	 * @param dependency - sensor entity
	 * @return model name as text
	 */
	public static String getDependencyModel(SensorEntity dependency)
	{
		String model = dependency.getModelName();
		if (model == null)
		{
			if (infoStore != null)
			{
				boolean physical = (dependency.getFlags() == ManagerEnums.Flags.SC_LUID_FLAG_PHYSICAL.getValue());
				model = infoStore.getModelName(physical, dependency.getSensorTypeId(), dependency.getVendorId(), dependency.getModelId(), dependency.getFlags());
			}
			else
			{
				model = String.valueOf(dependency.getModelId());
			}
		}
		// A model ID of -1 with no store becomes the text "-1", shown as "---".
		if (model.equals("-1")) return "---";
		return model;
	}
	
	/**
	 * Get the instance ID of the entity.
	 * Get it from the entity. If equal to one of {@link DependenciesUtils#SAME_AS_ALGO_INSTANCE}, return the instance ID of the sensor with which this entity is associated.
	 * @param dependency - sensor entity
	 * @param sensor - sensor the dependency belongs to
	 * @return instance ID
	 */
	public static int getDependencyInstance(SensorEntity dependency, Sensor sensor)
	{
		// 255 and -1 both mean the owning sensor's instance: instance 255 on a sensor whose LUID
		// instance is 2 gives 2, while instance 3 stays 3.
		return (dependency.getInstanceId() == DependenciesUtils.SAME_AS_ALGO_INSTANCE[0] || dependency.getInstanceId() == SAME_AS_ALGO_INSTANCE[1]) ? sensor.getLuid().getInstanceId() : dependency.getInstanceId();
	}
	
	/**
	 * Get the flags of the entity (as text). 
	 * If the entity has flags value different than {@link ManagerEnums.Flags#SC_LUID_FLAG_NONE}, returns a string matching these flags. See {@link Luid#getFlagsStr(int)}.
	 * @param dependency - sensor entity
	 * @return flags value as text
	 */
	public static String getDependencyFlags(SensorEntity dependency)
	{
		if (dependency.getFlags() == ManagerEnums.Flags.SC_LUID_FLAG_NONE.getValue()) return "---";
		return Luid.getFlagsStr(dependency.getFlags());
	}
	
	/**
	 * Get the dependency as text.
	 * Fill the data needed according to the user, using the getMethods:
	 * <ol>
	 * <li>Dependency type, if exists</li>
	 * <li>Sensor Type ID</li>
	 * <li>Sensor Type ({@link DependenciesUtils#getDependencySensorType(SensorEntity)})</li>
	 * <li>Vendor (if entity.getVendorId() >= 0) ({@link DependenciesUtils#getDependencyVendor(SensorEntity)})</li>
	 * <li>Model (if entity.getModelId() >= 0) ({@link DependenciesUtils#getDependencyModel(SensorEntity)})</li>
	 * <li>Instance ID ({@link DependenciesUtils#getDependencyInstance(SensorEntity, Sensor)})</li>
	 * <li>Flags, if not SC_LUID_FLAG_NONE ({@link DependenciesUtils#getDependencyFlags(SensorEntity)})</li>
	 * </ol>
	 * @param dependency - sensor entity
	 * @param sensor - sensor the dependency belongs to
	 */
	public static String getDependencyText(SensorEntity dependency, Sensor sensor)
	{
		// Fetched again on every call; if this fails, the names below fall back to IDs for this
		// text.
		initInfoStore();
		
		int expectedInstanceId = getDependencyInstance(dependency, sensor);
		// Empty when the flags are NONE, so the text then ends right after the instance ID.
		String expectedFlags = (dependency.getFlags() != ManagerEnums.Flags.SC_LUID_FLAG_NONE.getValue()) ? (", Flags: {" + getDependencyFlags(dependency) + "}.") : "";
		
		String description = "";
		
		if (dependency.getDependencyType() != null)
		{
			description += " [" + dependency.getDependencyType().name() + "]:";
		}
		
		// Vendor and model are left out when their IDs are negative. For example: " [TYPE]: Sensor
		// type: 5 (name), Instance ID: 2". The leading space is part of the result.
		description += " Sensor type: " + dependency.getSensorTypeId() + " (" + getDependencySensorType(dependency) + ")" + (dependency.getVendorId() >= 0 ? (", Vendor: " + getDependencyVendor(dependency)) : "") + (dependency.getModelId() >= 0 ? (", Model: " + getDependencyModel(dependency)) : "") + ", Instance ID: " + expectedInstanceId + expectedFlags;
		
		return description;
	}
}
