// Plain stand-in of the game for this build: a compound tag (id 10) of named tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    /** Encodes to the tag itself; decodes a CompoundTag, or an empty one from anything else. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override public Tag encode(CompoundTag value) { return value; }

        // Anything but a compound decodes to a new empty compound here, where the game's codec
        // returns an error result instead.
        @Override public CompoundTag decode(Tag tag) { return tag instanceof CompoundTag c ? c : new CompoundTag(); }
    };

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return 10; }

    @Override public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    public Set<String> keySet() { return tags.keySet(); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Tag get(String key) { return tags.get(key); }

    /** Returns the tag previously under the key, or null. */
    public Tag put(String key, Tag value) {
        if (value == null) throw new NullPointerException("null tag for key " + key);
        return tags.put(key, value);
    }

    public Tag remove(String key) { return tags.remove(key); }

    public void putBoolean(String key, boolean value) { put(key, new ByteTag((byte) (value ? 1 : 0))); }

    public void putInt(String key, int value) { put(key, new IntTag(value)); }

    public void putLong(String key, long value) { put(key, new LongTag(value)); }

    public void putFloat(String key, float value) { put(key, new FloatTag(value)); }

    public void putDouble(String key, double value) { put(key, new DoubleTag(value)); }

    public void putString(String key, String value) { put(key, new StringTag(value)); }

    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public Optional<Integer> getInt(String key) {
        // Only an IntTag yields a value here; the game's getInt and getIntOr also convert a value
        // stored as another numeric tag, such as a byte or a long.
        return tags.get(key) instanceof IntTag t ? Optional.of(t.value()) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? Optional.of(t.getAsIntArray()) : Optional.empty();
    }

    public int getIntOr(String key, int def) { return tags.get(key) instanceof IntTag t ? t.value() : def; }

    public long getLongOr(String key, long def) { return tags.get(key) instanceof LongTag t ? t.value() : def; }

    public float getFloatOr(String key, float def) { return tags.get(key) instanceof FloatTag t ? t.value() : def; }

    public double getDoubleOr(String key, double def) { return tags.get(key) instanceof DoubleTag t ? t.value() : def; }

    public String getStringOr(String key, String def) { return tags.get(key) instanceof StringTag t ? t.value() : def; }

    /** The compound under the key, or a new empty one (not stored) when absent or of another type. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() { return tags.toString(); }
}
