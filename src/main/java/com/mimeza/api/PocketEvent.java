/*
 * Events for the NeoForge bus, all built on PocketEvent, which holds the pocket owner's UUID and
 * pocket index set once at construction. Subclasses add immutable details: a size before and after
 * for Resized, the player for Enter, Leave and Reskin, the initiator and admin flag for Reset, and
 * the subject and new Access level for AccessChanged. Enter, Reskin and Reset implement
 * ICancellableEvent, so a listener can cancel them, and the code that posts the event decides
 * whether to honour that. All fields are final and no event exposes setters.
 */
package com.mimeza.api;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Pocket events on the NeoForge event bus. All carry the pocket owner and the pocket index;
 * several also carry the player involved.
 */
public abstract class PocketEvent extends Event {

    /**
     * Every subclass gets its owner and index from here; neither can change after construction.
     */
    private final UUID owner;
    private final int index;

    protected PocketEvent(UUID owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public UUID getOwner() { return owner; }
    public int getPocketIndex() { return index; }

    /** Fired when a pocket is created. */
    public static class Created extends PocketEvent {
        public Created(UUID owner, int index) { super(owner, index); }
    }

    /** Fired when a pocket's room is resized. */
    public static class Resized extends PocketEvent {
        /**
         * The three old values record the size before the resize, and the other three record the
         * size after it.
         */
        private final int oldWidth, oldLength, oldHeight, width, length, height;

        public Resized(UUID owner, int index, int oldW, int oldL, int oldH,
                       int w, int l, int h) {
            super(owner, index);
            this.oldWidth = oldW; this.oldLength = oldL; this.oldHeight = oldH;
            this.width = w; this.length = l; this.height = h;
        }

        public int getOldWidth() { return oldWidth; }
        public int getOldLength() { return oldLength; }
        public int getOldHeight() { return oldHeight; }
        public int getWidth() { return width; }
        public int getLength() { return length; }
        public int getHeight() { return height; }
    }

    /** Fired when a player enters a pocket. Cancellable. */
    public static class Enter extends PocketEvent implements ICancellableEvent {
        private final ServerPlayer player;
        private final boolean viaDoor;

        public Enter(ServerPlayer player, UUID owner, int index, boolean viaDoor) {
            super(owner, index);
            this.player = player;
            this.viaDoor = viaDoor;
        }

        public ServerPlayer getPlayer() { return player; }

        /** True when the player is visiting someone else's pocket rather than entering their own. */
        public boolean isVisiting() { return !getOwner().equals(player.getUUID()); }

        /** True when the entry went through a pocket door. */
        public boolean isViaDoor() { return viaDoor; }
    }

    /** Fired when a player leaves a pocket. */
    public static class Leave extends PocketEvent {
        private final ServerPlayer player;

        public Leave(ServerPlayer player, UUID owner, int index) {
            super(owner, index);
            this.player = player;
        }

        public ServerPlayer getPlayer() { return player; }
    }

    /** Fired when a player reskins pocket walls — cancel to block. */
    public static class Reskin extends PocketEvent implements ICancellableEvent {
        private final ServerPlayer player;
        private final net.minecraft.world.level.block.Block block;
        private final net.minecraft.core.BlockPos clicked;
        private final int count;

        public Reskin(ServerPlayer player, UUID owner, int index,
                      net.minecraft.world.level.block.Block block,
                      net.minecraft.core.BlockPos clicked, int count) {
            super(owner, index);
            this.player = player;
            this.block = block;
            this.clicked = clicked;
            this.count = count;
        }

        public ServerPlayer getPlayer() { return player; }
        public net.minecraft.world.level.block.Block getBlock() { return block; }
        /** The position of the clicked wall block. */
        public net.minecraft.core.BlockPos getClickedPos() { return clicked; }
        public int getCount() { return count; }
    }

    /** Fired for a pocket reset — cancel to deny. @see #isAdmin() */
    public static class Reset extends PocketEvent implements ICancellableEvent {
        private final ServerPlayer initiator;
        private final boolean admin;

        public Reset(ServerPlayer initiator, UUID owner, int index, boolean admin) {
            super(owner, index);
            this.initiator = initiator;
            this.admin = admin;
        }

        /** The player who started the reset. */
        public ServerPlayer getInitiator() { return initiator; }

        /** True when this is an admin reset. */
        public boolean isAdmin() { return admin; }
    }

    /** Fired when a pocket's guest permission changes. */
    public static class AccessChanged extends PocketEvent {
        private final UUID subject;
        private final Access level;

        public AccessChanged(UUID owner, int index, UUID subject, Access level) {
            super(owner, index);
            this.subject = subject;
            this.level = level;
        }

        public UUID getSubject() { return subject; }
        public Access getLevel() { return level; }
    }
}
