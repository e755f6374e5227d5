/*
 * Stand-in for a database opened in the IDE: a workspace project named after the database file,
 * on the local data directory (server name null).
 */
package com.ibm.designer.domino.ide.resources.extensions;

import org.eclipse.core.resources.IProject;

public class DesignerProject {
	private final IProject project;

	public DesignerProject(IProject project) {
		this.project = project;
	}

	public String getServerName() {
		return null;
	}

	public String getDatabaseName() {
		return project.getName();
	}
}
