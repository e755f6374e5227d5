/*
 * Stand-in for the client API's thread set-up: counts sinitThread and stermThread per thread. The
 * other stand-in classes refuse to work on a thread whose count is zero, as the client does on a
 * thread that is not initialised for Notes.
 */
package lotus.domino;

public class NotesThread {
	private static final ThreadLocal<int[]> initCount = ThreadLocal.withInitial(() -> new int[1]);

	public static void sinitThread() {
		initCount.get()[0]++;
	}

	public static void stermThread() {
		if (initCount.get()[0] > 0)
			initCount.get()[0]--;
	}

	static void checkThread() throws NotesException {
		if (initCount.get()[0] == 0)
			throw new NotesException("Notes is not initialised on this thread");
	}
}
