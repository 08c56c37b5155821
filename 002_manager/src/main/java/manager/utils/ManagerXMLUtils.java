/*
 * Static helpers that read XML files into DOM trees, change element text or children, and write
 * trees back to disk. Reads parse the file with external general and parameter entities turned
 * off. Writes go through the Document overload of createXMLFile, which strips whitespace-only text
 * nodes and indents by five spaces. Each edit method reads the whole file, changes it in memory
 * and rewrites the whole file. Failures are rethrown as plain Exceptions whose nested message
 * lines are pushed one level deeper.
 */
package manager.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManagerXMLUtils {

	/**
	 * Builds an empty tree whose only element is rootName and hands it to the writing overload,
	 * which overwrites any existing file at xmlFilePath.
	 */
	public static void createXMLFile(String xmlFilePath, String rootName) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			doc.getDocumentElement().normalize();
			createXMLFile(xmlFilePath, doc);
		} catch (Exception e) {
			// Wrapping indents the inner message one more level: an inner message "Could not
			// create a.\n  Exception: x" becomes "Could not create b. \n  Exception: Could not
			// create a.\n    Exception: x".
			throw new Exception("Could not create " + xmlFilePath + ". "
					+ "\n  " + 
					((e != null && e.getMessage() != null) ? "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ") : ""));
		}
	}
	
	public static void createXMLFile(String xmlFilePath, Document xmlContent) throws Exception {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent amount is set through the processor-specific property key, giving five
			// spaces per nesting level.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "5");
			xmlContent.getDocumentElement().normalize();
			
			XPathFactory xpathFactory = XPathFactory.newInstance();
	        // XPath to find empty text nodes.
	        XPathExpression xpathExp = xpathFactory.newXPath().compile(
	                "//text()[normalize-space(.) = '']");
	        // Whitespace-only text nodes left over from an earlier indented write are removed, so
	        // the transformer lays the tree out afresh instead of mixing old whitespace with its
	        // new indentation.
	        NodeList emptyTextNodes = (NodeList)
	                xpathExp.evaluate(xmlContent, XPathConstants.NODESET);

	        // Remove each empty text node from document.
	        for (int i = 0; i < emptyTextNodes.getLength(); i++) {
	            Node emptyTextNode = emptyTextNodes.item(i);
	            emptyTextNode.getParentNode().removeChild(emptyTextNode);
	        }
	        xmlContent.setTextContent("");
	        
			DOMSource source = new DOMSource(xmlContent);
			// The caller's Document is changed in place by the whitespace removal above before it
			// is written.
			StreamResult result = new StreamResult(new File(xmlFilePath));
			transformer.transform(source, result);
		} catch (Exception e) {
			throw new Exception("Could not create " + xmlFilePath + ". "
					+ "\n  " + 
					((e != null && e.getMessage() != null) ? "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ") : ""));
		}
	}
	
	public static NodeList getXMLElements(String xmlFilePath, String elementName) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new File(xmlFilePath));
			// Matches elements of that name at any depth, in document order, and returns an empty
			// list when none exist.
			return doc.getElementsByTagName(elementName);
		} catch (Exception e) {
			throw new Exception("Could not read the " + elementName + " element in " + xmlFilePath + ". "
					+ "\n  " + 
					((e != null && e.getMessage() != null) ? "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ") : ""));
		}
	}
	
	/**
	 * doc must not yet have a document element, because a DOM Document holds only one and
	 * appending a second one fails.
	 */
	public static NodeList getXMLElements(String xmlFilePath, String elementName, Document doc) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document parsed = builder.parse(new File(xmlFilePath));
			// importNode makes a deep copy owned by doc, since a node belonging to another
			// Document cannot be appended directly.
			doc.appendChild(doc.importNode(parsed.getDocumentElement(), true));
			return doc.getElementsByTagName(elementName);
		} catch (Exception e) {
			throw new Exception("Could not read the " + elementName + " element in " + xmlFilePath + ". "
					+ "\n  " +
					((e != null && e.getMessage() != null) ? "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ") : ""));
		}
	}
	
	public static NodeList getXMLElements(String xmlFilePath, String parentElementName, String childElementName) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new File(xmlFilePath));
			// Only the first parent in document order is searched; item(0) gives null when no
			// parent matches, and the method then returns null instead of an empty list.
			Element parent = (Element) doc.getElementsByTagName(parentElementName).item(0);
			if (parent == null) return null;
			// Matches children at any depth below the parent, not only its direct children.
			return parent.getElementsByTagName(childElementName);
		} catch (Exception e) {
			throw new Exception("Could not read the " + childElementName + " element in " + xmlFilePath + ". "
					+ "\n  " +
					((e != null && e.getMessage() != null) ? "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ") : ""));
		}
	}
	
	public static Document getNewDocument() throws Exception {
		try {
			DocumentBuilder documentBuilder = null;
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentFactory.newDocumentBuilder();
			
			return documentBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			throw new Exception("Could not create the xml file."
					+ "\n  " +
					((e != null && e.getMessage() != null) ? "Exception: " + e.getMessage().replaceAll("\n  ", "\n    ") : ""));
		}
	}
	/**
	 * Returns a new element holding one text child; it is not yet attached, so the caller must
	 * append it.
	 */
	public static Element createTextNode(Document doc, String elementName,  String elementContent ) {
		Element element = doc.createElement(elementName);
		element.appendChild(doc.createTextNode(elementContent));
		return element;
	}
	
	public static Document getXMLDocument(File file) throws Exception{
		Document doc = null;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
			doc.getDocumentElement().normalize();
			return doc;
		}catch(Exception e){throw new Exception("Failed to read from xml file "+(e!=null && e.getMessage() != null ? e.getMessage():""));}
	}
	public static void changeElementContent(String filePath, String parentName,  String elementName, String elementContent) throws Exception {
		Document doc = getXMLDocument(new File(filePath));
		NodeList elementList = doc.getElementsByTagName(elementName);
		// The element is searched for across the whole document, not only under parentName, and
		// only the first match is changed.
		if(elementList != null && elementList.getLength() > 0)
			((Element) elementList.item(0)).setTextContent(elementContent);
		else {
			// parentName is used only when no element of that name exists yet; the new element is
			// added as the last child of the first parentName element.
			Element parent = (Element)doc.getElementsByTagName(parentName).item(0);
			parent.appendChild(createTextNode(doc, elementName, elementContent));
		}		
		
		createXMLFile(filePath, doc);
	}
	public static void changeElementContent(String filePath, String elementName, String elementContent) throws Exception {
		Document doc = getXMLDocument(new File(filePath));
		String oldValue = doc.getElementsByTagName(elementName).item(0).getTextContent();
		// When the text is already equal, the method returns early and the file is not rewritten.
		if(oldValue != null && oldValue.equals(elementContent)) return;
		((Element) doc.getElementsByTagName(elementName).item(0)).setTextContent(elementContent);
	
		createXMLFile(filePath, doc);
	}
	public static void removeAllChildren(String xmlPath, String parentName, String childName) throws Exception {
		try {
			Document doc = getXMLDocument(new File(xmlPath));
			Node parentNode = doc.getElementsByTagName(parentName).item(0);
			// Both the parent lookup and this child search return live lists, and the children
			// found may sit at any depth below the parent.
			NodeList list = ((Element)parentNode).getElementsByTagName(childName);
			// The list is live, so the first item is removed until none is left
			for (int j = 0; j < list.getLength(); j++, j--) {
				Element child = (Element) list.item(j);
				child.getParentNode().removeChild(child);
			}
			// The whole tree is written back, so the children are removed from the file only once
			// this write succeeds.
			createXMLFile(xmlPath, doc);
		} catch(Exception e) {
			throw new Exception("Failed to remove elements from " + xmlPath + " file"
					+ "\n  " +
					((e != null && e.getMessage() != null) ? "Exception:" + e.getMessage().replaceAll("\n  ", "\n    ") : ""));
		}
	}
}
