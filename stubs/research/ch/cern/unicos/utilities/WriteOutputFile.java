/* Stand-in for the host application's output file writer. */
package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;

public class WriteOutputFile {

	/**
	 * Writes the text to the file, replacing what was there.
	 * @param thePath - the file
	 * @param theText - the text
	 * @return the number of lines written, -1 when the file cannot be written
	 */
	public static int WriteFile(String thePath, String theText) {
		try {
			Files.writeString(Paths.get(thePath), theText);
			return (int) theText.lines().count();
		} catch (IOException e) {
			UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The file " + thePath + " cannot be written: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
			return -1;
		}
	}
}
