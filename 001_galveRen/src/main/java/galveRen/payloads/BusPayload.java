/*
 * Models a bus descriptor payload that is read from and written to a binary PDT stream, with each
 * field also recorded under an XML element. The static factory reads the bus type byte and hands
 * the reader to the matching subclass constructor. That constructor first reads the shared index,
 * address and speed bytes through the protected base constructor, then reads its own data. Writing
 * goes the other way: writeToPdt emits an InfoId/Reserved/DataLength header and then the
 * subclass's writeBusData, which starts with writeFirstBusFields.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.validation.Validator;

public abstract class BusPayload implements Payload {

    public static final int BUS_INSTANCE_FIELD_SIZE = 1;
    public static final int BUS_ADDRESS_FIELD_SIZE = 1;

    /**
     * 2^8 - 1 = 255, the largest value the one-byte bus index field can hold; it equals
     * BUS_ADDRESS_FIELD_MAX_VALUE.
     */
    public static final int BUS_INSTANCE_FIELD_MAX_VALUE = ((int) Math.pow(2, 8)) - 1;
    public static final int BUS_ADDRESS_FIELD_MAX_VALUE = 255;

    public static final int INFO_ID = 0x00;

    public static final int GALILEO_BUS_INSTANCE = 0x00;
    public static final int SIMICS_BUS_INSTANCE = 0x01;

    private int _busType;
    private int _busIndex;
    private int _busAddress;
    private int _busSpeed;

    public BusPayload(int busType, int busIndex, int busAddress, int busSpeed) {
        _busType = busType;
        _busIndex = busIndex;
        _busAddress = busAddress;
        _busSpeed = busSpeed;
    }

    /**
     * Consumes the one-byte BusType from the reader, so the chosen subclass constructor starts
     * reading at BusIndex.
     */
    public static BusPayload newBusPayload(BinReader reader, Element payloadXmlNode) {
        int busType = reader.readNewField("BusType", 1, false, payloadXmlNode).value;
        switch (busType) {
            case BusPayloadI2c.BUS_TYPE:
                return new BusPayloadI2c(reader, payloadXmlNode);
            case BusPayloadUart.BUS_TYPE:
                return new BusPayloadUart(reader, payloadXmlNode);
            case BusPayloadSpi.BUS_TYPE:
                return new BusPayloadSpi(reader, payloadXmlNode);
            case BusPayloadI3c.BUS_TYPE:
                return new BusPayloadI3c(reader, payloadXmlNode);
            case BusPayloadIipc.BUS_TYPE:
                return new BusPayloadIipc(reader, payloadXmlNode);
            default:
                // Any type byte other than the five subclass BUS_TYPE constants stops parsing
                // here.
                throw new UnsupportedOperationException("Invalid bus type value.");
        }
    }

    /**
     * The reader must sit just past BusType, which newBusPayload already read, so this leaves
     * _busType at 0 and every subclass constructor has to call setBusType itself.
     */
    protected BusPayload(BinReader reader, Element payloadXmlNode) {
        _busIndex = reader.readNewField("BusIndex", BUS_INSTANCE_FIELD_SIZE, false, payloadXmlNode).value;
        _busAddress = reader.readNewField("BusAddress", BUS_ADDRESS_FIELD_SIZE, false, payloadXmlNode).value;
        _busSpeed = reader.readNewField("BusSpeed", 1, false, payloadXmlNode).value;
    }

    public BusPayload(BusPayload other) {
        _busType = other._busType;
        _busIndex = other._busIndex;
        _busAddress = other._busAddress;
        _busSpeed = other._busSpeed;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BusPayload)) {
            return false;
        } else {
            BusPayload other = (BusPayload) obj;

            // Only the four shared fields are compared; subclasses add their own fields on top of
            // this check.
            return this._busType == other._busType
                    && this._busIndex == other._busIndex
                    && this._busSpeed == other._busSpeed
                    && this._busAddress == other._busAddress;
        }
    }

    @Override
    public abstract BusPayload clone();

    @Override
    public void writeToPdt(BinWriter writer, Element parent) {
        // Header bytes come before the bus data: InfoId, a zero Reserved byte, then a two-byte
        // DataLength.
        writer.writeNewField("InfoId", 1, BusPayload.INFO_ID, parent);
        writer.writeNewField("Reserved", 1, 0, parent);
        // DataLength is written as 0 and registered as a size counter only while writeBusData
        // runs, so only the bus data is meant to be counted toward it, not the header bytes before
        // it; the add and remove calls must bracket writeBusData in this order.
        Common.Field payloadDataLength = writer.writeNewField("DataLength", 2, 0, parent);

        //increase payload data size counter
        writer.addSizeCounter(payloadDataLength);

        //write data
        writeBusData(writer, parent);

        //decrease payload data size counter
        writer.removeSizeCounter(payloadDataLength);

    }

    /**
     * Writes the four shared fields in the same order that newBusPayload and the protected
     * constructor read them, which keeps a written payload readable again.
     */
    public void writeFirstBusFields(BinWriter writer, Element parent) {
        writer.writeNewField("BusType", 1, _busType, parent);
        writer.writeNewField("BusIndex", BusPayload.BUS_INSTANCE_FIELD_SIZE, _busIndex, parent);
        writer.writeNewField("BusAddress", BusPayload.BUS_ADDRESS_FIELD_SIZE, _busAddress, parent);
        writer.writeNewField("BusSpeed", 1, _busSpeed, parent);
    }

    public abstract void writeBusData(BinWriter writer, Element parent);

    public int getBusType() {
        return _busType;
    }

    public String getBusTypeName() {
        // Any failure in the store lookup falls back to the number in decimal, e.g. type 2 gives
        // "2".
        try {
            InformationStore store = InformationStore.getInstance();
            return store.getBusTypeName(_busType);
        } catch (Exception ex) {
            return String.valueOf(_busType);
        }
    }

    public void setBusType(int busType) {
        _busType = busType;
    }

    public int getBusIndex() {
        return _busIndex;
    }

    public void setBusIndex(int busIndex) {
        _busIndex = busIndex;
    }

    public int getBusAddress() {
        return _busAddress;
    }

    public String getHexBusAddress() {
        // Lowercase with no padding, e.g. address 10 gives "a", and getFormatedHexBusAddress gives
        // "0xa".
        return Integer.toHexString(_busAddress);
    }

    public String getFormatedHexBusAddress() {
        return "0x" + getHexBusAddress();
    }

    public void setBusAddress(int busAddress) {
        _busAddress = busAddress;
    }

    public void setHexBusAddress(String busAddressHex) {
        try {
            // "1F" parses to 31 and is stored; "100" parses to 256 and "-1" to -1, and both are
            // rejected.
            int value = Integer.parseInt(busAddressHex, 16);

            if (value >= 0 && value <= BusPayload.BUS_ADDRESS_FIELD_MAX_VALUE) {
                _busAddress = value;
            } else {
                // Range failures go through the same catch as parse errors, so both report the one
                // range message and the stored address stays unchanged.
                throw new NumberFormatException();
            }
        } catch (NumberFormatException exp) {
            throw new NumberFormatException("The bus address must be a hexadecimal number in the range [0, "
                    + Integer.toHexString(BusPayload.BUS_ADDRESS_FIELD_MAX_VALUE) + "].");
        }
    }

    public int getBusSpeed() {
        return _busSpeed;
    }

    public void setBusSpeed(int busSpeed) {
        _busSpeed = busSpeed;
    }

    /**
     * These getters cover the options of all bus kinds; a subclass returns false or 0 for options
     * its bus does not have.
     */
    public abstract boolean isEnableRtsCts();

    public abstract boolean isCsNative();

    public abstract int getCsPin();

    public abstract boolean isIbiEnable();

    public abstract int getIbiPurpose();

    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
