/*
 * Holds a 16-byte identifier as both raw bytes and a hex string, built from a hex string, from
 * another instance, or from a binary reader, and writes it out as a record of info id, reserved
 * byte, two-byte length and the bytes.
 */
package galveRen.payloads;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import javax.xml.bind.DatatypeConverter;

import org.w3c.dom.Element;

import galveRen.Sensor;
import galveRen.validation.Validator;

public class GuidPayload implements Payload
{
	public static final int GUID_FIELD_SIZE = 16;
	private byte[] guid;
	private String guidString = "";
	public static final int INFO_ID = 3;
	
	public GuidPayload(String guid)
	{
		this.setGuid(guid);
	}

	/**
	 * Re-parses the other instance's hex string, so the copy gets its own byte array.
	 */
	public GuidPayload(GuidPayload other)
	{
		this.setGuid(other.getGuid());
	}

	public GuidPayload(BinReader payloadReader, Element payloadXmlNode)
	{
		guid = payloadReader.readBytes(GUID_FIELD_SIZE, "GUID", payloadXmlNode);
		// Keeps the string form in step with the bytes read.
		guidString = DatatypeConverter.printHexBinary(guid);
	}

	public void writeToPdt(BinWriter binaryWriter, Element payloadHeaderElement)
	{
		binaryWriter.addComment("GUID Information" , payloadHeaderElement);
		binaryWriter.writeNewField("InfoId", 1,  INFO_ID, payloadHeaderElement);
		binaryWriter.writeNewField("Reserved", 1,  0, payloadHeaderElement);
		// The length field is written as zero, and its size counter spans only the GUID write.
		Common.Field payloadDataLength = binaryWriter.writeNewField("DataLength", 2, 0, payloadHeaderElement);
		binaryWriter.addSizeCounter(payloadDataLength);
		binaryWriter.writerBinaryField("GUID", guid, payloadHeaderElement);
		binaryWriter.removeSizeCounter(payloadDataLength);
	}
	
	@Override
	public GuidPayload clone()
	{
		return new GuidPayload(this);
	}

	@Override
	public void checkValidity(Validator validator, Sensor sensor) {
		
	}
	
	public String getGuid()
	{
		return this.guidString;
	}
	
	/**
	 * Odd-length input throws; fewer than 32 characters leaves trailing zero bytes, so "0A1B"
	 * gives 0x0A, 0x1B and fourteen zeros.
	 */
	public void setGuid(String string)
	{
		this.guidString = string;
		this.guid = new byte[GUID_FIELD_SIZE];
		// Each pair of hex characters becomes one byte
		for(int i=0, j=0;i<string.length(); i+=2, j++)
		{
			this.guid[j] = (byte) (Integer.parseInt(string.substring(i,i+2),16) & 0xFF);
		}
	}
}
