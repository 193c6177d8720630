// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.inventory;

/** The player's inventory screen; resending it is the client's business. */
public class InventoryMenu {
    public void sendAllDataToRemote() {}
}
