/* Stand-in for a note of a DXL database. */
package lotus.domino;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Document {
	final Database database;
	final Element note;
	private boolean recycled;

	Document(Database database, Element note) {
		this.database = database;
		this.note = note;
	}

	/** Releases the document: it refuses any later use. */
	public void recycle() {
		recycled = true;
	}

	private void checkRecycled() throws NotesException {
		if (recycled)
			throw new NotesException("Object has been removed or recycled");
	}

	/** Text of the first item of that name, "" when the note has none. */
	public String getItemValueString(String name) throws NotesException {
		checkRecycled();
		NodeList items = note.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			if (item.getAttribute("name").equalsIgnoreCase(name))
				return item.getTextContent().trim();
		}
		return "";
	}

	/** notes://server/file/noteid, the server empty for the local data directory. */
	public String getNotesURL() throws NotesException {
		checkRecycled();
		return "notes://" + database.server + "/" + database.fileName.replace('\\', '/') + "/" + note.getAttribute("noteid");
	}
}
