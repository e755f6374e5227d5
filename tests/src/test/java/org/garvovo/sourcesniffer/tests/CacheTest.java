/*
 * Checks the analysis cache. The test points the "Temporary path" preference at a fresh temporary
 * directory and waits until the analysis has written !!sample.xml there. It then runs the project
 * action again, answers Yes in the "Cache !!sample.xml" dialog, and expects the cached tree to
 * replace the analysed one, with the cache name shown as the database label.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.garvovo.sourcesniffer.Activator;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class CacheTest {

	@Test
	public void analysisIsCachedAndReusedOnRequest() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		File dir = Files.createTempDirectory("cache").toFile();
		store.setValue("Temporary path", dir.getPath());
		try {
			UI.analyse();
			File cache = new File(dir.getPath() + "\\" + "!!sample.xml");
			// The file may exist before it has content, so the wait is on a non-zero length.
			UI.waitFor("the cache file", () -> cache.length() > 0);
			Object analysed = UI.get(() -> ssMainWindow.treeViewer.getInput());
			ssMainWindow.str_SelectedFile = "";
			UI.select(UI.project());
			UI.runAction(UI.PROJECT_ACTION);
			UI.press(UI.shell("Cache !!sample.xml"), "Yes");
			assertEquals("!!sample.xml", UI.get(() -> ssMainWindow.lblDatabase.getText()));
			UI.waitFor("the cached tree", () -> UI.get(() -> ssMainWindow.treeViewer.getInput() != analysed));
			assertTrue(UI.tree().contains(AnalyseDatabaseTest.ROOT + "Forms/Invoice"));
		} finally {
			// An empty Temporary path is restored whatever the outcome; the temporary directory
			// and the cache file stay on disk.
			store.setValue("Temporary path", "");
		}
	}
}
