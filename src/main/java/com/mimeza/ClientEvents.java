/*
 * Holds a time value received from the server and reapplies it to the client world at the start of
 * every render tick, but only while that world's dimension is MimeZa.POCKET_DIMENSION.
 * PocketNetwork.Handler stores the value through pinTime, and onWorldLoad resets it to -1 whenever
 * a world with field_72995_K set loads. After that reset the world stays unpinned until another
 * TimeMessage arrives. The single static pinnedTime is the only shared state. registerModels
 * separately registers the sky command, the door state mappers and the inventory models during
 * model registration.
 */
package com.mimeza;

import net.minecraft.block.BlockDoor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.block.statemap.StateMap;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid = "mimeza", value = Side.CLIENT)
public final class ClientEvents
{
    /**
     * Server-pinned time for the current pocket world, or a negative number if unpinned.
     */
    private static long pinnedTime = -1;

    private ClientEvents( )
    {
    }

    /**
     * Called only through PocketNetwork.Handler's scheduled task. A negative argument switches
     * pinning off because onRenderTick tests pinnedTime >= 0.
     */
    static void pinTime(
        final long time )
    {
        pinnedTime = time;
    }

    /**
     * Forces the client world time to the pinned time while in the pocket dimension.
     */
    @SubscribeEvent
    public static void onRenderTick(
        final TickEvent.RenderTickEvent event )
    {
        final Minecraft minecraft = Minecraft.func_71410_x( );

        // Applies in the START phase only, so the value is written once per frame before
        // rendering. The null test on field_71441_e avoids a NullPointerException. In any other
        // dimension the stored value is kept but left unused: with pinnedTime 6000 the pocket
        // world is set to 6000 every frame, while other worlds are untouched.
        if( event.phase == TickEvent.Phase.START && pinnedTime >= 0 && minecraft.field_71441_e != null
                && minecraft.field_71441_e.dimension( ) == MimeZa.POCKET_DIMENSION )
            minecraft.field_71441_e.func_72877_b( pinnedTime );
    }

    /**
     * Clears the pinned time whenever a client world is loaded.
     */
    @SubscribeEvent
    public static void onWorldLoad(
        final WorldEvent.Load event )
    {
        // The reset means a pin never carries over from an earlier world or session.
        if( event.getWorld( ).field_72995_K )
            pinnedTime = -1;
    }

    /**
     * Registers the client command, door state mappers and item models.
     */
    @SubscribeEvent
    public static void registerModels(
        final ModelRegistryEvent event )
    {
        // Client-side sky command
        ClientCommandHandler.instance.func_71560_a( new PocketSkyCommand( ) );

        // Each of the three door blocks gets a state mapper that ignores BlockDoor.field_176522_N,
        // so that property plays no part in choosing the blockstate variant.
        ModelLoader.setCustomStateMapper( MimeZa.POCKET_DOOR.get( ), new StateMap.Builder( ).func_178442_a( BlockDoor.field_176522_N ).func_178441_a( ) );
        ModelLoader.setCustomStateMapper( MimeZa.PUBLIC_POCKET_DOOR.get( ), new StateMap.Builder( ).func_178442_a( BlockDoor.field_176522_N ).func_178441_a( ) );
        ModelLoader.setCustomStateMapper( MimeZa.HUB_POCKET_DOOR.get( ), new StateMap.Builder( ).func_178442_a( BlockDoor.field_176522_N ).func_178441_a( ) );

        // Only metadata 0 is mapped, to the "inventory" variant of a model named after the item's
        // registry name, so each item needs a model resource under that name.
        ModelLoader.setCustomModelResourceLocation( MimeZa.HUB_POCKET_DOOR_ITEM.get( ), 0,
                new ModelResourceLocation( MimeZa.HUB_POCKET_DOOR_ITEM.getId( ), "inventory" ) );
        ModelLoader.setCustomModelResourceLocation( MimeZa.PUBLIC_POCKET_DOOR_ITEM.get( ), 0,
                new ModelResourceLocation( MimeZa.PUBLIC_POCKET_DOOR_ITEM.getId( ), "inventory" ) );
        ModelLoader.setCustomModelResourceLocation( MimeZa.POCKET_DOOR_ITEM.get( ), 0,
                new ModelResourceLocation( MimeZa.POCKET_DOOR_ITEM.getId( ), "inventory" ) );

        ModelLoader.setCustomModelResourceLocation( MimeZa.POCKET_EXPANDER.get( ), 0,
                new ModelResourceLocation( MimeZa.POCKET_EXPANDER.getId( ), "inventory" ) );
        ModelLoader.setCustomModelResourceLocation( MimeZa.POCKET_SHRINKER.get( ), 0,
                new ModelResourceLocation( MimeZa.POCKET_SHRINKER.getId( ), "inventory" ) );
        ModelLoader.setCustomModelResourceLocation( MimeZa.POCKET_CLOCK.get( ), 0,
                new ModelResourceLocation( MimeZa.POCKET_CLOCK.getId( ), "inventory" ) );
        ModelLoader.setCustomModelResourceLocation( MimeZa.POCKET_WHITEWASH.get( ), 0,
                new ModelResourceLocation( MimeZa.POCKET_WHITEWASH.getId( ), "inventory" ) );
    }
}
