# DB lines of the OnOff instances, linked to their DigitalInput feedbacks.
import common


def process(deviceType, plugin):
    plugin.writeComment("# OnOff instances")
    plugin.writeComment("# linked devices: feedback on, feedback off")
    for instance in deviceType.getAllDeviceTypeInstances():
        address = plugin.computeAddress(instance.getAttributeData("DeviceIdentification:Name"))
        linked = plugin.getLinkedExpertName(instance.getAttributeData("FEDeviceEnvironmentInputs:Feedback On"), "DigitalInput")
        feedbackOff = plugin.getLinkedExpertName(instance.getAttributeData("FEDeviceEnvironmentInputs:Feedback Off"), "DigitalInput")
        linked = plugin.appendLinkedDevice(linked, feedbackOff)
        plugin.writeInstanceInfo(common.instanceLine("OnOff", instance, address, linked))
