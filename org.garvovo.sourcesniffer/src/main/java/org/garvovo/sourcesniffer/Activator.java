/*
 * The plug-in's activator: holds the shared instance, its preference store and its images.
 */
package org.garvovo.sourcesniffer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.garvovo.sourcesniffer";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/** Descriptor of an image file of the plug-in, such as "icons/logo16.png". */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/** The image of that file, created once and kept in the plug-in's image registry. */
	public static Image getImage(String path) {
		ImageRegistry registry = getDefault().getImageRegistry();
		if (registry.get(path) == null)
			registry.put(path, getImageDescriptor(path));
		return registry.get(path);
	}
}
