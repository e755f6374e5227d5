/* Stand-in for a client session: opens the DXL databases of its data directory. */
package lotus.domino;

import java.io.File;

public class Session {
	private final File dataDir;

	Session(File dataDir) {
		this.dataDir = dataDir;
	}

	public Database getDatabase(String server, String file) throws NotesException {
		File f = new File(dataDir, file.replace('\\', '/'));
		if (!f.isFile())
			throw new NotesException("File does not exist: " + file);
		return new Database(server == null ? "" : server, file, f);
	}

	public DxlExporter createDxlExporter() {
		return new DxlExporter();
	}
}
