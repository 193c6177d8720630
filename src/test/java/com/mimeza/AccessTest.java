/*
 * Checks who may enter another player's pocket and what they may do there. Each test drives the
 * console server through HostTest's run, through, enterAt and leave helpers, then checks printed
 * text, block states or PocketData. visit sets up the common case: the owner walks through their
 * own door at (x, 64, 5) and runs any /pocket commands, then the visitor enters by the same door
 * after enterAt's cooldown wait. All tests share one server started once for the class, so each
 * uses its own player names and door x. Positions inside a pocket are built from the owner's
 * centre x.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimeza.api.Access;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class AccessTest extends HostTest {

    /** Owner and visitor in the owner's pocket; returns the pocket's centre x. */
    static int visit(String owner, String visitor, int x, String... ownerCommands) {
        run("join " + owner, "join " + visitor);
        through(owner, "pocket_door", x);
        // The owner's commands run after the owner is inside, so they act on the pocket the door
        // just made; for example "visitors look" lowers the visitor level before the visitor
        // arrives.
        for (String c : ownerCommands) run(owner + " /pocket " + c);
        enterAt(visitor, x);
        // through has left the owner inside the pocket, so cx gives the centre x that the
        // in-pocket coordinates in each test are built from.
        return cx(owner);
    }

    @Test
    void lockTrustAndBanDecideWhoComesIn() {
        run("join amy", "join ben", "join cat");
        through("amy", "pocket_door", 5);
        run("amy /pocket lock");
        // A lock refuses a visitor with no trust: the lock message is printed and ben stays
        // outside the pocket dimension.
        assertTrue(enterAt("ben", 5).contains("The pocket of amy is locked."));
        assertFalse(inPocket("ben"));

        // Trust at use level lets ben past the lock, matching RulesTest where trust outranks the
        // lock.
        assertTrue(run("amy /pocket trust ben use").contains("ben is now trusted in your pocket (use)."));
        enterAt("ben", 5);
        assertTrue(inPocket("ben"));
        assertTrue(run("amy /pocket trusted").contains("Trusted: ben (use)"));

        // With the pocket unlocked, trust level none still acts as a ban. Untrusting removes the
        // entry, so cat falls back to the visitor level and gets in.
        run("amy /pocket unlock", "amy /pocket trust cat none");
        assertTrue(enterAt("cat", 5).contains("You are banned from the pocket of amy."));
        assertFalse(inPocket("cat"));
        run("amy /pocket untrust cat");
        enterAt("cat", 5);
        assertTrue(inPocket("cat"));
    }

    @Test
    void visitorLevelsBoundUseAndBuild() {
        // With visitors at look, eli may stand in the pocket but can neither use the owner's door
        // block nor break it.
        int cx = visit("dan", "eli", 8, "visitors look");
        assertEquals(Access.LOOK, data().access(player("dan").getUUID(), player("eli").getUUID()));
        run("dan place minecraft:oak_door " + cx + " 65 -20 north");
        assertTrue(run("eli use " + cx + " 65 -20").contains("use: FAIL"));
        assertTrue(run("eli break " + cx + " 65 -20").contains("breaking was refused"));

        // The pet is put at cx-3 and the armour stand at cx-5, so that using a creature and
        // touching property are checked apart.
        run("dan spawn pet " + (cx - 3) + " 65 -20", "dan spawn stand " + (cx - 5) + " 65 -20");
        assertTrue(run("eli use " + (cx - 3) + " 65 -20").contains("refused"));

        // At use level the door and the pet can be used, but the stand stays refused. Placed stone
        // is undone, and a bucket use only prints whose pocket it is.
        run("dan /pocket visitors use");
        assertTrue(run("eli use " + cx + " 65 -20").contains("use: SUCCESS"));
        assertTrue(run("eli use " + (cx - 3) + " 65 -20").contains("used TamableAnimal"));
        assertTrue(run("eli use " + (cx - 5) + " 65 -20").contains("refused"));
        assertTrue(run("eli place minecraft:stone " + (cx + 3) + " 65 -20").contains("placing was undone"));
        assertTrue(run("eli useitem minecraft:bucket").contains("This pocket belongs to dan."));

        // Build level lets eli place the stone and then break it.
        run("dan /pocket visitors build");
        assertFalse(run("eli place minecraft:stone " + (cx + 3) + " 65 -20").contains("undone"));
        assertTrue(run("eli break " + (cx + 3) + " 65 -20").contains("broke minecraft:stone"));
    }

    @Test
    void theShellAndTheOwnersPropertyAreProtected() {
        // gil enters at the default visitor level, use, so these refusals hold even above look.
        int cx = visit("fin", "gil", 11);
        // property: armour stands, and projectiles hitting them
        run("fin spawn stand " + cx + " 65 -20");
        // Melee and arrows at the owner's armour stand are both refused.
        assertTrue(run("gil attack " + cx + " 65 -20").contains("attack was refused"));
        assertTrue(run("gil shoot " + cx + " 65 -20").contains("passed without effect"));
        // TNT set off by an arrow needs build rights too
        run("fin place minecraft:tnt " + (cx + 2) + " 65 -20");
        assertTrue(run("gil shoot " + (cx + 2) + " 65 -20").contains("passed without effect"));
        // farmland
        run("fin place minecraft:farmland " + (cx + 4) + " 65 -20", "gil tp mimeza:pocket " + (cx + 4) + ".5 66 -19.5");
        assertTrue(run("gil jump").contains("the farmland held"));
        // an explosion spares the shell and the exit door
        run("explode mimeza:pocket " + cx + " 65 -32");
        // The floor at y 64 and the exit door at z -33 both survive a blast centred at z -32
        // beside them.
        assertTrue(host.server().getLevel(MimeZa.POCKET_DIMENSION).getBlockState(new BlockPos(cx, 64, -32)).is(MimeZa.POCKET_WALL.get()));
        assertTrue(host.server().getLevel(MimeZa.POCKET_DIMENSION).getBlockState(new BlockPos(cx, 65, -33)).is(MimeZa.POCKET_DOOR.get()));
    }

    @Test
    void brokenShellBlocksAndHolesAreRestored() {
        run("join hub_fan");
        through("hub_fan", "pocket_door", 14);
        int cx = cx("hub_fan");
        var level = host.server().getLevel(MimeZa.POCKET_DIMENSION);
        BlockPos cell = new BlockPos(cx + 3, 64, -20);
        // A sneak-use of the floor with planks reskins that shell block, which the owner can then
        // break.
        run("hub_fan hold minecraft:oak_planks", "hub_fan use " + (cx + 3) + " 64 -20 sneak");
        assertTrue(level.getBlockState(cell).is(Blocks.OAK_PLANKS));
        // Breaking leaves air for the moment, and the next tick fills the cell again.
        run("hub_fan break " + (cx + 3) + " 64 -20");
        assertTrue(level.getBlockState(cell).isAir());
        run("tick");
        assertFalse(level.getBlockState(cell).isAir());
        // a hole made around the listeners is found by the sweep of occupied pockets
        level.setBlock(cell, Blocks.AIR.defaultBlockState(), 3);
        // The 101-tick wait lets the sweep run before the check. The hole is then filled with
        // plain pocket wall, not the planks it had.
        run("tick 101");
        assertTrue(level.getBlockState(cell).is(MimeZa.POCKET_WALL.get()));
    }

    @Test
    void lookOnlyVisitorsCannotPickUpTheOwnersItems() {
        int cx = visit("ida", "jon", 17, "visitors look");
        // ida makes the item at the centre and then moves to z -10.5. jon is placed next to it for
        // one tick, and at look level his selected slot must stay empty.
        run("ida hold minecraft:stone", "ida spawn item " + cx + " 65 -20", "ida tp mimeza:pocket " + cx + ".5 65 -10.5",
                "jon tp mimeza:pocket " + cx + ".5 65 -19.5", "tick");
        assertTrue(player("jon").getInventory().getSelected().isEmpty());
    }

    @Test
    void admissionLastsUntilTheVisitorLeavesTheDimensionOrLogsOut() {
        int cx = visit("kim", "lee", 20);
        // Locking after lee is already inside does not expel him; the admission he was given holds
        // across ticks.
        run("kim /pocket lock", "tick 10");
        assertTrue(inPocket("lee"));
        // Going to the overworld ends that admission, so coming straight back into the locked
        // pocket is refused and prints the lock message.
        assertTrue(run("lee tp minecraft:overworld 0 64 0", "lee tp mimeza:pocket " + cx + ".5 65 -20.5", "tick 10")
                .contains("The pocket of kim is locked."));
        assertFalse(inPocket("lee"));

        run("kim /pocket unlock");
        enterAt("lee", 20);
        // Rejoining while the pocket is unlocked admits lee again, so a later lock leaves him in.
        // Rejoining after visitors are set to none is checked anew and puts him out.
        run("leave lee", "join lee", "kim /pocket lock", "tick 10");
        assertTrue(inPocket("lee"));
        run("leave lee", "kim /pocket visitors none", "join lee", "tick 10");
        assertFalse(inPocket("lee"));
    }

    @Test
    void respawningInALockedPocketSendsTheVisitorToSpawn() {
        int cx = visit("max", "ned", 23);
        // The sleep is expected to show in where's output as mimeza:sleep before the pocket is
        // locked.
        run("ned sleep");
        assertTrue(run("where ned").contains("mimeza:sleep"));
        run("max /pocket lock");
        // Dying after the lock, ned's return to the pocket is refused with the lock message and he
        // ends up outside the pocket dimension.
        assertTrue(run("ned die").contains("The pocket of max is locked."));
        assertFalse(inPocket("ned"));
    }
}
