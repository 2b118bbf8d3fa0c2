/*
 * Compares and sorts version strings using Maven artifact version ordering. File-based helpers
 * pull a version out of a file name by dropping its extension and a "prefix-" marker, and the sort
 * applies the comparison to those extracted versions.
 */
package com.lanvavo.version;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class VersionUtil {

    private final static String debugVersionNumber = "1.1.0-SNAPSHOT";

    public static boolean isDebugVersion(String version) {
        // Exact string match only; a null version throws NullPointerException.
        return version.equals(debugVersionNumber);
    }

    public static boolean firstVersionIsNewerOrEqual(String firstVersion, String secondVersion) {
        return compareVersionNumber(firstVersion, secondVersion) >= 0;
    }

    public static int compareVersionNumber(String firstVersion, String secondVersion) {
        // Null inputs are compared as the empty version instead of failing.
        if (firstVersion == null) {
            firstVersion = "";
        }

        if (secondVersion == null) {
            secondVersion = "";
        }

        DefaultArtifactVersion firstArtifactVersion = new DefaultArtifactVersion(firstVersion);
        DefaultArtifactVersion secondArtifactVersion = new DefaultArtifactVersion(secondVersion);
        // Maven ordering is numeric per part, so "1.10" is newer than "1.9", and "1.1.0-SNAPSHOT"
        // sorts before "1.1.0".
        return firstArtifactVersion.compareTo(secondArtifactVersion);
    }

    public static void sortByVersionNumber(List<Path> pendingUpdateFiles, final String fileNamePrefix) {
        // Sorts the list in place, oldest version first.
        Collections.sort(pendingUpdateFiles, new Comparator<Path>() {
            @Override
            public int compare(Path o1, Path o2) {
                String firstVersion = getVersionNumberFromPath(o1, fileNamePrefix);
                String secondVersion = getVersionNumberFromPath(o2, fileNamePrefix);

                return compareVersionNumber(firstVersion, secondVersion);
            }
        });
    }

    public static String getVersionNumberFromPath(Path path, String fileNamePrefix) {
        String fileName = path.getFileName().toString();

        fileName = getNameWithoutExtension(fileName);
        // For prefix "app", "app-1.2.0.jar" becomes "app-1.2.0" and then "1.2.0"; replace removes
        // every occurrence of "app-", not only a leading one.
        fileName = fileName.replace(fileNamePrefix + "-", "");

        return fileName;
    }

    private static String getNameWithoutExtension(String file) {
        String fileName = new File(file).getName();
        // Only the last extension is removed: "a.tar.gz" gives "a.tar".
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex == -1) ? fileName : fileName.substring(0, dotIndex);
    }
}
