// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

/** A creative inventory tab. */
public final class CreativeModeTab {
    private final java.util.List<ItemStack> items = new java.util.ArrayList<>();

    public java.util.List<ItemStack> getDisplayItems() { return items; }
}
