/*
 * Carries a player's companions through a door in two calls. gather runs while the player is still
 * at the start and snapshots a Party: a mount ridden by the player alone, plus nearby entities
 * that pass follows. bring runs after the player has moved and relocates each member to the
 * player's new position through move. A Party is built for one trip and used once. move covers
 * both a teleport within one level and a transition across dimensions.
 */
package com.mimeza;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Moves a player's companions through a pocket door with them: tamed pets of theirs, animals
 * leashed to them, and the mount they are riding.
 *
 * <p>Animals that arrive still leashed are re-attached to the player on the new side.</p>
 */
public final class PocketCompanions {
    /** The mount and followers gathered before a trip. */
    public static final class Party {
        final Entity vehicle;
        final List<Entity> followers;

        Party(Entity vehicle, List<Entity> followers) {
            this.vehicle = vehicle;
            this.followers = followers;
        }

        public boolean isEmpty() {
            return vehicle == null && followers.isEmpty();
        }
    }

    private PocketCompanions() {
    }

    /** Finds what follows the player in their dimension. Call before transporting anyone. */
    public static Party gather(ServerPlayer player) {
        // With the feature off, an empty Party makes bring return at once.
        if (!PocketConfig.petsFollow()) return new Party(null, List.of());

        // Only a mount ridden by the player alone comes along.
        Entity vehicle = player.getVehicle();
        // A Player as vehicle, or a mount whose passenger count is not exactly one, is dropped so
        // other riders are not dragged along.
        if (vehicle instanceof Player || vehicle != null && vehicle.getPassengers().size() != 1) {
            vehicle = null;
        }

        List<Entity> followers = new ArrayList<>();
        double radius = PocketConfig.petsRadius();
        List<Entity> nearby = player.level().getEntities(player,
                player.getBoundingBox().inflate(radius), e -> follows(e, player));
        for (Entity e : nearby) {
            // The mount is handled on its own. Entities riding or carrying others are left out so
            // move's stopRiding and ejectPassengers do not break up a stack they share.
            if (e == vehicle || e.isPassenger() || e.isVehicle()) continue;
            followers.add(e);
        }
        return new Party(vehicle, followers);
    }

    /**
     * Only alive non-player entities qualify. They must be leashed to this player, or be a tamed
     * animal whose owner UUID matches and that is not sitting.
     */
    private static boolean follows(Entity entity, ServerPlayer player) {
        if (entity instanceof Player || !entity.isAlive()) return false;
        // Anything leashed to the player follows.
        if (entity instanceof Leashable leashable && leashable.getLeashHolder() == player) return true;
        // Tamed pets of the player follow unless ordered to sit.
        if (entity instanceof TamableAnimal pet
                && pet.isTame()
                && pet.getOwnerReference() != null
                && player.getUUID().equals(pet.getOwnerReference().getUUID())
                && !pet.isOrderedToSit()) {
            return true;
        }
        return false;
    }

    /**
     * Brings the party to the player's new side of the door; call after the player has been moved.
     */
    public static void bring(Party party, ServerPlayer player) {
        // A null or empty party, for example when followers are disabled, means nothing to do.
        if (party == null || party.isEmpty()) return;
        ServerLevel level = player.level();
        Vec3 spot = player.position();
        float yaw = player.getYRot();

        if (party.vehicle != null) {
            Entity mount = move(party.vehicle, level, spot, yaw);
            // move returns null when the transfer fails; the player then simply stays unmounted.
            if (mount != null) player.startRiding(mount, true, true);
        }

        // Fan the pets out around the player instead of stacking them in one block.
        int i = 0;
        for (Entity pet : party.followers) {
            // Steps of 2.1 radians spread followers over a 1.2-block circle. The first, at angle
            // 0, lands 1.2 east. The second, at 2.1, lands about 0.6 west and 1.0 south.
            double angle = i++ * 2.1;
            Vec3 dest = spot.add(Math.cos(angle) * 1.2, 0, Math.sin(angle) * 1.2);
            // The pet's box is shifted to the candidate spot. If it would collide there, the pet
            // falls back to the player's own position.
            if (!level.noCollision(pet, pet.getBoundingBox().move(dest.subtract(pet.position())))) {
                dest = spot;
            }
            Entity landed = move(pet, level, dest, yaw);
            // A cross-dimension teleport can return a different entity object, so a leash still
            // recorded on it is pointed at the player again in the new level.
            if (landed instanceof Leashable leashable && leashable.isLeashed()) {
                leashable.setLeashedTo(player, true);
            }
        }
    }

    /** Moves an entity to a spot, in the same dimension or across; returns the moved entity or null. */
    static Entity move(Entity entity, ServerLevel level, Vec3 pos, float yaw) {
        // Detaching first lets the entity move alone; anything that was riding it stays behind.
        entity.stopRiding();
        entity.ejectPassengers();
        // Within one level the same object is repositioned in place. Its fall distance is cleared
        // so the accumulated fall does not count on landing.
        if (entity.level() == level) {
            entity.teleportTo(pos.x, pos.y, pos.z);
            entity.setYRot(yaw);
            entity.resetFallDistance();
            return entity;
        }
        // Across levels the transition uses zero velocity and keeps the pitch. Whatever teleport
        // returns, possibly a new object or null, is handed back.
        TeleportTransition transition = new TeleportTransition(
                level, pos, Vec3.ZERO, yaw, entity.getXRot(), TeleportTransition.DO_NOTHING);
        return entity.teleport(transition);
    }
}
