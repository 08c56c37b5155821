package binTools;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads fields one after the other from a binary and adds each of them to the XML under the head element.
 * Numbers are little-endian (the boolean of the constructors); strings take one byte per character.
 */
public class BinReader extends XmlExporter {
	private boolean _littleEndian;
	private byte[] _binary = new byte[0];
	private int _position = 0;
	
	public BinReader(boolean littleEndian) {
		this(littleEndian, null);
	}
	
	public BinReader(boolean littleEndian, String headName) {
		super(headName);
		_littleEndian = littleEndian;
	}
	
	public void setBinary(byte[] binary) {
		_binary = binary;
		_position = 0;
	}
	
	public void loadBinary(String path) {
		try {
			setBinary(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Reads a number of 1, 2 or 4 bytes; a signed number is sign-extended.
	 */
	public Common.Field readNewField(String name, int size, boolean signed, Node parent) {
		byte[] bytes = readRaw(size);
		int value = 0;
		for (int i = 0; i < size; i++) {
			value |= (bytes[_littleEndian ? i : size - 1 - i] & 0xff) << (8 * i);
		}
		if (signed && size < 4) {
			value = (value << (32 - 8 * size)) >> (32 - 8 * size);
		}
		Common.Field field = new Common.Field(_position - size, size,
				appendElement(name, signed ? Integer.toString(value) : Integer.toUnsignedString(value), parent));
		field.value = value;
		return field;
	}
	
	/**
	 * Adds an empty element; reads nothing.
	 */
	public Common.Field readNewField(String name, Node parent) {
		return new Common.Field(_position, 0, appendElement(name, null, parent));
	}
	
	public Common.Field readString(String name, int size, Element parent) {
		String value = new String(readRaw(size), StandardCharsets.ISO_8859_1);
		Common.Field field = new Common.Field(_position - size, size, appendElement(name, value, parent));
		field.strValue = value;
		return field;
	}
	
	public byte[] readBytes(int size, String name, Element parent) {
		byte[] bytes = readRaw(size);
		appendElement(name, Common.bytesToHex(bytes), parent);
		return bytes;
	}
	
	/**
	 * Returns a copy of the given bytes without moving the read position.
	 */
	public byte[] getSubFile(int offset, int length, String name, Element parent) {
		byte[] bytes = Arrays.copyOfRange(_binary, offset, offset + length);
		if (name != null) {
			appendElement(name, Common.bytesToHex(bytes), parent);
		}
		return bytes;
	}
	
	public void insertCommentBefore(String text, Element parent, Element refChild) {
		parent.insertBefore(_document.createComment(text), refChild);
	}
	
	private byte[] readRaw(int size) {
		if (_position + size > _binary.length) {
			throw new ArrayIndexOutOfBoundsException("Unexpected end of the binary at byte " + _position);
		}
		byte[] bytes = Arrays.copyOfRange(_binary, _position, _position + size);
		_position += size;
		return bytes;
	}
}
