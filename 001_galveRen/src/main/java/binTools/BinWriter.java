package binTools;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Writes fields one after the other to a binary and adds each of them to the XML under the head element.
 * Numbers are little-endian (the boolean of the constructors); strings take one byte per character.
 * A size counter, opened on a length field written as 0, sets that field to the number of bytes
 * written between addSizeCounter and removeSizeCounter; counters may nest.
 */
public class BinWriter extends XmlExporter {
	private boolean _littleEndian;
	private ArrayList<Byte> _binary = new ArrayList<Byte>();
	private HashMap<Common.Field, Integer> _sizeCounters = new HashMap<Common.Field, Integer>();
	
	public BinWriter(boolean littleEndian) {
		this(littleEndian, null);
	}
	
	public BinWriter(boolean littleEndian, String headName) {
		super(headName);
		_littleEndian = littleEndian;
	}
	
	/**
	 * Writes the low size bytes of the value.
	 */
	public Common.Field writeNewField(String name, int size, long value, Element parent) {
		Common.Field field = new Common.Field(_binary.size(), size, appendElement(name, String.valueOf(value), parent));
		field.value = (int) value;
		writeNumber(field.offset, size, field.value);
		return field;
	}
	
	/**
	 * Writes one byte per character, padded with zeros or cut to size bytes.
	 */
	public Common.Field writeNewField(String name, int size, String value, Element parent) {
		Common.Field field = new Common.Field(_binary.size(), size, appendElement(name, value, parent));
		field.strValue = value;
		byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < size; i++) {
			_binary.add(i < bytes.length ? bytes[i] : 0);
		}
		return field;
	}
	
	/**
	 * Adds an empty element; writes nothing.
	 */
	public Common.Field writeNewField(String name, Element parent) {
		return new Common.Field(_binary.size(), 0, appendElement(name, null, parent));
	}
	
	public void writerBinaryField(String name, byte[] value, Element parent) {
		appendElement(name, Common.bytesToHex(value), parent);
		for (byte b : value) {
			_binary.add(b);
		}
	}
	
	public void writerBinaryField(String name, List<Byte> value, Element parent) {
		byte[] bytes = new byte[value.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = value.get(i);
		}
		writerBinaryField(name, bytes, parent);
	}
	
	public void addSizeCounter(Common.Field lengthField) {
		_sizeCounters.put(lengthField, _binary.size());
	}
	
	public void removeSizeCounter(Common.Field lengthField) {
		lengthField.value = _binary.size() - _sizeCounters.remove(lengthField);
		writeNumber(lengthField.offset, lengthField.size, lengthField.value);
		lengthField.xmlElement.setTextContent(String.valueOf(lengthField.value));
	}
	
	public byte[] getBinaryContent() {
		byte[] res = new byte[_binary.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = _binary.get(i);
		}
		return res;
	}
	
	public void createBin(String path) throws AccessDeniedException {
		try {
			Files.write(Paths.get(path), getBinaryContent());
		} catch (AccessDeniedException e) {
			throw e;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Writes the number at the offset: over existing bytes, or appended at the end.
	 */
	private void writeNumber(int offset, int size, int value) {
		byte[] bytes = Common.intToByteArr(size, value);
		for (int i = 0; i < size; i++) {
			byte b = bytes[_littleEndian ? i : size - 1 - i];
			if (offset + i < _binary.size()) {
				_binary.set(offset + i, b);
			} else {
				_binary.add(b);
			}
		}
	}
}
