// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity.decoration;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A painting or item frame. */
public class HangingEntity extends Entity {
    public HangingEntity(UUID uuid, Level level, double x, double y, double z) { super("item_frame", uuid, level, x, y, z); }
}
