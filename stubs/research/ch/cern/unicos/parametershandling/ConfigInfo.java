/* Stand-in for the host application's configuration information: the application's version and unique ID. */
package research.ch.cern.unicos.parametershandling;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Map;

public class ConfigInfo {

	private final Map.Entry<String, String> theVersion;
	private final Map.Entry<String, String> theUniqueID;

	/**
	 * @param theVersion - the application version
	 * @param theUniqueID - the application unique ID
	 */
	public ConfigInfo(String theVersion, String theUniqueID) {
		this.theVersion = new SimpleImmutableEntry<String, String>("Version", theVersion);
		this.theUniqueID = new SimpleImmutableEntry<String, String>("UniqueID", theUniqueID);
	}

	/**
	 * @return the application version, as its value
	 */
	public Map.Entry<String, String> getVersion() {
		return theVersion;
	}

	/**
	 * @return the application unique ID, as its value
	 */
	public Map.Entry<String, String> getUniqueID() {
		return theUniqueID;
	}
}
