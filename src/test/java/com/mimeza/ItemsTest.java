/*
 * Checks the pocket upgrade items used by a player standing in a pocket: the expander, the
 * shrinker, the clock, and reskinning the shell with blocks and whitewash. Block states are read
 * straight from the pocket level at positions relative to the pocket's centre x.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ItemsTest extends HostTest {

    @Test
    void expanderAndShrinkerResizeTheRoomAndRebuildItsShell() {
        run("join ash");
        through("ash", "pocket_door", 5);
        int cx = cx("ash");
        var level = host.server().getLevel(MimeZa.POCKET_DIMENSION);
        // One expander turns 64x64x64 into 80x72x80. The wall at x 70 moves from cx-33 to cx-41, 8
        // blocks further out, and the old wall spot becomes air.
        assertTrue(run("ash useitem mimeza:pocket_expander").contains("The pocket is now 80x72x80."));
        assertTrue(level.getBlockState(new BlockPos(cx - 41, 70, 0)).is(MimeZa.POCKET_WALL.get()));
        assertTrue(level.getBlockState(new BlockPos(cx - 33, 70, 0)).isAir());
        assertTrue(run("ash useitem mimeza:pocket_shrinker").contains("The pocket is now 64x64x64."));
        assertTrue(level.getBlockState(new BlockPos(cx - 33, 70, 0)).is(MimeZa.POCKET_WALL.get()));
        // Starting from 64, four shrinks in a row end in the refusal; the output of all four is
        // checked together.
        assertTrue(run("ash useitem mimeza:pocket_shrinker", "ash useitem mimeza:pocket_shrinker", "ash useitem mimeza:pocket_shrinker",
                "ash useitem mimeza:pocket_shrinker").contains("can't get any smaller"));
    }

    @Test
    void upgradesWorkOnlyInsideYourOwnPocket() {
        run("join bo", "join cy");
        // The item is refused outside any pocket, and also in a pocket that belongs to someone
        // else.
        assertTrue(run("bo useitem mimeza:pocket_expander").contains("Stand inside a pocket to use this."));
        through("bo", "pocket_door", 8);
        enterAt("cy", 8);
        assertTrue(run("cy useitem mimeza:pocket_clock").contains("This is the pocket of bo; it isn't yours to change."));
    }

    @Test
    void theClockIsInstalledOnce() {
        run("join di");
        through("di", "pocket_door", 11);
        assertTrue(run("di useitem mimeza:pocket_clock").contains("Pocket Clock installed"));
        assertTrue(run("di useitem mimeza:pocket_clock").contains("This pocket already has a clock."));
        assertTrue(run("where di").contains("mimeza:clock"));
    }

    @Test
    void reskinningTakesAllowedBlocksAndWhitewashUndoesIt() {
        run("join ed");
        through("ed", "pocket_door", 14);
        int cx = cx("ed");
        var level = host.server().getLevel(MimeZa.POCKET_DIMENSION);
        // Sand is not taken as a skin, so the floor stays wall.
        run("ed hold minecraft:sand", "ed use " + cx + " 64 -20 sneak");
        assertTrue(level.getBlockState(new BlockPos(cx, 64, -20)).is(MimeZa.POCKET_WALL.get()));
        // With planks, a second sneak-use a tick after the first reaches cx+2, -19 as well, and
        // the held stack ends at zero.
        run("ed hold minecraft:oak_planks", "ed use " + cx + " 64 -20 sneak", "tick", "ed use " + cx + " 64 -20 sneak");
        assertTrue(level.getBlockState(new BlockPos(cx + 2, 64, -19)).is(Blocks.OAK_PLANKS));
        assertEquals(0, player("ed").getInventory().getSelected().getCount());
        run("ed hold mimeza:pocket_whitewash", "ed use " + cx + " 64 -20");
        assertTrue(level.getBlockState(new BlockPos(cx, 64, -20)).is(MimeZa.POCKET_WALL.get()));
        // A sneak-use of whitewash in the air returns every reskinned wall block to pocket wall,
        // not only the one clicked.
        assertTrue(run("ed useitem mimeza:pocket_whitewash sneak").contains("Whitewashed all 63 wall blocks."));
        assertTrue(level.getBlockState(new BlockPos(cx + 2, 64, -19)).is(MimeZa.POCKET_WALL.get()));
        assertTrue(run("where ed").contains("mimeza:whitewash"));
    }
}
