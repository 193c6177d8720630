/*
 * Handles a personal door block. Placing it records the placer as owner, and removing or replacing
 * it clears that record. Walking through it while it is open hands the player to PocketTravel.
 * Records live in PocketData, keyed by the dimension string and the lower half's packed position,
 * so both halves resolve to one entry. sneakClicked reports a door's owner and lock state, or
 * toggles the lock when the clicker manages that pocket, and posts an AccessChanged event when it
 * toggles. Doors broken in the pocket dimension drop nothing, and open doors emit portal particles
 * when the config allows.
 */
package com.mimeza;

import com.mimeza.api.Access;
import com.mimeza.api.PocketEvent;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * The personal door — walking into one while it is open queues the player for travel to a pocket.
 *
 * <p>Where the door leads and who may pass is decided by {@link PocketTravel}; the door only
 * records its owner and reports its open state.
 */
public class PocketDoorBlock extends DoorBlock {

    public PocketDoorBlock(BlockSetType type, BlockBehaviour.Properties props) {
        super(type, props);
    }

    /** The position of the door's lower half, under which its ownership is recorded. */
    private static BlockPos lowerHalf(BlockState state, BlockPos pos) {
        // An upper half at y=65 maps to the block at y=64 below it, so both halves share one
        // record key.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    private static String dimensionId(Level level) {
        // Together with the lower half's packed position, this string keys door records in
        // PocketData; PocketHub builds the same string from the dimension's identifier.
        return level.dimension().identifier().toString();
    }

    /** Whether walking through this door leads to the door's placer's pocket. */
    protected boolean leadsToPlacer() {
        // Returning false makes setPlacedBy return without writing an owner record.
        return true;
    }

    /**
     * Records the placing player as the door's owner. Non-players, fake players, doors placed
     * inside the pocket dimension and doors that don't lead to their placer are not recorded.
     */
    @Override
    public void setPlacedBy(
            Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Recording happens only on the server, for a real player, outside the pocket dimension,
        // and for doors that lead to their placer; every other case returns without writing
        // anything.
        if (level.isClientSide()
                || !(placer instanceof ServerPlayer player)
                || player instanceof FakePlayer
                || level.dimension() == MimeZa.POCKET_DIMENSION
                || !leadsToPlacer()) {
            return;
        }

        // The record stores the placer's UUID and their name as it reads at placement time.
        PocketData data = PocketData.get(player.level().getServer());
        data.setDoorOwner(
                dimensionId(level),
                lowerHalf(state, pos).asLong(),
                player.getUUID(),
                player.getName().getString());
    }

    /** Clears any stale ownership record when a door is newly placed at this position. */
    @Override
    protected void onPlace(
            BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // The null server check guards the PocketData lookup below, which needs a running server.
        if (level.isClientSide()
                || level.getServer() == null
                || state.is(oldState.getBlock())) {
            // Opening and closing churn the door through here with the same block; that's not a
            // door being placed.
            return;
        }
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            // Only the lower half carries the record.
            PocketData.get(level.getServer()).removeDoor(dimensionId(level), pos.asLong());
        }
    }

    /** Forgets the door's ownership record when its lower half is removed. */
    @Override
    protected void affectNeighborsAfterRemoval(
            BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Only the lower half's position ever carries a record, so removing the upper half leaves
        // the data alone; the record is cleared before the vanilla neighbour handling runs.
        if (level.getServer() != null
                && state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            PocketData.get(level.getServer()).removeDoor(dimensionId(level), pos.asLong());
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Sneak-clicking a door reports on who can come in: its owner's name, locked up, wide open,
     * or simply that it isn't anybody's pocket at all.
     *
     * <p>The owner of the pocket the door leads to toggles its lock instead. A visitor finds out
     * whether it is locked.
     */
    static void sneakClicked(ServerPlayer player, Level level, BlockPos pos, BlockState state) {
        // The lookup goes through the lower half, so clicking either half gives the same answer;
        // owner is null for a door with no record.
        PocketData data = PocketData.get(player.level().getServer());
        UUID owner = data.getDoorOwner(
                dimensionId(level), lowerHalf(state, pos).asLong());
        Component message;
        // The hub case is decided before any owner logic, so sneak-clicking a hub door neither
        // reports an owner nor toggles a lock.
        if (state.getBlock() instanceof HubPocketDoorBlock) {
            // Hub doors belong to no single pocket.
            player.sendOverlayMessage(Component.translatable("message.mimeza.door_hub"));
            return;
        }

        // A public door leads to the pocket of whoever uses it.
        if (state.getBlock() instanceof PublicPocketDoorBlock) {
            // With the clicker as owner, the comparison below measures them against their own
            // pocket.
            owner = player.getUUID();
        }

        if (owner == null) {
            message = Component.translatable("message.mimeza.door_unowned");
        } else {
            // Both the door's owner and the clicking player are mapped through PocketData before
            // they are compared, so the lock branch runs whenever the two map to the same UUID.
            UUID managed = data.effectiveOwner(owner);
            if (managed.equals(data.managedOwner(player.getUUID()))) {
                // The owner toggles the lock, and is told which way it went.
                boolean locked = data.toggleLocked(managed);
                // The event carries the pocket index only once hasPocket confirms a pocket exists,
                // and -1 otherwise; on unlocking it reports the pocket's stored visitor level.
                NeoForge.EVENT_BUS.post(new PocketEvent.AccessChanged(
                        managed,
                        data.hasPocket(managed) ? data.getOrCreatePocket(managed) : -1,
                        // The owner's own lock isn't a grant to a particular player.
                        null,
                        locked
                                // Locking shuts all visitors out.
                                ? Access.NONE
                                : data.getVisitorLevel(managed)));
                // The advancement is granted only on locking, never on unlocking.
                if (locked) {
                    PocketAdvancements.award(player, PocketAdvancements.LOCK);
                }

                message =
                        Component.translatable(
                                locked ? "message.mimeza.now_locked" : "message.mimeza.now_open");
            } else {
                // A visitor finds out whether the door is open to them.
                message =
                        Component.translatable(
                                data.isLocked(managed)
                                        ? "message.mimeza.door_locked"
                                        : "message.mimeza.door_open",
                                data.getName(managed));
            }
        }

        // Every path except the hub one arrives here with exactly one message set.
        player.sendOverlayMessage(message);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Vec3 origin = params.getOptionalParameter(LootContextParams.ORIGIN);

        // Outside the pocket dimension the vanilla door drops apply unchanged.
        if (params.getLevel().dimension() == MimeZa.POCKET_DIMENSION) {
            // Doors broken inside the pocket dimension drop nothing.
            return List.of();
        }

        return super.getDrops(state, params);
    }

    @Override
    protected void entityInside(
            BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean level2) {
        // Only server-side players travel; other entities passing through are ignored.
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        // Only an open door lets you in; PocketTravel says where.
        if (!state.getValue(OPEN)) {
            return;
        }

        // Passing the lower half means both halves queue the same door position.
        PocketTravel.queue(player, level, lowerHalf(state, pos));
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles need both the door to be open and the config switch to be on.
        if (!state.getValue(OPEN) || !PocketConfig.doorParticles()) {
            return;
        }

        // Each call spawns three particles at random points inside this half's block cell, each
        // with a velocity between -0.25 and 0.25 on every axis.
        for (int i = 0; i < 3; i++) {
            // Portal particles drifting around an open door.
            double x = pos.getX() + random.nextDouble();
            double y = pos.getY() + random.nextDouble();
            double z = pos.getZ() + random.nextDouble();
            level.addParticle(ParticleTypes.PORTAL, x, y, z,
                    (random.nextDouble() - 0.5) * 0.5, (random.nextDouble() - 0.5) * 0.5, (random.nextDouble() - 0.5) * 0.5);
        }
    }
}
