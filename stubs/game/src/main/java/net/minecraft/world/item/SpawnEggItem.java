// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

/** An item kind the mod tells apart by class. */
public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties p) { super(p); }
}
