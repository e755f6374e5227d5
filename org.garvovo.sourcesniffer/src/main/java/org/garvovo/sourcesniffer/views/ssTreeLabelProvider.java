/*
 * Gives the tree viewer an icon and a label for each DOM node, taken from its ss_Image and ss_Name
 * attributes through ssTools.getAttributeByName. Labels depend on the shared filter text in
 * ssMainWindow.str_Filter. The listener and property methods do nothing, so labels change only
 * when the viewer itself asks again.
 */
package org.garvovo.sourcesniffer.views;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.garvovo.sourcesniffer.Activator;
import org.garvovo.sourcesniffer.ssTools;
import org.w3c.dom.Node;

/**
 * Image and Text labels for the nodes in the treeViewer for Source Sniffer 
 * 
 */
public class ssTreeLabelProvider implements ILabelProvider {

	/**
	 * Determines the image to be shown in the tree
	 * 
	 * @param inputElement the xml-node to process
	 * @return Image the image to be shown in the panel
	 */
	public Image getImage(Object inputElement) {
		// use ss_Image attribute, get image filename
		String imagePath = ssTools.getAttributeByName(
				(Node) inputElement,
				"ss_Image", 
				true, 
				false);
		// The plug-in's image registry owns the images and disposes of them.
		if ( imagePath!= "" ) { // image present? 
			return Activator.getImage(imagePath);
		}
		// return default (icons/logo16.png)
		return Activator.getImage("icons/logo16.png");
	}
	
	/**
	 * Determines the node-label in the tree.
	 * If there is filtering, different "label text" are set for matching
	 * and not matching nodes.
	 * 
	 * @return String the text to use as a label for the object in the panel
	 */
	public String getText(Object inputElement) {
		// filter active?
		String str_FilterTxt=ssMainWindow.str_Filter;
		// With no filter text, every node is labelled by its ss_Name alone; a non-empty filter
		// switches to choosing between the filtered format and the plain name.
		if (str_FilterTxt.equals("")) {
			// gets label from ss_name attribute of the node
			return ssTools.getAttributeByName((Node) inputElement, "ss_Name", true, false);
		} else {
			if (ssTools.getAttributeByName((Node) inputElement, "ss_Image", true, false) == "") {
				// label shows the filter text, followed by the ss_name.
				return "filtered : '" + str_FilterTxt +
						"' (" +
						ssTools.getAttributeByName((Node) inputElement, "ss_Name", true, false)+
						")";
			} else {
				// label from ss_name attribute of the node.
				return ssTools.getAttributeByName((Node) inputElement, "ss_Name", true, false);
			}
		}
	}

	@Override
	/**
	 * "Adds a listener to this label provider."
	 * @param listener the listener to be added
	 */
	public void addListener(ILabelProviderListener listener) {
		/* empty but necessary for the interface */
	}

	@Override
	/**
	 * "Disposes of this label provider. see interface for 
	 * ILabelProvider
	 */
	public void dispose() {
		/* empty but necessary for the interface */
	}

	/**
	 * Returns the ss_Image attribute of the node.
	 * 
	 * @return String the value of the ss_Image attribute
	 */
	public String getSource(Object inputElement) {
		// Not part of ILabelProvider; returns the same attribute that getImage uses as the image
		// path.
		return ssTools.getAttributeByName((Node) inputElement, "ss_Image", true, false);
	}

	@Override
	/**
	 * "Returns whether changes to the specified property on the given element would affect 
	 * the label for the element."
	 *
	 *@return boolean false (never)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property update on an element makes the viewer relabel it;
		// labels are recomputed only on a refresh.
		return false;
	}

	@Override
	/**
	 * "Removes a listener to this label provider."
	 *
	 */
	public void removeListener(ILabelProviderListener listener) {
		/* empty but necessary for the interface */
	}

}
