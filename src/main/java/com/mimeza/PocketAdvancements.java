/*
 * Holds the advancement paths the mod grants and turns a path into an award: the path becomes an
 * identifier in the mimeza namespace, the server's advancement list resolves it, and the
 * player's progress receives the single "done" criterion.
 */
package com.mimeza;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Awards mimeza:* advancements from game code by id, e.g.
 * award(player, PocketAdvancements.ENTER).
 */
public final class PocketAdvancements {
    /**
     * Each constant is a path under the mimeza namespace and must match the name of an
     * advancement data file for award to resolve it.
     */
    public static final String ENTER = "enter";
    public static final String VISIT = "visit";
    public static final String HOST = "host";
    public static final String RESKIN = "reskin";
    public static final String LOCK = "lock";
    public static final String TRUST = "trust";
    public static final String LOADING = "loading";
    public static final String SLEEP = "sleep";
    public static final String HOME = "home";
    public static final String PETS = "pets";
    public static final String EXPAND = "expand";
    public static final String SHRINK = "shrink";
    public static final String CLOCK = "clock";
    public static final String TEAM = "team";
    public static final String HUB = "hub";
    public static final String WHITEWASH = "whitewash";

    private PocketAdvancements() {
    }

    /** Awards the "done" criterion; does nothing for a null player or when there is no server. */
    public static void award(ServerPlayer player, String path) {
        // Returning early keeps callers free of their own null and server checks.
        if (player == null || player.level().getServer() == null) return;
        AdvancementHolder holder = player.level().getServer().getAdvancements()
                .get(Identifier.fromNamespaceAndPath(MimeZa.MODID, path));
        // An unknown path resolves to null and is skipped silently, so a constant with no matching
        // advancement awards nothing rather than throwing.
        if (holder != null) player.getAdvancements().award(holder, "done");
    }
}
