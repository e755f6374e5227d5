/*
 * Registers empty-string defaults for the temporary DXL path and the last Source Sniffer save path
 * in the plugin's preference store, so reads before the user sets either value get an empty
 * string.
 */
package org.garvovo.sourcesniffer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.garvovo.sourcesniffer.Activator;

/**
 * Initialize default preference values.
 * 
 */
public class ssPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Initializes the preferences, default-table
	 * 
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		store.setDefault(
				ssPreferenceConstants.P_PATH, 
				"");
		store.setDefault(
				ssPreferenceConstants.P_LASTSAVEPATH, 
				"");
	}

}
