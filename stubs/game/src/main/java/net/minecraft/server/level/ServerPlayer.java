// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** A player on the server: what they are told is kept (and printed by the host), packets too. */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    public final List<String> messages = new ArrayList<>();
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(name, uuid, level, 0.5, level.getRespawnData().pos().getY(), 0.5);
    }

    public ServerLevel level() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return level().getServer(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    /**
     * This only records and prints the text. The game's ServerPlayer sends the message to the
     * client as a system chat packet.
     */
    public void sendSystemMessage(Component message) { tell("[chat] " + message.getString()); }

    public void sendOverlayMessage(Component message) { tell("[bar] " + message.getString()); }

    public void tell(String line) {
        messages.add(line);
        System.out.println(getName().getString() + " " + line);
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(getServer(), this, permissionLevel); }

    /** Moves to the level and spot; a change of level fires the dimension change event. */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<Relative> relative, float yaw, float pitch, boolean resetCamera) {
        var from = level().dimension();
        stopRiding();
        if (to != level) changeLevel(to);
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        if (from != to.dimension())
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, to.dimension()));
        return true;
    }

    /** The first non-air block along the look, within reach. */
    public HitResult pick(double reach, float partialTicks, boolean hitFluids) {
        // This steps along the look in 0.05-block steps and ignores partialTicks and hitFluids.
        // The game casts an exact ray, which stops at fluids when hitFluids is set.
        Vec3 eye = position().add(0, 1.62, 0), dir = Vec3.directionFromRotation(getXRot(), getYRot());
        for (double d = 0; d <= reach; d += 0.05) {
            var pos = net.minecraft.core.BlockPos.containing(eye.add(dir.scale(d)));
            if (!level.getBlockState(pos).isAir())
                return new BlockHitResult(eye.add(dir.scale(d)), getDirection().getOpposite(), pos);
        }
        return new BlockHitResult(eye.add(dir.scale(reach)), getDirection().getOpposite(), null) {};
    }
}
