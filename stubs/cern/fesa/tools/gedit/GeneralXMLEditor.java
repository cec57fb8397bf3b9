/* Stand-in for the XML editor library's editor: a Swing window that shows the configuration file. */
package cern.fesa.tools.gedit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.springframework.core.io.Resource;

public class GeneralXMLEditor implements IGeneralEditor {

	private final JFrame theFrame = new JFrame();
	private final JTextArea theText = new JTextArea(30, 90);
	private JMenuBar theMenuBar = new JMenuBar();
	private JToolBar theToolbar = new JToolBar();
	private String theCurrentConfig = null;
	private Resource theSchema = null;
	private IUserCallback theFileLoadedAction = null;

	/**
	 * Makes the menu bar with its File menu, the toolbar and the text view.
	 * @param theStyle - the window style
	 */
	public GeneralXMLEditor(GEStyle theStyle) {
		JMenu theFileMenu = new JMenu("File");
		theFileMenu.add(new AbstractAction("Open...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				JFileChooser theChooser = new JFileChooser(".");
				if (theChooser.showOpenDialog(theFrame) == JFileChooser.APPROVE_OPTION) {
					setCurrentConfig(theChooser.getSelectedFile().getPath());
					if (theFileLoadedAction != null) {
						theFileLoadedAction.doAction();
					}
				}
			}
		});
		theMenuBar.add(theFileMenu);
		theText.setEditable(false);
	}

	public void init() {
		theFrame.setJMenuBar(theMenuBar);
		theFrame.add(theToolbar, BorderLayout.NORTH);
		theFrame.add(new JScrollPane(theText), BorderLayout.CENTER);
		theFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		theFrame.pack();
	}

	public void run() {
		theFrame.setVisible(true);
	}

	public void setTitle(String theTitle) {
		theFrame.setTitle(theTitle);
	}

	public void setSchema(Resource theSchema) {
		this.theSchema = theSchema;
	}

	public void setCurrentConfig(String theFileName) {
		try {
			theText.setText(Files.readString(Paths.get(theFileName)));
			theText.setCaretPosition(0);
			theCurrentConfig = theFileName;
		} catch (IOException e) {
			getLog().warning("The file " + theFileName + " cannot be read: " + e.getMessage());
		}
	}

	public String getCurrentConfig() {
		return theCurrentConfig;
	}

	public void setFileLoadedUserAction(IUserCallback theCallback) {
		theFileLoadedAction = theCallback;
	}

	public JMenuBar getMenuBar(boolean isCreated) {
		return theMenuBar;
	}

	public void setMenuBar(JMenuBar theMenuBar) {
		this.theMenuBar = theMenuBar;
	}

	public JToolBar getToolbar(boolean isCreated) {
		return theToolbar;
	}

	public void setToolbar(JToolBar theToolbar) {
		this.theToolbar = theToolbar;
	}

	public Logger getLog() {
		return Logger.getLogger("GeneralXMLEditor");
	}

	public JFrame getInstanse() {
		return theFrame;
	}
}
