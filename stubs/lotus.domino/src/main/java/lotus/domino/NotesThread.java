/* Stand-in for the client API's thread set-up: the stand-in needs no per-thread state. */
package lotus.domino;

public class NotesThread {
	public static void sinitThread() {
	}

	public static void stermThread() {
	}
}
