// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does; the game calls these hooks. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {}

    /** Without a loot table the block drops nothing; with one, its own item. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The loot params are ignored here and the block's own item is the only drop; the game
        // instead rolls the block's loot table with these params, so real drops can be none,
        // several or other items.
        if (properties.noLootTable || ((Block) this).asItem() == null) return List.of();
        return List.of(new ItemStack(((Block) this).asItem()));
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean intersects) {}

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // A colliding block always gets a full cube here; in the game a colliding block uses its
        // outline shape, which can be smaller than a cube.
        return properties.hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    protected FluidState getFluidState(BlockState state) { return new FluidState(Fluid.EMPTY); }

    /** Block settings. */
    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        public float destroyTime, explosionResistance;
        public SoundType sound = SoundType.STONE;
        public boolean hasCollision = true, canOcclude = true, noLootTable, replaceable;
        public ToIntFunction<BlockState> lightLevel = s -> 0;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties sound(SoundType type) { sound = type; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { lightLevel = light; return this; }
        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties setId(ResourceKey<Block> key) { id = key; return this; }
    }
}
