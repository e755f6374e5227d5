/*
 * Stand-in for a note collection. The design classes chosen with setSelect* are matched against
 * each note's class attribute and $Flags item; the selection formula is then evaluated on the
 * note's items. The formula language is the part the plug-in passes: @Contains(item; "text") and
 * @Matches(item; "pattern") (* any text, ? one character, {abc} one of them), ! and &.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The evaluator below joins terms only with & and negates them with !. The real formula language
 * also has | (or), parentheses for grouping and comparison operators. Each of these ends up as a
 * NotesException "Formula error" here instead of being evaluated, so a selection formula that uses
 * them builds no collection in this stub.
 */
public class NoteCollection {
	/** A design class: the note class it belongs to, and the $Flags it needs and excludes. */
	enum Design {
		ACTIONS("form", "y", ""), AGENTS("filter", "", "shtm{y"), DATABASE_SCRIPT("filter", "t", ""),
		FOLDERS("view", "F", ""), FORMS("form", "", "UWyg=|:"), MISC_FORMAT("form", "g|:", ""),
		MISC_INDEX("view", "G^", ""), NAVIGATORS("view", "G", ""), OUTLINES("filter", "m", ""),
		PAGES("form", "W", ""), SCRIPT_LIBRARIES("filter", "sh{", ""), SHARED_FIELDS("field", "", ""),
		STYLESHEETS("form", "=", ""), SUBFORMS("form", "U", ""), VIEWS("view", "", "FG^");

		final String noteClass, anyOf, noneOf;

		Design(String noteClass, String anyOf, String noneOf) {
			this.noteClass = noteClass;
			this.anyOf = anyOf;
			this.noneOf = noneOf;
		}

		boolean matches(Document doc) throws NotesException {
			String flags = doc.getItemValueString("$Flags");
			if (!doc.note.getAttribute("class").equals(noteClass))
				return false;
			for (char c : noneOf.toCharArray())
				if (flags.indexOf(c) >= 0)
					return false;
			if (anyOf.isEmpty())
				return true;
			for (char c : anyOf.toCharArray())
				if (flags.indexOf(c) >= 0)
					return true;
			return false;
		}
	}

	private final Database db;
	private final Set<Design> selected = EnumSet.noneOf(Design.class);
	private boolean documents;
	private String formula = "";
	private final List<String> ids = new ArrayList<String>();

	NoteCollection(Database db, boolean selectAll) {
		this.db = db;
		documents = selectAll;
		selectAllDesignElements(selectAll);
	}

	public void buildCollection() throws NotesException {
		NotesThread.checkThread();
		ids.clear();
		for (org.w3c.dom.Element note : db.notes) {
			Document doc = new Document(db, note);
			boolean design = false;
			for (Design d : selected)
				design |= d.matches(doc);
			boolean data = documents && note.getAttribute("class").equals("document");
			if ((design || data) && (formula.trim().isEmpty() || new Formula(formula, doc).evaluate()))
				ids.add(note.getAttribute("noteid"));
		}
	}

	public int getCount() {
		return ids.size();
	}

	public String getFirstNoteID() {
		return ids.isEmpty() ? "" : ids.get(0);
	}

	public String getNextNoteID(String noteId) {
		int i = ids.indexOf(noteId);
		return i < 0 || i + 1 >= ids.size() ? "" : ids.get(i + 1);
	}

	public void setSelectionFormula(String formula) {
		this.formula = formula;
	}

	public void setSelectDocuments(boolean flag) {
		documents = flag;
	}

	public void selectAllDesignElements(boolean flag) {
		if (flag)
			selected.addAll(EnumSet.allOf(Design.class));
		else
			selected.clear();
	}

	private void select(Design d, boolean flag) {
		if (flag)
			selected.add(d);
		else
			selected.remove(d);
	}

	public void setSelectActions(boolean flag) { select(Design.ACTIONS, flag); }
	public void setSelectAgents(boolean flag) { select(Design.AGENTS, flag); }
	public void setSelectDatabaseScript(boolean flag) { select(Design.DATABASE_SCRIPT, flag); }
	public void setSelectFolders(boolean flag) { select(Design.FOLDERS, flag); }
	public void setSelectForms(boolean flag) { select(Design.FORMS, flag); }
	public void setSelectMiscFormatElements(boolean flag) { select(Design.MISC_FORMAT, flag); }
	public void setSelectMiscIndexElements(boolean flag) { select(Design.MISC_INDEX, flag); }
	public void setSelectNavigators(boolean flag) { select(Design.NAVIGATORS, flag); }
	public void setSelectOutlines(boolean flag) { select(Design.OUTLINES, flag); }
	public void setSelectPages(boolean flag) { select(Design.PAGES, flag); }
	public void setSelectScriptLibraries(boolean flag) { select(Design.SCRIPT_LIBRARIES, flag); }
	public void setSelectSharedFields(boolean flag) { select(Design.SHARED_FIELDS, flag); }
	public void setSelectStylesheetResources(boolean flag) { select(Design.STYLESHEETS, flag); }
	public void setSelectSubforms(boolean flag) { select(Design.SUBFORMS, flag); }
	public void setSelectViews(boolean flag) { select(Design.VIEWS, flag); }

	/** Recursive-descent evaluation of a selection formula against one note. */
	static class Formula {
		private final String src;
		private final Document doc;
		private int pos;

		Formula(String src, Document doc) {
			this.src = src;
			this.doc = doc;
		}

		boolean evaluate() throws NotesException {
			boolean result = term();
			while (peek() == '&') {
				pos++;
				result &= term();
			}
			if (peek() != 0)
				throw new NotesException("Formula error at " + pos + ": " + src);
			return result;
		}

		private boolean term() throws NotesException {
			if (peek() == '!') {
				pos++;
				return !term();
			}
			int start = pos;
			while (pos < src.length() && src.charAt(pos) != '(')
				pos++;
			String function = src.substring(start, pos).trim();
			expect('(');
			int semi = src.indexOf(';', pos);
			if (semi < 0)
				throw new NotesException("Formula error: ; expected in " + src);
			String value = doc.getItemValueString(src.substring(pos, semi).trim());
			pos = semi + 1;
			expect('"');
			int close = src.indexOf('"', pos);
			if (close < 0)
				throw new NotesException("Formula error: unclosed string in " + src);
			String arg = src.substring(pos, close);
			pos = close + 1;
			expect(')');
			if (function.equalsIgnoreCase("@Contains"))
				return value.contains(arg);
			if (function.equalsIgnoreCase("@Matches"))
				return Pattern.matches(toRegex(arg), value);
			throw new NotesException("Formula error: unknown function " + function);
		}

		private static String toRegex(String pattern) {
			StringBuilder re = new StringBuilder();
			for (char c : pattern.toCharArray()) {
				if (c == '*')
					re.append(".*");
				else if (c == '?')
					re.append('.');
				else if (c == '{')
					re.append('[');
				else if (c == '}')
					re.append(']');
				else
					re.append(Pattern.quote(String.valueOf(c)));
			}
			return re.toString();
		}

		private char peek() {
			while (pos < src.length() && src.charAt(pos) == ' ')
				pos++;
			return pos < src.length() ? src.charAt(pos) : 0;
		}

		private void expect(char c) throws NotesException {
			if (peek() != c)
				throw new NotesException("Formula error: " + c + " expected at " + pos + " in " + src);
			pos++;
		}
	}
}
