/*
 * Opens the ssMainWindow view for a selected Designer design element and filters it by that
 * element's name. run follows the project action's steps (store the Designer selection, show the
 * view, run actionInputCurrentElement). It then writes a name into ssMainWindow.textFilter and
 * refreshes ssMainWindow.treeViewer.
 */
package org.garvovo.sourcesniffer.actions;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ui.commons.extensions.DesignerResource;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.garvovo.sourcesniffer.ssTools;
import org.garvovo.sourcesniffer.views.ssMainWindow;

public class ssDesignerResourceAction implements IObjectActionDelegate {
	public ssDesignerResourceAction() {
	}
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		try {
			ISelection iSel = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
			if (iSel instanceof IStructuredSelection) {
				ssMainWindow.designerSelection = DesignerResource.getDesignerSelection(iSel);
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ssMainWindow.ID, null, IWorkbenchPage.VIEW_ACTIVATE);
				ssMainWindow.actionInputCurrentElement.run();
				// Only the first selected design element is used, and the cast assumes that
				// element is a DesignerDesignElement.
				DesignerDesignElement designElement = (DesignerDesignElement)ssMainWindow.designerSelection.getSelectedDesignElements().get(0);
				// XPages and custom controls have their name passed through
				// ssTools.strMiddleOfString with "." as one delimiter. Every other design element
				// type uses its full name unchanged.
				if (!designElement.getDesignElementType().toString().equals("metamodel.xpages") && !designElement.getDesignElementType().toString().equals("metamodel.customcontrols")) {
					ssMainWindow.textFilter.setText(designElement.getName().toString());
				} else {
					ssMainWindow.textFilter.setText(ssTools.strMiddleOfString(designElement.getName().toString(), "", ".", false, true, false));
				}
				// The refresh comes after the filter text is set, so the tree is redrawn with the
				// new filter.
				ssMainWindow.treeViewer.refresh();
			}
		} catch (PartInitException e) {e.printStackTrace();}
	}
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
