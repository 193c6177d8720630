package com.mimeza.mixin;

import com.mimeza.PocketTime;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hands each time packet bound for a player to {@link PocketTime#replaceTime} and sends its
 * result instead when that is not null, so the game's own clock updates keep a pocket's pin.
 *
 * <p>{@code send(Packet)} is where every packet for one player's connection passes, whether the
 * game sends it to that player alone or to all players in turn.
 */
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ServerCommonPacketListenerImplMixin {
    @ModifyVariable(method = "send(Lnet/minecraft/network/protocol/Packet;)V", at = @At("HEAD"), argsOnly = true)
    private Packet<?> mimeza$pinTime(Packet<?> packet) {
        if (packet instanceof ClientboundSetTimePacket time
                && (Object) this instanceof ServerGamePacketListenerImpl game) {
            Packet<?> pinned = PocketTime.replaceTime(game.player, time);
            if (pinned != null) return pinned;
        }
        return packet;
    }
}
