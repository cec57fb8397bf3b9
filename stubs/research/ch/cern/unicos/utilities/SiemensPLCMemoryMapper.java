/* Stand-in for the host application's Siemens memory mapper: word addresses in the instances data block. */
package research.ch.cern.unicos.utilities;

import research.ch.cern.unicos.core.CoreManager;

public class SiemensPLCMemoryMapper implements IPLCMemoryMapper {

	private final XMLInstancesFacade theProject;
	private final XMLConfigMapper theConfig = CoreManager.getITechnicalParameters().getXMLConfigMapper();
	private final int theDataBlock;

	/**
	 * @param theProject - the instances
	 * @param thePluginId - the plug-in whose technical parameters name the data block
	 * @throws Exception when the data block is not a number
	 */
	public SiemensPLCMemoryMapper(XMLInstancesFacade theProject, String thePluginId) throws Exception {
		this.theProject = theProject;
		theDataBlock = IPLCMemoryMapper.parseNumber("Siemens instances data block", theConfig.getTechnicalParameter(thePluginId + ":SiemensParameters:InstancesDataBlock"));
	}

	public String computeAddress(String theAlias) throws Exception {
		return "DB" + theDataBlock + ".DBW" + theProject.getInstanceIndex(theAlias) * WORDS_PER_INSTANCE * 2;
	}

	/**
	 * @param theResource - the resource name
	 * @return the address that the PLC parameters give that resource
	 */
	public String getResourceAddress(String theResource) {
		return theConfig.getPLCParameter("SiemensParameters:Resources:" + theResource);
	}
}
