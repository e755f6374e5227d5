package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class ReferencesTest {

	@Test
	public void getAllReferencesFiltersByTheNameWithoutXsp() {
		UI.analyse();
		UI.selectNode(AnalyseDatabaseTest.ROOT + "Custom Controls/ccHeader.xsp");
		UI.run(() -> ssMainWindow.treeViewer.getTree().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		assertEquals("ccHeader", UI.get(() -> ssMainWindow.textFilter.getText()));
		assertTrue(FilterTest.shows("Xpages/home.xsp"));
		assertFalse(FilterTest.shows("Forms/Invoice"));
	}
}
