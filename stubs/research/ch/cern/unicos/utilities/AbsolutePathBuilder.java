/* Stand-in for the host application's path builder: configuration paths taken from the configuration file's folder. */
package research.ch.cern.unicos.utilities;

import java.io.File;

import research.ch.cern.unicos.core.CoreManager;

public class AbsolutePathBuilder {

	/**
	 * @param thePath - colon separated path under TechnicalParameters
	 * @return the parameter as an absolute path
	 */
	public static String getTechnicalPathParameter(String thePath) {
		return absolute(CoreManager.getITechnicalParameters().getXMLConfigMapper().getTechnicalParameter(thePath));
	}

	/**
	 * @param thePath - colon separated path under ApplicationParameters
	 * @return the parameter as an absolute path
	 */
	public static String getApplicationPathParameter(String thePath) {
		return absolute(CoreManager.getITechnicalParameters().getXMLConfigMapper().getApplicationParameter(thePath));
	}

	/**
	 * @param theName - a file or folder name
	 * @return that name in the configuration file's folder
	 */
	public static String getAbsolutePath(String theName) {
		return new File(folder(), theName).getAbsolutePath();
	}

	private static File folder() {
		return CoreManager.getITechnicalParameters().getXMLConfigMapper().getConfigFile().getParentFile();
	}

	/**
	 * A relative path is taken from the configuration file's folder; "" and "none" stay as they are and a
	 * trailing separator is kept.
	 */
	private static String absolute(String thePath) {
		if (thePath.isEmpty() || thePath.equalsIgnoreCase("none")) {
			return thePath;
		}
		File theFile = new File(thePath);
		String theAbsolutePath = (theFile.isAbsolute() ? theFile : new File(folder(), thePath)).getAbsolutePath();
		return thePath.endsWith("/") || thePath.endsWith("\\") ? theAbsolutePath + File.separator : theAbsolutePath;
	}
}
