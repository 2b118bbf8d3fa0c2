/*
 * Loads an entry class from versioned jars at run time and runs its main, and can later call that
 * class's stop. launch takes each search directory in turn, lists the jars whose names start with
 * the given prefix, sorts them by version and tries them from the end of the list backwards. The
 * first jar whose main returns without throwing ends the search. The loader from the last attempt
 * is kept in a static field, so stop only works after launch has run in the same process.
 */
package com.lanvavo.launcher;

import com.lanvavo.util.PlatformLight;
import com.lanvavo.version.SystemExiter;
import com.lanvavo.version.VersionUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class LanvavoLauncher {
  /**
   * Loader from the most recent load attempt; it is replaced before each try and read by stop.
   */
  private static URLClassLoader urlClassLoader;
  private static final String TestInitArgName = "TestInit";

  /**
   * Calls the public static no-argument stop method of the class. Any failure, including launch
   * never having set the loader, is only logged, and the process exits with status 1 in every
   * case.
   */
  public static void stop(String className) {
    try {
      Class classToLoad = urlClassLoader.loadClass(className);
      Method meth = classToLoad.getMethod("stop");
      meth.invoke(null);
    } catch (Exception ex) {
      System.err.println("Error while stopping the service." + ex);
    }
    // Kill the process.
    SystemExiter.exit(1);
  }

  public static void launch(String jarName, String className, String[] args) throws IOException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    System.out.println("Launching. Jar:" + jarName + " Class:" + className);

    List<Path> jarDirs = getJarDirs();
    boolean testInit = false;

    try {
      // Only an argument exactly equal to TestInit changes behaviour; every argument is still
      // passed unchanged to the loaded main.
      for (String arg : args) {
        System.out.println("Arg: " + arg);

        switch (arg) {
          case TestInitArgName:
            System.out.println("TestInit==true");
            testInit = true;
            break;
        }

      }
    } catch (Exception ex) {
      ex.printStackTrace();
      System.err.print("Failed to parse args. Exception:" + ex);
    }

    for (Path jarDir : jarDirs) {
      System.out.println("JarDir:" + jarDir);
      List<Path> potentialJarsToLoad = getPotentialJarsToLoad(jarName, jarDir);

      // Try the newest jar first, falling back to older ones.
      for (int i = potentialJarsToLoad.size() - 1; i >= 0; i--) {

        try {
          Path jarToLoad = potentialJarsToLoad.get(i);
          URL urlToLoad = jarToLoad.toAbsolutePath().toFile().toURI().toURL();

          System.out.println("Trying to load: " + urlToLoad.toString());
          // Each candidate gets a fresh loader whose parent is this class's loader, so classes
          // missing from the jar resolve from the launcher's own classpath.
          urlClassLoader = new URLClassLoader(new URL[]{urlToLoad}, LanvavoLauncher.class.getClassLoader());

          Class classToLoad = urlClassLoader.loadClass(className);
          Method mainMethod = classToLoad.getMethod("main", String[].class);
          // The cast passes the array as main's single argument instead of spreading its elements
          // as varargs.
          mainMethod.invoke(null, (Object) args);
          return;
        } catch (Throwable t) {
          t.printStackTrace();
          System.err.print("Failed to load jar:" + potentialJarsToLoad.get(i) + " Exception" + t);
          if (urlClassLoader != null) {
            urlClassLoader.close();
          }

          if (testInit) { //If this is an init test, rethrow whatever exception is raised.
            throw t;
          }
        }

      }
    }
    // Reached when no matching jar exists or every candidate failed outside test mode; the method
    // still returns normally.
    System.err.println("Cannot find any jars to load! Jar:" + jarName);
  }

  /**
   * launch searches these directories in list order and stops at the first success, so on OS X a
   * jar in the writeable folders wins over one in the current directory.
   */
  private static List<Path> getJarDirs() {
    List<Path> jarDirs = new ArrayList<>();

    // On OS X, the writeable application folders are searched first.
    if (PlatformLight.isMacOSX()) {
      jarDirs.add(PlatformLight.OSX_APPLICATION_WRITEABLE_USER_PATH);
      jarDirs.add(PlatformLight.OSX_APPLICATION_WRITEABLE_PATH);
    }

    // The current directory is searched on every platform.
    jarDirs.add(Paths.get("."));

    return jarDirs;
  }

  /**
   * A missing directory gives an empty list. Only the prefix and suffix are checked, so with
   * prefix LanvavoDesktop both LanvavoDesktop-1.2.jar and LanvavoDesktopOld.jar match.
   */
  private static List<Path> getPotentialJarsToLoad(String jarName, Path workingDir) throws IOException {
    if (!Files.exists(workingDir)) {
      return new ArrayList<>();
    }
    List<Path> potentialJarsToLoad = new ArrayList<>();
    try (DirectoryStream<Path> subFiles = Files.newDirectoryStream(workingDir)) {
      if (subFiles == null) {
        throw new IOException("Cannot find any jars to load!");
      }
      for (Path subPath : subFiles) {
        if (Files.isDirectory(subPath, LinkOption.NOFOLLOW_LINKS)) {
          continue;
        }
        String jarFileName = subPath.getFileName().toString();
        if (jarFileName.startsWith(jarName) && jarFileName.endsWith(".jar")) {
          potentialJarsToLoad.add(subPath);
        }
      }
    }
    VersionUtil.sortByVersionNumber(potentialJarsToLoad, jarName);
    return potentialJarsToLoad;
  }
}
