# Application part of the DB file for a Schneider PLC: header, delete statement and PLC declaration.
from research.ch.cern.unicos.plugins.winccoaicg import WinCCOAInstanceCodeGenerator


def process(config, recipeHeaderBufferSize, recipeBufferSize, activationTimeout):
    plugin = WinCCOAInstanceCodeGenerator.getPluginManager()
    application = plugin.getApplicationInfo("GeneralData:ApplicationName")
    plugin.writeDBHeader("# WinCC OA instance DB file of " + application)
    plugin.writeDBHeader("# Version;" + plugin.getApplicationVersion() + ";UniqueID;" + plugin.getApplicationUniqueID())
    plugin.writeDBHeader("# Target;" + plugin.getDBTargetLocation())
    plugin.writeDeleteStatement("DELETE;" + application)
    plugin.writeComment("# PLC;manufacturer;name;recipe header buffer;recipe buffer;activation timeout")
    plugin.writePlcDeclaration(";".join(["PLC", "SCHNEIDER", config.getPLCParameter("PLCDeclarations:PLCName"),
                                         recipeHeaderBufferSize, recipeBufferSize, activationTimeout]))
