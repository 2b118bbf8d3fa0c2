/*
 * Entry point for the desktop window that has the shared launcher load a matching jar and run the
 * window class's main.
 */
package com.lanvavo.launcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class LanvavoDesktopLauncher {
  public static void main(String[] args) throws IOException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    LanvavoLauncher.launch("LanvavoDesktop", "com.lanvavo.ui.MainWindow", args);
  }
}
