/*
 * Records every pocket event posted on the NeoForge bus during the class, then checks those events
 * and the pinned pocket time. The recorder also cancels chosen events by player name, which lets
 * one test see what a cancel stops: "shut" can't enter, and "keep" can neither reskin nor reset.
 * The time test reads packets from the player's connection. It also calls PocketTime.replaceTime
 * directly, the same call the packet listener mixin makes for each outgoing time packet.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mimeza.api.PocketEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.world.clock.ClockNetworkState;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The public API's events on the NeoForge bus, and the pinned time. */
class ApiAndTimeTest extends HostTest {
    /**
     * Shared by all tests of the class and never cleared, so checks use anyMatch on one player's
     * events rather than counts or order.
     */
    static final List<PocketEvent> POSTED = new ArrayList<>();

    static {
        // Listeners are added once, when the class loads, and each one records through the same
        // method.
        for (var type : List.of(PocketEvent.Created.class, PocketEvent.Resized.class, PocketEvent.Enter.class, PocketEvent.Leave.class,
                PocketEvent.Reskin.class, PocketEvent.Reset.class, PocketEvent.AccessChanged.class))
            NeoForge.EVENT_BUS.addListener(type, ApiAndTimeTest::record);
    }

    /**
     * Records before cancelling, so a cancelled event still shows in POSTED.
     */
    static void record(PocketEvent e) {
        POSTED.add(e);
        if (e instanceof PocketEvent.Enter enter && enter.getPlayer().getName().getString().equals("shut"))
            enter.setCanceled(true);
        if (e instanceof PocketEvent.Reset reset && reset.getInitiator().getName().getString().equals("keep"))
            reset.setCanceled(true);
        if (e instanceof PocketEvent.Reskin reskin && reskin.getPlayer().getName().getString().equals("keep"))
            reskin.setCanceled(true);
    }

    static <T> List<T> posted(Class<T> type) {
        // Keeps only events of the given class, in posting order, cast to that class.
        return POSTED.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void eventsArePostedWhereThePocketChanges() {
        run("join ava");
        through("ava", "pocket_door", 5);
        assertTrue(posted(PocketEvent.Created.class).stream().anyMatch(e -> e.getOwner().equals(player("ava").getUUID())));
        assertTrue(posted(PocketEvent.Enter.class).stream().anyMatch(e -> e.getPlayer() == player("ava") && e.isViaDoor() && !e.isVisiting()));
        // Setting visitors to look posts AccessChanged, and one expander use posts Resized from
        // width 64 to 80, the 16-block step ItemsTest also sees.
        run("ava /pocket visitors look", "ava useitem mimeza:pocket_expander");
        assertTrue(posted(PocketEvent.AccessChanged.class).stream().anyMatch(e -> e.getLevel() == com.mimeza.api.Access.LOOK));
        assertTrue(posted(PocketEvent.Resized.class).stream().anyMatch(e -> e.getOldWidth() == 64 && e.getWidth() == 80));
        leave("ava");
        assertTrue(posted(PocketEvent.Leave.class).stream().anyMatch(e -> e.getPlayer() == player("ava")));
    }

    @Test
    void cancelledEventsStopTheirAction() {
        run("join shut");
        // shut's Enter event is cancelled, so even walking through shut's own door leaves shut
        // outside the pocket dimension.
        through("shut", "pocket_door", 8);
        assertFalse(inPocket("shut"));

        run("join keep");
        through("keep", "pocket_door", 11);
        int cx = cx("keep");
        var level = host.server().getLevel(MimeZa.POCKET_DIMENSION);
        // keep's reskin is cancelled, so the floor stays pocket wall. The reset is cancelled too,
        // so the placed stone remains and keep stays inside.
        run("keep hold minecraft:oak_planks", "keep use " + cx + " 64 -20 sneak");
        assertTrue(level.getBlockState(new BlockPos(cx, 64, -20)).is(MimeZa.POCKET_WALL.get()));
        run("keep place minecraft:stone " + cx + " 65 -20", "keep /pocket reset confirm");
        assertTrue(level.getBlockState(new BlockPos(cx, 65, -20)).is(Blocks.STONE));
        assertTrue(inPocket("keep"));
    }

    @Test
    void aPinnedTimeIsResentEachSecondAndReplacesTheGamesTimePackets() {
        run("join tim");
        through("tim", "pocket_door", 14);
        run("tim useitem mimeza:pocket_clock", "tim /pocket time midnight");
        var player = player("tim");
        // Clearing the list makes index 0 the first packet sent afterwards. The 20 ticks, one
        // second, are expected to resend the pin at 18000, which is midnight.
        player.connection.sent.clear();
        run("tick 20");
        var resent = (ClientboundSetTimePacket) player.connection.sent.get(0);
        assertEquals(18000L, resent.clockUpdates().values().iterator().next().totalTicks());

        var overworld = player.level().registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD);
        // A game packet with the overworld clock at 500 comes back with 18000 and its third value
        // set to 0. A packet with no clock updates gives null, so the mixin sends it unchanged.
        var games = new ClientboundSetTimePacket(99, Map.of(overworld, new ClockNetworkState(500, 0, 1)));
        var pinned = (ClientboundSetTimePacket) PocketTime.replaceTime(player, games);
        assertEquals(new ClockNetworkState(18000, 0, 0), pinned.clockUpdates().get(overworld));
        assertNull(PocketTime.replaceTime(player, new ClientboundSetTimePacket(99, Map.of())));

        // After leaving, the player has no pin, so replaceTime returns null even for the same game
        // packet.
        leave("tim");
        assertNull(PocketTime.replaceTime(player, games));
    }
}
