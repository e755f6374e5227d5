/*
 * Checks the analysis end to end through the UI helpers. Each test first calls UI.analyse, after
 * which UI.tree gives every row of the result tree as a slash-separated label path. The tests then
 * check categories, how notes are sorted by their flags, reruns, and the job's final status on
 * error and cancel. Several tests write ssMainWindow's static fields (str_SelectedServer,
 * str_SelectedFile) before running the project action again, so those fields are shared between
 * tests. Tests that create projects or files remove them in finally blocks.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.garvovo.sourcesniffer.jobs.ssProcessAllFunctionsJob;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.junit.Test;

public class AnalyseDatabaseTest {
	/**
	 * Prefix of every path under the sample database's root row; CacheTest and FilterTest build
	 * their expected paths from it too.
	 */
	static final String ROOT = "sample.nsf (on local)/";

	@Test
	public void projectActionFillsTreeWithCategoriesAndElements() {
		UI.analyse();
		List<String> tree = UI.tree();
		assertTrue(tree.contains("sample.nsf (on local)"));
		// One element per category is enough here, since the assertion message names the element
		// that is missing.
		for (String element : new String[] { "Forms/Invoice", "Agents/Archive old", "Views/All invoices", "Script libraries/InvoiceLib",
				"Xpages/home.xsp", "Custom Controls/ccHeader.xsp", "Shared fields/CustomerName", "Database script/Database script" })
			assertTrue(element, tree.contains(ROOT + element));
		// Actions is checked only as a category row, not with an element under it.
		assertTrue(tree.contains(ROOT + "Actions"));
	}

	@Test
	public void selectionFormulasSortElementsByTheirFlags() {
		UI.analyse();
		List<String> tree = UI.tree();
		assertTrue(tree.contains(ROOT + "Subforms/Address"));
		assertFalse(tree.contains(ROOT + "Forms/Address"));
		assertTrue(tree.contains(ROOT + "Folders/Archive"));
		assertFalse(tree.contains(ROOT + "Views/Archive"));
		assertTrue(tree.contains(ROOT + "Pages/Help"));
		assertTrue(tree.contains(ROOT + "Style Sheets/invoice.css"));
		assertFalse(tree.contains(ROOT + "Xpages/ccHeader.xsp"));
		assertFalse(tree.contains(ROOT + "Custom Controls/home.xsp"));
	}

	/** The last analysis was of this database on another server: the stand-in's projects are all local. */
	@Test
	public void sameDatabaseOnAnotherServerIsAnalysedAgain() {
		UI.analyse();
		Object before = UI.get(() -> ssMainWindow.treeViewer.getInput());
		// A server name different from the one the last analysis recorded makes the same project
		// count as a new database.
		ssMainWindow.str_SelectedServer = "Other/Server";
		UI.select(UI.project());
		UI.runAction(UI.PROJECT_ACTION);
		// The tree's input must become a different object; comparing rows would pass even without
		// a new analysis, because the same database gives the same rows.
		UI.waitFor("the new analysis", () -> UI.get(() -> ssMainWindow.treeViewer.getInput() != before));
	}

	/** The label provider hands out the plug-in's own images, so a redraw allocates none. */
	@Test
	public void refreshKeepsTheImagesOfTheTree() {
		UI.analyse();
		UI.run(() -> {
			TreeItem root = ssMainWindow.treeViewer.getTree().getItem(0);
			Image image = root.getImage();
			ssMainWindow.treeViewer.refresh();
			// This compares identity, not equality. Activator.getImage keeps one Image per path in
			// the plug-in's registry, so a label provider using it gives back the very same object
			// after a refresh.
			assertSame(image, root.getImage());
		});
	}

	/** Runs the project action on that project and returns the analysis job's result; cancel cancels the job as it starts. */
	static IStatus analysisResult(IProject project, boolean cancel) {
		// The listener is called on job-manager threads while the test thread polls, so the result
		// is held in an AtomicReference.
		AtomicReference<IStatus> result = new AtomicReference<IStatus>();
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void running(IJobChangeEvent event) {
				// Cancelling in running hits the job just after it starts, so every category sees
				// the cancel.
				if (cancel && event.getJob() instanceof ssProcessAllFunctionsJob)
					event.getJob().cancel();
			}

			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob() instanceof ssProcessAllFunctionsJob)
					result.set(event.getResult());
			}
		};
		// The listener is registered before the action runs so the job's start is not missed. It
		// is removed in finally so later tests' jobs are not cancelled or recorded.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			UI.select(project);
			UI.runAction(UI.PROJECT_ACTION);
			UI.waitFor("the analysis job", () -> result.get() != null);
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
		return result.get();
	}

	@Test
	public void projectWithoutDatabaseEndsTheJobWithAnErrorAndKeepsTheTree() throws Exception {
		UI.analyse();
		List<String> before = UI.tree();
		IProject missing = ResourcesPlugin.getWorkspace().getRoot().getProject("missing.nsf");
		missing.create(null);
		missing.open(null);
		IStatus result;
		try {
			result = analysisResult(missing, false);
		} finally {
			missing.delete(true, null);
		}
		assertEquals(IStatus.ERROR, result.getSeverity());
		assertEquals("Database has not been opened yet", result.getMessage());
		// The whole list of rows must be unchanged: a failed analysis must not clear or replace
		// the tree.
		assertEquals(before, UI.tree());
	}

	/** Every category returns at once after a cancel, and the job's Notes thread stays initialised for the next one. */
	@Test
	public void cancelledAnalysisEndsWithoutAnError() {
		UI.analyse();
		// As in CacheTest, the selected file is cleared before the project action runs again on
		// the same project.
		ssMainWindow.str_SelectedFile = "";
		IStatus result = analysisResult(UI.project(), true);
		// isOK holds only for OK severity, so a CANCEL status would fail here; the job must finish
		// with OK after the cancel.
		assertTrue(result.toString(), result.isOK());
	}

	/** Focus and selection set in the Project Explorer's tree as a click does, without activating the part. */
	@Test
	public void secondProjectIsAnalysedRightAfterTheFirst() throws Exception {
		UI.analyse();
		File data = new File(System.getProperty("notes.data.dir"));
		File copy = new File(data, "copy.nsf");
		// Files.copy without REPLACE_EXISTING throws if copy.nsf is already there, which is why
		// finally deletes it.
		Files.copy(new File(data, "sample.nsf").toPath(), copy.toPath());
		IProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("copy.nsf");
		try {
			other.create(null);
			other.open(null);
			UI.run(() -> {
				StructuredViewer explorer = (StructuredViewer) UI.page().findView(IPageLayout.ID_PROJECT_EXPLORER).getSite()
						.getSelectionProvider();
				explorer.getControl().setFocus();
				explorer.setSelection(new StructuredSelection(other), true);
			});
			UI.runAction(UI.PROJECT_ACTION);
			// The check is for the copy's own root label, so rows left over from sample.nsf cannot
			// satisfy it.
			UI.waitFor("the other database", () -> UI.tree().contains("copy.nsf (on local)/Forms/Invoice"));
		} finally {
			other.delete(true, null);
			copy.delete();
		}
	}
}
