/*
 * Reads the workbench window's current selection, stores it as a Designer selection in
 * ssMainWindow's static field, opens and activates the ssMainWindow view, then runs
 * ssMainWindow.actionInputCurrentElement. setActivePart and selectionChanged are empty, so the
 * selection is read at run time.
 */
package org.garvovo.sourcesniffer.actions;

import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.garvovo.sourcesniffer.views.ssMainWindow;

public class ssDesignerProjectAction implements IObjectActionDelegate {
	public ssDesignerProjectAction() {
	}
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		try {
			ISelection iSel = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
			// A selection that is not structured is ignored, so the view is not opened.
			if (iSel instanceof IStructuredSelection) {
				ssMainWindow.designerSelection = DesignerResource.getDesignerSelection(iSel);
				// If showView throws PartInitException, the stack trace is printed and
				// actionInputCurrentElement is not run.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ssMainWindow.ID, null, IWorkbenchPage.VIEW_ACTIVATE);
				ssMainWindow.actionInputCurrentElement.run();
			}
		} catch (PartInitException e) {e.printStackTrace();}
	}
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
