/*
 * Exercises ProcessUtilLight against real processes and files in the install folder: a shell
 * script started as an independent child, the LanvavoBackgroundService command, and a launchd
 * plist rewritten in place. Each test undoes in finally what it created: the script is deleted,
 * the service stopped, and the plist restored or removed along with any folders the test made.
 * eventually polls a condition because kills and service restarts take effect only after a delay.
 */
package com.lanvavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Runs in target/install (see pom.xml), where the "./" commands are found. */
public class ProcessUtilLightTest {
    private final ProcessUtilLight processUtil = ProcessUtilLight.getInstance();

    // Waits first: a killed process or a restarted service takes a moment to end or start.
    private static boolean eventually(Callable<Boolean> condition) throws Exception {
        // Up to 100 polls 100 ms apart, about ten seconds, then false.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void childProcessIsSeenRunningUntilKilled() throws Exception {
        // The nanoTime suffix keeps the name distinct from processes left by earlier runs, which
        // isRunning and kill match by name.
        String name = "lanvavo-test-child-" + System.nanoTime();
        Path script = Paths.get(name);
        // The script loops forever, so it runs until killed. It is written to the working folder
        // and started by its bare name.
        Files.write(script, "#!/bin/sh\nwhile true; do sleep 1; done\n".getBytes());
        assertTrue(script.toFile().setExecutable(true));
        try {
            processUtil.startIndependentChildProcess(name);
            // Checked at once, without polling, right after the start call returns.
            assertTrue(processUtil.isRunning(name));
            processUtil.kill(name);
            assertTrue(eventually(() -> !processUtil.isRunning(name)));
        } finally {
            Files.delete(script);
        }
    }

    @Test
    public void restartedServiceRunsUntilStopped() throws Exception {
        try {
            processUtil.restartLanvavoBackgroundService();
            assertTrue(eventually(() -> processUtil.serviceIsRunning("LanvavoBackgroundService")));
        } finally {
            // The service command stops it directly, and waitFor lets that finish before the final
            // check that serviceIsRunning reports false.
            new ProcessBuilder("./LanvavoBackgroundService", "stop").start().waitFor();
        }
        assertFalse(processUtil.serviceIsRunning("LanvavoBackgroundService"));
    }

    @Test
    public void onDemandBecomesKeepAliveOnce() throws Exception {
        Path plist = Paths.get("/Library/LaunchDaemons/com.lanvavo.backgroundService.plist");
        Path laid = plist;
        // laid ends as the topmost folder that does not exist yet, or as the plist itself if its
        // folder exists. For example, with only /Library present, laid is /Library/LaunchDaemons,
        // and cleanup deletes just that folder.
        while (!Files.exists(laid.getParent())) {
            laid = laid.getParent();
        }
        // An existing plist is kept as bytes and written back afterwards.
        byte[] saved = Files.exists(plist) ? Files.readAllBytes(plist) : null;
        Files.createDirectories(plist.getParent());
        // Starts with OnDemand true, which the call below must replace.
        Files.write(plist, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\">\n<dict>\n"
                + "  <key>Label</key>\n  <string>com.lanvavo.backgroundService</string>\n"
                + "  <key>OnDemand</key>\n  <true/>\n"
                + "  <key>RunAtLoad</key>\n  <true/>\n"
                + "</dict>\n</plist>\n").getBytes());
        try {
            processUtil.ensureServiceAutoRecovery();
            byte[] rewritten = Files.readAllBytes(plist);
            // Whitespace is stripped so indentation is ignored. KeepAlive, restarting only when
            // the exit was not successful, must take OnDemand's place between Label and RunAtLoad.
            String plain = new String(rewritten, "UTF-8").replaceAll("\\s", "");
            assertTrue(plain, plain.contains("<dict><key>Label</key><string>com.lanvavo.backgroundService</string>"
                    + "<key>KeepAlive</key><dict><key>SuccessfulExit</key><false/></dict>"
                    + "<key>RunAtLoad</key><true/></dict>"));

            // A second call on the rewritten file must leave every byte unchanged.
            processUtil.ensureServiceAutoRecovery();
            assertArrayEquals(rewritten, Files.readAllBytes(plist));
        } finally {
            if (saved != null) {
                Files.write(plist, saved);
            } else {
                Files.delete(plist);
                for (Path folder = plist.getParent(); folder.startsWith(laid); folder = folder.getParent()) {
                    Files.delete(folder);
                }
            }
        }
    }
}
