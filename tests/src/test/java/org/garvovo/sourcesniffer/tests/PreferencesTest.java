/*
 * Checks that both path preferences default to empty strings, and that the plug-in's preference
 * page writes an edited temporary path into the store when it is applied.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.garvovo.sourcesniffer.Activator;
import org.garvovo.sourcesniffer.preferences.ssPreferencePage;
import org.junit.Test;

public class PreferencesTest {
	static final String PAGE = "org.garvovo.sourcesniffer.preferences.ssPreferencePage";

	@Test
	public void pageEditsPathsWhoseDefaultsAreEmpty() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals("", store.getDefaultString("Temporary path"));
		assertEquals("", store.getDefaultString("Save path"));
		// The dialog is created on the UI thread and opened without blocking, so the test thread
		// can go on to fill it in and press its buttons.
		PreferenceDialog dialog = UI.get(() -> {
			PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(UI.page().getWorkbenchWindow().getShell(), PAGE, null, null);
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			UI.run(() -> {
				assertTrue(dialog.getSelectedPage() instanceof ssPreferencePage);
				// The first text field found on the page is the one the assertion below expects to
				// hold the temporary path.
				UI.widget((Composite) ((ssPreferencePage) dialog.getSelectedPage()).getControl(), Text.class, t -> true).setText("/tmp/dxl");
			});
			UI.press(dialog.getShell(), "Apply and Close");
			assertEquals("/tmp/dxl", store.getString("Temporary path"));
		} finally {
			// This puts the stored value back to the empty default even when an assertion fails,
			// so the edit does not outlive this test.
			store.setValue("Temporary path", "");
		}
	}
}
