// Plain stand-in of the loader for this build: only what the mod and the console host call.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

/** Entries of one mod for one registry, created in order when that registry's RegisterEvent fires. */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Function<ResourceKey<T>, ? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }

    public static Items createItems(String namespace) { return new Items(namespace); }

    public void register(IEventBus bus) {
        if (registered) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registered = true;
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (event.getRegistry() != registry) return;
        entries.forEach((holder, factory) -> {
            var h = (DeferredHolder<T, T>) holder;
            h.value = registry.register(h.getKey().identifier(), factory.apply(h.getKey()));
        });
    }

    <H extends DeferredHolder<T, ? extends T>> H add(String name, Function<ResourceKey<T>, H> holder,
                                                     Function<ResourceKey<T>, ? extends T> factory) {
        ResourceKey<T> key = ResourceKey.create(registry.key(), Identifier.fromNamespaceAndPath(namespace, name));
        H h = holder.apply(key);
        // Unlike NeoForge, which throws on a second entry with the same name and on any entry
        // added after RegisterEvent has fired, this stub checks for neither; holders here have no
        // equals of their own, so a repeated name just adds another entry.
        entries.put(h, factory);
        return h;
    }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) { super(BuiltInRegistries.BLOCK, namespace); }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<Block.Properties, ? extends B> factory,
                                                               Supplier<Block.Properties> props) {
            return add(name, DeferredBlock::new, key -> factory.apply(props.get().setId(key)));
        }
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) { super(BuiltInRegistries.ITEM, namespace); }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            return add(name, DeferredItem::new, key -> factory.apply(new Item.Properties().setId(key)));
        }
    }
}
