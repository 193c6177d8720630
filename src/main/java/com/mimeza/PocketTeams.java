/*
 * Looks up FTB Teams party membership by reflection. available() loads the API classes once and
 * caches the Method handles in static fields. Each public query first checks availability, then
 * gets the team manager through manager() and unwraps results that may come back as Optional. Any
 * reflective failure is caught and turned into a solo or negative answer, or the "team" name
 * fallback.
 */
package com.mimeza;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

/**
 * Optional FTB Teams integration. With FTB Teams absent, or a player not in a party, every lookup answers "solo".
 * FTB Teams is resolved reflectively once, so it is never a compile-time dependency.
 */
public final class PocketTeams {

    /** {@code null} until first probe, then whether the FTB Teams API could be resolved. */
    private static Boolean available;

    private static Method api;
    private static Method isManagerLoaded;
    private static Method getManager;
    private static Method getTeamForPlayerID;
    private static Method getTeamByID;

    private static Method teamGetId;
    private static Method teamIsPartyTeam;
    private static Method teamGetMembers;
    private static Method teamGetName;
    private static Method teamIsValid;

    private PocketTeams() {}

    public static boolean available() {
        // Lazy probe: if any class or method lookup fails, the whole integration is switched off
        // and stays off.
        if (available == null) {
            try {
                Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
                // api() is static, so it is later invoked with a null receiver.
                api = apiClass.getMethod("api");

                Class<?> teamsApi = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
                isManagerLoaded = teamsApi.getMethod("isManagerLoaded");
                getManager = teamsApi.getMethod("getManager");

                Class<?> manager = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
                getTeamForPlayerID = manager.getMethod("getTeamForPlayerID", UUID.class);
                getTeamByID = manager.getMethod("getTeamByID", UUID.class);

                Class<?> team = Class.forName("dev.ftb.mods.ftbteams.api.Team");
                teamGetId = team.getMethod("getId");
                teamIsPartyTeam = team.getMethod("isPartyTeam");
                teamGetMembers = team.getMethod("getMembers");
                teamGetName = team.getMethod("getShortName");
                teamIsValid = team.getMethod("isValid");

                available = Boolean.TRUE;
            } catch (Throwable ignored) {
                available = Boolean.FALSE;
            }
        }
        return available;
    }

    /** The live team manager, or null while it is not loaded. */
    private static Object manager() throws Exception {
        Object api = PocketTeams.api.invoke(null);
        // The reflective result is unboxed as a Boolean, so the manager is only requested once
        // isManagerLoaded reports true.
        if (!(Boolean) isManagerLoaded.invoke(api)) {
            return null;
        }
        return getManager.invoke(api);
    }

    /** Accepts a result either as an {@link Optional} or as a plain, possibly null, value. */
    private static Object unwrap(Object result) {
        // The same code path then works whether a lookup method returns Optional or a raw,
        // possibly null, value.
        return result instanceof Optional<?> o ? o.orElse(null) : result;
    }

    /** The valid party team a player belongs to, or null when FTB Teams is absent or they are solo. */
    private static Object partyOf(UUID player) {
        if (!available()) {
            return null;
        }
        try {
            Object manager = manager();
            if (manager == null) {
                return null;
            }
            Object team = unwrap(getTeamForPlayerID.invoke(manager, player));
            // A personal team fails the isPartyTeam check, and an invalid team fails isValid, so
            // both read as solo.
            if (team == null || !(Boolean) teamIsPartyTeam.invoke(team) || !(Boolean) teamIsValid.invoke(team)) {
                return null;
            }
            return team;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** The party's id, or null when the player is solo. Not the player's personal team — only a real party counts. */
    public static UUID partyIdOf(UUID player) {
        Object team = partyOf(player);
        if (team == null) {
            return null;
        }
        try {
            // Assumes getId returns a UUID, and any failure here also falls back to solo.
            return (UUID) teamGetId.invoke(team);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** The team's short name for display, or a neutral fallback. */
    public static String nameOf(UUID partyId) {
        if (!available()) {
            return "team";
        }
        try {
            Object manager = manager();
            // When the manager is not loaded, team stays null and the "team" fallback below is
            // used.
            Object team = manager == null ? null : unwrap(getTeamByID.invoke(manager, partyId));
            Object name = team == null ? null : teamGetName.invoke(team);
            return name == null ? "team" : name.toString();
        } catch (Throwable ignored) {
            return "team";
        }
    }

    /** Whether a player is on the given valid team right now. */
    public static boolean isMember(UUID partyId, UUID player) {
        // A null argument or a missing API answers false without touching reflection at all.
        if (partyId == null || player == null || !available()) {
            return false;
        }
        try {
            Object manager = manager();
            Object team = manager == null ? null : unwrap(getTeamByID.invoke(manager, partyId));
            if (team == null || !(Boolean) teamIsValid.invoke(team)) {
                return false;
            }
            Object members = teamGetMembers.invoke(team);
            // A members value that is not a Collection is treated as not a member.
            return members instanceof Collection<?> c && c.contains(player);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
