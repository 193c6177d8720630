/*
 * Maintains the shared hub pocket, a room in the pocket dimension owned by a fixed name-based UUID
 * instead of a player. sync gathers every other pocket's index and sorts them, builds the hub
 * through ensure if needed, and clears recorded doors that stand off the door row. It then widens
 * the room in GROW_STEP steps when the row is full and places one owned door with a waxed name
 * sign per pocket at the position slot gives. capacity and slot use the same centre-out layout, so
 * growth and placement agree on how many doors fit. isHubDoor, isFixture and inHub test positions
 * against the hub's room index and the door records in PocketData.
 */
package com.mimeza;

import com.mimeza.api.Access;
import com.mimeza.api.PocketEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The hub — a shared pocket owned by a fixed key rather than a player. Its wall holds one door
 * per other pocket, each with a sign naming the pocket's owner.
 *
 * <p>{@link #sync} builds the hub once any pocket exists, widens it as more pockets appear, and
 * lines the doors up along the wall in pocket order.
 */
public final class PocketHub {
    /** The hub's owner key, a name-based UUID of its own. */
    public static final UUID OWNER =
            UUID.nameUUIDFromBytes("mimeza:hub".getBytes(StandardCharsets.UTF_8));

    /** The hub room's initial size along each axis. */
    public static final int SIZE = 15;

    /** Spacing between neighbouring doors along the hall wall. */
    private static final int DOOR_STEP = 2;

    /** Width added to the hub per growth step. */
    private static final int GROW_STEP = 4;

    private PocketHub() {}

    /** Whether this owner key is the hub's. */
    public static boolean isHub(UUID owner) {
        // A null owner gives false, because equals is called on the constant.
        return OWNER.equals(owner);
    }

    static boolean isAdmin(ServerPlayer player) {
        // Builds a command source for the player and checks it against the command permission
        // level set in PocketConfig; changing that config value changes who counts as admin.
        return player.createCommandSourceStack()
                .permissions()
                .hasPermission(new Permission.HasCommandLevel(
                        PermissionLevel.byId(PocketConfig.adminPermissionLevel())));
    }

    /** Whether the player stands inside the hub's room in the pocket dimension. */
    static boolean inHub(PocketData data, ServerPlayer player) {
        // Math.floor before the cast keeps negative coordinates in the right pocket: x = -0.5
        // floors to -1, where a plain cast would give 0. hasPocket is checked first, so
        // getOrCreatePocket is only asked for an index that already exists.
        return player.level().dimension() == MimeZa.POCKET_DIMENSION
                && data.hasPocket(OWNER)
                && PocketRoom.indexAt((int) Math.floor(player.getX())) == data.getOrCreatePocket(OWNER);
    }

    /**
     * Whether this is one of the hub's doors: inside the hub's room, not its exit door, and
     * either a public or hub door block or a door with a recorded owner.
     */
    static boolean isHubDoor(MinecraftServer server, ServerLevel level, BlockPos pos) {
        PocketData data = PocketData.get(server);
        // hasPocket comes first so that merely asking never allocates a hub pocket; after that,
        // the position's pocket index must match the hub's.
        if (!data.hasPocket(OWNER)
                || PocketRoom.indexAt(pos.getX()) != data.getOrCreatePocket(OWNER)) {
            return false;
        }

        // The exit door never counts.
        if (data.room(data.getOrCreatePocket(OWNER)).isExitDoor(pos)) {
            return false;
        }

        // Public and hub door blocks count by their type alone; any other block counts only if a
        // record sits at pos itself, which matches a door's lower half because records are keyed
        // there.
        Block block = level.getBlockState(pos).getBlock();
        return block instanceof PublicPocketDoorBlock
                || block instanceof HubPocketDoorBlock
                || data.getDoorOwner(level.dimension().identifier().toString(), pos.asLong()) != null;
    }

    /**
     * Whether this is one of the hub's fixtures inside its room: an owned door, the wall block
     * above one, or the sign hung on that wall block.
     */
    static boolean isFixture(MinecraftServer server, ServerLevel level, BlockPos pos) {
        PocketData data = PocketData.get(server);
        if (!data.hasPocket(OWNER)
                || PocketRoom.indexAt(pos.getX()) != data.getOrCreatePocket(OWNER)) {
            return false;
        }

        String dim = level.dimension().identifier().toString();
        BlockState state = level.getBlockState(pos);
        // Either half of a door counts when its lower half has a record.
        if (state.getBlock() instanceof PocketDoorBlock) {
            BlockPos lower =
                    state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
            return data.getDoorOwner(dim, lower.asLong()) != null;
        }
        // These offsets mirror placeDoor, which puts a wall block at lower.above(2) and the sign
        // on that block's north side; so from the sign, one step south and two down reaches the
        // door's lower half.
        if (state.is(MimeZa.POCKET_WALL.get())) {
            // The wall block two above a door's lower half.
            return data.getDoorOwner(dim, pos.below(2).asLong()) != null;
        }
        if (state.is(Blocks.OAK_WALL_SIGN)) {
            // The sign hangs on the north side of that wall block.
            return data.getDoorOwner(dim, pos.south().below(2).asLong()) != null;
        }
        return false;
    }

    /**
     * Builds the hub's room if it doesn't exist yet. Returns its pocket index, or -1 when the
     * pocket dimension isn't loaded.
     */
    static int ensure(MinecraftServer server) {
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (level == null) {
            return -1;
        }

        PocketData data = PocketData.get(server);
        // An existing hub is returned as it is, without being rebuilt or resized.
        if (data.hasPocket(OWNER)) {
            return data.getOrCreatePocket(OWNER);
        }

        // The first call allocates the hub's pocket. The name, USE visitor access and the 15-block
        // cube size are all set before the room is built, and the Created event is posted only
        // after the build.
        int slot = data.getOrCreatePocket(OWNER);
        data.setName(OWNER, "Hub");
        // Visitors may use the hub.
        data.setVisitorLevel(OWNER, Access.USE);
        PocketRoom room = data.setSize(slot, SIZE, SIZE, SIZE);
        PocketTravel.buildNewRoom(level, room);
        NeoForge.EVENT_BUS.post(new PocketEvent.Created(OWNER, slot));
        MimeZa.LOGGER.info("Built the Hub as pocket {}", slot);
        return slot;
    }

    /**
     * Brings the hub in line with the pockets: builds it once anybody has one, grows it as more
     * appear, and places one door per pocket along the wall.
     */
    static void sync(MinecraftServer server) {
        ServerLevel level = server.getLevel(MimeZa.POCKET_DIMENSION);
        if (level == null) {
            return;
        }

        PocketData data = PocketData.get(server);
        // Every pocket except the hub's, in index order.
        List<Integer> owed = new ArrayList<>();
        // Keys are pocket indices and values are their owners; the hub's own pocket is left out,
        // so it never gets a door on its own wall.
        for (Map.Entry<Integer, UUID> slot : data.allPockets().entrySet()) {
            if (!isHub(slot.getValue())) {
                owed.add(slot.getKey());
            }
        }

        // No pockets and no hub yet: nothing to build.
        if (owed.isEmpty() && !data.hasPocket(OWNER)) {
            return;
        }
        // Sorting fixes each pocket's position in the list, and that position is the index passed
        // to slot(), so it decides which wall slot the pocket's door takes.
        Collections.sort(owed);

        // ensure builds the hub on the first sync that finds any pocket; later calls only return
        // its index.
        int slot = ensure(server);
        if (slot < 0) {
            return;
        }
        // Strays are judged against the room as it stands before any growth in this call.
        PocketRoom room = data.room(slot);
        // Doors recorded in the hub but off the door row are cleared first.
        removeStrayDoors(level, data, room);

        // Widen the hub in steps until the doors fit, up to the width limit.
        if (owed.size() > capacity(room.width)) {
            // Example: 10 pockets in a 15-wide hub (capacity 7) grow the room to 19 (capacity 9),
            // then to 23 (capacity 11), and the loop stops. The width is never raised past 480.
            int width = room.width;
            while (capacity(width) < owed.size() && width + GROW_STEP <= PocketRoom.MAX_WIDTH) {
                width += GROW_STEP;
            }

            // The room is re-read only if growth succeeded; otherwise the old room stays, and
            // slots past its capacity come back null.
            if (PocketTravel.growPocket(server, slot, width, room.length, room.height)) {
                room = data.room(slot);
            }
        }

        for (int index = 0; index < owed.size(); index++) {
            BlockPos base = slot(room, index);
            // A null slot means the wall is full, so pockets later in the sorted list get no door
            // in this call.
            if (base == null) {
                break;
            }

            UUID owner = data.getPocketOwner(owed.get(index));
            // A pocket index with no recorded owner leaves its slot without a door in this call.
            if (owner != null) {
                placeDoor(level, data, base, owner);
            }
        }
    }

    /**
     * How many doors fit on the wall of a hall this wide: one in the centre and as many as fit
     * either side at {@link #DOOR_STEP} spacing, clear of the corners.
     */
    static int capacity(int width) {
        // For width 15: start 7, end 7, reach 6, giving 2 * 3 + 1 = 7 doors. Width 4 gives reach 0
        // and one door; width 2 gives reach -1 and none. For even widths end is one less than
        // start, so the shorter side limits reach.
        int start = width / 2;
        int end = width - 1 - start;
        int reach = Math.min(start, end) - 1;
        return reach < 0 ? 0 : 2 * (reach / DOOR_STEP) + 1;
    }

    /** Where a given order of arrival stands, counting outward from the hall's centre. */
    static BlockPos slot(PocketRoom room, int index) {
        if (index >= capacity(room.width)) {
            return null;
        }

        // Indices alternate either side of the centre: 0, 1, 2, 3 and 4 give offsets 0, +1, -1, +2
        // and -2, each multiplied by DOOR_STEP. In a 15-wide room the seven doors therefore span
        // cx - 6 to cx + 6 on x.
        int offset = index == 0 ? 0 : ((index + 1) / 2) * (index % 2 == 1 ? 1 : -1);
        // Doors stand one block above the floor at wallMaxZ, which is the same row
        // removeStrayDoors keeps.
        return new BlockPos(room.cx + offset * DOOR_STEP, room.floorY + 1, room.wallMaxZ);
    }

    /**
     * Removes recorded doors inside the hub that stand off the door row, along with their sign
     * and the wall block above them, and forgets their records.
     */
    private static void removeStrayDoors(ServerLevel level, PocketData data, PocketRoom room) {
        String dim = level.dimension().identifier().toString();
        BlockState air = Blocks.AIR.defaultBlockState();

        // Every recorded door in the dimension is checked; each key is the packed position of a
        // door's lower half.
        for (long key : data.doorsIn(dim)) {
            BlockPos lower = BlockPos.of(key);
            // Only doors in the hub's room, and never its exit door.
            if (PocketRoom.indexAt(lower.getX()) != room.index || room.isExitDoor(lower)) {
                continue;
            }

            // Doors standing in the door row are kept.
            if (lower.getZ() == room.wallMaxZ && lower.getY() == room.floorY + 1) {
                continue;
            }

            // Each half is cleared explicitly, and only if it is still a pocket door. The flags
            // send the change to clients but suppress shape updates, so one half's removal does
            // not take the other with it.
            for (BlockPos part : new BlockPos[] {lower, lower.above()}) {
                if (level.getBlockState(part).getBlock() instanceof PocketDoorBlock) {
                    level.setBlock(part, air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }

            // The sign and the wall block above the door go with it, unless the wall is the room's shell.
            BlockPos above = lower.above(2);
            if (level.getBlockState(above.north()).is(Blocks.OAK_WALL_SIGN)) {
                level.setBlock(above.north(), air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
            // isShell keeps the room's own boundary intact when a stray door stood against it.
            if (level.getBlockState(above).is(MimeZa.POCKET_WALL.get()) && !room.isShell(above)) {
                level.setBlock(above, air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }

            // The record is dropped even when the blocks were already gone, so no record outlives
            // its door.
            data.removeDoor(dim, key);
        }
    }

    /**
     * Hangs one pocket's door on the hall wall, with a waxed sign naming the owner, and records
     * the door as theirs.
     *
     * <p>Door halves and the sign are only placed where they are missing.
     */
    private static void placeDoor(
            ServerLevel level, PocketData data, BlockPos lower, UUID owner) {
        // The name is read fresh on each sync, so the sign and the record both follow the owner's
        // stored name.
        String name = data.getName(owner);
        BlockState shell = MimeZa.POCKET_WALL.get().defaultBlockState();
        // Wall blocks behind both door halves.
        level.setBlock(lower.south(), shell, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        level.setBlock(lower.above().south(), shell, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        BlockState closed = MimeZa.POCKET_DOOR
                .get()
                .defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.SOUTH)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(DoorBlock.OPEN, false);
        // An existing pocket door in any state is left in place, so syncing doesn't shut an open
        // door or replace its block.
        if (!(level.getBlockState(lower).getBlock() instanceof PocketDoorBlock)) {
            level.setBlock(lower, closed.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        if (!(level.getBlockState(lower.above()).getBlock() instanceof PocketDoorBlock)) {
            level.setBlock(lower.above(), closed.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        BlockPos above = lower.above(2);
        // The wall block above is only added over air, so anything already there is kept.
        if (level.getBlockState(above).isAir()) {
            level.setBlock(above, shell, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        // The sign hangs on the north face of the wall block above the door.
        BlockPos sign = above.north();
        if (!level.getBlockState(sign).is(Blocks.OAK_WALL_SIGN)) {
            level.setBlock(
                    sign,
                    Blocks.OAK_WALL_SIGN
                            .defaultBlockState()
                            .setValue(WallSignBlock.FACING, Direction.NORTH),
                    Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        // setText with true writes the front side, and the name goes on line index 1, the second
        // line. This runs on every call, so the sign text follows whoever owns the slot now.
        if (level.getBlockEntity(sign) instanceof SignBlockEntity panel) {
            // Waxed, so players can't edit the name.
            panel.setText(new SignText().setMessage(1, Component.literal(name)), true);
            panel.setWaxed(true);
        }
        // The record is rewritten on every call, so when sorting moves a different owner into this
        // slot, the existing door is reassigned to them.
        data.setDoorOwner(dim(level), lower.asLong(), owner, name);
    }

    private static String dim(ServerLevel level) {
        // Uses the same string format as PocketDoorBlock's records, which lets the door block's
        // lookups find the doors placed here.
        return level.dimension().identifier().toString();
    }
}
