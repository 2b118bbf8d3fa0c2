/*
 * Finds init error and JVM crash files in the platform's log folder and returns each one as a
 * description paired with at most a capped length of its text, deleting the files if asked.
 * checkForInitErrorsAndCrashDumps maps file name fragments to descriptions; readLogFiles lists the
 * folder from getLogFilesRootFolderPath and uses findStringContaining to match each name to a
 * fragment. Small string, stack trace and version helpers sit alongside.
 */
package com.lanvavo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UtilLight {
  private static final int KILO_BYTE = 1024;
  /**
   * Default cap on how much content is read; files larger than this are never read, whatever cap
   * is passed.
   */
  private static final int MEGA_BYTE = 1024 * KILO_BYTE;

  public static List<String[]> checkForInitErrorsAndCrashDumps(boolean remove, int maxErrors) throws IOException {
    return checkForInitErrorsAndCrashDumps(remove, maxErrors, MEGA_BYTE);
  }

  public static List<String[]> checkForInitErrorsAndCrashDumps(boolean remove, int maxErrors, int maxErrorLength) throws IOException {
    // File name fragment -> error description.
    HashMap<String, String> potentialErrors = new HashMap<>(2);
    potentialErrors.put("InitErrors", "Init error");
    potentialErrors.put("hs_err_pid", "JVM Crash");
    return readLogFiles(potentialErrors, remove, maxErrors, maxErrorLength);
  }

  public static Path getLogFilePath(String filename) {
    return getLogFilesRootFolderPath().resolve(filename).toAbsolutePath();
  }

  public static Path getLogFilesRootFolderPath() {
    // On macOS the per-user log folder is used when it exists; otherwise the system-wide path is
    // returned without checking it exists.
    if (PlatformLight.isMacOSX()) {
      Path userLogPath = Paths.get(System.getProperty("user.home") + "/Library/Logs/Lanvavo");

      if (Files.exists(userLogPath)) {
        return userLogPath;
      } else {
        return Paths.get("/Library/Logs/Lanvavo");
      }
    } else {
      return getCurrentWorkingDirectoryPath();
    }
  }

  public static Path getCurrentWorkingDirectoryPath() {
    // An empty path made absolute resolves to the directory the JVM was started in.
    return Paths.get("").toAbsolutePath();
  }

  /**
   * A folder that cannot be listed yields an empty list. File.listFiles guarantees no order, so
   * when maxErrors is hit, which files are reported is not fixed.
   */
  private static List<String[]> readLogFiles(HashMap<String, String> potentialErrors, boolean remove, int maxErrors, int maxErrorLength) throws IOException {
    List<String[]> result = new ArrayList<>();
    ArrayList<String> potentialErrorFilenameMatches = new ArrayList<>(potentialErrors.keySet());
    String logRootFolderPathName = getLogFilesRootFolderPath().toString();

    File[] filesInWorkingDirectory = new File(logRootFolderPathName).listFiles();

    if (filesInWorkingDirectory != null) {
      int submittedErrors = 0;

      for (File fileInWorkingDirectory : filesInWorkingDirectory) {
        if (!fileInWorkingDirectory.isDirectory()) {
          String matchKey = findStringContaining(fileInWorkingDirectory.getName(), potentialErrorFilenameMatches);

          // An empty string from findStringContaining means no fragment matched.
          if (!isNullOrBlank(matchKey)) {
            Path errorPath = fileInWorkingDirectory.toPath();
            long fileSize = fileInWorkingDirectory.length();
            String errorDescription = potentialErrors.get(matchKey);
            String errorContent;

            if (fileSize <= MEGA_BYTE) {
              // The int cast cannot overflow because fileSize is at most MEGA_BYTE. Example: for a
              // 5000-byte file with maxErrorLength 1000, 1000 chars are requested and "..." is
              // appended.
              int length = Math.min((int) fileSize, maxErrorLength);

              try (BufferedReader reader = new BufferedReader(new FileReader(fileInWorkingDirectory))) {
                char[] chars = new char[length];
                // A read may return fewer chars than requested; -1 at end of file is clamped to 0,
                // so an empty file gives an empty string.
                errorContent = new String(chars, 0, Math.max(reader.read(chars, 0, length), 0));
                if (fileSize > maxErrorLength) {
                  errorContent += "...";
                }
              }
            } else {
              errorContent = "File is too big. Size = " + fileSize;
            }

            // Deletion follows the size check, so oversized files are also removed even though
            // their content was never read.
            if (remove) {
              Files.delete(errorPath);
            }
            result.add(new String[]{errorDescription, errorContent});
            submittedErrors++;

            // The check runs after adding, so a maxErrors of 0 or less still returns the first
            // match.
            if (submittedErrors >= maxErrors) {
              return result;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns the first list entry found anywhere in pathString, for example hs_err_pid in
   * hs_err_pid1234.log, or an empty string when nothing matches or pathString is null or empty.
   */
  private static String findStringContaining(String pathString, List<String> pathContainsList) {
    if (isNullOrEmpty(pathString)) {
      return "";
    }

    for (String pathContainsString : pathContainsList) {
      if (!isNullOrEmpty(pathContainsString) && pathString.indexOf(pathContainsString, 0) > -1) {
        return pathContainsString;
      }
    }
    return "";
  }

  public static boolean isNullOrBlank(String string) {
    return string == null || string.trim().equals("");
  }

  private static boolean isNullOrEmpty(String string) {
    return string == null || string.length() == 0;
  }

  /**
   * Each frame goes on its own line after a leading space, followed by one blank line; a null or
   * empty array appends nothing.
   */
  public static void addStackTraceElementsToStringBuilder(StringBuilder stringBuilder, StackTraceElement[] stackTraceElements) {
    if (stackTraceElements == null || stackTraceElements.length == 0) {
      return;
    }

    for (StackTraceElement stackTraceElement : stackTraceElements) {
      stringBuilder.append(' ').append(stackTraceElement).append('\n');
    }
    stringBuilder.append('\n');
  }

  /**
   * Reads the implementation version from the package's jar manifest and falls back to a fixed
   * string when it is absent or empty.
   */
  public static String getVersionNumber(Class clazz) {
    String version = clazz.getPackage().getImplementationVersion();
    if (version == null || version.length() == 0)  {
      version = "1.1.0-SNAPSHOT"; // fallback when no implementation version is set
    }
    return version;
  }

}
