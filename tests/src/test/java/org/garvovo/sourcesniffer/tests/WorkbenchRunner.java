/*
 * Works as a JUnit runner whose children are plain BlockJUnit4ClassRunners. The constructor boots
 * the platform once, finds test classes by walking the compiled classes directory, and loads each
 * one through the plug-in bundle. That way the tests share the plug-in's classes and static
 * fields, such as those of the main window. The workbench comes up on a thread of its own, so
 * tests must wait for it themselves before touching widgets. All system properties are set before
 * EclipseStarter.startup, which reads them.
 */
package org.garvovo.sourcesniffer.tests;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.ParentRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts Equinox in this JVM with the bundles of runtime/target/eclipse/plugins and the test
 * classes as a fragment of the plug-in, runs the IDE workbench application on a thread of its own,
 * and runs every *Test class as loaded by the plug-in's class loader.
 */
public class WorkbenchRunner extends ParentRunner<Runner> {
	/**
	 * Holds one runner per discovered test class, in sorted name order, and JUnit runs them in
	 * that order.
	 */
	private final List<Runner> runners = new ArrayList<Runner>();

	public WorkbenchRunner(Class<?> suite) throws Exception {
		super(suite);
		// This is the directory of compiled test classes, found from where the suite class was
		// loaded.
		Path classes = new File(suite.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		Bundle host = start(classes);
		List<String> names;
		try (Stream<Path> files = Files.walk(classes)) {
			names = files.map(p -> classes.relativize(p).toString()).filter(n -> n.endsWith("Test.class"))
					.map(n -> n.replace(".class", "").replace('/', '.')).sorted().collect(Collectors.toList());
		}
		// Loading through the host bundle rather than this class loader makes each test use the
		// same plug-in classes as the running workbench.
		for (String name : names)
			runners.add(new BlockJUnit4ClassRunner(host.loadClass(name)));
	}

	private static Bundle start(Path classes) throws Exception {
		// A fresh temporary directory holds the install area, the configuration and a copy of the
		// sample workspace, so runs start from the same state.
		Path run = Files.createTempDirectory("workbench");
		Path workspace = run.resolve("workspace");
		Path sample = Path.of(System.getProperty("sample.workspace"));
		try (Stream<Path> files = Files.walk(sample)) {
			// Files.walk visits a directory before its contents, so each parent exists before a
			// file is copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = workspace.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		// The test classes directory is listed first as a reference, so it is used in place.
		StringBuilder bundles = new StringBuilder("reference:file:" + classes + "/");
		for (File jar : new File(System.getProperty("plugins.dir")).listFiles()) {
			String name = jar.getName();
			// The framework and launcher jars are not installed as bundles, because the framework
			// is started directly through EclipseStarter.
			if (name.startsWith("org.eclipse.osgi-") || name.startsWith("org.eclipse.equinox.launcher"))
				continue;
			bundles.append(",reference:file:").append(jar);
			// Declarative services, common and event start at level 2, and core runtime starts at
			// the default level 4. Every other jar is only installed.
			if (name.startsWith("org.apache.felix.scr") || name.startsWith("org.eclipse.equinox.common") || name.startsWith("org.eclipse.equinox.event"))
				bundles.append("@2:start");
			else if (name.startsWith("org.eclipse.core.runtime-"))
				bundles.append("@start");
		}
		System.setProperty("osgi.bundles", bundles.toString());
		System.setProperty("osgi.bundles.defaultStartLevel", "4");
		System.setProperty("osgi.install.area", run.toUri().toString());
		System.setProperty("osgi.configuration.area", run.resolve("configuration").toUri().toString());
		System.setProperty("osgi.instance.area", workspace.toUri().toString());
		// With the application loader as parent and JUnit and Hamcrest boot-delegated, tests
		// inside the platform throw the same AssertionError and use the same annotations the outer
		// JUnit sees.
		System.setProperty("osgi.parentClassloader", "app");
		System.setProperty("org.osgi.framework.bootdelegation", "org.junit.*,junit.*,org.hamcrest.*");
		System.setProperty("eclipse.application", "org.eclipse.ui.ide.workbench");
		System.setProperty("eclipse.consoleLog", "true");
		BundleContext context = EclipseStarter.startup(new String[0], null);
		// EclipseStarter.run runs the workbench application until it exits, so it gets its own
		// thread. As a daemon, that thread does not keep the JVM alive once the tests finish.
		Thread ui = new Thread(() -> {
			try {
				EclipseStarter.run((Object) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "workbench");
		ui.setDaemon(true);
		ui.start();
		// The plug-in bundle is looked up by its symbolic name; without it no test class can be
		// loaded.
		for (Bundle bundle : context.getBundles())
			if ("org.garvovo.sourcesniffer".equals(bundle.getSymbolicName()))
				return bundle;
		throw new IllegalStateException("plug-in bundle not installed");
	}

	@Override
	protected List<Runner> getChildren() {
		return runners;
	}

	@Override
	protected Description describeChild(Runner child) {
		return child.getDescription();
	}

	@Override
	protected void runChild(Runner child, RunNotifier notifier) {
		child.run(notifier);
	}
}
