/* Stand-in for the host application's SCADA plug-in type: what the device type templates are handed. */
package research.ch.cern.unicos.plugins.interfaces;

public interface ISCADAPlugin {
}
