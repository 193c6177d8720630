/*
 * Checks behaviour that relies on optional mods: a team pocket shared by two players, and doors on
 * moving carriers that return the player to where the door has gone. The two carriers are made
 * with the kinds vs and sable and are then addressed as 1 and 2, in the order they were made.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Team pockets and doors on carriers, with the optional mods' stand-ins on the test class path. */
class OptionalModsTest extends HostTest {

    @Test
    void twoPlayersInOneTeamShareOnePocket() {
        run("join ann", "join bob", "team crew ann bob");
        // Both players switch to the team pocket before entering, so doors at different x lead
        // into the same pocket.
        assertTrue(run("ann /pocket use team").contains("You now use the team pocket of crew."));
        run("bob /pocket use team");
        through("ann", "pocket_door", 5);
        through("bob", "pocket_door", 8);
        assertEquals(player("ann").getX(), player("bob").getX());
        assertTrue(run("bob /pocket info").contains("Pocket of crew"));
        assertTrue(run("where bob").contains("mimeza:team"));
    }

    @Test
    void aDoorOnACarrierReturnsItsPlayerToWhereTheDoorHasMoved() {
        run("join cat");
        run("cat place mimeza:pocket_door 22 64 22 north", "carrier vs minecraft:overworld 20 63 20 24 66 24");
        // Carrier 1 is moved to x 40 with 90 as its last value, and leaving then returns cat at
        // 38.5 64 22.5.
        run("cat use 22 64 22", "cat tp minecraft:overworld 22.5 64 22.5", "tick", "carrier 1 move 40 63 20 90");
        leave("cat");
        assertEquals("38.5 64.0 22.5", player("cat").getX() + " " + player("cat").getY() + " " + player("cat").getZ());

        run("cat place mimeza:pocket_door 30 64 30 north", "carrier sable minecraft:overworld 28 63 28 32 66 32");
        // Raising carrier 2 to y 70 returns cat at y 71; once it is removed, leaving prints that
        // the contraption is gone.
        run("tick 40", "cat use 30 64 30", "cat tp minecraft:overworld 30.5 64 30.5", "tick", "carrier 2 move 28 70 28 0");
        leave("cat");
        assertEquals("30.5 71.0 29.5", player("cat").getX() + " " + player("cat").getY() + " " + player("cat").getZ());

        run("tick 40", "cat use 30 64 30", "cat tp minecraft:overworld 30.5 64 30.5", "tick", "carrier 2 remove");
        assertTrue(leave("cat").contains("The contraption you came from is gone"));
    }
}
