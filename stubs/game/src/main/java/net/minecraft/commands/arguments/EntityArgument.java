// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player named in a command, resolved against the online players. */
public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException { return reader.readUnquotedString(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        String who = c.getArgument(name, String.class);
        ServerPlayer p = c.getSource().getServer().getPlayerList().getPlayerByName(who);
        if (p == null) throw new CommandSyntaxException(new LiteralMessage("No player was found"));
        return p;
    }
}
