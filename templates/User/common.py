# Helpers shared by the templates.


def instanceLine(deviceType, instance, address, linkedDevices):
    """One DB line of an instance: type;name;expert name;address;linked devices."""
    name = instance.getAttributeData("DeviceIdentification:Name")
    expertName = instance.getAttributeData("DeviceIdentification:Expert Name")
    return ";".join([deviceType, name, expertName, address, linkedDevices])


def writeApplicationPart(plugin, plcComment, plcFields):
    """Header lines, the delete statement and the commented PLC declaration of the application."""
    application = plugin.getApplicationInfo("GeneralData:ApplicationName")
    plugin.writeDBHeader("# WinCC OA instance DB file of " + application)
    plugin.writeDBHeader("# Version;" + plugin.getApplicationVersion() + ";UniqueID;" + plugin.getApplicationUniqueID())
    plugin.writeDBHeader("# Target;" + plugin.getDBTargetLocation())
    plugin.writeDeleteStatement("DELETE;" + application)
    plugin.writeComment(plcComment)
    plugin.writePlcDeclaration(";".join(plcFields))
