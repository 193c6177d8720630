// Plain stand-in of the command library for this build.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    /** Registers the literal; a literal of the same name already registered gets the new children merged in. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the child the root holds, so a repeated name gives back the earlier, merged
        // node, while Brigadier returns the freshly built one.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the line word by word from the root (no leading slash) and runs the command of the last node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip(); // the single space that ended the previous word
                if (!reader.canRead()) break; // one trailing space is tolerated
            }
            CommandNode<S> next = step(node, reader, source, arguments);
            if (next == null) break;
            node = next;
        }
        if (reader.canRead())
            throw (node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        if (node.getCommand() == null)
            throw INCOMPLETE.createWithContext(reader);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** The usable child matching the word at the cursor, or null (cursor unmoved). Argument errors are rethrown. */
    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        for (LiteralCommandNode<S> literal : node.getLiteralChildren()) {
            String word = literal.getLiteral();
            if (literal.canUse(source) && rest.startsWith(word)
                    && (rest.length() == word.length() || rest.charAt(word.length()) == ' ')) {
                reader.setCursor(start + word.length());
                return literal;
            }
        }
        CommandSyntaxException failure = null;
        // The first argument child that parses and ends at a space is taken, with no going back if
        // later words fail; Brigadier parses every argument child and keeps the best result.
        for (ArgumentCommandNode<S, ?> argument : node.getArgumentChildren()) {
            if (!argument.canUse(source)) continue;
            try {
                Object value = argument.getType().parse(reader);
                if (!reader.canRead() || reader.peek() == ' ') {
                    arguments.put(argument.getName(), value);
                    return argument;
                }
                failure = UNKNOWN_ARGUMENT.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
            reader.setCursor(start);
        }
        if (failure != null) throw failure;
        return null;
    }
}
