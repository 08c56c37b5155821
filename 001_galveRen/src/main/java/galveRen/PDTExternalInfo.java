/*
 * Decodes the XML file kept beside the current PDT file and writes it back; the file holds user
 * preferences and a list of validation issues the user chose to ignore. Every read method first
 * reloads the file into the single in-memory DOM field and then queries it with XPath. Every write
 * method edits whatever DOM is held, or builds an empty skeleton if none is, replaces one subtree
 * and exports the whole document to the same path. Loading before writing therefore matters:
 * writing without a loaded DOM replaces the file with only the freshly written section.
 */
package galveRen;

import binTools.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import galveRen.validation.Issue;

public class PDTExternalInfo {
	/**
	 * Used only when no explicit path has been set; it is joined to the current PDT file's
	 * directory.
	 */
	private static final String PDT_EXTRNAL_INFO_FILE = "pdt_external_info.xml";

	private String _pdtExternalInfoDocPath;
	/**
	 * Shared by all read and write methods; it stays null until a load succeeds or a write creates
	 * a skeleton.
	 */
	private Document _pdtExtraInfoDoc; // Keep in memory for when we modify it

	public static class ExternalPreferences
	{
		public boolean allowContinueOnCritical = false;
	}

	public void setPdtExternalInfoDocPath(String path) 
	{
		_pdtExternalInfoDocPath = path;
	}
	/**
	 * An explicit path from the setter wins. Otherwise directory "/proj" gives "/proj" + separator
	 * + "pdt_external_info.xml". Null means there is no current PDT file or it has no directory,
	 * and callers then neither load nor write.
	 */
	public String getPdtExternalInfoDocPath()
	{
		if (_pdtExternalInfoDocPath != null)
			return _pdtExternalInfoDocPath;
		
		PdtFile pdt = DataStore.getInstance().getCurrentPdtFile();
		if (pdt == null)
			return null;
		String dirPath = (DataStore.getInstance().getCurrentPdtFile()).getDirectoryPath();
		if (dirPath == null)
			return null;
		return (DataStore.getInstance().getCurrentPdtFile()).getDirectoryPath() + File.separator + PDT_EXTRNAL_INFO_FILE;
	}

	/**
	 * A missing path or missing file returns early without touching the field, and parse errors
	 * are only printed. In both cases the previously held DOM, if any, stays in place.
	 */
	public void loadPdtExternalInfoDoc()
	{
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// The external info file never needs a DOCTYPE; refusing it blocks external entities
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			String externalInfoPath = getPdtExternalInfoDocPath();
			if (externalInfoPath == null || externalInfoPath.isEmpty())
				return;
			File srcXmlFile = new File(externalInfoPath);
			if (!srcXmlFile.exists())
				return;

			// Replaces the held DOM with what is on disk, so any in-memory edits not yet exported
			// are discarded.
			_pdtExtraInfoDoc = dBuilder.parse(srcXmlFile);

		} catch (Exception e) {
			// If failing to load the externally ignored issues, we will not fail the application
			System.err.println("Failed to load the list of ignored issues: " + e.getMessage());
		}
	}

	/**
	 * Builds the element layout that the XPath queries below expect: a PdtExtraInfo root holding
	 * an empty Preferences element and Validation/IgnoredIssues.
	 */
	private Document createEmptyPdtExternalFile() throws ParserConfigurationException 
	{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		try {
			docBuilder = docFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		}

		Document doc = docBuilder.newDocument();

		Element pdtExtraInfoElement = doc.createElement("PdtExtraInfo");
		doc.appendChild(pdtExtraInfoElement);

		Element pdtExtralPreferences = doc.createElement("Preferences");
		pdtExtraInfoElement.appendChild(pdtExtralPreferences);
		
		Element validationElement = doc.createElement("Validation");
		pdtExtraInfoElement.appendChild(validationElement);

		Element ignoredIssues  = doc.createElement("IgnoredIssues");
		validationElement.appendChild(ignoredIssues);

		return doc;
	}

	// Load the external preferences
	public ExternalPreferences loadExternalPreferences()
	{
		// Reloads from disk so the preferences reflect the file. Null means no document exists,
		// which differs from an object holding the default values.
		loadPdtExternalInfoDoc();
		if (_pdtExtraInfoDoc == null)
			return null;

		NodeList nodes;
		XPathExpression xpr;
		XPath xpath;
		try {
			xpath = XPathFactory.newInstance().newXPath();
			xpr = xpath.compile("//PdtExtraInfo//Preferences");

			nodes = (NodeList) xpr.evaluate(_pdtExtraInfoDoc, XPathConstants.NODESET);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}

		ExternalPreferences preferences = new ExternalPreferences();

		// Exactly one Preferences element is required. With zero or several matches the default of
		// false is kept.
		if (nodes.getLength() == 1 && (nodes.item(0) instanceof Element)) {
			Element prefElement = (Element)nodes.item(0);
			// Only the exact text "True" enables the flag. "true" or a missing attribute, which
			// getAttribute returns as an empty string, both give false.
			preferences.allowContinueOnCritical = prefElement.getAttribute("AllowContinueOnCritical").equals("True");
		}

		return preferences;
	}

	// Write preferences to the external pdt file
	public void writeExternalPreferencesXml(ExternalPreferences preferences) throws ParserConfigurationException
	{
		if (preferences == null)
			return;
		
		// This method does not load the file itself. If nothing was loaded earlier, the skeleton
		// created here overwrites the file, dropping any ignored issues stored there.
		if (_pdtExtraInfoDoc == null)
			_pdtExtraInfoDoc = createEmptyPdtExternalFile();
		
		Element preferencesNode = null;
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpr = xpath.compile("//PdtExtraInfo//Preferences");
			// The descendant axis matches Preferences anywhere under the root, and NODE returns
			// the first match in document order.
			preferencesNode = (Element) xpr.evaluate(_pdtExtraInfoDoc, XPathConstants.NODE);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		Element newPreferencesNode;
		Node parent;
		
		// With no Preferences element, a new one is appended directly under the PdtExtraInfo root.
		if (preferencesNode == null) {
			newPreferencesNode = _pdtExtraInfoDoc.createElement("Preferences");
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				XPathExpression xpr = xpath.compile("//PdtExtraInfo");
				parent = (Element) xpr.evaluate(_pdtExtraInfoDoc, XPathConstants.NODE);

			} catch (XPathExpressionException e) {
				e.printStackTrace();
				return;
			}
		}
		else {
			// The old element is replaced by a new empty one rather than edited in place. Any
			// other attributes or children it had are lost, and it moves to the end of its
			// parent's children.
			newPreferencesNode = _pdtExtraInfoDoc.createElement(preferencesNode.getNodeName());
			parent = preferencesNode.getParentNode();
			parent.removeChild(preferencesNode);
		}

		parent.appendChild(newPreferencesNode);
		preferencesNode = newPreferencesNode;
		
		preferencesNode.setAttribute("AllowContinueOnCritical", preferences.allowContinueOnCritical ? "True" : "False");
		
		writeExternalInfoXml();
	}

	public ArrayList<Issue> getIgnoredIssuesList()
	{
		// Reloads from disk. Null is returned only when no document exists; a file with no ignored
		// issues gives an empty list.
		loadPdtExternalInfoDoc();
		if (_pdtExtraInfoDoc == null)
			return null;

		ArrayList<Issue> ignoredIssues = new ArrayList<Issue>();

		NodeList issueNodes;
		XPathExpression xpr;
		XPath xpath;
		try {
			xpath = XPathFactory.newInstance().newXPath();
			// Only Issue elements at exactly this depth are matched. Each issue's element name
			// comes from the Name attribute of its parent Element node.
			xpr = xpath.compile("//PdtExtraInfo/Validation/IgnoredIssues/Element/Issue");

			issueNodes = (NodeList) xpr.evaluate(_pdtExtraInfoDoc, XPathConstants.NODESET);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}

		for (int i = 0; i < issueNodes.getLength(); i++) {
			if (issueNodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!issueNodes.item(i).getNodeName().equals("Issue"))
				continue;
			Element issueElement = (Element)issueNodes.item(i);

			// Only the element name and the basic message are restored; the type is always
			// NOTIFICATION whatever the issue was when it was ignored.
			Issue issue = new Issue(Issue.IssueType.NOTIFICATION, null);

			Element elementElement = (Element)issueElement.getParentNode();
			issue.element = elementElement.getAttribute("Name");
			issue.setBasicMessage(issueElement.getAttribute("Message"));

			ignoredIssues.add(issue);
		}
		return ignoredIssues;
	}

	public void writeIgnoredIssuesXml(ArrayList<Issue> ignoredIssues) throws ParserConfigurationException
	{
		// A null list does nothing. An empty list still clears every stored ignored issue and
		// rewrites the file.
		if (ignoredIssues == null)
			return;
		
		if (_pdtExtraInfoDoc == null)
			_pdtExtraInfoDoc = createEmptyPdtExternalFile();

		Node ignoredIssuesNode;
		XPathExpression xpr;
		XPath xpath;
		try {
			xpath = XPathFactory.newInstance().newXPath();
			xpr = xpath.compile("//PdtExtraInfo/Validation/IgnoredIssues");
			ignoredIssuesNode = (Node) xpr.evaluate(_pdtExtraInfoDoc, XPathConstants.NODE);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return;
		}

		// If the IgnoredIssues node already exists then replace it with an empty one
		if (ignoredIssuesNode != null) {
			Element newIgnoredIssuesNode = _pdtExtraInfoDoc.createElement(ignoredIssuesNode.getNodeName());
			Node parent = ignoredIssuesNode.getParentNode();
			parent.removeChild(ignoredIssuesNode);
			// The fresh IgnoredIssues element is appended at the end of its parent.
			parent.appendChild(newIgnoredIssuesNode);
			ignoredIssuesNode = newIgnoredIssuesNode;
		}

		// Groups messages by element name. For example, (A,m1), (B,m2), (A,m3) gives A→[m1,m3] and
		// B→[m2], written as two Element nodes. HashMap iteration means the order of Element nodes
		// in the file may vary, while messages keep their list order within each element.
		HashMap<String, ArrayList<String>> elementToIssues = new HashMap<String, ArrayList<String>>();
		for (Issue ignoredIssue : ignoredIssues) {

			// Group the issue messages by element
			ArrayList<String> issuesOfElement = elementToIssues.get(ignoredIssue.getElement());
			if (issuesOfElement == null) {
				issuesOfElement = new ArrayList<String>();
				elementToIssues.put(ignoredIssue.getElement(), issuesOfElement);				
			}

			issuesOfElement.add(ignoredIssue.getBasicMessage());
		}

		// Now add the elements for real
		for (String element : elementToIssues.keySet()) {
			Element elementElement = _pdtExtraInfoDoc.createElement("Element");
			elementElement.setAttribute("Name", element);
			// If a loaded file lacks IgnoredIssues, the Element nodes are built but never
			// attached, so they are not saved.
			if (ignoredIssuesNode != null)
				ignoredIssuesNode.appendChild(elementElement);

			for (String issueMessage : elementToIssues.get(element)) {
				Element issueElement = _pdtExtraInfoDoc.createElement("Issue");
				issueElement.setAttribute("Message", issueMessage);
				elementElement.appendChild(issueElement);
			}			
		}

		writeExternalInfoXml();
	}

	/**
	 * A null path skips the export silently. Transformer failures surface as an unchecked
	 * exception.
	 */
	public void writeExternalInfoXml()
	{
		try	{
			String pdtExternalInfoDocPath = getPdtExternalInfoDocPath();
			if (pdtExternalInfoDocPath != null)
				Common.exportXmlDoc(_pdtExtraInfoDoc, pdtExternalInfoDocPath);
		} catch (TransformerException e) {
			throw new UnsupportedOperationException("Failed to add to the list of ignored issues: " + e.getMessage());
		}
	}
}
