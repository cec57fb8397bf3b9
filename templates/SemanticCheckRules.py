# Semantic check rules: each OnOff feedback names a DigitalInput that exists.
from java.util.logging import Level
from research.ch.cern.unicos.userreport import UserReportGenerator


def process(config, plugin):
    onOffs = plugin.getUnicosDeviceType("OnOff")
    digitalInputs = plugin.getUnicosDeviceType("DigitalInput")
    if onOffs is None:
        return True
    names = [i.getAttributeData("DeviceIdentification:Name") for i in digitalInputs.getAllDeviceTypeInstances()] if digitalInputs else []
    passed = True
    for instance in onOffs.getAllDeviceTypeInstances():
        for link in ["FEDeviceEnvironmentInputs:Feedback On", "FEDeviceEnvironmentInputs:Feedback Off"]:
            feedback = instance.getAttributeData(link)
            if feedback and feedback not in names:
                plugin.writeInUABLog(Level.SEVERE, "OnOff " + instance.getAttributeData("DeviceIdentification:Name") + ": "
                                     + link + " names no DigitalInput: " + feedback, UserReportGenerator.type.DATA)
                passed = False
    return passed
