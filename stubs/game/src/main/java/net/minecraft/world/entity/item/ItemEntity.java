// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying on the ground; its owner is the entity that dropped it. */
public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super("item", UUID.randomUUID(), level, x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() { return stack; }
}
