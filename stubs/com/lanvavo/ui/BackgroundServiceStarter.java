// Stand-in for the background service's main class, built with that separate application: main
// prints that it started, the jar it was loaded from and its args, then runs until stop() is called.
package com.lanvavo.ui;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class BackgroundServiceStarter {
    private static final CountDownLatch stopped = new CountDownLatch(1);

    public static void main(String[] args) throws InterruptedException {
        System.out.println(BackgroundServiceStarter.class.getName() + " started from " + BackgroundServiceStarter.class.getProtectionDomain().getCodeSource().getLocation() + " with args " + Arrays.toString(args));
        stopped.await();
    }

    public static void stop() {
        System.out.println(BackgroundServiceStarter.class.getName() + " stopped");
        stopped.countDown();
    }
}
