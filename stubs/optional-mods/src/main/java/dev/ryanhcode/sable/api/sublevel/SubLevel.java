// Plain stand-in of Sable for this build: only what the mod and the console host call.
package dev.ryanhcode.sable.api.sublevel;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4d;

/** A moving sub-level: its blocks and where they are shown. */
public final class SubLevel extends host.Carrier {
    private final UUID id = UUID.randomUUID();

    public SubLevel(ServerLevel level, BlockPos min, BlockPos max) { super(level, min, max); }

    public UUID getUniqueId() { return id; }
    public Pose logicalPose() { return new Pose(new Matrix4d(toWorld)); }

    /** The pose at one moment. */
    public static final class Pose {
        private final Matrix4d toWorld;

        Pose(Matrix4d toWorld) { this.toWorld = toWorld; }

        public Vec3 transformPosition(Vec3 local) { return apply(toWorld, local, true); }
        public Vec3 transformPositionInverse(Vec3 world) { return apply(new Matrix4d(toWorld).invert(), world, true); }
        public Vec3 transformNormal(Vec3 local) { return apply(toWorld, local, false); }
    }
}
