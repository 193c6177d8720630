// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item kind. */
public class Item {
    private final Properties properties;

    /**
     * Unlike the game, which throws when Properties carry no id, this constructor does not check
     * it; getDescriptionId looks the item up in the registry on each call and gives "unknown" when
     * it is absent.
     */
    public Item(Properties properties) { this.properties = properties; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.NONE; }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    public int getDefaultMaxStackSize() { return properties.maxStackSize; }

    /** The translation key: {@code item.<ns>.<path>}, or the block's key when the item says so. */
    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return (properties.blockPrefix ? "block." : "item.") + (id == null ? "unknown" : id.getNamespace() + "." + id.getPath());
    }

    @Override public String toString() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Item settings. */
    public static class Properties {
        int maxStackSize = 64;
        boolean blockPrefix;
        public ResourceKey<Item> id;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }

        public Properties useBlockDescriptionPrefix() { blockPrefix = true; return this; }

        public Properties setId(ResourceKey<Item> key) { id = key; return this; }
    }
}
