// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.permissions;

/** Something a source may be allowed to do. */
public interface Permission {
    /** Allowed from the given command level up. */
    record HasCommandLevel(PermissionLevel level) implements Permission {}
}
