/*
 * Stand-in for the client API's session factory. The only "server" is the data directory named by
 * the system property notes.data.dir; its databases are DXL files.
 */
package lotus.domino;

import java.io.File;

public class NotesFactory {
	public static final String DATA_DIR = "notes.data.dir";

	public static Session createSession() throws NotesException {
		NotesThread.checkThread();
		String dir = System.getProperty(DATA_DIR);
		if (dir == null || !new File(dir).isDirectory())
			throw new NotesException("Notes data directory not found: set " + DATA_DIR);
		return new Session(new File(dir));
	}
}
