/*
 * Starts each launcher class as a separate java process and checks the lines that the main classes
 * it loads print. start builds the command from the running JVM's java binary, merges error output
 * into normal output and sets the working folder. read gathers that output, and folderWith copies
 * chosen install jars into a fresh temporary folder under new names. The tests cover picking the
 * newest versioned jar, the other launchers, stopping the service through ServiceWrapper, falling
 * back to older jars, and the macOS user folder.
 */
package com.lanvavo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the launchers as users do: a separate java process with LanvavoLauncher.jar alone on its class path. */
public class LanvavoLauncherTest {
  // The tests run in target/install (see pom.xml).
  private static final Path INSTALL = Paths.get("").toAbsolutePath();

  /**
   * Each test gets fresh folders that are deleted afterwards, so jars copied under new names stay
   * out of the install folder.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static Process start(Path dir, String... args) throws Exception {
    // Uses the same Java as the tests. Only the launcher jar is on the class path, so the launcher
    // must find the application jars in the working folder itself.
    List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", INSTALL.resolve("LanvavoLauncher.jar").toString()));
    command.addAll(Arrays.asList(args));
    // Merged output lets one reader see failures and stack traces. The working folder is where the
    // launcher looks for jars, as the expected "./" locations show.
    return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
  }

  /** Reads the output until a line holds awaited, or to its end when awaited is null. */
  private static String read(Process process, String awaited) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    StringBuilder output = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      output.append(line).append('\n');
      // Stopping at the awaited line matters for processes that keep running, such as the
      // background service. With null, readLine returns null only once the process closes its
      // output.
      if (awaited != null && line.contains(awaited)) {
        break;
      }
    }
    return output.toString();
  }

  private Path folderWith(String... jars) throws Exception {
    Path dir = folder.newFolder().toPath();
    // Names come in pairs: jars[i] is the file in INSTALL and jars[i + 1] the name it gets here.
    // For example, ("LanvavoHealthCheck-1.0.0.jar", "LanvavoDesktop-2.0.0.jar") makes a newest
    // desktop jar that lacks MainWindow.
    for (int i = 0; i < jars.length; i += 2) {
      Files.copy(INSTALL.resolve(jars[i]), dir.resolve(jars[i + 1]));
    }
    return dir;
  }

  @Test
  public void desktopLauncherStartsNewestVersionWithArgs() throws Exception {
    String output = read(start(INSTALL, "com.lanvavo.launcher.LanvavoDesktopLauncher", "a", "b"), null);
    // INSTALL's URI ends in a slash, hence "..././LanvavoDesktop-1.10.0.jar". Choosing 1.10.0 over
    // the 1.9.0 jar also in INSTALL needs a numeric version comparison.
    assertTrue(output, output.contains("com.lanvavo.ui.MainWindow started from " + INSTALL.toFile().toURI() + "./LanvavoDesktop-1.10.0.jar with args [a, b]"));
  }

  @Test
  public void otherLaunchersStartTheirClass() throws Exception {
    String[][] launchers = {
        {"LanvavoBackgroundServiceLauncher", "com.lanvavo.ui.BackgroundServiceStarter", "LanvavoBackgroundService-1.0.0.jar"},
        {"LanvavoComputingEngineLauncher", "com.lanvavo.backend.computeengine.ComputingEngineStarter", "LanvavoComputingEngine-1.0.0.jar"},
        {"LanvavoHealthCheckLauncher", "com.lanvavo.backend.health.check.HealthCheckStarter", "LanvavoHealthCheck-1.0.0.jar"}};
    for (String[] launcher : launchers) {
      Process process = start(INSTALL, "com.lanvavo.launcher." + launcher[0], "x");
      try {
        // Reads only up to the start line because these main classes may keep running. destroy in
        // finally ends each process even when the assertion fails.
        String output = read(process, " started from ");
        assertTrue(output, output.contains(launcher[1] + " started from " + INSTALL.toFile().toURI() + "./" + launcher[2] + " with args [x]"));
      } finally {
        process.destroy();
      }
    }
  }

  @Test
  public void serviceWrapperStopsServiceAndEndsWithExitCodeOne() throws Exception {
    // A single .java file given as the main argument is run from source, compiled against
    // LanvavoLauncher.jar on the class path.
    Process process = start(INSTALL, INSTALL.resolve("../../stubs/ServiceWrapper.java").toString());
    try {
      String output = read(process, "BackgroundServiceStarter started from ");
      // Sent only after the start line is seen, so the stop request cannot arrive before the
      // service main class is running.
      process.getOutputStream().write("stop\n".getBytes());
      process.getOutputStream().flush();
      output += read(process, null);
      assertTrue(output, output.contains("com.lanvavo.ui.BackgroundServiceStarter stopped"));
      assertEquals(1, process.waitFor());
    } finally {
      process.destroy();
    }
  }

  @Test
  public void failuresFallBackOrEndTheLaunch() throws Exception {
    // The newest jar lacks the class: reported, and the older one is started.
    Path dir = folderWith("LanvavoDesktop-1.9.0.jar", "LanvavoDesktop-1.9.0.jar", "LanvavoHealthCheck-1.0.0.jar", "LanvavoDesktop-2.0.0.jar");
    // Versions 2.0.0 and 1.9.0 are present. 2.0.0 is tried first and fails with
    // ClassNotFoundException for MainWindow, then 1.9.0 starts.
    String output = read(start(dir, "com.lanvavo.launcher.LanvavoDesktopLauncher"), null);
    assertTrue(output, output.contains("Failed to load jar:./LanvavoDesktop-2.0.0.jar Exceptionjava.lang.ClassNotFoundException: com.lanvavo.ui.MainWindow"));
    assertTrue(output, output.contains("MainWindow started from " + dir.toFile().toURI() + "./LanvavoDesktop-1.9.0.jar"));

    // TestInit: the failure is thrown and ends the program.
    Process process = start(dir, "com.lanvavo.launcher.LanvavoDesktopLauncher", "TestInit");
    output = read(process, null);
    assertNotEquals(0, process.waitFor());
    assertFalse(output, output.contains("MainWindow started"));

    // No matching jar.
    output = read(start(folder.newFolder().toPath(), "com.lanvavo.launcher.LanvavoDesktopLauncher"), null);
    // A fresh empty folder holds no jar with the LanvavoDesktop prefix.
    assertTrue(output, output.contains("Cannot find any jars to load! Jar:LanvavoDesktop"));
  }

  @Test
  public void macOSXSearchesUserApplicationFolderFirst() throws Exception {
    Path home = folder.newFolder().toPath();
    Path userApplicationFolder = Files.createDirectories(home.resolve("Library/Application Support/Lanvavo"));
    Files.copy(INSTALL.resolve("LanvavoDesktop-1.9.0.jar"), userApplicationFolder.resolve("LanvavoDesktop-1.9.0.jar"));
    // The -D options take effect before the launcher reads them, giving the macOS branch and a
    // user folder under the temporary home. The 1.9.0 jar there wins over INSTALL's newer 1.10.0,
    // and its URI has no "./".
    String output = read(start(INSTALL, "-Dos.name=Mac OS X", "-Duser.home=" + home, "com.lanvavo.launcher.LanvavoDesktopLauncher"), null);
    assertTrue(output, output.contains("MainWindow started from " + userApplicationFolder.toFile().toURI() + "LanvavoDesktop-1.9.0.jar"));
  }
}
