package org.garvovo.sourcesniffer.preferences;

/**
 * Preference constants, for use throughout the Eclipse plugin
 * names, paths, etc
 * 
 */
public class ssPreferenceConstants {

	// table, all preferences, see ssPreferenceInitializer
	// name and type of preference
	// path, tmp-path for DXL files
	public static final String P_PATH = "Temporary path";
	// name and type of preference
	// last savepath for xml-file of Source Sniffer
	public static final String P_LASTSAVEPATH = "Save path" ;

}
