/*
 * Checks that VersionUtil compares version parts as numbers, so 1.10.0 is newer than 1.9.0. It
 * also checks that null and empty versions count as equal, that SNAPSHOT marks a debug version,
 * and that prefixed jar names sort oldest first, with the shorter 1.2 placed before both.
 */
package com.lanvavo.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VersionUtilTest {

    @Test
    public void versionsCompareNumericallyAndJarsSortOldestFirst() {
        assertTrue(VersionUtil.compareVersionNumber("1.10.0", "1.9.0") > 0);
        assertFalse(VersionUtil.firstVersionIsNewerOrEqual("1.9.0", "1.10.0"));
        assertEquals(0, VersionUtil.compareVersionNumber(null, ""));
        assertTrue(VersionUtil.isDebugVersion("1.1.0-SNAPSHOT"));

        List<Path> jars = new ArrayList<>(Arrays.asList(Paths.get("App-1.10.0.jar"), Paths.get("App-1.9.0.jar"), Paths.get("App-1.2.jar")));
        VersionUtil.sortByVersionNumber(jars, "App");
        assertEquals(Arrays.asList(Paths.get("App-1.2.jar"), Paths.get("App-1.9.0.jar"), Paths.get("App-1.10.0.jar")), jars);
        // The version is the file name after the given prefix, whatever folder the file is in.
        assertEquals("1.10.0", VersionUtil.getVersionNumberFromPath(Paths.get("folder/App-1.10.0.jar"), "App"));
    }
}
