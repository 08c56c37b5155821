/*
 * Holds the SPI form of the bus payload. After the shared fields it adds one AdditionalValue byte
 * that packs a native chip-select flag in bit 0 and a chip-select pin number in bits 1 to 4.
 * Reading unpacks that byte and writing packs it again. The UART and I3C options report fixed
 * false or 0 values.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;

import org.w3c.dom.Element;

public class BusPayloadSpi extends BusPayload {

    public static final int BUS_TYPE = 0x002;
    /**
     * Bit layout of AdditionalValue: bit 0 is the native flag, and the pin starts at bit 1;
     * reading masks the pin with 0x1E, which keeps pins 0 to 15.
     */
    private static final int CS_NATIVE_BIT = 0;
    private static final int CS_PIN_START_BIT = 1;

    private boolean _csNative;

    private int _csPin;

    public BusPayloadSpi(int busIndex, int busAddress, int busSpeed, boolean csNative, int csPin) {
        super(BusPayloadSpi.BUS_TYPE, busIndex, busAddress, busSpeed);

        _csNative = csNative;
        _csPin = csPin;
    }

    protected BusPayloadSpi(BinReader reader, Element payloadXmlNode) {
        super(reader, payloadXmlNode);

        // The base constructor does not set the type because the factory already consumed the
        // BusType byte.
        setBusType(BusPayloadSpi.BUS_TYPE);

        int additionalValue = reader.readNewField("AdditionalValue", 1, false, payloadXmlNode).value;
        // Example: a byte of 0x0B gives csNative true, since bit 0 is set, and csPin (0x0A) >> 1 =
        // 5.
        _csNative = (additionalValue & 0x01) > 0;
        _csPin = (additionalValue & 0x1E) >> CS_PIN_START_BIT;

        reader.addComment("AdditionalValue: CsNative = " + _csNative + "; CsPin = " + _csPin, payloadXmlNode);
    }

    public BusPayloadSpi(BusPayloadSpi other) {
        super(other);

        _csNative = other._csNative;
        _csPin = other._csPin;
    }

    @Override
    public void writeBusData(BinWriter writer, Element parent) {
        writeFirstBusFields(writer, parent);
        int additinalValue = 0x00;
        // This packs the inverse of the read, e.g. native with pin 5 gives 1 | (5 << 1) = 0x0B.
        additinalValue |= _csNative ? 1 << CS_NATIVE_BIT : 0;
        additinalValue |= _csPin << CS_PIN_START_BIT;

        writer.writeNewField("AdditionalValue", 1, additinalValue, parent);

        writer.addComment("CsNative = " + _csNative, parent);
        writer.addComment("AdditionalValue: CsNative = " + _csNative + "; CsPin = " + _csPin, parent);
    }

    @Override
    public BusPayload clone() {
        return new BusPayloadSpi(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BusPayloadSpi)) {
            return false;
        } else {
            BusPayloadSpi other = (BusPayloadSpi) obj;

            return super.equals(other)
                    && _csNative == other._csNative
                    && _csPin == other._csPin;
        }
    }

    @Override
    public boolean isCsNative() {
        return _csNative;
    }

    public void setCsNative(boolean csNative) {
        _csNative = csNative;
    }

    @Override
    public int getCsPin() {
        return _csPin;
    }

    public void setCsPin(int csPin) {
        _csPin = csPin;
    }

    @Override
    public boolean isEnableRtsCts() {
        return false;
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
