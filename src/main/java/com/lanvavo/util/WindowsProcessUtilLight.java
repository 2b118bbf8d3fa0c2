/*
 * Runs the process operations through Windows command-line tools: cmd start launches programs and
 * batch files, tasklist or tlist lists processes, taskkill stops them and sc sets the service
 * start type. Names passed to startIndependentChildProcess and kill get .exe appended, and a
 * service counts as running when a process of the same name does.
 */
package com.lanvavo.util;

import java.io.IOException;

public class WindowsProcessUtilLight extends ProcessUtilLight {
    private static boolean isWindowsRunning(String command, String processName) throws Exception {
        String result = runWithResult(command);
        // This is a plain substring test on the listing, so processName also matches longer image
        // names that contain it.
        return result.contains(processName);
    }

    @Override
    public Process startIndependentChildProcess(String name) throws IOException {
        return run("cmd /c start " + getProcessFileName(name));
    }

    @Override
    public boolean isRunning(String processName) throws Exception {
        try {
            return isWindowsRunning("tasklist.exe /fo csv /nh", processName);
        } catch (Exception firstException) {
            try {
                return isWindowsRunning("tlist.exe", processName);
            } catch (Exception secondException) {
                firstException.addSuppressed(secondException);
                throw firstException;
            }
        }
    }

    @Override
    public boolean serviceIsRunning(String serviceName) throws Exception {
        return isRunning(serviceName);
    }

    @Override
    public void kill(String processName) throws Exception {
        // The kill is not awaited and its exit status is not checked.
        run("taskkill.exe /f /im " + getProcessFileName(processName));
    }

    @Override
    public void restartLanvavoBackgroundService() throws Exception {
        executeAndCheckExitValue("RestartLanvavoBackgroundService.bat");
    }

    private static void executeAndCheckExitValue(String command) throws Exception {
        Process executionResult = run("cmd /c start " + command);
        checkExitValue(executionResult);
    }

    @Override
    public String getProcessFileName(String name) {
        return name + ".exe";
    }

    @Override
    public void ensureServiceAutoRecovery() throws Exception {
        // Runtime.exec yields the separate arguments start= and auto, the form sc expects, and a
        // non-zero exit throws.
        runWithResult("sc config LanvavoBackgroundService start= auto");
    }
}
