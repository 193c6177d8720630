/*
 * Lets each pocket room have its own frozen time of day, stored by room index in PocketData. Every
 * room shares one dimension, so a player's room is found from their X coordinate through
 * PocketRoom.indexAt. tick() pushes a frozen overworld clock to players in pinned rooms once a
 * second. sync() and syncPocket() send a single update on demand, falling back to the level's
 * default time when no pin is set. replaceTime() rewrites time packets that are about to go out,
 * so the game's own clock updates do not undo a pin between those resends.
 */
package com.mimeza;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.ClockNetworkState;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;

/**
 * Per-pocket pinned time of day. Players standing in a pocket with a pinned time are sent a frozen overworld clock
 * at that time instead of the level's own.
 */
public final class PocketTime {

    /** Preset times a pocket can be pinned to. */
    public static final long DAY = 1000L;
    public static final long NOON = 6000L;
    public static final long SUNSET = 12000L;
    public static final long NIGHT = 13000L;
    public static final long MIDNIGHT = 18000L;
    public static final long SUNRISE = 23000L;

    private PocketTime() {}

    /** Re-sends each pinned pocket's time to the players inside it once a second. */
    static void tick(MinecraftServer server) {
        // Runs only when the tick count is a multiple of 20, about once a second at the normal
        // tick rate.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        // Returns early when the dimension is missing or empty, so the saved data is never read
        // while no one is there.
        if (level == null || level.players().isEmpty()) {
            return;
        }
        Map<Integer, Long> pins = PocketData.get(server).fixedTimes();
        if (pins.isEmpty()) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            // The pin map is keyed by room index, and floor keeps players at negative X in the
            // correct slot.
            Long time = pins.get(PocketRoom.indexAt((int) Math.floor(player.getX())));
            if (time != null) {
                send(player, level, time);
            }
        }
    }

    /** Sends one player the clock of the pocket they stand in: its pinned time, or else the level's default time. */
    static void sync(ServerPlayer player) {
        if (player.level().dimension() != MimeZa.POCKET_DIMENSION) {
            return;
        }
        ServerLevel level = player.level();
        long time = PocketData.get(level.getServer()).getTime(PocketRoom.indexAt((int) Math.floor(player.getX())));
        // A negative value from getTime means the room has no pin.
        if (time >= 0L) {
            send(player, level, time);
            return;
        }

        // Not pinned: send the overworld clock at the level's default clock time.
        Holder.Reference<WorldClock> overworld = level.registryAccess()
                .lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(WorldClocks.OVERWORLD);
        // This state differs from the pinned one in send() only in its last float, 1.0F instead of
        // 0.0F.
        player.connection.send(new ClientboundSetTimePacket(level.getGameTime(),
                Map.of(overworld, new ClockNetworkState(level.getDefaultClockTime(), 0.0F, 1.0F))));
    }

    /** Re-syncs every player currently standing in the given pocket. */
    static void syncPocket(MinecraftServer server, int index) {
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (level == null) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (PocketRoom.indexAt((int) Math.floor(player.getX())) == index) {
                sync(player);
            }
        }
    }

    private static void send(ServerPlayer player, ServerLevel level, long time) {
        // Overworld clock held at the pinned time.
        Holder.Reference<WorldClock> overworld = level.registryAccess()
                .lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(WorldClocks.OVERWORLD);
        // Sends the current game time together with a single overworld clock entry built from the
        // pin.
        player.connection.send(new ClientboundSetTimePacket(level.getGameTime(),
                Map.of(overworld, new ClockNetworkState(time, 0.0F, 0.0F))));
    }

    /**
     * Rewrites the overworld clock entry of an outgoing time packet to the pin of the pocket the player stands in.
     * Only replaces an overworld entry the packet already carries, never adds one.
     *
     * Returns {@code null} to pass the packet along untouched: off the server's own thread, outside the pocket
     * dimension, with no pin, or when the packet carries no overworld clock.
     */
    public static Packet<?> replaceTime(ServerPlayer player, ClientboundSetTimePacket packet) {
        MinecraftServer server = player.level().getServer();
        // Off the server thread, or outside the pocket dimension, the method returns null and the
        // caller sends the original packet unchanged.
        if (server == null || !server.isSameThread() || player.level().dimension() != MimeZa.POCKET_DIMENSION) {
            return null;
        }
        long time = PocketData.get(server).getTime(PocketRoom.indexAt((int) Math.floor(player.getX())));
        if (time < 0L) {
            return null;
        }
        Map<Holder<WorldClock>, ClockNetworkState> updates = packet.clockUpdates();
        // The copy keeps every other clock entry as it was, and writing into the copy avoids
        // changing the map being iterated.
        Map<Holder<WorldClock>, ClockNetworkState> rewritten = new HashMap<>(updates);
        boolean carriesOverworld = false;
        for (Holder<WorldClock> clock : updates.keySet()) {
            // Only existing overworld keys are overwritten, so a packet without one comes back
            // null rather than gaining an entry.
            if (clock.is(WorldClocks.OVERWORLD)) {
                rewritten.put(clock, new ClockNetworkState(time, 0.0F, 0.0F));
                carriesOverworld = true;
            }
        }
        // A new packet is built only when something was rewritten, and it keeps the original game
        // time.
        return carriesOverworld ? new ClientboundSetTimePacket(packet.gameTime(), rewritten) : null;
    }

    /** A preset name for a stored time — null if it is a custom value. */
    public static String presetName(long time) {
        // Matching is exact: 6000 gives "noon", but 6001 gives null and is treated as a custom
        // value.
        if (time == DAY) return "day";
        if (time == NOON) return "noon";
        if (time == SUNSET) return "sunset";
        if (time == NIGHT) return "night";
        if (time == MIDNIGHT) return "midnight";
        if (time == SUNRISE) return "sunrise";
        return null;
    }
}
