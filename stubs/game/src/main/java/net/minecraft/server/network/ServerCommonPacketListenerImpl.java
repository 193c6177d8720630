// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

/** The server side of one connection: every packet for it goes through send, and is kept. */
public abstract class ServerCommonPacketListenerImpl {
    public final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) { sent.add(packet); }
}
