// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in a level with a position, a facing and riders. */
public class Entity {
    private final UUID uuid;
    private final String name;
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    /** The entity that threw or dropped this one, for projectiles and items. */
    public Entity owner;

    /**
     * This entity joins its level as soon as it is built. In the game, an entity is added only
     * when addFreshEntity is called for it.
     */
    public Entity(String name, UUID uuid, Level level, double x, double y, double z) {
        this.name = name;
        this.uuid = uuid;
        this.level = level;
        setPos(x, y, z);
        level.addFreshEntity(this);
    }

    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    /**
     * Every entity gets the same box here, 0.6 wide and 1.8 tall, unlike the game, where the size
     * comes from each entity type.
     */
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public Entity getOwner() { return owner; }

    public void discard() {
        removed = true;
        stopRiding();
        ejectPassengers();
        level.removeEntity(this);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        for (Entity p : passengers) p.setPos(x, y, z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    /**
     * This does nothing here, unlike the game's Entity, which sets its fall distance back to zero.
     */
    public void resetFallDistance() {}

    /** Moves within the same level. */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    /** Moves to the transition's level and spot; riders and vehicle are left behind across levels. */
    public Entity teleport(TeleportTransition t) {
        if (t.newLevel() != level) {
            stopRiding();
            ejectPassengers();
            level.removeEntity(this);
            level = t.newLevel();
            level.addFreshEntity(this);
        }
        setPos(t.position().x, t.position().y, t.position().z);
        yRot = t.yRot();
        xRot = t.xRot();
        return this;
    }

    /** Moves the player-like entity between levels; the caller fires the dimension change. */
    protected void changeLevel(ServerLevel to) {
        level.removeEntity(this);
        level = to;
        level.addFreshEntity(this);
    }

    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public boolean startRiding(Entity mount, boolean force, boolean sendEvent) {
        if (mount == this || mount.level != level) return false;
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        setPos(mount.x, mount.y, mount.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }

    @Override public String toString() {
        return getClass().getSimpleName() + " " + name + String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f in %s",
                x, y, z, level.dimension().identifier());
    }
}
