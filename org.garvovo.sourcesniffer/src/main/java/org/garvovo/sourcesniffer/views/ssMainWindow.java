/*
 * Shows the design of a Notes database as a tree built from an XML DOM, with tabs for the selected
 * element's source code, attributes, unused variables and statistics. A DOM comes either from
 * parsing a saved XML file or from a background ssProcessAllFunctionsJob that walks the database.
 * Both routes end in ssStartXMLdocPopulateToTree, which hands the root element to the tree viewer
 * and can write a fresh result to a cache file named from server and file. The selected server,
 * file and filter text, plus several widgets, are static fields, so they are shared beyond one
 * view instance. createPartControl must run before any handler or the static action, because they
 * all use the widgets it builds.
 */
package org.garvovo.sourcesniffer.views;

import com.ibm.designer.domino.ui.commons.extensions.DesignerDesignElementSelection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.garvovo.sourcesniffer.Activator;
import org.garvovo.sourcesniffer.jobs.ssProcessAllFunctionsJob;
import org.garvovo.sourcesniffer.preferences.ssPreferenceConstants;
import org.garvovo.sourcesniffer.ssTools;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ssMainWindow extends ViewPart {
	public static final String ID = "org.garvovo.sourcesniffer.views.ssMainWindow"; //$NON-NLS-1$
	/**
	 * Last analysed server and database path, plus the current filter text. Being static, every
	 * view instance and any other class share one copy; the constructor resets all three to empty.
	 */
	public static String str_SelectedServer = "", str_SelectedFile = "", str_Filter = "";
	/**
	 * Plugin preference store. It is assigned only inside the event handlers and the action, so it
	 * stays null until one of them has run.
	 */
	private IPreferenceStore store;
	/**
	 * Cache and save file name, built as the server (with slashes turned into @) plus "!!" plus a
	 * part of the database path plus ".xml". The action or the save dialog sets it, and it is read
	 * again when a fresh result is cached.
	 */
	private String sFile = "";

	private Session session;
	/**
	 * Starts an analysis of the project held in designerSelection. It is built in
	 * createPartControl, so it is null until the view has been created.
	 */
	public static Action actionInputCurrentElement;
	private Database db_Chosendatabase;

	private String sDatabaseTitle;

	// GUI
	public static StyledText richText;
	/**
	 * Static, so a second view instance would replace the viewer that the handlers refresh.
	 */
	public static TreeViewer treeViewer;

	private Canvas canvas;
	public static Text textFilter;
	/**
	 * Assigned from outside this class; the action does nothing while it is null.
	 */
	public static DesignerDesignElementSelection designerSelection = null;

	private Document xml_Inmemory_Doc = null;
	private DocumentBuilderFactory xml_DocFactory;
	private DocumentBuilder xml_DocBuilder;
	private DOMImplementation xml_DOMimpl;
	/**
	 * Input of the tree viewer and the only subtree that gets saved. After a parse it is the
	 * document element; after a fresh analysis it is a DesignName element wrapping a second
	 * DesignName node that the job fills.
	 */
	private Element xml_Database = null;
	private Tree tree;
	private Button btnX;

	private TabFolder tabFolder;
	private TabItem tbtmSourceCode;
	private TabItem tbtmAttributes;
	private Table table;
	private TableColumn tblclmnAttributeName;
	private TableColumn tblclmnAttributeValue;
	public static Label lblDatabase;
	private TabItem tbtmUnusedVariables;
	public static Table tblUnusedVariables;
	private TableColumn tblclmnVariableName;
	private TableColumn tblclmnCount;
	private TabItem tbtmStatistics;
	public static Table tblStatistics;
	private TableColumn tblclmnData;
	private TableColumn tblclmnAnalysis;
	private Button btnSearch;
	private Menu menu_1;
	private MenuItem mntmGetAllReferences;
	private Button btnOpenXML;
	private Button btnSave;

	/**
	 * Opens a Notes session between sinitThread and stermThread, so the call runs on a thread set
	 * up for Notes. It also clears the static selection, so a new view starts with no remembered
	 * database. A failure only prints the stack trace and leaves session null.
	 */
	public ssMainWindow() {
		this.setTitleImage(Activator.getImage("icons/logo32.png"));
		this.setPartName("Source Sniffer v1.7");

		NotesThread.sinitThread();
		try {
			session = NotesFactory.createSession();
			str_SelectedServer = "";
			str_SelectedFile = "";
			str_Filter = "";
		} catch (NotesException e) {
			e.printStackTrace();
		} finally {
			NotesThread.stermThread();
		}
	}

	/**
	 * Lays the widgets out on an 8-column grid and wires every listener. Row one holds the logo (1
	 * column, 2 rows), the filter (2) and search, clear, open, save and label (1 each), which
	 * makes 8. Row two holds the logo's second row, the tree (2) and the tab folder (5), which
	 * also makes 8. Changing a span without keeping both rows at 8 makes widgets wrap onto a new
	 * row.
	 */
	public void createPartControl(Composite parent) {
		parent.setBackground(new Color(null, 255, 255, 255));
		GridLayout gl_parent = new GridLayout(8, false);
		gl_parent.marginWidth = 0;
		gl_parent.horizontalSpacing = 10;
		gl_parent.verticalSpacing = 10;
		gl_parent.marginBottom = 1;
		gl_parent.marginHeight = 10;
		parent.setLayout(gl_parent);

		canvas = new Canvas(parent, SWT.NONE);

		canvas.setToolTipText("developed by Alex Sample (alex.sample@mail.example)");
		GridData gd_canvas = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2);
		gd_canvas.heightHint = 106;
		gd_canvas.widthHint = 100;
		canvas.setBackgroundImage(Activator.getImage("icons/logo-source-sniffer-DEF.jpg"));
		canvas.setLayoutData(gd_canvas);

		textFilter = new Text(parent, SWT.BORDER);
		textFilter.setToolTipText("type filter text here and press enter");
		textFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent key) {
				// Pressing Enter re-queries the tree; typing alone does not.
				if (key.keyCode == SWT.CR) {
					treeViewer.refresh();
				}
			}
		});
		// Keeps str_Filter in step with every keystroke. The tree is refreshed here only when the
		// text becomes empty, so clearing the box restores the full tree at once, and the clear
		// button shows only while filter text exists.
		textFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				str_Filter = textFilter.getText();
				if (str_Filter.equals("")) {
					treeViewer.refresh();
					btnX.setVisible(false);
				} else
					btnX.setVisible(true);
			}
		});
		textFilter.setFont(new Font(null, "Segoe UI", 9, SWT.BOLD));
		textFilter.addDisposeListener(e -> textFilter.getFont().dispose());
		textFilter.setBackground(new Color(null, 240, 240, 240));
		GridData gd_textFilter = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_textFilter.widthHint = 262;
		textFilter.setLayoutData(gd_textFilter);

		btnSearch = new Button(parent, SWT.NONE);
		btnSearch.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				treeViewer.refresh();
			}
		});
		btnSearch.setToolTipText("search");
		btnSearch.setImage(Activator.getImage("icons/logo16.png"));

		btnX = new Button(parent, SWT.NONE);
		btnX.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnX.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent buttonEvent) {
				// Setting empty text fires the modify listener, which clears str_Filter before the
				// refresh below.
				textFilter.setText("");
				treeViewer.refresh();
				btnX.setVisible(false);
			}
		});
		btnX.setToolTipText("remove filter");
		btnX.setForeground(new Color(null, 255, 69, 0));
		btnX.setImage(Activator.getImage("icons/cross16.png"));

		btnOpenXML = new Button(parent, SWT.NONE);
		btnOpenXML.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent buttonEvent) {
				// The dialog starts in the "Save path" preference, and the folder actually used is
				// written back, so the next open or save starts there.
				store = Activator.getDefault().getPreferenceStore();
				String sInitialDir = store.getString(ssPreferenceConstants.P_LASTSAVEPATH);
				FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.xml" });
				dialog.setFilterPath(sInitialDir);
				dialog.setText("Please select a previously saved Source Sniffer xml file");
				String str_PathResult = dialog.open();
				// The dialog returns null when it is cancelled
				File f_Chosen = str_PathResult == null ? null : new File(str_PathResult);
				// A cancelled dialog and a path that no longer exists both end in the error
				// dialog.
				if (f_Chosen != null && f_Chosen.exists()) {
					store.setValue(ssPreferenceConstants.P_LASTSAVEPATH, dialog.getFilterPath());
					ssInitScriptSniffing(str_PathResult);
					// Cleared only after loading, because ssInitScriptSniffing still used the old
					// values to open a database and build its title. An empty str_SelectedFile
					// then makes the next action treat any project as new and analyse it.
					str_SelectedServer = "";
					str_SelectedFile = "";
				} else
					MessageDialog.openError(getSite().getShell(), "XML file not found", "Function canceled by user");
			}
		});
		btnOpenXML.setToolTipText("Browse for a Source Sniffer-saved xml file");
		btnOpenXML.setImage(Activator.getImage("icons/xml_open16.png"));

		btnSave = new Button(parent, SWT.NONE);
		btnSave.setToolTipText("Save current application to xml");
		btnSave.setImage(Activator.getImage("icons/xml_save16.png"));

		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent buttonEvent) {
				store = Activator.getDefault().getPreferenceStore();
				String sInitialDir = store.getString(ssPreferenceConstants.P_LASTSAVEPATH);
				FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
				dialog.setFilterExtensions(new String[] { "*.xml" });
				dialog.setFilterPath(sInitialDir);

				// Example: server "Srv/Org" becomes "Srv@Org", so the proposed name starts
				// "Srv@Org!!" followed by what ssTools.strMiddleOfString returns for the file
				// path. A local database has an empty server, so its name starts with "!!".
				String tmpServer = str_SelectedServer.replaceAll("/", "@");
				sFile = ssTools.strMiddleOfString(
						tmpServer + "!!" + ssTools.strMiddleOfString(str_SelectedFile, "\\", "", true, false, false),
						"", ".", false, false, false) + ".xml";
				dialog.setFileName(sFile);
				dialog.setText("Please select a previously saved Source Sniffer xml file");
				String str_PathResult = dialog.open();
				// Null means the dialog was cancelled, and then nothing is written.
				if (str_PathResult != null)
					ssSaveXMLToDirectory(str_PathResult);
			}
		});

		lblDatabase = new Label(parent, SWT.NONE);
		GridData gd_lblDatabase = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lblDatabase.widthHint = 445;
		lblDatabase.setLayoutData(gd_lblDatabase);
		lblDatabase.setText("   ");

		tree = new Tree(parent, SWT.BORDER);
		tree.setFont(new Font(null, "Arial", 10, SWT.NORMAL));
		tree.addDisposeListener(e -> tree.getFont().dispose());
		tree.setForeground(new Color(null, 0, 0, 0));
		tree.setBackground(new Color(null, 245, 245, 245));
		tree.setLinesVisible(true);
		tree.setSortDirection(SWT.DOWN);
		GridData gd_tree = new GridData(SWT.LEFT, SWT.FILL, false, true, 2, 1);
		gd_tree.widthHint = 250;
		gd_tree.heightHint = 175;
		tree.setLayoutData(gd_tree);
		// The viewer wraps the tree built above, and its providers are set further down before any
		// input is given.
		treeViewer = new TreeViewer(tree);

		menu_1 = new Menu(tree);
		tree.setMenu(menu_1);

		mntmGetAllReferences = new MenuItem(menu_1, SWT.NONE);
		mntmGetAllReferences.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				// The menu also opens on the tree's empty space, so without a selected item it
				// does nothing; index 0 is the first selected item.
				TreeItem[] clickedTreeItem = treeViewer.getTree().getSelection();
				if (clickedTreeItem.length == 0)
					return;
				Node hoveredNode = (Node) clickedTreeItem[0].getData();

				String str_Name = ssTools.getAttributeByName(hoveredNode, "ss_Name", false, false);
				// Removes ".xsp" from the element's name and puts the result in the filter box.
				// That fires the modify listener, which stores the name in str_Filter before the
				// refresh.
				str_Name = str_Name.replace(".xsp", "");
				textFilter.setText(str_Name);
				treeViewer.refresh();
			}
		});
		mntmGetAllReferences.setImage(Activator.getImage("icons/logo16.png"));
		mntmGetAllReferences.setText("Get all references");

		treeViewer.setLabelProvider(new ssTreeLabelProvider());
		treeViewer.setContentProvider(new ssTreeContentProvider());

		// Double click opens the element in Designer, using the ss_NotesUrl value that
		// ssTools.getLastAttributeByName finds for the node.
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				TreeItem[] clickedTreeItem = treeViewer.getTree().getSelection();
				Node hoveredNode = (Node) clickedTreeItem[0].getData();

				String str_NotesURL = ssTools.getLastAttributeByName(hoveredNode, "ss_NotesUrl");
				// A URL containing "@" loses the "@" segment that strMiddleOfString picks out. The
				// "__", ".nsf" and ".ntf" occurrences are also removed before launching.
				if (str_NotesURL.contains("@")) {
					String tmpStr1 = ssTools.strMiddleOfString(str_NotesURL, "@", "/", false, false, true);
					str_NotesURL = str_NotesURL.replace("@" + tmpStr1, "");
					str_NotesURL = str_NotesURL.replaceAll("__", "");
					str_NotesURL = str_NotesURL.replace(".nsf", "");
					str_NotesURL = str_NotesURL.replace(".ntf", "");
				}
				// An empty URL means the node carried none, so the user gets an error instead of a
				// launch attempt.
				if (!str_NotesURL.equals(""))
					try {
						// A launch failure is shown with its message in a dialog rather than
						// thrown.
						Runtime.getRuntime().exec("designer.exe \"" + str_NotesURL + "\"");
					} catch (IOException e) {
						MessageDialog.openError(getSite().getShell(), "Error while launching Lotus Designer",
								e.getMessage());
					}
				else
					MessageDialog.openError(getSite().getShell(), "Error while launching selected item", "Sorry, no NotesURL property found...");
			}

		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Empty selections are ignored; otherwise the first selected item drives every tab
				// below.
				if (!event.getSelection().isEmpty()) {
					TreeItem[] clickedTreeItem = treeViewer.getTree().getSelection();
					Node hoveredNode = (Node) clickedTreeItem[0].getData();

					String str_SourceCode = ssTools.getAttributeByName(hoveredNode, "ss_SourceCode", false, true);
					String str_Attributes = ssTools.getAttributeByName(hoveredNode, "ss_Attributes", false, true);

					// Source stored with the "<<DECODEBASE64>>" marker is decoded by ssTools
					// before display; any other text is shown unchanged.
					if (str_SourceCode.startsWith("<<DECODEBASE64>>"))
						str_SourceCode = ssTools.getBase64DecodedString(str_SourceCode);
					// Fill statistics table

					tblStatistics.removeAll();
					// A node with its own ss_SourceCodeLineCount shows that value as the current
					// count. Otherwise ssTools.getSourceCodeLineCount is called on the node
					// starting from 0, and the row is labelled as a total.
					String tmpString = ssTools.getAttributeByName(hoveredNode, "ss_SourceCodeLineCount", false, false)
							.trim();

					if (!tmpString.equals("")) {
						TableItem tblStatItem1 = new TableItem(tblStatistics, SWT.NONE);
						tblStatItem1.setText(0, "Current count code lines");
						tblStatItem1.setText(1, tmpString);
					} else {
						TableItem tblStatItem1 = new TableItem(tblStatistics, SWT.NONE);
						tblStatItem1.setText(0, "Total count code lines");
						tblStatItem1.setText(1, String.valueOf(ssTools.getSourceCodeLineCount(hoveredNode, 0L, false)));
					}

					TableItem tblStatItem = new TableItem(tblStatistics, SWT.NONE);
					tblStatItem.setText(0, "Nested design elements");
					// The figure is the number of DOM child nodes of the selected node.
					tblStatItem.setText(1, String.valueOf(hoveredNode.getChildNodes().getLength()));

					// Fill Attributes table
					table.removeAll();
					if (!str_Attributes.equals("")) {
						// ss_Attributes holds one "name,value" pair per CRLF-separated line, so
						// "Form,Main\r\nHidden,no" gives two rows. A non-empty line that does not
						// split into exactly two parts still adds a row, left blank.
						String[] strAtts = str_Attributes.split("\r\n");
						for (String sAtt : strAtts) {
							if (!sAtt.equals("")) {
								TableItem tblItem = new TableItem(table, SWT.NONE);
								String[] subStr = sAtt.split(",");
								if (subStr.length == 2) {
									tblItem.setText(0, subStr[0]);
									tblItem.setText(1, subStr[1]);
								}
							}
						}
					}

					// The source must be in richText before the next two calls, since both work on
					// the widget itself.
					richText.setText(str_SourceCode);

					ssTools.getUnusedVariablesInCode(richText);

					// The filter text is highlighted in green only when there is both source and a
					// filter.
					if (!str_SourceCode.equals("") && !str_Filter.equals(""))
						ssTools.highLightWord(richText, str_Filter,
								treeViewer.getTree().getDisplay().getSystemColor(SWT.COLOR_GREEN));

				}
			}
		});

		actionInputCurrentElement = new Action() {
			@Override
			public void run() {
				// A null server name from the project means a local database and is stored as
				// empty.
				if (designerSelection != null && designerSelection instanceof DesignerDesignElementSelection) {
					String sLastServer = str_SelectedServer;
					if (designerSelection.getSelectedDesignerProject().getServerName() == null) {
						str_SelectedServer = "";
					} else
						str_SelectedServer = designerSelection.getSelectedDesignerProject().getServerName();

					// bOk is true when the project's database name or server differs, ignoring
					// case, from the one analysed last. Picking the same database on the same
					// server again therefore starts nothing.
					boolean bOk = false;
					if (!str_SelectedFile.toLowerCase()
							.equals(designerSelection.getSelectedDesignerProject().getDatabaseName().toLowerCase()))
						bOk = true;
					else if (str_SelectedFile.toLowerCase()
							.equals(designerSelection.getSelectedDesignerProject().getDatabaseName().toLowerCase()))
						if (!sLastServer.toLowerCase().equals(str_SelectedServer.toLowerCase()))
							bOk = true;
					if (bOk) {
						// Stored before the name is built, because sFile is derived from it and is
						// read again when the fresh result is cached.
						str_SelectedFile = designerSelection.getSelectedDesignerProject().getDatabaseName();

						store = Activator.getDefault().getPreferenceStore();

						String tmpServer = str_SelectedServer.replaceAll("/", "@");
						sFile = ssTools.strMiddleOfString(
								tmpServer + "!!"
										+ ssTools.strMiddleOfString(str_SelectedFile, "\\", "", true, false, false),
								"", ".", false, false, false)
								+ ".xml";
						// A cache file in the "Temporary path" folder lets the user reuse the last
						// analysis, and the question shows its last-modified time. Yes loads that
						// file; no, or no cache at all, runs a full analysis by passing an empty
						// path.
						if (ssExistCacheFile(sFile, store)) {
							String sCacheDir = store.getString(ssPreferenceConstants.P_PATH);
							File tmpFile = new File(sCacheDir + "\\" + sFile);
							Date date = new Date(tmpFile.lastModified());
							if (MessageDialog.openQuestion(getSite().getShell(), "Cache " + sFile,
									"Application cache was found (" + date.toString() + ") Use it (=faster)?"))
								ssInitScriptSniffing(sCacheDir + "\\" + sFile);
							else
								ssInitScriptSniffing("");
						} else {
							ssInitScriptSniffing("");
						}
					}
				}
			}
		};

		tabFolder = new TabFolder(parent, SWT.NONE);
		GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gd_tabFolder.widthHint = 528;
		tabFolder.setLayoutData(gd_tabFolder);

		tbtmSourceCode = new TabItem(tabFolder, SWT.NONE);
		tbtmSourceCode.setText("Source code");

		// The tab's control is created with the tab folder as its parent, which is what setControl
		// on a TabItem expects; the same pattern follows for the three tables.
		richText = new StyledText(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmSourceCode.setControl(richText);
		richText.setForeground(treeViewer.getTree().getDisplay().getSystemColor(SWT.COLOR_BLACK));
		richText.setBackground(treeViewer.getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		Menu menu = new Menu(richText);
		richText.setMenu(menu);

		MenuItem mntmFindText = new MenuItem(menu, SWT.NONE);
		mntmFindText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				ssFindDialog dialog = new ssFindDialog(getSite().getShell(), Display.getDefault());
				dialog.open();
			}
		});
		mntmFindText.setImage(Activator.getImage("icons/logo16.png"));
		mntmFindText.setText("Find text");

		tbtmAttributes = new TabItem(tabFolder, SWT.NONE);
		tbtmAttributes.setText("Attributes");

		table = new Table(tabFolder, SWT.FULL_SELECTION | SWT.BORDER);
		tbtmAttributes.setControl(table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		tblclmnAttributeName = new TableColumn(table, SWT.NONE);
		tblclmnAttributeName.setWidth(141);
		tblclmnAttributeName.setText("attribute name");

		tblclmnAttributeValue = new TableColumn(table, SWT.NONE);
		tblclmnAttributeValue.setWidth(100);
		tblclmnAttributeValue.setText("attribute value");

		tbtmUnusedVariables = new TabItem(tabFolder, SWT.NONE);
		tbtmUnusedVariables.setText("Unused variables");

		tblUnusedVariables = new Table(tabFolder, SWT.FULL_SELECTION | SWT.BORDER);
		tbtmUnusedVariables.setControl(tblUnusedVariables);
		tblUnusedVariables.setHeaderVisible(true);
		tblUnusedVariables.setLinesVisible(true);

		tblclmnVariableName = new TableColumn(tblUnusedVariables, SWT.NONE);
		tblclmnVariableName.setWidth(219);
		tblclmnVariableName.setText("variable name");

		tblclmnCount = new TableColumn(tblUnusedVariables, SWT.NONE);
		tblclmnCount.setWidth(123);
		tblclmnCount.setText("count");

		tbtmStatistics = new TabItem(tabFolder, SWT.NONE);
		tbtmStatistics.setText("Statistics");

		tblStatistics = new Table(tabFolder, SWT.FULL_SELECTION | SWT.BORDER);
		tbtmStatistics.setControl(tblStatistics);
		tblStatistics.setHeaderVisible(true);
		tblStatistics.setLinesVisible(true);

		tblclmnData = new TableColumn(tblStatistics, SWT.NONE);
		tblclmnData.setWidth(147);
		tblclmnData.setText("Data");

		tblclmnAnalysis = new TableColumn(tblStatistics, SWT.NONE);
		tblclmnAnalysis.setWidth(126);
		tblclmnAnalysis.setText("Analysis");

		NotesThread.sinitThread();
		try {
			session = NotesFactory.createSession();
		} catch (NotesException e) {
			MessageDialog.openError(getSite().getShell(), "Error while creating Notes session", e.getMessage());
			e.printStackTrace();
		} finally {
			NotesThread.stermThread();
		}

	}

	/**
	 * Loads a design into the tree. A non-empty sXMLfile is parsed and shown at once. An empty one
	 * starts a background analysis of the database named by str_SelectedServer and
	 * str_SelectedFile, and the result reaches the tree later on the UI thread. The Notes thread
	 * is terminated in finally on every path.
	 */
	public void ssInitScriptSniffing(String sXMLfile) {
		try {
			NotesThread.sinitThread();
			session = NotesFactory.createSession();
			xml_DocFactory = DocumentBuilderFactory.newInstance();
			// Parsed xml files must not resolve external entities
			xml_DocFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			xml_DocBuilder = xml_DocFactory.newDocumentBuilder();
			xml_DOMimpl = xml_DocBuilder.getDOMImplementation();

			// Opened even when a file is loaded; only the analysis job uses the handle.
			db_Chosendatabase = session.getDatabase(str_SelectedServer, str_SelectedFile);

			// Example: file "apps\crm.nsf" with an empty server gives "apps\crm.nsf (on local)";
			// on server "Srv/Org" it gives "apps\crm.nsf (Srv/Org)".
			if (str_SelectedServer == null || str_SelectedServer.equals(""))
				sDatabaseTitle = str_SelectedFile + " (on local)";
			else
				sDatabaseTitle = str_SelectedFile + " (" + str_SelectedServer + ")";

			lblDatabase.setVisible(true);
			if (!sXMLfile.equals("")) {
				// If parsing fails, the error dialog below is shown and label and tree keep what
				// they showed. The name is read as a file, not a URI, so a cache path joined with
				// "\\" parses too.
				xml_Inmemory_Doc = xml_DocBuilder.parse(new File(sXMLfile));
				xml_Inmemory_Doc.getDocumentElement().normalize();
				// Set label title
				lblDatabase.setText(ssTools.strMiddleOfString(sXMLfile, "\\", "", true, false, false));
				// Set the chosen root database node
				xml_Database = xml_Inmemory_Doc.getDocumentElement();
				// Populate xml to tree viewer
				ssStartXMLdocPopulateToTree(false);
			} else {
				// Set label title
				lblDatabase.setText(sDatabaseTitle);

				// Create document
				xml_Inmemory_Doc = xml_DOMimpl.createDocument(null, "XMLDOCUMENT", null);
				// Create chosen root database node
				xml_Database = xml_Inmemory_Doc.createElement("DesignName");
				xml_Database.setAttribute("ss_Name", sDatabaseTitle);

				// The job fills this nested node, while xml_Database above it is what the tree
				// shows and what gets saved. That gives a fresh result and a reloaded file the
				// same shape.
				Element xml_DatabaseNest = xml_Inmemory_Doc.createElement("DesignName");
				xml_DatabaseNest.setAttribute("ss_Name", sDatabaseTitle);

				// Append chosen database node to the
				// xml root node
				xml_Database.appendChild(xml_DatabaseNest);

				ssProcessAllFunctionsJob jobProcessAll = new ssProcessAllFunctionsJob(db_Chosendatabase,
						xml_DatabaseNest, xml_Inmemory_Doc);

				// Only a successful job updates the tree. The update goes through asyncExec
				// because the job finishes on a worker thread and SWT widgets may only be touched
				// on the UI thread; passing true caches the result. A failed or cancelled job
				// leaves the tree unchanged.
				jobProcessAll.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						IStatus result = event.getResult();
						if (result.isOK()) {
							Display display = Display.getDefault();
							display.asyncExec(new Runnable() {
								public void run() {
									// Populate the processed design to the tree viewer
									try {
										ssStartXMLdocPopulateToTree(true);
									} catch (FileNotFoundException e) {
										MessageDialog.openError(getSite().getShell(), "File not found",
												e.getMessage());
										e.printStackTrace();
									} catch (TransformerException e) {
										MessageDialog.openError(getSite().getShell(), "Transformer exception",
												e.getMessage());
										e.printStackTrace();
									}

								}
							});
						}
					}
				});

				// Runs as a system job at short priority, and showInDialog shows its progress in a
				// dialog over the view's shell.
				jobProcessAll.setUser(false);
				jobProcessAll.setPriority(Job.SHORT);
				jobProcessAll.schedule();
				PlatformUI.getWorkbench().getProgressService().showInDialog(getSite().getShell(), jobProcessAll);
			}
		} catch (final NotesException e) {
			MessageDialog.openError(getSite().getShell(), "Notes exception", e.getMessage());
			e.printStackTrace();
		} catch (final ParserConfigurationException e) {
			MessageDialog.openError(getSite().getShell(), "ParserConfig exception", e.getMessage());
			e.printStackTrace();
		} catch (final SAXException e) {
			// Parse and read failures are shown like the others; transform failures are only
			// printed.
			MessageDialog.openError(getSite().getShell(), "SAX exception", e.getMessage());
			e.printStackTrace();
		} catch (final IOException e) {
			MessageDialog.openError(getSite().getShell(), "IO exception", e.getMessage());
			e.printStackTrace();
		} catch (final TransformerException e) {
			e.printStackTrace();
		} finally {
			NotesThread.stermThread();
		}

	}

	/**
	 * store must already be set by a handler or the action, since it is read here without a null
	 * check. When bSaveCache is true and a "Temporary path" is configured, xml_Database is written
	 * there under sFile before the viewer receives it as input.
	 */
	public void ssStartXMLdocPopulateToTree(boolean bSaveCache) throws FileNotFoundException, TransformerException {
		String sCacheDir = store.getString(ssPreferenceConstants.P_PATH);
		if (bSaveCache && !sCacheDir.equals(""))
			ssSaveXMLToDirectory(sCacheDir + "\\" + sFile);
		// Tree viewer
		treeViewer.setInput(xml_Database);
		// A plain ViewerSorter orders siblings by their label text.
		treeViewer.setSorter(new ViewerSorter());
	}

	/**
	 * Returns true when sFilename exists in the "Temporary path" folder. The path is joined with a
	 * backslash, so an empty preference checks "\" followed by the name.
	 */
	public boolean ssExistCacheFile(String sFilename, IPreferenceStore store) {
		String sCacheDir = store.getString(ssPreferenceConstants.P_PATH);

		File f_SavePath = new File(sCacheDir + "\\" + sFilename);
		return f_SavePath.exists();
	}

	/**
	 * Serialises only the xml_Database subtree, not the whole document, as indented UTF-16 XML.
	 * Configuration and write errors are printed and shown in an error dialog, not raised.
	 */
	public void ssSaveXMLToDirectory(String sFullFilename) {
		try {
			Source source = new DOMSource(xml_Database);

			File file = new File(sFullFilename);
			Result result = new StreamResult(file);

			// Write the DOM document to the file
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.METHOD, "xml");
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			MessageDialog.openError(getSite().getShell(), "Transformer configuration exception", e.getMessage());
			e.printStackTrace();
		} catch (TransformerException e) {
			MessageDialog.openError(getSite().getShell(), "Transformer exception", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The tree is given focus when the view is activated, so a later click in another part
	 * activates that part again.
	 */
	public void setFocus() {
		tree.setFocus();
	}
}
