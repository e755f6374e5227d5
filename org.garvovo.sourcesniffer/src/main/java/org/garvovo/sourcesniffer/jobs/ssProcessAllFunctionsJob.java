/*
 * Walks the design of one Domino database category by category, exports every matching design note
 * to DXL and builds an in-memory XML tree of the code-bearing parts of each note. runInNotesThread
 * reconfigures and rebuilds the shared o_DXLNoteCollection for one category at a time and then
 * calls ProcessDXLDesignElement, which reads that collection, appends one DesignName element under
 * the database node and one Element per note under it. ProcessAllDxlCodeElements then walks the
 * parsed DXL of that note recursively, adding a labelled Element for each DXL element that
 * contains nodes named in the category's search list. The three steps share o_DXLNoteCollection,
 * doc_DesignElement and xmlDoc through fields, so each collection must be built before its
 * processing call, and doc_DesignElement must be set before the recursive walk reads it.
 */
package org.garvovo.sourcesniffer.jobs;

import com.ibm.notes.java.api.util.NotesSessionJob;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lotus.domino.Database;
import lotus.domino.DxlExporter;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.garvovo.sourcesniffer.ssTools;
import org.garvovo.sourcesniffer.views.ssMainWindow;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ssProcessAllFunctionsJob extends NotesSessionJob {

	Database db_Chosendatabase;
	/**
	 * Reused for every category; each block in runInNotesThread clears it, sets its selection and
	 * rebuilds it before ProcessDXLDesignElement iterates it.
	 */
	NoteCollection o_DXLNoteCollection;
	DxlExporter o_DXLExporter;
	Session session;
	String str_SelectedServer;
	String str_xml_DatabaseSelectedFile;

	/**
	 * Parent for the results: ProcessDXLDesignElement appends one DesignName child here per call
	 * and later reaches it again through getLastChild.
	 */
	Node xml_ToMemory_Database;

	String sDesignName;
	String str_ElementName;

	/**
	 * Owner document for every output node; elements are created through it because DOM
	 * appendChild rejects nodes created by another document.
	 */
	Document xmlDoc;
	/**
	 * Parsed DXL of the note currently being processed, replaced for every note.
	 */
	Document dxlDoc;
	/**
	 * Note currently being processed; ProcessAllDxlCodeElements reads its Notes URL for every
	 * output node, so it must be set before that walk starts.
	 */
	lotus.domino.Document doc_DesignElement;
	
	/**
	 * Output node for the current note, recreated per note and passed down the recursive walk as
	 * the common parent.
	 */
	Element xml_ToMemory_ElementName;

	/**
	 * xmldoc must be the document that owns xml_ToMemory_Database, since nodes created from it are
	 * appended under that element.
	 */
	public ssProcessAllFunctionsJob(Database db_Chosendatabase, Element xml_ToMemory_Database, Document xmldoc) {
		super("Sniffing DXL design elements...");
		this.db_Chosendatabase = db_Chosendatabase;
		this.xml_ToMemory_Database = xml_ToMemory_Database;
		this.str_ElementName = "";
		this.xmlDoc = xmldoc;
	}

	/**
	 * Runs the categories in a fixed order and returns OK_STATUS in every case, because
	 * ProcessDXLDesignElement catches and prints its own errors; after a cancel each remaining
	 * call also sees isCanceled and returns at once.
	 */
	@Override
	protected IStatus runInNotesThread(Session session, IProgressMonitor monitor) throws NotesException {
		// Actions
		o_DXLNoteCollection = db_Chosendatabase.createNoteCollection(false);
		// Limits the collection to design notes, so plain data documents are never exported.
		o_DXLNoteCollection.setSelectDocuments(false);
		// Clears every design selection so only the type chosen in this block is collected.
		o_DXLNoteCollection.selectAllDesignElements(false);
		// An empty formula removes any filter left over from an earlier block.
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectActions(true);
		// Building must come after all selection settings and before the processing call, because
		// ProcessDXLDesignElement iterates this field as it stands.
		o_DXLNoteCollection.buildCollection();

		// Names of the DXL nodes that ssTools.addAllNodesByName collects as code for this
		// category.
		ArrayList<String> srch = new ArrayList<String>();
		srch.add("code");
		ProcessDXLDesignElement("Actions", session, monitor, "icons/action20.png", srch);
		
		// Agents
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectAgents(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		ProcessDXLDesignElement("Agents", session, monitor, "icons/agent20.png", srch);		
		

		// Composite Application
		o_DXLNoteCollection.selectAllDesignElements(false);
		// Narrows the misc format elements to notes whose $Flags contain a pipe character.
		o_DXLNoteCollection.setSelectionFormula("@Contains($Flags; \"|\")");
		o_DXLNoteCollection.setSelectMiscFormatElements(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$filedata");
		ProcessDXLDesignElement("Composite Application", session, monitor, "icons/comp_app.png", srch);
		
		// Composite Wiring
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("@Contains($Flags; \":\")");
		o_DXLNoteCollection.setSelectMiscFormatElements(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$filedata");
		ProcessDXLDesignElement("Composite Wiring", session, monitor, "icons/comp_wire.png", srch);
		
		// Custom Controls
		o_DXLNoteCollection.selectAllDesignElements(false);
		// Selection flags and formula are applied together at buildCollection, so setting the flag
		// before the formula here has the same effect as the other order.
		o_DXLNoteCollection.setSelectMiscFormatElements(true);
		o_DXLNoteCollection.setSelectionFormula("@Contains($Flags; \"g\") & @Contains($Flags; \";\")");
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$filedata");
		ProcessDXLDesignElement("Custom Controls", session, monitor, "icons/custom22.png", srch);

		// Database script
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectDatabaseScript(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		ProcessDXLDesignElement("Database script", session, monitor, "icons/scriptdatabase20.png", srch);

		// Folders
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectFolders(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		ProcessDXLDesignElement("Folders", session, monitor, "icons/folder20.png", srch);

		// Forms
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectForms(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		srch.add("keywords");
		ProcessDXLDesignElement("Forms", session, monitor, "icons/form20.png", srch);

		// Navigators
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectMiscIndexElements(true);
		// Navigators are selected with misc index elements and then filtered by a G in $Flags.
		o_DXLNoteCollection.setSelectionFormula("@Matches($Flags; \"*G*\")");
		o_DXLNoteCollection.setSelectNavigators(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$viewmaplayout");
		ProcessDXLDesignElement("Navigators", session, monitor, "icons/navigator20.png", srch);

		// Outlines
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectOutlines(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		srch.add("keywords");
		ProcessDXLDesignElement("Outlines", session, monitor, "icons/outline20.png", srch);

		// Pages
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectPages(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		ProcessDXLDesignElement("Pages", session, monitor, "icons/page20.png", srch);

		// Script libraries (without web service consumers)
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectScriptLibraries(true);
		// The negated test is the exact complement of the Webservice consumer block, so a script
		// library without W in $FlagsExt goes here and one with it goes there.
		o_DXLNoteCollection.setSelectionFormula("!@Contains($FlagsExt; \"W\")");
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		srch.add("item");
		ProcessDXLDesignElement("Script libraries", session, monitor, "icons/scriptlibrary20.png", srch);

		// Shared columns
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectMiscIndexElements(true);
		// Keeps only misc index notes whose $Flags contain a caret.
		o_DXLNoteCollection.setSelectionFormula("@Contains($Flags; \"^\")");
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		ProcessDXLDesignElement("Shared columns", session, monitor, "icons/columns22.png", srch);

		// Shared fields
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectSharedFields(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		srch.add("keywords");
		ProcessDXLDesignElement("Shared fields", session, monitor, "icons/sharedfield20.png", srch);

		// Style Sheets
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectStylesheetResources(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("filedata");
		ProcessDXLDesignElement("Style Sheets", session, monitor, "icons/stylesheets.png", srch);

		// Subforms
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("");
		o_DXLNoteCollection.setSelectSubforms(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		srch.add("keywords");
		ProcessDXLDesignElement("Subforms", session, monitor, "icons/subform20.png", srch);

		// Themes
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectionFormula("@Contains($Flags; \"g\") & @Contains($Flags; \"`\")");
		o_DXLNoteCollection.setSelectMiscFormatElements(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$filedata");
		ProcessDXLDesignElement("Themes", session, monitor, "icons/themes.png", srch);

		// Views
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectMiscIndexElements(true);
		// Excludes index notes whose $Flags contain F, G or a caret, the last two being the
		// characters the Navigators and Shared columns blocks select on.
		o_DXLNoteCollection.setSelectionFormula("!@Matches($Flags; \"*{FG^}*\")");
		o_DXLNoteCollection.setSelectViews(true);
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("code");
		ProcessDXLDesignElement("Views", session, monitor, "icons/view20.png", srch);

		// Webservice consumer
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectScriptLibraries(true);
		// Same W test as the Script libraries block, without the negation.
		o_DXLNoteCollection.setSelectionFormula("@Contains($FlagsExt; \"W\")");
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$scriptlib");
		ProcessDXLDesignElement("Webservice consumer", session, monitor, "icons/webservice_down20.png", srch);

		// Webservice provider
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectScriptLibraries(true);
		// Filters script libraries on a brace in $Flags rather than on $FlagsExt.
		o_DXLNoteCollection.setSelectionFormula("@Contains($Flags; \"{\")");
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$scriptlib");
		ProcessDXLDesignElement("Webservice provider", session, monitor, "icons/webservice_up20.png", srch);

		// XPages
		o_DXLNoteCollection.selectAllDesignElements(false);
		o_DXLNoteCollection.setSelectMiscFormatElements(true);
		o_DXLNoteCollection.setSelectionFormula("@Contains($Flags; \"g\") & @Contains($Flags; \"K\")");
		o_DXLNoteCollection.buildCollection();

		srch = new ArrayList<String>();
		srch.add("$filedata");
		ProcessDXLDesignElement("Xpages", session, monitor, "icons/xpage20.png", srch);

		// Reached after all categories, including failed or cancelled ones.
		return Status.OK_STATUS;
	}

	/**
	 * Exports and parses every note in the current collection and records one DesignName node for
	 * the category, with one Element child per note whose DXL export is not empty.
	 */
	private void ProcessDXLDesignElement(String sDesignName, Session session, IProgressMonitor monitor,
			String sImagePath, ArrayList<String> arr_CodeNodes) {
		// Used only for the "n/total" counter in the progress text.
		Integer i_DesignElementCount = 0;
		doc_DesignElement = null;
		Boolean b_SkipBecauseOfActions = false;
		String str_NoteID = "";

		// Paired with stermThread in the finally block so the Notes thread is terminated even
		// when an exception ends the loop early or the cancel check returns.
		NotesThread.sinitThread();
		try {
			// Check if the user has clicked on the Cancel button in the wait
			// dialog

			if (monitor.isCanceled()) {
				// Clearing the shared selection in the main window is the only state reset on
				// cancel.
				ssMainWindow.str_SelectedFile = "";
				ssMainWindow.str_SelectedServer = "";

				monitor.done();
				return;
			}

			// A fresh exporter per category, configured before any note is exported.
			o_DXLExporter = session.createDxlExporter();
			// Omitting the DOCTYPE is required by the parser setting below, which makes any
			// DOCTYPE declaration a fatal parse error.
			o_DXLExporter.setOutputDOCTYPE(false);
			o_DXLExporter.setForceNoteFormat(false);

			// Total work equals the note count, but only notes that open and export non-empty DXL
			// call worked(1), so the bar can stop short of full.
			monitor.beginTask("Sniffing " + sDesignName + "....", o_DXLNoteCollection.getCount());

			// Created and appended even when the collection is empty, which leaves a DesignName
			// with no children for that category.
			Element xml_ToMemory_DBelement = xmlDoc.createElement("DesignName");

			xml_ToMemory_DBelement.setAttribute("ss_Name", sDesignName);
			xml_ToMemory_DBelement.setAttribute("ss_Image", sImagePath);

			xml_ToMemory_Database.appendChild(xml_ToMemory_DBelement);

			// loop through all notes of the collection
			str_NoteID = o_DXLNoteCollection.getFirstNoteID();

			// The loop ends on a null or empty note ID, which is how the end of the collection
			// shows up.
			while (str_NoteID != null && str_NoteID.length() > 0) {
				// Count the processed element
				i_DesignElementCount++;

				// Get document by ID
				doc_DesignElement = db_Chosendatabase.getDocumentByID(str_NoteID);

				// Skip notes that could not be opened
				if (doc_DesignElement != null) {
					// Convert complete document to DXL
					// Exports the whole note, including every item, as one DXL string.
					String str_XML = o_DXLExporter.exportDxl(doc_DesignElement);

					// Fix XML with explicitly defined encoding
					str_XML = str_XML.replace("<?xml version='1.0'?>", "<?xml version='1.0' encoding='ISO-8859-1'?>");

					// An empty export is skipped entirely: no Element node is created and no
					// progress step is taken.
					if (!str_XML.isEmpty()) {
						// Parse DXL and normalize it
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Namespace awareness must be set before newDocumentBuilder, because the
						// factory settings are copied into the builder when it is created.
						factory.setNamespaceAware(true);
						// the exported DXL has no DOCTYPE, so none is accepted
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						DocumentBuilder db = factory.newDocumentBuilder();
						InputSource is = new InputSource();
						// Reading from a character stream means the parser gets characters that
						// are already decoded, so the declared encoding does not change how the
						// text is read.
						is.setCharacterStream(new StringReader(str_XML));
						dxlDoc = db.parse(is);
						// Merges adjacent text nodes so each text run can be read as one node
						// later.
						dxlDoc.getDocumentElement().normalize();

						// Get design element title
						str_ElementName = doc_DesignElement.getItemValueString("$TITLE");
						// Only a pipe after the first character triggers this; the text from the
						// start up to "|" is requested, while a title beginning with "|" (index 0)
						// is kept whole.
						if (str_ElementName.indexOf("|") > 0) {
							str_ElementName = ssTools.strMiddleOfString(str_ElementName, "", "|", false, false,
									false);
						}
						
						// Set task name
						monitor.setTaskName("sniffing " + sDesignName + " (" + i_DesignElementCount + "/"
								+ o_DXLNoteCollection.getCount() + ") - " + str_ElementName);

						// Advance progress
						monitor.worked(1);
						
						// Create element node
						// One output node per note, labelled with its title and the category
						// image.
						xml_ToMemory_ElementName = xmlDoc.createElement("Element");

						xml_ToMemory_ElementName.setAttribute("ss_Name", str_ElementName);
						xml_ToMemory_ElementName.setAttribute("ss_Image", sImagePath);

						// True so that the first element child of the DXL root also collects the
						// matching nodes sitting directly under the root.
						boolean bProcessRootNode = true;
						// here starts the parse loop
						ProcessAllDxlCodeElements(dxlDoc.getDocumentElement(), xml_ToMemory_ElementName, sImagePath,
								bProcessRootNode, arr_CodeNodes);

						// getLastChild is the DesignName appended above for this category, since
						// nothing else is added under the database node during the loop; unlike
						// event nodes, this Element is added even when it has no children.
						xml_ToMemory_Database.getLastChild().appendChild(xml_ToMemory_ElementName);
					}
					doc_DesignElement.recycle();
				}

				if (b_SkipBecauseOfActions) {
					str_NoteID = "";
				} else {
					// Advances from the current ID, which is why str_NoteID must keep the note
					// just processed.
					str_NoteID = o_DXLNoteCollection.getNextNoteID(str_NoteID);
				}
			}
			o_DXLExporter.recycle();
		} catch (NotesException e) {
			// Any failure abandons the rest of this category only; runInNotesThread goes on with
			// the next one.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on normal completion, on exceptions and on the cancel return.
			NotesThread.stermThread();
		}

	}

	/**
	 * Depth-first walk of the DXL tree; every element child gets a candidate node, and all kept
	 * nodes are appended to the same xml_ToMemory_ElementName, so the output is a flat list rather
	 * than a copy of the DXL nesting.
	 */
	private void ProcessAllDxlCodeElements(Node DXL_RootNode, Element xml_ToMemory_ElementName, String sImagePath,
			boolean bProcessRootNode, ArrayList<String> arr_CodeNodes) throws Exception, NotesException {
		// cancel the parsing if there are not children
		if (!DXL_RootNode.hasChildNodes()) {
			// Leaf nodes end the recursion.
			return;
		}
		// get all child nodes for the current node
		NodeList nlDXLprocesnodes = DXL_RootNode.getChildNodes();

		Element xml_ToMemory_EventCodeNode = null;

		// go through the list of child nodes
		String str_DxlAttributes = "";
		// Set on every branch below, so it always holds a value when the node label is built.
		String str_Prefix;
		for (Integer iNode = 0; iNode < nlDXLprocesnodes.getLength(); iNode++) {
			String str_NameOfDesignElement;
			// get current node
			Node DXL_ChildNode = nlDXLprocesnodes.item(iNode);

			// only process the elementnodes further on
			if (DXL_ChildNode.getNodeType() == Node.ELEMENT_NODE) {
				// The attribute string is stored on the output node as ss_Attributes.
				str_DxlAttributes = ssTools.getAllAttributesToString(DXL_ChildNode);
				// Lower-cased so the name comparisons below ignore case.
				String str_ActionName = DXL_ChildNode.getNodeName().toLowerCase();
				// there can be multiple objects for each "action" type, like
				// buttons or fields. sometimes we want their name too, but
				// most times we don't need that information
				if (str_ActionName.equals("action")) {
					// Actions are labelled by their title attribute.
					str_NameOfDesignElement = ssTools.getAttributeByName(DXL_ChildNode, "title", false, false);
					str_Prefix = " (action) ";
				} else if (str_ActionName.equals("actionhotspot")) {
					// The name comes from the first child's text when there is one, otherwise from
					// the node's own text, and is cut with "Sub" as the end marker.
					if (DXL_ChildNode.hasChildNodes()) {
						str_NameOfDesignElement = ssTools.strMiddleOfString(
								DXL_ChildNode.getFirstChild().getTextContent(), "", "Sub", false, true, false);
					} else {
						str_NameOfDesignElement = ssTools.strMiddleOfString(DXL_ChildNode.getTextContent(), "", "Sub",
								false, true, false);
					}
					str_Prefix = " (action hotspot) ";
				} else if (str_ActionName.equals("button")) {
					// get the name of the button
					str_NameOfDesignElement = ssTools.getAttributeByName(DXL_ChildNode, "name", false, false);
					// With no name attribute the label falls back to the button's text content.
					if (str_NameOfDesignElement.equals(null) || str_NameOfDesignElement.equals("")) {
						// use the button text without the text of its child elements
						str_NameOfDesignElement = DXL_ChildNode.getTextContent();
						NodeList nlChildren = DXL_ChildNode.getChildNodes();
						for (Integer iChld = 0; iChld < nlChildren.getLength(); iChld++) {
							Node nCurrentChild = DXL_ChildNode.getChildNodes().item(iChld);
							if (nCurrentChild.getNodeType() == Node.ELEMENT_NODE) {
								// Strips each element child's text; for example, text content "OK
								// run" with an element child whose text is "run" becomes "OK ".
								str_NameOfDesignElement = str_NameOfDesignElement
										.replace(nCurrentChild.getTextContent(), "");
							}
						}
					}
					// fall back to the first line of the text
					if (str_NameOfDesignElement.equals(null) || str_NameOfDesignElement.equals(""))
						str_NameOfDesignElement = DXL_ChildNode.getTextContent().split("\n")[0];
					// When both attempts leave an empty name, the first line of the full text is
					// used.
					str_Prefix = " (button) ";
				} else if (str_ActionName.equals("column")) {
					// Columns are labelled by their item name.
					str_NameOfDesignElement = ssTools.getAttributeByName(DXL_ChildNode, "itemname", false, false);
					str_Prefix = " (column) ";
				} else if (str_ActionName.equals("embeddedview")) {
					str_NameOfDesignElement = ssTools.getAttributeByName(DXL_ChildNode, "name", false, false);
					str_Prefix = " (embedded view) ";
				} else if (str_ActionName.equals("field")) {
					str_NameOfDesignElement = ssTools.getAttributeByName(DXL_ChildNode, "name", false, false);
					str_Prefix = " (field) ";
				} else if (str_ActionName.equals("globals")) {
					// Fixed label for the globals section, with no prefix.
					str_NameOfDesignElement = "Globals";
					str_Prefix = "";
				} else if (str_ActionName.equals("sharedactionref")) {
					// Takes the title attribute from the first child node of the reference, not
					// from the reference itself.
					str_NameOfDesignElement = ssTools.getAttributeByName(DXL_ChildNode.getFirstChild(), "title", false, false);
					str_Prefix = " (shared action) ";	
				} else {
					// Every other element type gets the label "Locals " with no name.
					str_NameOfDesignElement = "";
					str_Prefix = "Locals ";
				}
				// create new Element_EventCode tree
				xml_ToMemory_EventCodeNode = xmlDoc.createElement("Element");
				// Prefix and name together form the label; a field named Subject becomes " (field)
				// Subject".
				xml_ToMemory_EventCodeNode.setAttribute("ss_Name", str_Prefix + str_NameOfDesignElement);
				xml_ToMemory_EventCodeNode.setAttribute("ss_Image", sImagePath);
				// Needs doc_DesignElement set by ProcessDXLDesignElement for the current note.
				xml_ToMemory_EventCodeNode.setAttribute("ss_NotesUrl", doc_DesignElement.getNotesURL());
				xml_ToMemory_EventCodeNode.setAttribute("ss_Attributes", str_DxlAttributes);
				// check the children of the current node
				ssTools.addAllNodesByName(DXL_ChildNode, arr_CodeNodes, xml_ToMemory_EventCodeNode, xmlDoc, sImagePath,
						doc_DesignElement.getNotesURL());
				// for the first child also add the nodes of the parent node
				if (bProcessRootNode) {
					// Done only for the first element child at the top level: the flag is cleared
					// before the recursive call, so neither deeper levels nor later siblings add
					// the parent's nodes again.
					ssTools.addAllNodesByName(DXL_ChildNode.getParentNode(), arr_CodeNodes, xml_ToMemory_EventCodeNode,
							xmlDoc, sImagePath, doc_DesignElement.getNotesURL());
					// process the parent node only once
					bProcessRootNode = false;
				}
				// Add node if there is at least one child
				if (xml_ToMemory_EventCodeNode.getChildNodes().getLength() > 0) {
					// Nodes that collected no code are dropped, which keeps elements without
					// matching content out of the tree.
					xml_ToMemory_ElementName.appendChild(xml_ToMemory_EventCodeNode);
				}

				// call this function recursively for the current child
				ProcessAllDxlCodeElements(DXL_ChildNode, xml_ToMemory_ElementName, sImagePath, bProcessRootNode,
						arr_CodeNodes);
			}
		}
	}
}
