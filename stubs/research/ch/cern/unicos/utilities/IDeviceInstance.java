/* Stand-in for the host application's device instance: its named attributes. */
package research.ch.cern.unicos.utilities;

public interface IDeviceInstance {

	/**
	 * @param theAttributeName - such as "DeviceIdentification:Name"
	 * @return the attribute's value, "" when absent
	 */
	String getAttributeData(String theAttributeName);
}
