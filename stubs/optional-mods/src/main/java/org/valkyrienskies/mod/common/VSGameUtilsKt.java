// Plain stand-in of Valkyrien Skies for this build: only what the mod and the console host call.
package org.valkyrienskies.mod.common;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.joml.Matrix4d;
import org.joml.Matrix4dc;

/** Ships: boxes of blocks in a level's shipyard, each shown in the world at its own pose. */
public final class VSGameUtilsKt {
    private static final List<Ship> SHIPS = new ArrayList<>();

    private VSGameUtilsKt() {}

    public static Ship createShip(ServerLevel level, BlockPos min, BlockPos max) {
        Ship ship = new Ship(SHIPS.size() + 1, level, min, max);
        SHIPS.add(ship);
        return ship;
    }

    public static ShipWorld getShipObjectWorld(ServerLevel level) { return new ShipWorld(level); }

    /**
     * In this stub a position is in the shipyard only while a live ship's box holds it; Valkyrien
     * Skies answers from the shipyard chunk region, ship or not.
     */
    public static boolean isBlockInShipyard(Level level, BlockPos pos) { return getShipManagingPos(level, pos) != null; }

    public static Ship getShipManagingPos(Level level, BlockPos pos) {
        return SHIPS.stream().filter(s -> s.level == level && !s.isRemoved() && s.contains(pos)).findFirst().orElse(null);
    }

    public record ShipWorld(ServerLevel level) {
        public Ships getAllShips() { return new Ships(level); }
    }

    public record Ships(ServerLevel level) {
        public Ship getById(long id) {
            return SHIPS.stream().filter(s -> s.level == level && !s.isRemoved() && s.getId() == id).findFirst().orElse(null);
        }
    }

    public static final class Ship extends host.Carrier {
        private final long id;

        Ship(long id, ServerLevel level, BlockPos min, BlockPos max) {
            super(level, min, max);
            this.id = id;
        }

        public long getId() { return id; }
        public Matrix4dc getShipToWorld() { return new Matrix4d(toWorld); }
        public Matrix4dc getWorldToShip() { return new Matrix4d(toWorld).invert(); }
    }
}
