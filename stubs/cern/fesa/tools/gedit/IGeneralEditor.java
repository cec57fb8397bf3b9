/* Stand-in for the XML editor library's editor interface. */
package cern.fesa.tools.gedit;

import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.springframework.core.io.Resource;

public interface IGeneralEditor {

	/** Builds the window. */
	void init();

	/** Shows the window. */
	void run();

	/** @param theTitle - the window title */
	void setTitle(String theTitle);

	/** @param theSchema - the schema of the configuration files */
	void setSchema(Resource theSchema);

	/** @param theFileName - the configuration file to show */
	void setCurrentConfig(String theFileName);

	/** @return the configuration file shown, null while none is loaded */
	String getCurrentConfig();

	/** @param theCallback - runs after File > Open loaded a file */
	void setFileLoadedUserAction(IUserCallback theCallback);

	/** @param isCreated - ignored: the bar always exists @return the window's menu bar */
	JMenuBar getMenuBar(boolean isCreated);

	/** @param theMenuBar - the window's menu bar */
	void setMenuBar(JMenuBar theMenuBar);

	/** @param isCreated - ignored: the bar always exists @return the window's toolbar */
	JToolBar getToolbar(boolean isCreated);

	/** @param theToolbar - the window's toolbar */
	void setToolbar(JToolBar theToolbar);

	/** @return the editor's log */
	Logger getLog();

	/** @return the window */
	JFrame getInstanse();
}
