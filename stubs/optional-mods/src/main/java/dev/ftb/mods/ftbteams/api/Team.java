// Plain stand-in of FTB Teams for this build: only what the mod and the console host call.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A party team; it stays valid while it has members. */
public final class Team {
    private final UUID id;
    private final String name;
    final Set<UUID> members;

    Team(UUID id, String name, Set<UUID> members) {
        this.id = id;
        this.name = name;
        this.members = new LinkedHashSet<>(members);
    }

    public UUID getId() { return id; }
    public String getShortName() { return name; }
    public boolean isPartyTeam() { return true; }
    public Set<UUID> getMembers() { return Set.copyOf(members); }
    public boolean isValid() { return !members.isEmpty(); }
}
