# DB lines of the DigitalInput instances.
import common


def process(deviceType, plugin):
    plugin.writeComment("# DigitalInput instances")
    for instance in deviceType.getAllDeviceTypeInstances():
        address = plugin.computeAddress(instance.getAttributeData("DeviceIdentification:Name"))
        plugin.writeInstanceInfo(common.instanceLine("DigitalInput", instance, address, ""))
