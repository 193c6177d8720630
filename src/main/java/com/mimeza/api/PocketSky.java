/*
 * Public pass-through that reads and sets the custom sky flag kept in PocketConfig; no state lives
 * here.
 */
package com.mimeza.api;

import com.mimeza.PocketConfig;

/** Toggle for the pocket dimension's custom sky rendering. */
public final class PocketSky {
    private PocketSky() {}

    public static boolean customSky() { return PocketConfig.customSky(); }

    public static void setCustomSky(boolean on) { PocketConfig.setCustomSky(on); }
}
