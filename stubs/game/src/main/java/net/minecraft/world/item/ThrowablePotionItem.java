// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

/** A splash or lingering potion. */
public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Properties p) { super(p); }
}
