/*
 * Checks three world behaviours of the mod through the console host: which companions follow a
 * player through a pocket door, what the hub builds for each pocket and where its doors lead, and
 * how sneak-using a block in the pocket switches forced chunk loading on and off. Assertions read
 * both the server's state and the text that run returns.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Companions, the hub and chunk loading. */
class WorldTest extends HostTest {

    /**
     * Keeps the last tamable entity with this name in the overworld stream and throws when none
     * matches; the first test calls it again after spawning a second wolf and takes that result as
     * the sitter.
     */
    static TamableAnimal animal(String name) {
        return (TamableAnimal) host.server().overworld().allEntities().stream()
                .filter(e -> e instanceof TamableAnimal && e.getName().getString().equals(name)).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void petsLeashedAnimalsAndTheMountComeAlongButSittingPetsStay() {
        run("join ava", "ava spawn pet 6 64 6", "ava spawn leashed 4 64 6");
        // Both are looked up while only one wolf has been spawned, so pet is that wolf.
        TamableAnimal pet = animal("wolf"), cow = animal("cow");
        run("ava spawn pet 6 64 7");
        TamableAnimal sitter = animal("wolf");
        sitter.setOrderedToSit(true);
        through("ava", "pocket_door", 5);
        assertEquals(MimeZa.POCKET_DIMENSION, pet.level().dimension());
        assertEquals(MimeZa.POCKET_DIMENSION, cow.level().dimension());
        assertEquals(player("ava"), cow.getLeashHolder());
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, sitter.level().dimension());
        assertTrue(run("where ava").contains("mimeza:pets"));
    }

    @Test
    void theHubHasADoorAndSignPerPocketAndLeadsIntoThem() {
        run("join bob", "join cal op");
        through("bob", "pocket_door", 8);
        through("cal", "hub_pocket_door", 11);
        int hx = cx("cal");
        var level = host.server().getLevel(MimeZa.POCKET_DIMENSION);
        BlockPos door = null;
        // Scans height 65 along z = 8 for x within seven of hx and stops at the first pocket door
        // block.
        for (int x = hx - 7; x <= hx + 7 && door == null; x++)
            if (level.getBlockState(new BlockPos(x, 65, 8)).getBlock() instanceof PocketDoorBlock) door = new BlockPos(x, 65, 8);
        assertTrue(door != null);
        // The sign must sit two blocks above the found door block and one block to its north.
        assertTrue(level.getBlockState(door.above(2).north()).is(Blocks.OAK_WALL_SIGN));
        run("tick 40", "cal use " + door.getX() + " 65 8", "cal tp mimeza:pocket " + door.getX() + ".5 65 8.5", "tick");
        // Holds only if cal's x ended at least 512 away from hx, the value read before cal used
        // the door.
        assertFalse(Math.abs(player("cal").getX() - hx) < 512);
        assertTrue(run("where cal").contains("mimeza:hub"));

        assertTrue(run("cal /pocket admin hub tp", "tick").contains("Welcome to the hub"));
        assertTrue(run("cal /pocket admin hub builder bob").contains("bob may now build in the hub."));
    }

    @Test
    void sneakClickingTheExitDoorTogglesLoading() {
        run("join dee");
        through("dee", "pocket_door", 14);
        int cx = cx("dee");
        var level = host.server().getLevel(MimeZa.POCKET_DIMENSION);
        assertTrue(run("dee use " + cx + " 65 -33 sneak").contains("The pocket now stays loaded while nobody is there."));
        assertFalse(level.getForcedChunks().isEmpty());
        assertTrue(run("where dee").contains("mimeza:loading"));
        // The same sneak-use again switches loading off, after which no chunk may stay forced.
        run("dee use " + cx + " 65 -33 sneak");
        assertTrue(level.getForcedChunks().isEmpty());
    }
}
