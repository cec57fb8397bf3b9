/*
 * Runs the instance generator end to end through PluginsManager.main, the same entry the host
 * uses, on fresh copies of the sample application and templates that each test edits to provoke
 * one outcome. Standard output is captured into a buffer for each test so the assertions can
 * search the reported messages, and it is echoed to the real console afterwards. Batch tests pass
 * -nogui and inspect the DB file and the logs. Window tests start without -nogui, find the visible
 * frame, and click toolbar buttons and menu items on the Swing event thread. They then wait for
 * the generation thread or for the applied configuration before asserting.
 */
package research.ch.cern.unicos.plugins.winccoaicg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import research.ch.cern.unicos.pluginsmanagement.PluginsManager;

/**
 * Runs the jobs through the host's start on copies of the sample application; the window tests need a display.
 */
public class WinCCOAInstanceCodeGeneratorTest {

	/**
	 * Each test gets its own folders, deleted after it, so one test's output never shows up in
	 * another's copy.
	 */
	@Rule
	public TemporaryFolder theTemporaryFolder = new TemporaryFolder();

	private final PrintStream theConsole = System.out;
	private final ByteArrayOutputStream theOutput = new ByteArrayOutputStream();

	@Before
	public void captureOutput() {
		// Autoflush makes each println reach the buffer at once, including lines printed from the
		// generation thread.
		System.setOut(new PrintStream(theOutput, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(theConsole);
		// Replays the captured text on the console after the test, so a failing test still shows
		// what the run reported.
		theConsole.print(theOutput);
	}

	/**
	 * Copies the sample and the templates, then makes each edit: file in the copy, text, replacement.
	 * @return the copied application configuration file
	 */
	File copySample(String... theEdits) throws Exception {
		// Sources are resolved by their relative path string, so the copy mirrors "sample/..." and
		// "templates/..." and the tests must run from the folder that holds both.
		Path theCopy = theTemporaryFolder.newFolder().toPath();
		for (String theFolder : new String[] { "sample", "templates" }) {
			// Files.walk lists a folder before its contents, so each directory is created in the
			// copy before its files are copied into it.
			try (var theFiles = Files.walk(Paths.get(theFolder))) {
				// Skips products of earlier runs, which are the sample's output and Log trees and
				// Jython's compiled $py.class files, so a copy starts with no DB file or log; the
				// pattern matches '/' separators.
				for (Path theSource : (Iterable<Path>) theFiles.filter(p -> !p.toString().matches("sample/(output|Log).*|.*\\$py\\.class"))::iterator) {
					Files.copy(theSource, theCopy.resolve(theSource.toString()));
				}
			}
		}
		// Edits come in triples of file, text and replacement; replace changes every occurrence,
		// e.g. ">SCHNEIDER<" becomes ">SIEMENS<" wherever it appears in the copy's
		// Application.xml.
		for (int i = 0; i < theEdits.length; i += 3) {
			Path theFile = theCopy.resolve(theEdits[i]);
			String theText = Files.readString(theFile);
			// The edit fails, naming the searched text, when the copy no longer contains it, so a
			// changed sample cannot leave an edit silently unapplied.
			assertTrue(theEdits[i + 1], theText.contains(theEdits[i + 1]));
			Files.writeString(theFile, theText.replace(theEdits[i + 1], theEdits[i + 2]));
		}
		return theCopy.resolve("sample/Application.xml").toFile();
	}

	String output() {
		return theOutput.toString();
	}

	/**
	 * Follows the output folder and file name that the sample configuration names, beside the
	 * returned Application.xml.
	 */
	static File dbFile(File theConfig) {
		return new File(theConfig.getParentFile(), "output/SampleTank.db");
	}

	@Test
	public void generatesTheSchneiderDBFileAndRegeneratesItWithoutAppending() throws Exception {
		// Drops the trailing separator from the output folder; the file must still land at
		// output/SampleTank.db.
		File theConfig = copySample("sample/Application.xml", ">output/<", ">output<");
		// The Target line holds this copy's absolute path, so it is built from dbFile rather than
		// written out.
		List<String> theExpected = Arrays.asList("# WinCC OA instance DB file of SampleTank",
				"# Version;2.1.0;UniqueID;SAMPLE-TANK-0001", "# Target;" + dbFile(theConfig).getAbsolutePath(), "",
				"DELETE;SampleTank", "", "# PLC;manufacturer;name;recipe header buffer;recipe buffer;activation timeout",
				"PLC;SCHNEIDER;PLC_TANK;20;200;100", "", "# DigitalInput instances", "DigitalInput;ZS101;Valve101Open;%MW1000;",
				"DigitalInput;ZS102;;%MW1010;", "", "# OnOff instances", "# linked devices: feedback on, feedback off",
				"OnOff;V101;InletValve;%MW1020;Valve101Open,ZS102", "OnOff;V102;;%MW1030;ZS102");
		// The file is deleted after each run, so identical lines on the second run in the same JVM
		// show that nothing from the first run was added.
		for (int theRun = 0; theRun < 2; theRun++) {
			PluginsManager.main(new String[] { "-nogui", theConfig.getPath() });
			assertEquals(theExpected, Files.readAllLines(dbFile(theConfig).toPath()));
			// delete returns true only when the file existed and was removed.
			assertTrue(dbFile(theConfig).delete());
		}
		assertTrue(output().contains("\tDigitalInput objects: 2") && output().contains("\tOnOff objects: 2"));
		File theLog = new File(theConfig.getParentFile(), "Log");
		assertTrue(Files.readString(new File(theLog, "WinCCOAInstanceCodeGenerator.log").toPath()).contains("The DB file generation is completed"));
		assertTrue(Files.readString(new File(theLog, "WinCCOAInstanceCodeGenerator_GenerationLog.txt").toPath()).contains("OnOff: 2 instances"));
	}

	@Test
	public void generatesTheSiemensDBFile() throws Exception {
		// With SIEMENS the addresses become data block words such as DB100.DBW40, and the PLC line
		// carries fewer fields.
		File theConfig = copySample("sample/Application.xml", ">SCHNEIDER<", ">SIEMENS<");
		PluginsManager.main(new String[] { "-nogui", theConfig.getPath() });
		List<String> theLines = Files.readAllLines(dbFile(theConfig).toPath());
		assertTrue(theLines.contains("PLC;SIEMENS;PLC_TANK;DB200.DBW0"));
		assertTrue(theLines.contains("OnOff;V101;InletValve;DB100.DBW40;Valve101Open,ZS102"));
	}

	@Test
	public void faultyInputStopsTheRunBeforeAnyDBFile() throws Exception {
		// With no configuration argument, applyConfig gets null and the run must report the
		// problem rather than throw.
		PluginsManager.main(new String[] { "-nogui" });
		assertTrue(output().contains("no Unicos Application configuration is loaded"));
		// Each case is one or more edit triples followed by the expected message; the Siemens case
		// needs two triples, one to switch the manufacturer and one to break its instances data
		// block number.
		String[][] theCases = {
				{ "sample/Application.xml", "SampleTank.db<", "<", "Output file name cannot be empty" },
				{ "sample/Application.xml", ">Instances.xml", ">Missing.xml", "Instances configuration file is not found" },
				{ "templates/Version.txt", "1.4", "1.3", "does not match the plug-in version 1.4.0" },
				{ "sample/Application.xml", "ApplicationGeneralSchneider.py<", "Missing.py<", "rules file is not found" },
				{ "sample/Application.xml", ">1000<", ">x1000<", "The Schneider base address is not a number: 'x1000'" },
				{ "sample/Application.xml", "true</DigitalInput>\n        <OnOff>true", "false</DigitalInput><OnOff>false",
						"(no device types selected)" },
				{ "sample/Application.xml", ">SCHNEIDER<", ">SIEMENS<", "sample/Application.xml", ">100</Instances", ">x100</Instances",
						"SEVERE [DATA] The Siemens instances data block is not a number: 'x100'" } };
		for (String[] theCase : theCases) {
			String theMessage = theCase[theCase.length - 1];
			// Splits off the last element as the message and passes the remaining triples as
			// edits, each case on its own copy.
			File theConfig = copySample(Arrays.copyOf(theCase, theCase.length - 1));
			PluginsManager.main(new String[] { "-nogui", theConfig.getPath() });
			assertTrue(theMessage, output().contains(theMessage));
			// Every fault must stop the run before anything is written.
			assertFalse(theMessage, dbFile(theConfig).exists());
		}
	}

	@Test
	public void semanticRulesStopALinkToAMissingDeviceUnlessSetToNone() throws Exception {
		// ZS999 names no DigitalInput of the sample, so V102's feedback link points nowhere.
		String[] theBrokenLink = { "sample/Instances.xml", "Feedback On\">ZS102", "Feedback On\">ZS999" };
		File theConfig = copySample(theBrokenLink);
		PluginsManager.main(new String[] { "-nogui", theConfig.getPath() });
		assertTrue(output().contains("SEVERE [DATA] OnOff V102: FEDeviceEnvironmentInputs:Feedback On names no DigitalInput: ZS999"));
		assertTrue(output().contains("Not ready for generation. Check reported problems first."));
		assertFalse(dbFile(theConfig).exists());

		// The same broken link, with the semantic check rules set to none: the check is skipped
		// and the link is written as given.
		theConfig = copySample(theBrokenLink[0], theBrokenLink[1], theBrokenLink[2],
				"sample/Application.xml", ">SemanticCheckRules.py<", ">none<");
		PluginsManager.main(new String[] { "-nogui", theConfig.getPath() });
		assertTrue(Files.readAllLines(dbFile(theConfig).toPath()).contains("OnOff;V102;;%MW1030;ZS999"));
	}

	@Test
	public void editorWindowGeneratesAndValidatesFromToolbarAndMenus() throws Exception {
		File theConfig = copySample();
		// Without arguments the window opens with no configuration applied.
		PluginsManager.main(new String[0]);
		JFrame theFrame = window();
		assertEquals("WinCCOAInstanceCodeGenerator / v.1.4.0", theFrame.getTitle());
		// Index 0 is generation and 1 is validation, as the messages asserted below show.
		click(toolbarButton(theFrame, 0));
		assertTrue(output().contains("SEVERE [DATA] The generation can't start: no Unicos Application configuration is loaded"));
		click(toolbarButton(theFrame, 1));
		assertTrue(output().contains("WARNING [DATA] Error to validate an input configuration file: not loaded"));

		open(theFrame, theConfig);
		click(toolbarButton(theFrame, 0));
		// Generation runs on its own thread; waiting keeps the delete and the next click from
		// overlapping it.
		awaitGeneration();
		assertTrue(output().contains("lines written to: " + dbFile(theConfig).getAbsolutePath()));
		assertTrue(dbFile(theConfig).delete());
		click(menuItem(theFrame, "Generation"));
		awaitGeneration();
		assertTrue(dbFile(theConfig).exists());
		click(menuItem(theFrame, "Validation"));
		// The three lines must be adjacent, so validation reported nothing in between.
		assertTrue(output().contains("INFO [DATA] Validation is started\nINFO [DATA] Ready for generation\nINFO [DATA] Validation is finished"));
		// Disposed so window() in a later test does not find this frame.
		theFrame.dispose();
	}

	@Test
	public void validationReportsUnnamedAndTwiceGivenInstancesUntilAValidFileIsOpened() throws Exception {
		// Empties the second DigitalInput's name and renames V102 to V101; the path is given
		// without -nogui, so the window opens with this file loaded.
		PluginsManager.main(new String[] { copySample("sample/Instances.xml", ">ZS102<", "><", "sample/Instances.xml", ">V102<", ">V101<").getPath() });
		JFrame theFrame = window();
		click(menuItem(theFrame, "Validation"));
		assertTrue(output().contains("SEVERE [DATA] DigitalInput: instance 2 has no DeviceIdentification:Name"));
		assertTrue(output().contains("SEVERE [DATA] OnOff: the instance name V101 is given twice"));
		assertTrue(output().contains("SEVERE [DATA] Not ready for generation. Check reported problems first."));

		open(theFrame, copySample());
		// Drops the earlier SEVERE lines so the last assertion sees only the validation of the
		// valid copy.
		theOutput.reset();
		click(toolbarButton(theFrame, 1));
		assertTrue(output().contains("INFO [DATA] Ready for generation") && !output().contains("SEVERE"));
		theFrame.dispose();
	}

	/**
	 * Checks first and then polls every 100 ms for up to 60 s, failing with "timed out"; a
	 * condition that is already true returns without sleeping.
	 */
	static void await(BooleanSupplier theCondition) throws InterruptedException {
		for (long theEnd = System.currentTimeMillis() + 60000; !theCondition.getAsBoolean(); Thread.sleep(100)) {
			assertTrue("timed out", System.currentTimeMillis() < theEnd);
		}
	}

	/**
	 * Waits until the generation thread that a click started has ended, so the next click is not refused.
	 */
	static void awaitGeneration() throws InterruptedException {
		// Returns at once when no thread has that name; join waits at most 60 s and does not fail
		// when that time runs out.
		for (Thread theThread : Thread.getAllStackTraces().keySet()) {
			if (theThread.getName().equals("WinCCOAGenerationThread")) {
				theThread.join(60000);
			}
		}
	}

	/**
	 * Returns the last visible frame in getFrames order, or null when none is visible; the cast
	 * expects a JFrame.
	 */
	static JFrame window() {
		JFrame theWindow = null;
		for (Frame theFrame : Frame.getFrames()) {
			theWindow = theFrame.isVisible() ? (JFrame) theFrame : theWindow;
		}
		return theWindow;
	}

	static void click(AbstractButton theButton) throws Exception {
		// invokeAndWait returns only after the click's listeners have run on the event thread, so
		// their synchronous effects are visible to the next assertion.
		SwingUtilities.invokeAndWait(theButton::doClick);
	}

	static AbstractButton toolbarButton(JFrame theFrame, int theIndex) {
		for (var theComponent : theFrame.getContentPane().getComponents()) {
			if (theComponent instanceof JToolBar) {
				// The index counts the first toolbar's components in order.
				return (AbstractButton) ((JToolBar) theComponent).getComponentAtIndex(theIndex);
			}
		}
		throw new AssertionError("no toolbar");
	}

	static AbstractButton menuItem(JFrame theFrame, String theMenu) {
		for (int i = 0; i < theFrame.getJMenuBar().getMenuCount(); i++) {
			if (theFrame.getJMenuBar().getMenu(i).getText().equals(theMenu)) {
				// Takes the menu's first item, which for File is Open....
				return theFrame.getJMenuBar().getMenu(i).getItem(0);
			}
		}
		throw new AssertionError("no menu " + theMenu);
	}

	/**
	 * Chooses the file in the dialog of File > Open... and waits until it is applied.
	 */
	static void open(JFrame theFrame, File theFile) throws Exception {
		// invokeLater, because the click opens a modal chooser that blocks the event thread until
		// it closes; waiting for it here would never return.
		SwingUtilities.invokeLater(menuItem(theFrame, "File")::doClick);
		// A one-element array lets the polling lambda hand the chooser back.
		JFileChooser[] theChooser = new JFileChooser[1];
		await(() -> {
			for (Window theWindow : Window.getWindows()) {
				if (theWindow.isVisible() && theWindow instanceof JDialog
						&& ((JDialog) theWindow).getContentPane().getComponent(0) instanceof JFileChooser) {
					theChooser[0] = (JFileChooser) ((JDialog) theWindow).getContentPane().getComponent(0);
				}
			}
			return theChooser[0] != null;
		});
		// approveSelection closes the dialog with APPROVE_OPTION, which lets the Open action load
		// the file.
		SwingUtilities.invokeAndWait(() -> {
			theChooser[0].setSelectedFile(theFile);
			theChooser[0].approveSelection();
		});
		// Waits until the host reports exactly this path as the applied configuration, which
		// happens only after the dialog has closed and the file-loaded action has run.
		await(() -> theFile.getPath().equals(PluginsManager.getConfigFileName()));
	}
}
