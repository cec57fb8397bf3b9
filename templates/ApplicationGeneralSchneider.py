# Application part of the DB file for a Schneider PLC: header, delete statement and PLC declaration.
import common
from research.ch.cern.unicos.plugins.winccoaicg import WinCCOAInstanceCodeGenerator


def process(config, recipeHeaderBufferSize, recipeBufferSize, activationTimeout):
    common.writeApplicationPart(WinCCOAInstanceCodeGenerator.getPluginManager(),
                                "# PLC;manufacturer;name;recipe header buffer;recipe buffer;activation timeout",
                                ["PLC", "SCHNEIDER", config.getPLCParameter("PLCDeclarations:PLCName"),
                                 recipeHeaderBufferSize, recipeBufferSize, activationTimeout])
