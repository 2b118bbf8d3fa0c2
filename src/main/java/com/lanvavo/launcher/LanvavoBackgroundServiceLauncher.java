/*
 * Starts the background service through the shared launcher by passing its jar name prefix,
 * starter class and arguments. It stops the service through the same launcher, which then ends the
 * process.
 */
package com.lanvavo.launcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class LanvavoBackgroundServiceLauncher {
  public static void main(String[] args) throws IOException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    LanvavoLauncher.launch("LanvavoBackgroundService", "com.lanvavo.ui.BackgroundServiceStarter", args);
  }

  public static void stop() {
    LanvavoLauncher.stop("com.lanvavo.ui.BackgroundServiceStarter");
  }

  /**
   * Ignores its arguments and returns a fixed value.
   */
  public static int secondaryMain(String[] args) {
    return 1618;
  }
}
