/*
 * Stand-in for the IDE opening its databases: at start-up every database file of the data
 * directory (system property notes.data.dir) becomes an open workspace project of the same name.
 */
package com.ibm.designer.domino.ui.commons.extensions;

import java.io.File;

import lotus.domino.NotesFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;

public class DesignerStartup implements IStartup {

	@Override
	public void earlyStartup() {
		File[] files = new File(System.getProperty(NotesFactory.DATA_DIR, ".")).listFiles(File::isFile);
		for (File file : files == null ? new File[0] : files) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(file.getName());
			try {
				if (!project.exists())
					project.create(null);
				project.open(null);
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
}
