// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A block kind. */
public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        addProperties(values);
        defaultState = new BlockState(this, values);
    }

    /** The properties this block's states carry, with their default values. */
    protected void addProperties(Map<Property<?>, Comparable<?>> values) {}

    public final BlockState defaultBlockState() { return defaultState; }

    public boolean isAir() { return false; }

    /** The item that places this block, or null. */
    public Item asItem() {
        // Scans the item registry on each call and gives null for a block with no item, where the
        // game gives air.
        for (Item item : BuiltInRegistries.ITEM.values())
            if (item instanceof BlockItem b && b.getBlock() == this) return item;
        return null;
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    /** The game's part of a drop: the block's loot. */
    public java.util.List<ItemStack> drops(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        return getDrops(state, params);
    }

    public void placed(BlockState state, Level level, BlockPos pos, BlockState old) { onPlace(state, level, pos, old, false); }

    public void removed(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        affectNeighborsAfterRemoval(state, level, pos, false);
    }

    public void inside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        entityInside(state, level, pos, entity, InsideBlockEffectApplierHolder.NONE, true);
    }

    public net.minecraft.world.InteractionResult use(BlockState state, Level level, BlockPos pos,
                                                     net.minecraft.world.entity.player.Player player,
                                                     net.minecraft.world.phys.BlockHitResult hit) {
        return useWithoutItem(state, level, pos, player, hit);
    }

    @Override public String toString() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    private static final class InsideBlockEffectApplierHolder {
        static final net.minecraft.world.entity.InsideBlockEffectApplier NONE = new net.minecraft.world.entity.InsideBlockEffectApplier() {};
    }
}
