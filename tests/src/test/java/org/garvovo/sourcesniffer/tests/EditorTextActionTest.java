/*
 * Checks the editor-text action. Text selected in an open editor becomes the view's filter, and
 * with no editor open the filter stays as it was.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class EditorTextActionTest {

	@Test
	public void selectedEditorTextBecomesTheFilter() {
		UI.analyse();
		UI.run(() -> {
			try {
				// The default text editor gives a text selection, not a structured one, so the
				// action has to work from the editor and its selected text.
				ITextEditor editor = (ITextEditor) IDE.openEditor(UI.page(), UI.project().getFile("xpages/home.xsp"),
						"org.eclipse.ui.DefaultTextEditor");
				String text = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
				// The selection is found by searching the document, so it holds as long as
				// home.xsp contains btnSave.
				editor.selectAndReveal(text.indexOf("btnSave"), "btnSave".length());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		UI.runAction("org.garvovo.sourcesniffer.actions.ssEditorTextAction");
		UI.waitFor("filter btnSave", () -> "btnSave".equals(UI.get(() -> ssMainWindow.textFilter.getText())));
		assertTrue(FilterTest.shows("Xpages/home.xsp"));
		assertFalse(FilterTest.shows("Forms/Invoice"));
		// All editors are closed so that later tests do not find home.xsp as the active editor.
		UI.run(() -> UI.page().closeAllEditors(false));
	}

	@Test
	public void actionWithoutAnOpenEditorLeavesTheFilter() {
		UI.analyse();
		IActionDelegate action = UI.action("org.garvovo.sourcesniffer.actions.ssEditorTextAction");
		UI.run(() -> {
			UI.page().closeAllEditors(false);
			// The action gets no IAction (null), and with every editor closed it has no text to
			// take.
			action.run(null);
		});
		// The filter is expected to stay empty, as it is after UI.analyse.
		assertEquals("", UI.get(() -> ssMainWindow.textFilter.getText()));
	}
}
