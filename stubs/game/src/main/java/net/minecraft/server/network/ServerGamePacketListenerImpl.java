// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** A player's connection in play. */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    @Override public void send(net.minecraft.network.protocol.Packet<?> packet) {
        super.send(packet);
        player.tell("[packet] " + packet);
    }
}
