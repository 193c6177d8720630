// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity.decoration;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** An armor stand. */
public class ArmorStand extends LivingEntity {
    public ArmorStand(UUID uuid, Level level, double x, double y, double z) { super("armor_stand", uuid, level, x, y, z); }
}
