/*
 * Supplies a JFace tree viewer with DOM element nodes. Both the root elements and each node's
 * children are the direct element children of a node, taken in document order. When the shared
 * filter text in ssMainWindow.str_Filter is non-empty, they are limited to those for which
 * ssTools.containsCodeInLastNestedNode finds that text. Parents come straight from the DOM, and
 * viewer input changes and disposal need no handling.
 */
package org.garvovo.sourcesniffer.views;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.garvovo.sourcesniffer.ssTools;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tree content provider for Source Sniffer xml-DOM model. To work together,
 * the Source Sniffer has a special layout.
 *
 */
public class ssTreeContentProvider 
implements ITreeContentProvider {

	/**
	 *  Handles the DOM structure of Source Sniffer. For all children like
	 *  Agents, Pages, Forms, Databases, etc.
	 *  
	 *  @param parentElement the tree node.
	 *  @return array of the child nodes.
	 *  
	 */
	public Object[] getChildren(Object parentElement) {
		// since DOM means only one parent and possible multiple children ..
		// build array of (filtered) children
		ArrayList<Node> aChildren = new ArrayList<Node>();
		getAllChildNodes(
				(Node)parentElement, 
				aChildren,
				// filtered
				true);
		return aChildren.toArray();
	}

	/**
	 * Gets the parent of the given element.
	 * @return parent of the node.
	 */
	public Object getParent(Object inputElement) {
		return ((Node) inputElement).getParentNode();
	}

	/**
	 * Does the given element have children, the (filtered) ones that getChildren shows?
	 * @return true if there are children, else false.
	 */
	public boolean hasChildren(Object inputElement) {
		return getChildren(inputElement).length > 0;
	}

	@Override
	/**
	 * Gets the elements in the inputElement: the children of the given Node.
	 * 
	 * @param inputElement the given node.
	 * @return array of the node's children.
	 */
	public Object[] getElements(Object inputElement) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		//get the (filtered) child-nodes in "nodes" ..
		getAllChildNodes(
				(Node) inputElement, 
				nodes, 
				// filtered
				true);
		//.. and return the result.
		return nodes.toArray();
	}

	@Override
	/**
	 *  "dispose" ... empty here.
	 */
	public void dispose() {
		/* empty but necessary for the interface */
	}

	@Override
	/**
	 * inputChanged ... empty here.
	 * @param viewer the viewer
	 * @param oldInput old input 
	 * @param newInput new input
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		/* empty but necessary for the interface */
	}

	/**
	 * Adds the direct element child-nodes of the given node to "aChildren".
	 * <p>Used by getChildren(Object parentElement) and getElements(Object inputElement).
	 * 
	 * @param xml_ChildNode one of the elements in the Tree.
	 * @param aChildren the store for the collected child-nodes.
	 * @param bFiltered need to check for active filter-text? 
	 */
	public void getAllChildNodes(
			Node xml_ChildNode, 
			ArrayList<Node> aChildren,
			boolean bFiltered) {
		// The filter is read fresh on every call, so a change to str_Filter takes effect the next
		// time the viewer asks for children; a null filter would throw at equals.
		String str_FilterTxt = ssMainWindow.str_Filter;
		// A node without children leaves aChildren unchanged; entries are only ever appended, so
		// each caller passes in a new list.
		if(xml_ChildNode.hasChildNodes()) {
			NodeList nlChildren = xml_ChildNode.getChildNodes();
			Integer iChld;
			// scan child-nodes
			for(iChld=0; iChld < nlChildren.getLength(); iChld++) {
				Node nCurrentChild;
				// get child-node at index iChld
				nCurrentChild = nlChildren.item(iChld);
				// make sure the node is an ELEMENT (not an attribute, etc.)
				if(nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
					// With bFiltered false, every element child is added regardless of the filter
					// text.
					if(bFiltered) {
						// check whether a filter text is active.
						if (str_FilterTxt.equals("")) { 
							// no filtering, so add child.
							aChildren.add(nCurrentChild);
						} else
							if(ssTools.containsCodeInLastNestedNode(nCurrentChild, str_FilterTxt)) {
								// current childnode has children that use filtered
								// text, so add it.
								aChildren.add(nCurrentChild);
							}

					} else {
						aChildren.add(nCurrentChild);
					}
				}
			}
		}
	}
}
