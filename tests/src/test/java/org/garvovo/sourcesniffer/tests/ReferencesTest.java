/*
 * Checks the first item of the tree's context menu. With a custom control selected, it puts the
 * control's name without ".xsp" into the filter, which then shows elements that use it and hides
 * others. With nothing selected, it must leave the filter empty and throw nothing.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class ReferencesTest {

	@Test
	public void getAllReferencesFiltersByTheNameWithoutXsp() {
		UI.analyse();
		UI.selectNode(AnalyseDatabaseTest.ROOT + "Custom Controls/ccHeader.xsp");
		// A synchronous call is enough here because this menu item only fills the filter and opens
		// no dialog.
		UI.run(() -> ssMainWindow.treeViewer.getTree().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		assertEquals("ccHeader", UI.get(() -> ssMainWindow.textFilter.getText()));
		assertTrue(FilterTest.shows("Xpages/home.xsp"));
		assertFalse(FilterTest.shows("Forms/Invoice"));
	}

	/** The menu also opens on the tree's empty space; an exception in the menu's listener fails the test instead of being logged. */
	@Test
	public void getAllReferencesWithoutASelectedNodeLeavesTheFilter() {
		UI.analyse();
		UI.run(() -> {
			Display display = Display.getCurrent();
			Consumer<RuntimeException> logged = display.getRuntimeExceptionHandler();
			// Rethrowing lets an exception from the listener escape syncExec, where UI.get turns
			// it into a test failure. The finally block restores the display's previous handler.
			display.setRuntimeExceptionHandler(e -> {
				throw e;
			});
			try {
				ssMainWindow.treeViewer.setSelection(StructuredSelection.EMPTY);
				ssMainWindow.treeViewer.getTree().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			} finally {
				display.setRuntimeExceptionHandler(logged);
			}
		});
		// UI.analyse cleared the filter, so an empty filter shows the action changed nothing.
		assertEquals("", UI.get(() -> ssMainWindow.textFilter.getText()));
	}
}
