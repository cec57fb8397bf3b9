/* Stand-in for the host application's device type: the instances of one type. */
package research.ch.cern.unicos.utilities;

import java.util.List;

public interface IDeviceType {

	/**
	 * @return the instances of this type, in file order
	 */
	List<IDeviceInstance> getAllDeviceTypeInstances();
}
