// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots; slot 0 is the selected one. */
public class Inventory {
    private final ItemStack[] slots = new ItemStack[36];
    public int selected;

    public Inventory() { java.util.Arrays.fill(slots, ItemStack.EMPTY); }

    public int getContainerSize() { return slots.length; }
    public ItemStack getItem(int i) { return slots[i]; }
    public void setItem(int i, ItemStack stack) { slots[i] = stack; }
    public ItemStack getSelected() { return slots[selected]; }

    /** Merges into matching stacks, then the first empty slot; what does not fit is lost here. */
    public void placeItemBackInInventory(ItemStack stack) {
        for (ItemStack s : slots)
            if (!stack.isEmpty() && s.is(stack.getItem()) && s.getCount() < s.getMaxStackSize()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++)
            if (slots[i].isEmpty()) { slots[i] = stack.copy(); stack.setCount(0); }
    }
}
