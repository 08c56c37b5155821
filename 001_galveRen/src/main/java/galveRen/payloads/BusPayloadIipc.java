/*
 * Models a bus entry identified only by an index and address, with the speed fixed at 0. It reads
 * and writes just the shared bus fields. It returns fixed defaults for the flow-control,
 * chip-select and IBI options.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;

import org.w3c.dom.Element;

public class BusPayloadIipc extends BusPayload {

    public static final int BUS_TYPE = 0x004;

    public BusPayloadIipc(int busIndex, int busAddress) {
        // Callers cannot supply a speed, so every instance built this way has speed 0.
        super(BusPayloadIipc.BUS_TYPE, busIndex, busAddress, 0);
    }

    protected BusPayloadIipc(BinReader reader, Element payloadXmlNode) {
        super(reader, payloadXmlNode);
        // After the shared fields are read, the type is forced to this class's constant.
        setBusType(BusPayloadIipc.BUS_TYPE);
    }

    public BusPayloadIipc(BusPayloadIipc other) {
        super(other);
    }

    @Override
    public BusPayload clone() {
        return new BusPayloadIipc(this);
    }

    @Override
    public void writeBusData(BinWriter writer, Element parent) {
        writeFirstBusFields(writer, parent);
        setBusType(BusPayloadIipc.BUS_TYPE);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality requires another payload of this same class and then depends only on the
        // parent's fields.
        if (obj == null || !(obj instanceof BusPayloadIipc)) {
            return false;
        } else {
            BusPayloadIipc other = (BusPayloadIipc) obj;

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
}
