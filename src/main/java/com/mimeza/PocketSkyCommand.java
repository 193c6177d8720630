/*
 * Registers a client-side pocketsky command that shows or changes the custom sky setting in
 * PocketConfig. init() has to run before the client registers its commands, so that register() is
 * attached to that event. Both subcommands call set(), which writes the config and then reuses
 * show() for the reply.
 */
package com.mimeza;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side {@code /pocketsky} (+ {@code on}/{@code off}) — reports and sets the custom sky setting. */
public final class PocketSkyCommand {

    private PocketSkyCommand() {}

    static void init() {
        // Without this listener the command tree is never added to the client dispatcher.
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, PocketSkyCommand::register);
    }

    private static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("pocketsky")
                        .executes(ctx -> show(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> set(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> set(ctx.getSource(), false))));
    }

    private static int set(CommandSourceStack source, boolean enabled) {
        PocketConfig.setCustomSky(enabled);
        // The reply is built after the write, so it reads back the value that was just stored.
        return show(source);
    }

    private static int show(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable(PocketConfig.customSky()
                ? "command.mimeza.sky_on" : "command.mimeza.sky_off"), false);
        // Brigadier treats a positive return value as a successful run.
        return 1;
    }
}
