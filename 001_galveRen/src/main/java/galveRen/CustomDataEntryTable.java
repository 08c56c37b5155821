/*
 * Keeps the platform's custom BDT data as an opaque byte array, read and written unchanged, with
 * the size counter setting Length.
 */
package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;

/**
 * Raw data for the platform (BDT type 4). Content: the data bytes; their number is the table's Length.
 */
public class CustomDataEntryTable extends BoardDescriptionTable {
	public static final int BDT_TYPE = 4;
	
	private byte[] _data = new byte[0];
	
	public CustomDataEntryTable() {
		setType(BDT_TYPE);
	}
	
	/**
	 * length is the table's Length field, read by the caller, so exactly that many bytes are
	 * consumed.
	 */
	public CustomDataEntryTable(BinReader reader, Element bdtElement, int length) {
		setType(BDT_TYPE);
		_data = reader.readBytes(length, "CustomData", bdtElement);
	}
	
	@Override
	public void writeToPdt(BinWriter writer, Element bdtElement) {
		Common.Field lengthField = writeTypeAndLength(writer, bdtElement);
		writer.writerBinaryField("CustomData", _data, bdtElement);
		writer.removeSizeCounter(lengthField);
	}
	
	public byte[] getData() {
		return _data;
	}
	
	/**
	 * Stores the array itself; an empty array is written with Length 0.
	 */
	public void setData(byte[] data) {
		_data = data;
	}
}
