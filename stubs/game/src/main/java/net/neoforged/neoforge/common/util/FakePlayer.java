// Plain stand-in of the loader for this build: only what the mod and the console host call.
package net.neoforged.neoforge.common.util;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A player that machines act as; no connection and no person behind it. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) {
        super(level.getServer(), level, name, UUID.nameUUIDFromBytes(("FakePlayer:" + name).getBytes()));
    }
}
