/*
 * Entry point that passes the health check's jar name prefix, starter class and command-line
 * arguments to the shared launcher, which runs that class's main.
 */
package com.lanvavo.launcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class LanvavoHealthCheckLauncher {

  public static void main(String[] args) throws IOException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    LanvavoLauncher.launch("LanvavoHealthCheck", "com.lanvavo.backend.health.check.HealthCheckStarter", args);
  }

  public static int secondaryMain(String[] args) {
    return 1618;
  }
}
