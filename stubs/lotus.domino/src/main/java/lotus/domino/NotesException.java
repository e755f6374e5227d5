/* Stand-in for the database client API's exception: carries the error text. */
package lotus.domino;

public class NotesException extends Exception {
	private static final long serialVersionUID = 1L;
	public String text;

	public NotesException(String text) {
		super(text);
		this.text = text;
	}
}
