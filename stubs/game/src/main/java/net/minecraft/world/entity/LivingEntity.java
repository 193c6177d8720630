// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

/** An entity that lives: animals, stands and players. */
public class LivingEntity extends Entity {
    public LivingEntity(String name, UUID uuid, Level level, double x, double y, double z) {
        super(name, uuid, level, x, y, z);
    }
}
