/*
 * Checks the find dialog of the source text. It opens from the first item of the text's context
 * menu and matches regardless of case, so "dim" finds "Dim". Each press of "Find (next)" moves the
 * caret to the next hit, and two more presses after the second hit bring it back to the first.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class FindDialogTest {

	@Test
	public void findStepsThroughHitsAndStartsOverAfterTheLast() {
		UI.analyse();
		UI.selectNode(AnalyseDatabaseTest.ROOT + "Agents/Archive old/Locals /action");
		String text = UI.get(() -> ssMainWindow.richText.getText());
		// These are the offsets of the first two "Dim" occurrences in the selected node's source,
		// where the caret is expected after each search.
		int first = text.indexOf("Dim"), second = text.indexOf("Dim", first + 1);
		// This is sent asynchronously because the menu item opens the find dialog, which would
		// block a synchronous call; the test then waits for that dialog by its title.
		UI.async(() -> ssMainWindow.richText.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		Shell find = UI.shell("Find text");
		UI.run(() -> UI.widget(find, Text.class, t -> true).setText("dim"));
		UI.press(find, "Find (next)");
		assertEquals(first, (int) UI.get(() -> ssMainWindow.richText.getCaretOffset()));
		UI.press(find, "Find (next)");
		assertEquals(second, (int) UI.get(() -> ssMainWindow.richText.getCaretOffset()));
		UI.press(find, "Find (next)");
		UI.press(find, "Find (next)");
		assertEquals(first, (int) UI.get(() -> ssMainWindow.richText.getCaretOffset()));
		UI.press(find, "Close");
	}
}
