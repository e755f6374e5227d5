/*
 * Checks what selecting a tree node shows. The node's source appears in the rich text, and unused
 * variables and statistics fill two tables. Base64 content is shown decoded, and filter text is
 * highlighted in the source.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class SelectNodeTest {
	/**
	 * UI.selectNode accepts this label path either as a whole path or as the end of a longer one.
	 */
	static final String INVOICE = AnalyseDatabaseTest.ROOT + "Forms/Invoice/Locals /postopen";

	/**
	 * Flattens a table into "first column=second column" strings so a whole table can be compared
	 * as one list. It reads widgets, so it must run on the UI thread.
	 */
	static List<String> rows(Table table) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems())
			rows.add(item.getText(0) + "=" + item.getText(1));
		return rows;
	}

	@Test
	public void selectedNodeShowsSourceUnusedVariablesAndStatistics() {
		UI.analyse();
		UI.selectNode(INVOICE);
		assertTrue(UI.get(() -> ssMainWindow.richText.getText()).contains("Dim unusedVar As String"));
		List<String> unused = UI.get(() -> rows(ssMainWindow.tblUnusedVariables));
		// Comparing the list's string form pins both the order and the values: the unused variable
		// first, then a total row.
		assertEquals("[unusedVar=1, total=3]", unused.toString());
		// The unused variable's row is expected to have the system red background.
		assertEquals(UI.get(() -> ssMainWindow.richText.getDisplay().getSystemColor(SWT.COLOR_RED)),
				UI.get(() -> ssMainWindow.tblUnusedVariables.getItem(0).getBackground()));
		List<String> statistics = UI.get(() -> rows(ssMainWindow.tblStatistics));
		assertTrue(statistics.toString(), statistics.stream().anyMatch(r -> r.startsWith("Nested design elements=")));
	}

	@Test
	public void base64SourceIsDecoded() {
		UI.analyse();
		UI.selectNode(AnalyseDatabaseTest.ROOT + "Xpages/home.xsp/Locals /$FileData");
		String text = UI.get(() -> ssMainWindow.richText.getText());
		assertTrue(text, text.contains("invoiceTotal()"));
		// The marker text must be gone after decoding, not left in front of the decoded source.
		assertFalse(text.contains("<<DECODEBASE64>>"));
	}

	@Test
	public void filterTextIsHighlightedAlsoAtTheStart() {
		UI.analyse();
		// The filter is lowercase while the source has "Sub", so highlighting has to match
		// regardless of case.
		UI.run(() -> ssMainWindow.textFilter.setText("sub"));
		// A label ending is enough, since selectNode accepts any path that ends with it.
		UI.selectNode("Archive old/Locals /action");
		UI.run(() -> {
			String text = ssMainWindow.richText.getText();
			assertTrue(text, text.startsWith("Sub"));
			StyleRange first = ssMainWindow.richText.getStyleRangeAtOffset(0);
			// A style at offset 0 proves a match at the very start of the text is highlighted, in
			// bold green; the last "Sub" must be styled too.
			assertTrue(first != null && first.fontStyle == SWT.BOLD);
			assertEquals(ssMainWindow.richText.getDisplay().getSystemColor(SWT.COLOR_GREEN), first.foreground);
			assertTrue(ssMainWindow.richText.getStyleRangeAtOffset(text.lastIndexOf("Sub")) != null);
		});
	}
}
