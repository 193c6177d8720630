// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server.permissions;

/** The command permission levels 0 to 4. */
public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

    public static PermissionLevel byId(int id) { return values()[Math.max(0, Math.min(4, id))]; }

    public int id() { return ordinal(); }
}
