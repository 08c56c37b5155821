/*
 * Reads and writes a board description table of type 3 that holds a format byte and a
 * length-prefixed description string, mirroring each field into an XML element. The reading
 * constructor takes Format, then a PdtProperties group holding the size byte and the text.
 * writeToPdt emits Type and a two-byte Length first, then the same fields in the same order.
 */
package galveRen;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;

import galveRen.exceptions.FeatureNotSupportedYetException;

public class PdtPropertiesTable extends BoardDescriptionTable {
	public static final int BDT_TYPE = 3;
	private static final int LATEST_FORMAT_ID = 0;
	private static final String DEFAULT_PDT_DESCRIPTION = "";
	public static final int PDT_DESCRIPTION_SIZE_FIELD_SIZE = 1;
	public static final int PDT_DESCRIPTION_MAX_LENGTH = 50;

	/**
	 * The no-argument constructor keeps these defaults: format 0 and an empty description.
	 */
	private int _formatId = LATEST_FORMAT_ID;
	private String _pdtDescription = DEFAULT_PDT_DESCRIPTION;
	
	public PdtPropertiesTable() {
		setType(BDT_TYPE);
	}

	public PdtPropertiesTable(BinReader reader, Element payloadXmlNode) throws FeatureNotSupportedYetException {
		setType(BDT_TYPE);
		
		_formatId = reader.readNewField("Format", 1, false, payloadXmlNode).value;
		
		// test for format ID
		if (_formatId > LATEST_FORMAT_ID)
		{
			throw new FeatureNotSupportedYetException(this);
		}
		
		Element pdtPropertiesElement = reader.readNewField("PdtProperties", payloadXmlNode).xmlElement;
		
		int descriptionSize = reader.readNewField("PdtDescriptionSize", PDT_DESCRIPTION_SIZE_FIELD_SIZE, false, pdtPropertiesElement).value;
		_pdtDescription = reader.readString("PdtDescription", descriptionSize, pdtPropertiesElement).strValue;
		_formatId = LATEST_FORMAT_ID;
	}

	@Override
	public void writeToPdt(BinWriter writer, Element bdtElement) {
		// Write TYPE FIELD AND LENGTH FIELD
		writer.writeNewField("Type", 1, this.getType(), bdtElement);
		// Length starts as 0; the size counter added next and removed at the end spans every field
		// written in between.
		Common.Field lengthField = writer.writeNewField("Length", 2, 0, bdtElement);
		
		writer.addSizeCounter(lengthField);
		
		writer.writeNewField("Format", 1, _formatId, bdtElement);
		Element pdtPropertiesElement = writer.writeNewField("PdtProperties", bdtElement).xmlElement;
		
		// Write PDT fields
		writer.writeNewField("PdtDescriptionSize", PDT_DESCRIPTION_SIZE_FIELD_SIZE, _pdtDescription.length(), pdtPropertiesElement);
		writer.writeNewField("PdtDescription", _pdtDescription.length(), _pdtDescription, pdtPropertiesElement);
		
		writer.removeSizeCounter(lengthField);
	}
	
	public String getPdtDescription() {
		return _pdtDescription;
	}

	public void setPdtDescription(String pdtDescription) {
		this._pdtDescription = pdtDescription;
	}
}
