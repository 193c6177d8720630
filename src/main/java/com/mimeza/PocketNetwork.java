/*
 * Defines the mod's only network channel and its single message, which carries a time from the
 * server to a client. register must run before sendTime is used. It binds TimeMessage to id 0 and
 * handles it on the client side. Handler passes the received value to ClientEvents.pinTime, which
 * keeps forcing the client world clock in the pocket dimension until a negative value arrives or a
 * client world loads.
 */
package com.mimeza;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Holds and manages messages relevant to client-server communication.
 */
public final class PocketNetwork
{
    public static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel( "mimeza" );

    private PocketNetwork( )
    {
    }

    /**
     * Registers messages based on the side that handle them.
     */
    static void register( )
    {
        // The id 0 identifies TimeMessage on the wire, so both sides must register it under the
        // same number.
        CHANNEL.registerMessage( Handler.class, TimeMessage.class, 0, Side.CLIENT );
    }

    static void sendTime(
        final EntityPlayerMP mp, final long time )
    {
        PocketNetwork.CHANNEL.sendTo( new TimeMessage( time ), mp );
    }

    /**
     * Clientbound message carrying the time to pin.
     */
    public static class TimeMessage implements IMessage
    {
        /**
         * The no-argument constructor lets the channel create an instance before fromBytes
         * overwrites this field. Sending -1 unpins the client.
         */
        public long time = -1;

        public TimeMessage( )
        {
        }

        public TimeMessage(
            final long time )
        {
            this.time = time;
        }

        @Override
        public void fromBytes(
            final ByteBuf buf )
        {
            // Reads exactly one 8-byte long to mirror toBytes; the order and width of fields must
            // stay matched on both methods.
            this.time = buf.readLong( );
        }

        @Override
        public void toBytes(
            final ByteBuf buf )
        {
            buf.writeLong( this.time );
        }
    }

    /**
     * Applies a received time message on the client thread.
     */
    public static class Handler implements IMessageHandler<TimeMessage, IMessage>
    {
        @Override
        public IMessage onMessage(
            final TimeMessage message, final MessageContext context )
        {
            // Message handlers run off the main thread, so the write to pinnedTime is queued on
            // the receiving side's world thread with func_152344_a. Returning null sends no reply.
            FMLCommonHandler.instance( ).getWorldThread( context.netHandler ).func_152344_a( new Runnable()
            {
                @Override
                public void run( )
                {
                    ClientEvents.pinTime( message.time );
                }
            } );

            return null;
        }
    }
}
