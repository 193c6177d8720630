// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

/** Who runs a command: a player, or the console when the player is null. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissions = new PermissionSet(permissionLevel);
    }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }
    public PermissionSet permissions() { return permissions; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) { tell(message.get().getString()); }

    public void sendFailure(Component message) { tell("[error] " + message.getString()); }

    private void tell(String line) {
        if (player != null) player.tell(line); else System.out.println("[console] " + line);
    }
}
