/* Stand-in for the DXL exporter: writes the DXL of the note it is given, as stored in the file. */
package lotus.domino;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class DxlExporter {
	private boolean outputDoctype = true;
	private boolean recycled;

	public void setOutputDOCTYPE(boolean flag) {
		outputDoctype = flag;
	}

	/** Notes are kept in note format in the stand-in's files, so there is nothing to convert. */
	public void setForceNoteFormat(boolean flag) {
	}

	/** Releases the exporter: it exports nothing afterwards. */
	public void recycle() {
		recycled = true;
	}

	public String exportDxl(Document doc) throws NotesException {
		NotesThread.checkThread();
		if (recycled)
			throw new NotesException("Object has been removed or recycled");
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc.note), new StreamResult(out));
			return "<?xml version='1.0'?>\n" + (outputDoctype ? "<!DOCTYPE note SYSTEM 'xmlschemas/domino.dtd'>\n" : "") + out;
		} catch (Exception e) {
			throw new NotesException("DXL export failed: " + e.getMessage());
		}
	}
}
