/* Stand-in for the host application's configuration mapper: the parsed application configuration file. */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import research.ch.cern.unicos.parametershandling.ConfigInfo;

public class XMLConfigMapper {

	private final File theConfigFile;
	private final Element theRoot;

	/**
	 * Reads the application configuration file.
	 * @param theFileName - the file
	 */
	public XMLConfigMapper(String theFileName) {
		theConfigFile = new File(theFileName).getAbsoluteFile();
		theRoot = parse(theConfigFile);
	}

	/**
	 * Parses an XML file.
	 * @param theFile - the file
	 * @return its root element
	 */
	static Element parse(File theFile) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(theFile).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("The file " + theFile + " cannot be read: " + e.getMessage(), e);
		}
	}

	/**
	 * Gets the child elements in file order.
	 * @param theElement - the parent
	 * @return the children
	 */
	static List<Element> children(Element theElement) {
		List<Element> theChildren = new ArrayList<Element>();
		for (Node theNode = theElement.getFirstChild(); theNode != null; theNode = theNode.getNextSibling()) {
			if (theNode instanceof Element) {
				theChildren.add((Element) theNode);
			}
		}
		return theChildren;
	}

	/**
	 * @return the configuration file, absolute
	 */
	public File getConfigFile() {
		return theConfigFile;
	}

	/**
	 * @param thePath - colon separated path under ApplicationParameters
	 * @return the text there, "" when there is none
	 */
	public String getApplicationParameter(String thePath) {
		return getText("ApplicationParameters:" + thePath);
	}

	/**
	 * @param thePath - colon separated path under PLCParameters
	 * @return the text there, "" when there is none
	 */
	public String getPLCParameter(String thePath) {
		return getText("PLCParameters:" + thePath);
	}

	/**
	 * @param thePath - colon separated path under TechnicalParameters
	 * @return the text there, "" when there is none
	 */
	public String getTechnicalParameter(String thePath) {
		return getText("TechnicalParameters:" + thePath);
	}

	/**
	 * @param thePath - colon separated path under TechnicalParameters
	 * @return child element name to text, in file order
	 */
	public Map<String, Object> getTechnicalParametersMap(String thePath) {
		Map<String, Object> theMap = new LinkedHashMap<String, Object>();
		Element theElement = find("TechnicalParameters:" + thePath);
		if (theElement != null) {
			for (Element theChild : children(theElement)) {
				theMap.put(theChild.getTagName(), theChild.getTextContent().trim());
			}
		}
		return theMap;
	}

	/**
	 * @return the application's version and unique ID
	 */
	public ConfigInfo getConfigInfo() {
		return new ConfigInfo(getText("ConfigInfo:Version"), getText("ConfigInfo:UniqueID"));
	}

	private String getText(String thePath) {
		Element theElement = find(thePath);
		return theElement == null ? "" : theElement.getTextContent().trim();
	}

	private Element find(String thePath) {
		Element theElement = theRoot;
		for (String theName : thePath.split(":")) {
			Element theChild = null;
			for (Element theCandidate : children(theElement)) {
				if (theCandidate.getTagName().equals(theName)) {
					theChild = theCandidate;
					break;
				}
			}
			if (theChild == null) {
				return null;
			}
			theElement = theChild;
		}
		return theElement;
	}
}
