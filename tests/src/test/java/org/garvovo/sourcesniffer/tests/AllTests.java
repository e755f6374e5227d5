package org.garvovo.sourcesniffer.tests;

import org.junit.runner.RunWith;

/** The one class surefire runs: every *Test class, inside the workbench. */
@RunWith(WorkbenchRunner.class)
public class AllTests {
}
