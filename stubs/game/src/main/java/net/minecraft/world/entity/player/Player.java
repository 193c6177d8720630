// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: inventory, held item, game mode and sneaking. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public boolean creative, spectator, shiftKeyDown;
    private InteractionHand usingHand;

    protected Player(String name, UUID uuid, Level level, double x, double y, double z) {
        super(name, uuid, level, x, y, z);
    }

    public Inventory getInventory() { return inventory; }
    public boolean isCreative() { return creative; }
    public boolean isSpectator() { return spectator; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }

    /** The main hand holds the selected slot; the off hand holds nothing here. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : ItemStack.EMPTY;
    }

    public void startUsingItem(InteractionHand hand) { usingHand = hand; }

    public InteractionHand getUsedItemHand() { return usingHand; }
}
