// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A handful of the game's items: one per block of Blocks that has one, and a few tools. */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air", p -> new BlockItem(Blocks.AIR, p));
    public static final Item BUCKET = register("bucket", BucketItem::new);
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", FlintAndSteelItem::new);
    public static final Item WOLF_SPAWN_EGG = register("wolf_spawn_egg", SpawnEggItem::new);
    public static final Item STICK = register("stick", Item::new);
    public static final Item LEAD = register("lead", Item::new);

    static {
        for (Block block : BuiltInRegistries.BLOCK.values()) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (block != Blocks.AIR && id.getNamespace().equals("minecraft") && !block.properties().noLootTable && !id.getPath().contains("wall_sign"))
                register(id.getPath(), p -> new BlockItem(block, p));
        }
    }

    private static Item register(String name, Function<Item.Properties, Item> factory) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ITEM.register(id, factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
