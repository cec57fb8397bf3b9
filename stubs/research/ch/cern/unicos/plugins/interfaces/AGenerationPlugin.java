/* Stand-in for the host application's generation plug-in base. */
package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

public abstract class AGenerationPlugin implements IPlugin {

	protected static AGenerationPlugin mySelf = null;
	protected XMLInstancesFacade theUnicosProject = null;
	protected volatile boolean interruptGeneration = false;
	protected boolean areDeviceTypesSelected = false;
	protected Thread m_generationThread = null;
	protected String resourcesVersion = "";

	/**
	 * Tells the user the progress of the generation.
	 * @param thePercentage - the progress
	 */
	public void setGenerationPercentage(int thePercentage) {
		System.out.println("Generation progress: " + thePercentage + "%");
	}

	/**
	 * @return whether the configuration names semantic check rules
	 */
	public boolean executeSemanticRules() {
		String theRules = CoreManager.getITechnicalParameters().getXMLConfigMapper().getTechnicalParameter(getId() + ":Templates:SemanticCheckRules");
		return !theRules.isEmpty() && !theRules.equalsIgnoreCase("none");
	}

	/**
	 * Clears the interrupt request and logs that the generation was interrupted.
	 */
	public void clearInterruptGeneration() {
		interruptGeneration = false;
		writeInUABLog(Level.WARNING, "The generation was interrupted", UserReportGenerator.type.PROGRAM);
	}

	/**
	 * @param theTypesToProcess - device type name to "true" when selected
	 * @return whether any device type is selected
	 */
	public boolean areDeviceTypesSelected(Map<String, Object> theTypesToProcess) {
		for (Object theSelection : theTypesToProcess.values()) {
			if (Boolean.parseBoolean(theSelection.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs through the user report.
	 * @param theLevel - the level
	 * @param theMessage - the message
	 * @param theType - what the message is about
	 */
	public void writeInUABLog(Level theLevel, String theMessage, UserReportGenerator.type theType) {
		UABLogger.getLogger("UABLogger").log(theLevel, theMessage, theType);
	}

	/**
	 * @return the PLC manufacturer of the applied configuration
	 */
	public String getPlcManufacturer() {
		return CoreManager.getITechnicalParameters().getXMLConfigMapper().getPLCParameter("PLCDeclarations:PLCType");
	}

	/**
	 * Reads the templates version (Version.txt in the templates folder) into resourcesVersion.
	 * @return whether its major.minor is the plug-in's
	 */
	public boolean checkResourcesCompatibility() {
		File theVersionFile = new File(AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:TemplatesFolder"), "Version.txt");
		try {
			resourcesVersion = Files.readString(theVersionFile.toPath()).trim();
		} catch (IOException e) {
			writeInUABLog(Level.SEVERE, "The resources version file is missing: " + theVersionFile, UserReportGenerator.type.PROGRAM);
			return false;
		}
		if (!majorMinor(resourcesVersion).equals(majorMinor(getVersionId()))) {
			writeInUABLog(Level.SEVERE, "The resources version " + resourcesVersion + " does not match the plug-in version " + getVersionId(), UserReportGenerator.type.PROGRAM);
			return false;
		}
		return true;
	}

	private static String majorMinor(String theVersion) {
		return theVersion.replaceFirst("^([^.]*\\.[^.]*).*$", "$1");
	}

	/**
	 * Logs how many errors and warnings the run gave.
	 */
	public void logExitStatus() {
		writeInUABLog(Level.INFO, "Exit status: " + UABLogger.getMessageCount(Level.SEVERE) + " error(s), "
				+ UABLogger.getMessageCount(Level.WARNING) + " warning(s)", UserReportGenerator.type.PROGRAM);
	}

	/**
	 * @param typeName - the device type name
	 * @return the device type of the instances, null when absent
	 */
	public abstract IDeviceType getUnicosDeviceType(String typeName);
}
