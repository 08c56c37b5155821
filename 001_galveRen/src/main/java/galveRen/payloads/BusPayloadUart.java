/*
 * Models a UART bus entry: the parent's index and speed plus one RTS/CTS flow-control flag. The
 * flag is packed as a bit into a one-byte AdditionalValue field, written after the shared fields
 * and unpacked from it on read. Both paths also add a readable comment naming the flag's state.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;

import org.w3c.dom.Element;

public class BusPayloadUart extends BusPayload {

    public static final int BUS_TYPE = 0x001;
    /*
     Bits for additional Value
     ENABLE_RTS_CTS_BIT - enable RTS/CTS flow control.
     
     */
    private static final int ENABLE_RTS_CTS_BIT = 0;

    private boolean _enableRtsCts;

    public BusPayloadUart(int busIndex, int busSpeed, boolean enableRtcCts) {
        // The address is fixed at 0, since UART entries carry only an index and a speed.
        super(BusPayloadUart.BUS_TYPE, busIndex, 0, busSpeed);

        _enableRtsCts = enableRtcCts;
    }

    protected BusPayloadUart(BinReader reader, Element payloadXmlNode) {
        super(reader, payloadXmlNode);

        setBusType(BusPayloadUart.BUS_TYPE);

        int additionalValue = reader.readNewField("AdditionalValue", 1, false, payloadXmlNode).value;
        // Only the flag bit is tested: 0x03 gives true, 0x02 gives false, and all other bits are
        // ignored.
        _enableRtsCts = (additionalValue & 1 << ENABLE_RTS_CTS_BIT) > 0;

        reader.addComment("AdditionalValue: EnableCtsRts = " + _enableRtsCts, payloadXmlNode);
    }

    public BusPayloadUart(BusPayloadUart other) {
        super(other);

        _enableRtsCts = other._enableRtsCts;
    }

    @Override
    public void writeBusData(BinWriter writer, Element parent) {
        writeFirstBusFields(writer, parent);
        int additinalValue = 0x00;
        // The byte starts at zero, so the flag bit is the only one ever set: true writes 1 and
        // false writes 0.
        additinalValue |= _enableRtsCts ? 1 << ENABLE_RTS_CTS_BIT : 0;

        writer.writeNewField("AdditionalValue", 1, additinalValue, parent);

        writer.addComment("AdditionalValue: EnableCtsRts = " + _enableRtsCts, parent);
    }

    @Override
    public BusPayload clone() {
        return new BusPayloadUart(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BusPayloadUart)) {
            return false;
        } else {
            BusPayloadUart other = (BusPayloadUart) obj;

            // Two UART payloads match only when their shared fields and the flag both agree.
            return super.equals(other) && _enableRtsCts == other._enableRtsCts;
        }
    }

    @Override
    public boolean isEnableRtsCts() {
        return _enableRtsCts;
    }

    public void setEnableRtsCts(boolean enableRtsCts) {
        _enableRtsCts = enableRtsCts;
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

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
