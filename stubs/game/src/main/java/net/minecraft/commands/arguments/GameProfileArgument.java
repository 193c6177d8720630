// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.players.NameAndId;

/** Player profiles named in a command, known to the server by name. */
public final class GameProfileArgument implements ArgumentType<String> {
    private GameProfileArgument() {}

    public static GameProfileArgument gameProfile() { return new GameProfileArgument(); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException { return reader.readUnquotedString(); }

    public static Collection<NameAndId> getGameProfiles(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        String who = c.getArgument(name, String.class);
        NameAndId p = c.getSource().getServer().getProfileCache().get(who);
        if (p == null) throw new CommandSyntaxException(new LiteralMessage("Unknown player"));
        return List.of(p);
    }
}
