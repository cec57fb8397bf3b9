/* Stand-in for the host application's generation log writer: what was generated, from what, in the Log folder. */
package research.ch.cern.unicos.userreport;

import java.io.File;
import java.util.Map;

import research.ch.cern.unicos.parametershandling.ConfigInfo;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

public class GenerationLogWriter {

	/**
	 * Writes the generation log: plug-in, resources, application and each selected device type with its
	 * number of instances.
	 * @param theConfig - the application configuration
	 * @param thePluginId - the plug-in ID
	 * @param theVersion - the plug-in version
	 * @param theResourcesVersion - the templates version
	 * @param theProject - the instances
	 * @param theTypesToProcess - device type name to "true" when selected
	 * @param theUnused - not used
	 */
	public static void write(XMLConfigMapper theConfig, String thePluginId, String theVersion, String theResourcesVersion,
			XMLInstancesFacade theProject, Map<String, Object> theTypesToProcess, Object theUnused) {
		String lineSeparator = System.lineSeparator();
		ConfigInfo theConfigInfo = theConfig.getConfigInfo();
		StringBuilder theText = new StringBuilder();
		theText.append("Plug-in: " + thePluginId + " v." + theVersion + lineSeparator);
		theText.append("Resources version: " + theResourcesVersion + lineSeparator);
		theText.append("Application version: " + theConfigInfo.getVersion().getValue() + lineSeparator);
		theText.append("Application unique ID: " + theConfigInfo.getUniqueID().getValue() + lineSeparator);
		for (Map.Entry<String, Object> theType : theTypesToProcess.entrySet()) {
			if (Boolean.parseBoolean(theType.getValue().toString())) {
				IDeviceType theDeviceType = theProject.getDeviceType(theType.getKey());
				int theCount = theDeviceType == null ? 0 : theDeviceType.getAllDeviceTypeInstances().size();
				theText.append(theType.getKey() + ": " + theCount + " instances" + lineSeparator);
			}
		}
		WriteOutputFile.WriteFile(AbsolutePathBuilder.getAbsolutePath("Log") + File.separator + thePluginId + "_GenerationLog.txt", theText.toString());
	}
}
