/*
 * Builds SensorEntity objects from two sensor descriptions: the model's SensorDataEntity, whose
 * ids, formats and addresses arrive as strings, and the manager's SensorData, whose values are
 * already typed. Both converters copy ids and names, convert dependencies recursively, derive the
 * custom and not-exposed booleans from bits 0x80 and 0x40 of the flags integer plus an optional
 * explicit flag value, and then fill bus types, GPIO lists, addresses and calibration formats. The
 * list converter wraps the SensorData converter, and getAddressArrayWithHex formats the addresses
 * an entity already holds.
 */
package entity;

import com.intel.sensing.fdk.model.SensorDataModel;
import com.intel.sensing.fdk.model.entity.AddressesEntity;
import com.intel.sensing.fdk.model.entity.BusInfoEntity;
import com.intel.sensing.fdk.model.entity.InterruptEntity;
import com.intel.sensing.fdk.model.entity.SensorDataEntity;
import com.intel.sensing.fdk.model.entity.SupportedCalibrationFormatsEntity;

import java.util.ArrayList;
import java.util.List;

import manager.common.Interrupt;
import manager.sensor.SensorData;
import manager.utils.ManagerEnums;

/**
 * @description: This class is used to store sensor details into entity
 */
public class SensorEntityUtils {

    /**
     * @description This function is used to convert SensorDataEntity to sensor entity object
     * @param sensorDataEntity
     * @return
     */
    public static SensorEntity convertSensorDataEntityToSensorEntity(SensorDataEntity sensorDataEntity) {
        // A null source gives null, so a null element inside a dependency list is converted to
        // null and added to the parent's dependencies as is.
        if (sensorDataEntity == null) {
            return null;
        }
        SensorEntity sensorEntity = new SensorEntity();
        sensorEntity.setSensorTypeId(SensorDataModel.getSensorTypeIdAsInt(sensorDataEntity));
        sensorEntity.setVendorId(SensorDataModel.getVendorIdAsInt(sensorDataEntity));
        sensorEntity.setModelId(SensorDataModel.getModelIdAsInt(sensorDataEntity));
        sensorEntity.setInstanceId(SensorDataModel.getInstanceIdAsInt(sensorDataEntity));
        sensorEntity.setFlags(SensorDataModel.getFlagsAsInteger(sensorDataEntity));
        sensorEntity.setModelName(sensorDataEntity.getModelName());
        sensorEntity.setSensorTypeName(sensorDataEntity.getSensorTypeName());
        sensorEntity.setVendorName(sensorDataEntity.getVendorName());
        String dependencyValue = sensorDataEntity.getDependencyType();
        // Set the Dependency Type
        if (dependencyValue != null) {
            // Only an all-digit string such as "2" goes to lookup by numeric value; a string with
            // a sign, spaces or letters goes to lookup by enum name, and a digit string too long
            // for an int makes parseInt throw NumberFormatException.
            if (dependencyValue.matches("\\d+"))
                sensorEntity.setDependencyType(ManagerEnums.DependencyTypes.getDependencyByValue(Integer.parseInt(dependencyValue)));
            else
                sensorEntity.setDependencyType(ManagerEnums.DependencyTypes.getValueByName(dependencyValue));
        }
        // Get the Dependency list if available
        List<SensorDataEntity> dependenciesList = sensorDataEntity.getDependencies();
        if (dependenciesList != null) {
            // Each dependency is converted by this same method, so nested dependencies become a
            // tree as deep as the source.
            for (SensorDataEntity addDependency : dependenciesList) {
                sensorEntity.addDependency(convertSensorDataEntityToSensorEntity(addDependency));
            }
        }
        // Add Bus entity into Sensor Entity
        List<BusInfoEntity> busInfoList = sensorDataEntity.getBusInfo();
        // With no bus info the bus types, and the addresses below, stay null rather than empty.
        if (busInfoList != null) {
            List<ManagerEnums.BusTypes> addBusTypeList = new ArrayList<>();
            for (BusInfoEntity busInfo : busInfoList) {
                addBusTypeList.add(ManagerEnums.BusTypes.getValueByName(busInfo.getBusType()));
            }
            sensorEntity.setBusTypes(addBusTypeList);
        }
        // A negative flags value skips this whole block, so all four flag booleans keep their
        // false defaults.
        int flags = SensorDataModel.getFlagsAsInteger(sensorDataEntity);
        if (flags >= 0) {
            // Bit 0x40 marks not exposed and bit 0x80 marks custom; for example flags 0xC0 (192)
            // sets both, while 0x40 (64) sets only not exposed.
            boolean isContainsNotExposedFlag = (sensorEntity.getFlags() & 0x00000040) > 0;
            boolean isContainsCustonFlag = (sensorEntity.getFlags() & 0x00000080) > 0;
            // For Inside custom flag
            if (sensorDataEntity.getCustomFlagvalue() == null) {
                // The entity is new, so isContainsCustomFlag() is still false here and the
                // contains flag ends up equal to the bit.
                sensorEntity.setDefineCustomFlag(isContainsCustonFlag);
                sensorEntity.setContainsCustomFlag(isContainsCustonFlag || sensorEntity.isContainsCustomFlag());
            } else {
                // With an explicit value, the define flag is true unless the value equals the
                // DEFINE_IN_PDT name; for DEFINE_IN_PDT the contains flag is left false even if
                // bit 0x80 is set.
                sensorEntity.setDefineCustomFlag(!sensorDataEntity.getCustomFlagvalue().
                        equals(ManagerEnums.FlagValues.DEFINE_IN_PDT.name()));
                if (sensorEntity.isDefineCustomFlag()) {
                    sensorEntity.setContainsCustomFlag(isContainsCustonFlag);
                }
            }
            // For Not Exposed flag
            if (sensorDataEntity.getNotExposedFlagValue() == null) {
                // As for the custom flag, the contains value reduces to the 0x40 bit because its
                // default is false.
                sensorEntity.setDefineNotExposedFlag(isContainsNotExposedFlag);
                sensorEntity.setContainsNotExposedFlag(isContainsNotExposedFlag || sensorEntity.isContainsNotExposedFlag());
            } else {
                sensorEntity.setDefineNotExposedFlag(!sensorDataEntity.getNotExposedFlagValue().
                        equals(ManagerEnums.FlagValues.DEFINE_IN_PDT.name()));
                if (sensorEntity.isDefineNotExposedFlag()) {
                    sensorEntity.setContainsNotExposedFlag(isContainsNotExposedFlag);
                }
            }
        }

        // Add the GPIO inputs, outputs into EntityType
        // Add GPIO inputs
        List<InterruptEntity> gpiInputs = (sensorDataEntity.getGpInputEntity() != null) ? sensorDataEntity.getGpInputEntity().getInterruptEntity() : null;
        // A missing input entity or a missing interrupt list leaves gpioInput null.
        if (gpiInputs != null) {
            List<GpioEntity> addGpioInput = new ArrayList<>();
            for (InterruptEntity input : gpiInputs) {
                addGpioInput.add(new GpioEntity(input.getName(), input.getPurposeId()));
            }
            sensorEntity.setGpioInput(addGpioInput);
        }
        // Add GPIO outputs
        List<InterruptEntity> gpoInputs = (sensorDataEntity.getGpOutputEntity() != null) ? sensorDataEntity.getGpOutputEntity().getInterruptEntity() : null;
        if (gpoInputs != null) {
            List<GpioEntity> addGpioOutput = new ArrayList<>();
            for (InterruptEntity input : gpoInputs) {
                addGpioOutput.add(new GpioEntity(input.getName(), input.getPurposeId()));
            }
            sensorEntity.setGpioOutput(addGpioOutput);
        }
        // Add the Address
        if (busInfoList != null) {
            List<Integer> addAddress = new ArrayList<>();
            for (BusInfoEntity busInfo : busInfoList) {
                AddressesEntity addersEntity = busInfo.getAddresses();
                {
                    if (addersEntity != null) {
                        List<String> address = addersEntity.getAddress();
                        if (address != null) {
                            for (String temp : address) {
                                // Each address string is parsed as a decimal number, so a value
                                // such as "0x1e" throws NumberFormatException.
                                addAddress.add(Integer.parseInt(temp));
                            }
                        }
                    }
                }

            }
            sensorEntity.setAddresses(addAddress);
        }
        // Add Calibration Formats
        List<SupportedCalibrationFormatsEntity> calibrationFormats = sensorDataEntity.getSupportedCalibrationFormats();
        if (calibrationFormats != null) {
            List<Integer> addCalibrationFormatList = new ArrayList<>();
            for (SupportedCalibrationFormatsEntity format : calibrationFormats) {
                // Format ids are parsed as decimal integers, with the same exception on
                // non-numeric text.
                addCalibrationFormatList.add(Integer.parseInt(format.getFormatId()));
            }
            sensorEntity.setCalibrationFormats(addCalibrationFormatList);
        }
        return sensorEntity;
    }

    /**
     * @description: This function is used to convert SensorData to SensorEntity
     * @param sensorData
     * @return
     */
    public static SensorEntity convertSensorDataToSensorEntity(SensorData sensorData) {
        // Mirrors the SensorDataEntity converter but reads typed values, so no string parsing can
        // fail here.
        if (sensorData == null) {
            return null;
        }
        SensorEntity sensorEntity = new SensorEntity();
        sensorEntity.setSensorTypeId(sensorData.getTypeId());
        sensorEntity.setVendorId(sensorData.getVendorId());
        sensorEntity.setModelId(sensorData.getModelId());
        sensorEntity.setInstanceId(sensorData.getInstanceId());
        sensorEntity.setFlags(sensorData.getFlagsAsInteger());
        sensorEntity.setModelName(sensorData.getModelName());
        sensorEntity.setSensorTypeName(sensorData.getTypeName());
        sensorEntity.setVendorName(sensorData.getVendorName());
        sensorEntity.setDependencyType(sensorData.getDependencyType());
        // Get the Dependency list if available
        List<SensorData> dependenciesList = sensorData.getDependencies();
        if (dependenciesList != null) {
            for (SensorData addDependency : dependenciesList) {
                sensorEntity.addDependency(SensorEntityUtils.convertSensorDataToSensorEntity(addDependency));
            }
        }
        // Add Bus entity into Sensor Entity
        sensorEntity.setBusTypes(sensorData.getBusTypes());

        // Unlike the other converter there is no check for negative flags; the bit tests run for
        // every flags value.
        boolean isContainsNotExposedFlag = (sensorEntity.getFlags() & 0x00000040) > 0;
        boolean isContainsCustonFlag = (sensorEntity.getFlags() & 0x00000080) > 0;
        // For Inside custom flag
        if (sensorData.getCustomFlagvalue() == null) {
            sensorEntity.setDefineCustomFlag(isContainsCustonFlag);
            sensorEntity.setContainsCustomFlag(isContainsCustonFlag || sensorEntity.isContainsCustomFlag());
        } else {
            // The explicit flag value is compared with the DEFINE_IN_PDT enum constant itself
            // rather than its name.
            sensorEntity.setDefineCustomFlag(!sensorData.getCustomFlagvalue().
                    equals(ManagerEnums.FlagValues.DEFINE_IN_PDT));
            // update contains custom flag from the flags value
            if (sensorEntity.isDefineCustomFlag()) {
                // When the value is DEFINE_IN_PDT the contains flag stays at its false default.
                sensorEntity.setContainsCustomFlag(isContainsCustonFlag);
            }
        }
        // For Not Exposed flag
        if (sensorData.getNotExposedFlagvalue() == null) {
            sensorEntity.setDefineNotExposedFlag(isContainsNotExposedFlag);
            sensorEntity.setContainsNotExposedFlag(isContainsNotExposedFlag || sensorEntity.isContainsNotExposedFlag());
        } else {
            sensorEntity.setDefineNotExposedFlag(!sensorData.getNotExposedFlagvalue().
                    equals(ManagerEnums.FlagValues.DEFINE_IN_PDT));
            if (sensorEntity.isDefineNotExposedFlag()) {
                sensorEntity.setContainsNotExposedFlag(isContainsNotExposedFlag);
            }
        }
        // Add the GPIO inputs, outputs into EntityType
        List<Interrupt> gpiInputs = sensorData.getGPInputs();
        if (gpiInputs != null) {
            List<GpioEntity> addGpioInput = new ArrayList<>();
            for (Interrupt input : gpiInputs) {
                addGpioInput.add(new GpioEntity(input.getName(), input.getPurposeId()));
            }
            sensorEntity.setGpioInput(addGpioInput);
        }
        List<Interrupt> gpoOutputs = sensorData.getGPOutputs();
        if (gpoOutputs != null) {
            List<GpioEntity> addGpioOutput = new ArrayList<>();
            for (Interrupt input : gpoOutputs) {
                addGpioOutput.add(new GpioEntity(input.getName(), input.getPurposeId()));
            }
            sensorEntity.setGpioOutput(addGpioOutput);
        }
        // Add the Address
        List<Integer> address = sensorData.getAddresses();
        if (address != null) {
            // Building a new list means later changes to the entity's addresses do not alter the
            // list returned by SensorData.
            List<Integer> addAddress = new ArrayList<>();
            for (Integer temp : address) {
                addAddress.add(temp);
            }
            sensorEntity.setAddresses(addAddress);
        }
        // Add Calibration Formats
        List<Integer> calibrationFormats = sensorData.getCalibrationFormats();
        if (calibrationFormats != null) {
            List<Integer> addCalibrationFormatList = new ArrayList<>();
            // Calibration formats are copied element by element into a new list, just as the
            // addresses are.
            for (Integer format : calibrationFormats) {
                addCalibrationFormatList.add(format);
            }
            sensorEntity.setCalibrationFormats(addCalibrationFormatList);
        }
        return sensorEntity;
    }

    /**
     * @description: This function is used to convert List<SensorData> to List<SensorEntity>
     * @param sensors
     * @return
     */
    public static List<SensorEntity> convertSensorDataListToSensorEntityList(List<SensorData> sensors) {
        // Never returns null: a null input gives an empty list, and any element that converts to
        // null is left out.
        List<SensorEntity> sensorEntities = new ArrayList<>();
        if (sensors != null) {
            for (SensorData sensorData : sensors) {
                SensorEntity sensorEntity = SensorEntityUtils.convertSensorDataToSensorEntity(sensorData);
                if (sensorEntity != null) {
                    sensorEntities.add(sensorEntity);
                }
            }
        }
        return sensorEntities;
    }

    /**
     * @description: This function is used to get the address in Hex value
     * @param sensorEntity
     * @param isHexPrefix
     * @return
     */
    public static List<String> getAddressArrayWithHex(SensorEntity sensorEntity, boolean isHexPrefix) {
        List<String> addressArrayWithHex = new ArrayList<>();
        // A null address list gives an empty result; a null sensorEntity throws
        // NullPointerException.
        List<Integer> addressArray = sensorEntity.getAddresses();
        if (addressArray != null) {
            for (Integer address : addressArray) {
                // toHexString gives lowercase digits and, for a negative value, the full 32-bit
                // two's-complement form such as "ffffffff".
                String hexAdress = Integer.toHexString(address);
                // Only single-digit results are padded: 5 becomes "05", 30 becomes "1e", and 256
                // stays "100".
                if (hexAdress.length() == 1)
                    hexAdress = "0".concat(hexAdress);
                // With the prefix, 30 comes out as "0x1e"; without it, as "1e".
                if (isHexPrefix) {
                    hexAdress = "0x".concat(hexAdress);
                    addressArrayWithHex.add(hexAdress);
                } else {
                    addressArrayWithHex.add(hexAdress);
                }
            }
        }
        return addressArrayWithHex;
    }
}
