/*
 * Restarts the console server within a test and checks what survives: pocket data, the move of an
 * older data file, edits to the config file, the client sky setting and door cooldowns. Each
 * restart keeps the same temporary directory, so saved data and config carry over, while players
 * have to join again.
 */
package com.mimeza;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.mimeza.api.PocketSky;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Saved data, the config file and the client sky setting across restarts. */
class RestartTest extends HostTest {

    @Test
    void aLockedPocketIsStillThereAndLockedAfterARestart() {
        run("join amy");
        through("amy", "pocket_door", 5);
        run("amy /pocket lock", "restart", "join amy");
        assertTrue(data().hasPocket(player("amy").getUUID()));
        assertTrue(run("amy /pocket info").contains("locked"));
    }

    @Test
    void theOldDataFileIsCarriedOverOnce() throws Exception {
        run("join bea");
        through("bea", "pocket_door", 8);
        run("restart");
        Path data = dir.resolve("world/data");
        // Moving the saved file back to mimeza_pockets.dat, the next start is expected to read it
        // and write it again under mimeza/pockets.dat.
        Files.move(data.resolve("mimeza/pockets.dat"), data.resolve("mimeza_pockets.dat"));
        run("restart", "join bea");
        assertTrue(data().hasPocket(player("bea").getUUID()));
        assertTrue(Files.exists(data.resolve("mimeza/pockets.dat")));
    }

    @Test
    void anEditedConfigFileChangesTheCommandsSpawnsAndLoading() throws Exception {
        Path file = dir.resolve("config/mimeza-common.toml");
        String toml = Files.readString(file);
        // The edits are plain text replacements on the written file. The pattern reaches only the
        // first "enabled = true" after [home] without crossing another "[".
        Files.writeString(file, toml.replace("adminPermissionLevel = 2", "adminPermissionLevel = 0")
                .replace("mobSpawning = true", "mobSpawning = false")
                .replace("maxLoadedPockets = 0", "maxLoadedPockets = 1")
                .replaceFirst("(\\[home\\][^\\[]*?)enabled = true", "$1enabled = false"));
        run("restart", "join cy");
        assertTrue(run("cy /pocket admin list").contains("pockets:"));
        assertTrue(run("cy /pocket home").contains("/pocket home is turned off on this server."));
        // With mob spawning off, a plain spawn in the pocket is cancelled. A spawn with reason
        // SPAWN_ITEM_USE passes, as does one in the overworld.
        assertTrue(run("spawnmob mimeza:pocket 0 65 -10").contains("the spawn was cancelled"));
        assertFalse(run("spawnmob mimeza:pocket 0 65 -10 SPAWN_ITEM_USE").contains("cancelled"));
        assertFalse(run("spawnmob minecraft:overworld 0 64 10").contains("cancelled"));

        run("join dan");
        through("cy", "pocket_door", 11);
        through("dan", "pocket_door", 14);
        assertTrue(run("cy /pocket load on").contains("now stays loaded"));
        // A limit of 1 keeps cy's pocket loaded and refuses dan's, and cy's forced chunk is back
        // after the restart.
        assertTrue(run("dan /pocket load on").contains("Too many pockets are kept loaded already."));
        run("restart");
        assertFalse(host.server().getLevel(MimeZa.POCKET_DIMENSION).getForcedChunks().isEmpty());
    }

    @Test
    void pocketSkyIsShownSetAndKeptAcrossARestart() throws Exception {
        assertTrue(run("client /pocketsky").contains("Pocket sky: on"));
        assertTrue(run("client /pocketsky off").contains("Pocket sky: off"));
        assertFalse(PocketSky.customSky());
        run("restart");
        // Turning the sky off is written to the config as custom = false and read back after the
        // restart.
        assertTrue(Files.readString(dir.resolve("config/mimeza-common.toml")).contains("custom = false"));
        assertTrue(run("client /pocketsky").contains("Pocket sky: off"));
    }
    @Test
    void aStoppedServerLeavesNoDoorCooldownToTheNextOne() {
        run("join ole", "tick 200");
        through("ole", "pocket_door", 17);
        BlockPos door = PocketRoom.at(player("ole").blockPosition()).doorLower();
        // ole uses the exit door straight after the restart, with no 40-tick wait, and must still
        // get out.
        run("restart", "join ole", "ole use " + door.getX() + " " + door.getY() + " " + door.getZ(),
                "ole tp mimeza:pocket " + door.getX() + ".5 " + door.getY() + " " + (door.getZ() + 0.5), "tick");
        assertFalse(inPocket("ole"));
    }
}
