/*
 * Checks ssTools.strMiddleOfString, which cuts the text between a start marker and an end marker
 * under three flags.
 */
package org.garvovo.sourcesniffer.tests;

import static org.junit.Assert.assertEquals;

import org.garvovo.sourcesniffer.ssTools;
import org.junit.Test;

public class ToolsTest {

	@Test
	public void strMiddleOfStringCutsBetweenMarkers() {
		// After "The," up to the next "," gives "lazy". An empty start marker cuts from the
		// beginning of the string.
		assertEquals("lazy", ssTools.strMiddleOfString("The,lazy,dog,has played!", "The,", ",", false, false, false));
		assertEquals("The lazy", ssTools.strMiddleOfString("The lazy, dog, has played!", "", ",", false, false, false));
		// With the first flag true, the text after the last backslash is kept, and an empty end
		// marker runs to the end.
		assertEquals("crm.nsf", ssTools.strMiddleOfString("apps\\sub\\crm.nsf", "\\", "", true, false, false));
		// Markers match regardless of case, while the returned text keeps its own case.
		assertEquals("LAZY", ssTools.strMiddleOfString("the LAZY dog", "The ", " DOG", false, false, false));
	}

	@Test
	public void missingStartMarkerGivesEmptyOnlyWhenAsked() {
		// With the last flag true, a missing start marker yields an empty string; with it false,
		// the whole input comes back.
		assertEquals("", ssTools.strMiddleOfString("no marker here", "@", "/", false, false, true));
		assertEquals("no marker here", ssTools.strMiddleOfString("no marker here", "@", "", false, false, false));
	}
}
