/*
 * Reads and writes the NVAR container that holds a PDT binary and a debug configuration binary.
 * isNVARPackage looks only at a file's first four bytes. readNvarPackage needs setBinPath first
 * and fills both contents from the file. writeNvarPackage needs setBinPath and the contents set,
 * and writes Magic, then the Pdt part, then the DebugConf part. getFileName needs setPdtGivenName
 * first.
 */
package packaging;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * A package holding a PDT binary and a debug configuration binary. Layout (little-endian): Magic(4) = "NVAR",
 * PdtSize(4), the PDT bytes, DebugConfSize(4), the debug configuration bytes; a size of 0 means the part is absent.
 */
public class NvarPackage {
	private static final String MAGIC = "NVAR";
	private static final String FILE_NAME_SUFFIX = "_nvar.bin";
	
	private String _binPath;
	private String _pdtGivenName;
	private byte[] _pdtContent = null;
	private byte[] _debugConfContent = null;
	
	/**
	 * Returns false for a file shorter than four bytes, for an unreadable path, or for other
	 * leading bytes.
	 */
	public static boolean isNVARPackage(String path) {
		byte[] magic = new byte[MAGIC.length()];
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			// ISO-8859-1 maps each character to one byte, so the magic becomes exactly four bytes
			// to compare.
			return in.read(magic) == magic.length && Arrays.equals(magic, MAGIC.getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			return false;
		}
	}
	
	public static String getFileName(String pdtBaseName) {
		return pdtBaseName + FILE_NAME_SUFFIX;
	}
	
	public String getFileName() {
		return getFileName(_pdtGivenName);
	}
	
	public void setPdtGivenName(String pdtGivenName) {
		_pdtGivenName = pdtGivenName;
	}
	
	public void setBinPath(String binPath) {
		_binPath = binPath;
	}
	
	/**
	 * Reads parts in the same order that writeNvarPackage writes them.
	 */
	public void readNvarPackage() {
		BinReader reader = new BinReader(true, MAGIC);
		reader.loadBinary(_binPath);
		reader.readString("Magic", MAGIC.length(), reader.getHeadElement());
		_pdtContent = readPart(reader, "Pdt");
		_debugConfContent = readPart(reader, "DebugConf");
	}
	
	/**
	 * Writes the package; with exportXml also the given XML, to the package path + ".xml".
	 */
	public void writeNvarPackage(Element head, boolean exportXml) throws IOException, TransformerException {
		BinWriter writer = new BinWriter(true, MAGIC);
		writer.writeNewField("Magic", MAGIC.length(), MAGIC, writer.getHeadElement());
		writePart(writer, "Pdt", _pdtContent);
		writePart(writer, "DebugConf", _debugConfContent);
		writer.createBin(_binPath);
		
		if (exportXml) {
			// head is used only here, so a caller may pass null when exportXml is false.
			Common.exportXmlDoc(head.getOwnerDocument(), _binPath + ".xml");
		}
	}
	
	private static byte[] readPart(BinReader reader, String name) {
		int size = reader.readNewField(name + "Size", 4, false, reader.getHeadElement()).value;
		// A size of 0 gives null, which matches writePart writing 0 for null. An empty array is
		// also written with size 0, so it reads back as null.
		return (size > 0) ? reader.readBytes(size, name, reader.getHeadElement()) : null;
	}
	
	private static void writePart(BinWriter writer, String name, byte[] content) {
		writer.writeNewField(name + "Size", 4, (content != null) ? content.length : 0, writer.getHeadElement());
		if (content != null) {
			writer.writerBinaryField(name, content, writer.getHeadElement());
		}
	}
	
	public byte[] getPdtContent() {
		return _pdtContent;
	}
	
	public void setPdtContent(byte[] pdtContent) {
		_pdtContent = pdtContent;
	}
	
	public byte[] getDebugConfContent() {
		return _debugConfContent;
	}
	
	public void setDebugConfContent(byte[] debugConfContent) {
		_debugConfContent = debugConfContent;
	}
}
