/* Stand-in for the IDE's selection of a database project and its design elements. */
package com.ibm.designer.domino.ui.commons.extensions;

import java.util.List;

import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

public class DesignerDesignElementSelection {
	private final DesignerProject project;
	private final List<DesignerDesignElement> elements;

	DesignerDesignElementSelection(DesignerProject project, List<DesignerDesignElement> elements) {
		this.project = project;
		this.elements = elements;
	}

	public DesignerProject getSelectedDesignerProject() {
		return project;
	}

	public List<DesignerDesignElement> getSelectedDesignElements() {
		return elements;
	}
}
