// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.network.protocol.game;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.clock.ClockNetworkState;
import net.minecraft.world.clock.WorldClock;

/** Tells the client the game time and the state of each world clock. */
public record ClientboundSetTimePacket(long gameTime, Map<Holder<WorldClock>, ClockNetworkState> clockUpdates) implements Packet<Object> {}
