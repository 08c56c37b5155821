package binTools;

import javax.xml.transform.TransformerException;

import manager.utils.ManagerXMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The readable XML of a binary: every field read or written becomes an element under the head element.
 * Without a head name the root element is called "root".
 */
public abstract class XmlExporter {
	private static final String DEFAULT_HEAD_NAME = "root";
	
	protected Document _document;
	private Element _headElement;
	
	protected XmlExporter(String headName) {
		try {
			_document = ManagerXMLUtils.getNewDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		_headElement = _document.createElement(headName != null ? headName : DEFAULT_HEAD_NAME);
		_document.appendChild(_headElement);
	}
	
	public Element getHeadElement() {
		return _headElement;
	}
	
	public void addComment(String text, Element parent) {
		parent.appendChild(_document.createComment(text));
	}
	
	protected Element appendElement(String name, String text, Node parent) {
		Element element = _document.createElement(name);
		if (text != null) {
			element.setTextContent(text);
		}
		parent.appendChild(element);
		return element;
	}
	
	/**
	 * Writes the XML to the given path; does nothing for a null path.
	 */
	public void exportXML(String path) throws TransformerException {
		if (path != null) {
			Common.exportXmlDoc(_document, path);
		}
	}
}
