/*
 * Offers a static init hook that runs on each executor lookup and does nothing.
 */
package com.sydedex.dongying.infrastructuredevops.net.util;

public final class Debugging {

    private static boolean enabled;

    public static void init() {
    }
}
