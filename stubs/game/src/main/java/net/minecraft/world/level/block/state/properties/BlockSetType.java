// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.state.properties;

/** The material set of a door: whether a hand opens it. */
public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType OAK = new BlockSetType("oak", true);
    public static final BlockSetType COPPER = new BlockSetType("copper", true);
    public static final BlockSetType IRON = new BlockSetType("iron", false);
}
