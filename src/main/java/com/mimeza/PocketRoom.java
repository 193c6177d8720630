/*
 * Works out the block coordinates of one room in a row of rooms from its slot index and its
 * clamped width, length and height. The interior box, the one-block shell around it and the door,
 * sign and arrival positions are all fixed in the constructor or computed from those fields. A
 * static map holds rooms registered with custom sizes. of() falls back to a default 64-block cube
 * for any other index, and at() and indexAt() map a world X coordinate back to its slot. The
 * remaining methods answer containment questions and list the blocks of one shell face.
 */
package com.mimeza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Pure geometry of one room in the row: the interior box, the shell around it (floor, ceiling and four walls) and
 * the doors in its north wall. Nothing here touches the world.
 *
 * <p>Every room is axis-aligned, centred on its slot's X and on Z=0.
 */
public final class PocketRoom {

    /** Default size of each dimension. */
    public static final int DEFAULT = 64;
    /** Smallest allowed size of a dimension. */
    public static final int MIN = 8;
    /** Width and length are clamped to this. */
    public static final int MAX_WIDTH = 480;
    /** Height is clamped to this. */
    public static final int MAX_HEIGHT = 190;

    /** Y of the floor layer. */
    public static final int FLOOR_Y = 64;

    /** Face indices for {@link #facePositions}. */
    public static final int FLOOR = 0;
    public static final int CEILING = 1;
    public static final int NORTH = 2;
    public static final int SOUTH = 3;
    public static final int WEST = 4;
    public static final int EAST = 5;

    /**
     * Static and shared by every caller: register() replaces an entry for the same index, forget()
     * empties it, and of() only reads it.
     */
    private static final Map<Integer, PocketRoom> KNOWN = new HashMap<>();

    public final int index;
    /** Center X — the room's slot x-base. Z centers on 0. */
    public final int cx;
    public final int width;
    public final int length;
    public final int height;

    public final int minX;
    public final int maxX;
    public final int minZ;
    public final int maxZ;

    public final int floorY;
    public final int ceilingY;

    /** Shell coordinates: the interior box expanded by one block in every horizontal direction. */
    public final int wallMinX;
    public final int wallMaxX;
    public final int wallMinZ;
    public final int wallMaxZ;

    PocketRoom(int index, int width, int length, int height) {
        this.index = index;
        // Slots are 1024 blocks apart, so index 2 is centred on X=2048 and negative indices lie
        // west of the origin.
        this.cx = index * PocketTravel.SPACING;
        this.width = clamp(width, MAX_WIDTH);
        this.length = clamp(length, MAX_WIDTH);
        this.height = clamp(height, MAX_HEIGHT);

        // Halving with integer division centres the box: width 64 at cx 0 gives minX -32 and maxX
        // 31 (one more block west than east), while width 9 gives -4 to 4.
        this.minX = cx - this.width / 2;
        this.maxX = minX + this.width - 1;
        this.minZ = -this.length / 2;
        this.maxZ = minZ + this.length - 1;

        this.floorY = FLOOR_Y;
        // The extra +1 leaves exactly height open layers between floor and ceiling: height 64 puts
        // the ceiling at Y 129, with the interior at Y 65 to 128.
        this.ceilingY = floorY + this.height + 1;

        this.wallMinX = minX - 1;
        this.wallMaxX = maxX + 1;
        this.wallMinZ = minZ - 1;
        this.wallMaxZ = maxZ + 1;
    }

    /**
     * Raises small values to MIN and lowers large ones to maxSize, so 3 becomes 8 and 500 becomes
     * 480 for a width.
     */
    static int clamp(int value, int maxSize) {
        return Math.max(MIN, Math.min(maxSize, value));
    }

    public static PocketRoom of(int index) {
        PocketRoom room = KNOWN.get(index);
        // An index that was never registered gets a fresh default room on each call, and that room
        // is not stored in the map.
        return room != null ? room : new PocketRoom(index, DEFAULT, DEFAULT, DEFAULT);
    }

    /**
     * Which room slot a world x coordinate falls in. Slots are 1024 blocks wide, each centred on its room, so half a
     * slot either side of a room's centre belongs to it.
     */
    public static int indexAt(int x) {
        // Shifting by half a slot before dividing puts x=511 in slot 0 and x=512 in slot 1.
        // floorDiv rounds toward negative infinity, so x=-513 gives slot -1, where plain division
        // would give 0.
        return Math.floorDiv(x + 512, PocketTravel.SPACING);
    }

    /** Room whose slot contains the given position. */
    public static PocketRoom at(BlockPos pos) {
        // Only X selects the slot, because rooms are laid out along X and all of them are centred
        // on Z=0.
        return of(indexAt(pos.getX()));
    }

    static PocketRoom register(int index, int width, int length, int height) {
        PocketRoom room = new PocketRoom(index, width, length, height);
        KNOWN.put(index, room);
        return room;
    }

    static void forget() {
        KNOWN.clear();
    }

    /** Foot position of the center exit door (north wall). */
    public BlockPos doorLower() {
        // The door sits in the north wall row (wallMinZ), with its foot one block above the floor
        // layer.
        return new BlockPos(cx, floorY + 1, wallMinZ);
    }

    /** Foot position of a second door in the north wall, two blocks east of the exit door. */
    public BlockPos hubGateLower() {
        return new BlockPos(cx + 2, floorY + 1, wallMinZ);
    }

    /** Whether a position is either block of the hub gate door — the foot or the head. */
    public boolean isHubGate(BlockPos pos) {
        // These are the same X and Z as hubGateLower, with Y covering the door's foot and the
        // block above it.
        return pos.getX() == cx + 2 && pos.getZ() == wallMinZ && (pos.getY() == floorY + 1 || pos.getY() == floorY + 2);
    }

    /** Sign position above the hub gate, on the interior side of the north wall. */
    public BlockPos hubGateSign() {
        // wallMinZ + 1 equals minZ, the first interior row, so the sign hangs on the inside face
        // of the wall, one block above the gate's head.
        return new BlockPos(cx + 2, floorY + 3, wallMinZ + 1);
    }

    /** Where an arriving player stands: two blocks inside the north wall, in line with the exit door. */
    public BlockPos arrival() {
        // minZ + 2 leaves one free block between the player and the inside of the north wall.
        return new BlockPos(cx, floorY + 1, minZ + 2);
    }

    /** Positions just outside the north wall, behind both blocks of the exit door and of the hub gate. */
    public List<BlockPos> backingPositions() {
        List<BlockPos> out = new ArrayList<>(4);
        // wallMinZ - 1 is the row just outside the shell, directly behind each door block.
        out.add(new BlockPos(cx, floorY + 1, wallMinZ - 1));
        out.add(new BlockPos(cx, floorY + 2, wallMinZ - 1));
        out.add(new BlockPos(cx + 2, floorY + 1, wallMinZ - 1));
        out.add(new BlockPos(cx + 2, floorY + 2, wallMinZ - 1));
        return out;
    }

    /** Whether a block position is inside the open interior, excluding the layer just below the ceiling. */
    public boolean insideInterior(BlockPos pos) {
        // The strict Y bounds leave out the floor layer, the ceiling and the layer just below the
        // ceiling: with the ceiling at 129 this accepts Y 65 to 127.
        return pos.getX() >= minX && pos.getX() <= maxX
                && pos.getZ() >= minZ && pos.getZ() <= maxZ
                && pos.getY() > floorY && pos.getY() < ceilingY - 1;
    }

    /** Whether a world position is within this room's shell volume. */
    public boolean insideRoom(double x, double y, double z) {
        // floor is needed for negative coordinates: x=-0.5 must map to block -1, and an int cast
        // alone would give 0.
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        // Y is compared as a double, so it accepts [floorY, ceilingY), which takes in the floor
        // block but not the ceiling block.
        return ix >= wallMinX && ix <= wallMaxX && iz >= wallMinZ && iz <= wallMaxZ
                && y >= floorY && y < ceilingY;
    }

    /**
     * Wider than {@link #insideRoom}: also includes one block beyond the east, north and south walls, and the ceiling
     * layer itself.
     */
    public boolean inBounds(BlockPos pos) {
        // The lower X bound is wallMinX with no extra block, which is why the west side is not
        // widened.
        return pos.getX() >= wallMinX && pos.getX() <= wallMaxX + 1
                && pos.getZ() >= wallMinZ - 1 && pos.getZ() <= wallMaxZ + 1
                && pos.getY() >= floorY && pos.getY() <= ceilingY;
    }

    /** Whether a position is on any shell face (floor, ceiling, or one of the four walls). */
    public boolean isShell(BlockPos pos) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        // Anything outside the shell's bounding box is rejected first, so the test below only
        // needs to check whether a coordinate lies on a boundary.
        if (x < wallMinX || x > wallMaxX || y < floorY || y > ceilingY || z < wallMinZ || z > wallMaxZ) {
            return false;
        }
        // A block counts as shell when any one of its coordinates sits on a bounding plane, which
        // takes in edges and corners.
        return x == wallMinX || x == wallMaxX || y == floorY || y == ceilingY || z == wallMinZ || z == wallMaxZ;
    }

    public boolean isExitDoor(BlockPos pos) {
        return pos.getX() == cx && pos.getZ() == wallMinZ
                && (pos.getY() == floorY + 1 || pos.getY() == floorY + 2);
    }

    /** Which face a shell block sits on, or {@code -1} if it is not a shell block. */
    public int faceOf(BlockPos pos) {
        if (!isShell(pos)) {
            return -1;
        }
        // The checks run in a fixed order, so a block shared by two faces reports the first match:
        // a floor edge under the north wall gives FLOOR, and a north-west corner column gives
        // NORTH.
        if (pos.getY() == floorY) return FLOOR;
        if (pos.getY() == ceilingY) return CEILING;
        if (pos.getZ() == wallMinZ) return NORTH;
        if (pos.getZ() == wallMaxZ) return SOUTH;
        if (pos.getX() == wallMinX) return WEST;
        return EAST;
    }

    /** Every shell position on one face, excluding the edges shared with other faces. */
    public List<BlockPos> facePositions(int face) {
        List<BlockPos> out = new ArrayList<>();
        switch (face) {
            // Floor and ceiling cover only the interior X and Z range, which leaves out their
            // border rows that belong to the walls.
            case FLOOR, CEILING -> {
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        out.add(new BlockPos(x, face == FLOOR ? floorY : ceilingY, z));
                    }
                }
            }
            case NORTH, SOUTH -> {
                for (int x = minX; x <= maxX; x++) {
                    // Walls start one block above the floor and stop one block below the ceiling.
                    // North and south span only minX to maxX, so the vertical corner columns fall
                    // in no face list; a 64-cube gives 4096 positions per face.
                    for (int y = floorY + 1; y < ceilingY; y++) {
                        out.add(new BlockPos(x, y, face == NORTH ? wallMinZ : wallMaxZ));
                    }
                }
            }
            // WEST selects the wallMinX column, and any other face value selects wallMaxX.
            default -> {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int y = floorY + 1; y < ceilingY; y++) {
                        out.add(new BlockPos(face == WEST ? wallMinX : wallMaxX, y, z));
                    }
                }
            }
        }
        return out;
    }

    @Override
    public String toString() {
        // Order is width, height, length, for example "64x64x64" for a default room.
        return width + "x" + height + "x" + length;
    }
}
