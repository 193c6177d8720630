// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

/** An animal that can be tamed, led on a lead and told to sit. */
public class TamableAnimal extends LivingEntity implements Leashable {
    private EntityReference<LivingEntity> owner;
    private boolean orderedToSit;
    private Entity leashHolder;

    public TamableAnimal(String name, UUID uuid, Level level, double x, double y, double z) {
        super(name, uuid, level, x, y, z);
    }

    public void tame(LivingEntity by) { owner = new EntityReference<>(by.getUUID()); }
    public boolean isTame() { return owner != null; }
    public EntityReference<LivingEntity> getOwnerReference() { return owner; }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { orderedToSit = sit; }
    @Override public Entity getLeashHolder() { return leashHolder; }
    @Override public void setLeashedTo(Entity holder, boolean broadcast) { leashHolder = holder; }
}
