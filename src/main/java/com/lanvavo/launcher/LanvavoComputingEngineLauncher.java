/*
 * Entry point that passes the computing engine's jar name prefix, starter class and command-line
 * arguments to the shared launcher, which runs that class's main.
 */
package com.lanvavo.launcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class LanvavoComputingEngineLauncher {
  public static void main(String[] args) throws IOException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    LanvavoLauncher.launch("LanvavoComputingEngine", "com.lanvavo.backend.computeengine.ComputingEngineStarter", args);
  }

  public static int secondaryMain(String[] args) {
    return 1618;
  }
}
