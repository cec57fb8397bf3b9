# Helpers shared by the device type templates.


def instanceLine(deviceType, instance, address, linkedDevices):
    """One DB line of an instance: type;name;expert name;address;linked devices."""
    name = instance.getAttributeData("DeviceIdentification:Name")
    expertName = instance.getAttributeData("DeviceIdentification:Expert Name")
    return ";".join([deviceType, name, expertName, address, linkedDevices])
