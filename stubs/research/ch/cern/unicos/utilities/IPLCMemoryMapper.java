/* Stand-in for the host application's PLC memory mapper. */
package research.ch.cern.unicos.utilities;

public interface IPLCMemoryMapper {

	/**
	 * The words that each instance takes in the PLC memory.
	 */
	int WORDS_PER_INSTANCE = 10;

	/**
	 * @param theAlias - the instance name
	 * @return the PLC address of the instance
	 * @throws Exception when no instance has that name
	 */
	String computeAddress(String theAlias) throws Exception;

	/**
	 * @param theName - what the number is, for the message
	 * @param theText - the configured text
	 * @return the number
	 * @throws Exception when the text is not a number
	 */
	static int parseNumber(String theName, String theText) throws Exception {
		try {
			return Integer.parseInt(theText);
		} catch (NumberFormatException e) {
			throw new Exception("The " + theName + " is not a number: '" + theText + "'");
		}
	}
}
