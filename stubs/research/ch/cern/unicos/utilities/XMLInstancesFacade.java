/* Stand-in for the host application's instances facade: the instance list file, device types with their instances. */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class XMLInstancesFacade {

	private final Map<String, IDeviceType> theDeviceTypes = new LinkedHashMap<String, IDeviceType>();

	/**
	 * Reads the instance list: DeviceType elements, each with Instance elements of named Attribute elements.
	 * @param theFileName - the file
	 */
	public XMLInstancesFacade(String theFileName) {
		for (Element theTypeElement : XMLConfigMapper.children(XMLConfigMapper.parse(new File(theFileName)))) {
			List<IDeviceInstance> theInstances = new ArrayList<IDeviceInstance>();
			for (Element theInstanceElement : XMLConfigMapper.children(theTypeElement)) {
				Map<String, String> theAttributes = new HashMap<String, String>();
				for (Element theAttribute : XMLConfigMapper.children(theInstanceElement)) {
					theAttributes.put(theAttribute.getAttribute("name"), theAttribute.getTextContent().trim());
				}
				theInstances.add(theName -> theAttributes.getOrDefault(theName, ""));
			}
			theDeviceTypes.put(theTypeElement.getAttribute("name"), () -> theInstances);
		}
	}

	/**
	 * @param theTypeName - the device type name
	 * @return the device type, null when absent
	 */
	public IDeviceType getDeviceType(String theTypeName) {
		return theDeviceTypes.get(theTypeName);
	}

	/**
	 * @param theDeviceListLocation - the device type names to search, comma separated
	 * @param theName - the instance name
	 * @return the first instance of those types with that name, null when none matches
	 */
	public IDeviceInstance findInstanceByName(String theDeviceListLocation, String theName) {
		for (String theTypeName : theDeviceListLocation.split(",")) {
			IDeviceType theDeviceType = getDeviceType(theTypeName.trim());
			if (theDeviceType != null) {
				for (IDeviceInstance theInstance : theDeviceType.getAllDeviceTypeInstances()) {
					if (theInstance.getAttributeData("DeviceIdentification:Name").equals(theName)) {
						return theInstance;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @param theName - the instance name
	 * @return the position of the instance over all device types, in file order
	 * @throws Exception when no instance has that name
	 */
	public int getInstanceIndex(String theName) throws Exception {
		int theIndex = 0;
		for (IDeviceType theDeviceType : theDeviceTypes.values()) {
			for (IDeviceInstance theInstance : theDeviceType.getAllDeviceTypeInstances()) {
				if (theInstance.getAttributeData("DeviceIdentification:Name").equals(theName)) {
					return theIndex;
				}
				theIndex++;
			}
		}
		throw new Exception("No instance is named '" + theName + "'");
	}
}
