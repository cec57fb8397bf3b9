/* Stand-in for the host application's plug-in manager: starts this plug-in the way the host loads it. */
package research.ch.cern.unicos.pluginsmanagement;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.plugins.winccoaicg.WinCCOAInstanceCodeGenerator;

public class PluginsManager {

	/**
	 * Applies the configuration, then initializes, plugs and starts the plug-in.
	 * @param args - [-nogui] [application configuration file]
	 */
	public static void main(String[] args) {
		String theConfigFileName = null;
		boolean isGUIRequired = true;
		for (String theArgument : args) {
			if (theArgument.equals("-nogui")) {
				isGUIRequired = false;
			} else {
				theConfigFileName = theArgument;
			}
		}
		CoreManager.getITechnicalParameters().applyConfig(theConfigFileName);
		CoreManager.getGUIManagement().setGUIRequired(isGUIRequired);
		IPlugin thePlugin = WinCCOAInstanceCodeGenerator.getPluginManager();
		thePlugin.initialize();
		thePlugin.plug();
		thePlugin.start();
	}

	/**
	 * @return the applied application configuration file, null when none is loaded
	 */
	public static String getConfigFileName() {
		return CoreManager.getITechnicalParameters().getConfigFileName();
	}
}
