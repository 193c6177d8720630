/*
 * Moves players between the world and per-owner rooms in a single pocket dimension, and builds,
 * resizes and polices those rooms. Door use only queues a passage in PENDING; processPending, run
 * from the server tick, drains the queue and decides from the door's dimension and block whether
 * the player goes into a pocket (enterPocket, then enter) or out (leavePocket), then brings
 * companions and closes the door. Entering stores a way back and records the slot in ADMITTED;
 * leaving follows the stored way back, checked by findSafeLanding and isDeadly, or falls back to
 * the overworld spawn. Rooms sit along X at SPACING intervals, so a block X gives its slot;
 * growPocket and shrinkPocket rebuild the shell and carry wall coverings over, while watchPockets
 * repairs doors and sends out players who lack access and weren't admitted. All four maps are
 * static, keyed by player UUID, and emptied together by reset.
 */
package com.mimeza;

import com.mimeza.api.Access;
import com.mimeza.api.PocketEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

/**
 * Door teleportation and safe arrival.
 */
public final class PocketTravel {

    /** Distance between pocket centres along X. */
    public static final int SPACING = 1024;
    /** Standable surface height. */
    static final int FLOOR_Y = 64;
    /** setBlock flags: send to clients, skip neighbour shape updates. */
    static final int PLACE_FLAGS = 18;

    /** A door passage waiting to happen: the door's dimension, its position and the side the player came from. */
    private record Pending(ResourceKey<Level> dimension, BlockPos door, Direction back) {}

    /** Players queued to travel on next server tick, with the door they used. */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /** Tick at which each player may use a door again. */
    private static final Map<UUID, Integer> COOLDOWN = new HashMap<>();
    /**
     * The pocket each player was last let into. A player found in a pocket they
     * have no access to, and weren't admitted to, is sent out.
     */
    private static final Map<UUID, Integer> ADMITTED = new HashMap<>();
    /** Tick at which each player may go home again. */
    private static final Map<UUID, Integer> HOME_COOLDOWN = new HashMap<>();

    /**
     * Holds only static state and helpers; no instance is made.
     */
    private PocketTravel() {
    }

    private static final int MAX_MOVE = 9;
    private static final int DEADLY_DROP = 20;

    /** Queues a door passage. A player already queued isn't requeued. */
    public static void queue(ServerPlayer player, Level level, BlockPos pos) {
        // Spectators never use doors
        if (player.isSpectator()) {
            return;
        }
        // A player whose last passage cooldown hasn't run out is ignored; the check is skipped
        // when the level reports no server.
        Integer cooldowns = COOLDOWN.get(player.getUUID());
        if (cooldowns != null && player.level().getServer() != null
                && player.level().getServer().getTickCount() < cooldowns) {
            return;
        }
        // Remember which side the player came from, so the way back lands there
        BlockPos door = pos.immutable();
        // putIfAbsent keeps the first door used before the queue drains, so touching a second door
        // in the same tick changes nothing. The side is captured now, from where the player stands
        // at use time, rather than when the passage runs.
        PENDING.putIfAbsent(player.getUUID(), new Pending(level.dimension(), door, sideOf(level, door, player)));
    }

    /**
     * The side of the door the entity is on, judged from its position. Blocks
     * without a facing use the direction the entity looks from.
     */
    static Direction sideOf(Level level, BlockPos door, Entity entity) {
        BlockState state = level.getBlockState(door);
        // Without a FACING property the facing is the opposite of the entity's own direction, so
        // for an entity looking at the block this names the side it stands on.
        Direction facing = state.hasProperty(DoorBlock.FACING)
                ? state.getValue(DoorBlock.FACING)
                : entity.getDirection().getOpposite();
        // Projects the entity's offset from the door's centre onto the facing direction; zero or
        // positive means the entity is on the facing side. Example: a door at x 10, z 20 facing
        // north (steps 0, -1) with the entity at z 19.2 gives (19.2 - 20.5) × -1 = 1.3, so north;
        // at z 21 it gives -0.5, so south.
        double side = (entity.getX() - (door.getX() + 0.5)) * facing.getStepX()
                + (entity.getZ() - (door.getZ() + 0.5)) * facing.getStepZ();
        return side >= 0 ? facing : facing.getOpposite();
    }

    /** Clears all in-flight state. */
    static void reset() {
        // Empties every map of this class and PocketRoom's remembered state, so no queued passage,
        // cooldown or admission outlives the call.
        PENDING.clear();
        COOLDOWN.clear();
        ADMITTED.clear();
        HOME_COOLDOWN.clear();
        PocketRoom.forget();
    }

    /** Called from a server tick: performs the teleports queued by door use. */
    public static void processPending(MinecraftServer server) {
        // Every half second, check the players standing in pockets
        if (server.getTickCount() % 10 == 0) {
            // This check runs on every tick divisible by 10, such as 0, 10 and 20, whether or not
            // any passage is queued.
            watchPockets(server);
        }

        if (PENDING.isEmpty()) {
            return;
        }
        // Each entry is removed before it is handled, so a passage is attempted once whatever the
        // outcome; a player who is refused has to use the door again.
        Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Pending> entry = it.next();
            it.remove();

            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Pending use = entry.getValue();
            // The passage is dropped if the player went offline, died or changed dimension since
            // using the door, because the stored door position only means something in its own
            // dimension.
            if (player == null || !player.isAlive() || player.level().dimension() != use.dimension()) {
                continue;
            }

            // The cooldown starts before the riding check below, so even a refused passage makes
            // the player wait doorCooldownTicks before queue accepts them again.
            COOLDOWN.put(player.getUUID(), server.getTickCount() + PocketConfig.doorCooldownTicks());
            // With companions not allowed to follow, a player who rides or carries another entity
            // is refused with a hint instead of travelling.
            if (!PocketConfig.petsFollow() && (player.isPassenger() || player.isVehicle())) {
                player.sendOverlayMessage(Component.translatable("message.mimeza.dismount"));
                continue;
            }

            // A plain door inside a pocket leads out; any other door leads in
            ServerLevel level = player.level();
            // Companions are gathered before the teleport, while they still stand near the player,
            // and brought over only when the crossing succeeded.
            PocketCompanions.Party party = PocketCompanions.gather(player);
            boolean crossed;
            // Inside the pocket dimension only a plain door leads out: doors that
            // PocketHub.isHubDoor accepts and HubPocketDoorBlock doors go to enterPocket, like
            // every door outside the dimension.
            if (use.dimension() == MimeZa.POCKET_DIMENSION && !PocketHub.isHubDoor(server, level, use.door())
                    && !(level.getBlockState(use.door()).getBlock() instanceof HubPocketDoorBlock)) {
                crossed = leavePocket(server, player);
            } else {
                crossed = enterPocket(server, player, level, use.door(), use.back());
            }

            if (crossed) {
                PocketCompanions.bring(party, player);
                if (!party.isEmpty()) {
                    PocketAdvancements.award(player, PocketAdvancements.PETS);
                }
            }
            // The door is closed whether or not the crossing happened, using the level and
            // position it was used at.
            closeDoor(level, use.door(), player);
        }
    }

    /**
     * Resolves which owner's pocket a door leads to and applies the dimension, same-pocket and
     * access rules before handing over to enter with a way back beside the door. Returns whether
     * the player crossed; each refusal shows its own overlay message.
     */
    private static boolean enterPocket(MinecraftServer server, ServerPlayer player, ServerLevel level,
                                       BlockPos door, Direction back) {
        // A door in a dimension the config doesn't allow does nothing but say so.
        if (!PocketConfig.doorAllowedIn(level.dimension())) {
            player.sendOverlayMessage(Component.translatable("message.mimeza.door_blacklisted"));
            return false;
        }

        PocketData data = PocketData.get(server);

        // The HUB door leads to the HUB, a public door to the user's own pocket
        Block door2 = level.getBlockState(door).getBlock();
        // Owner resolution: a HUB door leads to the HUB owner after PocketHub.ensure, a public
        // door to the user, any other door to the owner stored for this dimension id and packed
        // position; a door with no stored owner also falls back to the user.
        UUID owner;
        if (door2 instanceof HubPocketDoorBlock) {
            PocketHub.ensure(server);
            owner = PocketHub.OWNER;
        } else if (door2 instanceof PublicPocketDoorBlock) {
            owner = player.getUUID();
        } else {
            owner = data.getDoorOwner(level.dimension().identifier().toString(), door.asLong());
        }
        if (owner == null) {
            owner = player.getUUID();
        }

        // Outside the pocket dimension a door leads to its owner's team pocket
        if (level.dimension() != MimeZa.POCKET_DIMENSION) {
            // effectiveOwner applies only outside the pocket dimension, so a door inside a pocket
            // keeps pointing at its exact owner rather than their team.
            owner = data.effectiveOwner(owner);
        }

        // A door inside a pocket that leads back into that same pocket does nothing
        boolean inside = level.dimension() == MimeZa.POCKET_DIMENSION;
        // hasPocket guards the comparison so getOrCreatePocket only looks up an existing slot here
        // and never makes a pocket just to compare it.
        if (inside && data.hasPocket(owner)
                && data.getOrCreatePocket(owner) == PocketRoom.indexAt(door.getX())) {
            player.sendOverlayMessage(Component.translatable("message.mimeza.door_same_pocket"));
            return false;
        }

        if (PocketHub.isHub(owner)) {
            // Entering the HUB refreshes it first with PocketHub.sync.
            PocketHub.sync(server);
        }

        // A locked or banned door: say so, and stop
        if (data.access(owner, player.getUUID()) == Access.NONE) {
            player.sendOverlayMessage(Component.translatable(data.getTrust(owner, player.getUUID()) == Access.NONE
                    ? "message.mimeza.banned" : "message.mimeza.door_locked", data.getName(owner)));
            return false;
        }

        // The way back is the spot beside the door on the side the player came from
        boolean crossed = enter(player, owner, false, true, returnPointFor(player, level, door, back));
        // The hub advancement is given only for a door crossing made from inside the pocket
        // dimension into a pocket that isn't the HUB.
        if (crossed && inside && !PocketHub.isHub(owner)) {
            PocketAdvancements.award(player, PocketAdvancements.HUB);
        }
        return crossed;
    }

    /**
     * Teleports a player into someone's pocket, creating it if needed. Outside
     * the pocket dimension the current spot is remembered as the way back.
     */
    public static boolean enter(ServerPlayer player, UUID owner, boolean bypassProtection, boolean throughDoor) {
        // Outside the pocket dimension the exact position and yaw become the way back; inside it
        // null is passed, which leaves the stored way back untouched.
        PocketData.ReturnPoint here = null;
        if (player.level().dimension() != MimeZa.POCKET_DIMENSION) {
            here = new PocketData.ReturnPoint(player.level().dimension().identifier().toString(),
                    player.getX(), player.getY(), player.getZ(), player.getYRot());
        }
        return enter(player, owner, bypassProtection, throughDoor, here);
    }

    /**
     * Teleports into the owner's pocket with an explicit way back, or null for none. The order is
     * access check, cancelable Enter event, pocket creation and building, greetings, teleport, and
     * only once the player is really in the pocket dimension the stored way back and admission.
     */
    static boolean enter(ServerPlayer player, UUID owner, boolean bypassProtection, boolean throughDoor,
                         PocketData.ReturnPoint returnTo) {
        MinecraftServer server = player.level().getServer();
        ServerLevel pocketLevel = server.getLevel(MimeZa.POCKET_DIMENSION);
        // Without the pocket dimension loaded nothing else can happen.
        if (pocketLevel == null) {
            player.sendOverlayMessage(Component.translatable("message.mimeza.no_dimension"));
            return false;
        }

        PocketData data = PocketData.get(server);
        // Keep the player's own name current
        data.setName(player.getUUID(), player.getName().getString());
        // bypassProtection skips the access check
        if (!bypassProtection && data.access(owner, player.getUUID()) == Access.NONE) {
            player.sendOverlayMessage(Component.translatable(data.getTrust(owner, player.getUUID()) == Access.NONE
                    ? "message.mimeza.banned" : "message.mimeza.door_locked", data.getName(owner)));
            return false;
        }
        // For a new pocket the slot given to the Enter event is the current pocket count, read
        // without creating anything, so cancelling the event leaves the data untouched;
        // getOrCreatePocket runs only after the event passes.
        boolean isNew = !data.hasPocket(owner);
        int slot = isNew ? data.getPocketCount() : data.getOrCreatePocket(owner);

        if (NeoForge.EVENT_BUS.post(new PocketEvent.Enter(player, owner, slot, throughDoor)).isCanceled()) {
            return false;
        }

        int index = data.getOrCreatePocket(owner);
        PocketRoom pocket = data.room(index);

        // Build a new pocket, loading its chunks first
        if (isNew) {
            // The Created event is posted only after the new room's shell has been built.
            preloadChunks(pocketLevel, pocket);
            buildPocket(pocketLevel, pocket);
            NeoForge.EVENT_BUS.post(new PocketEvent.Created(owner, index));
        }
        // A new pocket also updates the HUB
        if (isNew && !PocketHub.isHub(owner)) {
            PocketHub.sync(server);
        }

        // isHome chooses between the owner's hints and the visitor greeting; the five hint lines
        // are sent only when markTipped returns true.
        boolean home = data.isHome(owner, player.getUUID());
        if (home && data.markTipped(player.getUUID())) {
            player.sendSystemMessage(Component.translatable("message.mimeza.hint_leave"));
            player.sendSystemMessage(Component.translatable("message.mimeza.hint_reskin"));
            player.sendSystemMessage(Component.translatable("message.mimeza.hint_lock"));
            player.sendSystemMessage(Component.translatable("message.mimeza.hint_loading"));
            player.sendSystemMessage(Component.translatable("message.mimeza.hint_commands"));
        }
        // The HUB gets its own greeting rather than the visitor's
        if (!home && PocketHub.isHub(owner)) {
            player.sendOverlayMessage(Component.translatable("message.mimeza.hub_welcome"));
        } else if (!home) {
            // The visitor message depends on access: LOOK and BUILD have their own texts, any
            // other level uses the plain one, and each names the owner.
            Access access = data.access(owner, player.getUUID());
            player.sendOverlayMessage(Component.translatable(access == Access.LOOK ? "message.mimeza.visiting_look"
                    : access == Access.BUILD ? "message.mimeza.visiting_build" : "message.mimeza.visiting",
                    data.getName(owner)));
        }

        // The arrival spot is computed after any building, so a new room's shell is already in
        // place when free space is checked.
        Vec3 dest = arrivalSpot(pocketLevel, pocket);
        // Arrive facing south
        teleport(player, pocketLevel, dest.x, dest.y, dest.z, Direction.SOUTH.toYRot());

        // Stop if the teleport didn't put the player in the pocket
        if (player.level() != pocketLevel) {
            // teleportTo can leave the player where they were; then no way back or admission is
            // recorded and the caller sees false.
            return false;
        }
        // A point inside the pocket dimension is never stored as the way back
        if (returnTo != null
                && !MimeZa.POCKET_DIMENSION.identifier().toString().equals(returnTo.dimension())) {
            // Storing the way back only after arrival means a failed or cancelled entry keeps the
            // previous point.
            data.setReturn(player.getUUID(), returnTo);
        }
        // Admission ties the player to this slot, so watchPockets won't send them out later even
        // if their access drops to NONE while they stay inside.
        ADMITTED.put(player.getUUID(), index);
        PocketTime.sync(player);
        if (home) {
            PocketAdvancements.award(player, PocketAdvancements.ENTER);
            if (data.isTeam(owner)) {
                PocketAdvancements.award(player, PocketAdvancements.TEAM);
            }
        } else {
            PocketAdvancements.award(player, PocketAdvancements.VISIT);
            // The owner earns host only while online, since getPlayer returns null otherwise.
            ServerPlayer host = server.getPlayerList().getPlayer(owner);
            if (host != null) {
                PocketAdvancements.award(host, PocketAdvancements.HOST);
            }
        }
        return true;
    }

    /**
     * Whether the player stands in a pocket owned by someone other than them or
     * their team.
     */
    public static boolean inSomeoneElsesPocket(ServerPlayer player) {
        if (player.level().dimension() != MimeZa.POCKET_DIMENSION) {
            return false;
        }
        PocketData data = PocketData.get(player.level().getServer());
        // The slot is floorDiv(floor(x) + 512, SPACING), so slot n covers X from n × 1024 - 512 to
        // n × 1024 + 511. Example: x 1500.3 gives floorDiv(2012, 1024) = 1; x -600 gives
        // floorDiv(-88, 1024) = -1.
        UUID owner = data.getPocketOwner(Math.floorDiv((int) Math.floor(player.getX()) + 512, SPACING));
        // Your own team's pocket counts as yours
        return owner != null && !owner.equals(data.effectiveOwner(player.getUUID()));
    }

    /**
     * Sends the player home: from outside into their own pocket, from their own
     * pocket out through the way back, and from someone else's pocket into their
     * own. Cooldown-limited unless in creative.
     */
    public static boolean goHome(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Only from a pocket or the overworld, unless the config allows other dimensions
        if (player.level().dimension() != MimeZa.POCKET_DIMENSION
                && player.level().dimension() != Level.OVERWORLD
                && !PocketConfig.homeFromOtherDimensions()) {
            player.sendOverlayMessage(Component.translatable("message.mimeza.home_not_here"));
            return false;
        }
        // Creative players skip this check but still start a new home cooldown when the move
        // succeeds.
        Integer cooldowns = HOME_COOLDOWN.get(player.getUUID());
        if (cooldowns != null && server.getTickCount() < cooldowns && !player.isCreative()) {
            // The remaining ticks are rounded up to whole seconds: 21 ticks give (21 + 19) / 20 =
            // 2, 20 ticks give 1, and 1 tick gives 1.
            int secs = (cooldowns - server.getTickCount() + 19) / 20;
            player.sendOverlayMessage(Component.translatable("message.mimeza.home_cooldown", secs));
            return false;
        }
        // Riders can't go home unless companions are allowed to follow
        if (player.isPassenger() && !PocketConfig.petsFollow()) {
            // Only riding is refused here; a player carrying passengers may go, and teleport
            // ejects them.
            player.sendOverlayMessage(Component.translatable("message.mimeza.dismount"));
            return false;
        }
        PocketData data = PocketData.get(server);
        PocketCompanions.Party party = PocketCompanions.gather(player);
        boolean done;
        if (player.level().dimension() == MimeZa.POCKET_DIMENSION) {
            // Same slot formula as inSomeoneElsesPocket, read before any move.
            int pocketAt = Math.floorDiv((int) Math.floor(player.getX()) + 512, SPACING);
            UUID pocketOwner = data.getPocketOwner(pocketAt);
            UUID mine = data.effectiveOwner(player.getUUID());
            // Both the team pocket and the player's personal slot count as home, so either leads
            // out through the way back.
            if (mine.equals(pocketOwner) || player.getUUID().equals(pocketOwner)) {
                done = leavePocket(server, player);
            } else {
                // In someone else's pocket: go into your own
                done = enter(player, mine, false, false, null);
                // Entering with a null way back keeps the point stored when the player first came
                // into the pocket dimension, so a later leave still goes there. The Leave event
                // for the other pocket is posted only when the move worked and that slot had an
                // owner.
                if (done && pocketOwner != null) {
                    NeoForge.EVENT_BUS.post(new PocketEvent.Leave(player, pocketOwner, pocketAt));
                }
            }
        } else {
            // The four-argument enter records the current spot as the way back before entering the
            // team or own pocket.
            done = enter(player, data.effectiveOwner(player.getUUID()), false, false);
        }
        if (done) {
            PocketCompanions.bring(party, player);
            // The config gives seconds and the map holds an absolute tick: 30 seconds at tick 1000
            // store 1600.
            HOME_COOLDOWN.put(player.getUUID(), server.getTickCount() + PocketConfig.homeCooldownSeconds() * 20);
            PocketAdvancements.award(player, PocketAdvancements.HOME);
        }
        return done;
    }

    /**
     * Sends a player standing in a pocket out through their way back, taking
     * their companions along.
     */
    public static void sendOut(ServerPlayer player) {
        // Outside the pocket dimension this does nothing.
        if (player.level().dimension() == MimeZa.POCKET_DIMENSION) {
            // Gather companions before leaving
            PocketCompanions.Party party = PocketCompanions.gather(player);
            if (leavePocket(player.level().getServer(), player)) {
                PocketCompanions.bring(party, player);
            }
        }
    }

    /**
     * Clears the pocket at a slot and builds it again at the size the data now
     * gives it. Players inside are sent out first; other entities are removed.
     */
    public static void resetPocket(MinecraftServer server, int pocket) {
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (level == null) {
            return;
        }
        PocketData data = PocketData.get(server);
        // The room is read before data.resize so the clearing below uses the old bounds.
        PocketRoom oldRoom = data.room(pocket);

        // The player list is copied because sendOut moves players out of this level while the loop
        // runs.
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            // Players are matched by PocketRoom.indexAt on their block X; everyone in the slot is
            // sent out, owner included.
            if (PocketRoom.indexAt((int) Math.floor(player.getX())) == pocket) {
                sendOut(player);
            }
        }

        // Load the pocket before anything below touches a block
        preloadChunks(level, oldRoom);

        // Clear walls and contents, including the row just north of the walls
        BlockState air = Blocks.AIR.defaultBlockState();
        // One mutable position walks the box, and a fixed copy is passed to setBlock.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = oldRoom.wallMinX; x <= oldRoom.wallMaxX; x++) {
            // Z starts at wallMinZ - 1, one row north of the walls; preloadChunks loads that row
            // as well.
            for (int z = oldRoom.wallMinZ - 1; z <= oldRoom.wallMaxZ; z++) {
                for (int y = oldRoom.floorY; y <= oldRoom.ceilingY; y++) {
                    at.set(x, y, z);
                    // Only non-air blocks are replaced, sparing setBlock calls on the empty
                    // interior.
                    if (!level.getBlockState(at).isAir()) {
                        level.setBlock(at.immutable(), air, PLACE_FLAGS);
                    }
                }
            }
        }

        // Remove every entity left in the room except players
        for (Entity entity : level.getEntities((Entity) null, new AABB(
                oldRoom.wallMinX, oldRoom.floorY, oldRoom.wallMinZ,
                oldRoom.wallMaxX + 1, oldRoom.ceilingY + 1, oldRoom.wallMaxZ + 1))) {
            // Players are never discarded, even one still standing in the room.
            if (!(entity instanceof ServerPlayer)) {
                entity.discard();
            }
        }

        // Move the forced chunks from the old room to the new one
        PocketRoom newRoom = data.resize(pocket);
        // Forced chunks move only when the slot has an owner marked loaded; the old room is
        // released before the resized one is forced.
        UUID occupant = data.getPocketOwner(pocket);
        if (occupant != null && data.isLoaded(occupant)) {
            PocketLoading.setForced(level, oldRoom, false);
            PocketLoading.setForced(level, newRoom, true);
        }
        // The resized room may reach chunks the old one didn't, so chunks are loaded again before
        // building.
        preloadChunks(level, newRoom);
        buildPocket(level, newRoom);
    }

    /**
     * Grow one pocket to at least the given dimensions; it never shrinks here.
     * <p>
     * Blocks placed on the old walls, floor and ceiling are carried over to the
     * same face of the grown room; the rest of the new shell is plain pocket wall.
     */
    public static boolean growPocket(MinecraftServer server, int pocket,
                                     int width, int length, int height) {
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (level == null) {
            return false;
        }
        PocketData data = PocketData.get(server);
        PocketRoom oldRoom = data.room(pocket);

        // Grow-only
        width = Math.max(oldRoom.width, PocketRoom.clamp(width, PocketRoom.MAX_WIDTH));
        // Each dimension is the larger of the current size and the clamped request, so a smaller
        // request for one axis never shrinks it.
        length = Math.max(oldRoom.length, PocketRoom.clamp(length, PocketRoom.MAX_WIDTH));
        height = Math.max(oldRoom.height, PocketRoom.clamp(height, PocketRoom.MAX_HEIGHT));
        // With all three sizes unchanged there is nothing to build, and false tells the caller so.
        if (width == oldRoom.width && length == oldRoom.length && height == oldRoom.height) {
            return false;
        }
        // newRoom is a scratch room at the grown size; the data keeps the old size until setSize
        // at the end, so room(pocket) still describes the old room during the rebuild.
        PocketRoom newRoom = new PocketRoom(pocket, width, length, height);
        // Chunks are loaded for the grown room's bounds before any block is read or set.
        preloadChunks(level, newRoom);

        BlockState corePlain = MimeZa.POCKET_WALL.get().defaultBlockState();
        BlockState coreAir = Blocks.AIR.defaultBlockState();

        // Record what the old shell's faces wear, apart from plain wall and doors
        Map<BlockPos, BlockState> sheetOld = new HashMap<>();
        // All six faces are recorded before any block changes, since the removal below wipes parts
        // of the old shell. Plain wall, the exit door, the HUB gate and any door are left out so
        // they aren't copied onto the new shell.
        for (int face = 0; face <= 5; face++) {
            for (BlockPos spot : oldRoom.facePositions(face)) {
                BlockState blockState = level.getBlockState(spot);
                if (!blockState.isAir() && !blockState.is(corePlain.getBlock())
                        && !oldRoom.isExitDoor(spot) && !oldRoom.isHubGate(spot)
                        && !(blockState.getBlock() instanceof DoorBlock)) {
                    sheetOld.put(spot, blockState);
                }
            }
        }

        // Remove the old shell where it isn't part of the grown one
        for (int x = oldRoom.wallMinX; x <= oldRoom.wallMaxX; x++) {
            for (int z = oldRoom.wallMinZ; z <= oldRoom.wallMaxZ; z++) {
                for (int y = oldRoom.floorY; y <= oldRoom.ceilingY; y++) {
                    BlockPos spot = new BlockPos(x, y, z);
                    // Only shell positions the grown room doesn't reuse are cleared; shared shell
                    // blocks keep whatever they are.
                    if (oldRoom.isShell(spot) && !newRoom.isShell(spot)
                            && !level.getBlockState(spot).isAir()) {
                        level.setBlock(spot, coreAir, PLACE_FLAGS);
                    }
                }
            }
        }
        // The old backing blocks too
        for (BlockPos spot : oldRoom.backingPositions()) {
            // The old room's backing blocks are removed too, unless they fall on the new shell.
            if (!newRoom.isShell(spot) && !level.getBlockState(spot).isAir()) {
                level.setBlock(spot, coreAir, PLACE_FLAGS);
            }
        }
        // The old gate sign goes when the north wall moves
        if (oldRoom.wallMinZ != newRoom.wallMinZ
                && level.getBlockState(oldRoom.hubGateSign()).is(Blocks.OAK_WALL_SIGN)) {
            // The sign is cleared only when the north wall moved; with the north wall unchanged
            // the gate and its sign stay where they are.
            level.setBlock(oldRoom.hubGateSign(), coreAir, PLACE_FLAGS);
        }

        // Raise the new shell, wearing whatever the same spot on the old face wore
        for (int x = newRoom.wallMinX; x <= newRoom.wallMaxX; x++) {
            for (int z = newRoom.wallMinZ; z <= newRoom.wallMaxZ; z++) {
                for (int y = newRoom.floorY; y <= newRoom.ceilingY; y++) {
                    BlockPos spot = new BlockPos(x, y, z);
                    // Only air spots are filled, so a shared shell block keeps its current state
                    // in this pass. A new spot takes the block recorded at its projection on the
                    // old face, or plain wall if nothing was recorded there.
                    if (newRoom.isShell(spot) && level.getBlockState(spot).isAir()) {
                        BlockState wearing = sheetOld.get(projectOntoOldFace(newRoom, oldRoom, spot));
                        level.setBlock(spot, wearing != null ? wearing : corePlain, PLACE_FLAGS);
                    }
                }
            }
        }
        // Shell blocks shared by both rooms that are plain wall take on the projected material too
        for (int x = oldRoom.wallMinX; x <= oldRoom.wallMaxX; x++) {
            for (int z = oldRoom.wallMinZ; z <= oldRoom.wallMaxZ; z++) {
                for (int y = oldRoom.floorY; y <= oldRoom.ceilingY; y++) {
                    BlockPos spot = new BlockPos(x, y, z);
                    if (oldRoom.isShell(spot) && newRoom.isShell(spot)
                            && level.getBlockState(spot).is(corePlain.getBlock())) {
                        BlockState wearing = sheetOld.get(projectOntoOldFace(newRoom, oldRoom, spot));
                        // Plain wall at a shared shell spot is replaced only when its projection
                        // carried a covering; the projection can be another spot, such as the old
                        // edge of a face the room grew past.
                        if (wearing != null) {
                            level.setBlock(spot, wearing, PLACE_FLAGS);
                        }
                    }
                }
            }
        }
        // Re-hang the exit door in the new wall, and the HUB gate if the pocket has one
        BlockPos newDoor = newRoom.doorLower();
        // The exit door is rebuilt at the new doorLower every time, since the old door was
        // excluded from the recorded coverings and may have been cleared with the old shell.
        level.setBlock(newDoor.north(), corePlain, PLACE_FLAGS);
        level.setBlock(newDoor.above().north(), corePlain, PLACE_FLAGS);
        placeExitDoor(level, newDoor);
        // hasHubGate reads the slot's owner from the data, which the resize doesn't change.
        if (hasHubGate(level, pocket)) {
            placeHubGate(level, newRoom.hubGateLower());
        }

        // setSize commits the new dimensions; the Resized event then reports the old and new sizes
        // for the slot's owner.
        PocketRoom storedRoom = data.setSize(pocket, width, length, height);
        NeoForge.EVENT_BUS.post(new PocketEvent.Resized(data.getPocketOwner(pocket), pocket,
                oldRoom.width, oldRoom.length, oldRoom.height, width, length, height));
        UUID owner = data.getPocketOwner(pocket);
        // For an owner marked loaded, the grown room's chunks are forced.
        if (owner != null && data.isLoaded(owner)) {
            PocketLoading.setForced(level, storedRoom, true);
        }
        return true;
    }

    /**
     * Did a shrink go through, and if not, how many blocks were in the way and
     * where the one closest to the player is.
     */
    public static final class ShrinkResult {
        /**
         * True only when the room was rebuilt smaller.
         */
        public final boolean changed;
        /**
         * Number of non-air blocks found in the part being cut off; zero on success or when no
         * size changed.
         */
        public final int blocked;
        /**
         * The blocking block closest to the given player position by squared distance, or null
         * when nothing blocked.
         */
        public final BlockPos nearest;

        ShrinkResult(boolean changed, int blocked, BlockPos nearest) {
            this.changed = changed;
            this.blocked = blocked;
            this.nearest = nearest;
        }
    }

    /** Shrinks one pocket to at most the given dimensions, refusing while blocks stand in the cut-off part. */
    public static ShrinkResult shrinkPocket(MinecraftServer server, int pocket,
                                            int width, int length, int height, BlockPos playerPos) {
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        // Without the pocket dimension the result is unchanged with nothing blocking.
        if (level == null) return new ShrinkResult(false, 0, null);
        PocketData data = PocketData.get(server);
        PocketRoom oldRoom = data.room(pocket);
        // Each dimension is the smaller of the current size and the clamped request, so shrinking
        // never grows an axis.
        width = Math.min(oldRoom.width, PocketRoom.clamp(width, PocketRoom.MAX_WIDTH));
        length = Math.min(oldRoom.length, PocketRoom.clamp(length, PocketRoom.MAX_WIDTH));
        height = Math.min(oldRoom.height, PocketRoom.clamp(height, PocketRoom.MAX_HEIGHT));
        if (width == oldRoom.width && length == oldRoom.length && height == oldRoom.height) {
            return new ShrinkResult(false, 0, null);
        }
        PocketRoom newRoom = new PocketRoom(pocket, width, length, height);
        // Only the old room's chunks are loaded here; the blocking scan and coverings read the old
        // room's blocks.
        preloadChunks(level, oldRoom);

        // Count blocks outside the smaller room; the HUB gate sign doesn't count
        int blockedCount = 0;
        BlockPos nearestBlock = null;
        double nearest = Double.MAX_VALUE;
        // The scan covers the old interior between floor and ceiling; a spot is kept when it lies
        // inside the new X and Z ranges and below the new ceiling.
        for (int x = oldRoom.minX; x <= oldRoom.maxX; x++) {
            for (int z = oldRoom.minZ; z <= oldRoom.maxZ; z++) {
                for (int y = oldRoom.floorY + 1; y < oldRoom.ceilingY; y++) {
                    BlockPos spot = new BlockPos(x, y, z);
                    boolean insideNew = x >= newRoom.minX && x <= newRoom.maxX && z >= newRoom.minZ && z <= newRoom.maxZ && y < newRoom.ceilingY;
                    if (!insideNew && !level.getBlockState(spot).isAir()) {
                        // A HUB gate sign at its usual spot is excused; the rebuild below removes
                        // it if the north wall moves.
                        if (spot.equals(oldRoom.hubGateSign()) && level.getBlockState(spot).is(Blocks.OAK_WALL_SIGN)) continue;
                        blockedCount++;
                        // Only a strictly smaller distance replaces the nearest block, so ties
                        // keep the first one found.
                        double distance = spot.distSqr(playerPos);
                        if (distance < nearest) {
                            nearest = distance;
                            nearestBlock = spot;
                        }
                    }
                }
            }
        }
        // Any blocker stops the shrink before a single block changes, reporting the count and the
        // nearest spot.
        if (blockedCount > 0) return new ShrinkResult(false, blockedCount, nearestBlock);

        BlockState corePlain = MimeZa.POCKET_WALL.get().defaultBlockState();
        BlockState coreAir = Blocks.AIR.defaultBlockState();
        // Coverings are recorded the same way as in growPocket, before the shell changes.
        Map<BlockPos, BlockState> sheetOld = new HashMap<>();
        for (int face = 0; face <= 5; face++) {
            for (BlockPos spot : oldRoom.facePositions(face)) {
                BlockState blockState = level.getBlockState(spot);
                if (!blockState.isAir() && !blockState.is(corePlain.getBlock())
                        && !oldRoom.isExitDoor(spot) && !oldRoom.isHubGate(spot)
                        && !(blockState.getBlock() instanceof DoorBlock)) {
                    sheetOld.put(spot, blockState);
                }
            }
        }

        // Move everything outside the smaller room to its nearest spot inside
        for (Entity entity : level.getEntities((Entity) null, new AABB(
                oldRoom.minX, oldRoom.floorY + 1, oldRoom.minZ,
                oldRoom.maxX + 1, oldRoom.ceilingY, oldRoom.maxZ + 1))) {
            // Entities already inside the new interior stay; others are clamped into its X, Z and
            // Y ranges. Example: with new maxX 99 an entity at x 104.2 moves to 99.5, and Y is
            // capped at ceilingY - 2 so two blocks of height fit under the ceiling.
            if (newRoom.insideInterior(entity.blockPosition())) continue;
            double targetX = Math.max(newRoom.minX + 0.5, Math.min(newRoom.maxX + 0.5, entity.getX()));
            double targetZ = Math.max(newRoom.minZ + 0.5, Math.min(newRoom.maxZ + 0.5, entity.getZ()));
            double targetY = Math.max(newRoom.floorY + 1, Math.min(newRoom.ceilingY - 2, entity.getY()));
            // Players go through the ServerPlayer overload, keeping their own rotation; other
            // entities use the plain coordinate teleport.
            if (entity instanceof ServerPlayer player) player.teleportTo(level, targetX, targetY, targetZ, Set.of(), player.getYRot(), player.getXRot(), true);
            else entity.teleportTo(targetX, targetY, targetZ);
        }

        // Here the new shell goes up first: its new spots were in the old interior, which was just
        // found to be air, so each is set without reading it. Then the old shell is removed where
        // the new one doesn't reuse it.
        for (int x = newRoom.wallMinX; x <= newRoom.wallMaxX; x++) {
            for (int z = newRoom.wallMinZ; z <= newRoom.wallMaxZ; z++) {
                for (int y = newRoom.floorY; y <= newRoom.ceilingY; y++) {
                    BlockPos spot = new BlockPos(x, y, z);
                    if (newRoom.isShell(spot) && !oldRoom.isShell(spot)) {
                        BlockState wearing = sheetOld.get(projectOntoOldFace(newRoom, oldRoom, spot));
                        level.setBlock(spot, wearing != null ? wearing : corePlain, PLACE_FLAGS);
                    }
                }
            }
        }
        for (int x = oldRoom.wallMinX; x <= oldRoom.wallMaxX; x++) {
            for (int z = oldRoom.wallMinZ; z <= oldRoom.wallMaxZ; z++) {
                for (int y = oldRoom.floorY; y <= oldRoom.ceilingY; y++) {
                    BlockPos spot = new BlockPos(x, y, z);
                    if (oldRoom.isShell(spot) && !newRoom.isShell(spot) && !level.getBlockState(spot).isAir()) {
                        level.setBlock(spot, coreAir, PLACE_FLAGS);
                    }
                }
            }
        }
        for (BlockPos spot : oldRoom.backingPositions()) {
            if (!newRoom.isShell(spot) && !level.getBlockState(spot).isAir()) level.setBlock(spot, coreAir, PLACE_FLAGS);
        }
        if (oldRoom.wallMinZ != newRoom.wallMinZ && level.getBlockState(oldRoom.hubGateSign()).is(Blocks.OAK_WALL_SIGN)) {
            level.setBlock(oldRoom.hubGateSign(), coreAir, PLACE_FLAGS);
        }

        // The door, gate, commit and event steps follow growPocket.
        BlockPos newDoor = newRoom.doorLower();
        level.setBlock(newDoor.north(), corePlain, PLACE_FLAGS);
        level.setBlock(newDoor.above().north(), corePlain, PLACE_FLAGS);
        placeExitDoor(level, newDoor);
        if (hasHubGate(level, pocket)) placeHubGate(level, newRoom.hubGateLower());

        PocketRoom storedRoom = data.setSize(pocket, width, length, height);
        NeoForge.EVENT_BUS.post(new PocketEvent.Resized(data.getPocketOwner(pocket), pocket,
                oldRoom.width, oldRoom.length, oldRoom.height, width, length, height));
        UUID owner = data.getPocketOwner(pocket);
        // The old room's forced chunks are released before the smaller room is forced.
        if (owner != null && data.isLoaded(owner)) {
            PocketLoading.setForced(level, oldRoom, false);
            PocketLoading.setForced(level, storedRoom, true);
        }
        return new ShrinkResult(true, 0, null);
    }

    /** Where a shell position of the new room lies on the same face of the old one. */
    private static BlockPos projectOntoOldFace(PocketRoom newRoom, PocketRoom oldRoom, BlockPos spot) {
        // The switch maps each face to the same plane of the old room, NORTH to the wall at
        // wallMinZ, SOUTH to wallMaxZ, WEST to wallMinX and any other to wallMaxX; the coordinates along
        // the face are clamped into the old interior. Example: with old minX 10 and maxX 40, a new
        // floor spot at x 45, z 20 maps to the old floor at x 40, z 20, so the edge covering
        // stretches over the added strip.
        int face = newRoom.faceOf(spot);
        int x = Math.max(oldRoom.minX, Math.min(oldRoom.maxX, spot.getX()));
        int z = Math.max(oldRoom.minZ, Math.min(oldRoom.maxZ, spot.getZ()));
        int y = Math.max(oldRoom.floorY + 1, Math.min(oldRoom.ceilingY - 1, spot.getY()));
        return switch (face) {
            case PocketRoom.FLOOR -> new BlockPos(x, oldRoom.floorY, z);
            case PocketRoom.CEILING -> new BlockPos(x, oldRoom.ceilingY, z);
            case PocketRoom.NORTH -> new BlockPos(x, y, oldRoom.wallMinZ);
            case PocketRoom.SOUTH -> new BlockPos(x, y, oldRoom.wallMaxZ);
            case PocketRoom.WEST -> new BlockPos(oldRoom.wallMinX, y, z);
            default -> new BlockPos(oldRoom.wallMaxX, y, z);
        };
    }

    /** The room's arrival point if it is free, otherwise the nearest free spot with a floor. */
    private static Vec3 arrivalSpot(ServerLevel level, PocketRoom pocket) {
        // Two free blocks at the arrival point are enough; ground under it isn't checked.
        BlockPos arrival = pocket.arrival();
        if (!solid(level, arrival) && !solid(level, arrival.above())) {
            return Vec3.atBottomCenterOf(arrival);
        }
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Search south of the arrival point for two free blocks over solid ground
        for (int dx = -9; dx <= 9; dx++) {
            // The search runs 9 blocks either way in X, 0 to 9 up and 0 to 18 towards +Z, never
            // below or on the other side of the arrival point. Only interior spots with two free
            // blocks and ground below count, and the closest by squared distance wins, ties going
            // to the first found.
            for (int dy = 0; dy <= 9; dy++) {
                for (int dz = 0; dz <= 18; dz++) {
                    BlockPos spot = arrival.offset(dx, dy, dz);
                    double distance = spot.distSqr(arrival);
                    if (distance < bestD && pocket.insideInterior(spot) && !solid(level, spot)
                            && !solid(level, spot.above()) && solid(level, spot.below())) {
                        bestD = distance;
                        best = spot;
                    }
                }
            }
        }
        if (best == null) {
            // Nothing free nearby: clear the arrival point itself
            level.setBlock(arrival, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(arrival.above(), Blocks.AIR.defaultBlockState(), 3);
            best = arrival;
        }
        return Vec3.atBottomCenterOf(best);
    }

    /**
     * Takes the player out through the newest stored way back outside the pocket dimension, or to
     * the overworld spawn when there is none. Returns whether they ended up out of the pocket they
     * stood in.
     */
    private static boolean leavePocket(MinecraftServer server, ServerPlayer player) {
        PocketData data = PocketData.get(server);

        // The pocket being left, for the leave event
        int leaving = Math.floorDiv((int) Math.floor(player.getX()) + 512, SPACING);
        // Slot and owner are read before moving, since afterwards the player's X no longer points
        // at this pocket.
        UUID leaving2 = data.getPocketOwner(leaving);

        PocketData.ReturnPoint point = data.getReturn(player.getUUID());
        // Skip stored points that lead into the pocket dimension
        while (point != null && MimeZa.POCKET_DIMENSION.identifier().toString().equals(point.dimension())) {
            // Points inside the pocket dimension are popped for good, until a point elsewhere or
            // none remains.
            data.popReturn(player.getUUID());
            point = data.getReturn(player.getUUID());
        }

        ServerLevel land = null;
        if (point != null) {
            // tryParse gives null for a malformed id and getLevel null for an unknown dimension;
            // both end at spawn.
            Identifier dimId = Identifier.tryParse(point.dimension());
            if (dimId != null) {
                land = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
            }
        }
        if (land == null || land.dimension() == MimeZa.POCKET_DIMENSION) {
            // No usable way back: fall back to spawn
            toSpawn(server, player);
            return left(player, leaving2, leaving);
        }

        // A point taken on a contraption is stored in the contraption's own frame and only now
        // converted to world coordinates.
        if (point.onContraption()) {
            Vec3 local = new Vec3(point.x(), point.y(), point.z());
            PocketContraptions.Carrier rig = PocketContraptions.lookup(land, point.carrier(), BlockPos.containing(local));
            // With no carrier found, spot stays null and the player goes to spawn; with a carrier
            // but no safe spot, the stored position is used after a warning.
            Vec3 spot = rig == null ? null : findSafeLanding(land, local);
            if (rig != null && spot == null) {
                player.sendOverlayMessage(Component.translatable("message.mimeza.exit_blocked"));
                spot = local;
            }
            Vec3 world = spot == null ? null : PocketContraptions.toWorld(rig, spot);
            if (world == null) {
                // The contraption is gone: say so and go to spawn
                player.sendOverlayMessage(Component.translatable("message.mimeza.contraption_gone"));
                toSpawn(server, player);
                return left(player, leaving2, leaving);
            }
            // The stored yaw becomes a direction, is rotated with the contraption, and is turned
            // back into a yaw.
            Vec3 facing = PocketContraptions.toWorldNormal(rig, Vec3.directionFromRotation(0f, point.yaw()));
            teleport(player, land, world.x, world.y, world.z, PocketContraptions.yawOf(facing, point.yaw()));
            return left(player, leaving2, leaving);
        }

        // If the remembered spot is no longer safe, step to the nearest safe one
        Vec3 wanted = new Vec3(point.x(), point.y(), point.z());
        // A null result means nothing safe within reach; the player is still put at the remembered
        // spot.
        Vec3 spot = findSafeLanding(land, wanted);
        if (spot == null) {
            player.sendOverlayMessage(Component.translatable("message.mimeza.exit_blocked"));
            spot = wanted;
        }
        // A move of more than 0.1 block, squared distance 0.01, is reported to the player.
        if (spot.distanceToSqr(wanted) > 0.01) {
            player.sendOverlayMessage(Component.translatable("message.mimeza.exit_moved"));
        }
        teleport(player, land, spot.x, spot.y, spot.z, point.yaw());
        return left(player, leaving2, leaving);
    }

    /**
     * Whether the player actually left the pocket they were in; if so, posts the
     * leave event for its owner.
     */
    private static boolean left(ServerPlayer player, UUID owner, int pocket) {
        // Success means being outside the pocket dimension or in another slot; a teleport that
        // left the player in place returns false and posts nothing, and an ownerless slot posts no
        // event.
        if (player.level().dimension() != MimeZa.POCKET_DIMENSION
                || PocketRoom.indexAt((int) Math.floor(player.getX())) != pocket) {
            if (owner != null) {
                NeoForge.EVENT_BUS.post(new PocketEvent.Leave(player, owner, pocket));
            }
            return true;
        }
        return false;
    }

    /** Sends the player to the overworld spawn, on top of the highest block there. */
    private static void toSpawn(MinecraftServer server, ServerPlayer player) {
        ServerLevel overworld = server.overworld();
        // The heightmap position is the top of the column at the respawn point, so the player
        // lands on the highest motion-blocking block that isn't leaves.
        BlockPos pos = overworld.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, overworld.getRespawnData().pos());
        teleport(player, overworld, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot());
    }

    /**
     * The way back for a door: the block beside it on the side the player came
     * from, facing away from the door. On a contraption the point is kept in the
     * contraption's own coordinates.
     */
    private static PocketData.ReturnPoint returnPointFor(ServerPlayer player, ServerLevel land, BlockPos door, Direction facing) {
        String landDim = land.dimension().identifier().toString();

        // On a contraption the point carries the contraption's id and coordinates in its frame.
        PocketContraptions.Carrier rig = PocketContraptions.find(land, door);
        if (rig != null) {
            Vec3 local = PocketContraptions.toLocal(rig, player.position());
            BlockState state = land.getBlockState(door);
            if (local != null && state.hasProperty(DoorBlock.FACING)) {
                // Judge the side from the player's position in the contraption's frame
                Direction cab = state.getValue(DoorBlock.FACING);
                // The same projection as sideOf, but with the player's position in the
                // contraption's frame; if conversion fails or the block has no FACING, the side
                // passed in is kept.
                Vec3 body = local.subtract(door.getX() + 0.5, door.getY(), door.getZ() + 0.5);
                facing = body.x * cab.getStepX() + body.z * cab.getStepZ() >= 0 ? cab : cab.getOpposite();
            }
            BlockPos stands = door.relative(facing);
            return new PocketData.ReturnPoint(landDim, stands.getX() + 0.5, stands.getY(),
                    stands.getZ() + 0.5, facing.toYRot(), rig.id());
        }

        // The point is the centre of the block next to the door on that side, at the door's lower
        // Y, with that side's yaw so the player faces away from the door. Example: a door at (5,
        // 64, 8) with side SOUTH gives (5.5, 64, 9.5) and the yaw of SOUTH.
        BlockPos stands = door.relative(facing);
        return new PocketData.ReturnPoint(landDim, stands.getX() + 0.5, stands.getY(),
                stands.getZ() + 0.5, facing.toYRot());
    }

    /**
     * The position itself when it is safe, lifted onto any low block there;
     * otherwise the nearest safe block within 9 blocks, or null if there is none.
     */
    static Vec3 findSafeLanding(ServerLevel level, Vec3 feet) {
        BlockPos around = BlockPos.containing(feet);
        if (!isDeadly(level, around)) {
            VoxelShape shape = level.getBlockState(around).getCollisionShape(level, around);
            // A non-empty shape here is at most half a block tall, since isDeadly rejects taller
            // ones, so the feet are lifted onto its top. Example: feet at y 70.2 in a bottom slab
            // at block 70 become y 70.5.
            return shape.isEmpty() ? feet : new Vec3(feet.x, around.getY() + shape.max(Direction.Axis.Y), feet.z);
        }

        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // The search covers the 19-block cube around the spot and keeps the closest safe block,
        // ties to the first found.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dy = -9; dy <= 9; dy++) {
                for (int dz = -9; dz <= 9; dz++) {
                    BlockPos spot = around.offset(dx, dy, dz);
                    double distance = spot.distSqr(around);
                    if (distance < bestD && !isDeadly(level, spot)) {
                        best = spot;
                        bestD = distance;
                    }
                }
            }
        }
        // A found block gives its bottom centre, without lifting onto a low block there as the
        // first case does.
        return best == null ? null : new Vec3(best.getX() + 0.5, best.getY(), best.getZ() + 0.5);
    }

    /**
     * Whether standing with the feet in this block is unsafe: outside the build
     * limits, inside a tall block, with the head in a solid block, in lava, or
     * over a drop that ends in lava, the void or nothing within 21 blocks.
     */
    private static boolean isDeadly(ServerLevel level, BlockPos feet) {
        int min = level.getMinY();
        int max = level.getMaxY();
        // The head block must also be below the top limit, so a feet Y of max - 1 is rejected.
        if (feet.getY() < min || feet.getY() + 1 >= max) {
            return true;
        }
        BlockState state = level.getBlockState(feet);
        VoxelShape shape = state.getCollisionShape(level, feet);

        // A block more than half tall would be stood inside
        if (!shape.isEmpty() && shape.max(Direction.Axis.Y) > 0.5) {
            return true;
        }

        // No room for the head
        if (solid(level, feet.above())) {
            return true;
        }

        // Lava at feet or head level is deadly even with ground underneath.
        if (lava(level, feet) || lava(level, feet.above())) {
            return true;
        }

        // A low block at the feet is the ground itself
        if (!shape.isEmpty()) {
            return false;
        }

        // Air at the feet: look down for what the fall ends on
        for (int down = 1; down <= 21; down++) {
            // Up to 21 blocks below are checked: the first collidable block or any water ends the
            // fall safely, lava or the bottom of the world makes it deadly. Example: feet at 80
            // find ground at 59 on the last step, down 21; ground at 58 is out of reach, so the
            // spot is deadly.
            BlockPos below = feet.below(down);
            if (below.getY() < min) {
                return true;
            }
            BlockState belowState = level.getBlockState(below);
            if (belowState.getFluidState().is(FluidTags.LAVA)) {
                return true;
            }
            if (belowState.getFluidState().is(FluidTags.WATER)
                    || !belowState.getCollisionShape(level, below).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any block with a collision shape counts, full cube or not.
     */
    private static boolean solid(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private static boolean lava(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getFluidState().is(FluidTags.LAVA);
    }

    /**
     * Moves the player to the given spot, dropping anyone riding them first.
     * Outside the pocket dimension the player is no longer admitted anywhere.
     */
    private static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z, float yaw) {
        if (player.isVehicle()) {
            player.ejectPassengers();
        }
        // Fall distance is cleared so a fall begun before the teleport doesn't hurt on landing.
        player.resetFallDistance();
        player.teleportTo(level, x, y, z, Set.of(), yaw, 0.0F, true);
        // If the player didn't reach the target level, admission and sound stay as they were.
        if (player.level() != level) {
            return;
        }
        // Arriving outside the pocket dimension ends admission; inside it, enter sets admission
        // after this returns.
        if (level.dimension() != MimeZa.POCKET_DIMENSION) {
            ADMITTED.remove(player.getUUID());
        }
        if (PocketConfig.teleportSound()) {
            // With a null player the sound goes to every nearby client, the traveller included.
            level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6F,
                    1.0F);
        }
    }

    /** Closes the used door, unless another player stands in the doorway. */
    private static void closeDoor(ServerLevel level, BlockPos door, ServerPlayer player) {
        BlockState state = level.getBlockState(door);
        // The block and OPEN are read at the lower position passed in; a door that is already
        // closed or was replaced is left alone.
        if (state.getBlock() instanceof DoorBlock block && state.getValue(DoorBlock.OPEN)) {
            // Another non-spectator within 2.5 blocks, squared distance 6.25, of the door's base
            // centre keeps it open.
            for (ServerPlayer other : level.players()) {
                if (other != player && !other.isSpectator()
                        && other.distanceToSqr(door.getX() + 0.5, door.getY(), door.getZ() + 0.5) < 6.25) {
                    return;
                }
            }
            // No entity is passed as the cause of the change.
            block.setOpen(null, level, state, door, false);
        }
    }

    static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            admitCurrent(player);
        }
    }

    /** A player logging in inside a pocket they may enter is admitted to it. */
    private static void admitCurrent(ServerPlayer player) {
        if (player.level().dimension() == MimeZa.POCKET_DIMENSION) {
            int index = Math.floorDiv((int) Math.floor(player.getX()) + 512, SPACING);
            PocketData data = PocketData.get(player.level().getServer());
            UUID owner = data.getPocketOwner(index);
            // An ownerless slot admits anyone; otherwise any access other than NONE does, and the
            // player must also be inside the room's bounds.
            boolean allowed = owner == null || data.access(owner, player.getUUID()) != Access.NONE;
            if (allowed && PocketRoom.of(index).insideRoom(player.getX(), player.getY(), player.getZ())) {
                ADMITTED.put(player.getUUID(), index);
            }
        }
    }

    static void onWakeUp(PlayerWakeUpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.level().dimension() == MimeZa.POCKET_DIMENSION
                && !event.wakeImmediately() && !event.updateLevel()) {
            PocketAdvancements.award(player, PocketAdvancements.SLEEP);
        }
    }

    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        // The queued passage and admission are dropped, but both cooldown maps keep their entries
        // until reset.
        PENDING.remove(uuid);
        ADMITTED.remove(uuid);
    }

    static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Leaving the pocket dimension by any route, not only through teleport here, ends
        // admission.
        if (event.getFrom() == MimeZa.POCKET_DIMENSION) {
            ADMITTED.remove(event.getEntity().getUUID());
        }
    }

    /** Sends the player out if they are online and standing in the given pocket. */
    public static void evictIfInside(MinecraftServer server, UUID uuid, int pocket) {
        // getPlayer gives null for an offline player, so only an online player standing in the
        // slot is sent out.
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        if (player != null && player.level().dimension() == MimeZa.POCKET_DIMENSION
                && Math.floorDiv((int) Math.floor(player.getX()) + 512, SPACING) == pocket) {
            sendOut(player);
        }
    }

    /** A player respawning in a pocket they have no access to is sent to the overworld spawn. */
    static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Respawning outside the pocket dimension ends admission.
            if (player.level().dimension() != MimeZa.POCKET_DIMENSION) {
                ADMITTED.remove(player.getUUID());
                return;
            }
            MinecraftServer server = player.level().getServer();
            PocketData data = PocketData.get(server);
            UUID owner = data.getPocketOwner(Math.floorDiv(player.blockPosition().getX() + 512, SPACING));
            // Admission isn't consulted here: a player with no access goes to spawn even if
            // admitted earlier.
            if (owner != null && data.access(owner, player.getUUID()) == Access.NONE) {
                player.sendOverlayMessage(Component.translatable(data.getTrust(owner, player.getUUID()) == Access.NONE
                        ? "message.mimeza.banned" : "message.mimeza.door_locked", data.getName(owner)));
                toSpawn(server, player);
            }
        }
    }

    /** Loads every chunk of the room, with a margin of one chunk. */
    private static void preloadChunks(ServerLevel level, PocketRoom pocket) {
        // Shifting by 4 turns block X into chunk X, rounding down for negatives, with one extra
        // chunk each side. Example: wallMinX 1000 and wallMaxX 1040 give chunks 61 to 66.
        for (int cx = (pocket.wallMinX >> 4) - 1; cx <= (pocket.wallMaxX >> 4) + 1; cx++) {
            // Z starts one block further north, taking in the row north of the walls.
            for (int cz = ((pocket.wallMinZ - 1) >> 4) - 1; cz <= (pocket.wallMaxZ >> 4) + 1; cz++) {
                // getChunk loads or generates each chunk before returning.
                level.getChunk(cx, cz);
            }
        }
    }

    /**
     * Checks the players standing in pockets: restores broken doors and gates,
     * puts players who got outside the walls back in, and sends out anyone in
     * a pocket they may not enter and weren't admitted to.
     */
    private static void watchPockets(MinecraftServer server) {
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (level == null) {
            return;
        }
        // No work is done while nobody is in the pocket dimension.
        if (level.players().isEmpty()) {
            return;
        }
        PocketData data = PocketData.get(server);
        int count = data.getPocketCount();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != level) {
                continue;
            }
            int index = Math.floorDiv((int) Math.floor(player.getX()) + 512, SPACING);
            // Slots below zero or at or beyond the pocket count have no pocket in the data and are
            // ignored.
            if (index < 0 || index >= count) {
                continue;
            }
            PocketRoom pocket = PocketRoom.of(index);
            BlockPos door = pocket.doorLower();
            // Repairs happen only in a loaded chunk, so this watch never loads chunks; if either
            // half isn't a PocketDoorBlock, the whole door is placed again.
            if (level.isLoaded(door) && (!(level.getBlockState(door).getBlock() instanceof PocketDoorBlock)
                    || !(level.getBlockState(door.above()).getBlock() instanceof PocketDoorBlock))) {
                placeExitDoor(level, door);
            }
            BlockPos gate = pocket.hubGateLower();
            // && binds tighter than ||, so a missing sign forces the rebuild only when signs are
            // enabled, while a broken door half always does.
            if (hasHubGate(level, index) && level.isLoaded(gate)
                    && (!(level.getBlockState(gate).getBlock() instanceof HubPocketDoorBlock)
                    || !(level.getBlockState(gate.above()).getBlock() instanceof HubPocketDoorBlock)
                    || PocketConfig.hubSignInPockets()
                    && !level.getBlockState(pocket.hubGateSign()).is(Blocks.OAK_WALL_SIGN))) {
                placeHubGate(level, gate);
            }
            // Creative, spectator and riding players may be outside the room without being moved.
            if (!pocket.insideRoom(player.getX(), player.getY(), player.getZ()) && !player.isPassenger()
                    && !player.isCreative() && !player.isSpectator()) {
                UUID owner = data.getPocketOwner(index);
                // Someone outside the room with no access goes to spawn; anyone else is put back
                // at the arrival spot facing south.
                if (owner != null && data.access(owner, player.getUUID()) == Access.NONE) {
                    toSpawn(server, player);
                    continue;
                }
                Vec3 dest = arrivalSpot(level, pocket);
                teleport(player, level, dest.x, dest.y, dest.z, Direction.SOUTH.toYRot());
                continue;
            }
            if (!player.isCreative() && !player.isSpectator()) {
                UUID owner = data.getPocketOwner(index);
                Integer admitted = ADMITTED.get(player.getUUID());
                // Admission to this exact slot lets a player stay after losing access; admission
                // to another slot doesn't.
                if (owner != null && data.access(owner, player.getUUID()) == Access.NONE
                        && (admitted == null || admitted != index)) {
                    player.sendOverlayMessage(Component.translatable(data.getTrust(owner, player.getUUID()) == Access.NONE
                            ? "message.mimeza.banned" : "message.mimeza.door_locked", data.getName(owner)));
                    toSpawn(server, player);
                }
            }
        }
    }

    /**
     * Loads and builds a room for callers outside this class; unlike enter it posts no Created
     * event.
     */
    static void buildNewRoom(ServerLevel level, PocketRoom pocket) {
        preloadChunks(level, pocket);
        buildPocket(level, pocket);
    }

    /** Builds the room's floor, ceiling and walls, with the exit door and the HUB gate if it has one. */
    private static void buildPocket(ServerLevel level, PocketRoom pocket) {
        BlockState wall = MimeZa.POCKET_WALL.get().defaultBlockState();
        int wallMinX = pocket.wallMinX;
        int wallMaxX = pocket.wallMaxX;
        int wallMinZ = pocket.wallMinZ;
        int wallMaxZ = pocket.wallMaxZ;
        for (int x = wallMinX; x <= wallMaxX; x++) {
            for (int z = wallMinZ; z <= wallMaxZ; z++) {
                // Floor and ceiling span the full wall footprint, so the walls only fill the
                // layers between them; corner columns are set twice.
                level.setBlock(new BlockPos(x, pocket.floorY, z), wall, PLACE_FLAGS);
                level.setBlock(new BlockPos(x, pocket.ceilingY, z), wall, PLACE_FLAGS);
            }
        }
        for (int y = pocket.floorY + 1; y < pocket.ceilingY; y++) {
            for (int x = wallMinX; x <= wallMaxX; x++) {
                level.setBlock(new BlockPos(x, y, wallMinZ), wall, PLACE_FLAGS);
                level.setBlock(new BlockPos(x, y, wallMaxZ), wall, PLACE_FLAGS);
            }
            for (int z = wallMinZ; z <= wallMaxZ; z++) {
                level.setBlock(new BlockPos(wallMinX, y, z), wall, PLACE_FLAGS);
                level.setBlock(new BlockPos(wallMaxX, y, z), wall, PLACE_FLAGS);
            }
        }
        // The door and gate are placed after the walls, replacing any shell block at their spots.
        BlockPos door = pocket.doorLower();
        level.setBlock(door.north(), wall, PLACE_FLAGS);
        level.setBlock(door.above().north(), wall, PLACE_FLAGS);
        placeExitDoor(level, door);
        if (hasHubGate(level, pocket.index)) {
            placeHubGate(level, pocket.hubGateLower());
        }
    }

    /** Whether the pocket gets a door to the HUB: enabled in the config, and not the HUB itself. */
    static boolean hasHubGate(ServerLevel level, int pocket) {
        if (!PocketConfig.hubDoorInPockets()) {
            return false;
        }
        UUID owner = PocketData.get(level.getServer()).getPocketOwner(pocket);
        // A slot with no owner gets no gate.
        return owner != null && !PocketHub.isHub(owner);
    }

    /** Places the HUB door, the wall behind and above it, and its sign if enabled. */
    static void placeHubGate(ServerLevel level, BlockPos pos) {
        BlockState wall = MimeZa.POCKET_WALL.get().defaultBlockState();
        level.setBlock(pos.north(), wall, PLACE_FLAGS);
        level.setBlock(pos.above().north(), wall, PLACE_FLAGS);
        // Both halves share FACING north, a left hinge and closed, differing only in HALF.
        BlockState door = MimeZa.HUB_POCKET_DOOR.get().defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.NORTH)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(DoorBlock.OPEN, false);
        level.setBlock(pos, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), PLACE_FLAGS);
        level.setBlock(pos.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), PLACE_FLAGS);
        // The sign goes on the south side of the block two above the door, facing south.
        BlockPos signPos = pos.above(2).south();
        // The sign hangs on the block above the door
        if (level.getBlockState(pos.above(2)).isAir()) {
            // Air above the door is filled with wall so the sign has something to hang on; any
            // other block there stays.
            level.setBlock(pos.above(2), wall, PLACE_FLAGS);
        }
        if (!PocketConfig.hubSignInPockets()) {
            // With signs disabled, a sign already in place is left alone.
            return;
        }
        if (!level.getBlockState(signPos).is(Blocks.OAK_WALL_SIGN)) {
            if (!level.getBlockState(signPos).isAir()) {
                // A block in the sign's spot is broken with drops first.
                level.destroyBlock(signPos, true);
            }
            level.setBlock(signPos,
                    Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, Direction.SOUTH),
                    PLACE_FLAGS);
        }
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity sign) {
            // The text goes on line index 1, the second of the front's four lines; waxing stops
            // players editing it.
            sign.setText(new SignText().setMessage(1, Component.literal("HUB")), true);
            sign.setWaxed(true);
        }
    }

    /** Places the closed exit door, facing north, with its lower half at the given position. */
    static void placeExitDoor(ServerLevel level, BlockPos pos) {
        BlockState door = MimeZa.POCKET_DOOR.get().defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.NORTH)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(DoorBlock.OPEN, false);
        // setBlock places only the state given, so the upper half is set separately with matching
        // properties.
        level.setBlock(pos, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), PLACE_FLAGS);
        level.setBlock(pos.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), PLACE_FLAGS);
    }
}
