// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.permissions;

/** What a source may do: everything up to its command level. */
public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return permission instanceof Permission.HasCommandLevel c && level >= c.level().id();
    }
}
