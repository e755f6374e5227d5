/*
 * Stand-in for a database: a DXL file whose root <database> holds one <note> per design note,
 * with a noteid and a class attribute and $TITLE, $Flags and $FlagsExt items. Without a file it
 * is a database that could not be opened.
 */
package lotus.domino;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Database {
	final String server, fileName;
	final List<Element> notes = new ArrayList<Element>();
	private final boolean open;

	Database(String server, String fileName, File file) throws NotesException {
		this.server = server;
		this.fileName = fileName;
		open = file != null;
		if (!open)
			return;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList list = factory.newDocumentBuilder().parse(file).getDocumentElement().getElementsByTagName("note");
			for (int i = 0; i < list.getLength(); i++)
				notes.add((Element) list.item(i));
		} catch (Exception e) {
			throw new NotesException("Database could not be read: " + e.getMessage());
		}
	}

	private void checkOpen() throws NotesException {
		NotesThread.checkThread();
		if (!open)
			throw new NotesException("Database has not been opened yet");
	}

	public NoteCollection createNoteCollection(boolean selectAll) throws NotesException {
		checkOpen();
		return new NoteCollection(this, selectAll);
	}

	public Document getDocumentByID(String noteId) throws NotesException {
		checkOpen();
		for (Element note : notes)
			if (note.getAttribute("noteid").equalsIgnoreCase(noteId))
				return new Document(this, note);
		throw new NotesException("Invalid or nonexistent document: " + noteId);
	}
}
