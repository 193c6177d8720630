// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.material;

/** A map colour. */
public record MapColor(int id) {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(11);
    public static final MapColor WOOD = new MapColor(13);
    public static final MapColor QUARTZ = new MapColor(14);
    public static final MapColor SNOW = new MapColor(8);
    public static final MapColor GOLD = new MapColor(30);
    public static final MapColor LAPIS = new MapColor(32);
}
