/* Stand-in for the host application's verification processor: instance checks and semantic check rules. */
package research.ch.cern.unicos.templateshandling;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

public class VerificationProcessor {

	private static final VerificationProcessor theInstance = new VerificationProcessor();

	/**
	 * @return the verification processor
	 */
	public static VerificationProcessor getInstance() {
		return theInstance;
	}

	/**
	 * Checks that each instance of the selected device types has a name, and no name is given twice.
	 * @param theConfig - the application configuration
	 * @param thePlugin - the plug-in that holds the instances
	 * @return whether all passed
	 * @throws InterruptedException never here
	 */
	public Boolean validateDeviceTypeInstances(XMLConfigMapper theConfig, AGenerationPlugin thePlugin) throws InterruptedException {
		boolean isValid = true;
		for (Map.Entry<String, Object> theType : theConfig.getTechnicalParametersMap(thePlugin.getId() + ":UNICOSTypesToProcess").entrySet()) {
			IDeviceType theDeviceType = Boolean.parseBoolean(theType.getValue().toString()) ? thePlugin.getUnicosDeviceType(theType.getKey()) : null;
			if (theDeviceType == null) {
				continue;
			}
			Set<String> theNames = new HashSet<String>();
			int theNumber = 0;
			for (IDeviceInstance theInstance : theDeviceType.getAllDeviceTypeInstances()) {
				theNumber++;
				String theName = theInstance.getAttributeData("DeviceIdentification:Name");
				String theFault = null;
				if (theName.isEmpty()) {
					theFault = "instance " + theNumber + " has no DeviceIdentification:Name";
				} else if (!theNames.add(theName)) {
					theFault = "the instance name " + theName + " is given twice";
				}
				if (theFault != null) {
					UABLogger.getLogger("UABLogger").log(Level.SEVERE, theType.getKey() + ": " + theFault, UserReportGenerator.type.DATA);
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * Runs process(config, plugin) of the semantic check rules template that the technical parameters name.
	 * @param theConfig - the application configuration
	 * @param thePlugin - the plug-in
	 * @return what the rules answer
	 * @throws InterruptedException never here
	 */
	public Boolean processSemanticCheckRules(XMLConfigMapper theConfig, AGenerationPlugin thePlugin) throws InterruptedException {
		String theRules = AbsolutePathBuilder.getTechnicalPathParameter(thePlugin.getId() + ":Templates:TemplatesFolder")
				+ theConfig.getTechnicalParameter(thePlugin.getId() + ":Templates:SemanticCheckRules");
		return Boolean.TRUE.equals(GenerationProcessor.getInstance().processUnicosTemplate(theRules, "SemanticCheckRules", new Object[] { theConfig, thePlugin }));
	}
}
