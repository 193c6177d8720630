/*
 * Mod entry point that registers the door, wall and upgrade blocks and items, adds the items to a
 * vanilla creative tab, and connects game events to handlers in other classes. Registration runs
 * through deferred registers tied to the mod bus in the constructor, while gameplay events go to
 * the NeoForge event bus. Each server tick runs four jobs in a fixed order, and stopping the
 * server resets two classes.
 */
package com.mimeza;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(MimeZa.MODID)
public class MimeZa {
    public static final String MODID = "mimeza";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Names the pocket dimension as mimeza:pocket; a ResourceKey holds only a name, so it is
     * resolved against the server's levels wherever it is used.
     */
    public static final ResourceKey<Level> POCKET_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            Identifier.fromNamespaceAndPath(MODID, "pocket")
    );

    /**
     * Entries added to BLOCKS and ITEMS only take effect once the constructor calls register on
     * the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MODID);

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);

    /**
     * Hardness 3 and blast resistance 6; the light level is 7 in every state, noOcclusion keeps
     * faces behind it visible, and DESTROY makes a piston break the door rather than move it.
     */
    public static final DeferredBlock<PocketDoorBlock> POCKET_DOOR = BLOCKS.registerBlock(
            "pocket_door",
            props -> new PocketDoorBlock(BlockSetType.COPPER, props),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(s -> 7)
                    .pushReaction(PushReaction.DESTROY)
    );

    /**
     * Uses the same properties as POCKET_DOOR apart from class and map color, so a change to one
     * door's settings needs the same change in the other two.
     */
    public static final DeferredBlock<PublicPocketDoorBlock> PUBLIC_POCKET_DOOR = BLOCKS.registerBlock(
            "public_pocket_door",
            props -> new PublicPocketDoorBlock(BlockSetType.COPPER, props),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(s -> 7)
                    .pushReaction(PushReaction.DESTROY)
    );

    public static final DeferredBlock<HubPocketDoorBlock> HUB_POCKET_DOOR = BLOCKS.registerBlock(
            "hub_pocket_door",
            props -> new HubPocketDoorBlock(BlockSetType.COPPER, props),
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.LAPIS)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(s -> 7)
                    .pushReaction(PushReaction.DESTROY)
    );

    /**
     * Hardness -1 makes the block impossible to mine in survival, the very high resistance keeps
     * explosions from breaking it, noLootTable makes it drop nothing, BLOCK stops pistons pushing
     * it, and the light level is the maximum of 15.
     */
    public static final DeferredBlock<PocketWallBlock> POCKET_WALL = BLOCKS.registerBlock(
            "pocket_wall",
            PocketWallBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .sound(SoundType.WOOL)
                    .lightLevel(s -> 15)
                    .pushReaction(PushReaction.BLOCK)
    );

    /**
     * POCKET_DOOR.get() sits inside the factory, so it runs during item registration when the
     * block already exists; DoubleHighBlockItem places both halves, and useBlockDescriptionPrefix
     * takes the item's name from the block's translation key.
     */
    public static final DeferredItem<DoubleHighBlockItem> POCKET_DOOR_ITEM =
            ITEMS.registerItem("pocket_door",
                    props -> new DoubleHighBlockItem(POCKET_DOOR.get(),
                            props.useBlockDescriptionPrefix()));

    public static final DeferredItem<DoubleHighBlockItem> PUBLIC_POCKET_DOOR_ITEM =
            ITEMS.registerItem("public_pocket_door",
                    props -> new DoubleHighBlockItem(PUBLIC_POCKET_DOOR.get(),
                            props.useBlockDescriptionPrefix()));

    public static final DeferredItem<DoubleHighBlockItem> HUB_POCKET_DOOR_ITEM =
            ITEMS.registerItem("hub_pocket_door",
                    props -> new DoubleHighBlockItem(HUB_POCKET_DOOR.get(),
                            props.useBlockDescriptionPrefix()));

    /**
     * Each upgrade item's constructor receives the properties that the item register supplies.
     */
    public static final DeferredItem<PocketUpgrades.ExpanderItem> POCKET_EXPANDER =
            ITEMS.registerItem("pocket_expander", PocketUpgrades.ExpanderItem::new);

    public static final DeferredItem<PocketUpgrades.ShrinkerItem> POCKET_SHRINKER =
            ITEMS.registerItem("pocket_shrinker", PocketUpgrades.ShrinkerItem::new);

    public static final DeferredItem<PocketUpgrades.ClockItem> POCKET_CLOCK =
            ITEMS.registerItem("pocket_clock", PocketUpgrades.ClockItem::new);

    public static final DeferredItem<PocketUpgrades.WhitewashItem> POCKET_WHITEWASH =
            ITEMS.registerItem("pocket_whitewash", PocketUpgrades.WhitewashItem::new);

    /**
     * Built by hand because the vanilla functional blocks tab is matched by this key in
     * addToCreativeTabs.
     */
    private static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("functional_blocks"));

    public MimeZa(IEventBus modEventBus, ModContainer modContainer) {
        // Registers the COMMON config spec with the mod container.
        modContainer.registerConfig(ModConfig.Type.COMMON, PocketConfig.SPEC);

        // Deferred registers must join the mod bus here, in the constructor, before the registry
        // events they listen for fire.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        // Creative tab contents are a mod bus event; every listener below goes on
        // NeoForge.EVENT_BUS instead.
        modEventBus.addListener(BuildCreativeModeTabContentsEvent.class, MimeZa::addToCreativeTabs);

        // The Post phase runs after the server has done its own work for the tick.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, MimeZa::onServerTick);
        NeoForge.EVENT_BUS.addListener(BreakBlockEvent.class, PocketShell::onBreak);
        NeoForge.EVENT_BUS.addListener(BlockEvent.EntityPlaceEvent.class, PocketShell::onPlace);
        NeoForge.EVENT_BUS.addListener(ExplosionEvent.Detonate.class, PocketShell::onExplosion);
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, PocketShell::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickItem.class, PocketShell::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(AttackEntityEvent.class, PocketShell::onAttack);
        NeoForge.EVENT_BUS.addListener(ProjectileImpactEvent.class, PocketShell::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, PocketLoading::onServerStarted);
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, MimeZa::onServerStopped);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerRespawnEvent.class, PocketTravel::onRespawn);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, PocketTravel::onLogin);
        NeoForge.EVENT_BUS.addListener(BlockEvent.FarmlandTrampleEvent.class, PocketShell::onTrample);
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.EntityInteract.class, PocketShell::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(ItemEntityPickupEvent.Pre.class, PocketShell::onItemPickup);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, PocketTravel::onLogout);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, PocketTravel::onChangedDimension);
        NeoForge.EVENT_BUS.addListener(PlayerWakeUpEvent.class, PocketTravel::onWakeUp);
        NeoForge.EVENT_BUS.addListener(FinalizeSpawnEvent.class, PocketShell::onFinalizeSpawn);

        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, PocketCommands::register);
        // Runs only on the physical client; a dedicated server never calls PocketSkyCommand.init.
        if (FMLEnvironment.getDist().isClient()) {
            PocketSkyCommand.init();
        }
    }

    private static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Every other tab is left unchanged; this one gets all seven items, in the listed order.
        if (event.getTabKey().equals(FUNCTIONAL_BLOCKS)) {
            event.accept(POCKET_DOOR_ITEM.get());
            event.accept(PUBLIC_POCKET_DOOR_ITEM.get());
            event.accept(HUB_POCKET_DOOR_ITEM.get());
            event.accept(POCKET_EXPANDER.get());
            event.accept(POCKET_SHRINKER.get());
            event.accept(POCKET_CLOCK.get());
            event.accept(POCKET_WHITEWASH.get());
        }
    }

    /**
     * Runs after the server has fully stopped; on a client the JVM outlives the server, so
     * anything these resets clear would otherwise carry over into the next world loaded in that
     * session.
     */
    private static void onServerStopped(ServerStoppedEvent event) {
        PocketTravel.reset();
        PocketShell.reset();
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick, in this fixed order: pending travel, restoring broken blocks,
        // the shell sweep, then time.
        PocketTravel.processPending(event.getServer());
        PocketShell.restoreBroken(event.getServer());
        PocketShell.sweepShells(event.getServer());
        PocketTime.tick(event.getServer());
    }
}
