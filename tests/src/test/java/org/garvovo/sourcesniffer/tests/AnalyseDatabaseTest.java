package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

public class AnalyseDatabaseTest {
	static final String ROOT = "sample.nsf (on local)/";

	@Test
	public void projectActionFillsTreeWithCategoriesAndElements() {
		UI.analyse();
		List<String> tree = UI.tree();
		assertTrue(tree.contains("sample.nsf (on local)"));
		for (String element : new String[] { "Forms/Invoice", "Agents/Archive old", "Views/All invoices", "Script libraries/InvoiceLib",
				"Xpages/home.xsp", "Custom Controls/ccHeader.xsp", "Shared fields/CustomerName", "Database script/Database script" })
			assertTrue(element, tree.contains(ROOT + element));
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

	@Test
	public void projectWithoutDatabaseShowsNotesError() throws Exception {
		UI.analyse();
		IProject missing = ResourcesPlugin.getWorkspace().getRoot().getProject("missing.nsf");
		missing.create(null);
		missing.open(null);
		try {
			UI.select(missing);
			UI.runAction(UI.PROJECT_ACTION);
			UI.press(UI.shell("Notes exception"), "OK");
		} finally {
			missing.delete(true, null);
		}
	}
}
