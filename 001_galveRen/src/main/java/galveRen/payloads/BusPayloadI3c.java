/*
 * Models an I3C bus entry that adds an address type, a six-byte dynamic address kept as a
 * twelve-digit hex string, and an in-band interrupt (IBI) enable flag and purpose to the shared
 * bus fields. The reading constructor takes these extras right after the parent's fields, and
 * writeBusData emits them in the same order, so the two must stay in step. The dynamic address is
 * byte-reversed on both paths, so the string holds the bytes in the opposite order to the binary.
 * Both the constructor and setDynamicAddress reject any string that is not exactly twelve hex
 * digits.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class BusPayloadI3c extends BusPayload {

    public static final int BUS_TYPE = 0x003;
    public static final int DYNAMIC_ADDRESS_SIZE = 6;
    /**
     * Exactly twelve hex digits, two per byte of the six-byte address, in either letter case.
     */
    public static final String DYNAMIC_ADDRESS_PATTERN = "^[\\da-fA-F]{12}$";

    private int _addressType;
    private String _dynamicAddress = "000000000000";
    private boolean _ibiEnable = false;
    private int _ibiPurpose = 0x00;

    /**
     * Throws a checked exception when dynamicAddress is not twelve hex digits; the address type
     * and IBI values are stored as given, with no range checks.
     */
    public BusPayloadI3c(int busIndex, int busAddress, int busSpeed, int addressType, String dynamicAddress, boolean ibiEnable, int ibiPurpose) throws Exception {
        super(BusPayloadI3c.BUS_TYPE, busIndex, busAddress, busSpeed);
        Pattern pattern = Pattern.compile(BusPayloadI3c.DYNAMIC_ADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(dynamicAddress);

        if (!matcher.matches()) {
            throw new Exception("The dynamic address must be " + BusPayloadI3c.DYNAMIC_ADDRESS_SIZE + " hexadecimal number in the range [0, " + Integer.toHexString(BusPayload.BUS_ADDRESS_FIELD_MAX_VALUE) + "].");
        }

        _addressType = addressType;
        _dynamicAddress = dynamicAddress;
        _ibiEnable = ibiEnable;
        _ibiPurpose = ibiPurpose;
    }

    protected BusPayloadI3c(BinReader reader, Element payloadXmlNode) {
        super(reader, payloadXmlNode);
        setBusType(BusPayloadI3c.BUS_TYPE);
        _addressType = reader.readNewField("AddressType", 1, false, payloadXmlNode).value;

        byte[] dynamicAddressArray = reader.readBytes(DYNAMIC_ADDRESS_SIZE, "DynamicAddress", payloadXmlNode);

        //reverse
        for (int i = 0; i < dynamicAddressArray.length / 2; i++) {
            byte temp = dynamicAddressArray[i];
            dynamicAddressArray[i] = dynamicAddressArray[dynamicAddressArray.length - i - 1];
            dynamicAddressArray[dynamicAddressArray.length - i - 1] = temp;
        }
        _dynamicAddress = Common.bytesToHex(dynamicAddressArray);

        // Only a stored byte of exactly 1 counts as enabled; 0, 2 or any other value gives false.
        _ibiEnable = reader.readNewField("IbiEnable", 1, false, payloadXmlNode).value == 1 ? true : false;
        _ibiPurpose = reader.readNewField("IbiPurpose", 1, false, payloadXmlNode).value;
    }

    public BusPayloadI3c(BusPayloadI3c other) {
        super(other);
        _addressType = other._addressType;
        _dynamicAddress = other._dynamicAddress;
        _ibiEnable = other._ibiEnable;
        _ibiPurpose = other._ibiPurpose;
    }

    @Override
    public void writeBusData(BinWriter writer, Element parent) {
        // For example, "0102030405AB" becomes bytes 01 02 03 04 05 AB, and after the swap AB 05 04
        // 03 02 01 is what goes out; the reading constructor undoes this.
        byte[] dynamicAddressBytes = convertHexStringToBytes(_dynamicAddress);
        for (int i = 0; i < dynamicAddressBytes.length / 2; i++) {
            byte temp = dynamicAddressBytes[i];
            dynamicAddressBytes[i] = dynamicAddressBytes[dynamicAddressBytes.length - i - 1];
            dynamicAddressBytes[dynamicAddressBytes.length - i - 1] = temp;
        }

        writeFirstBusFields(writer, parent);

        setBusType(BusPayloadI3c.BUS_TYPE);
        // This order must match the reading constructor: address type, dynamic address, IBI
        // enable, IBI purpose, all after the shared fields.
        writer.writeNewField("AddressType", 1, _addressType, parent);
        writer.writerBinaryField("DynamicAddress", dynamicAddressBytes, parent);
        // Written as 1 or 0, which fits the reading rule that only 1 means enabled.
        writer.writeNewField("IbiEnable", 1, _ibiEnable ? 1 : 0, parent);
        writer.writeNewField("IbiPurpose", 1, _ibiPurpose, parent);
    }

    /* s must be an even-length string. */
    public static byte[] convertHexStringToBytes(String s) {
        final int len = s.length();
        final byte[] rtnData = new byte[len / 2];

        for (int i = 0; i < rtnData.length; i++) {
            rtnData[i] = (byte) ((Character.digit(s.charAt(i * 2), 16) << 4)
                    | Character.digit(s.charAt(i * 2 + 1), 16));
        }

        return rtnData;
    }

    @Override
    public BusPayload clone() {
        return new BusPayloadI3c(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof BusPayloadI3c)) {
            return false;
        } else {
            BusPayloadI3c other = (BusPayloadI3c) obj;
            // Addresses are compared as strings, so the same bytes written in different letter
            // case, such as "0a..." and "0A...", are not equal.
            return (_dynamicAddress == null && other._dynamicAddress == null || _dynamicAddress != null && _dynamicAddress.equals(other._dynamicAddress))
                    && super.equals(other)
                    && _addressType == other._addressType
                    && _ibiEnable == other._ibiEnable
                    && _ibiPurpose == other._ibiPurpose;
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

    public void setAddressType(int addressType) {
        _addressType = addressType;
    }

    /**
     * Runs the same check as the constructor but fails with an unchecked exception, so the setter
     * needs no throws clause; on failure the old address is kept.
     */
    public void setDynamicAddress(String dynamicAddress) {
        Pattern pattern = Pattern.compile(DYNAMIC_ADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(dynamicAddress);

        if (!matcher.matches()) {
            throw new RuntimeException("The dynamic address must be " + BusPayloadI3c.DYNAMIC_ADDRESS_SIZE + " hexadecimal numbers in the range [0, " + Integer.toHexString(BusPayload.BUS_ADDRESS_FIELD_MAX_VALUE) + "].");
        }
        _dynamicAddress = dynamicAddress;
    }

    public int getAddressType() {
        return _addressType;
    }

    public String getDynamicAddress() {
        return _dynamicAddress;
    }

    @Override
    public boolean isIbiEnable() {
        return _ibiEnable;
    }

    public void setIbiEnable(boolean ibiEnable) {
        _ibiEnable = ibiEnable;
    }

    @Override
    public int getIbiPurpose() {
        return _ibiPurpose;
    }

    public void setIbiPurpose(int ibiPurpose) {
        _ibiPurpose = ibiPurpose;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
