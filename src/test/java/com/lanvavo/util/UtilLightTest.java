/*
 * Tests UtilLight's log-folder scan and small helpers. The first test writes an init error file
 * and a crash dump one byte over 1 MiB, reads them back as a short preview and a size refusal,
 * then scans again with removal. The second checks versions read from two classes' packaging, the
 * stack text format and blank detection.
 */
package com.lanvavo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.Test;

public class UtilLightTest {

  @Test
  public void initErrorsAndCrashDumpsAreReadCutAndRemoved() throws Exception {
    // Off macOS the log folder is the current one: target/install here.
    Path initErrors = UtilLight.getLogFilePath("LanvavoInitErrors.txt");
    Path crashDump = UtilLight.getLogFilePath("hs_err_pid42.log");
    Files.write(initErrors, "init failed".getBytes());
    Files.write(crashDump, new byte[1024 * 1024 + 1]);
    try {
      Map<String, String> errors = new HashMap<>();
      // Keyed by each entry's type. With false, 5 and 4, the 11-character "init failed" comes back
      // as its first four characters plus "...".
      for (String[] error : UtilLight.checkForInitErrorsAndCrashDumps(false, 5, 4)) {
        errors.put(error[0], error[1]);
      }
      Map<String, String> expected = new HashMap<>();
      expected.put("Init error", "init...");
      expected.put("JVM Crash", "File is too big. Size = 1048577");
      assertEquals(expected, errors);

      // With true and 1, one entry comes back and exactly one of the two files is gone.
      List<String[]> removed = UtilLight.checkForInitErrorsAndCrashDumps(true, 1);
      assertEquals(1, removed.size());
      assertEquals(1, (Files.exists(initErrors) ? 1 : 0) + (Files.exists(crashDump) ? 1 : 0));
    } finally {
      Files.deleteIfExists(initErrors);
      Files.deleteIfExists(crashDump);
    }
  }

  @Test
  public void versionNumberAndStackText() {
    assertEquals("3.9.9", UtilLight.getVersionNumber(DefaultArtifactVersion.class));
    assertEquals("1.1.0-SNAPSHOT", UtilLight.getVersionNumber(UtilLight.class));

    StringBuilder text = new StringBuilder();
    UtilLight.addStackTraceElementsToStringBuilder(text, new StackTraceElement[]{new StackTraceElement("A", "b", "A.java", 1)});
    // Each element gets a leading space and a newline, and one more newline ends the block.
    assertEquals(" A.b(A.java:1)\n\n", text.toString());
    assertTrue(UtilLight.isNullOrBlank(" "));
    assertFalse(UtilLight.isNullOrBlank("a"));
  }
}
