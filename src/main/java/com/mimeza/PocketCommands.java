/*
 * Builds and registers the Brigadier command tree for /pocket and carries out each command. Every
 * handler reads or changes the server's PocketData, then reports through translatable messages; a
 * result of 1 or a count means success, and 0 means failure. Changes to trust, visitor level or
 * lock are followed by a PocketEvent.AccessChanged on the NeoForge bus, and a reset is announced
 * as a cancellable PocketEvent.Reset before anything is erased. Player subcommands act on the
 * pocket the speaker manages, while the admin subtree takes an explicit owner argument and is
 * gated by isAdmin.
 */
package com.mimeza;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mimeza.api.Access;
import com.mimeza.api.PocketEvent;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Command tree {@code /pocket}. */
public final class PocketCommands {

    /**
     * Holds only static members, so the class is never instantiated.
     */
    private PocketCommands() {
    }

    /**
     * Called with the command-registration event. It builds the player branches on one root
     * literal, appends the admin branch to that root, and then registers the root once.
     */
    static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // Player-level subcommands that call managed(c) resolve the target owner from the speaker,
        // so they need a player source. From the console they fail with Brigadier's
        // player-required error.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("pocket")
                .then(Commands.literal("home").executes(c -> home(c.getSource())))
                .then(Commands.literal("lock").executes(c -> lock(c.getSource(), managed(c), true)))
                .then(Commands.literal("unlock").executes(c -> lock(c.getSource(), managed(c), false)))
                // Default visitor level; none locks the pocket.
                .then(withLevels(Commands.literal("visitors")
                        .executes(c -> showVisitors(c.getSource())),
                        level -> c -> setVisitors(c.getSource(), level)))
                // Per-person trust; none bans.
                .then(Commands.literal("trust").then(withLevels(Commands
                        .argument("players", GameProfileArgument.gameProfile())
                        .executes(c -> trust(c, Access.BUILD)),
                        level -> c -> trust(c, level))))
                .then(Commands.literal("untrust")
                        .then(Commands.argument("players", GameProfileArgument.gameProfile())
                                .executes(PocketCommands::untrust)))
                .then(Commands.literal("trusted").executes(c -> trusted(c.getSource(), managed(c))))
                .then(Commands.literal("info").executes(c -> info(c.getSource(), managed(c))))

                // Which pocket the speaker uses.
                .then(Commands.literal("use")
                        .executes(c -> showUse(c.getSource()))
                        .then(Commands.literal("mine").executes(c -> useMine(c.getSource())))
                        .then(Commands.literal("team").executes(c -> useTeam(c.getSource())))
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                                .executes(PocketCommands::usePlayer)))

                // The sky. Presets, exact times, and synced-with-the-world.
                .then(Commands.literal("time")
                        .executes(c -> showTime(c.getSource()))
                        .then(Commands.literal("sync")
                                .executes(c -> setTime(c.getSource(), -1L)))
                        .then(Commands.literal("day")
                                .executes(c -> setTime(c.getSource(), PocketTime.DAY)))
                        .then(Commands.literal("noon")
                                .executes(c -> setTime(c.getSource(), PocketTime.NOON)))
                        .then(Commands.literal("sunset")
                                .executes(c -> setTime(c.getSource(), PocketTime.SUNSET)))
                        .then(Commands.literal("night")
                                .executes(c -> setTime(c.getSource(), PocketTime.NIGHT)))
                        .then(Commands.literal("midnight")
                                .executes(c -> setTime(c.getSource(), PocketTime.MIDNIGHT)))
                        .then(Commands.literal("sunrise")
                                .executes(c -> setTime(c.getSource(), PocketTime.SUNRISE)))
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(0, 23999))
                                .executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "ticks")))))

                // Whole-face filling: show or set this player's preference.
                .then(Commands.literal("fill")
                        .executes(c -> fill(c.getSource(), null))
                        .then(Commands.literal("on").executes(c -> fill(c.getSource(), true)))
                        .then(Commands.literal("off").executes(c -> fill(c.getSource(), false))))

                // Chunk loading.
                .then(Commands.literal("load")
                        .then(Commands.literal("on").executes(c -> load(c.getSource(), managed(c), true, false)))
                        .then(Commands.literal("off").executes(c -> load(c.getSource(), managed(c), false, false))))

                // Erase this pocket's contents: ask first, confirm second.
                .then(Commands.literal("reset")
                        .executes(c -> confirmReset(c.getSource()))
                        .then(Commands.literal("confirm").executes(c -> reset(c.getSource(), managed(c), false))));

        // requires() keeps this literal, and every node under it, from running or being suggested
        // for sources that fail isAdmin.
        var adminCommands = Commands.literal("admin")
                .requires(PocketCommands::isAdmin);

        // The admin branches mirror the player ones but take the target from the owner argument
        // through owner(c), which accepts exactly one profile.
        root.then(adminCommands
                // Teleport into a player's pocket
                .then(Commands.literal("tp")
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile()).executes(PocketCommands::adminTp)))
                // Who stands where in the dimension
                .then(Commands.literal("where")
                        .then(Commands.argument("player", EntityArgument.player()).executes(PocketCommands::adminWhere)))
                .then(Commands.literal("list").executes(c -> adminList(c.getSource())))
                // Lock or unlock any player's pocket.
                .then(Commands.literal("lock")
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                                .executes(c -> lock(c.getSource(), owner(c), true))))
                .then(Commands.literal("unlock")
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                                .executes(c -> lock(c.getSource(), owner(c), false))))
                .then(Commands.literal("load")
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                                .then(Commands.literal("on").executes(c -> load(c.getSource(), owner(c), true, true)))
                                .then(Commands.literal("off").executes(c -> load(c.getSource(), owner(c), false, true)))))
                .then(Commands.literal("info")
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                                .executes(c -> info(c.getSource(), owner(c)))))
                .then(Commands.literal("trusted")
                    .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                            .executes(c -> trusted(c.getSource(), owner(c)))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                                .executes(c -> confirmReset(c.getSource()))
                                .then(Commands.literal("confirm").executes(c -> reset(c.getSource(), owner(c), true)))))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("owner", GameProfileArgument.gameProfile())
                                .then(Commands.argument("newowner", GameProfileArgument.gameProfile())
                                        .executes(PocketCommands::adminTransfer))))
                // Send a player out of the pocket dimension
                .then(Commands.literal("return")
                        .then(Commands.argument("player", EntityArgument.player()).executes(PocketCommands::adminReturn)))
                // The pocket hub: go there, and who may build in it.
                .then(Commands.literal("hub")
                        .then(Commands.literal("tp").executes(c -> hubTp(c.getSource())))
                        .then(Commands.literal("builder")
                                .then(Commands.argument("players", GameProfileArgument.gameProfile())
                                        .executes(c -> hubBuilder(c, true))
                                        .then(Commands.literal("remove").executes(c -> hubBuilder(c, false)))))));

        // The tree goes to the dispatcher only once it is fully built, so both the player and the
        // admin branches are included.
        d.register(root);
    }

    /** Who may run {@code /pocket admin}: sources at the configured permission level. */
    static boolean isAdmin(CommandSourceStack src) {
        // The configured level is read on each check rather than once at registration, so a change
        // to the config value applies to later permission checks.
        return src.permissions().hasPermission(
                new Permission.HasCommandLevel(PermissionLevel.byId(PocketConfig.adminPermissionLevel())));
    }

    /** One literal per access level, each running the command made for that level. */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T withLevels(
            T builder, LevelCommand make) {
        // Each level adds a child literal named by its key. The lambda passed as make turns that
        // level into a Command, so "visitors <key>" and "trust <players> <key>" each get one node
        // per Access value.
        for (Access level : Access.values())
            builder.then(Commands.literal(level.key()).executes(make.with(level)));
        // The same builder instance is returned, so the call can sit inline in a .then(...) chain.
        return builder;
    }

    // region context plumbing

    private static ServerPlayer player(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Throws Brigadier's player-required syntax error when the source is not a player, for
        // example the console.
        return c.getSource().getPlayerOrException();
    }

    /** The owner of the pocket the speaker manages. */
    private static UUID managed(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = player(c);
        // The speaker's UUID is mapped through PocketData, so a player set to use another pocket
        // manages that owner's pocket instead of their own.
        return PocketData.get(c.getSource().getServer()).managedOwner(me.getUUID());
    }

    /** The {@code owner} argument: exactly one profile. */
    private static UUID owner(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // A selector or list that matches zero or several profiles is rejected by single() before
        // any pocket is looked up.
        return single(GameProfileArgument.getGameProfiles(c, "owner")).id();
    }

    private static NameAndId single(Collection<NameAndId> who) throws CommandSyntaxException {
        // Both an empty collection and one with two or more profiles raise the one_player error.
        if (who.size() != 1)
            throw new SimpleCommandExceptionType(
                    Component.translatable("command.mimeza.one_player")).create();
        return who.iterator().next();
    }

    private static void ok(CommandSourceStack src, String key, Object... args) {
        // The message is built lazily through a supplier. The false argument keeps the success
        // message from being broadcast to operators.
        src.sendSuccess(() -> Component.translatable(key, args), false);
    }

    private static int fail(CommandSourceStack src, String key, Object... args) {
        // Returns 0 so that a handler can write "return fail(...)" and report failure as its
        // command result.
        src.sendFailure(Component.translatable(key, args));
        return 0;
    }

    /**
     * Builds the command for one access level. withLevels calls it once per Access value.
     */
    @FunctionalInterface
    private interface LevelCommand {
        Command<CommandSourceStack> with(Access level);
    }

    // endregion

    // region /pocket — your own

    private static int home(CommandSourceStack src) throws CommandSyntaxException {
        // Throws unless the source is a player.
        ServerPlayer me = src.getPlayerOrException();
        // With the home command disabled, it still works to leave someone else's pocket.
        if (!PocketConfig.homeCommand()
                && !PocketTravel.inSomeoneElsesPocket(me)) {
            // The command is refused only when it is disabled in config and the player is not
            // inside another owner's pocket. Leaving someone else's pocket is always allowed.
            return fail(src, "command.mimeza.home_disabled");
        }
        // The result is 1 when travel succeeds and 0 otherwise; goHome handles its own messages.
        return PocketTravel.goHome(me) ? 1 : 0;
    }

    /**
     * Used by the player commands with the managed owner and by the admin commands with an
     * explicit owner. The same path also serves "visitors none".
     */
    private static int lock(CommandSourceStack src, UUID owner, boolean locked) {
        PocketData data = PocketData.get(src.getServer());
        // The flag is stored before the event is posted, so listeners see the new state in
        // PocketData.
        data.setLocked(owner, locked);
        // getOrCreatePocket is reached only after hasPocket is true, so an owner without a pocket
        // is reported with slot -1.
        int slot = data.hasPocket(owner) ? data.getOrCreatePocket(owner) : -1;
        // The null person marks a pocket-wide change. The level sent is NONE while locked, or the
        // stored visitor level when unlocked.
        NeoForge.EVENT_BUS.post(new PocketEvent.AccessChanged(owner, slot, null,
                locked ? Access.NONE : data.getVisitorLevel(owner)));
        // The advancement goes only to a player who locks their own pocket. An admin or the
        // console locking someone else's pocket earns nothing.
        if (locked && src.getPlayer() != null
                && owner.equals(src.getPlayer().getUUID()))
            PocketAdvancements.award(src.getPlayer(), PocketAdvancements.LOCK);
        ok(src, locked ? "message.mimeza.now_locked" : "message.mimeza.now_open");
        return 1;
    }

    private static int showVisitors(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        PocketData data = PocketData.get(src.getServer());
        UUID owner = data.managedOwner(me.getUUID());
        // A lock overrides the stored visitor level, so a locked pocket reports none even though
        // its stored level is kept.
        Access level = data.isLocked(owner) ? Access.NONE : data.getVisitorLevel(owner);
        ok(src, "command.mimeza.visitors_are", level.key());
        return 1;
    }

    private static int setVisitors(CommandSourceStack src, Access level) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        PocketData data = PocketData.get(src.getServer());
        UUID owner = data.managedOwner(me.getUUID());
        // Choosing none goes through lock(). The stored visitor level stays unchanged and comes
        // back on a later unlock.
        if (level == Access.NONE) return lock(src, owner, true);
        // The level is stored before the unlock, so the event posted afterwards matches the saved
        // state.
        data.setVisitorLevel(owner, level);
        // Choosing to let people in is also choosing not to be locked out.
        data.setLocked(owner, false);
        // As in lock, a pocket is never created only to fill the event's slot; -1 stands for no
        // pocket.
        int slot = data.hasPocket(owner) ? data.getOrCreatePocket(owner) : -1;
        NeoForge.EVENT_BUS.post(new PocketEvent.AccessChanged(owner, slot, null, level));
        ok(src, "command.mimeza.visitors_set", level.key());
        return 1;
    }

    /**
     * Run by "trust <players>" with BUILD as the default, or with the level named after the
     * players. Returns how many profiles were handled.
     */
    private static int trust(CommandContext<CommandSourceStack> c, Access level) throws CommandSyntaxException {
        ServerPlayer me = player(c);
        PocketData data = PocketData.get(c.getSource().getServer());
        UUID owner = data.managedOwner(me.getUUID());
        int done = 0;
        for (NameAndId who : GameProfileArgument.getGameProfiles(c, "players")) {
            // The speaker and the pocket's owner can't be given trust. These entries get a failure
            // message but don't stop the loop, and they aren't counted.
            if (who.id().equals(me.getUUID()) || who.id().equals(owner)) {
                fail(c.getSource(), "command.mimeza.trust_self");
                continue;
            }
            if (level == Access.NONE) {
                // A ban is stored as an explicit NONE entry, unlike untrust, which removes the
                // entry.
                data.setTrust(owner, who.id(), Access.NONE);
                // A ban means out, not merely no-longer-invited. Throw the
                // banned out of a pocket already entered, or they would stay.
                if (data.hasPocket(owner) && data.access(owner, who.id()) == Access.NONE) {
                    PocketTravel.evictIfInside(c.getSource().getServer(), who.id(),
                            data.getOrCreatePocket(owner));
                }
            } else {
                data.setTrust(owner, who.id(), level);
            }
            // The profile's name is cached so later listings such as trusted can show it by name.
            data.setName(who.id(), who.name());
            int slot = data.hasPocket(owner) ? data.getOrCreatePocket(owner) : -1;
            // The event names the person and carries the new level, including NONE for a ban.
            NeoForge.EVENT_BUS.post(new PocketEvent.AccessChanged(owner, slot, who.id(), level));
            ok(c.getSource(),
                    level == Access.NONE ? "command.mimeza.banned" : "command.mimeza.trusted_one",
                    who.name(), level.key());
            done++;
        }
        // The advancement needs at least one real grant; banning everyone on the list earns
        // nothing.
        if (done > 0 && level != Access.NONE)
            PocketAdvancements.award(me, PocketAdvancements.TRUST);
        return done;
    }

    /**
     * Returns how many profiles actually had a trust entry removed. Profiles with no entry get a
     * not_trusted failure but don't end the loop.
     */
    private static int untrust(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = player(c);
        PocketData data = PocketData.get(c.getSource().getServer());
        UUID owner = data.managedOwner(me.getUUID());
        int done = 0;
        for (NameAndId who : GameProfileArgument.getGameProfiles(c, "players")) {
            // The eviction and the event run only when removeTrust reports that an entry existed.
            if (data.removeTrust(owner, who.id())) {
                // Without trust and no other access, they are sent out of the pocket.
                if (data.hasPocket(owner) && data.access(owner, who.id()) == Access.NONE) {
                    PocketTravel.evictIfInside(c.getSource().getServer(), who.id(),
                            data.getOrCreatePocket(owner));
                }
                int slot = data.hasPocket(owner) ? data.getOrCreatePocket(owner) : -1;
                // A null level in the event marks that the per-person entry is gone, as opposed to
                // a NONE ban.
                NeoForge.EVENT_BUS.post(new PocketEvent.AccessChanged(owner, slot, who.id(), null));
                ok(c.getSource(), "command.mimeza.untrusted_one", who.name());
                done++;
            } else {
                fail(c.getSource(), "command.mimeza.not_trusted", who.name());
            }
        }
        return done;
    }

    /**
     * Returns 1 for an empty list and otherwise the number of entries, so a caller can read the
     * count from the result.
     */
    private static int trusted(CommandSourceStack src, UUID owner) {
        PocketData data = PocketData.get(src.getServer());
        Map<UUID, Access> who = data.getTrusted(owner);
        if (who.isEmpty()) {
            ok(src, "command.mimeza.trusted_none");
            return 1;
        }
        StringBuilder names = new StringBuilder();
        // The separator is added only after the first entry. Two entries give "name1 (key1), name2
        // (key2)" in the map's iteration order.
        who.forEach((id, level) -> names.append(names.length() == 0 ? "" : ", ")
                .append(data.getName(id)).append(" (").append(level.key()).append(")"));
        ok(src, "command.mimeza.trusted_list", names.toString());
        return who.size();
    }

    private static int info(CommandSourceStack src, UUID owner) {
        PocketData data = PocketData.get(src.getServer());
        // An owner without a pocket gets a success message rather than a failure, and no pocket is
        // created.
        if (!data.hasPocket(owner)) {
            ok(src, "command.mimeza.no_pocket_yet");
            return 1;
        }
        int slot = data.getOrCreatePocket(owner);
        // Locked and loaded states are passed as nested translatable components so they get
        // translated for the reader.
        ok(src, "command.mimeza.info",
                data.getName(owner), slot, slot * PocketTravel.SPACING,
                data.room(slot).toString(),
                Component.translatable(data.isLocked(owner)
                        ? "command.mimeza.state_locked" : "command.mimeza.state_open"),
                data.getVisitorLevel(owner).key(),
                data.getTrusted(owner).size(),
                Component.translatable(data.isLoaded(owner)
                        ? "command.mimeza.state_loaded" : "command.mimeza.state_unloaded"));
        return 1;
    }

    /**
     * A null set means show only. true or false first stores this player's preference, then
     * reports the result.
     */
    private static int fill(CommandSourceStack src, Boolean set) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        PocketData data = PocketData.get(src.getServer());
        // The preference is saved even when the server disables filling, so it takes effect if the
        // setting is later turned on.
        if (set != null) data.setFillOn(me.getUUID(), set);
        // Report the server setting before the player's preference.
        if (!PocketConfig.wholeFaceFill()) {
            ok(src, "command.mimeza.fill_disabled");
            return 1;
        }
        ok(src, data.isFillOn(me.getUUID())
                ? "command.mimeza.fill_on" : "command.mimeza.fill_off");
        return 1;
    }

    /**
     * Shared by the player form, with admin false and the managed owner, and the admin form, with
     * admin true and an explicit owner.
     */
    private static int load(CommandSourceStack src, UUID owner, boolean set, boolean admin) {
        MinecraftServer server = src.getServer();
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        PocketData data = PocketData.get(server);
        // The dimension lookup is checked before the pocket, so a missing dimension is reported
        // even for an owner with a pocket.
        if (level == null) return fail(src, "message.mimeza.no_dimension");
        if (!data.hasPocket(owner)) return fail(src, "command.mimeza.no_pocket_yet");

        // setLoaded returns a translation key that explains a refusal, or null on success. The key
        // is passed straight to fail.
        String why = PocketLoading.setLoaded(server, level, data, owner, set, admin);
        if (why != null) return fail(src, why);
        // As with lock, only a player turning on loading for their own pocket is awarded.
        if (set && src.getPlayer() != null && owner.equals(src.getPlayer().getUUID()))
            PocketAdvancements.award(src.getPlayer(), PocketAdvancements.LOADING);
        ok(src, set ? "message.mimeza.loading_on" : "message.mimeza.loading_off");
        return 1;
    }

    /** {@code /pocket reset} by itself asks; only the confirmed second word erases. */
    private static int confirmReset(CommandSourceStack src) {
        // Reports through fail, so the bare command gives result 0 and erases nothing.
        return fail(src, "command.mimeza.reset_confirm");
    }

    /**
     * Only the confirm word reaches this method. The admin flag is passed on in the event so
     * listeners can tell the two kinds of reset apart.
     */
    private static int reset(CommandSourceStack src, UUID owner, boolean admin) {
        MinecraftServer server = src.getServer();
        PocketData data = PocketData.get(server);
        if (!data.hasPocket(owner))
            return fail(src, "command.mimeza.no_pocket_yet");
        int slot = data.getOrCreatePocket(owner);
        // getPlayer() is null for a non-player source such as the console, and that null goes into
        // the event as is.
        PocketEvent.Reset reset = new PocketEvent.Reset(src.getPlayer(), owner, slot, admin);
        // A listener that cancels the event stops the reset before anything is erased.
        if (NeoForge.EVENT_BUS.post(reset).isCanceled())
            return fail(src, "command.mimeza.reset_refused");
        // The erase happens only after the event is posted and not cancelled.
        PocketTravel.resetPocket(server, slot);
        ok(src, "command.mimeza.reset_done", data.getName(owner));
        return 1;
    }

    // endregion

    // region /pocket hub

    private static int hubTp(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        // A negative result from ensure means the hub pocket couldn't be set up, which is reported
        // as a missing dimension.
        if (PocketHub.ensure(src.getServer()) < 0)
            return fail(src, "message.mimeza.no_dimension");
        // The hub is synced before entering, so the player arrives in its current state.
        PocketHub.sync(src.getServer());
        return PocketTravel.enter(me, PocketHub.OWNER, true, false) ? 1 : 0;
    }

    /**
     * Adds or removes BUILD trust on the hub's owner ID for each profile. Every profile is
     * counted, whether or not removal found an entry.
     */
    private static int hubBuilder(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        PocketData data = PocketData.get(c.getSource().getServer());
        int done = 0;
        for (NameAndId who : GameProfileArgument.getGameProfiles(c, "players")) {
            // Adding always grants BUILD; no other level is offered for the hub.
            if (add) data.setTrust(PocketHub.OWNER, who.id(), Access.BUILD);
            else data.removeTrust(PocketHub.OWNER, who.id());
            data.setName(who.id(), who.name());
            NeoForge.EVENT_BUS.post(new PocketEvent.AccessChanged(PocketHub.OWNER,
                    data.hasPocket(PocketHub.OWNER) ? data.getOrCreatePocket(PocketHub.OWNER) : -1,
                    who.id(), add ? Access.BUILD : null));
            ok(c.getSource(),
                    add ? "command.mimeza.hub_builder_added" : "command.mimeza.hub_builder_removed",
                    who.name());
            done++;
        }
        return done;
    }

    // endregion

    // region /pocket use

    private static int showUse(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        PocketData data = PocketData.get(src.getServer());
        // effectiveOwner, not managedOwner, decides what is reported. An ID equal to the speaker's
        // own means their own pocket.
        UUID using = data.effectiveOwner(me.getUUID());
        if (using.equals(me.getUUID()))
            ok(src, "command.mimeza.use_is_mine");
        else
            ok(src, data.isTeam(using)
                    ? "command.mimeza.use_is_team" : "command.mimeza.use_is_player",
                    data.getName(using));
        return 1;
    }

    private static int useMine(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        // Passing null clears the choice, so the speaker goes back to their own pocket.
        PocketData.get(src.getServer()).setUsing(me.getUUID(), null);
        ok(src, "command.mimeza.use_mine");
        return 1;
    }

    /**
     * Three gates in order: the config setting, the team integration being available, and the
     * speaker belonging to a party. The first one that fails ends the command.
     */
    private static int useTeam(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        if (!PocketConfig.teamPockets())
            return fail(src, "command.mimeza.use_team_disabled");
        if (!PocketTeams.available())
            return fail(src, "command.mimeza.use_no_ftb");
        UUID party = PocketTeams.partyIdOf(me.getUUID());
        if (party == null)
            return fail(src, "command.mimeza.use_no_party");
        PocketData data = PocketData.get(src.getServer());
        // The party is recorded with its current name before the speaker switches to it, so later
        // messages can show that name.
        data.addTeam(party, PocketTeams.nameOf(party));
        data.setUsing(me.getUUID(), party);
        ok(src, "command.mimeza.use_team", data.getName(party));
        return 1;
    }

    private static int usePlayer(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = player(c);
        NameAndId owner = single(GameProfileArgument.getGameProfiles(c, "owner"));
        // Naming yourself is the same as "use mine" and skips the trust check.
        if (owner.id().equals(me.getUUID()))
            return useMine(c.getSource());
        PocketData data = PocketData.get(c.getSource().getServer());
        // Only the owner's per-person trust entry counts here; the pocket's visitor level isn't
        // consulted.
        Access held = data.getTrust(owner.id(), me.getUUID());
        // Having no entry at all and an explicit NONE ban are both refused.
        if (held == null || held == Access.NONE)
            return fail(c.getSource(), "command.mimeza.use_not_trusted",
                    owner.name(), me.getName().getString());
        // The name is cached before switching, so later messages about this pocket can show it.
        data.setName(owner.id(), owner.name());
        data.setUsing(me.getUUID(), owner.id());
        ok(c.getSource(), "command.mimeza.use_player", owner.name(), held.key());
        return 1;
    }

    // endregion

    // region /pocket time

    /**
     * The pocket a time command touches: the one the speaker stands in when it
     * is the one they manage or they are in creative, otherwise the one they
     * manage.
     */
    private static int timePocket(CommandSourceStack src, ServerPlayer me, PocketData data) {
        // The managed owner is the fallback, and also the owner a creative player doesn't need to
        // match.
        UUID owner = data.managedOwner(me.getUUID());
        if (me.level().dimension() == MimeZa.POCKET_DIMENSION) {
            // X is floored before the int cast, so at X = -0.5 the column is -1 rather than 0.
            // Negative positions therefore map to the correct slot.
            int slot = PocketRoom.indexAt((int) Math.floor(me.getX()));
            UUID at = data.getPocketOwner(slot);
            // A slot with no owner at this spot is never chosen, even in creative; the code falls
            // through to the managed pocket.
            if (at != null && (at.equals(owner) || me.isCreative()))
                return slot;
        }
        // The failure is sent here, and -1 tells both callers to return 0 without sending a second
        // message.
        if (!data.hasPocket(owner)) {
            fail(src, "command.mimeza.no_pocket_yet");
            return -1;
        }
        return data.getOrCreatePocket(owner);
    }

    private static int showTime(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        PocketData data = PocketData.get(src.getServer());
        int slot = timePocket(src, me, data);
        if (slot < 0) return 0;
        // A negative stored time means the pocket follows the world's time.
        long chosen = data.getTime(slot);
        if (chosen < 0) {
            // A synced pocket that lacks a clock while the config requires one is reported as
            // having no clock, because that case is shown instead of a plain sync.
            ok(src, !data.hasClock(slot) && PocketConfig.clockNeeded()
                    ? "command.mimeza.time_no_clock" : "command.mimeza.time_is_sync");
        } else {
            String name = PocketTime.presetName(chosen);
            // Preset values such as 6000 show a preset name when presetName knows one; any other
            // tick count is shown as the number.
            ok(src, "command.mimeza.time_is", name != null ? name : String.valueOf(chosen));
        }
        return 1;
    }

    /**
     * ticks is -1 for sync, one of the preset tick values, or a number from 0 to 23999 taken from
     * the argument.
     */
    private static int setTime(CommandSourceStack src, long ticks) throws CommandSyntaxException {
        ServerPlayer me = src.getPlayerOrException();
        PocketData data = PocketData.get(src.getServer());
        int slot = timePocket(src, me, data);
        if (slot < 0) return 0;
        // When the config asks for a clock, only creative players may set time without one.
        if (PocketConfig.clockNeeded() && !data.hasClock(slot) && !me.isCreative())
            return fail(src, "command.mimeza.time_no_clock");

        // The value is stored before syncPocket runs, so the immediate sync reads the new setting.
        data.setTime(slot, ticks);
        // Apply the new time at once.
        PocketTime.syncPocket(src.getServer(), slot);

        // Only the -1 from "sync" is negative; the argument range and the presets are all 0 or
        // above.
        if (ticks < 0) {
            ok(src, "command.mimeza.time_sync");
        } else {
            String name = PocketTime.presetName(ticks);
            ok(src, "command.mimeza.time_set", name != null ? name : String.valueOf(ticks));
        }
        return 1;
    }

    // endregion

    // region /pocket admin

    private static int adminTp(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        // The owner is checked for an existing pocket before travel, so the admin teleport never
        // creates a pocket.
        UUID owner = owner(c);
        if (!PocketData.get(c.getSource().getServer()).hasPocket(owner))
            return fail(c.getSource(), "command.mimeza.no_pocket_yet");
        return PocketTravel.enter(player, owner, true, false) ? 1 : 0;
    }

    private static int adminWhere(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // The target must be an online player, which EntityArgument enforces.
        ServerPlayer who = EntityArgument.getPlayer(c, "player");
        PocketData data = PocketData.get(c.getSource().getServer());
        // For a player in another dimension, the reply names that dimension instead of a slot.
        if (who.level().dimension() != MimeZa.POCKET_DIMENSION) {
            ok(c.getSource(), "command.mimeza.where_outside",
                    who.getName().getString(), who.level().dimension().identifier().toString());
            return 1;
        }
        // blockPosition().getX() gives the same floored column that timePocket computes from
        // getX().
        int slot = PocketRoom.indexAt(who.blockPosition().getX());
        UUID at = data.getPocketOwner(slot);
        ok(c.getSource(), "command.mimeza.where_inside",
                who.getName().getString(), slot, at == null ? "?" : data.getName(at));
        return 1;
    }

    private static int adminList(CommandSourceStack src) {
        PocketData data = PocketData.get(src.getServer());
        Map<Integer, UUID> pockets = data.allPockets();
        // The header gives the count and is followed by one line per pocket, in the map's
        // iteration order.
        ok(src, "command.mimeza.list_header", pockets.size());
        pockets.forEach((slot, owner) -> ok(src, "command.mimeza.list_line",
                slot, data.getName(owner),
                Component.translatable(data.isLocked(owner)
                        ? "command.mimeza.state_locked" : "command.mimeza.state_open"),
                data.getVisitorLevel(owner).key(),
                Component.translatable(data.isLoaded(owner)
                        ? "command.mimeza.state_loaded" : "command.mimeza.state_unloaded")));
        // The pocket count is the command result, so an empty list returns 0.
        return pockets.size();
    }

    private static int adminTransfer(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        MinecraftServer server = c.getSource().getServer();
        UUID owner = owner(c);
        // Each side must resolve to exactly one profile, and a new owner who already has a pocket
        // is refused before anything changes.
        NameAndId newOwner = single(GameProfileArgument.getGameProfiles(c, "newowner"));
        PocketData data = PocketData.get(server);
        if (!data.hasPocket(owner))
            return fail(c.getSource(), "command.mimeza.no_pocket_yet");
        if (data.hasPocket(newOwner.id()))
            return fail(c.getSource(), "command.mimeza.transfer_has_pocket", newOwner.name());

        // The old name and the slot are read before the transfer, because afterwards the old owner
        // may no longer map to this pocket.
        String oldName = data.getName(owner);
        int slot = data.getOrCreatePocket(owner);
        // A false result from transferPocket ends the command with a failure before the hub is
        // synced or anyone is evicted.
        if (!data.transferPocket(owner, newOwner.id(), newOwner.name()))
            return fail(c.getSource(), "command.mimeza.transfer_failed");
        // The hub is synced after a successful transfer, before the old owner's access is checked.
        PocketHub.sync(server);
        // The old owner is sent out unless the new owner gives them access.
        if (data.access(newOwner.id(), owner) == Access.NONE)
            PocketTravel.evictIfInside(server, owner, slot);
        ok(c.getSource(), "command.mimeza.transfer_done", oldName, newOwner.name());
        return 1;
    }

    private static int adminReturn(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer who = EntityArgument.getPlayer(c, "player");
        // Players in other dimensions are refused, so sendOut only ever acts on someone inside the
        // pocket dimension.
        if (who.level().dimension() != MimeZa.POCKET_DIMENSION)
            return fail(c.getSource(), "command.mimeza.not_in_pocket", who.getName().getString());
        PocketTravel.sendOut(who);
        ok(c.getSource(), "command.mimeza.returned", who.getName().getString());
        return 1;
    }

    // endregion
}
