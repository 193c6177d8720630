// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-high door that a hand opens and closes. */
public class DoorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    private final BlockSetType type;

    public DoorBlock(BlockSetType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    protected void addProperties(Map<Property<?>, Comparable<?>> values) {
        values.put(FACING, Direction.NORTH);
        values.put(OPEN, false);
        values.put(HINGE, DoorHingeSide.LEFT);
        values.put(POWERED, false);
        values.put(HALF, DoubleBlockHalf.LOWER);
    }

    public BlockSetType type() { return type; }

    /** Places the upper half above the placed lower half. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), UPDATE_ALL);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Unlike the game, no sound plays and no game event fires; setOpen sets both halves here,
        // where the game sets the clicked half and lets the neighbour shape update fix the other.
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        setOpen(player, level, state, pos, !state.getValue(OPEN));
        return InteractionResult.SUCCESS;
    }

    /** Opens or closes both halves. */
    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.is(this) || state.getValue(OPEN) == open) return;
        BlockPos lower = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        for (BlockPos p : new BlockPos[] {lower, lower.above()}) {
            BlockState s = level.getBlockState(p);
            if (s.is(this)) level.setBlock(p, s.setValue(OPEN, open), UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE);
        }
    }

    /** A thin slab on the side the door stands; when open, on its hinge side. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction side = state.getValue(FACING);
        if (state.getValue(OPEN)) {
            side = state.getValue(HINGE) == DoorHingeSide.LEFT ? Direction.fromYRot(side.toYRot() - 90) : Direction.fromYRot(side.toYRot() + 90);
        }
        double t = 3.0 / 16;
        return switch (side) {
            case NORTH -> new VoxelShape(0, 0, 1 - t, 1, 1, 1);
            case SOUTH -> new VoxelShape(0, 0, 0, 1, 1, t);
            case WEST -> new VoxelShape(1 - t, 0, 0, 1, 1, 1);
            default -> new VoxelShape(0, 0, 0, t, 1, 1);
        };
    }
}
