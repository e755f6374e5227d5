/*
 * Stand-in for the IDE's selection mapping: a workbench selection of workspace resources becomes
 * a selection of a database project (the resources' project) and of the design elements (the
 * selected files in a folder of it). A text selection maps through the active editor's file.
 */
package com.ibm.designer.domino.ui.commons.extensions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

public class DesignerResource {

	public static DesignerDesignElementSelection getDesignerSelection(ISelection selection) {
		List<Object> items = new ArrayList<Object>();
		if (selection instanceof IStructuredSelection)
			items.addAll(((IStructuredSelection) selection).toList());
		else {
			IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (editor != null)
				items.add(editor.getEditorInput());
		}
		DesignerProject project = null;
		List<DesignerDesignElement> elements = new ArrayList<DesignerDesignElement>();
		for (Object item : items) {
			IResource resource = org.eclipse.core.runtime.Adapters.adapt(item, IResource.class);
			if (resource == null)
				continue;
			if (project == null)
				project = new DesignerProject(resource.getProject());
			if (resource instanceof IFile && resource.getProjectRelativePath().segmentCount() > 1)
				elements.add(new DesignerDesignElement((IFile) resource));
		}
		return project == null ? null : new DesignerDesignElementSelection(project, elements);
	}
}
