/*
 * Runs the design-element action on a file of the sample project and checks the filter text that
 * action puts into the view. A custom control gives its name up to the dot, and any other element
 * gives its full name; the filtered tree then keeps only the elements that match.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class DesignElementActionTest {
	static final String ACTION = "org.garvovo.sourcesniffer.actions.ssDesignerResourceAction";

	static void filterBy(String file, String expected) {
		UI.analyse();
		UI.select(UI.project().getFile(file));
		UI.runAction(ACTION);
		// The filter field is read on the UI thread and polled, so the assertions start only once
		// the action has set it.
		UI.waitFor("filter " + expected, () -> expected.equals(UI.get(() -> ssMainWindow.textFilter.getText())));
	}

	@Test
	public void customControlIsFilteredByItsNameBeforeTheDot() {
		filterBy("customcontrols/ccHeader.xsp", "ccHeader");
		assertTrue(FilterTest.shows("Xpages/home.xsp"));
		assertFalse(FilterTest.shows("Forms/Invoice"));
	}

	@Test
	public void otherElementIsFilteredByItsFullName() {
		filterBy("forms/Invoice", "Invoice");
		assertTrue(FilterTest.shows("Script libraries/InvoiceLib"));
		assertFalse(FilterTest.shows("Agents/Archive old"));
	}
}
