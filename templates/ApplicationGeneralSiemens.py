# Application part of the DB file for a Siemens PLC: header, delete statement and PLC declaration.
from research.ch.cern.unicos.plugins.winccoaicg import WinCCOAInstanceCodeGenerator


def process(config):
    plugin = WinCCOAInstanceCodeGenerator.getPluginManager()
    application = plugin.getApplicationInfo("GeneralData:ApplicationName")
    plugin.writeDBHeader("# WinCC OA instance DB file of " + application)
    plugin.writeDBHeader("# Version;" + plugin.getApplicationVersion() + ";UniqueID;" + plugin.getApplicationUniqueID())
    plugin.writeDBHeader("# Target;" + plugin.getDBTargetLocation())
    plugin.writeDeleteStatement("DELETE;" + application)
    plugin.writeComment("# PLC;manufacturer;name;diagnostic buffer")
    plugin.writePlcDeclaration(";".join(["PLC", "SIEMENS", config.getPLCParameter("PLCDeclarations:PLCName"),
                                         plugin.getResourceAddress("DiagnosticBuffer")]))
