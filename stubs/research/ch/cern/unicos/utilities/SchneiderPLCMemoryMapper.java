/* Stand-in for the host application's Schneider memory mapper: word addresses from a base, a block per instance. */
package research.ch.cern.unicos.utilities;

import research.ch.cern.unicos.core.CoreManager;

public class SchneiderPLCMemoryMapper implements IPLCMemoryMapper {

	private final XMLInstancesFacade theProject;
	private final XMLConfigMapper theConfig = CoreManager.getITechnicalParameters().getXMLConfigMapper();
	private final int theBaseAddress;

	/**
	 * @param theProject - the instances
	 * @throws Exception when the base address is not a number
	 */
	public SchneiderPLCMemoryMapper(XMLInstancesFacade theProject) throws Exception {
		this.theProject = theProject;
		theBaseAddress = IPLCMemoryMapper.parseNumber("Schneider base address", theConfig.getPLCParameter("SchneiderParameters:BaseAddress"));
	}

	public String computeAddress(String theAlias) throws Exception {
		return "%MW" + (theBaseAddress + theProject.getInstanceIndex(theAlias) * WORDS_PER_INSTANCE);
	}

	/**
	 * @return the recipe header buffer size from the PLC parameters
	 */
	public Integer getRecipeHeaderBufferSize() {
		return Integer.valueOf(theConfig.getPLCParameter("RecipeParameters:HeaderBufferSize"));
	}

	/**
	 * @return the recipe buffer size from the PLC parameters
	 */
	public Integer getRecipeBufferSize() {
		return Integer.valueOf(theConfig.getPLCParameter("RecipeParameters:BufferSize"));
	}
}
