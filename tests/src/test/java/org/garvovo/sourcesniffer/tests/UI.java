package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.garvovo.sourcesniffer.views.ssMainWindow;

/** Drives the workbench from the test thread; every widget access runs on the UI thread. */
public final class UI {
	static final String PROJECT_ACTION = "org.garvovo.sourcesniffer.actions.ssDesignerProjectAction";

	public static <T> T get(Callable<T> callable) {
		waitForWorkbench();
		AtomicReference<T> value = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				value.set(callable.call());
			} catch (Throwable e) {
				error.set(e);
			}
		});
		if (error.get() instanceof AssertionError)
			throw (AssertionError) error.get();
		if (error.get() != null)
			throw new RuntimeException(error.get());
		return value.get();
	}

	public static void run(Runnable runnable) {
		get(() -> {
			runnable.run();
			return null;
		});
	}

	/** Runs later on the UI thread, for steps that open a modal dialog. */
	public static void async(Runnable runnable) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 600; i++) {
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	private static void waitForWorkbench() {
		waitFor("the workbench", () -> PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getDisplay() != null
				&& PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0 && project().isOpen());
	}

	public static IProject project() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject("sample.nsf");
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Selects workspace resources in the Project Explorer and makes it the active part. */
	public static void select(Object... resources) {
		run(() -> {
			try {
				ISetSelectionTarget explorer = (ISetSelectionTarget) page().showView(IPageLayout.ID_PROJECT_EXPLORER);
				explorer.selectReveal(new StructuredSelection(resources));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Creates the action that plugin.xml registers under that id and runs it later on the UI thread. */
	public static void runAction(String id) {
		IActionDelegate action = action(id);
		async(() -> action.run(null));
	}

	/** Creates the action that plugin.xml registers under that id. */
	public static IActionDelegate action(String id) {
		return get(() -> {
			for (String point : new String[] { "org.eclipse.ui.popupMenus", "org.eclipse.ui.actionSets" })
				for (IConfigurationElement parent : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
					for (IConfigurationElement element : parent.getChildren("action"))
						if (id.equals(element.getAttribute("id")))
							return (IActionDelegate) element.createExecutableExtension("class");
			throw new AssertionError("no action " + id);
		});
	}

	/** Runs the project action on the sample database and waits until the job has filled the tree. */
	public static void analyse() {
		Object before = get(() -> {
			if (ssMainWindow.textFilter != null)
				ssMainWindow.textFilter.setText("");
			return ssMainWindow.treeViewer == null ? null : ssMainWindow.treeViewer.getInput();
		});
		ssMainWindow.str_SelectedFile = "";
		select(project());
		runAction(PROJECT_ACTION);
		waitFor("the analysis", () -> get(() -> ssMainWindow.treeViewer.getInput() != before
				&& ssMainWindow.treeViewer.getTree().getItemCount() > 0));
	}

	public static ssMainWindow view() {
		return get(() -> (ssMainWindow) page().findView(ssMainWindow.ID));
	}

	/** Labels of the tree, all expanded, one "parent/child" path per item. */
	public static List<String> tree() {
		return get(() -> {
			ssMainWindow.treeViewer.expandAll();
			List<String> paths = new ArrayList<String>();
			collect(ssMainWindow.treeViewer.getTree().getItems(), "", paths);
			return paths;
		});
	}

	private static void collect(TreeItem[] items, String prefix, List<String> paths) {
		for (TreeItem item : items) {
			paths.add(prefix + item.getText());
			collect(item.getItems(), prefix + item.getText() + "/", paths);
		}
	}

	/** Selects the tree item at that label path, as a click does. */
	public static TreeItem selectNode(String path) {
		return get(() -> {
			ssMainWindow.treeViewer.expandAll();
			TreeItem item = find(ssMainWindow.treeViewer.getTree().getItems(), "", path);
			if (item == null)
				throw new AssertionError("no tree item " + path + " in " + tree());
			ssMainWindow.treeViewer.setSelection(new StructuredSelection(item.getData()), true);
			return item;
		});
	}

	private static TreeItem find(TreeItem[] items, String prefix, String path) {
		for (TreeItem item : items) {
			String label = prefix + item.getText();
			if (label.equals(path) || label.endsWith("/" + path))
				return item;
			TreeItem found = find(item.getItems(), label + "/", path);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits for a shell with that title to open. */
	public static Shell shell(String title) {
		AtomicReference<Shell> shell = new AtomicReference<Shell>();
		waitFor("a window \"" + title + "\"", () -> get(() -> {
			for (Shell s : Display.getCurrent().getShells())
				if (!s.isDisposed() && s.isVisible() && title.equals(s.getText()))
					shell.set(s);
			return shell.get() != null;
		}));
		return shell.get();
	}

	/** Presses the button with that label in a shell, as a click does. */
	public static void press(Shell shell, String label) {
		run(() -> {
			Button button = widget(shell, Button.class, b -> b.getText().replace("&", "").equals(label));
			if (button == null)
				throw new AssertionError("no button " + label);
			button.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** First widget of that type under a composite that matches. */
	public static <W extends Widget> W widget(Composite parent, Class<W> type, Predicate<W> match) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && match.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				W found = widget((Composite) child, type, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
