/*
 * Enforces pocket access rights in the pocket dimension and keeps pocket shells intact. Each event
 * handler first checks the dimension, then compares the player's Access level from PocketData
 * against USE or BUILD. When it refuses, it cancels the event and often resyncs the client, which
 * has already predicted the change. Broken shell cells are collected in TO_RESTORE and refilled by
 * restoreBroken. Each sweepShells call also drains SWEEP_QUEUE by one pocket, refilling any holes.
 * Sneak-clicks and whitewash clicks reskin or reset shell cells, with the per-player click maps
 * turning a quick second click on the same face into a whole-face change.
 */
package com.mimeza;

import com.mimeza.api.Access;
import com.mimeza.api.PocketEvent;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Guards the pocket shells and enforces pocket access rights in the pocket dimension, and handles reskinning and
 * whitewashing of shell walls.
 */
public final class PocketShell {
    /**
     * Holds only static handlers and state, so it is never instantiated.
     */
    private PocketShell() {
    }

    /**
     * A pocket is found from the X coordinate alone; Y and Z are ignored. A negative index means
     * no pocket, and every caller tests for that before calling PocketRoom.of.
     */
    private static int pocketIndex(BlockPos pos) {
        return PocketRoom.indexAt(pos.getX());
    }

    /** Whether the position lies in any pocket's shell. */
    public static boolean isShell(BlockPos pos) {
        var i = pocketIndex(pos);
        return i >= 0 && PocketRoom.of(i).isShell(pos);
    }

    /** Whether the position is the exit door of a pocket. */
    public static boolean isExitDoor(BlockPos pos) {
        var i = pocketIndex(pos);
        return i >= 0 && PocketRoom.of(i).isExitDoor(pos);
    }

    /**
     * Like isExitDoor, the negative-index test short-circuits, so PocketRoom.of is only reached
     * for a real pocket index.
     */
    public static boolean isHubGate(BlockPos pos) {
        var i = pocketIndex(pos);
        return i >= 0 && PocketRoom.of(i).isHubGate(pos);
    }

    /**
     * False both outside any pocket's X range and outside the room's own bounds; mayBuild and
     * mayUse allow everything where this is false.
     */
    private static boolean inPocketBounds(BlockPos pos) {
        var i = pocketIndex(pos);
        return i >= 0 && PocketRoom.of(i).inBounds(pos);
    }

    /** Whether the player may build at the position, telling them if not. */
    static boolean mayBuild(ServerPlayer player, BlockPos pos) {
        return mayBuild(player, pos, true);
    }

    /** With {@code speak} false the refusal is silent. Hub admins may build in the hub. */
    static boolean mayBuild(ServerPlayer player, BlockPos pos, boolean speak) {
        // Creative players, fake players and positions outside pocket bounds pass before any saved
        // data is read.
        if (player.isCreative() || player instanceof FakePlayer || !inPocketBounds(pos))
            return true;
        var data = PocketData.get(player.level().getServer());
        var owner = data.getPocketOwner(pocketIndex(pos));

        // A pocket with no owner is open to all. Because && binds tighter than ||, the hub-admin
        // exception applies only when the owner is the hub.
        if (owner == null
                || data.access(owner, player.getUUID()).atLeast(Access.BUILD)
                || PocketHub.isHub(owner) && PocketHub.isAdmin(player))
            return true;
        // The refusal names the pocket's owner through getName.
        if (speak)
            player.sendOverlayMessage(
                    Component.translatable("message.mimeza.not_your_pocket", data.getName(owner)));
        return false;
    }

    /** Whether the player may use things at the position; with {@code speak} false the refusal is silent. */
    static boolean mayUse(ServerPlayer player, BlockPos pos, boolean speak) {
        if (player.isCreative() || player instanceof FakePlayer || !inPocketBounds(pos))
            return true;

        var data = PocketData.get(player.level().getServer());
        var owner = data.getPocketOwner(pocketIndex(pos));

        // Same shape as mayBuild, but the threshold is USE and there is no hub-admin exception.
        if (owner == null || data.access(owner, player.getUUID()).atLeast(Access.USE))
            return true;
        if (speak)
            player.sendOverlayMessage(
                    Component.translatable("message.mimeza.look_only", data.getName(owner)));
        return false;
    }

    /** Cancels entity interactions the player has no rights for. */
    static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Outside the pocket dimension, entity interactions are never touched.
        if (event.getLevel().dimension() != MimeZa.POCKET_DIMENSION)
            return;
        // Entities that are not ServerPlayers, including every client-side call, pass without a
        // check.
        if (!(event.getEntity() instanceof ServerPlayer player) || mayTouch(player, event.getTarget()))
            return;

        // The FAIL result makes the interaction count as refused, not merely unhandled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /** Armour stands and hanging entities need build rights; every other entity needs use rights. */
    private static boolean mayTouch(ServerPlayer player, net.minecraft.world.entity.Entity target) {
        // Decorations that a player can rearrange or knock down need build rights; anything else,
        // such as villagers or animals, only needs use rights, and both checks show the refusal
        // message.
        return target instanceof ArmorStand || target instanceof HangingEntity
                ? mayBuild(player, target.blockPosition())
                : mayUse(player, target.blockPosition(), true);
    }

    /**
     * Players without use rights may only pick up items they threw themselves.
     */
    static void onItemPickup(ItemEntityPickupEvent.Pre pending) {
        // Only pickups inside the pocket dimension are filtered.
        if (pending.getPlayer().level().dimension() != MimeZa.POCKET_DIMENSION)
            return;
        if (!(pending.getPlayer() instanceof ServerPlayer player))
            return;
        // A player can always take back their own thrown item, compared by identity. The rights
        // check passes speak false, so a denied pickup shows no message.
        if (pending.getItemEntity().getOwner() == player
                || mayUse(player, pending.getItemEntity().blockPosition(), false))
            return;

        // FALSE forbids this pickup; the item stays on the ground for someone with rights.
        pending.setCanPickup(net.minecraft.util.TriState.FALSE);
    }

    /**
     * Kills natural and chunk-generation spawns in the pocket dimension when {@link PocketConfig#mobSpawning} is off.
     */
    static void onFinalizeSpawn(net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent event) {
        // When the config allows mob spawning, or the level is another dimension, spawns are left
        // alone.
        if (PocketConfig.mobSpawning() || event.getLevel().getLevel().dimension() != MimeZa.POCKET_DIMENSION)
            return;
        var reason = event.getSpawnType();

        // Only these two reasons are cancelled; any other spawn reason is left alone.
        if (reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION)
            event.setSpawnCancelled(true);
    }

    /** Broken shell positions, restored by {@link #restoreBroken}. */
    private static final java.util.Set<BlockPos> TO_RESTORE = new java.util.HashSet<>();

    /** Pockets waiting to be swept; one is swept per tick instead of all at once. */
    private static final List<Integer> SWEEP_QUEUE = new java.util.ArrayList<>();

    /**
     * Checks run in a fixed order: access rights, the hub gate sign, hub fixtures, doors, and
     * finally shell tracking. Each blocking check returns at once.
     */
    static void onBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != MimeZa.POCKET_DIMENSION)
            return;

        // Breaks not caused by a ServerPlayer skip the rights check but still meet the protections
        // below.
        if (event.getPlayer() instanceof ServerPlayer player && !mayBuild(player, event.getPos())) {
            event.setCanceled(true);
            return;
        }

        // The hub gate sign in a pocket can't be broken.
        var hub = pocketIndex(event.getPos());
        // The sign is protected only when the config places hub signs in pockets, the position is
        // the room's hubGateSign and the block really is an oak wall sign.
        if (hub >= 0
                && PocketConfig.hubSignInPockets()
                && PocketRoom.of(hub).hubGateSign().equals(event.getPos())
                && event.getState().is(Blocks.OAK_WALL_SIGN)) {
            event.setCanceled(true);
            return;
        }

        // Fixtures of the hub can't be broken by anyone, including creative players.
        if (PocketHub.isFixture(level.getServer(), level, event.getPos())) {
            event.setCanceled(true);
            return;
        }

        // The exit door and the hub gate never give; other doors may be broken.
        if (event.getState().getBlock() instanceof net.minecraft.world.level.block.DoorBlock) {
            // Doors return here either way, so a door broken in the shell is never queued for
            // restoring.
            if (isExitDoor(event.getPos()) || isHubGate(event.getPos()))
                event.setCanceled(true);
            return;
        }

        // The break itself goes ahead; restoreBroken later puts wall back. The position is stored
        // immutable because the event's position may be reused.
        if (isShell(event.getPos()))
            TO_RESTORE.add(event.getPos().immutable());
    }

    /**
     * The door rule applies in every dimension and is checked before the pocket-dimension test.
     */
    static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level))
            return;

        // Pocket doors may only be placed in dimensions the config allows.
        if (event.getPlacedBlock().getBlock() instanceof PocketDoorBlock
                && !PocketConfig.doorAllowedIn(level.dimension())) {
            event.setCanceled(true);

            if (event.getEntity() instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.translatable("message.mimeza.door_blacklisted"));
                // The client has already taken the door out of the hand, so the whole inventory is
                // sent back to undo that.
                player.inventoryMenu.sendAllDataToRemote();
            }
            return;
        }

        // Everything below concerns the pocket dimension only.
        if (level.dimension() != MimeZa.POCKET_DIMENSION)
            return;

        // No pocket doors inside pockets.
        if (event.getPlacedBlock().getBlock() instanceof PocketDoorBlock) {
            // Pocket doors are refused inside pockets even for creative players, since this runs
            // before any rights check.
            event.setCanceled(true);

            if (event.getEntity() instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.translatable("message.mimeza.door_in_pocket"));
                player.inventoryMenu.sendAllDataToRemote();
            }

            return;
        }

        // Placements by non-player entities pass.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // A refusal here shows the not-your-pocket message through mayBuild.
        if (mayBuild(player, event.getPos()))
            return;

        event.setCanceled(true);
        // resync the inventory the client already changed
        player.inventoryMenu.sendAllDataToRemote();
    }

    /**
     * Sweeps one queued pocket per tick. Every 100 ticks, queues the pockets that have players in them or whose
     * owners are loaded.
     */
    static void sweepShells(net.minecraft.server.MinecraftServer server) {
        // Without a loaded pocket level there is nothing to sweep, and the queue stays as it is.
        var dim = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (dim == null)
            return;

        // Pops from the end of the list, so at most one pocket is swept per call and the queue
        // works last-in, first-out.
        if (!SWEEP_QUEUE.isEmpty()) {
            sweepPocket(dim, SWEEP_QUEUE.remove(SWEEP_QUEUE.size() - 1));
        }

        // Refilling the queue happens only on ticks divisible by 100, for example ticks 100, 200
        // and 300.
        if (server.getTickCount() % 100 != 0)
            return;
        var data = PocketData.get(server);
        var max = data.getPocketCount();
        var todo = new java.util.HashSet<Integer>();
        for (var p : dim.players()) {
            var i = pocketIndex(p.blockPosition());

            // Players standing in rooms at or above the allocated pocket count are ignored.
            if (i >= 0 && i < max)
                todo.add(i);
        }

        // Owners with a pocket are queued even when nobody is inside; getOrCreatePocket is reached
        // only after hasPocket is true.
        for (var owner : data.getLoadedOwners())
            if (data.hasPocket(owner))
                todo.add(data.getOrCreatePocket(owner));
        // The set removes duplicates within one round, but the indices are appended to whatever is
        // still queued.
        SWEEP_QUEUE.addAll(todo);
    }

    /**
     * Walks the floor and ceiling over minX..maxX by minZ..maxZ, then the two Z walls and the two
     * X walls at heights strictly between floor and ceiling, then the room's backing positions.
     * One MutableBlockPos is reused for every cell.
     */
    private static void sweepPocket(ServerLevel dim, int idx) {
        // All holes are refilled with the plain pocket wall state, whatever skin the neighbouring
        // cells carry.
        var restore = ((PocketWallBlock) MimeZa.POCKET_WALL.get()).defaultBlockState();

        var r = PocketRoom.of(idx);
        var m = new BlockPos.MutableBlockPos();
        for (int x = r.minX; x <= r.maxX; x++) {
            for (int z = r.minZ; z <= r.maxZ; z++) {
                refill(dim, m.set(x, r.floorY, z), restore);
                refill(dim, m.set(x, r.ceilingY, z), restore);
            }

            for (int y = r.floorY + 1; y < r.ceilingY; y++) {
                refill(dim, m.set(x, y, r.wallMinZ), restore);
                refill(dim, m.set(x, y, r.wallMaxZ), restore);
            }
        }

        for (int z = r.minZ; z <= r.maxZ; z++)
            for (int y = r.floorY + 1; y < r.ceilingY; y++) {
                refill(dim, m.set(r.wallMinX, y, z), restore);
                refill(dim, m.set(r.wallMaxX, y, z), restore);
            }

        for (var p : r.backingPositions())
            refill(dim, m.set(p), restore);
    }

    /** Fills a hole in a loaded chunk with wall, leaving exit doors and hub gate doors alone. */
    private static void refill(
            ServerLevel dim, BlockPos.MutableBlockPos m,
            BlockState restore) {
        // && binds tighter than ||, so exit-door cells are always skipped, but a hub-gate cell is
        // skipped only while a pocket door stands there. An empty gate cell is filled like any
        // other hole.
        if (isExitDoor(m) || isHubGate(m) && dim.getBlockState(m).getBlock() instanceof PocketDoorBlock)
            return;

        // getChunkNow gives null for a chunk that isn't loaded, so the sweep never loads chunks.
        // The shift floors to chunk coordinates; x = -17 gives -2 and x = 31 gives 1.
        var holder = dim.getChunkSource()
                .getChunkNow(m.getX() >> 4, m.getZ() >> 4);

        // The position is copied before setBlock because m is changed again on the next cell. Flag
        // 3 notifies neighbours and sends the change to clients.
        if (holder != null && isHole(dim, m, holder.getBlockState(m)))
            dim.setBlock(m.immutable(), restore, 3);
    }

    /**
     * Air, liquids and fire count as holes, as does any replaceable block with an empty collision
     * shape. The last two tests are joined by &&, so a replaceable block with a solid shape is
     * kept.
     */
    static boolean isHole(ServerLevel dim, BlockPos pos, BlockState state) {
        return state.isAir()
                || state.getBlock() instanceof LiquidBlock
                || state.getBlock() instanceof BaseFireBlock
                || state.canBeReplaced()
                        && state.getCollisionShape(dim, pos).isEmpty();
    }

    /**
     * Returns the same backing list that sweepPocket walks at its end.
     */
    private static List<BlockPos> backingPositions(int idx) {
        return PocketRoom.of(idx).backingPositions();
    }

    /**
     * Drops pending restores, queued sweeps and the server-side reskin click records.
     */
    static void reset() {
        TO_RESTORE.clear();
        SWEEP_QUEUE.clear();
        SERVER_CLICKS.clear();
    }

    /**
     * The dimension is read from the target entity's level.
     */
    static void onAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        var target = event.getTarget();

        if (target.level().dimension() != MimeZa.POCKET_DIMENSION)
            return;
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // Only the owner's property needs build rights; attacking other entities is not restricted
        // here. A refusal shows the message.
        if (isOwnersProperty(target) && !mayBuild(player, target.blockPosition()))
            event.setCanceled(true);
    }

    /**
     * Item frames, paintings, armour stands and container entities such as chest minecarts count
     * as property.
     */
    private static boolean isOwnersProperty(net.minecraft.world.entity.Entity target) {
        return target instanceof HangingEntity
                || target instanceof ArmorStand
                || target instanceof net.minecraft.world.entity.vehicle.ContainerEntity;
    }

    /** Stops projectiles being used to bypass permissions. */
    static void onProjectileImpact(net.neoforged.neoforge.event.entity.ProjectileImpactEvent event) {
        if (event.getProjectile().level().dimension() != MimeZa.POCKET_DIMENSION)
            return;
        // Projectiles without a player owner, for example those from dispensers or mobs, are not
        // checked.
        if (!(event.getProjectile().getOwner() instanceof ServerPlayer player))
            return;

        var hit = event.getRayTraceResult();

        // Entity hits use the same property list as onAttack, but they are refused silently.
        if (hit instanceof net.minecraft.world.phys.EntityHitResult entityHit) {
            if (isOwnersProperty(entityHit.getEntity()) && !mayBuild(player, entityHit.getEntity().blockPosition(), false))
                event.setCanceled(true);
        } else if (hit instanceof net.minecraft.world.phys.BlockHitResult blockHit) {
            // Despite its name, the variable holds the Block, not the BlockState.
            var state = event.getProjectile().level().getBlockState(blockHit.getBlockPos()).getBlock();
            // Blocks that projectiles break, ignite or set off.
            var off = state instanceof net.minecraft.world.level.block.DecoratedPotBlock
                    || state instanceof net.minecraft.world.level.block.PointedDripstoneBlock
                    || state instanceof net.minecraft.world.level.block.ChorusFlowerBlock
                    || state instanceof net.minecraft.world.level.block.TntBlock
                    || state instanceof net.minecraft.world.level.block.CampfireBlock
                    || state instanceof net.minecraft.world.level.block.AbstractCandleBlock;

            // Other blocks hit by projectiles are not checked; for the listed ones the impact is
            // cancelled without a message.
            if (off && !mayBuild(player, blockHit.getBlockPos(), false))
                event.setCanceled(true);
        }
    }

    static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != MimeZa.POCKET_DIMENSION)
            return;
        // Creative players may trample; non-players pass.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative())
            return;

        var data = PocketData.get(player.level().getServer());
        var owner = data.getPocketOwner(pocketIndex(event.getPos()));

        // Unlike mayBuild, this has no bounds or fake-player test and shows no message; an
        // ownerless pocket allows trampling.
        if (owner != null
                && !PocketData.get(player.level().getServer())
                        .access(owner, player.getUUID())
                        .atLeast(Access.BUILD))
            event.setCanceled(true);
    }

    /** Buckets, spawn eggs, boats and thrown potions need build rights where the player stands. */
    static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().dimension() != MimeZa.POCKET_DIMENSION)
            return;
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        // Rights are checked at the player's own position, not at the block they aim at, since
        // these items act from the hand.
        if (!(event.getItemStack().getItem() instanceof net.minecraft.world.item.BucketItem
                || event.getItemStack().getItem() instanceof net.minecraft.world.item.SpawnEggItem
                || event.getItemStack().getItem() instanceof net.minecraft.world.item.BoatItem
                || event.getItemStack().getItem() instanceof net.minecraft.world.item.ThrowablePotionItem)
                || mayBuild(player, player.blockPosition()))
            return;

        // FAIL stops the item from being used at all.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);

        // resync the inventory and the targeted blocks the client may already have changed
        player.inventoryMenu.sendAllDataToRemote();
        // Picks twice within 6 blocks, once stopping at fluids and once passing through them. For
        // each hit, both the hit block and the block on its clicked side are resent, which covers
        // a bucket taking or placing fluid.
        for (var hitFluids : new boolean[] {true, false}) {
            if (player.pick(6.0, 0, hitFluids) instanceof net.minecraft.world.phys.BlockHitResult ray) {
                player.connection.send(
                        new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(
                                player.level(), ray.getBlockPos()));
                player.connection.send(
                        new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(
                                player.level(), ray.getBlockPos().relative(ray.getDirection())));
            }
        }
    }

    /** Items whose use on a block changes the world. */
    private static boolean changesWorld(net.minecraft.world.item.Item item) {
        // Used by onRightClickBlock to require build rights for these items when they are used on
        // a block.
        return item instanceof net.minecraft.world.item.BucketItem
                || item instanceof net.minecraft.world.item.FlintAndSteelItem
                || item instanceof net.minecraft.world.item.FireChargeItem
                || item instanceof net.minecraft.world.item.BoneMealItem
                || item instanceof net.minecraft.world.item.SpawnEggItem
                || item instanceof net.minecraft.world.item.EndCrystalItem
                || item instanceof net.minecraft.world.item.MinecartItem
                || item instanceof net.minecraft.world.item.PotionItem
                || item instanceof net.minecraft.world.item.ArmorStandItem
                || item instanceof net.minecraft.world.item.HangingEntityItem
                || item instanceof net.minecraft.world.item.HoeItem
                || item instanceof net.minecraft.world.item.AxeItem
                || item instanceof net.minecraft.world.item.ShovelItem;
    }

    static void onExplosion(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        if (event.getLevel().dimension() != MimeZa.POCKET_DIMENSION)
            return;

        // Shell cells are removed from the blast's block list, so they survive while other blocks
        // in the room still break.
        event.getAffectedBlocks().removeIf(PocketShell::isShell);
    }

    static void restoreBroken(net.minecraft.server.MinecraftServer server) {
        // Returning early skips the level lookup on the usual empty tick.
        if (TO_RESTORE.isEmpty())
            return;

        var dim = server.getLevel(MimeZa.POCKET_DIMENSION);
        // If the pocket level is missing, the queue is still cleared below, and those positions
        // are dropped.
        if (dim != null) {
            var WALL = ((PocketWallBlock) MimeZa.POCKET_WALL.get()).defaultBlockState();

            for (var pos : TO_RESTORE)
                if (isExitDoor(pos)) {
                    // The exit door is rebuilt whole through PocketTravel. A Y of 65 is passed as
                    // is, and any other Y one block lower.
                    PocketTravel.placeExitDoor(dim, pos.getY() == 65 ? pos : pos.below());
                } else if (isHubGate(pos) && PocketTravel.hasHubGate(dim, pocketIndex(pos))) {
                    PocketTravel.placeHubGate(dim, pos.getY() == 65 ? pos : pos.below());
                } else if (isHole(dim, pos, dim.getBlockState(pos))) {
                    dim.setBlock(pos, WALL, 3);
                }
        }

        // Cleared after the loop instead of during it, which would break the iteration over the
        // set.
        TO_RESTORE.clear();
    }

    /** Which shell face a position is on, or -1 outside any pocket. */
    private static int faceOf(BlockPos pos) {
        // Returns -1 for positions outside every pocket; callers treat any negative value as "not
        // on a shell face".
        var i = pocketIndex(pos);
        return i < 0 ? -1 : PocketRoom.of(i).faceOf(pos);
    }

    /** The shell positions of one face. */
    private static List<BlockPos> facePositions(int idx, int face) {
        // Used as the cell list for whole-face reskins and whitewashes.
        return PocketRoom.of(idx).facePositions(face);
    }

    /**
     * One click on a shell face: pocket index, face number and game time. Two clicks match when
     * pocket and face agree and they are close enough in time.
     */
    private record Click(int pocket, int face, long time) {
    }

    /**
     * Server-side reskin clicks per player UUID.
     */
    private static final Map<java.util.UUID, Click> SERVER_CLICKS = new java.util.HashMap<>();

    /**
     * Client-side reskin clicks, kept apart so the client's prediction and the server track pairs
     * separately.
     */
    private static final Map<java.util.UUID, Click> CLIENT_CLICKS = new java.util.HashMap<>();

    /**
     * A second click counts as a double click when it comes at most this many game ticks later;
     * clicks at ticks 100 and 110 pair, 100 and 111 don't.
     */
    private static final int DOUBLE_CLICK_TICKS = 10;

    /**
     * Enforces access rights on block interactions in pockets and handles reskinning: a sneak-right-click with a
     * block on a shell face reskins the clicked cell, a second quick click on the same face reskins the whole face.
     */
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The handler runs on both client and server. Access checks apply only when the player is
        // a ServerPlayer.
        var lvl = event.getLevel();
        var who = event.getEntity();
        var pos = event.getPos();

        // Pocket doors are exempt from the use check, so a player without use rights can still
        // operate them.
        if (lvl.dimension() == MimeZa.POCKET_DIMENSION
                && who instanceof ServerPlayer player
                && !(lvl.getBlockState(pos).getBlock() instanceof PocketDoorBlock)
                && !mayUse(player, pos, true)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);

            // Client predicted the interaction already; resync it
            player.inventoryMenu.sendAllDataToRemote();
            return;
        }

        // A world-changing item without build rights only has its item use denied. The block's own
        // interaction, such as opening a door, still proceeds.
        if (lvl.dimension() == MimeZa.POCKET_DIMENSION
                && who instanceof ServerPlayer player
                && changesWorld(event.getItemStack().getItem())
                && !mayBuild(player, pos, false)) {
            event.setUseItem(net.minecraft.util.TriState.FALSE);
            player.inventoryMenu.sendAllDataToRemote();

            // Cauldron fills and drains run through the block's own use, so there the whole event
            // is cancelled.
            if (lvl.getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.AbstractCauldronBlock) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                return;
            }
        }

        // Respawn anchors and TNT need build rights, with a message, because using them can
        // explode.
        if (lvl.dimension() == MimeZa.POCKET_DIMENSION
                && who instanceof ServerPlayer player
                && (lvl.getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.RespawnAnchorBlock
                        || lvl.getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.TntBlock)
                && !mayBuild(player, pos)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);

            return;
        }

        // The whitewash item on a shell face whitewashes instead of its normal use.
        if (lvl.dimension() == MimeZa.POCKET_DIMENSION
                && event.getItemStack().getItem() instanceof PocketUpgrades.WhitewashItem
                && !who.isShiftKeyDown()
                && faceOf(pos) >= 0) {
            // Cancelled on both sides with SUCCESS so the normal item use does not run; only the
            // server whitewashes.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            if (who instanceof ServerPlayer player)
                whitewashClick(player, pos);

            return;
        }

        // Sneak-clicks with the main hand
        if (event.getHand() == InteractionHand.MAIN_HAND && who.isShiftKeyDown()) {
            // Only main-hand sneak-clicks reach here; the off-hand event passes.
            var state = lvl.getBlockState(pos);
            // Outside the pocket dimension, a bare-hand sneak-click on a pocket door goes to
            // PocketDoorBlock.sneakClicked.
            if (state.getBlock() instanceof PocketDoorBlock && event.getItemStack().isEmpty()
                    && lvl.dimension() != MimeZa.POCKET_DIMENSION) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);

                if (who instanceof ServerPlayer player)
                    PocketDoorBlock.sneakClicked(player, lvl, pos, state);

                return;
            }

            // Bare-hand sneak-click on the exit door toggles chunk loading, for the pocket's residents or creative
            if (state.getBlock() instanceof PocketDoorBlock && event.getItemStack().isEmpty()
                    && lvl.dimension() == MimeZa.POCKET_DIMENSION && isExitDoor(pos)) {
                // Only players whose home is this pocket, or creative players, may toggle. Because
                // && binds first, both must fail before the method returns. It returns without
                // cancelling, so the normal door use follows.
                if (who instanceof ServerPlayer player) {
                    var owner = PocketData.get(player.level().getServer()).getPocketOwner(pocketIndex(pos));
                    if (owner == null
                            || !PocketData.get(player.level().getServer()).isHome(owner, player.getUUID())
                                    && !player.isCreative())
                        return;

                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    PocketLoading.toggle(player, player.level(), pos);
                } else if (lvl.isClientSide()) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
                return;
            }

            // Reskinning needs a BlockItem in hand inside the pocket dimension.
            if (lvl.dimension() != MimeZa.POCKET_DIMENSION
                    || !(event.getItemStack().getItem() instanceof BlockItem held))
                return;

            var face = faceOf(pos);
            // The click must be on a shell face, and the held block must pass
            // PocketWallBlock.canReskinWith at that position.
            if (face < 0 || !PocketWallBlock.canReskinWith(held.getBlock(), lvl, pos))
                return;

            // A refusal here shows a message; the client, which can't check rights, goes on to
            // record a click.
            if (who instanceof ServerPlayer player && !mayBuild(player, pos)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);

                return;
            }

            // Cancelled on both sides so the block item is not placed normally.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            // Each side keeps its own click record, chosen by isClientSide.
            var clicks = lvl.isClientSide() ? CLIENT_CLICKS : SERVER_CLICKS;
            var idx = pocketIndex(pos);
            var now = lvl.getGameTime();

            // a second click on the same face within DOUBLE_CLICK_TICKS asks for a whole-face fill
            var last = clicks.get(who.getUUID());
            // Example: the face 2 clicked at game time 500, then face 2 of the same pocket at 508,
            // gives fill; a click on face 3 at 508 does not.
            boolean fill =
                    last != null && last.pocket() == idx && last.face() == face && now - last.time() <= DOUBLE_CLICK_TICKS;
            // Removing the record after a fill makes a third quick click start a new pair instead
            // of filling again.
            if (fill)
                clicks.remove(who.getUUID());
            else
                clicks.put(who.getUUID(), new Click(idx, face, now));
            if (who instanceof ServerPlayer player) {
                // A whole face needs the double click, the config switch and the player's own fill
                // setting. Otherwise only the clicked cell changes.
                boolean wholeFace = fill && PocketConfig.wholeFaceFill()
                        && PocketData.get(player.level().getServer()).isFillOn(player.getUUID());
                reskin(player.level(), player, pos, wholeFace
                        ? facePositions(idx, face)
                        : List.of(pos), held, wholeFace);
            }
        }
    }

    /**
     * Reskins the cells nearest the clicked one first. Outside creative each cell costs one block from the inventory
     * and the displaced blocks are given back; stops when the player runs out.
     */
    private static void reskin(
            ServerLevel lvl, ServerPlayer who, BlockPos clicked, List<BlockPos> cells,
            BlockItem held, boolean fill) {
        // Events, sorting, inventory costs and refunds run only on the server, since only
        // ServerPlayer calls reach here.
        var block = held.getBlock();

        var idx = pocketIndex(clicked);
        var owner = PocketData.get(who.level().getServer()).getPocketOwner(idx);

        // Posts a Reskin event carrying the owner, or the clicker for an unowned pocket, and the
        // cell count. If a listener cancels it, nothing changes and nothing is charged.
        if (NeoForge.EVENT_BUS
                .post(new PocketEvent.Reskin(who, owner != null ? owner : who.getUUID(), idx, block, clicked, cells.size()))
                .isCanceled())
            return;

        var state = PocketWallBlock.skinState(block);
        var targets = new java.util.ArrayList<>(cells);
        // Sorted by squared distance to the clicked cell, so a shortage leaves the far cells
        // unchanged. With the click at (0,64,0), cell (1,64,0) at distance 1 goes before (2,64,0)
        // at distance 4.
        targets.sort(java.util.Comparator.comparingDouble(pos -> pos.distSqr(clicked)));
        var creative = who.isCreative();
        var refund = new java.util.HashMap<net.minecraft.world.item.Item, Integer>();
        int done = 0;
        boolean shortHanded = false;

        for (var pos : targets) {
            var displaced = lvl.getBlockState(pos);
            // Cells already in this skin and doors are skipped
            if (displaced.is(block) || displaced.getBlock() instanceof net.minecraft.world.level.block.DoorBlock) {
                continue;
            }
            if (!creative) {
                // The block is taken before placing, so the loop stops at the first cell the
                // player can't pay for.
                if (!takeOne(who.getInventory(), held)) {
                    shortHanded = true;
                    break;
                }
                // plain pocket wall gives nothing back
                if (!(displaced.getBlock() instanceof PocketWallBlock)) {
                    var displacedItem = displaced.getBlock().asItem();

                    if (!new ItemStack(displacedItem).isEmpty())
                        refund.merge(displacedItem, 1, Integer::sum);
                }
            }
            // UPDATE_CLIENTS sends the change to clients without neighbour updates.
            lvl.setBlock(pos, state, Block.UPDATE_CLIENTS);
            done++;
        }

        // Refunds are split into full stacks. For 70 items with a stack size of 64, n goes from 70
        // to 6 to -58, giving stacks of 64 and 6.
        refund.forEach((item, n) -> {
            var stack = new ItemStack(item);
            int max = stack.getMaxStackSize();
            while (n > 0) {
                who.getInventory().placeItemBackInInventory(new ItemStack(item, Math.min(n, max)));
                n -= max;
            }
        });

        // One advancement and one placement sound at the clicked cell, however many cells changed.
        // The volume is averaged with 1 and the pitch lowered to 0.8 times.
        if (done > 0) {
            PocketAdvancements.award(who, PocketAdvancements.RESKIN);
            var sound = state.getSoundType();
            lvl.playSound(
                    null, clicked, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F,
                    sound.getPitch() * 0.8F
            );
        }

        // A single-cell success is silent. Fills report the count, and a shortage reports how far
        // it got.
        if (fill || shortHanded)
            who.sendOverlayMessage(Component.translatable(
                    shortHanded ? "message.mimeza.reskin_ran_out" : "message.mimeza.reskinned", done));
    }

    /** Removes one of the item from the inventory. False if there isn't one. */
    private static boolean takeOne(net.minecraft.world.entity.player.Inventory inv, net.minecraft.world.item.Item item) {
        // Scans slots in index order and takes from the first matching stack, so it can leave
        // other stacks of the same item untouched.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var stack = inv.getItem(i);

            if (stack.is(item)) {
                stack.shrink(1);
                return true;
            }
        }

        return false;
    }

    /**
     * Whitewash double clicks are tracked apart from reskin clicks, so the two kinds never pair
     * with each other; only the server records them.
     */
    private static final Map<java.util.UUID, Click> WHITEWASH_CLICKS = new java.util.HashMap<>();

    /** Whitewashes the clicked shell cell, or the whole face on a quick second click. */
    static InteractionResult whitewashClick(ServerPlayer who, BlockPos pos) {
        var lvl = who.level();

        // FAIL with a message outside pockets; PASS lets other handling go on when the click is
        // not on a shell face.
        if (lvl.dimension() != MimeZa.POCKET_DIMENSION) {
            who.sendOverlayMessage(Component.translatable("message.mimeza.upgrade_outside"));
            return InteractionResult.FAIL;
        }

        if (faceOf(pos) < 0)
            return InteractionResult.PASS;
        // mayBuild shows its own message on refusal.
        if (!mayBuild(who, pos))
            return InteractionResult.FAIL;

        var idx = pocketIndex(pos);
        var now = lvl.getGameTime();

        var last = WHITEWASH_CLICKS.get(who.getUUID());
        // Same pairing rule as reskinning: the same pocket and face within DOUBLE_CLICK_TICKS.
        boolean fill = last != null
                && last.pocket() == idx
                && last.face() == faceOf(pos)
                && now - last.time() <= DOUBLE_CLICK_TICKS;
        if (fill)
            WHITEWASH_CLICKS.remove(who.getUUID());
        else
            WHITEWASH_CLICKS.put(who.getUUID(), new Click(idx, faceOf(pos), now));

        // The double click asks for a fill, but the config switch and the player's fill setting
        // can still narrow it to the clicked cell.
        fill = fill && PocketConfig.wholeFaceFill()
                && PocketData.get(who.level().getServer()).isFillOn(who.getUUID());
        int n = whitewash(lvl, who, idx, pos, fill ? facePositions(idx, faceOf(pos)) : List.of(pos));
        // Reports the count for fills, or a nothing-to-do message when no cell was skinned; a
        // single-cell success is silent.
        if (fill || n == 0) // same contract as reskin: bulk feedback, or the empty answer
            who.sendOverlayMessage(Component.translatable(
                    n == 0 ? "message.mimeza.whitewash_nothing" : "message.mimeza.whitewashed",
                    n
            ));
        // Returns SUCCESS even when nothing changed or a Reskin listener cancelled.
        return InteractionResult.SUCCESS;
    }

    /**
     * Checks the pocket the player stands in for skinned cells: returns its index and asks for confirmation, or -1
     * with the reason told otherwise.
     */
    static int whitewashPrepare(ServerPlayer who) {
        var lvl = who.level();
        // Math.floor keeps negative X correct: X = -0.5 gives -1, where a plain int cast would
        // give 0 and could name the wrong pocket.
        var idx = PocketRoom.indexAt((int) java.lang.Math.floor(who.getX()));

        if (lvl.dimension() != MimeZa.POCKET_DIMENSION
                || idx < 0
                || PocketData.get(who.level().getServer()).getPocketOwner(idx) == null) {
            who.sendOverlayMessage(Component.translatable("message.mimeza.upgrade_outside"));
            return -1;
        }

        var r = PocketRoom.of(idx);
        // Rights are checked at the room's lower door cell, not at the player's position; mayBuild
        // tells the player on refusal.
        if (!mayBuild(who, r.doorLower()))
            return -1;

        // Only counts cells; nothing changes until whitewashAll runs. The returned index is what
        // the caller confirms against.
        int n = skinnedShell(lvl, r).size();
        if (n == 0) {
            who.sendOverlayMessage(Component.translatable("message.mimeza.whitewash_nothing"));
            return -1;
        }

        who.sendOverlayMessage(Component.translatable("message.mimeza.whitewash_confirm", n));
        return idx;
    }

    /** Whitewashes every skinned cell of the pocket the player stands in. */
    static void whitewashAll(ServerPlayer who) {
        var lvl = who.level();
        // Repeats the checks of whitewashPrepare silently, since the player may have moved or lost
        // rights since confirming.
        var idx = PocketRoom.indexAt((int) java.lang.Math.floor(who.getX()));

        if (lvl.dimension() != MimeZa.POCKET_DIMENSION
                || idx < 0
                || PocketData.get(who.level().getServer()).getPocketOwner(idx) == null) {
            return;
        }

        var r = PocketRoom.of(idx);
        if (!mayBuild(who, r.doorLower()))
            return;

        var cells = skinnedShell(lvl, r);
        // There is no clicked cell, so the player's own position serves as the event position and
        // the sound source.
        int n = whitewash(lvl, who, idx, who.blockPosition(), cells);

        // The advancement is given only when at least one cell changed.
        if (n > 0) {
            who.sendOverlayMessage(Component.translatable("message.mimeza.whitewashed_all", n));
            PocketAdvancements.award(who, PocketAdvancements.WHITEWASH);
        }
    }

    /**
     * All shell cells of the room that hold a skin: full height along the walls, floor and ceiling elsewhere.
     */
    private static List<BlockPos> skinnedShell(ServerLevel lvl, PocketRoom r) {
        // Walks every column from wallMinX..wallMaxX by wallMinZ..wallMaxZ inclusive. Perimeter
        // columns are checked at every height from floor to ceiling, and interior columns only at
        // floor and ceiling.
        var cells = new java.util.ArrayList<BlockPos>();
        for (int x = r.wallMinX; x <= r.wallMaxX; x++)
            for (int z = r.wallMinZ; z <= r.wallMaxZ; z++) {
                // A column counts as an edge when it lies on any of the four wall lines, corners
                // included.
                boolean edge = x == r.wallMinX || x == r.wallMaxX || z == r.wallMinZ || z == r.wallMaxZ;
                if (edge)
                    for (int y = r.floorY; y <= r.ceilingY; y++) {
                        var pos = new BlockPos(x, y, z);
                        if (isSkin(lvl.getBlockState(pos)))
                            cells.add(pos);
                    }
                else {
                    var lo = new BlockPos(x, r.floorY, z);
                    var hi = new BlockPos(x, r.ceilingY, z);
                    if (isSkin(lvl.getBlockState(lo)))
                        cells.add(lo);
                    if (isSkin(lvl.getBlockState(hi)))
                        cells.add(hi);
                }
            }
        return cells;
    }

    /**
     * Whether the position lies on exactly one shell face, not on an edge or corner.
     */
    private static boolean visibleShell(int idx, BlockPos pos) {
        // Counts how many shell planes the position lies on: 1 is inside a face, 2 an edge and 3 a
        // corner. For example, (wallMinX, floorY, a middle Z) scores 2, so it gets no refund.
        var r = PocketRoom.of(idx);
        int sides = (pos.getX() == r.wallMinX ? 1 : 0)
                + (pos.getX() == r.wallMaxX ? 1 : 0)
                + (pos.getY() == r.floorY ? 1 : 0)
                + (pos.getY() == r.ceilingY ? 1 : 0)
                + (pos.getZ() == r.wallMinZ ? 1 : 0)
                + (pos.getZ() == r.wallMaxZ ? 1 : 0);
        return sides == 1;
    }

    /** A skin: a block with an item that is neither pocket wall nor a door. */
    private static boolean isSkin(BlockState state) {
        // Blocks whose item form is empty are not skins, so they are never counted, whitewashed or
        // refunded.
        return !state.isAir()
                && !(state.getBlock() instanceof PocketWallBlock)
                && !(state.getBlock() instanceof net.minecraft.world.level.block.DoorBlock)
                && !new ItemStack(state.getBlock().asItem()).isEmpty();
    }

    /** Turns skinned cells back into pocket wall and returns how many were changed. */
    private static int whitewash(ServerLevel lvl, ServerPlayer who, int idx, BlockPos clicked, List<BlockPos> cells) {
        // Posts the same Reskin event as reskin, with the pocket wall as the new block; a
        // cancelled event returns 0.
        var owner = PocketData.get(who.level().getServer()).getPocketOwner(idx);
        var stock = MimeZa.POCKET_WALL.get();

        if (NeoForge.EVENT_BUS
                .post(new PocketEvent.Reskin(who, owner != null ? owner : who.getUUID(), idx, stock, clicked, cells.size()))
                .isCanceled())
            return 0;

        var state = stock.defaultBlockState();
        var creative = who.isCreative();
        var refund = new java.util.HashMap<net.minecraft.world.item.Item, Integer>();
        int done = 0;

        // Cells are not sorted, and there is no cost, so every listed skin cell is processed.
        for (var pos : cells) {
            var cell = lvl.getBlockState(pos);
            // The list may hold a whole face, so non-skin cells are skipped here without counting.
            if (!isSkin(cell))
                continue;

            // Outside creative, only cells on a single face are given back.
            if (!creative && visibleShell(idx, pos))
                refund.merge(cell.getBlock().asItem(), 1, Integer::sum);

            // Only clients are notified, as in reskin.
            lvl.setBlock(pos, state, Block.UPDATE_CLIENTS);
            done++;
        }

        // Refunds go back as full stacks, the same way as in reskin.
        refund.forEach((item, n) -> {
            var stack = new ItemStack(item);
            int max = stack.getMaxStackSize();

            while (n > 0) {
                who.getInventory().placeItemBackInInventory(new ItemStack(item, Math.min(n, max)));
                n -= max;
            }
        });

        if (done > 0) {
            var sound = state.getSoundType();
            lvl.playSound(
                    null, clicked, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F,
                    sound.getPitch() * 0.8F
            );
        }

        // The count drives the callers' messages and the advancement in whitewashAll.
        return done;
    }
}
