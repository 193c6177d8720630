// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A level on the server, with its forced chunks, spawn point and saved data. */
public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> forced = new LinkedHashSet<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> key, DimensionDataStorage dataStorage) {
        super(server, key);
        this.dataStorage = dataStorage;
    }

    public ServerLevel getLevel() { return this; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public Set<ChunkPos> getForcedChunks() { return forced; }

    public boolean setChunkForced(int x, int z, boolean force) {
        return force ? forced.add(new ChunkPos(x, z)) : forced.remove(new ChunkPos(x, z));
    }

    /** Every chunk counts as loaded here; loading one returns the level that holds it. */
    public Level getChunk(int x, int z) { return this; }

    public RespawnData getRespawnData() { return new RespawnData(new BlockPos(0, 64, 0)); }

    /** The spot above the highest block at the column, or the bottom of an empty column. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = getMaxY(); y >= getMinY(); y--)
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        return new BlockPos(pos.getX(), getMinY(), pos.getZ());
    }

    /** The world spawn. */
    public record RespawnData(BlockPos pos) {}
}
