/*
 * Builds the plugin's preference page as a grid of two directory pickers bound to the temporary
 * DXL path key and the default save path key. The field editors load from and store to the
 * plugin's shared preference store, whose defaults come from ssPreferenceInitializer.
 */
package org.garvovo.sourcesniffer.preferences;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.garvovo.sourcesniffer.Activator;

/**
 * The preference page for this plugin. Edits/sets the preferences for
 * P_PATH and P_LASTSAVEPATH.
 * 
 */
public class ssPreferencePage
extends FieldEditorPreferencePage
implements IWorkbenchPreferencePage {
	/**
	 * Constructor, activates store and sets the description.
	 */
	public ssPreferencePage() {
		super(GRID);
		// The store must be set here, before createFieldEditors runs, because the field editors
		// read and write through the page's store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Source Sniffer preferences");
	}
	/**
	 * Adds input fields to the dialog: two directory selectors.
	 * 
	 */
	public void createFieldEditors() {
		/* Temporary path:
		 * changes preference of tmp-path for DXL files.
		 */
		addField(
			new DirectoryFieldEditor(ssPreferenceConstants.P_PATH, 
					"&Temporary path for DXL:", getFieldEditorParent()));
		/* Default save-path:
		 * changes preference for the default browse/save path of
		 * Source Sniffer xml-files.
		 */
		addField(
			new DirectoryFieldEditor(ssPreferenceConstants.P_LASTSAVEPATH, 
					"&Default browse/save path for Source Sniffer-XML files:", getFieldEditorParent()));

	}
	
	/**
	 * Nothing here needs the workbench, so initialization is left empty.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

}
