// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

/** How holding use on an item looks. */
public enum ItemUseAnimation { NONE, EAT, DRINK, BLOCK, BOW, BRUSH }
