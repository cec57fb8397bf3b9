/* Stand-in for the XML editor library's user callback. */
package cern.fesa.tools.gedit;

public interface IUserCallback {

	/** Runs the user's action. */
	void doAction();
}
