// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

/** A collision shape; here one box within the block, or none. */
public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(0, 0, 0, 0, 0, 0);
    public static final VoxelShape BLOCK = new VoxelShape(0, 0, 0, 1, 1, 1);
    private final double[] min, max;

    public VoxelShape(double x1, double y1, double z1, double x2, double y2, double z2) {
        min = new double[] {x1, y1, z1};
        max = new double[] {x2, y2, z2};
    }

    public boolean isEmpty() { return this == EMPTY || max[0] <= min[0] || max[1] <= min[1] || max[2] <= min[2]; }

    public double max(Direction.Axis axis) { return isEmpty() ? Double.NEGATIVE_INFINITY : max[axis.ordinal()]; }

    public double min(Direction.Axis axis) { return isEmpty() ? Double.POSITIVE_INFINITY : min[axis.ordinal()]; }

    public boolean isFullBlock() {
        return min[0] == 0 && min[1] == 0 && min[2] == 0 && max[0] == 1 && max[1] == 1 && max[2] == 1;
    }
}
