package com.mimeza;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import host.ConsoleServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod on the console server once per test class (each class runs in a JVM of its own,
 * as the game's registries are global) and runs console lines, returning what they printed.
 */
abstract class HostTest {
    @TempDir
    static Path dir;
    static ConsoleServer host;

    @BeforeAll
    static void start() throws Exception {
        host = new ConsoleServer(dir);
    }

    static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) host.run(line);
        } finally {
            System.setOut(out);
        }
        out.print(printed);
        return printed.toString();
    }

    static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    static PocketData data() {
        return PocketData.get(host.server());
    }

    /** The x of the centre of the pocket slot the player stands in. */
    static int cx(String name) {
        return PocketRoom.at(player(name).blockPosition()).cx;
    }

    static boolean inPocket(String name) {
        return player(name).level().dimension() == MimeZa.POCKET_DIMENSION;
    }

    /** The player places a door of this kind at (x, 64, 5), opens it and steps in. */
    static String through(String name, String door, int x) {
        return run(name + " place mimeza:" + door + " " + x + " 64 5 north", name + " use " + x + " 64 5",
                name + " tp minecraft:overworld " + x + ".5 64 5.5", "tick");
    }

    /** After the door cooldown, the player opens a door at (x, 64, 5) someone else placed and steps in. */
    static String enterAt(String name, int x) {
        return run("tick 40", name + " tp minecraft:overworld " + x + ".5 64 5.5", name + " use " + x + " 64 5", "tick");
    }

    /** After the door cooldown, the player opens the exit door of the pocket they stand in and steps through. */
    static String leave(String name) {
        BlockPos door = PocketRoom.at(player(name).blockPosition()).doorLower();
        String at = door.getX() + " " + door.getY() + " " + door.getZ();
        return run("tick 40", name + " use " + at, name + " tp mimeza:pocket " + door.getX() + ".5 " + door.getY() + " " + (door.getZ() + 0.5), "tick");
    }
}
