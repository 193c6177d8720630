// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A thrown or shot entity; its owner is the shooter. */
public class Projectile extends Entity {
    public Projectile(String name, Level level, double x, double y, double z, Entity shooter) {
        super(name, UUID.randomUUID(), level, x, y, z);
        this.owner = shooter;
    }
}
