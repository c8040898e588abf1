/*
 * Checks two rules without starting the launcher: how VersionNo orders version strings, and the
 * line layout that IFXFESimpleFormatter produces.
 */
package com.zalrilio.AutoUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class RulesTest {
	private static int compare(String a, String b) {
		// signum turns any compareTo result into -1, 0 or 1 for the assertions.
		return Integer.signum(new VersionNo(a).compareTo(new VersionNo(b)));
	}

	@Test
	public void versionsCompareNumericallyPartByPart() {
		// Parts compare as numbers: 9 is below 10, and an extra trailing part ranks higher even
		// when it is 0.
		assertEquals(-1, compare("1.9", "1.10"));
		assertEquals(1, compare("1.2.0", "1.2"));
		assertEquals(-1, compare("1.2", "1.2.0"));
		// The test expects 1.2b to compare equal to 1.0 and to print as 1.0.
		assertEquals(0, compare("1.2b", "1.0"));
		assertEquals("1.0", new VersionNo("1.2b").toString());
	}

	@Test
	public void logLinesJoinTheFieldsAndCarryTheStackTrace() {
		LogRecord r = new LogRecord(Level.WARNING, "Cannot download {0}");
		r.setParameters(new Object[] { "App.jar" });
		r.setLoggerName("AutoUpdate");
		r.setThrown(new IOException("gone"));
		String line = new IFXFESimpleFormatter(" | ").format(r);
		// \R accepts any line break, so the platform's separator matches.
		assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\| WARNING \\| AutoUpdate \\| Cannot download App.jar\\R"
				+ "java.io.IOException: gone\\R\\tat (?s).*"));
	}
}
