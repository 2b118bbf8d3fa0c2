/*
 * Detects the host system from the os.name property and holds the user-level and system-level
 * macOS Application Support paths.
 */
package com.lanvavo.util;

import java.nio.file.Path;
import java.nio.file.Paths;

public class PlatformLight {
  /**
   * Built once at class load from user.home, so a later change to that property does not move it.
   */
  public static final Path OSX_APPLICATION_WRITEABLE_USER_PATH = Paths.get(System.getProperty("user.home") + "/Library/Application Support/Lanvavo");
  public static final Path OSX_APPLICATION_WRITEABLE_PATH = Paths.get("/Library/Application Support/Lanvavo");

  public static boolean isMacOSX() {
    return System.getProperty("os.name").startsWith("Mac OS X");
  }

  public static boolean isWindows() {
    return System.getProperty("os.name").startsWith("Windows");
  }
}
