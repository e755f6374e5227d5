/*
 * Takes the text selected in the active editor and uses it as the filter in the ssMainWindow view.
 * run stores the current Designer selection in ssMainWindow, then shows and focuses the view and
 * runs actionInputCurrentElement. After that it sets textFilter to the selected text and refreshes
 * treeViewer. The lifecycle methods are empty, so all input is read from the workbench when run is
 * called.
 */
package org.garvovo.sourcesniffer.actions;

import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.garvovo.sourcesniffer.views.ssMainWindow;

public class ssEditorTextAction implements IWorkbenchWindowActionDelegate {
	public ssEditorTextAction() {
	}
	public void selectionChanged(IAction action, ISelection iSelection) {
	}
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	}
	public void run(IAction action) {
		String strSel = "";
		// The active editor is adapted to ITextEditor. No open editor, or an editor without that
		// adapter, yields null, which skips to the else branch and the window's current selection.
		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		ITextEditor editor = activeEditor == null ? null : activeEditor.getAdapter(ITextEditor.class);
		if (editor != null) {
			ISelection sel = editor.getSelectionProvider().getSelection();
			if (sel instanceof ITextSelection) {
				strSel = ((ITextSelection)sel).getText();
			}
		} else {
			ISelection sel = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
			if (sel instanceof ITextSelection) {
				strSel = ((ITextSelection)sel).getText();
			}
		}
		try {
			// If the string is still empty, because nothing was selected or no text selection was
			// found, run ends without opening the view.
			if (!"".equals(strSel)) {
				ISelection iSel = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
				ssMainWindow.designerSelection = DesignerResource.getDesignerSelection(iSel);
				// If showView throws PartInitException, the stack trace is printed and the filter
				// is left unchanged.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ssMainWindow.ID, null, IWorkbenchPage.VIEW_ACTIVATE).setFocus();
				ssMainWindow.actionInputCurrentElement.run();
				ssMainWindow.textFilter.setText(strSel);
				ssMainWindow.treeViewer.refresh();
			}
		} catch (PartInitException e) {e.printStackTrace();}
	}
	public void dispose() {
	}
	public void init(IWorkbenchWindow window) {
	}
}
