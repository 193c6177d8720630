// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

/** An item kind the mod tells apart by class. */
public class HangingEntityItem extends Item {
    public HangingEntityItem(Properties p) { super(p); }
}
