/*
 * Checks double-clicking in the tree. An element with a notes URL is launched through the
 * designer, and the result is seen in the log file named by DESIGNER_LOG. An element without such
 * a URL shows an error dialog.
 */
package org.garvovo.sourcesniffer.tests;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class OpenInDesignerTest {

	static void doubleClick(String path) {
		TreeItem item = UI.selectNode(path);
		// The double-click is sent later because it may open a modal dialog. The event's item
		// tells the tree's default-selection listener which node was hit.
		UI.async(() -> {
			Event event = new Event();
			event.item = item;
			ssMainWindow.treeViewer.getTree().notifyListeners(SWT.DefaultSelection, event);
		});
	}

	@Test
	public void doubleClickOpensElementThroughDesignerWithItsNotesUrl() {
		File log = new File(System.getenv("DESIGNER_LOG"));
		// The old log is removed first, so only a launch from this test can satisfy the wait.
		log.delete();
		UI.analyse();
		doubleClick(AnalyseDatabaseTest.ROOT + "Forms/Invoice");
		UI.waitFor("designer.exe to record notes://sample.nsf/10a", () -> {
			try {
				// Any read error counts as "not yet", so the wait keeps polling instead of
				// failing.
				return log.exists() && Files.readString(log.toPath()).contains("notes:///sample.nsf/10a");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void elementWithoutNotesUrlShowsError() {
		UI.analyse();
		doubleClick(AnalyseDatabaseTest.ROOT + "Actions");
		UI.press(UI.shell("Error while launching selected item"), "OK");
	}
}
