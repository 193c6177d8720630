// Plain stand-in for this build: what the carriers of Sable and Valkyrien Skies share, a box of blocks and its pose.
package host;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4d;
import org.joml.Vector3d;

/**
 * Blocks between min and max of a level that move as one. The pose maps the box's own (local)
 * coordinates to the world: at first the identity, after {@link #moveTo} the box's min corner
 * stands at the given point, turned by the given yaw.
 */
public abstract class Carrier {
    public final ServerLevel level;
    private final BlockPos min, max;
    protected final Matrix4d toWorld = new Matrix4d();
    private boolean removed;

    protected Carrier(ServerLevel level, BlockPos min, BlockPos max) {
        this.level = level;
        this.min = min;
        this.max = max;
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    /** Whether some of the box lies in the chunk's column. */
    public boolean overlaps(ChunkPos chunk) {
        return min.getX() <= chunk.getMinBlockX() + 15 && max.getX() >= chunk.getMinBlockX()
                && min.getZ() <= chunk.getMinBlockZ() + 15 && max.getZ() >= chunk.getMinBlockZ();
    }

    public void moveTo(double x, double y, double z, float yaw) {
        toWorld.translation(x, y, z).rotateY(Math.toRadians(-yaw)).translate(-min.getX(), -min.getY(), -min.getZ());
    }

    public void remove() { removed = true; }

    public boolean isRemoved() { return removed; }

    /** A point (with translation) or a direction (without) through the matrix. */
    protected static Vec3 apply(Matrix4d m, Vec3 v, boolean point) {
        Vector3d r = new Vector3d(v.x, v.y, v.z);
        if (point) m.transformPosition(r); else m.transformDirection(r);
        return new Vec3(r.x, r.y, r.z);
    }
}
