/* Stand-in for the host application's user report logger: prints each message, appends it to the plug-in's log file and counts it by level. */
package research.ch.cern.unicos.userreport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

public class UABLogger {

	private static final UABLogger theLogger = new UABLogger();
	private static final Map<Level, Integer> theMessageCounts = new HashMap<Level, Integer>();
	private static File theLogFile = null;

	/**
	 * Gets the logger; every name shares the one user report.
	 * @param theName - the logger name
	 * @return the logger
	 */
	public static UABLogger getLogger(String theName) {
		return theLogger;
	}

	/**
	 * Prints the message, appends it to the log file when one is set and counts it.
	 * @param theLevel - the level
	 * @param theMessage - the message
	 * @param theType - what the message is about
	 */
	public void log(Level theLevel, String theMessage, UserReportGenerator.type theType) {
		String theLine = theLevel + " [" + theType + "] " + theMessage;
		synchronized (UABLogger.class) {
			System.out.println(theLine);
			theMessageCounts.merge(theLevel, 1, Integer::sum);
			if (theLogFile == null) {
				return;
			}
			try (FileWriter theWriter = new FileWriter(theLogFile, true)) {
				theWriter.write(theLine + System.lineSeparator());
			} catch (IOException e) {
				System.out.println("WARNING [PROGRAM] The log file " + theLogFile + " cannot be written: " + e.getMessage());
			}
		}
	}

	/**
	 * Sets the plug-in's log file, in the Log folder beside the configuration file.
	 * @param theConfig - the application configuration
	 * @param thePluginId - the plug-in ID, the name of the log file
	 */
	public void setLogFile(XMLConfigMapper theConfig, String thePluginId) {
		File theLogFolder = new File(theConfig.getConfigFile().getParentFile(), "Log");
		theLogFolder.mkdirs();
		synchronized (UABLogger.class) {
			theLogFile = new File(theLogFolder, thePluginId + ".log");
		}
	}

	/**
	 * Gets how many messages of a level were logged since the last reset.
	 * @param theLevel - the level
	 * @return the count
	 */
	public static synchronized int getMessageCount(Level theLevel) {
		return theMessageCounts.getOrDefault(theLevel, 0);
	}

	/**
	 * Starts the message counts from zero.
	 */
	public static synchronized void resetCounters() {
		theMessageCounts.clear();
	}
}
