/*
 * Clears any installed security manager, then ends the JVM with the given status.
 */
package com.lanvavo.version;

public class SystemExiter {

    public static void exit(int result) {
        System.setSecurityManager(null);
        System.exit(result);
    }
}
