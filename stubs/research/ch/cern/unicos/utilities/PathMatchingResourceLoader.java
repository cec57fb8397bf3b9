/* Stand-in for the host application's resource loader: hands on to Spring's. */
package research.ch.cern.unicos.utilities;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

public class PathMatchingResourceLoader {

	/**
	 * @param theLocation - a location such as "classpath:unicos/TechnicalConfiguration.xsd"
	 * @return the resource there
	 */
	public static Resource loadResource(String theLocation) {
		return new DefaultResourceLoader().getResource(theLocation);
	}
}
