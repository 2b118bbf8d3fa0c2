// Stand-in for the desktop application's main class, built with that separate application: it only
// prints that it started, the jar it was loaded from and its args.
package com.lanvavo.ui;

import java.util.Arrays;

public class MainWindow {
    public static void main(String[] args) {
        System.out.println(MainWindow.class.getName() + " started from " + MainWindow.class.getProtectionDomain().getCodeSource().getLocation() + " with args " + Arrays.toString(args));
    }
}
