/*
 * Checks the filter field of the view. Enter stores the text in ssMainWindow.str_Filter and
 * narrows the tree to the elements that contain it, and the "remove filter" button clears both.
 * Text that matches nothing leaves the tree with no rows at all, not even the root.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class FilterTest {

	static boolean shows(String part) {
		// This is a substring test over all paths, so it also holds for longer paths that contain
		// the part.
		return UI.tree().stream().anyMatch(p -> p.contains(part));
	}

	@Test
	public void enterFiltersTreeAndClearButtonRestoresIt() {
		UI.analyse();
		UI.run(() -> {
			ssMainWindow.textFilter.setText("invoiceTotal");
			Event enter = new Event();
			// 13 is the carriage-return key code, the value of SWT.CR.
			enter.keyCode = 13;
			ssMainWindow.textFilter.notifyListeners(SWT.KeyDown, enter);
		});
		// The assertion runs right after notifyListeners, so the key listener must set str_Filter
		// synchronously on the UI thread.
		assertEquals("invoiceTotal", ssMainWindow.str_Filter);
		assertTrue(shows("Script libraries/InvoiceLib"));
		assertTrue(shows("Forms/Invoice"));
		assertTrue(shows("Xpages/home.xsp"));
		assertFalse(shows("Agents/Archive old"));
		// The clear button is found among the text field's siblings by its tooltip.
		UI.run(() -> UI.widget(ssMainWindow.textFilter.getParent(), Button.class, b -> "remove filter".equals(b.getToolTipText()))
				.notifyListeners(SWT.Selection, new Event()));
		assertEquals("", ssMainWindow.str_Filter);
		assertTrue(shows("Agents/Archive old"));
		// After clearing, the empty Actions category row is shown again as well.
		assertTrue(UI.tree().contains(AnalyseDatabaseTest.ROOT + "Actions"));
	}

	@Test
	public void filterWithoutMatchShowsNoElements() {
		UI.analyse();
		UI.run(() -> ssMainWindow.textFilter.setText("no such text"));
		// Only the text is set here, with no Enter pressed. A refresh alone must apply it, so the
		// viewer's filtering reads the field itself; zero root items means even the database row
		// is gone.
		UI.run(() -> ssMainWindow.treeViewer.refresh());
		assertEquals(0, (int) UI.get(() -> ssMainWindow.treeViewer.getTree().getItemCount()));
	}
}
