// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/** A level: a real block map with block entities, and the entities in it. */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));
    private final MinecraftServer server;
    private final ResourceKey<Level> key;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Sounds played, for the host to print. */
    public final List<String> sounds = new ArrayList<>();

    public Level(MinecraftServer server, ResourceKey<Level> key) {
        this.server = server;
        this.key = key;
    }

    public ResourceKey<Level> dimension() { return key; }
    public MinecraftServer getServer() { return server; }
    /**
     * Always false here, where the game's Level answers by the side it runs on.
     */
    public boolean isClientSide() { return false; }
    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }
    public long getGameTime() { return server.getTickCount(); }
    public long getDefaultClockTime() { return server.getTickCount() % 24000L; }
    /**
     * Fixed for every dimension here; the game reads the height range from the dimension type.
     */
    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }
    /**
     * Every position counts as loaded here, even outside the height range, where the game checks
     * bounds and loaded chunks.
     */
    public boolean isLoaded(BlockPos pos) { return true; }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Sets the block; a new block that holds an entity gets a fresh one, a replaced one loses it. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored: no neighbour or shape updates run, onPlace is not called, and a
        // position outside the height range is stored, where the game returns false.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock eb) blockEntities.put(pos, eb.newBlockEntity(pos, state));
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /**
     * drop is ignored: nothing drops and no break effect plays, unlike the game.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop) { return removeBlock(pos, false); }

    /**
     * Only records a line in sounds; nothing is sent to players.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound + " at " + pos);
    }

    public void addParticle(Object particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void addFreshEntity(Entity entity) { if (!entities.contains(entity)) entities.add(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> allEntities() { return List.copyOf(entities); }

    /** Whether the box holds no block with a collision shape. */
    public boolean noCollision(Entity entity, AABB box) {
        // Only a full-block collision shape counts here, so a door's thin slab never blocks, and
        // entities and the world border are not checked, unlike the game.
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (getBlockState(p).getCollisionShape(this, p).isFullBlock()) return false;
                }
        return true;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Every block set in this level. */
    public Map<BlockPos, BlockState> blocks() { return blocks; }

    /** Writes the block map, a line "x y z state" per block (the game keeps its chunks on disk). */
    public void save(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        List<String> lines = new ArrayList<>();
        blocks.forEach((pos, state) -> lines.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + state));
        Files.write(file, lines);
    }

    /** Reads back what save wrote; block entities start fresh. */
    public void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file)) {
            String[] w = line.split(" ", 4);
            String[] state = w[3].split("[\\[\\],=]");
            Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(net.minecraft.resources.Identifier.parse(state[0]));
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(block.defaultBlockState().getValues());
            for (int i = 1; i + 1 < state.length; i += 2)
                for (Property<?> property : values.keySet())
                    if (property.getName().equals(state[i])) values.put(property, property.parse(state[i + 1]));
            setBlock(new BlockPos(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])), new BlockState(block, values), 3);
        }
    }
}
