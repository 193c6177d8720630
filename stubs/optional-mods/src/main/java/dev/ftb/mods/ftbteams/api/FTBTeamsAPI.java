// Plain stand-in of FTB Teams for this build: only what the mod and the console host call.
package dev.ftb.mods.ftbteams.api;

/** Entry point of the teams API. */
public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {}

    public static API api() { return API; }

    public static final class API {
        public boolean isManagerLoaded() { return true; }

        public TeamManager getManager() { return TeamManager.INSTANCE; }
    }
}
