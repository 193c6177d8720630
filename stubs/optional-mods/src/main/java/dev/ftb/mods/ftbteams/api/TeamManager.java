// Plain stand-in of FTB Teams for this build: only what the mod and the console host call.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** The party teams, by id; a player is in at most one. */
public final class TeamManager {
    static final TeamManager INSTANCE = new TeamManager();
    private final Map<UUID, Team> teams = new LinkedHashMap<>();

    /** Makes a party of these players, taking each out of any party they were in. */
    public static Team createParty(String name, Set<UUID> members) {
        INSTANCE.teams.values().forEach(t -> t.members.removeAll(members));
        Team team = new Team(UUID.randomUUID(), name, members);
        INSTANCE.teams.put(team.getId(), team);
        return team;
    }

    public Optional<Team> getTeamForPlayerID(UUID player) {
        return teams.values().stream().filter(t -> t.members.contains(player)).findFirst();
    }

    public Optional<Team> getTeamByID(UUID id) { return Optional.ofNullable(teams.get(id)); }
}
