/*
 * Keeps pocket chunks force-loaded. A per-owner flag in PocketData says whether a pocket is
 * loaded, and setForced forces or releases every chunk its room spans. toggle is the player path:
 * it requires the clicker to pass PocketData.isHome or be in creative mode, then delegates to
 * setLoaded. setLoaded applies the config limits, updates the flag and then the chunks.
 * onServerStarted restores the forced chunks from the flags, after data migration and a hub sync.
 */
package com.mimeza;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Chunk loading for pockets.
 *
 * <p>A loaded pocket keeps every chunk its room covers force-loaded. The loaded flag is stored
 * in {@link PocketData}, and the forced chunks are restored from it when the server starts.
 */
public final class PocketLoading {
    private PocketLoading() {}

    /** Sneak-right-click: toggles loading for the pocket the clicked position lies in. */
    static void toggle(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // The pocket is found from the clicked x alone; a position with no assigned owner gives
        // null and the click does nothing.
        int slot = PocketRoom.indexAt(pos.getX());
        PocketData data = PocketData.get(player.level().getServer());
        UUID owner = data.getPocketOwner(slot);
        if (owner == null) {
            // Not inside anybody's pocket.
            return;
        }

        // Only players at home in this pocket, or in creative mode, may toggle it.
        if (!data.isHome(owner, player.getUUID()) && !player.isCreative()) {
            player.sendOverlayMessage(Component.translatable(
                    "message.mimeza.not_your_pocket", data.getName(owner)));
            return;
        }

        // The target is the opposite of the stored flag; a refusal leaves both the flag and the
        // chunks unchanged.
        boolean loaded = !data.isLoaded(owner);
        String refusal = setLoaded(player.level().getServer(), level, data, owner, loaded, player.isCreative());
        if (refusal != null) {
            player.sendOverlayMessage(Component.translatable(refusal));
            return;
        }
        if (loaded) {
            PocketAdvancements.award(player, PocketAdvancements.LOADING);
        }

        player.sendOverlayMessage(Component.translatable(
                loaded ? "message.mimeza.loading_on" : "message.mimeza.loading_off"));
    }

    /**
     * Turns loading on or off for an owner's pocket; creative callers skip the config checks.
     * Returns the translation key of a refusal, or null when the change was made.
     */
    static String setLoaded(MinecraftServer server, ServerLevel level, PocketData data, UUID owner, boolean loaded, boolean creative) {
        // Turning loading off is never refused; creative callers skip both the config switch and
        // the cap.
        if (loaded && !creative && !PocketConfig.chunkLoadingAllowed()) {
            return "message.mimeza.loading_disabled";
        }

        // The configured cap on loaded pockets; a pocket that is already loaded passes.
        int cap = PocketConfig.maxLoadedPockets();
        // Example: with a cap of 3 and three owners already loaded, a fourth is refused. A cap of
        // 0 or less means no limit.
        if (loaded && !creative && cap > 0 && !data.isLoaded(owner) && data.getLoadedOwners().size() >= cap) {
            return "message.mimeza.loading_full";
        }

        // The stored flag first, the forced chunks after.
        if (data.isLoaded(owner) != loaded) {
            // toggleLoaded flips the flag, so it is called only when the flag differs from the
            // target; calling it every time would invert a request that asks for the current
            // state.
            data.toggleLoaded(owner);
        }

        // The flag is kept even without a pocket; chunks are only forced for an existing room.
        if (data.hasPocket(owner)) {
            setForced(level, data.room(data.getOrCreatePocket(owner)), loaded);
        }

        return null;
    }

    /** Force or release every chunk the room's span touches. */
    static void setForced(ServerLevel level, PocketRoom room, boolean loaded) {
        // An arithmetic shift by 4 divides by 16 rounding toward negative infinity, so minX = -1
        // lands in chunk -1, and an x span from 100 to 140 covers chunks 6 through 8.
        int minCx = room.minX >> 4;
        int maxCx = room.maxX >> 4;
        int minCz = room.minZ >> 4;
        int maxCz = room.maxZ >> 4;
        for (int cx = minCx; cx <= maxCx; ++cx) {
            for (int cz = minCz; cz <= maxCz; ++cz) {
                level.setChunkForced(cx, cz, loaded);
            }
        }
    }

    /**
     * On server start: migrates the old data file, syncs the hub, and forces the chunks of every
     * loaded pocket again.
     */
    static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Migration runs before the dimension check and before anything below reads PocketData.
        PocketData.migrateOldFile(server);
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (level == null) {
            return;
        }

        // The hub is synced before chunks are restored, so a hub that grows here has its new span
        // forced if it is flagged as loaded.
        PocketHub.sync(server);

        // Restore the forced chunks of every pocket flagged as loaded.
        PocketData data = PocketData.get(server);
        for (UUID held : data.getLoadedOwners()) {
            // Owners flagged as loaded but without a pocket keep their flag, but no chunks are
            // forced for them.
            if (data.hasPocket(held)) {
                setForced(level, data.room(data.getOrCreatePocket(held)), true);
            }
        }
    }
}
