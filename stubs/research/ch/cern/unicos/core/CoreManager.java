/* Stand-in for the host application's core: the applied configuration, the user report and the GUI setting. */
package research.ch.cern.unicos.core;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

public class CoreManager {

	private static final CoreManager theCoreManager = new CoreManager();
	private String theConfigFileName = null;
	private XMLConfigMapper theXMLConfigMapper = null;
	private boolean isGUIRequired = true;

	/**
	 * @return the technical parameters: the applied configuration
	 */
	public static CoreManager getITechnicalParameters() {
		return theCoreManager;
	}

	/**
	 * @return the user report
	 */
	public static UABLogger getIUserReport() {
		return UABLogger.getLogger("UABLogger");
	}

	/**
	 * @return the GUI management
	 */
	public static CoreManager getGUIManagement() {
		return theCoreManager;
	}

	/**
	 * Reads the application configuration file and makes it the current one.
	 * @param theFileName - the file, null for none
	 */
	public synchronized void applyConfig(String theFileName) {
		theXMLConfigMapper = theFileName == null ? null : new XMLConfigMapper(theFileName);
		theConfigFileName = theFileName;
	}

	/**
	 * @return the current configuration, null when none is applied
	 */
	public synchronized XMLConfigMapper getXMLConfigMapper() {
		return theXMLConfigMapper;
	}

	/**
	 * @return the current configuration file, null when none is applied
	 */
	public synchronized String getConfigFileName() {
		return theConfigFileName;
	}

	/**
	 * @return whether the plug-in opens its window
	 */
	public boolean isGUIRequired() {
		return isGUIRequired;
	}

	/**
	 * @param isRequired - whether the plug-in opens its window
	 */
	public void setGUIRequired(boolean isRequired) {
		isGUIRequired = isRequired;
	}
}
