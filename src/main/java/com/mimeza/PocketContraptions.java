/*
 * Lets doors follow blocks that sit on a moving contraption by finding which carrier, if any,
 * holds a block position and by converting points and directions between the carrier's local grid
 * and the world. find picks a carrier from a position, and lookup re-finds a stored one by its
 * namespaced id, falling back to find when the stored one is gone. The transform methods then turn
 * the Carrier handle into reflective calls chosen by its Kind. Two static flags record whether
 * each addon is present; the reflection helpers at the bottom do every call.
 */
package com.mimeza;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4dc;
import org.joml.Vector3d;

/**
 * Optional support for contraptions. Two addons add the same
 * concept under different names: Create Aeronautics' (Sable)
 * <i>sub-level</i> and Valkyrien Skies' <i>ship</i>. Both are
 * moving grids of blocks that keep their own local coordinates;
 * both carry a pose that maps between the grid and the world.
 *
 * The matching classes are found by name and their methods are
 * called by reflection, so both addons stay soft dependencies.
 * When neither is installed every call here short-circuits on a
 * cached availability flag, the classes are never resolved, and
 * the build compiles without either jar on the classpath.
 */
final class PocketContraptions {

    /**
     * Probed by hasSable and then used as the owner class of the static getContainer call.
     */
    private static final String SABLE_CONTAINER = "dev.ryanhcode.sable.api.sublevel.SubLevelContainer";

    /**
     * Probed by hasVs and then used as the owner class of every static VS call.
     */
    private static final String VS_UTILS = "org.valkyrienskies.mod.common.VSGameUtilsKt";

    /**
     * Null until hasSable first runs, then true or false; findSable also sets it to false after a
     * failure that did not come from inside the addon's own method, which turns every later Sable
     * path into a no-op.
     */
    private static Boolean sableAvailable;

    /**
     * Same three states as sableAvailable, set by hasVs and cleared by findVs.
     */
    private static Boolean vsAvailable;

    /**
     * Chooses which reflective calls the transform methods make on a Carrier's handle.
     */
    enum Kind {
        SABLE, VS
    }

    /**
     * A live handle on whatever structure a door sits on: enough
     * to move points and directions between local and world
     * space. {@code id} is a namespaced string (sable:&lt;uuid&gt;
     * or vs:&lt;id&gt;) because both addons use their own id
     * spaces and both can be present at once.
     */
    record Carrier(String id, Kind kind, Object handle) {
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private PocketContraptions() {
    }

    // ---- discovery ------------------------------------------

    /**
     * The carrier under {@code pos}, trying Sable first. */
    static Carrier find(ServerLevel level, BlockPos pos) {
        // A Sable result wins when both could claim pos; VS is only asked when findSable returns
        // null, which includes a null pos or Sable being absent.
        Carrier sable = findSable(level, pos);
        if (sable != null) return sable;
        return findVs(level, pos);
    }

    /**
     * The carrier a door recorded by id, falling back to
     * discovery from its position when the recorded structure
     * is gone. Never throws.
     */
    static Carrier lookup(ServerLevel level, String id, BlockPos pos) {
        if (id == null || id.isEmpty()) return null;
        try {
            // The prefix is six characters, so substring(6) is the UUID text; a malformed UUID
            // throws IllegalArgumentException, which the catch below logs before returning null.
            if (id.startsWith("sable:")) {
                if (!hasSable()) return null;
                Object container = invokeStatic(
                        SABLE_CONTAINER,
                        "getContainer",
                        new Class<?>[]{ServerLevel.class},
                        level);
                Object subLevel = container == null ? null
                        : call(container, "getSubLevel", new Class<?>[]{UUID.class}, UUID.fromString(id.substring(6)));
                // Boolean.TRUE.equals treats a null isRemoved result as not removed; a removed or
                // missing sub-level falls through to a search by position, which can return a
                // carrier with a different id.
                if (subLevel != null && !Boolean.TRUE.equals(call(subLevel, "isRemoved", new Class<?>[0]))) {
                    return new Carrier(id, Kind.SABLE, subLevel);
                }
                return findSable(level, pos);
            }
            if (id.startsWith("vs:")) {
                if (!hasVs()) return null;
                // The prefix is three characters, so "vs:42" gives 42; a non-numeric suffix throws
                // NumberFormatException, caught below.
                long target = Long.parseLong(id.substring(3));
                Object world = invokeStatic(
                        VS_UTILS,
                        "getShipObjectWorld",
                        new Class<?>[]{ServerLevel.class},
                        level);
                Object ships = world == null ? null : call(world, "getAllShips", new Class<?>[0]);
                Object ship = ships == null ? null
                        : call(ships, "getById", new Class<?>[]{long.class}, target);
                if (ship != null) return new Carrier(id, Kind.VS, ship);
                return findVs(level, pos);
            }
        } catch (Throwable t) {
            MimeZa.LOGGER.warn("Pocket Door: could not look up contraption {}", id, t);
        }
        // Also reached for ids that carry neither prefix.
        return null;
    }

    // ---- transforms -----------------------------------------

    /**
     * Local coordinates to world coordinates. */
    static Vec3 toWorld(Carrier carrier, Vec3 local) {
        try {
            if (carrier.kind() == Kind.SABLE) {
                // The pose is fetched on every call, so the result follows the carrier's current
                // position.
                Object pose = call(carrier.handle(), "logicalPose", new Class<?>[0]);
                return (Vec3) call(pose, "transformPosition", new Class<?>[]{Vec3.class}, local);
            }
            // transformPosition on the ship-to-world matrix applies translation; a fresh Vector3d
            // is passed because JOML writes the result into its argument.
            Matrix4dc m = (Matrix4dc) call(
                    carrier.handle(), "getShipToWorld", new Class<?>[0]);
            Vector3d v = m.transformPosition(new Vector3d(local.x, local.y, local.z));
            return new Vec3(v.x, v.y, v.z);
        } catch (Throwable t) {
            MimeZa.LOGGER.warn("Pocket Door: contraption transform failed for {}", carrier.id(), t);
            // Callers must handle null here, unlike toWorldNormal, which falls back to its input.
            return null;
        }
    }

    /**
     * World coordinates to local coordinates. */
    static Vec3 toLocal(Carrier carrier, Vec3 world) {
        try {
            if (carrier.kind() == Kind.SABLE) {
                Object pose = call(carrier.handle(), "logicalPose", new Class<?>[0]);
                return (Vec3) call(pose, "transformPositionInverse", new Class<?>[]{Vec3.class}, world);
            }
            // The world-to-ship matrix maps the other way, so toLocal undoes toWorld for the same
            // pose.
            Matrix4dc m = (Matrix4dc) call(
                    carrier.handle(), "getWorldToShip", new Class<?>[0]);
            Vector3d v = m.transformPosition(new Vector3d(world.x, world.y, world.z));
            return new Vec3(v.x, v.y, v.z);
        } catch (Throwable t) {
            // Returns null without logging.
            return null;
        }
    }

    /**
     * Rotate a direction into world space; returns the input
     * unchanged if the transform fails. */
    static Vec3 toWorldNormal(Carrier carrier, Vec3 local) {
        try {
            if (carrier.kind() == Kind.SABLE) {
                Object pose = call(carrier.handle(), "logicalPose", new Class<?>[0]);
                return (Vec3) call(pose, "transformNormal", new Class<?>[]{Vec3.class}, local);
            }
            Matrix4dc m = (Matrix4dc) call(
                    carrier.handle(), "getShipToWorld", new Class<?>[0]);
            // transformDirection drops translation, so on a ship with no rotation at (100, 64, 0)
            // the direction (1, 0, 0) stays (1, 0, 0) rather than becoming (101, 64, 0); the
            // result is not normalized.
            Vector3d v = m.transformDirection(new Vector3d(local.x, local.y, local.z));
            return new Vec3(v.x, v.y, v.z);
        } catch (Throwable t) {
            return local;
        }
    }

    /**
     * Yaw (degrees) of a horizontal vector; keeps the original yaw
     * if the rotated vector degenerates. */
    static float yawOf(Vec3 horizontal, float fallback) {
        // Both horizontal parts under 1.0E-4 means the vector is vertical or near zero, where
        // atan2 would give a meaningless angle.
        if (horizontal == null || (Math.abs(horizontal.x) < 1.0E-4 && Math.abs(horizontal.z) < 1.0E-4)) {
            return fallback;
        }
        // atan2(-x, z) gives 0 for (0, 0, 1), 90 for (-1, 0, 0) and -90 for (1, 0, 0), in degrees.
        return (float) Math.toDegrees(Math.atan2(-horizontal.x, horizontal.z));
    }

    // ---- Create Aeronautics ---------------------------------

    private static Carrier findSable(ServerLevel level, BlockPos pos) {
        if (pos == null || !hasSable()) return null;
        try {
            Object container = invokeStatic(
                    SABLE_CONTAINER, "getContainer", new Class<?>[]{ServerLevel.class}, level);
            if (container == null) return null;
            // Positions outside the container's bounds are rejected before any plot lookup.
            if (!Boolean.TRUE.equals(call(container, "inBounds", new Class<?>[]{BlockPos.class}, pos))) {
                return null;
            }
            // The chunk that contains pos selects the plot, and the plot supplies at most one
            // sub-level.
            Object plot = call(container, "getPlot", new Class<?>[]{ChunkPos.class}, ChunkPos.containing(pos));
            Object subLevel = plot == null ? null : call(plot, "getSubLevel", new Class<?>[0]);
            if (subLevel == null) return null;
            UUID uuid = (UUID) call(subLevel, "getUniqueId", new Class<?>[0]);
            // Builds the "sable:" form that lookup parses with substring(6).
            return uuid == null ? null : new Carrier("sable:" + uuid, Kind.SABLE, subLevel);
        } catch (Throwable t) {
            // InvocationTargetException means the addon's own method threw, so Sable stays
            // enabled; a missing class or method or a failed cast disables it for the life of the
            // JVM, since the flag is static and never goes back to null.
            if (!(t instanceof InvocationTargetException)) sableAvailable = false;
            MimeZa.LOGGER.warn(
                    "Pocket Door: Sable lookup failed, doors on sub-levels will behave like fixed doors", t);
            return null;
        }
    }

    // ---- Valkyrien Skies ------------------------------------

    private static Carrier findVs(ServerLevel level, BlockPos pos) {
        if (pos == null || !hasVs()) return null;
        try {
            Object inYard = invokeStatic(
                    VS_UTILS, "isBlockInShipyard", new Class<?>[]{Level.class, BlockPos.class}, level, pos);
            // Only positions inside the shipyard are asked for their managing ship.
            if (!Boolean.TRUE.equals(inYard)) return null;
            Object ship = invokeStatic(
                    VS_UTILS, "getShipManagingPos", new Class<?>[]{Level.class, BlockPos.class}, level, pos);
            if (ship == null) return null;
            Object id = call(ship, "getId", new Class<?>[0]);
            // The id's string form becomes the suffix that lookup reads back with Long.parseLong.
            return id == null ? null : new Carrier("vs:" + id, Kind.VS, ship);
        } catch (Throwable t) {
            // Same rule as in findSable: only failures outside the addon's own method disable VS.
            if (!(t instanceof InvocationTargetException)) vsAvailable = false;
            MimeZa.LOGGER.warn(
                    "Pocket Door: Valkyrien Skies lookup failed, doors on ships will behave like fixed doors", t);
            return null;
        }
    }

    // ---- reflection plumbing --------------------------------

    /**
     * Whether Sable's classes are present. Checked once. */
    private static boolean hasSable() {
        if (sableAvailable == null) {
            sableAvailable = classExists(SABLE_CONTAINER);
            if (sableAvailable) {
                MimeZa.LOGGER.info(
                        "Pocket Door: Sable (Create Aeronautics) found, doors on sub-levels will follow them");
            }
        }
        // After findSable has set the flag to false this returns false without probing again.
        return sableAvailable;
    }

    /**
     * Whether Valkyrien Skies' classes are present. Checked once. */
    private static boolean hasVs() {
        if (vsAvailable == null) {
            vsAvailable = classExists(VS_UTILS);
            if (vsAvailable) {
                MimeZa.LOGGER.info(
                        "Pocket Door: Valkyrien Skies found, doors on ships will follow them");
            }
        }
        return vsAvailable;
    }

    private static boolean classExists(String name) {
        try {
            // Passing false loads the class without running its static initializers; catching
            // Throwable also covers linkage errors, not only ClassNotFoundException.
            Class.forName(name, false, PocketContraptions.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static Object invokeStatic(String owner, String method, Class<?>[] types, Object... args)
            throws Exception {
        // Resolves the class on every call, with no cache, and initializes it as invoke would
        // need.
        Class<?> clazz = Class.forName(owner, true, PocketContraptions.class.getClassLoader());
        return clazz.getMethod(method, types).invoke(null, args);
    }

    private static Object call(Object target, String method, Class<?>[] types, Object... args)
            throws Exception {
        // getMethod finds public methods only, inherited ones included, and matches parameter
        // types exactly, so getById must be given long.class rather than Long.class.
        Method m = target.getClass().getMethod(method, types);
        // Lets invoke succeed when the method is public but the runtime class declaring it is not.
        m.setAccessible(true);
        return m.invoke(target, args);
    }
}
