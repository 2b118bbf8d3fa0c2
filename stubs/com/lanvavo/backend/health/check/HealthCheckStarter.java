// Stand-in for the health check's main class, built with that separate application: it only
// prints that it started, the jar it was loaded from and its args.
package com.lanvavo.backend.health.check;

import java.util.Arrays;

public class HealthCheckStarter {
    public static void main(String[] args) {
        System.out.println(HealthCheckStarter.class.getName() + " started from " + HealthCheckStarter.class.getProtectionDomain().getCodeSource().getLocation() + " with args " + Arrays.toString(args));
    }
}
