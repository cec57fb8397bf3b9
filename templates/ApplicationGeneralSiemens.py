# Application part of the DB file for a Siemens PLC: header, delete statement and PLC declaration.
import common
from research.ch.cern.unicos.plugins.winccoaicg import WinCCOAInstanceCodeGenerator


def process(config):
    plugin = WinCCOAInstanceCodeGenerator.getPluginManager()
    common.writeApplicationPart(plugin, "# PLC;manufacturer;name;diagnostic buffer",
                                ["PLC", "SIEMENS", config.getPLCParameter("PLCDeclarations:PLCName"),
                                 plugin.getResourceAddress("DiagnosticBuffer")])
