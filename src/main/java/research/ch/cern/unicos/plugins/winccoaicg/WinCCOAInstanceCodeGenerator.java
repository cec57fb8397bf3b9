/*
 * Generates a WinCC OA instance database file from a UNICOS application configuration and its
 * device instances, and runs as a plug-in in either a GUI editor or a headless mode. A run first
 * reads the technical configuration (template folders, output file, general rules file, instances
 * file and types to process) and then runs semantic checks. It then picks a PLC memory mapper from
 * the PLC manufacturer and passes this object to the generation processor, which expands the
 * general and per-type templates. The public write methods collect text in separate in-memory
 * buffers, and writeOutputDBFile joins them in a fixed order into one file. Generation runs on its
 * own thread and shares the buffers, flags, mapper and configuration fields with the editor
 * actions, so setInputConfiguration must run before generate, and the mapper only exists once
 * generate has created it.
 */
package research.ch.cern.unicos.plugins.winccoaicg;

import cern.fesa.tools.gedit.GEStyle;
import cern.fesa.tools.gedit.GeneralXMLEditor;
import cern.fesa.tools.gedit.IGeneralEditor;
import cern.fesa.tools.gedit.IUserCallback;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ConfigInfo;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.plugins.interfaces.ISCADAPlugin;
import research.ch.cern.unicos.pluginsmanagement.PluginsManager;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.templateshandling.VerificationProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.PathMatchingResourceLoader;
import research.ch.cern.unicos.utilities.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.utilities.SiemensPLCMemoryMapper;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

/**
 * Plug-in entry point; the shared instance is kept in the inherited mySelf field, which both
 * getPluginManager and initialize write.
 */
public class WinCCOAInstanceCodeGenerator extends AGenerationPlugin implements IPlugin, ISCADAPlugin {
	
	/**
	 * Also used as the prefix of every technical parameter key read below, for example
	 * "WinCCOAInstanceCodeGenerator:Templates:TemplatesFolder", and as the name of the plug-in log
	 * file.
	 */
	public static final String pluginId = "WinCCOAInstanceCodeGenerator";
    /**
     * Shown in the editor title and passed to GenerationLogWriter at each generation.
     */
    private final String versionId = "1.4.0";
    private final String pluginDescription = "This code generation plug-in is designed for UNICOS WinCC O.A. instance generation.";
   
    /**
     * Set by setOutputSettings, so getDBTargetLocation and writeOutputDBFile need
     * setInputConfiguration to have run first.
     */
    private File theOutputDBFile = null;
	/**
	 * Absolute path of the general rules template for the current manufacturer, or null when it is
	 * missing or not found.
	 */
	private String theApplicationGeneralGenerationRules = null;
	
    private String templatesFolder; //The main input folder with templates
    private String typeSpecificTemplatesFolder; //The templates folder with type specific templates
    /**
     * Registered with TemplatesProcessor as a system path, so templates can refer to files in this
     * folder.
     */
    private String userSpecificTemplatesFolder;
    /**
     * Maps device type names to selection flags; writeOutputDBFile treats a type as selected only
     * when its value parses as true.
     */
    private Map<String,Object> theUNICOSTypesToProcess;

	/**
	 * Output is assembled from these buffers in the order Begin, a blank line, DeleteStatements,
	 * PlcDeclarations, Instances, whatever order the write calls arrived in.
	 */
	private Vector<String> theVectorBuffer_Begin = new Vector<String>();
	private Vector<String> theVectorBuffer_PlcDeclarations = new Vector<String>();
	private Vector<String> theVectorBuffer_PlcComDeclarations = new Vector<String>();
	private Vector<String> theVectorBuffer_DeleteStatements = new Vector<String>();
	private Vector<String> theVectorBuffer_Instances = new Vector<String>();
	/**
	 * Pending comment lines from writeComment, moved into whichever instance, declaration or
	 * delete buffer is written next.
	 */
	private Vector<String> theVectorBuffer_CurrentComment = new Vector<String>();
    
	/**
	 * Created in generate for each run: a Schneider mapper for SCHNEIDER, a Siemens one otherwise.
	 * Address lookups before that have no mapper.
	 */
	private IPLCMemoryMapper thePLCMemoryMapper;
	
	private boolean isReadyForGeneration = true; // The generation flag that is used to start generation part is performed or not (all checks are passed).
	/**
	 * Reset to true at the start of setInputConfiguration and set to false by the settings readers
	 * on any missing input; generate stops at once when it is false.
	 */
	private boolean isInputDataValid = true; // flag to be set in False if the input data is not valid
	
	/**
	 * Only built in GUI mode by initializeGeneralEditor; the validation action reads it.
	 */
	private IGeneralEditor theEditorInterface;
	private JToolBar theEditorToolBar;
	private JMenuBar theEditorMenuBar;
	private VerificationProcessor theVerificationProcessor = null;
	private GenerationProcessor theGenerationProcessor = null;

    private XMLConfigMapper theXMLConfigMapper = null;

    /**
     * Platform line separator used for every line written to the output file and for comment
     * spacing.
     */
    private final String lineSeparator = System.getProperty("line.separator");

    /**
     * plugin singleton constructor
     */
    public WinCCOAInstanceCodeGenerator()
    {
        super();
        // Stays null until setUnicosProjectInstances finds the instances file; getUnicosDeviceType
        // checks for this.
        theUnicosProject = null;
        interruptGeneration = false;
    }

    /**
     * Get the singleton instance
     * @return the singleton instance
     */
    public static IPlugin getPluginManager()
    {
    	// Creates the instance on the first call only; later calls return the stored one.
    	if(mySelf == null)
    	{ 
    	   mySelf = new WinCCOAInstanceCodeGenerator();
    	}
    	return (IPlugin)mySelf;
    }

	/**
	 * Initializes the plug-in
	 */
	public void initialize() {
		// Stores the instance the framework initialized, so getPluginManager returns it even if
		// another instance was created first.
		mySelf = this;
		
		try
		{
			// If either lookup throws, the exception is only logged and the processor fields that
			// were not yet set stay null.
			theVerificationProcessor = VerificationProcessor.getInstance();
			theGenerationProcessor = GenerationProcessor.getInstance();
			// Progress rises through 5, 10 in plug, 15 in start, then 45, 50, 90 and 100 during
			// generation.
			setGenerationPercentage(5);
		}
		catch(Exception e)
		{
			UABLogger.getLogger("UABLogger").log(Level.SEVERE,"Exception initializing the " + this.getId() + " plug-in: " + e.getMessage(), UserReportGenerator.type.PROGRAM );
		}
	}

	/**
	 * Called after the initialization
	 */
	public void plug()
	{
		setGenerationPercentage(10);	    
	}

	/**
	 * Reads and sets the input configuration
	 */
    private void setInputConfiguration() throws Exception {
    	// Cleared each time so a failure from an earlier run does not block this one; each reader
    	// below can set it to false again.
    	isInputDataValid = true;

    	// The config file is applied before the mapper is fetched, so the mapper and all
    	// parameters below reflect the file currently loaded.
    	CoreManager.getITechnicalParameters().applyConfig(PluginsManager.getConfigFileName());
        theXMLConfigMapper = CoreManager.getITechnicalParameters().getXMLConfigMapper();
        //Set the plug-in log file
        CoreManager.getIUserReport().setLogFile(theXMLConfigMapper, pluginId);	
        
        // The base folder that the type, user and general rules template paths are appended to by
        // plain string joining.
        templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":Templates:TemplatesFolder");
        typeSpecificTemplatesFolder = templatesFolder + theXMLConfigMapper.getTechnicalParameter(this.getId() + ":Templates:DBFile:TypeTemplatesFolder");
        // Adds a trailing separator only when neither slash form ends the path; for example
        // "tpl/types" becomes "tpl/types" plus File.separator, while "tpl/types/" is kept as is.
        if(!typeSpecificTemplatesFolder.endsWith("/") && !typeSpecificTemplatesFolder.endsWith("\\"))
        {
        	typeSpecificTemplatesFolder += File.separator;
        }
        
        userSpecificTemplatesFolder = templatesFolder + theXMLConfigMapper.getTechnicalParameter(this.getId() + ":Templates:DBFile:UserTemplatesFolder");				        
        if(!userSpecificTemplatesFolder.endsWith("/") && !userSpecificTemplatesFolder.endsWith("\\"))
        {
        	userSpecificTemplatesFolder += File.separator;
        }        
        // Adds the user templates folder to the template search paths; the generation thread calls
        // clearPath before this so paths from earlier runs do not pile up.
        TemplatesProcessor.getInstance().addSystemPath(new File(userSpecificTemplatesFolder));
        
    	// The rules path depends on templatesFolder set above, and setUnicosProjectInstances fills
    	// theUnicosProject that generation and the address mappers use.
    	setApplicationGeneralGenerationRulesUrl(theXMLConfigMapper);
    	setOutputSettings(theXMLConfigMapper);
    	setUnicosProjectInstances(theXMLConfigMapper);
        theUNICOSTypesToProcess = theXMLConfigMapper.getTechnicalParametersMap(this.getId() + ":UNICOSTypesToProcess");
    }

    /**
     * Sets the output settings
     * @param theConfig - the application configuration
     * @throws Exception
     */
	private void setOutputSettings(XMLConfigMapper theConfig) throws Exception {
		// An empty value marks the input as invalid, but the code below still builds a path from
		// it.
		String theOutputDirectoryName = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":OutputParameters:OutputFolder");
    	if ("".equals(theOutputDirectoryName)) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output directory is not specified, but required", UserReportGenerator.type.DATA);
			isInputDataValid = false;
		}    	
    	//Check if the output folder exists, if not - create it
    	File outputDir = new File(theOutputDirectoryName);
    	// Creates the output folder and any missing parents so the later file write has a place to
    	// go.
    	if(!outputDir.exists())
    	{
    		outputDir.mkdirs();
    	}
    	// The separator lets the file name be appended directly, for example "out" and "db.txt"
    	// give "out" + separator + "db.txt".
    	theOutputDirectoryName += File.separator;
    	
		String theOutputDBFileName = theConfig.getTechnicalParameter(this.getId() + ":OutputParameters:DBFileName");
    	if (theOutputDBFileName.equals("")) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output file name cannot be empty", UserReportGenerator.type.DATA);
    	    isInputDataValid = false;
    	}
        // Only names the file; it is written later by writeOutputDBFile.
        theOutputDBFile = new File(theOutputDirectoryName + theOutputDBFileName);
	}

    /**
     * Sets the application general generation rules
     * @param theConfig - the application configuration
     * @throws Exception
     */
	private void setApplicationGeneralGenerationRulesUrl(XMLConfigMapper theConfig) throws Exception 
	{
    	// Starts empty so a manufacturer that is neither SCHNEIDER nor SIEMENS ends in the "not
    	// specified" branch and marks the input invalid.
    	String theApplicationGenerationRulesPath = "";
		String thePlcManufacturer = getPlcManufacturer();
		
    	// The manufacturer match ignores case, so "Schneider" and "SCHNEIDER" pick the same rules
    	// parameter.
    	if (thePlcManufacturer.equalsIgnoreCase("SCHNEIDER")) {
        	theApplicationGenerationRulesPath = templatesFolder + theConfig.getTechnicalParameter(this.getId() + ":Templates:DBFile:ApplicationGeneralSchneider");
        }
    	else if (thePlcManufacturer.equalsIgnoreCase("SIEMENS")) {
        	theApplicationGenerationRulesPath = templatesFolder + theConfig.getTechnicalParameter(this.getId() + ":Templates:DBFile:ApplicationGeneralSiemens");
        }

    	//Check if mandatory file name is specified
    	if (theApplicationGenerationRulesPath.equals("") || theApplicationGenerationRulesPath == null || theApplicationGenerationRulesPath.equalsIgnoreCase("none")) {
            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Input data: Application General DB generation rules are not specified but mandatory", UserReportGenerator.type.DATA);
            isInputDataValid = false;
    		theApplicationGeneralGenerationRules = null;
    	}
    	else {
    		//file name is specified, check if file exists?
    		File theApplicationGenerationRulesFile = new File(theApplicationGenerationRulesPath);
    		
	    	// A named but missing file is also fatal for the input; only an existing file is kept,
	    	// as an absolute path.
	    	if (!theApplicationGenerationRulesFile.exists()) {
	            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Input data: Application General DB generation rules file is not found: " + theApplicationGenerationRulesPath, UserReportGenerator.type.DATA);
	            isInputDataValid = false;
	    		theApplicationGeneralGenerationRules = null;
	    	}
	    	else {
	    		//file name is specified and exists 
	    		theApplicationGeneralGenerationRules = theApplicationGenerationRulesFile.getAbsolutePath();
	    	}
    	}
    }

	/**
	 * Sets the UNICOS project instances
	 * @param theConfig - the application configuration
	 * @throws Exception
	 */
	private void setUnicosProjectInstances( XMLConfigMapper theConfig) throws Exception
	{
       	//the instances configuration file name
		String theInstancesConfigurationFilePath = AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName");		
		// A missing, empty or "none" path marks the input invalid and returns with
		// theUnicosProject left as it was.
		if (theInstancesConfigurationFilePath == "" || theInstancesConfigurationFilePath == null || theInstancesConfigurationFilePath.equalsIgnoreCase("none"))
		{
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Input data: Instances Configuration file is not specified but is mandatory", UserReportGenerator.type.DATA);
            isInputDataValid = false;
            return;
    	
		}
		else
		{
			// file name is specified, check if file exists?
			File theInstancesConfigurationFile = new File(theInstancesConfigurationFilePath);		 

			if(!theInstancesConfigurationFile.exists())
			{
	            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Instances configuration file is not found: " + theInstancesConfigurationFilePath,  UserReportGenerator.type.DATA);
	            isInputDataValid = false;
	            return;
			}
			else
			{
				// file name is specified and exists
				 theUnicosProject = new XMLInstancesFacade(theInstancesConfigurationFile.getAbsolutePath());
			}	
		}
	}

	/**
	 * Returns null and logs a SEVERE message when the project is not loaded or the name is null;
	 * otherwise returns whatever the project gives for the name.
	 */
	public IDeviceType getUnicosDeviceType(String typeName){
		IDeviceType theDeviceType = null;
		if(theUnicosProject != null && typeName != null)
		{
		   theDeviceType =  theUnicosProject.getDeviceType(typeName);
		}		
		else
		{
            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The UnicosProject is not yet initialized.", UserReportGenerator.type.PROGRAM);
			return null;
		}
		return theDeviceType;
	}
	
	public void setIfReadyForGeneration(boolean isReady)
	{
		// The flag can only go from true to false here, so a later passing check cannot undo an
		// earlier failure. generate() and validation set it back to true before their checks run.
		isReadyForGeneration = isReadyForGeneration && isReady;
	}
	

	/**
	 * Processes the semantic rules
	 * @throws Exception
	 */
	private void processSemanticCheckRules() throws Exception 
	{
		try 
		{
			// When the inherited executeSemanticRules says no, the checks are skipped and the
			// ready flag is left unchanged.
			if (!executeSemanticRules()) {
				return;
			}
			
		    // The verification result is combined into the ready flag, which generate reset to
		    // true just before.
		    Boolean readyForGeneration = theVerificationProcessor.processSemanticCheckRules(theXMLConfigMapper,this);

            setIfReadyForGeneration(readyForGeneration);
            if(isReadyForGeneration)
            {
                UABLogger.getLogger("UABLogger").log(Level.INFO, "Ready for generation", UserReportGenerator.type.DATA);
            }
            else
            {
                UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Not ready for generation. Check reported problems first.", UserReportGenerator.type.DATA);
            }
		} catch (InterruptedException e) {
			clearInterruptGeneration();
		}
	}

	/**
	 * Verifies the device type instances
	 * @throws Exception
	 */
	private void validateExcelInstances() throws Exception 
	{
		try 
		{
		    // Same flow as the semantic checks, but for validating the device type instances from
		    // the editor action.
		    Boolean readyForGeneration = theVerificationProcessor.validateDeviceTypeInstances(theXMLConfigMapper, this);
		    
            setIfReadyForGeneration(readyForGeneration);
            if(isReadyForGeneration)
            {
                UABLogger.getLogger("UABLogger").log(Level.INFO, "Ready for generation", UserReportGenerator.type.DATA);
            }
            else
            {
                UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Not ready for generation. Check reported problems first.", UserReportGenerator.type.DATA);
            }
		} catch (InterruptedException e) {
			clearInterruptGeneration();
		}
	}

	/**
	 * Generates the DB file
	 * @throws Exception
	 */
	private void generateDBFile() throws Exception 
	{
		try
		{
			// With no device types selected, nothing is expanded and writeOutputDBFile is never
			// called, so no output file is written in this run.
			areDeviceTypesSelected = areDeviceTypesSelected(theUNICOSTypesToProcess);
			if(!areDeviceTypesSelected)
			{
			   writeInUABLog(Level.WARNING, "The instances file will not be generated (no device types selected)", UserReportGenerator.type.PROGRAM);
			   return;
			}
			
			//generate application general part
			String plcManufacturer = getPlcManufacturer();			
	    	// Siemens general rules receive only the configuration; every other manufacturer gets
	    	// the recipe header size, buffer size and activation timeout as extra template
	    	// arguments.
	    	if (plcManufacturer.toLowerCase().equals("siemens")) {
	    		theGenerationProcessor.processUnicosTemplate(
            		theApplicationGeneralGenerationRules,
            		"ApplicationGeneral",
            		new Object[] { theXMLConfigMapper });   	    
	    	}
	    	else {
	    	    // Reads the sizes from the mapper created in generate, so this needs generate to
	    	    // have built it first.
	    	    String headerBufferSize = ((SchneiderPLCMemoryMapper)thePLCMemoryMapper).getRecipeHeaderBufferSize().toString();
	            String bufferSize = ((SchneiderPLCMemoryMapper)thePLCMemoryMapper).getRecipeBufferSize().toString();           	    
	            String timeout = theXMLConfigMapper.getPLCParameter("RecipeParameters:ActivationTimeout");
	            theGenerationProcessor.processUnicosTemplate(
	                    theApplicationGeneralGenerationRules,
	                    "ApplicationGeneral",
	                    new Object[] { theXMLConfigMapper, headerBufferSize, bufferSize, timeout });              	    
	    	}

	    	setGenerationPercentage(50);

	    	//generate instances SCADA configuration
            String templatesPrefix = theXMLConfigMapper.getTechnicalParameter(this.getId() + ":GeneralData:TemplatesPrefix");
            theGenerationProcessor.processDeviceTypeInstanceTemplates(theUNICOSTypesToProcess, templatesPrefix, typeSpecificTemplatesFolder, theUnicosProject, this); 

            setGenerationPercentage(90);

            //write output DB file
			writeOutputDBFile();			
		} catch (InterruptedException e) {
			// An interrupt during expansion skips writing the file and clears the interrupt flag.
			clearInterruptGeneration();
		}
	}
	
    /**
     * Gets the resource address of the Siemens PLC.
     * 
     * @param resource - the resource
     * @return - the resource address, or null if the PLC is not a Siemens one
     */
	public String getResourceAddress(String resource)
	{
		// Only a Siemens PLC has resource addresses; any other manufacturer gets null, and the
		// lookup uses the mapper created in generate.
		String plcManufacturer = getPlcManufacturer();
		if("SIEMENS".equalsIgnoreCase(plcManufacturer))
		{
			return ((SiemensPLCMemoryMapper)thePLCMemoryMapper).getResourceAddress(resource);
		}
		return null;
	}
	

	
	/**
	 * Starts the plug-in
	 */
	public void start()
	{
		setGenerationPercentage(15);
		// In GUI mode the editor is built and run; otherwise generation starts at once and start
		// waits for it in runNoGUI.
		if(CoreManager.getGUIManagement().isGUIRequired())
		{
		    initializeGeneralEditor();
		    runGUI();
		}
		else
		{
		    runNoGUI();
		}
	}
	
	/**
	 * Writes the output DB file
	 * @throws Exception
	 */
    private void writeOutputDBFile() throws Exception {
    	// Example: header ["H"], deletes ["D"], no declarations, instances ["I"] give "H", an
    	// empty line, "D", "I", each ended by the line separator.
    	StringBuffer theOutputString = new StringBuffer();

    	for (int t=0; t<theVectorBuffer_Begin.size();t++) {
    		theOutputString.append(theVectorBuffer_Begin.get(t) + lineSeparator);
    	}

    	// Separates the header block from the delete statements.
    	theOutputString.append(lineSeparator);

    	for (int t=0; t<theVectorBuffer_DeleteStatements.size();t++) {
    		theOutputString.append(theVectorBuffer_DeleteStatements.get(t) + lineSeparator);
    	}
    	
    	for (int p=0; p<theVectorBuffer_PlcDeclarations.size();p++) {
    		theOutputString.append(theVectorBuffer_PlcDeclarations.get(p) + lineSeparator);
    	}

    	for (int t=0; t<theVectorBuffer_Instances.size();t++) {
    		theOutputString.append(theVectorBuffer_Instances.get(t) + lineSeparator);
    	}

    	// A negative count is taken as a failed write, and then none of the summary below is
    	// logged.
    	int totalLinesDumped = WriteOutputFile.WriteFile(theOutputDBFile.getAbsolutePath(), theOutputString.toString());

		if(totalLinesDumped >= 0)
		{	
	       	UABLogger.getLogger("UABLogger").log(Level.INFO, "------------------------------------------------------------------------", UserReportGenerator.type.PROGRAM );
        	UABLogger.getLogger("UABLogger").log(Level.INFO, "Generation performed by " + System.getProperty("user.name") + " is completed. ", UserReportGenerator.type.PROGRAM );
        	String logpath = AbsolutePathBuilder.getAbsolutePath("Log");      	    
        	UABLogger.getLogger("UABLogger").log(Level.INFO,"The log file has been generated in: "+ logpath, UserReportGenerator.type.PROGRAM );
        	UABLogger.getLogger("UABLogger").log(Level.INFO, "The DB file generation is completed, " + totalLinesDumped + " lines written to: " + theOutputDBFile.getAbsolutePath() + ".", UserReportGenerator.type.PROGRAM );
			
			// Re-reads the selection map from the configuration and logs, for each selected type,
			// how many instances the project holds; a type the project does not know is counted as
			// 0.
			Map<String, Object> theTypeMap = theXMLConfigMapper.getTechnicalParametersMap(pluginId+":UNICOSTypesToProcess");
			IDeviceType theDevice;
	    	int num;
			for(String theCurrentDeviceType : theTypeMap.keySet())
			{
			// Boolean.parseBoolean is true only for "true" in any case, so any other value leaves
			// the type out of the summary.
			if(Boolean.parseBoolean(theTypeMap.get(theCurrentDeviceType).toString()))
			{
				theDevice =theUnicosProject.getDeviceType(theCurrentDeviceType);
				num=0;
				if(theDevice != null)
				{
				  num = theDevice.getAllDeviceTypeInstances().size();
				}
				UABLogger.getLogger("UABLogger").log(Level.INFO, "\t"+theCurrentDeviceType + " objects: " + num, UserReportGenerator.type.PROGRAM );
			}}			
		}
    }

    /**
     * Clears the UNICOS buffers
     */
	private void clearBuffers() {
		// Called at the start of generate so a second run in the same session does not append to
		// the first run's output; pending comments are dropped too.
		theVectorBuffer_Begin.clear();
		theVectorBuffer_DeleteStatements.clear();
		theVectorBuffer_PlcDeclarations.clear();
		theVectorBuffer_PlcComDeclarations.clear();
		theVectorBuffer_Instances.clear();
		theVectorBuffer_CurrentComment.clear();
	}

	/**
	 * Stops the plug-in
	 */
	public void stop()
	{
	}

	/**
	 * Un-plug
	 */
	public void unplug()
	{
		//empty		
	}

	/**
	 * Shutdowns the plug-in
	 */
	public void shutdown()
	{
		//empty		
	}
		
	/**
	 * Gets the plug-in ID
	 * @return the plug-in ID
	 */
	public String getId()
	{
	    return pluginId;      
	}

	/**
	 * Gets the version
	 * @return the version
	 */
	public String getVersionId()
	{
	    return versionId;
	}

    /**
     * Needs theXMLConfigMapper, which only setInputConfiguration sets.
     */
    public String getApplicationVersion() throws Exception{
        //get application version
        ConfigInfo theConfigInfo = theXMLConfigMapper.getConfigInfo();
        return theConfigInfo.getVersion().getValue().toString();
    }

    public String getApplicationUniqueID() throws Exception{
        //get application uniqueID
        ConfigInfo theConfigInfo = theXMLConfigMapper.getConfigInfo();
        return theConfigInfo.getUniqueID().getValue().toString();
    }
    
	public String getDescription()
	{
		return pluginDescription;
	}
	
    public String getDBTargetLocation()
    {
        // Valid only after setOutputSettings has created the file object.
        return theOutputDBFile.getAbsolutePath();
    }

    public void writeDBHeader(String theText)
    {
    	// Header lines do not take pending comments, so a comment written before a header stays
    	// pending for the next instance, declaration or delete write.
    	theVectorBuffer_Begin.add(theText);
    }
    
    /**
     * Pending comments go in front of the data, so they end up just above it in the output.
     */
    public void writeInstanceInfo(String theInstanceData) {
    	//add the current comment
		insertComment(theVectorBuffer_Instances);
    	//add the data
    	theVectorBuffer_Instances.add(theInstanceData);
    }
    
    /**
     * Same pattern as writeInstanceInfo, for the PLC declarations block.
     */
    public void writePlcDeclaration(String thePlcDeclaration) {
    	//add the current comment
		insertComment(theVectorBuffer_PlcDeclarations);
    	//add the data
    	theVectorBuffer_PlcDeclarations.add(thePlcDeclaration);
    }
    
    /**
     * Same pattern, for the delete statements block that is written before the declarations.
     */
    public void writeDeleteStatement(String theDeleteStatement) {
    	//add the current comment
		insertComment(theVectorBuffer_DeleteStatements);
    	//add the data
    	theVectorBuffer_DeleteStatements.add(theDeleteStatement);
    }
    
    /**
     * For commenting in the output database 
     * @param theComment
     */
    public void writeComment(String theComment) {
    	// The first comment of a batch gets a leading line separator, so a blank line comes before
    	// the block. Example: writeComment("a"), writeComment("b"), writeInstanceInfo("x") add
    	// separator+"a", "b", "x" to the instances buffer.
    	if (theVectorBuffer_CurrentComment.size() == 0) {
    		theVectorBuffer_CurrentComment.add(lineSeparator + theComment);
    	} else {
    		theVectorBuffer_CurrentComment.add(theComment);
    	}
    }
    
    /**
     * Moves all pending comments into the target in order and then clears them; with none pending
     * the target is left as is.
     */
    private void insertComment(Vector<String> theTargetBuffer) {
    	if (theVectorBuffer_CurrentComment.size() != 0) {
    		for (int i=0; i<theVectorBuffer_CurrentComment.size(); i++) {
    			theTargetBuffer.add(theVectorBuffer_CurrentComment.get(i));
    		}
    		theVectorBuffer_CurrentComment.clear();
    	}
    }

    /**
     * Computes the default PLC address.
     * @param deviceAlias
     * @return the PLC address
     */
    public String computeAddress(String deviceAlias)
    {
        // Returned as "" when the mapper throws, so callers get an empty address instead of an
        // exception.
        String theAddress = "";
        try {
            // With no mapper yet, the null dereference is caught by the handler below like any
            // other mapper failure.
            theAddress = thePLCMemoryMapper.computeAddress(deviceAlias);
        } catch (Exception e) {
            UABLogger.getLogger("UABLogger").log(Level.SEVERE,
                    "Error in the addresses calculation: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
            UABLogger.getLogger("UABLogger").log(Level.CONFIG,
                    "Please check the configuration of the variables address mapping algorithm.", UserReportGenerator.type.PROGRAM);
        }
        return theAddress;
    }

    private void initializeGeneralEditor(){

		// Only created in GUI mode; runGUI, the toolbar, the menu and the validation action use
		// it.
		theEditorInterface = new GeneralXMLEditor(GEStyle.GE_DEFAULT); 
		  		  		  		 		  			
		theEditorInterface.setTitle(pluginId+" / v."+versionId);
		  		  		  		 		  			
		Resource technicalConfigResource;
		// The schema location can be overridden by a system property; without it the schema
		// bundled on the classpath is used.
		String technicalConfigLocation = System.getProperty("technicalConfigurationLocation", "classpath:unicos/TechnicalConfiguration.xsd");													 
		// A "classpath:" prefix goes through the resource loader; anything else is treated as a
		// file system path.
		if (technicalConfigLocation.startsWith("classpath:")){
			technicalConfigResource = PathMatchingResourceLoader.loadResource(technicalConfigLocation);
		}
		else{//file location
			 technicalConfigResource = new FileSystemResource(technicalConfigLocation);		  			     			  		  			  			        				
		}																   			  		  		  		 		  		
		theEditorInterface.setSchema(technicalConfigResource);
		
		// Preloads the configuration the plug-in manager already has, if any.
		if(PluginsManager.getConfigFileName() != null){
			theEditorInterface.setCurrentConfig(PluginsManager.getConfigFileName());	
		}
		 		 		  		
		// Each time the user loads a file in the editor, the technical parameters are applied
		// again from that file.
		theEditorInterface.setFileLoadedUserAction(new IUserCallback(){
			@Override
			public void doAction(){
                theEditorInterface.getLog().info("user file loaded action");
                CoreManager.getITechnicalParameters().applyConfig(theEditorInterface.getCurrentConfig());//do the init of the technical parameters.
			}
		});
		setGenerationPercentage(15);			 		
    }

    /**
     * Runs the plug-in with GUI
     */
    public void runGUI()
    {
		//set toolbar				
		setEditorToolBar(); 
				
		//set menu bar
		setEditorMenuBar();
		      
		// initialize general editor
		theEditorInterface.init();       		
        // Run GEditor
		theEditorInterface.run();        
    }

    /**
     * Runs the plug-in without GUI
     */
    private void runNoGUI()
    {
        // The headless run reuses the editor's generation action with no icon, no tooltip and a
        // null event, which actionPerformed never reads.
        GenerationAction  generateAction = new GenerationAction("Generate",null,"");
        generateAction.actionPerformed(null);
        try{
            // Waits for the generation thread so start returns only when the run is over; if the
            // action refused to start, there may be no thread to wait for.
            if(m_generationThread!=null)
              m_generationThread.join();
        }catch(InterruptedException e){
            // An interrupted wait resets the interrupt flag, so the next action is not cancelled.
            interruptGeneration = false;
            e.printStackTrace();
        }
    }
    
    /**
     * Set editor tool bar
     */
	private void setEditorToolBar() {
		// Extends the editor's existing toolbar, then hands it back with setToolbar.
		theEditorToolBar = theEditorInterface.getToolbar(true);
						
		ImageIcon theGenerationIcon = null;
		try {
            // If the icon cannot be found, the button is still added with no icon.
            theGenerationIcon = new ImageIcon((new ClassPathResource("/research/ch/cern/unicos/plugins/winccoaicg/icons/generate.png")).getURL());
		} catch (IOException e) {
			e.printStackTrace();
		}        
		// Uses the same action class as the menu entry, so both start the same threaded
		// generation.
		GenerationAction theGenerationAction = new GenerationAction("Generate", theGenerationIcon, "Generate WinCC O.A. DB file");        
		theEditorToolBar.add(theGenerationAction);		
		
		ImageIcon theValidationIcon = null;
		try {
			theValidationIcon = new ImageIcon((new ClassPathResource("/research/ch/cern/unicos/plugins/winccoaicg/icons/validate.png")).getURL());
		} catch (IOException e) {
			e.printStackTrace();
		}        
		InstancesValidationAction theInstancesValidationAction = new InstancesValidationAction("Validate instances configuration (excel)", theValidationIcon, "Validate an input Excel configuration file");        
		theEditorToolBar.add(theInstancesValidationAction);		    		    
		
		theEditorInterface.setToolbar(theEditorToolBar);
	}

	/**
	 * Set editor menu bar
	 */
    private void setEditorMenuBar()
    {
    	// The Generation and Validation menus are added to the editor's own menu bar.
    	theEditorMenuBar = theEditorInterface.getMenuBar(true);

    	JMenu miGenerate = new JMenu("Generation");
    	ImageIcon theGenerationIcon = null;
		try {
			theGenerationIcon = new ImageIcon((new ClassPathResource("/research/ch/cern/unicos/plugins/winccoaicg/icons/generate.png")).getURL());
		} catch (IOException e) {
			e.printStackTrace();
		}        
		GenerationAction theGenerationAction = new GenerationAction("Generate WinCC O.A. DB File", theGenerationIcon, "Verify input data and generate WinCC O.A. DB file");
    	miGenerate.add(theGenerationAction);
        // Left enabled; actionPerformed itself refuses runs when no config is loaded or a run is
        // active.
        miGenerate.setEnabled(true);//always enabled.
        theEditorMenuBar.add(miGenerate);                        
        
        JMenu miValidate = new JMenu("Validation");
    	ImageIcon theValidationIcon = null;
		try {
			theValidationIcon = new ImageIcon((new ClassPathResource("/research/ch/cern/unicos/plugins/winccoaicg/icons/validate.png")).getURL());
		} catch (IOException e) {
			e.printStackTrace();
		}        
		InstancesValidationAction theInstancesValidationAction = new InstancesValidationAction("Validate instances configuration (Excel file)", theValidationIcon, "Validate instances configuration (Excel file)");        
    	miValidate.add(theInstancesValidationAction);
    	miValidate.setEnabled(true);//always enabled.
        theEditorMenuBar.add(miValidate);            
                
		theEditorInterface.setMenuBar(theEditorMenuBar);
    }
    
    /**
     * Programmed generation thread.
    */
    class GenerationAction extends AbstractAction
    {
    	private static final long serialVersionUID = -6168514280940082698L;
    	
        /**
         * The tooltip goes into SHORT_DESCRIPTION so both toolbar and menu show it.
         */
        public GenerationAction(String theActionName, Icon theIcon, String theTooltip) {
       		super(theActionName, theIcon);
       		putValue(SHORT_DESCRIPTION, theTooltip);
       	}
        
    	public void actionPerformed(ActionEvent e)         		        	                	
        {
        	try
        	{
                // A run still in progress owns the buffers and settings, so a second one does not start.
                if(m_generationThread != null && m_generationThread.isAlive())
                {
                    UABLogger.getLogger("UABLogger").log(Level.INFO, "The generation is already running", UserReportGenerator.type.PROGRAM);
                    return;
                }
                // Without a loaded application configuration there is nothing to read, so the run
                // is refused before a thread is created.
                if(PluginsManager.getConfigFileName() == null)
                {
                    UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The generation can't start: no Unicos Application configuration is loaded", UserReportGenerator.type.DATA);
                    return; 
                }

                // A failed resources check ends the action here without any message from this
                // method.
                if(false == checkResourcesCompatibility())
                {
                    return;
                }
            
        		// A pending interrupt request cancels this run before it starts: the flag is
        		// cleared and the exit status is logged.
        		if(interruptGeneration){
        			clearInterruptGeneration();
        	        logExitStatus();
        			return;
        		}
                
                // start generation thread
                m_generationThread = new Thread(new Runnable(){
                    public void run()
                    {
                        try
                        {
                            // Messages of earlier actions, such as a refused run, are not counted in this run.
                            UABLogger.resetCounters();
                            // Settings are read inside the thread, so each run picks up the
                            // configuration current when it starts.
                            UABLogger.getLogger("UABLogger").log(Level.INFO, "Generation is started", UserReportGenerator.type.PROGRAM);
                            //clean the templates relative path
                            TemplatesProcessor.getInstance().clearPath();                            
                            setInputConfiguration();        
                            generate();
                            UABLogger.getLogger("UABLogger").log(Level.INFO, "Generation is finished", UserReportGenerator.type.PROGRAM);
                        }
                        catch (Exception e)
                        {
                            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The generation has failed: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
                        }
                        finally
                        {
                            // Runs whether generation succeeded, returned early or threw, so the
                            // progress always reaches 100 and the counters are clean for the next
                            // action.
                            logExitStatus();
                            setGenerationPercentage(100);       
                            UABLogger.resetCounters();
                        }
                    }
                }, "WinCCOAGenerationThread");
                
                m_generationThread.start();           	            	
            }
            catch(Exception ex)
        	{
                UABLogger.getLogger("UABLogger").log(Level.SEVERE,"The generation has failed: " + ex.getMessage(), UserReportGenerator.type.PROGRAM );
        	}        
        }                
    }
    
    /**
     *  General verification and generation.
     * @throws Exception
     */
    private void generate() throws Exception
    {
		// Invalid input stops the run before the buffers are cleared or any check runs.
		if (isInputDataValid == false) {
	        UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Not ready for generation. Check input data.", UserReportGenerator.type.PROGRAM);
			return;
		}
				
		clearBuffers();
		// Reset before the checks so only this run's results decide readiness.
		isReadyForGeneration = true;
		processSemanticCheckRules();	
		
		// Any SEVERE message logged since the last counter reset blocks generation, including ones
		// from reading the configuration. The counters are reset when the generation thread starts
		// and in its finally block.
		if(UABLogger.getMessageCount(Level.SEVERE)>0) {  
            writeInUABLog(Level.SEVERE, "Not ready for generation.", UserReportGenerator.type.DATA );
      	    // Sets progress to 100 so the progress indicator does not stay at a partial value.
      	    setGenerationPercentage(100);           	
    	    return;
		}
			
	    String theManufacturer = getPlcManufacturer();			
	    // SCHNEIDER gets the Schneider mapper and every other manufacturer gets the Siemens one. A
	    // mapper failure stops generation before any output is produced.
	    if (theManufacturer.equalsIgnoreCase("SCHNEIDER")) {
	        try { thePLCMemoryMapper = new SchneiderPLCMemoryMapper(theUnicosProject); }
	        catch (Exception e) {
	            UABLogger.getLogger("UABLogger").log(Level.SEVERE, e.getMessage(), UserReportGenerator.type.DATA);
	            return;
	        }
	    } else {
	    	try {
	    		thePLCMemoryMapper = new SiemensPLCMemoryMapper(theUnicosProject, this.getId());
	    	} catch (Exception e) {
	            UABLogger.getLogger("UABLogger").log(Level.SEVERE, e.getMessage(), UserReportGenerator.type.DATA);
	            return;
	    	}
	    }
                
	    // Records the run's configuration, version, resources version, project and selected types
	    // in the generation log.
	    GenerationLogWriter.write(this.theXMLConfigMapper, this.getId(), this.versionId, resourcesVersion, theUnicosProject, this.theUNICOSTypesToProcess, null);

	    setGenerationPercentage(45);           	
		// Expands the templates and writes the file, using the mapper created just above.
		generateDBFile();            
	  	setGenerationPercentage(100); 	 
	}

    
     /**
     * Programmed validation thread.
    */
    class InstancesValidationAction extends AbstractAction
    {
    	private static final long serialVersionUID = 380298693786715570L;
    	
        /**
         * Same pattern as GenerationAction, but this runs on the calling thread rather than a
         * background one.
         */
        public InstancesValidationAction(String theActionName, Icon theIcon, String theTooltip) {
       		super(theActionName, theIcon);
       		putValue(SHORT_DESCRIPTION, theTooltip);
       	}
        
    	public void actionPerformed(ActionEvent e)         		        	                	
        {
			try
			{    
				// Needs the GUI editor, so this action only works in GUI mode.
				if (theEditorInterface.getCurrentConfig() == null) {        
					UABLogger.getLogger("UABLogger").log(Level.WARNING, "Error to validate an input configuration file: not loaded", UserReportGenerator.type.DATA );
					return;
				}				    		
				
				// Reads the same settings as generation; an exception here skips validation and is
				// reported in a dialog.
				setInputConfiguration();				
				UABLogger.getLogger("UABLogger").log(Level.INFO, "Validation is started", UserReportGenerator.type.DATA);
				// Reset so only this validation's result decides the ready message.
				isReadyForGeneration = true;
				validateExcelInstances();
				UABLogger.getLogger("UABLogger").log(Level.INFO, "Validation is finished", UserReportGenerator.type.DATA);								
			}
			catch(Exception ex)
			{            		
				// The error is shown to the user in a dialog and also logged as a SEVERE program
				// message.
				JOptionPane.showMessageDialog(WinCCOAInstanceCodeGenerator.this.theEditorInterface.getInstanse(), 
                        "Failed to validate instances configurations. Exception: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);  
                UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Failed to validate input configuration: " + ex.getMessage(), UserReportGenerator.type.PROGRAM );
			}	                      						    	            	            	
        }	   
    }

    public String getApplicationInfo(String ParameterName)
    {
        // Needs the configuration read by setInputConfiguration.
        return theXMLConfigMapper.getApplicationParameter(ParameterName);
    }
    
    /**
     * Returns the Expert Name of the named instance in the given device list,
     * or the name itself if the instance is not found or has no Expert Name.
     */
    public String getLinkedExpertName(String theName, String theDeviceListLocation)
    {
        // An unknown name comes back unchanged, so templates always get a usable name.
        IDeviceInstance instance = theUnicosProject.findInstanceByName(theDeviceListLocation, theName);
        if(instance == null)
        {
        	return theName;
        }
        
        // Surrounding spaces are trimmed; a blank Expert Name falls back to the name, for example
        // "  " gives theName.
        String expertName = instance.getAttributeData("DeviceIdentification:Expert Name").trim();
        return expertName.equals("")?theName:expertName;
    }
        
    public String appendLinkedDevice(String theList, String theDevice)
    {
        // Adds a comma and the device only when the device is non-empty: ("A","B") gives "A,B",
        // ("A","") gives "A", and ("","B") gives ",B".
        if(!theDevice.equalsIgnoreCase(""))
         {
             theList =  theList  + "," + theDevice;
         }
        return theList;
    }
}
