// Plain stand-in of the loader for this build: only what the mod and the console host call.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.bus.api.Event;

/** A mob is about to be added to a level for a reason; a cancelled spawn adds nothing. */
public class FinalizeSpawnEvent extends Event {
    private final Entity entity;
    private final ServerLevel level;
    private final EntitySpawnReason spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Entity entity, ServerLevel level, EntitySpawnReason spawnType) {
        this.entity = entity;
        this.level = level;
        this.spawnType = spawnType;
    }

    public Entity getEntity() { return entity; }
    public ServerLevel getLevel() { return level; }
    public EntitySpawnReason getSpawnType() { return spawnType; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
}
