/* Stand-in for the host application's templates processor: the folders whose modules the templates can import. */
package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplatesProcessor {

	private static final TemplatesProcessor theInstance = new TemplatesProcessor();
	private final List<String> theSystemPaths = new CopyOnWriteArrayList<String>();

	/**
	 * @return the templates processor
	 */
	public static TemplatesProcessor getInstance() {
		return theInstance;
	}

	/**
	 * Makes the folder's modules importable by the templates.
	 * @param theFolder - the folder
	 */
	public void addSystemPath(File theFolder) {
		theSystemPaths.add(theFolder.getAbsolutePath());
	}

	/**
	 * Forgets the folders added.
	 */
	public void clearPath() {
		theSystemPaths.clear();
	}

	/**
	 * @return the folders added
	 */
	List<String> getSystemPaths() {
		return theSystemPaths;
	}
}
