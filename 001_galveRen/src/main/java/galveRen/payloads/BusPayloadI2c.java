/*
 * Models an I2C bus entry that carries only the shared bus fields. It is built from an index,
 * address and speed, read back through the parent's reading constructor and written with the
 * shared fields alone. It reports fixed defaults for the flow-control, chip-select and IBI options
 * it does not have.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;

import org.w3c.dom.Element;

public class BusPayloadI2c extends BusPayload {

    public static final int BUS_TYPE = 0x000;

    public BusPayloadI2c(int busIndex, int busAddress, int busSpeed) {
        super(BusPayloadI2c.BUS_TYPE, busIndex, busAddress, busSpeed);
    }

    protected BusPayloadI2c(BinReader reader, Element payloadXmlNode) {
        super(reader, payloadXmlNode);
    }

    public BusPayloadI2c(BusPayloadI2c other) {
        super(other);
    }

    @Override
    public void writeBusData(BinWriter writer, Element parent) {
        writeFirstBusFields(writer, parent);

        // The held bus type is reset to this class's constant only after the shared fields have
        // been written.
        setBusType(BusPayloadI2c.BUS_TYPE);
    }

    @Override
    public BusPayload clone() {
        return new BusPayloadI2c(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Only another I2C payload can be equal, and then the result rests wholly on the parent's
        // fields.
        if (obj == null || !(obj instanceof BusPayloadI2c)) {
            return false;
        } else {
            BusPayloadI2c other = (BusPayloadI2c) obj;
            return super.equals(other);
        }
    }

    @Override
    public boolean isEnableRtsCts() {
        return false;
    }

    @Override
    public boolean isCsNative() {
        return false;
    }

    @Override
    public int getCsPin() {
        return 0;
    }

    @Override
    public boolean isIbiEnable() {
        return false;
    }

    @Override
    public int getIbiPurpose() {
        return 0;
    }

    /**
     * Delegates just as equals does, so equal payloads get the same hash.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
