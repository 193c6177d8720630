/*
 * Stores every server-wide Pocket Door setting as one SavedData object on the overworld: which
 * player or team owns which pocket index, room sizes, clocks, door ownership, return points,
 * locks, trust and visitor levels. Callers get the shared instance through get(), read and mutate
 * it through the accessors, and every mutator calls setDirty so the game writes it back through
 * CODEC. save() and load() turn each collection into its own compound, keyed by UUID or index
 * strings. Owner ids serve as keys across several maps, so transferPocket must move each of them
 * together for a pocket to keep its settings.
 */
package com.mimeza;

import com.mojang.serialization.Codec;
import com.mimeza.api.Access;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;

/** Persistent mapping of player UUID -> pocket index, plus per-pocket settings. */
public class PocketData extends SavedData {

    /** Saved-data id of the pocket file. */
    public static final Identifier ID = Identifier.fromNamespaceAndPath(MimeZa.MODID, "pockets");

    /** Format version written to the saved file. */
    private static final int DATA_VERSION = 4;

    /**
     * Converts between the whole data object and one CompoundTag, so the saved-data system
     * persists it through save() and rebuilds it through load().
     */
    private static final Codec<PocketData> CODEC = CompoundTag.CODEC.xmap(PocketData::load, pockets -> pockets.save(new CompoundTag()));

    /**
     * Registered under ID; the no-argument constructor supplies an empty instance when nothing has
     * been saved yet.
     */
    public static final SavedDataType<PocketData> TYPE = new SavedDataType<>(ID, PocketData::new, CODEC, null);

    /** Where a pocketed player steps back out to; carrier is set when they stood on something moving. */
    public record ReturnPoint(String dimension, double x, double y, double z, float yaw, String carrier) {
        /**
         * Records a point with an empty carrier, which onContraption treats the same as no
         * carrier.
         */
        public ReturnPoint(String dimension, double x, double y, double z, float yaw) {
            this(dimension, x, y, z, yaw, "");
        }
        /**
         * Both null and "" count as not riding anything; save() writes Carrier only when this is
         * true, and load() reads a missing one back as "".
         */
        public boolean onContraption() {
            return carrier != null && !carrier.isEmpty();
        }
    }

    /**
     * Player or team id -> allocated pocket index; indices come from nextIndex and are never
     * reused.
     */
    private final Map<UUID, Integer> pockets = new HashMap<>();
    /** Where each pocketed player steps back out to. */
    private final Map<UUID, ReturnPoint> returns = new HashMap<>();
    /**
     * Next index to hand out, and so also the count of indices ever allocated.
     */
    private int nextIndex = 0;
    /** Door identity, encoded "dimension|blockLong", -> owner. */
    private final Map<String, UUID> doorOwners = new HashMap<>();
    /** Last-known player names. */
    private final Set<UUID> locked = new HashSet<>();
    /** Players already marked tipped; {@link #markTipped} reports only the first time. */
    private final Set<UUID> tipped = new HashSet<>();
    /** Owners whose pockets are kept loaded. */
    private final Set<UUID> loaded = new HashSet<>();
    /** What the public otherwise gets on someone's pocket, overriding the config default. */
    private final Map<UUID, Access> visitorLevel = new HashMap<>();
    /** Extra players an owner trusts, at which access each. */
    private final Map<UUID, Map<UUID, Access>> trusted = new HashMap<>();
    /**
     * Display names for players and teams, filled by setName, setDoorOwner, addTeam and
     * transferPocket.
     */
    private final Map<UUID, String> names = new HashMap<>();

    /** Fixed time of day per pocket index with a clock installed, or -1 if it runs. */
    private final Map<Integer, Long> times = new HashMap<>();

    /** Whose pocket each player is using instead of their own: player -> owner. */
    private final Map<UUID, UUID> using = new HashMap<>();
    /** Owners that are teams, their names in {@link #names}. */
    private final Set<UUID> teams = new HashSet<>();

    /**
     * A pocket has a clock exactly when its index has an entry in times, whether running (-1) or
     * fixed.
     */
    public boolean hasClock(int index) {
        return times.containsKey(index);
    }

    public void installClock(int index) {
        // Idempotent: reinstalling mustn't reset a clock that was already set.
        if (!times.containsKey(index)) {
            // -1 marks a clock that is installed but still follows the normal day.
            times.put(index, -1L);
            setDirty();
        }
    }

    /**
     * Pockets without a clock also report -1, so callers must use hasClock to tell "no clock" from
     * "clock running".
     */
    public long getTime(int index) {
        Long v = times.get(index);
        return v == null ? -1L : v;
    }

    public void setTime(int index, long time) {
        // Negative values mean running; others wrap to one day, so 30000 is stored as 6000. This
        // also installs a clock if none existed.
        times.put(index, time < 0 ? -1L : time % 24000L);
        setDirty();
    }

    /** Just the fixed ones. */
    public Map<Integer, Long> fixedTimes() {
        // Returns a fresh map, so callers can change it without touching the stored times.
        Map<Integer, Long> out = new HashMap<>();
        times.forEach((i, v) -> {
            if (v >= 0) out.put(i, v);
        });
        return out;
    }


    /** Size a pocket explicitly. */
    PocketRoom setSize(int index, int w, int l, int h) {
        // Stores the size before registering the room, so room() and the next save both see the
        // new dimensions.
        sizes.put(index, new int[] { w, l, h });
        setDirty();
        return PocketRoom.register(index, w, l, h);
    }

    /** Whose pocket this player is using, if any. */
    public UUID getUsing(UUID visitor) {
        return using.get(visitor);
    }

    /** Sets whose pocket this player uses; null or their own id clears the choice. */
    public void setUsing(UUID visitor, UUID pocketId) {
        // Using your own pocket is the default, so there is nothing to store.
        if (pocketId == null || pocketId.equals(visitor)) {
            // Marks dirty only when a stored choice was really removed.
            if (using.remove(visitor) != null) setDirty();
            return;
        }
        using.put(visitor, pocketId);
        setDirty();
    }

    public boolean isTeam(UUID owner) {
        return owner != null && teams.contains(owner);
    }

    public void addTeam(UUID id, String newName) {
        teams.add(id);
        names.put(id, newName);
        setDirty();
    }

    /** Whether the first id is a team with the second as a member, while team pockets are on. */
    public boolean isMember(UUID player, UUID ownerId) {
        // Team status is checked here first, so a plain player id never counts as a member.
        return isTeam(player) && PocketConfig.teamPockets() && PocketTeams.isMember(player, ownerId);
    }

    /** Whether both ids are the same, or the first is a team the second belongs to. */
    public boolean isHome(UUID player, UUID ownerId) {
        // A null player is never home; otherwise the ids match or team membership holds.
        return player != null && (player.equals(ownerId) || isMember(player, ownerId));
    }

    /**
     * The pocket owner this player currently uses. If their team membership or trust is gone,
     * the choice is cleared and the player's own id is returned.
     */
    public UUID effectiveOwner(UUID player) {
        // No stored choice means the player uses their own pocket.
        UUID owner = using.get(player);
        if (owner == null) return player;
        // Team pockets require the team feature on and membership; other pockets require trust at
        // any level other than NONE.
        boolean allowed = isTeam(owner) ? PocketConfig.teamPockets() && PocketTeams.isMember(owner, player)
                : getTrust(owner, player) != null && getTrust(owner, player) != Access.NONE;
        // Reading can change state: a lost permission clears the choice and marks the data dirty
        // through setUsing.
        if (!allowed) {
            setUsing(player, null);
            return player;
        }
        return owner;
    }

    /** The team this player uses, if any, else the player itself. */
    public UUID managedOwner(UUID id) {
        // Goes through effectiveOwner, so a stale choice is cleared here too; a trusted non-team
        // pocket gives back the caller's own id.
        UUID using = effectiveOwner(id);
        return isTeam(using) ? using : id;
    }

    /**
     * Copies pocket data saved under the old file name {@code mimeza_pockets.dat} to the
     * current location, unless a file already exists there.
     */
    static void migrateOldFile(MinecraftServer server) {
        // The old file sits directly in the world's data folder.
        Path data = server.getWorldPath(LevelResource.ROOT).resolve("data");
        Path old = data.resolve("mimeza_pockets.dat");
        // The target path comes from ID under the same data folder, ending in .dat.
        Path now = ID.resolveAgainst(data).resolveSibling(ID.getPath() + ".dat");
        // Copies only once: skipped when there is nothing to carry over or the new file already
        // exists, so newer data is never overwritten.
        if (!Files.exists(old) || Files.exists(now)) return;
        try {
            Files.createDirectories(now.getParent());
            Files.copy(old, now);
            MimeZa.LOGGER.info("Pocket Door: carried pocket data over from {}", old.getFileName());
        } catch (IOException e) {
            MimeZa.LOGGER.warn("Pocket Door: could not copy old pocket data {}", old, e);
        }
    }

    public static PocketData get(MinecraftServer server) {
        // Always stored on the overworld, so every dimension shares one instance.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean hasPocket(UUID player) {
        return pockets.containsKey(player);
    }

    /** Owners who set their lock or visitor level themselves, so the new-pocket lock default no longer applies. */
    private final Set<UUID> chosen = new HashSet<>();

    /** Existing pocket index for this player, or allocate a new one. */
    public int getOrCreatePocket(UUID player) {
        Integer idx = pockets.get(player);
        if (idx == null) {
            // Post-increment: the first pocket gets index 0 and nextIndex becomes 1.
            idx = nextIndex++;
            pockets.put(player, idx);
            // Honor the new-pocket default unless the owner already chose; the hub is never locked.
            if (PocketConfig.newPocketsLocked() && !chosen.contains(player) && !PocketHub.isHub(player)) {
                locked.add(player);
            }
            // New pockets always start at the configured default size.
            resize(idx);
            setDirty();
        }
        return idx;
    }

    private final Map<Integer, int[]> sizes = new HashMap<>();

    /** The pocket for this index, re-registering it if the registered size differs from the saved one. */
    public PocketRoom room(int index) {
        // The saved size wins over whatever PocketRoom.of returns, so a pocket keeps its stored
        // dimensions after a restart or config change.
        PocketRoom room = PocketRoom.of(index);
        int[] size = sizes.get(index);
        // Indices with no saved size are returned as PocketRoom.of gives them.
        if (size != null
                && (room.width != size[0] || room.length != size[1] || room.height != size[2]))
            room = PocketRoom.register(index, size[0], size[1], size[2]);
        return room;
    }

    /** Reset this pocket's size to the configured default. */
    PocketRoom resize(int index) {
        // Read from config at call time, so a changed config affects pockets resized afterwards,
        // not existing saved sizes.
        int[] size = new int[] { PocketConfig.pocketWidth(), PocketConfig.pocketLength(), PocketConfig.pocketHeight() };
        sizes.put(index, size);
        setDirty();
        return PocketRoom.register(index, size[0], size[1], size[2]);
    }

    /** Most earlier return points kept per player; the oldest is dropped beyond this. */
    private static final int MAX_HISTORY = 16;

    /**
     * Earlier return points per player, oldest first; the current one lives in returns, not here.
     */
    private final Map<UUID, java.util.List<ReturnPoint>> returnStack = new HashMap<>();

    /**
     * Record a new return point. The previous one is kept on a capped stack so it can be
     * restored by {@link #popReturn}.
     */
    public void pushReturn(UUID player, ReturnPoint point) {
        ReturnPoint previous = returns.get(player);
        if (previous != null) {
            java.util.List<ReturnPoint> stack =
                    returnStack.computeIfAbsent(player, p -> new java.util.ArrayList<>());
            // At the cap, the oldest entry drops before the push, so with 16 stored the stack
            // stays at 16.
            if (stack.size() >= MAX_HISTORY) stack.remove(0);
            stack.add(previous);
        }
        returns.put(player, point);
        setDirty();
    }

    /**
     * Step back to the return point before the current one,
     * or clear it when there is none.
     */
    public void popReturn(UUID player) {
        java.util.List<ReturnPoint> stack = returnStack.get(player);
        if (stack != null && !stack.isEmpty()) {
            // Restores the most recent earlier point and takes it off the stack.
            returns.put(player, stack.remove(stack.size() - 1));
        } else {
            returns.remove(player);
        }
        // Empty stacks are dropped so save() writes no empty compounds.
        if (stack != null && stack.isEmpty()) returnStack.remove(player);
        setDirty();
    }

    public ReturnPoint getReturn(UUID player) {
        return returns.get(player);
    }

    /** Set or clear a pocketed player's return point. */
    public void setReturn(UUID player, ReturnPoint point) {
        // Null clears the current point as well as the history below.
        if (point == null) returns.remove(player);
        else returns.put(player, point);
        // Setting directly discards the earlier stack.
        returnStack.remove(player);
        setDirty();
    }

    /** Who owns a given pocket slot, or null if none. */
    public UUID getPocketOwner(int index) {
        // Linear scan over all pockets; null if the index was never allocated or its owner is
        // gone.
        for (Map.Entry<UUID, Integer> e : pockets.entrySet()) {
            if (e.getValue() == index) return e.getKey();
        }
        return null;
    }

    /** Marks this player as tipped; returns true only the first time. */
    public boolean markTipped(UUID player) {
        // Set.add returns false for a player already present, so only the first call reports true
        // and marks dirty.
        if (tipped.add(player)) {
            setDirty();
            return true;
        }
        return false;
    }

    /** Number of pocket indices allocated so far (monotonic; the next free slot). */
    public int getPocketCount() {
        // Counts allocations, not live pockets; transfers do not lower it.
        return nextIndex;
    }

    private static String doorKey(String dimension, long pos) {
        // The packed position is written in decimal after a "|", which doorsIn relies on when it
        // parses the key back.
        return dimension + "|" + pos;
    }

    public UUID getDoorOwner(String dimension, long pos) {
        return doorOwners.get(doorKey(dimension, pos));
    }

    public void setDoorOwner(String dimension, long pos, UUID player, String playerName) {
        doorOwners.put(doorKey(dimension, pos), player);
        names.put(player, playerName);
        setDirty();
    }

    /** Packed positions of every recorded door in one dimension. */
    public java.util.List<Long> doorsIn(String dimension) {
        java.util.List<Long> out = new java.util.ArrayList<>();
        String prefix = dimension + "|";
        for (String key : doorOwners.keySet()) {
            // Matching on the full "dimension|" prefix keeps a dimension whose name starts with
            // another's from matching its keys.
            if (key.startsWith(prefix))
                out.add(Long.parseLong(key.substring(prefix.length())));
        }
        return out;
    }

    public void removeDoor(String dimension, long pos) {
        // Dirty only when a door was actually recorded.
        if (doorOwners.remove(doorKey(dimension, pos)) != null) setDirty();
    }

    /** Last-known player name. */
    public String getName(UUID player) {
        return names.getOrDefault(player, "?");
    }

    public void setName(UUID player, String name) {
        // Map.put returns the old name, so an unchanged name leaves the data clean, and a first
        // name marks it dirty.
        if (!name.equals(names.put(player, name))) setDirty();
    }

    public boolean isLocked(UUID player) {
        // A player without a pocket who never chose reports the new-pocket default, matching what
        // getOrCreatePocket will apply on creation.
        return locked.contains(player)
                || (!pockets.containsKey(player) && !chosen.contains(player) && PocketConfig.newPocketsLocked());
    }

    /** Flip a pocket's lock. Returns the new state. The hub never locks. */
    public boolean toggleLocked(UUID player) {
        // The hub returns false without recording a choice.
        if (PocketHub.isHub(player)) return false;
        boolean nowLocked = !isLocked(player);
        if (nowLocked) locked.add(player); else locked.remove(player);
        // Once set, the owner's choice overrides the new-pocket default both in isLocked and when
        // the pocket is created.
        chosen.add(player);
        setDirty();
        return nowLocked;
    }

    /** Lock or open a pocket directly; the hub is never locked. */
    public void setLocked(UUID player, boolean lock) {
        // Unlocking the hub is still allowed and recorded; only locking it is refused.
        if (lock && PocketHub.isHub(player)) return;
        if (lock) locked.add(player); else locked.remove(player);
        chosen.add(player);
        setDirty();
    }

    /** Access for a visitor who isn't the owner (before trust); falls back to the config default. */
    public Access getVisitorLevel(UUID player) {
        Access set = visitorLevel.get(player);
        // Owners with no stored level follow the current config default, so changing the config
        // affects them.
        return set == null ? PocketConfig.defaultVisitorLevel() : set;
    }

    public void setVisitorLevel(UUID player, Access access) {
        visitorLevel.put(player, access);
        chosen.add(player);
        setDirty();
    }

    /** The level this owner trusted a player to, or null if they were not. */
    public Access getTrust(UUID ownerId, UUID player) {
        Map<UUID, Access> list = trusted.get(ownerId);
        return list == null ? null : list.get(player);
    }

    public Map<UUID, Access> getTrusted(UUID ownerId) {
        Map<UUID, Access> list = trusted.get(ownerId);
        // Callers get a read-only view, or an empty map for owners who trust nobody.
        return list == null ? Collections.emptyMap() : Collections.unmodifiableMap(list);
    }

    public void setTrust(UUID ownerId, UUID player, Access access) {
        // Replaces any earlier level for this player.
        trusted.computeIfAbsent(ownerId, k -> new HashMap<>()).put(player, access);
        setDirty();
    }

    /** Returns whether there was one there to remove. */
    public boolean removeTrust(UUID ownerId, UUID player) {
        Map<UUID, Access> list = trusted.get(ownerId);
        if (list == null || list.remove(player) == null) return false;
        // An owner with no trusted players left loses their map entirely.
        if (list.isEmpty()) trusted.remove(ownerId);
        setDirty();
        return true;
    }

    /**
     * What a visitor gets in someone's pocket: the owner and team members build; otherwise
     * trust comes first, then the lock, then the pocket's visitor level.
     */
    public Access access(UUID ownerId, UUID visitor) {
        // A null owner gives BUILD. Team members are checked with the owner as the team id.
        if (ownerId == null || ownerId.equals(visitor) || isMember(ownerId, visitor)) return Access.BUILD;
        Access trust = getTrust(ownerId, visitor);
        if (trust != null) return trust;
        // Trust outranks the lock: a trusted player still gets their level in a locked pocket,
        // while others get NONE.
        if (isLocked(ownerId)) return Access.NONE;
        return getVisitorLevel(ownerId);
    }

    /**
     * Hand {@code from}'s pocket and its settings to {@code to}. Returns false if {@code from}
     * has no pocket, {@code to} already has one, or both are the same.
     */
    public boolean transferPocket(UUID from, UUID to, String newName) {
        Integer idx = pockets.get(from);
        // All three checks run before any change, so a refused transfer leaves everything
        // untouched.
        if (idx == null || pockets.containsKey(to) || from.equals(to)) return false;
        pockets.remove(from);
        pockets.put(to, idx);
        // Drop any settings the new owner had of their own.
        chosen.remove(to);
        locked.remove(to);
        loaded.remove(to);
        visitorLevel.remove(to);
        trusted.remove(to);
        // Each set only moves when the old owner was in it; because the new owner's entries were
        // cleared just before, they end up with exactly the old owner's settings.
        if (chosen.remove(from)) chosen.add(to);
        if (locked.remove(from)) locked.add(to);
        if (loaded.remove(from)) loaded.add(to);
        Access vl = visitorLevel.remove(from);
        if (vl != null) visitorLevel.put(to, vl);
        Map<UUID, Access> trust = trusted.remove(from);
        // The new owner is removed from the carried trust list so they are not listed as a guest
        // in their own pocket.
        if (trust != null) { trust.remove(to); trusted.put(to, trust); }
        // Doors keep their keys; only the owner id they point to changes.
        for (Map.Entry<String, UUID> e : doorOwners.entrySet()) {
            if (e.getValue().equals(from)) e.setValue(to);
        }
        // Players using the old owner's pocket now use the new owner's.
        for (Map.Entry<UUID, UUID> e : using.entrySet()) {
            if (e.getValue().equals(from)) e.setValue(to);
        }
        // Sizes and clocks are keyed by pocket index, so they follow the pocket without any
        // copying.
        names.put(to, newName);
        setDirty();
        return true;
    }

    /** All allocated pockets in order: pocket index -> owner. */
    public Map<Integer, UUID> allPockets() {
        // TreeMap sorts by index, so the result iterates from index 0 upward.
        TreeMap<Integer, UUID> out = new TreeMap<>();
        pockets.forEach((uuid, idx) -> out.put(idx, uuid));
        return out;
    }

    public boolean isLoaded(UUID player) {
        return loaded.contains(player);
    }


    private final Set<UUID> fillOff = new HashSet<>();

    public boolean isFillOn(UUID player) {
        // Fill is on by default; only players who turned it off are stored.
        return !fillOff.contains(player);
    }

    public void setFillOn(UUID player, boolean on) {
        // Set.add and Set.remove return whether anything changed, so dirty is set only on a real
        // change.
        if (on ? fillOff.remove(player) : fillOff.add(player)) setDirty();
    }

    /** Owners whose pockets are kept loaded. */
    public Set<UUID> getLoadedOwners() {
        return Collections.unmodifiableSet(loaded);
    }

    /** Toggle keeping this owner's pocket loaded. Returns the new state. */
    public boolean toggleLoaded(UUID player) {
        // If add succeeds the player was off and is now on; otherwise remove succeeds, so the
        // negation gives false, now off.
        boolean on = loaded.add(player) || !loaded.remove(player);
        setDirty();
        return on;
    }

    /**
     * Returns null for malformed keys so load() can skip them instead of failing.
     */
    private static UUID parseUuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static PocketData load(CompoundTag tag) {
        PocketData data = new PocketData();
        // Missing in older saves defaults to 0; the loop at the end raises it past any loaded
        // pocket.
        data.nextIndex = tag.getIntOr("NextIndex", 0);

        CompoundTag pocketsTag = tag.getCompoundOrEmpty("Pockets");
        for (String key : pocketsTag.keySet()) {
            UUID u = parseUuid(key);
            // Entries whose value is not an int are skipped.
            if (u != null && pocketsTag.getInt(key).isPresent()) {
                data.pockets.put(u, pocketsTag.getIntOr(key, 0));
            }
        }

        CompoundTag sizesTag = tag.getCompoundOrEmpty("Sizes");
        for (String key : sizesTag.keySet()) {
            int[] s = sizesTag.getIntArray(key).orElse(null);
            // Only arrays of exactly width, length and height are kept.
            if (s == null || s.length != 3) continue;
            try {
                int idx = Integer.parseInt(key);
                data.sizes.put(idx, s);
                // Registering while loading means rooms have their saved sizes before anything
                // calls room().
                PocketRoom.register(idx, s[0], s[1], s[2]);
            } catch (NumberFormatException ignored) {}
        }

        CompoundTag fixedTag = tag.getCompoundOrEmpty("Times");
        for (String key : fixedTag.keySet()) {
            try {
                // Non-numeric index keys are skipped.
                data.times.put(Integer.parseInt(key), fixedTag.getLongOr(key, -1L));
            } catch (NumberFormatException ignored) {}
        }

        CompoundTag usingTag = tag.getCompoundOrEmpty("Using");
        for (String key : usingTag.keySet()) {
            // Both the player key and the stored owner must parse as UUIDs, or the entry is
            // dropped.
            UUID i = parseUuid(key), owner = parseUuid(usingTag.getStringOr(key, ""));
            if (i != null && owner != null) data.using.put(i, owner);
        }

        for (String key : tag.getCompoundOrEmpty("Teams").keySet()) {
            UUID t = parseUuid(key);
            if (t != null) data.teams.add(t);
        }

        CompoundTag retTag = tag.getCompoundOrEmpty("Returns");
        for (String key : retTag.keySet()) {
            CompoundTag r = retTag.getCompoundOrEmpty(key);
            UUID u = parseUuid(key);
            if (u != null) {
                // Missing fields default to zero or "", so a partial entry still loads.
                data.returns.put(u, new ReturnPoint(
                        r.getStringOr("Dim", ""), r.getDoubleOr("X", 0.0),
                        r.getDoubleOr("Y", 0.0), r.getDoubleOr("Z", 0.0),
                        r.getFloatOr("Yaw", 0f), r.getStringOr("Carrier", "")));
            }
        }

        CompoundTag stackTag = tag.getCompoundOrEmpty("ReturnStack");
        for (String key : stackTag.keySet()) {
            UUID i = parseUuid(key);
            if (i == null) continue;
            CompoundTag stack = stackTag.getCompoundOrEmpty(key);
            java.util.List<ReturnPoint> points = new java.util.ArrayList<>();
            // Entries are numbered from 0; read until one is missing.
            for (int n = 0; stack.contains(String.valueOf(n)); n++) {
                CompoundTag r = stack.getCompoundOrEmpty(String.valueOf(n));
                points.add(new ReturnPoint(
                        r.getStringOr("Dim", ""), r.getDoubleOr("X", 0.0),
                        r.getDoubleOr("Y", 0.0), r.getDoubleOr("Z", 0.0),
                        r.getFloatOr("Yaw", 0f), r.getStringOr("Carrier", "")));
            }
            // Stacks with no readable entries are not stored.
            if (!points.isEmpty()) data.returnStack.put(i, points);
        }

        CompoundTag doorsTag = tag.getCompoundOrEmpty("Doors");
        for (String key : doorsTag.keySet()) {
            // Door keys are taken as they stand; only the owner value is checked.
            UUID u = parseUuid(doorsTag.getStringOr(key, ""));
            if (u != null) {
                data.doorOwners.put(key, u);
            }
        }

        CompoundTag namesTag = tag.getCompoundOrEmpty("Names");
        for (String key : namesTag.keySet()) {
            UUID u = parseUuid(key);
            if (u != null) {
                data.names.put(u, namesTag.getStringOr(key, ""));
            }
        }

        // The Locked compound is read into locked, after Chosen is read.
        CompoundTag tippedTag = tag.getCompoundOrEmpty("Locked");
        for (String key : tag.getCompoundOrEmpty("Chosen").keySet()) {
            UUID u = parseUuid(key);
            if (u != null) data.chosen.add(u);
        }
        for (String key : tippedTag.keySet()) {
            UUID u = parseUuid(key);
            if (u != null) data.locked.add(u);
        }
        for (String key : tag.getCompoundOrEmpty("Tipped").keySet()) {
            UUID u = parseUuid(key);
            if (u != null) data.tipped.add(u);
        }

        CompoundTag loadedTag = tag.getCompoundOrEmpty("Loaded");
        for (String key : loadedTag.keySet()) {
            UUID u = parseUuid(key);
            if (u != null) data.loaded.add(u);
        }

        for (String key : tag.getCompoundOrEmpty("FillOff").keySet()) {
            UUID u = parseUuid(key);
            if (u != null) data.fillOff.add(u);
        }

        CompoundTag levelTag = tag.getCompoundOrEmpty("Visitors");
        for (String key : levelTag.keySet()) {
            UUID u = parseUuid(key);
            // Levels whose key Access.byKey does not resolve are skipped, like unparseable ids.
            Access a = Access.byKey(levelTag.getStringOr(key, ""));
            if (u != null && a != null) data.visitorLevel.put(u, a);
        }

        // Trusts are saved one level down: one compound per owner, keyed by visitor.
        CompoundTag allTrust = tag.getCompoundOrEmpty("Trusted");
        for (String key : allTrust.keySet()) {
            UUID owner = parseUuid(key);
            if (owner == null) continue;
            CompoundTag one = allTrust.getCompoundOrEmpty(key);
            for (String guest : one.keySet()) {
                UUID visitor = parseUuid(guest);
                Access level = Access.byKey(one.getStringOr(guest, ""));
                if (visitor != null && level != null) {
                    data.trusted.computeIfAbsent(owner, k -> new HashMap<>()).put(visitor, level);
                }
            }
        }

        // Guard against nextIndex lagging a loaded pocket (never hand out a taken slot).
        for (int slot : data.pockets.values())
            data.nextIndex = Math.max(data.nextIndex, slot + 1);
        // For example, NextIndex 2 with a saved pocket at index 5 yields 6.
        return data;
    }

    private CompoundTag save(CompoundTag tag) {
        // DataVersion is written on every save.
        tag.putInt("NextIndex", nextIndex);
        tag.putInt("DataVersion", DATA_VERSION);

        CompoundTag pocketsTag = new CompoundTag();
        // UUIDs are saved as strings; load() parses them back with parseUuid.
        pockets.forEach((uuid, idx) -> pocketsTag.putInt(uuid.toString(), idx));
        tag.put("Pockets", pocketsTag);

        CompoundTag sizesTag = new CompoundTag();
        sizes.forEach((idx, s) -> sizesTag.putIntArray(String.valueOf(idx), s));
        tag.put("Sizes", sizesTag);

        CompoundTag fixedTag = new CompoundTag();
        times.forEach((idx, v) -> fixedTag.putLong(String.valueOf(idx), v));
        tag.put("Times", fixedTag);

        CompoundTag usingTag = new CompoundTag();
        using.forEach((i, owner) -> usingTag.putString(i.toString(), owner.toString()));
        tag.put("Using", usingTag);

        CompoundTag teamTag = new CompoundTag();
        // Sets are saved as compounds of true flags; load() reads only the keys.
        teams.forEach(t -> teamTag.putBoolean(t.toString(), true));
        tag.put("Teams", teamTag);

        CompoundTag retTag = new CompoundTag();
        returns.forEach((u, r) -> {
            CompoundTag rt = new CompoundTag();
            rt.putString("Dim", r.dimension());
            rt.putDouble("X", r.x());
            rt.putDouble("Y", r.y());
            rt.putDouble("Z", r.z());
            rt.putFloat("Yaw", r.yaw());
            // Carrier is written only for contraption points; load() reads a missing one back as
            // "".
            if (r.onContraption()) rt.putString("Carrier", r.carrier());
            retTag.put(u.toString(), rt);
        });
        tag.put("Returns", retTag);

        CompoundTag stackTag = new CompoundTag();
        returnStack.forEach((u, points) -> {
            CompoundTag stack = new CompoundTag();
            // Entries are numbered 0..n-1 with no gaps, oldest first, which the
            // stop-at-first-missing loop in load() requires.
            for (int i = 0; i < points.size(); i++) {
                ReturnPoint r = points.get(i);
                CompoundTag rt = new CompoundTag();
                rt.putString("Dim", r.dimension());
                rt.putDouble("X", r.x());
                rt.putDouble("Y", r.y());
                rt.putDouble("Z", r.z());
                rt.putFloat("Yaw", r.yaw());
                if (r.onContraption()) rt.putString("Carrier", r.carrier());
                stack.put(String.valueOf(i), rt);
            }
            stackTag.put(u.toString(), stack);
        });
        tag.put("ReturnStack", stackTag);

        CompoundTag doorsTag = new CompoundTag();
        // Door keys are already strings and are written unchanged.
        doorOwners.forEach((key, u) -> doorsTag.putString(key, u.toString()));
        tag.put("Doors", doorsTag);

        CompoundTag namesTag = new CompoundTag();
        names.forEach((u, n) -> namesTag.putString(u.toString(), n));
        tag.put("Names", namesTag);

        CompoundTag lockedTag = new CompoundTag();
        // Locked is written here under the same key load() reads it from.
        locked.forEach(u -> lockedTag.putBoolean(u.toString(), true));
        tag.put("Locked", lockedTag);

        CompoundTag chosenTag = new CompoundTag();
        chosen.forEach(u -> chosenTag.putBoolean(u.toString(), true));
        tag.put("Chosen", chosenTag);

        CompoundTag tippedTag = new CompoundTag();
        tipped.forEach(u -> tippedTag.putBoolean(u.toString(), true));
        tag.put("Tipped", tippedTag);

        CompoundTag loadedTag = new CompoundTag();
        loaded.forEach(u -> loadedTag.putBoolean(u.toString(), true));
        tag.put("Loaded", loadedTag);

        CompoundTag fillOffTag = new CompoundTag();
        fillOff.forEach(u -> fillOffTag.putBoolean(u.toString(), true));
        tag.put("FillOff", fillOffTag);

        CompoundTag levelTag = new CompoundTag();
        // Levels are saved by their key() and read back through Access.byKey.
        visitorLevel.forEach((u, a) -> levelTag.putString(u.toString(), a.key()));
        tag.put("Visitors", levelTag);

        CompoundTag allTrust = new CompoundTag();
        trusted.forEach((owner, one) -> {
            CompoundTag tag2 = new CompoundTag();
            // One nested compound per owner, matching the two-level read in load().
            one.forEach((visitor, level) -> tag2.putString(visitor.toString(), level.key()));
            allTrust.put(owner.toString(), tag2);
        });
        tag.put("Trusted", allTrust);
        return tag;
    }
}
