package galveRen;

import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;

/**
 * An entry of the PDT's board description tables (BDT). The reading constructor of a table reads only its
 * content (PdtReader reads Type and Length); writeToPdt writes Type, Length and the content.
 */
public abstract class BoardDescriptionTable {
	private int _type;
	
	public int getType() {
		return _type;
	}
	
	public void setType(int type) {
		_type = type;
	}
	
	public abstract void writeToPdt(BinWriter writer, Element bdtElement);
	
	/**
	 * Writes Type and Length and starts counting the table's size into Length; the caller ends it with
	 * removeSizeCounter.
	 */
	protected Common.Field writeTypeAndLength(BinWriter writer, Element bdtElement) {
		writer.writeNewField("Type", 1, getType(), bdtElement);
		Common.Field lengthField = writer.writeNewField("Length", 2, 0, bdtElement);
		writer.addSizeCounter(lengthField);
		return lengthField;
	}
}
