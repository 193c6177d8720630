/*
 * Runs /pocket subcommands as players through the console host and checks their replies and the
 * resulting PocketData or world state. Each test first makes its player's pocket by walking
 * through a door at its own x. Admin tests add a second player joined with op. Replies are matched
 * with contains, so a reply may hold more text around the checked part.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class CommandsTest extends HostTest {

    @Test
    void infoHomeAndItsCooldown() {
        run("join ann");
        through("ann", "pocket_door", 5);
        int cx = cx("ann");
        // The pocket number is the centre x divided by 1024, the slot width RulesTest checks. A
        // fresh pocket is 64 wide, open, has visitors at use and is not kept loaded.
        assertTrue(run("ann /pocket info").contains("Pocket of ann: #" + cx / 1024 + " at x " + cx + ", size 64x64x64, open, visitors: use, 0 trusted, not kept loaded."));
        leave("ann");
        // 600 ticks is 30 seconds at 20 ticks a second, enough for home to work. Calling it again
        // at once is refused with the 30-second wait.
        run("tick 600", "ann /pocket home", "tick");
        assertTrue(inPocket("ann"));
        assertTrue(run("ann /pocket home").contains("Wait 30 seconds before going home again."));
    }

    @Test
    void resetAsksFirstThenEmptiesThePocket() {
        run("join bea");
        through("bea", "pocket_door", 8);
        int cx = cx("bea");
        var level = host.server().getLevel(MimeZa.POCKET_DIMENSION);
        run("bea place minecraft:stone " + cx + " 65 -20");
        // Without confirm only a prompt is printed and the stone stays. With confirm the block is
        // cleared and bea is sent out.
        assertTrue(run("bea /pocket reset").contains("Add confirm to the command"));
        assertFalse(level.getBlockState(new BlockPos(cx, 65, -20)).isAir());
        assertTrue(run("bea /pocket reset confirm").contains("The pocket of bea has been reset."));
        assertTrue(level.getBlockState(new BlockPos(cx, 65, -20)).isAir());
        assertFalse(inPocket("bea"));
    }

    @Test
    void timeNeedsAClockThenTakesPresetsAndTicksWithinADay() {
        run("join cal");
        through("cal", "pocket_door", 11);
        // The time can't be set until the clock item has been used inside the pocket.
        assertTrue(run("cal /pocket time noon").contains("[error] This pocket has no Pocket Clock"));
        run("cal useitem mimeza:pocket_clock");
        assertTrue(run("cal /pocket time sunset").contains("pinned at sunset"));
        // sunset stores 12000. The accepted range is 0 to 23999, one day of ticks, and sync stores
        // a value below zero.
        assertEquals(12000L, data().getTime(PocketRoom.indexAt((int) player("cal").getX())));
        run("cal /pocket time 23999");
        assertEquals(23999L, data().getTime(PocketRoom.indexAt((int) player("cal").getX())));
        assertTrue(run("cal /pocket time 24000").contains("Integer must not be more than 23999, found 24000"));
        run("cal /pocket time sync");
        assertTrue(data().getTime(PocketRoom.indexAt((int) player("cal").getX())) < 0);
    }

    @Test
    void fillAndLoadAreSwitchedOnAndOff() {
        run("join dee");
        through("dee", "pocket_door", 14);
        assertTrue(run("dee /pocket fill off").contains("off"));
        assertFalse(data().isFillOn(player("dee").getUUID()));
        assertTrue(run("dee /pocket load on").contains("The pocket now stays loaded while nobody is there."));
        int cx = cx("dee");
        // Loading forces the chunk whose 16-block x span holds the centre. Switching it off leaves
        // no forced chunks in the dimension.
        assertTrue(host.server().getLevel(MimeZa.POCKET_DIMENSION).getForcedChunks().stream().anyMatch(c -> c.getMinBlockX() <= cx && cx < c.getMinBlockX() + 16));
        assertTrue(run("dee /pocket load off").contains("no longer stays loaded"));
        assertTrue(host.server().getLevel(MimeZa.POCKET_DIMENSION).getForcedChunks().isEmpty());
    }

    @Test
    void wrongIncompleteAndUnpermittedCommandsAreRefused() {
        // fox joins with op and eva without. eva's admin call fails as an incorrect argument,
        // while fox gets the list.
        run("join eva", "join fox op");
        assertTrue(run("eva /pocket").contains("[error] Unknown or incomplete command"));
        assertTrue(run("eva /pocket nonsense").contains("[error] Incorrect argument for command"));
        assertTrue(run("eva /pocket trust nobody_here").contains("[error]"));
        assertTrue(run("eva /pocket admin list").contains("[error] Incorrect argument for command"));
        assertTrue(run("fox /pocket admin list").contains("pockets:"));
    }

    @Test
    void adminsManageAnyonesPocket() {
        run("join gay", "join hen op");
        through("gay", "pocket_door", 17);
        assertTrue(run("hen /pocket admin lock gay").contains("The pocket is now locked."));
        assertTrue(data().isLocked(player("gay").getUUID()));
        assertTrue(run("hen /pocket admin info gay").contains("Pocket of gay"));
        assertTrue(run("hen /pocket admin where gay").contains("gay"));
        run("hen /pocket admin tp gay", "tick");
        assertTrue(inPocket("hen"));
        // return puts gay out of the dimension. transfer then gives the pocket to hen, who had
        // none, a condition RulesTest shows is required.
        assertTrue(run("hen /pocket admin return gay").contains("gay has been sent out of the pocket dimension."));
        assertFalse(inPocket("gay"));
        assertTrue(run("hen /pocket admin transfer gay hen").contains("now belongs to hen"));
        assertTrue(data().hasPocket(player("hen").getUUID()));
    }
}
