/*
 * Stand-in for a design element: a file under a top folder of a database project; its type is
 * "metamodel." + that folder's name, its name the file name.
 */
package com.ibm.designer.domino.ide.resources.extensions;

import org.eclipse.core.resources.IFile;

public class DesignerDesignElement {
	private final IFile file;

	public DesignerDesignElement(IFile file) {
		this.file = file;
	}

	public String getDesignElementType() {
		return "metamodel." + file.getProjectRelativePath().segment(0);
	}

	public String getName() {
		return file.getName();
	}
}
