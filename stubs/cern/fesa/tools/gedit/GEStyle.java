/* Stand-in for the XML editor library's window styles. */
package cern.fesa.tools.gedit;

public enum GEStyle { GE_DEFAULT }
