/* Stand-in for a client session: opens the DXL databases of its data directory. */
package lotus.domino;

import java.io.File;

public class Session {
	private final File dataDir;

	Session(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Without a database file of that name (the empty name included) the database is not open. */
	public Database getDatabase(String server, String file) throws NotesException {
		NotesThread.checkThread();
		File f = new File(dataDir, file.replace('\\', '/'));
		return new Database(server == null ? "" : server, file, f.isFile() ? f : null);
	}

	public DxlExporter createDxlExporter() {
		return new DxlExporter();
	}
}
