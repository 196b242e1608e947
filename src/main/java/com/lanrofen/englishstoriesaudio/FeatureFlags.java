/*
 * Holds one process-wide on/off switch, false by default, read and written through static
 * accessors.
 */
package com.lanrofen.englishstoriesaudio;

public class FeatureFlags {
    private static boolean ready = true;

    protected static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        FeatureFlags.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
