/* Stand-in for the host application's plug-in interface. */
package research.ch.cern.unicos.plugins.interfaces;

public interface IPlugin {

	/** Prepares the plug-in. */
	void initialize();

	/** Called after the initialization. */
	void plug();

	/** Runs the plug-in. */
	void start();

	/** Stops the plug-in. */
	void stop();

	/** Called before the shutdown. */
	void unplug();

	/** Releases the plug-in. */
	void shutdown();

	/** @return the plug-in ID */
	String getId();

	/** @return the plug-in version */
	String getVersionId();

	/** @return the plug-in description */
	String getDescription();
}
