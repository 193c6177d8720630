// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ProfileCache;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The game server: the vanilla levels plus each {@code data/<ns>/dimension/<path>.json} on the
 * class path, the players, the tick count and the world folder.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ProfileCache profileCache;
    private final ServerAdvancementManager advancements;
    private final DimensionDataStorage dataStorage;
    private final Thread thread = Thread.currentThread();
    private int tickCount;

    public MinecraftServer(Path worldDir, String... namespaces) {
        this.worldDir = worldDir;
        // The game keeps this cache as usercache.json; this stub uses usercache.txt.
        this.profileCache = new ProfileCache(worldDir.resolve("usercache.txt"));
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        this.advancements = new ServerAdvancementManager(namespaces);
        for (String id : new String[] {"overworld", "the_nether", "the_end"}) addLevel(Identifier.withDefaultNamespace(id));
        for (String ns : namespaces)
            for (String path : DataFiles.list("data/" + ns + "/dimension").keySet()) addLevel(Identifier.fromNamespaceAndPath(ns, path));
    }

    private void addLevel(Identifier id) {
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel level = new ServerLevel(this, key, dataStorage);
        levels.put(key, level);
        try {
            // Blocks load from and save to one text file per level under
            // dimensions/<namespace>/<path>.txt, where the game stores chunks in region files.
            if (Files.exists(blocksFile(key))) {
                level.load(blocksFile(key));
                return;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A new overworld is a small flat world: grass at y 63 around the spawn.
        if (key.equals(Level.OVERWORLD))
            for (int x = -48; x <= 48; x++)
                for (int z = -48; z <= 48; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public ProfileCache getProfileCache() { return profileCache; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public int getTickCount() { return tickCount; }
    public void tickCount() { tickCount++; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    private Path blocksFile(ResourceKey<Level> key) {
        return worldDir.resolve("dimensions").resolve(key.identifier().getNamespace()).resolve(key.identifier().getPath() + ".txt");
    }

    /** Writes dirty saved data and every level's blocks. */
    public void saveAll() {
        dataStorage.saveAndJoin();
        try {
            for (ServerLevel level : levels.values()) level.save(blocksFile(level.dimension()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
