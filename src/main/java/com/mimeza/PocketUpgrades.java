/*
 * Server-side pocket upgrades: expanding, shrinking, and installing a clock all start with
 * managedPocketHere, which resolves the pocket under the player's X position and checks that the
 * player may manage it. Each operation then computes or checks the new state, applies it through
 * PocketTravel or PocketData, and takes one item only once that step succeeds and the player is
 * not in creative. The item classes run these operations only on the server, answering CONSUME on
 * success and FAIL otherwise, while the client just answers SUCCESS. Whitewash instead needs a
 * sneaking hold: use runs a server-side prepare check, and finishUsingItem repaints once the hold
 * completes.
 */
package com.mimeza;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/** Managed-pocket upgrade items: expand or shrink the room, install the clock, whitewash the walls. */
public final class PocketUpgrades {

    private PocketUpgrades() {}

    /** Returns the index of the pocket the player is standing in AND manages, or -1 after
     *  telling them why this can't target it. */
    static int managedPocketHere(ServerPlayer p) {
        // Being outside the pocket dimension gets the same message as standing over an unowned
        // slot.
        if (p.level().dimension() != MimeZa.POCKET_DIMENSION) {
            p.sendOverlayMessage(Component.translatable("message.mimeza.upgrade_outside"));
            return -1;
        }
        PocketData d = PocketData.get(p.level().getServer());
        // The pocket is found from the X block column alone; flooring keeps negative positions
        // right, e.g. x = -0.5 gives column -1 where an int cast would give 0.
        int idx = PocketRoom.indexAt((int) Math.floor(p.getX()));
        UUID owner = d.getPocketOwner(idx);
        // A null owner means no pocket is assigned at this column.
        if (owner == null) {
            p.sendOverlayMessage(Component.translatable("message.mimeza.upgrade_outside"));
            return -1;
        }
        // Creative players skip the ownership check; everyone else must resolve through
        // managedOwner to this pocket's owner.
        if (!p.isCreative() && !d.managedOwner(p.getUUID()).equals(owner)) {
            p.sendOverlayMessage(Component.translatable("message.mimeza.upgrade_not_yours",
                    d.getName(owner)));
            return -1;
        }
        return idx;
    }

    /** Shrinks the pocket the player is standing in by one step, never below the configured
     *  base size (at least 8). Returns true if applied and consumed. */
    static boolean shrink(ServerPlayer p, ItemStack stack) {
        int idx = managedPocketHere(p);
        if (idx < 0) return false;
        PocketData d = PocketData.get(p.level().getServer());
        PocketRoom room = d.room(idx);
        // Each floor is the configured base size raised to at least 8, but never above the current
        // size, so an already smaller room is not pushed upward. Example: config 5, step 4, room
        // 20 gives floor 8 and new width 16; room 6 gives floor 6 and no change.
        int minW = Math.min(room.width, Math.max(PocketRoom.MIN, PocketConfig.pocketWidth()));
        int minL = Math.min(room.length, Math.max(PocketRoom.MIN, PocketConfig.pocketLength()));
        int minH = Math.min(room.height, Math.max(PocketRoom.MIN, PocketConfig.pocketHeight()));
        int newW = Math.max(minW, room.width - PocketConfig.expandStep());
        int newL = Math.max(minL, room.length - PocketConfig.expandStep());
        int newH = Math.max(minH, room.height - PocketConfig.expandHeightStep());
        // Every axis is already at its floor, so nothing is done and the item is kept.
        if (newW == room.width && newL == room.length && newH == room.height) {
            p.sendOverlayMessage(Component.translatable("message.mimeza.shrink_min",
                    room.toString()));
            return false;
        }
        // The player's block position is passed along, and the result reports whether the room
        // changed plus a blocked count and nearest position used in the message.
        PocketTravel.ShrinkResult r = PocketTravel.shrinkPocket(
                p.level().getServer(), idx, newW, newL, newH, p.blockPosition());
        // With no change and nothing blocked, this fails without any message.
        if (!r.changed) {
            if (r.blocked > 0) {
                p.sendOverlayMessage(Component.translatable("message.mimeza.shrink_blocked",
                        r.blocked, r.nearest.getX(), r.nearest.getY(), r.nearest.getZ()));
            }
            return false;
        }
        // The item is taken only after the resize is confirmed.
        if (!p.isCreative()) stack.shrink(1);
        p.level().playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 1.4F);
        // The room is read again so the message shows the new size.
        p.sendOverlayMessage(Component.translatable("message.mimeza.shrunk",
                d.room(idx).toString()));
        PocketAdvancements.award(p, PocketAdvancements.SHRINK);
        return true;
    }

    /**
     * Grows the pocket the player stands in by one step per axis, capped by config and hard
     * limits; returns true only if applied.
     */
    static boolean expand(ServerPlayer p, ItemStack stack) {
        int idx = managedPocketHere(p);
        if (idx < 0) return false;
        PocketData d = PocketData.get(p.level().getServer());
        PocketRoom room = d.room(idx);

        // Hard caps: 480 for the footprint, 190 for the height.
        int maxW = Math.min(PocketConfig.expandMaxWidth(), PocketRoom.MAX_WIDTH);
        int maxH = Math.min(PocketConfig.expandMaxHeight(), PocketRoom.MAX_HEIGHT);
        // The outer max stops a cap below the current size from shrinking the room: room 500 with
        // maxW 480 stays 500.
        int newW = Math.max(room.width,
                Math.min(maxW, room.width + PocketConfig.expandStep()));
        int newL = Math.max(room.length,
                Math.min(maxW, room.length + PocketConfig.expandStep()));
        int newH = Math.max(room.height,
                Math.min(maxH, room.height + PocketConfig.expandHeightStep()));
        if (newW == room.width && newL == room.length && newH == room.height) {
            p.sendOverlayMessage(Component.translatable(
                    "message.mimeza.expand_max", room.toString()));
            return false;
        }
        // If the grow fails, the item is kept and no message is sent from here.
        if (!PocketTravel.growPocket(p.level().getServer(), idx, newW, newL, newH)) return false;

        if (!p.isCreative()) stack.shrink(1);
        p.level().playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.8F, 0.6F);
        p.sendOverlayMessage(Component.translatable("message.mimeza.expanded",
                d.room(idx).toString()));
        PocketAdvancements.award(p, PocketAdvancements.EXPAND);
        return true;
    }

    /**
     * Installs the one clock a pocket can hold; a second attempt is refused and the item is kept.
     */
    static boolean installClock(ServerPlayer p, ItemStack stack) {
        int idx = managedPocketHere(p);
        if (idx < 0) return false;
        PocketData d = PocketData.get(p.level().getServer());
        if (d.hasClock(idx)) {
            p.sendOverlayMessage(Component.translatable("message.mimeza.clock_already"));
            return false;
        }
        d.installClock(idx);
        if (!p.isCreative()) stack.shrink(1);
        p.level().playSound(null, p.blockPosition(), SoundEvents.BELL_BLOCK,
                SoundSource.PLAYERS, 0.8F, 1.2F);
        // Unlike the other upgrades, the confirmation goes to chat instead of the action bar.
        p.sendSystemMessage(Component.translatable("message.mimeza.clock_installed"));
        PocketAdvancements.award(p, PocketAdvancements.CLOCK);
        return true;
    }

    /** Upgrade item: expands the pocket you are standing in, consumed on use outside creative. */
    public static class ExpanderItem extends Item {
        public ExpanderItem(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Only the server decides the outcome; the client always answers SUCCESS.
            if (!level.isClientSide() && player instanceof ServerPlayer p) {
                return expand(p, stack) ? InteractionResult.CONSUME : InteractionResult.FAIL;
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** Sneak and hold use to brush the pocket walls back to plain whitewash; without sneaking
     *  it only shows a hint. */
    public static class WhitewashItem extends Item {
        public WhitewashItem(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            player.getItemInHand(hand);
            // Without sneaking, both sides return FAIL, so no hold ever starts.
            if (!player.isShiftKeyDown()) {
                if (!level.isClientSide() && player instanceof ServerPlayer p) {
                    p.sendOverlayMessage(Component.translatable("message.mimeza.whitewash_hint"));
                }
                return InteractionResult.FAIL;
            }
            if (!level.isClientSide() && player instanceof ServerPlayer p) {
                // A negative result from the prepare check aborts before the hold starts; the
                // client, which cannot run it, starts the hold regardless.
                if (PocketShell.whitewashPrepare(p) < 0) return InteractionResult.FAIL;
            }
            // The hold runs for getUseDuration ticks, and finishUsingItem fires only if it is not
            // interrupted.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        /**
         * 32 ticks is the hold length before the walls are repainted.
         */
        @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }
        @Override public ItemUseAnimation getUseAnimation(ItemStack s) {
            return ItemUseAnimation.BRUSH;
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            // The repaint runs only on the server, once the hold has completed.
            if (!level.isClientSide() && entity instanceof ServerPlayer p) {
                PocketShell.whitewashAll(p);
            }
            return stack; // whitewash is free; not consumed
        }
    }

    /**
     * Upgrade item that installs the clock in the managed pocket the player stands in, consumed on
     * success outside creative.
     */
    public static class ClockItem extends Item {
        public ClockItem(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (!level.isClientSide() && player instanceof ServerPlayer p) {
                return installClock(p, stack) ? InteractionResult.CONSUME : InteractionResult.FAIL;
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** Upgrade item: shrinks the pocket you are standing in, consumed on use outside creative. */
    public static class ShrinkerItem extends Item {
        public ShrinkerItem(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (!level.isClientSide() && player instanceof ServerPlayer p) {
                // The server result maps success to CONSUME and any refusal to FAIL.
                return shrink(p, stack) ? InteractionResult.CONSUME : InteractionResult.FAIL;
            }
            return InteractionResult.SUCCESS;
        }
    }
}
