/* Stand-in for the host application's generation processor: runs the Jython templates. */
package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

import research.ch.cern.unicos.plugins.interfaces.ISCADAPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

public class GenerationProcessor {

	private static final GenerationProcessor theInstance = new GenerationProcessor();

	/**
	 * @return the generation processor
	 */
	public static GenerationProcessor getInstance() {
		return theInstance;
	}

	/**
	 * Runs the template file's process(*theParameters).
	 * @param theTemplateFile - the Jython file
	 * @param theTemplateName - the name for the messages
	 * @param theParameters - the arguments of process
	 * @return what process returns
	 * @throws InterruptedException never here
	 */
	public Object processUnicosTemplate(String theTemplateFile, String theTemplateName, Object[] theParameters) throws InterruptedException {
		PySystemState theSystemState = new PySystemState();
		for (String thePath : TemplatesProcessor.getInstance().getSystemPaths()) {
			theSystemState.path.append(new PyString(thePath));
		}
		try (PythonInterpreter theInterpreter = new PythonInterpreter(null, theSystemState)) {
			theInterpreter.execfile(theTemplateFile);
			PyObject[] theArguments = new PyObject[theParameters.length];
			for (int i = 0; i < theParameters.length; i++) {
				theArguments[i] = Py.java2py(theParameters[i]);
			}
			return theInterpreter.get("process").__call__(theArguments).__tojava__(Object.class);
		} catch (PyException e) {
			throw new RuntimeException("The template " + theTemplateName + " failed: " + e, e);
		}
	}

	/**
	 * Runs folder + prefix + type + ".py" for each selected device type that the project holds.
	 * @param theTypesToProcess - device type name to "true" when selected
	 * @param theTemplatesPrefix - the template file name prefix
	 * @param theTemplatesFolder - the type templates folder, ending with a separator
	 * @param theProject - the instances
	 * @param thePlugin - the plug-in, handed to each template with the device type
	 * @throws InterruptedException never here
	 */
	public void processDeviceTypeInstanceTemplates(Map<String, Object> theTypesToProcess, String theTemplatesPrefix,
			String theTemplatesFolder, XMLInstancesFacade theProject, ISCADAPlugin thePlugin) throws InterruptedException {
		for (Map.Entry<String, Object> theType : theTypesToProcess.entrySet()) {
			IDeviceType theDeviceType = theProject.getDeviceType(theType.getKey());
			if (!Boolean.parseBoolean(theType.getValue().toString()) || theDeviceType == null) {
				continue;
			}
			File theTemplate = new File(theTemplatesFolder + theTemplatesPrefix + theType.getKey() + ".py");
			if (!theTemplate.exists()) {
				UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The template of the device type " + theType.getKey() + " is not found: " + theTemplate, UserReportGenerator.type.DATA);
				continue;
			}
			processUnicosTemplate(theTemplate.getPath(), theType.getKey(), new Object[] { theDeviceType, thePlugin });
		}
	}
}
