/*
 * Opens a small window with a logo, a text field and Find/Close buttons that searches the shared
 * rich-text source panel ssMainWindow.richText for the entered text. Each search, from Enter or
 * from the Find button, hands the last returned position back to ssTools.scrollToFirstText, so
 * repeated searches step through successive matches. open() builds the widgets and then runs its
 * own event loop, so it returns only after the window is disposed.
 */
package org.garvovo.sourcesniffer.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.garvovo.sourcesniffer.Activator;
import org.garvovo.sourcesniffer.ssTools;

/**
 * Finds a given text in the Source-Panel, starting after the previous match.
 * 
 */
public class ssFindDialog extends Dialog {

	private Text text;
	private Display display;
	/**
	 * Start position for the next search: it begins at 0, is replaced by each result of
	 * scrollToFirstText, and persists between searches for the life of this dialog object.
	 */
	private int i_Searchfrom=0;
	private Button btnFind;

	/**
	 * constructor: store style and display
	 * @param parent the parent shell
	 * @param display the display to use
	 */
	public ssFindDialog(Shell parent, Display display) {
		super (parent, SWT.DIALOG_TRIM);
		this.display=display;
	}
	
	/**
	 * Main method to create and run the Dialog, with a canvas containing
	 * Source Sniffer logo, an edit-field and 2 buttons
	 * (Find next & Close).
	 * 
	 */
	public void open() {
		Shell shell = new Shell(display, SWT.DIALOG_TRIM);
		shell.setBackground(new Color(null, 255, 255, 255));
		shell.setMinimumSize(new Point(400, 150));
		shell.setSize(418, 150);
		shell.setText("Find text");
		shell.pack();

		// The shell is clipped to a 418 by 150 rectangle at its origin, so nothing outside that
		// area is shown.
		final Region region = new Region ();
		int rec_width=418, rec_height=150;
		final Rectangle rectangle = new Rectangle (0, 0, rec_width, rec_height);
		region.add (rectangle);
		shell.setRegion (region);

		// center the dialog on the display
		int height=display.getBounds().height-rec_height;
		int width=display.getBounds().width-rec_width;
		// Centers the 418 by 150 window; for example, on a 1920 by 1080 display it is placed at
		// (751, 465).
		shell.setLocation(width/2, height/2);

		shell.setLayout(new GridLayout(3, false));
		
		// In the three-column grid the canvas spans two rows of the first column. Row one holds
		// the canvas, the text field and Find; row two holds the canvas, a blank label and Close.
		Canvas canvas = new Canvas(shell, SWT.NONE);
		GridData gd_canvas = new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 2);
		gd_canvas.heightHint = 106;
		gd_canvas.widthHint = 101;
		canvas.setLayoutData(gd_canvas);
		canvas.setToolTipText("developed by Alex Example");
		canvas.setBackgroundImage(Activator.getImage("icons/logo-source-sniffer-DEF.jpg"));
		
		text = new Text(shell, SWT.BORDER);
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent key) {
				// Enter runs the same search as the Find button and also moves focus to that
				// button.
				if(key.keyCode==SWT.CR) {
					// Enter catched
					// move focus to "Find next"
					btnFind.setFocus();
					// An empty search text skips the search and leaves the start position
					// unchanged.
					if(!text.getText().equals("")) {
						i_Searchfrom=ssTools.scrollToFirstText(
								ssMainWindow.richText, 
								text.getText(), 
								i_Searchfrom);
					}
				}
			}
		});
		GridData gd_text = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1);
		gd_text.widthHint = 179;
		text.setLayoutData(gd_text);
		
		// Button "Find next"
		btnFind = new Button(shell, SWT.NONE);
		btnFind.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if(!text.getText().equals("")) {
					i_Searchfrom=ssTools.scrollToFirstText(
							ssMainWindow.richText, 
							text.getText(), 
							i_Searchfrom);
				}
			}
		});
		btnFind.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		btnFind.setText("Find (next)");

		// Placeholder that fills the middle column of the second row, so Close lines up under
		// Find.
		new Label(shell, SWT.NONE);
		// button "close"
		Button btnClose = new Button(shell, SWT.NONE);
		btnClose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		btnClose.setText("Close");

		// Start the Shell and run its event loop
		shell.open();
		// The loop dispatches events on the parent shell's display until Close disposes the
		// window.
		display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		region.dispose();
	}
}
