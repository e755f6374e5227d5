/*
 * Stand-in for a database: a DXL file whose root <database> holds one <note> per design note,
 * with a noteid and a class attribute and $TITLE, $Flags and $FlagsExt items.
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

	Database(String server, String fileName, File file) throws NotesException {
		this.server = server;
		this.fileName = fileName;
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

	public NoteCollection createNoteCollection(boolean selectAll) {
		return new NoteCollection(this, selectAll);
	}

	public Document getDocumentByID(String noteId) throws NotesException {
		for (Element note : notes)
			if (note.getAttribute("noteid").equalsIgnoreCase(noteId))
				return new Document(this, note);
		throw new NotesException("Invalid or nonexistent document: " + noteId);
	}
}
