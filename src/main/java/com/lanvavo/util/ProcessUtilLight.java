/*
 * Declares the platform-specific process operations and provides the command helpers that the
 * subclasses share. getInstance returns one instance per JVM, created on first use: a Windows one
 * when PlatformLight reports Windows, and the macOS one otherwise. Commands are started by run,
 * and runWithResult collects their standard output, then waits and enforces a maximum exit status
 * through checkExitValueAndDestroy.
 */
package com.lanvavo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class ProcessUtilLight {
    public abstract Process startIndependentChildProcess(String process) throws IOException;

    public String getProcessFileName(String name) {
        return name;
    }

    private static class LazyHolder {
        /**
         * Class initialization runs once, on the first getInstance call, so the instance is
         * created lazily without locking.
         */
        private static final ProcessUtilLight INSTANCE = createCurrentInstance();

        private static ProcessUtilLight createCurrentInstance() {
            if (PlatformLight.isWindows()) {
                return new WindowsProcessUtilLight();
            }
            return new MacOSXProcessUtiLight();
        }
    }

    public static ProcessUtilLight getInstance()
    {
        return LazyHolder.INSTANCE;
    }

    public abstract boolean isRunning(String processName) throws Exception;
    public abstract boolean serviceIsRunning(String serviceName) throws Exception;
    public abstract void kill(String processName) throws Exception;

    protected static String runWithResult(String command) throws Exception {
        // The default limit of 0 makes every non-zero exit status fail.
        return runWithResult(command, 0);
    }

    protected static String runWithResult(String command, int maxExitValue) throws Exception {
        Process process = run(command);
        // Output is read to the end before waitFor, so a child that writes a lot is not blocked on
        // a full pipe, and line breaks come back as a single newline each.
        try (BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = input.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            return builder.toString();
        } finally {
            // An exit value above maxExitValue throws here and the collected output is discarded.
            if (process.waitFor() > maxExitValue) {
                checkExitValueAndDestroy(process);
            }
            process.destroy();
        }
    }

    public static Process run(String command) throws IOException {
        // Runtime.exec splits the string on whitespace and uses no shell, so quotes, pipes and
        // redirections reach the program as plain arguments.
        return Runtime.getRuntime().exec(command);
    }

    public static void checkExitValue(Process process) throws Exception {
        int exitValue = process.waitFor();
        if (exitValue != 0) {
            throw new IOException("Failed execute the process. Exit value: " + process.exitValue());
        }
    }

    public static void checkExitValueAndDestroy(Process process) throws Exception {
        try {
            checkExitValue(process);
        } finally {
            process.destroy();
        }
    }

    public abstract void restartLanvavoBackgroundService() throws Exception;
    public abstract void ensureServiceAutoRecovery() throws Exception;
}
