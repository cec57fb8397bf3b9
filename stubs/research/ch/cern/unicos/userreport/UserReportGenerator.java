/* Stand-in for the host application's user report: the kinds of message only. */
package research.ch.cern.unicos.userreport;

public class UserReportGenerator {

	/**
	 * What a message is about: the program itself or the user's data.
	 */
	public enum type { PROGRAM, DATA }
}
