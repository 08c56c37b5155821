package entity;

import java.util.ArrayList;
import java.util.List;

import manager.utils.ManagerEnums;

/**
 * @description: This class contains sensor information
 */

public class SensorEntity {

    /**
     * @description: This function is used to get sensor type id
     * @return int
     */
    public int getSensorTypeId() {
        return sensorTypeId;
    }

    /**
     * @description: This function is used to set sensor type id
     * @param typeId
     */
    public void setSensorTypeId(int typeId) {
        this.sensorTypeId = typeId;
    }

    /**
     * @description: This function is used to get sensor vendor id
     * @return int
     */
    public int getVendorId() {
        return vendorId;
    }

    /**
     * @description: This function is used to set sensor vendor id
     * @param vendorId
     */
    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    /**
     * @description: This function is used to get sensor model id
     * @return int
     */
    public int getModelId() {
        return modelId;
    }

    /**
     * @description: This function is used to set sensor model id
     * @param modelId
     */
    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    /**
     * @description: This function is used to get sensor instance id
     * @return int
     */
    public int getInstanceId() {
        return instanceId;
    }

    /**
     * @description: This function is used to set sensor instance id
     * @param instanceId
     */
    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * @description: This function is used to get sensor flags
     * @return int
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @description: This function is used to set sensor flags
     * @param flags
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @description: This function is used to get sensor model name
     * @return String
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * @description: This function is used to set sensor model name
     * @param modelName
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * @description: This function is used to get sensor type name
     * @return String
     */
    public String getSensorTypeName() {
        return sensorTypeName;
    }

    /**
     * @description: This function is used to set sensor type name
     * @param sensorTypeName
     */
    public void setSensorTypeName(String sensorTypeName) {
        this.sensorTypeName = sensorTypeName;
    }

    /**
     * @description: This function is used to get sensor vendor name
     * @return String
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * @description: This function is used to set the sensor vendor name
     * @param vendorName
     */
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * @description: This function is used to get the sensor dependency type
     * @return manager.utils.ManagerEnums.DependencyTypes
     */
    public ManagerEnums.DependencyTypes getDependencyType() {
        return dependencyType;
    }

    /**
     * @description: This function is used to set the sensor dependency type
     * @param dependencyType
     */
    public void setDependencyType(ManagerEnums.DependencyTypes dependencyType) {
        this.dependencyType = dependencyType;
    }

    /**
     * @description: This function is used to check the sensor contains custom flag
     * @return boolean
     */
    public boolean isContainsCustomFlag() {
        return isContainsCustomFlag;
    }

    /**
     * @description: This function is used to set the contains custom flag
     * @param isContainsCustomFlag
     */
    public void setContainsCustomFlag(boolean isContainsCustomFlag) {
        this.isContainsCustomFlag = isContainsCustomFlag;
    }

    /**
     * @description: This function is used to check the sensor contains not exposed flag
     * @return boolean
     */
    public boolean isContainsNotExposedFlag() {
        return isContainsNotExposedFlag;
    }

    /**
     * @description: This function is used to set the contains NotExposed flag
     * @param isContainsNotExposedFlag
     */
    public void setContainsNotExposedFlag(boolean isContainsNotExposedFlag) {
        this.isContainsNotExposedFlag = isContainsNotExposedFlag;
    }

    /**
     * @description: This function is used to check the define custom flag
     * @return boolean
     */
    public boolean isDefineCustomFlag() {
        return isDefineCustomFlag;
    }

    /**
     * @description: This function is used to set the Define custom flag
     * @param isDefineCustomFlag
     */
    public void setDefineCustomFlag(boolean isDefineCustomFlag) {
        this.isDefineCustomFlag = isDefineCustomFlag;
    }

    /**
     * @description: This function is used to check the define not exposed flag
     * @return boolean
     */
    public boolean isDefineNotExposedFlag() {
        return isDefineNotExposedFlag;
    }

    /**
     * @description: This function is used to set the define not exposed flag
     * @param isDefineNotExposedFlag
     */
    public void setDefineNotExposedFlag(boolean isDefineNotExposedFlag) {
        this.isDefineNotExposedFlag = isDefineNotExposedFlag;
    }

    /**
     * @description: This function is used to get the dependency list
     * @return List<SensorEntity>
     */
    public List<SensorEntity> getDependencies() {
        return dependencies;
    }

    /**
     * @description: This function is used to set the dependency list
     * @param dependencies
     */
    public void setDependencies(List<SensorEntity> dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * @description: This function is used to add a dependency to the dependency list
     * @param sensorEntity
     */
    public void addDependency(SensorEntity sensorEntity) {
        this.dependencies.add(sensorEntity);
    }

    /**
     * @description: This function is used to get the BusTypes
     * @return List<manager.utils.ManagerEnums.BusTypes>
     */
    public List<ManagerEnums.BusTypes> getBusTypes() {
        return busTypes;
    }

    /**
     * @description: This function is used to set the BusTypes
     * @param busTypes
     */
    public void setBusTypes(List<ManagerEnums.BusTypes> busTypes) {
        this.busTypes = busTypes;
    }

    /**
     * @description: This function is used to get EntityType of Gpio Input
     * @return List<GpioEntity>
     */
    public List<GpioEntity> getGpioInput() {
        return gpioInput;
    }

    /**
     * @description: This function is used to set EntityType of Gpio Input
     * @param gpioInput
     */
    public void setGpioInput(List<GpioEntity> gpioInput) {
        this.gpioInput = gpioInput;
    }

    /**
     * @description: This function is used to get EntityType of Gpio Output
     * @return List<GpioEntity>
     */
    public List<GpioEntity> getGpioOutput() {
        return gpioOutput;
    }

    /**
     * @description: This function is used to set EntityType of Gpio Output
     * @param gpioOutput
     */
    public void setGpioOutput(List<GpioEntity> gpioOutput) {
        this.gpioOutput = gpioOutput;
    }

    /**
     * @description: This function is used to get address
     * @return List<Integer>
     */
    public List<Integer> getAddresses() {
        return addresses;
    }

    /**
     * @description: This function is used to set address
     * @param addresses
     */
    public void setAddresses(List<Integer> addresses) {
        this.addresses = addresses;
    }

    /**
     * @description: This function is used to get calibration formats
     * @return List<Integer>
     */
    public List<Integer> getCalibrationFormats() {
        return calibrationFormats;
    }

    /**
     * @description: This function is used to set calibration formats
     * @param supportedCalibrationFormat
     */
    public void setCalibrationFormats(List<Integer> supportedCalibrationFormat) {
        this.calibrationFormats = supportedCalibrationFormat;
    }

    private int sensorTypeId;
    private int vendorId;
    private int modelId;
    private int instanceId;
    private int flags;
    private String modelName;
    private String sensorTypeName;
    private String vendorName;
    private ManagerEnums.DependencyTypes dependencyType;
    private boolean isContainsCustomFlag = false;
    private boolean isContainsNotExposedFlag = false;
    private boolean isDefineCustomFlag = false;
    private boolean isDefineNotExposedFlag = false;
    private List<SensorEntity> dependencies = new ArrayList<>();
    private List<ManagerEnums.BusTypes> busTypes;
    private List<GpioEntity> gpioInput;
    private List<GpioEntity> gpioOutput;
    private List<Integer> addresses;
    private List<Integer> calibrationFormats;
}
