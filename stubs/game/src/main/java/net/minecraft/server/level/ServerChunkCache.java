// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.level;

import net.minecraft.world.level.BlockGetter;

/** The level's chunks: all of them are loaded in this stand-in. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public BlockGetter getChunkNow(int x, int z) { return level; }
}
