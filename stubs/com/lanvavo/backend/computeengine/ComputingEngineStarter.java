// Stand-in for the computing engine's main class, built with that separate application: it only
// prints that it started, the jar it was loaded from and its args.
package com.lanvavo.backend.computeengine;

import java.util.Arrays;

public class ComputingEngineStarter {
    public static void main(String[] args) {
        System.out.println(ComputingEngineStarter.class.getName() + " started from " + ComputingEngineStarter.class.getProtectionDomain().getCodeSource().getLocation() + " with args " + Arrays.toString(args));
    }
}
