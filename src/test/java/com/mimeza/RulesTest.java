/*
 * Checks PocketData and PocketRoom directly on fresh objects, without going through the server:
 * access levels, pocket transfers, slot indexes and room sizes. The three UUIDs are new for each
 * test instance and own nothing until a test creates a pocket for them.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mimeza.api.Access;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: access levels, transfers, room slots and sizes. */
class RulesTest extends HostTest {
    final UUID owner = UUID.randomUUID(), friend = UUID.randomUUID(), stranger = UUID.randomUUID();

    @Test
    void ownersBuildTrustOutranksTheLockAndOthersGetTheVisitorLevel() {
        PocketData data = new PocketData();
        data.getOrCreatePocket(owner);
        assertEquals(Access.BUILD, data.access(owner, owner));
        // A null owner gives build to anyone. A stranger in a new pocket gets use, the default
        // visitor level.
        assertEquals(Access.BUILD, data.access(null, stranger));
        assertEquals(Access.USE, data.access(owner, stranger));
        data.setVisitorLevel(owner, Access.LOOK);
        data.setTrust(owner, friend, Access.USE);
        // Locked, the friend trusted at use keeps use while the stranger drops to none; unlocking
        // brings back look.
        data.setLocked(owner, true);
        assertEquals(Access.USE, data.access(owner, friend));
        assertEquals(Access.NONE, data.access(owner, stranger));
        data.setLocked(owner, false);
        assertEquals(Access.LOOK, data.access(owner, stranger));
    }

    @Test
    void aTransferNeedsAPocketAndAnOwnerWithoutOne() {
        PocketData data = new PocketData();
        // The transfer is refused when the source has no pocket, when the target is the source, or
        // when the target already has a pocket. A granted transfer carries the lock and removes
        // the old owner's pocket.
        assertFalse(data.transferPocket(owner, friend, "friend"));
        data.getOrCreatePocket(owner);
        assertFalse(data.transferPocket(owner, owner, "owner"));
        data.getOrCreatePocket(friend);
        assertFalse(data.transferPocket(owner, friend, "friend"));
        data.setLocked(owner, true);
        assertTrue(data.transferPocket(owner, stranger, "stranger"));
        assertTrue(data.isLocked(stranger));
        assertFalse(data.hasPocket(owner));
    }

    @Test
    void slotsAre1024WideAndRoomsAreClampedAndCentred() {
        // Slots are 1024 wide and centred on multiples of 1024, so x 511 and -512 are slot 0,
        // while 512 and -513 fall in slots 1 and -1.
        assertEquals(0, PocketRoom.indexAt(511));
        assertEquals(1, PocketRoom.indexAt(512));
        assertEquals(0, PocketRoom.indexAt(-512));
        assertEquals(-1, PocketRoom.indexAt(-513));
        // Slot 2 centres the room at x 2048, a width of 3 is raised to 8, and 500 is clamped to
        // MAX_HEIGHT. The z bounds run from -4 to 4, and 500 in the width place is clamped to
        // MAX_WIDTH.
        PocketRoom small = new PocketRoom(2, 3, 9, 500);
        assertEquals(8, small.width);
        assertEquals(PocketRoom.MAX_HEIGHT, small.height);
        assertEquals(2048 - 4, small.minX);
        assertEquals(-4, small.minZ);
        assertEquals(4, small.maxZ);
        assertEquals(new PocketRoom(0, 500, 64, 64).width, PocketRoom.MAX_WIDTH);
    }
}
