// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.material;

/** A fluid kind. */
public record Fluid(String name) {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");
}
