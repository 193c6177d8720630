/*
 * Checks start-up registration and travel through pocket doors. This covers entering by an
 * overworld door, coming back out through the exit door, the door cooldown, and where others' and
 * public doors lead. Each test places its door at (x, 64, 5) facing north with its own x.
 * Afterwards it reads the door's owner, or the player's dimension and position.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class DoorTravelTest extends HostTest {

    @Test
    void startRegistersTheModsBlocksItemsAndCommands() {
        assertTrue(BuiltInRegistries.BLOCK.getValue(Identifier.parse("mimeza:pocket_door")) instanceof PocketDoorBlock);
        assertTrue(BuiltInRegistries.ITEM.getValue(Identifier.parse("mimeza:pocket_whitewash")) instanceof PocketUpgrades.WhitewashItem);
        // The creative tab contents are compared in order, so adding or moving an item changes
        // this check.
        assertEquals(List.of(MimeZa.POCKET_DOOR_ITEM.get(), MimeZa.PUBLIC_POCKET_DOOR_ITEM.get(), MimeZa.HUB_POCKET_DOOR_ITEM.get(),
                MimeZa.POCKET_EXPANDER.get(), MimeZa.POCKET_SHRINKER.get(), MimeZa.POCKET_CLOCK.get(), MimeZa.POCKET_WHITEWASH.get()),
                host.functionalBlocksTab);
        assertTrue(run("join start", "start /pocket info").contains("There is no pocket yet"));
        // Starting up writes the common config file into the test's temporary directory.
        assertTrue(dir.resolve("config/mimeza-common.toml").toFile().isFile());
    }

    @Test
    void doorRecordsItsOwnerTakesThemInAndTheExitBringsThemBack() {
        run("join ada");
        String in = through("ada", "pocket_door", 5);
        assertTrue(in.contains("Welcome to your pocket!"), in);
        // The owner is looked up by dimension id and by the door's lower block position packed as
        // a long.
        assertEquals(player("ada").getUUID(), data().getDoorOwner("minecraft:overworld", new BlockPos(5, 64, 5).asLong()));
        assertTrue(inPocket("ada"));

        leave("ada");
        assertFalse(inPocket("ada"));
        // Leaving puts ada back one block north of the door, at z 4, the side it faces.
        assertEquals(new BlockPos(5, 64, 4), player("ada").blockPosition());
    }

    @Test
    void aDoorIgnoresAPlayerUntilTheCooldownRunsOut() {
        run("join cid");
        through("cid", "pocket_door", 8);
        int cx = cx("cid");
        // cid uses the exit door at z -33 right after entering, while the cooldown holds, and
        // stays in; 40 ticks later the same spot lets cid out.
        run("cid use " + cx + " 65 -33", "cid tp mimeza:pocket " + cx + ".5 65 -32.5", "tick");
        assertTrue(inPocket("cid"));
        run("tick 40");
        assertFalse(inPocket("cid"));
    }

    @Test
    void othersDoorsLeadToTheirOwnerPublicDoorsToTheUser() {
        run("join eve", "join fay");
        through("eve", "pocket_door", 11);
        enterAt("fay", 11);
        // Entering eve's door takes fay into eve's pocket at the same x, while gus's public door
        // takes fay to fay's own pocket.
        assertTrue(run("where fay").contains("mimeza:visit"));
        assertEquals(player("eve").getX(), player("fay").getX());

        run("join gus");
        through("gus", "public_pocket_door", 14);
        enterAt("fay", 14);
        assertTrue(run("fay /pocket info").contains("Pocket of fay"));
    }

    @Test
    void sneakClickingADoorTogglesTheOwnersLockAndTellsOthers() {
        run("join hal", "join ivy", "hal place mimeza:pocket_door 17 64 5 north");
        // The owner's sneak-use toggles the lock, while another player's sneak-use only reports
        // that it is locked.
        assertTrue(run("hal use 17 64 5 sneak").contains("The pocket is now locked."));
        assertTrue(run("ivy use 17 64 5 sneak").contains("The pocket of hal is locked."));
        assertTrue(run("where hal").contains("mimeza:lock"));
    }

    @Test
    void doorsCannotBePlacedInsideAPocket() {
        run("join jo");
        through("jo", "pocket_door", 20);
        int cx = cx("jo");
        assertTrue(run("jo place mimeza:pocket_door " + cx + " 65 -20 north").contains("can't be placed inside a pocket"));
    }
}
