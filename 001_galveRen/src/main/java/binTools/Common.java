package binTools;

import javax.xml.bind.DatatypeConverter;
import javax.xml.transform.TransformerException;

import manager.utils.ManagerXMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers shared by the binary reader and writer. Numbers are little-endian: byte 0 holds the lowest bits.
 */
public class Common {
	
	/**A field read from or written to a binary, with its XML element.*/
	public static class Field {
		public int value;
		public String strValue;
		public Element xmlElement;
		/**The position of the field in the binary and its size in bytes.*/
		int offset;
		int size;
		
		Field(int offset, int size, Element xmlElement) {
			this.offset = offset;
			this.size = size;
			this.xmlElement = xmlElement;
		}
	}
	
	public static int getSubValueFromValue(int value, int startBit, int numBits) {
		return (value >>> startBit) & ((1 << numBits) - 1);
	}
	
	public static byte[] intToByteArr(int size, int value) {
		byte[] res = new byte[size];
		for (int i = 0; i < size; i++) {
			res[i] = (byte) (value >>> (8 * i));
		}
		return res;
	}
	
	public static String bytesToHex(byte[] bytes) {
		return DatatypeConverter.printHexBinary(bytes);
	}
	
	public static void exportXmlDoc(Document document, String path) throws TransformerException {
		try {
			ManagerXMLUtils.createXMLFile(path, document);
		} catch (Exception e) {
			throw new TransformerException(e.getMessage(), e);
		}
	}
}
