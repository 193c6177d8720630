/*
 * Builds one NeoForge ModConfigSpec when the class loads, grouped into visitors, doors, pocket,
 * chunkLoading, companions, home, sky, hub and commands sections, and exposes each value through a
 * typed static getter. Every getter reads through get, so code running before the config file has
 * loaded receives the declared default instead of an exception. SPEC has to be registered with the
 * mod's config system for the values to come from the file. The one setter, setCustomSky, writes
 * the sky flag back and saves it.
 */
package com.mimeza;

import com.mimeza.api.Access;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Server-tunable config; values read through the helpers below at runtime. */
public final class PocketConfig {
    /**
     * Assigned once, at the end of the static block, after every value has been defined.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Handles returned by the builder. Each is read only through get, so reads before loading fall
     * back to the defaults given in the static block.
     */
    private static final ModConfigSpec.EnumValue<Access> DEFAULT_VISITOR_LEVEL;
    private static final ModConfigSpec.BooleanValue NEW_POCKETS_LOCKED;
    private static final ModConfigSpec.IntValue DOOR_COOLDOWN;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> DOOR_BLACKLIST;
    private static final ModConfigSpec.BooleanValue TELEPORT_SOUND;
    private static final ModConfigSpec.BooleanValue DOOR_PARTICLES;
    private static final ModConfigSpec.BooleanValue MOB_SPAWNING;
    private static final ModConfigSpec.IntValue POCKET_WIDTH;
    private static final ModConfigSpec.IntValue POCKET_LENGTH;
    private static final ModConfigSpec.IntValue POCKET_HEIGHT;
    private static final ModConfigSpec.BooleanValue WHOLE_FACE_FILL;
    private static final ModConfigSpec.IntValue EXPAND_STEP;
    private static final ModConfigSpec.IntValue EXPAND_HEIGHT_STEP;
    private static final ModConfigSpec.IntValue EXPAND_MAX_WIDTH;
    private static final ModConfigSpec.IntValue EXPAND_MAX_HEIGHT;
    private static final ModConfigSpec.BooleanValue CLOCK_NEEDED;
    private static final ModConfigSpec.BooleanValue TEAM_POCKETS;
    private static final ModConfigSpec.BooleanValue SKY_CUSTOM;
    private static final ModConfigSpec.BooleanValue HUB_DOOR_IN_POCKETS;
    private static final ModConfigSpec.BooleanValue HUB_SIGN_IN_POCKETS;
    private static final ModConfigSpec.BooleanValue ALLOW_CHUNK_LOADING;
    private static final ModConfigSpec.IntValue MAX_LOADED_POCKETS;
    private static final ModConfigSpec.BooleanValue PETS_FOLLOW;
    private static final ModConfigSpec.IntValue PETS_RADIUS;
    private static final ModConfigSpec.BooleanValue HOME_COMMAND;
    private static final ModConfigSpec.IntValue HOME_COOLDOWN;
    private static final ModConfigSpec.BooleanValue HOME_FROM_OTHER_DIMENSIONS;
    private static final ModConfigSpec.IntValue ADMIN_PERMISSION_LEVEL;

    static {
        // Each push opens a named section and the matching pop closes it. A key's place in the
        // file depends on the section it was defined in, so moving a define across a push or pop
        // changes where it is read from.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("visitors");
        // Default USE; in the file the value is written as the Access constant's name.
        DEFAULT_VISITOR_LEVEL = b.comment(
                        "What players who are not trusted may do in a pocket whose owner never ran /pocket visitors.",
                        "none = may not enter, look = walk around only, use = open chests and use things (the default), build = build and break.")
                .defineEnum("defaultLevel", Access.USE);
        // Default false, so new pockets start unlocked unless a server turns this on.
        NEW_POCKETS_LOCKED = b.comment("Start every new pocket locked (only the owner and trusted players get in).")
                .define("newPocketsLocked", false);
        b.pop();

        b.push("doors");
        // Range 0 to 1200 ticks, which is 0 to 60 seconds at 20 ticks a second.
        DOOR_COOLDOWN = b.comment("Ticks a player must wait after one trip before a door takes them again (20 = one second).")
                .defineInRange("cooldownTicks", 40, 0, 1200);
        // Entries are compared as whole identifier strings in doorAllowedIn, so they must be
        // written exactly as namespace:path. The validator accepts any String, and the list may be
        // empty.
        DOOR_BLACKLIST = b.comment(
                        "Dimensions where Pocket Doors can't be placed and don't work, e.g. [\"minecraft:the_end\", \"somemod:arena\"].")
                .defineListAllowEmpty("blacklistDimensions", List.of(), o -> o instanceof String);
        TELEPORT_SOUND = b.comment("Play the teleport sound when a player goes through a door.")
                .define("teleportSound", true);
        DOOR_PARTICLES = b.comment("Show portal particles in an open Pocket Door (client side).")
                .define("particles", true);
        b.pop();

        b.push("pocket");
        MOB_SPAWNING = b.comment("Allow natural mob spawning inside pockets. Spawners and spawn eggs still work when this is off.")
                .define("mobSpawning", true);
        // The builder attaches a comment only to the next define, so this text belongs to width
        // alone; length and height below get no comment of their own.
        POCKET_WIDTH = b.comment(
                        "Inside size of NEW pockets, in blocks: width (east-west), length (north-south, the exit door is in the north wall) and height.",
                        "Pockets that already exist keep the size they were built with; /pocket admin reset <player> wipes one and rebuilds it at the new size.",
                        "Big rooms take longer to build on first entry and to sweep for holes; 64x64x64 is the original size.")
                .defineInRange("width", PocketRoom.DEFAULT, PocketRoom.MIN, PocketRoom.MAX_WIDTH);
        // Length shares width's range of 8 to 480, while height is capped lower, at 190.
        POCKET_LENGTH = b.defineInRange("length", PocketRoom.DEFAULT, PocketRoom.MIN, PocketRoom.MAX_WIDTH);
        POCKET_HEIGHT = b.defineInRange("height", PocketRoom.DEFAULT, PocketRoom.MIN, PocketRoom.MAX_HEIGHT);
        WHOLE_FACE_FILL = b.comment(
                        "Let players reskin a whole wall, floor or ceiling at once by double-clicking it with a block.",
                        "Players can turn it off for themselves with /pocket fill off; false turns it off for everyone.")
                .define("wholeFaceFill", true);
        // This comment describes both steps but is attached only to expandStep. expandHeightStep
        // defaults to 8, against 16 for width and length.
        EXPAND_STEP = b.comment("How many blocks a Pocket Expander adds to a pocket's width and length (each use), and to its height.")
                .defineInRange("expandStep", 16, 1, 128);
        EXPAND_HEIGHT_STEP = b.defineInRange("expandHeightStep", 8, 1, 128);
        // Defaults are 128 wide and long and 96 high, with the same 480 and 190 ceilings as the
        // base size.
        EXPAND_MAX_WIDTH = b.comment("The biggest a pocket can be made with Pocket Expanders: width and length, and height (the size config above is not limited by these).")
                .defineInRange("expandMaxWidth", 128, PocketRoom.MIN, PocketRoom.MAX_WIDTH);
        EXPAND_MAX_HEIGHT = b.defineInRange("expandMaxHeight", 96, PocketRoom.MIN, PocketRoom.MAX_HEIGHT);
        CLOCK_NEEDED = b.comment("/pocket time only works in a pocket with a Pocket Clock installed. false lets every pocket set its time of day for free.")
                .define("clockNeeded", true);
        TEAM_POCKETS = b.comment("Allow /pocket use team: one shared pocket per FTB Teams party (needs FTB Teams installed).")
                .define("teamPockets", true);
        b.pop();

        b.push("chunkLoading");
        ALLOW_CHUNK_LOADING = b.comment("Let owners keep their pocket loaded while away (sneak-click the exit door, or /pocket load on).")
                .define("allowed", true);
        // 0 stands for unlimited, so the lower bound must stay 0 for that setting to remain
        // reachable; readers of maxLoadedPockets have to treat 0 as no cap, not as a cap of zero.
        MAX_LOADED_POCKETS = b.comment("How many pockets may be kept loaded at once on the server; 0 = no limit.")
                .defineInRange("maxLoadedPockets", 0, 0, 10000);
        b.pop();

        b.push("companions");
        PETS_FOLLOW = b.comment("Tamed pets, leashed animals and the mount a player is riding go through the door with them.")
                .define("followThroughDoor", true);
        // gather inflates the player's bounding box by this amount on every side. The default 8
        // searches a box 16 blocks wider than the player's on each axis.
        PETS_RADIUS = b.comment("How close (in blocks) a pet or leashed animal must be to come along.")
                .defineInRange("radius", 8, 1, 32);
        b.pop();

        b.push("home");
        HOME_COMMAND = b.comment("Enable /pocket home, which takes a player to their pocket from anywhere (and back out again), door or no door.")
                .define("enabled", true);
        // Measured in seconds, unlike the door's ticks. The upper bound 86400 is one day, so a
        // caller comparing against game time must convert at 20 ticks a second.
        HOME_COOLDOWN = b.comment("Seconds between uses of /pocket home.")
                .defineInRange("cooldownSeconds", 30, 0, 86400);
        HOME_FROM_OTHER_DIMENSIONS = b.comment("Allow /pocket home from dimensions other than the overworld.")
                .define("fromOtherDimensions", true);
        b.pop();

        b.push("sky");
        // The only option with a setter, so its current value can differ from what was read at
        // startup.
        SKY_CUSTOM = b.comment("Let Pocket Door and its add-ons (Pocket Themes) draw their own sky inside pockets. false leaves the pocket sky to other mods (Topography, Simple Skybox, ...). Players can flip it in game with /pocketsky on|off.")
                .define("custom", true);
        b.pop();

        b.push("hub");
        HUB_DOOR_IN_POCKETS = b.comment("Build a Hub Pocket Door into every pocket, two blocks east of its exit door. false: pockets get no built-in Hub door (the Hub is still reachable through Hub Pocket Doors placed in the world).")
                .define("doorInPockets", true);
        HUB_SIGN_IN_POCKETS = b.comment("Put the HUB nameplate above the built-in Hub Pocket Door in each pocket.")
                .define("signInPockets", true);
        b.pop();

        b.push("commands");
        // The range matches vanilla's permission levels 0 to 4, where 0 is the level every player
        // has.
        ADMIN_PERMISSION_LEVEL = b.comment("Permission level needed for /pocket admin (2 = ops by default).")
                .defineInRange("adminPermissionLevel", 2, 0, 4);
        b.pop();

        // All defines must come before this build call.
        SPEC = b.build();
    }

    private PocketConfig() {
    }

    /** Reads a value, falling back to its default before the spec has been loaded. */
    @SuppressWarnings("unchecked")
    private static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // value.get throws IllegalStateException before the spec is loaded, and the catch turns
        // that into the declared default. For example, doorCooldownTicks called during startup
        // returns 40 instead of throwing.
        try {
            return value.get();
        } catch (IllegalStateException e) { // spec not loaded yet
            // The cast is needed because getDefault is not typed as T. It holds because each
            // value's default was declared with that same T.
            return (T) value.getDefault();
        }
    }

    public static Access defaultVisitorLevel() {
        return get(DEFAULT_VISITOR_LEVEL);
    }

    public static boolean newPocketsLocked() {
        return get(NEW_POCKETS_LOCKED);
    }

    public static int doorCooldownTicks() {
        return get(DOOR_COOLDOWN);
    }

    public static boolean doorAllowedIn(ResourceKey<Level> dim) {
        // Exact, case-sensitive match on the full identifier. With a blacklist of
        // ["minecraft:the_end"], the_end returns false and minecraft:overworld returns true; an
        // empty list allows every dimension.
        String id = dim.identifier().toString();
        for (String s : get(DOOR_BLACKLIST)) {
            if (id.equals(s)) return false;
        }
        return true;
    }

    public static boolean teleportSound() {
        return get(TELEPORT_SOUND);
    }

    public static boolean doorParticles() {
        return get(DOOR_PARTICLES);
    }

    public static boolean mobSpawning() {
        return get(MOB_SPAWNING);
    }

    public static int pocketWidth() {
        return get(POCKET_WIDTH);
    }

    public static int pocketLength() {
        return get(POCKET_LENGTH);
    }

    public static int pocketHeight() {
        return get(POCKET_HEIGHT);
    }

    public static boolean wholeFaceFill() {
        return get(WHOLE_FACE_FILL);
    }

    public static int expandStep() {
        return get(EXPAND_STEP);
    }

    public static int expandHeightStep() {
        return get(EXPAND_HEIGHT_STEP);
    }

    public static int expandMaxWidth() {
        return get(EXPAND_MAX_WIDTH);
    }

    public static int expandMaxHeight() {
        return get(EXPAND_MAX_HEIGHT);
    }

    public static boolean clockNeeded() {
        return get(CLOCK_NEEDED);
    }

    public static boolean customSky() {
        return get(SKY_CUSTOM);
    }

    public static boolean hubDoorInPockets() {
        return get(HUB_DOOR_IN_POCKETS);
    }

    public static boolean hubSignInPockets() {
        return get(HUB_SIGN_IN_POCKETS);
    }

    /** Sets and saves the custom-sky option. */
    public static void setCustomSky(boolean value) {
        // Unlike the getters, this goes straight to the value with no before-load fallback. save
        // then writes the new value to the config file so it persists.
        SKY_CUSTOM.set(value);
        SKY_CUSTOM.save();
    }

    public static boolean teamPockets() {
        return get(TEAM_POCKETS);
    }

    public static boolean chunkLoadingAllowed() {
        return get(ALLOW_CHUNK_LOADING);
    }

    public static int maxLoadedPockets() {
        return get(MAX_LOADED_POCKETS);
    }

    public static boolean petsFollow() {
        return get(PETS_FOLLOW);
    }

    public static int petsRadius() {
        return get(PETS_RADIUS);
    }

    public static boolean homeCommand() {
        return get(HOME_COMMAND);
    }

    public static int homeCooldownSeconds() {
        return get(HOME_COOLDOWN);
    }

    public static boolean homeFromOtherDimensions() {
        return get(HOME_FROM_OTHER_DIMENSIONS);
    }

    public static int adminPermissionLevel() {
        return get(ADMIN_PERMISSION_LEVEL);
    }
}
