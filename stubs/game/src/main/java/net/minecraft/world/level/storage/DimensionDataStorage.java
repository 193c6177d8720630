// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Saved data in {@code <world>/data/<namespace>/<path>.dat}, read through each type's codec. */
public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) { this.dataDir = dataDir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type, t -> {
            Path file = file(type);
            if (!Files.exists(file)) return type.constructor().get();
            try {
                return type.codec().decode(NbtIo.readCompressed(file).get("data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        for (var e : loaded.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            // Only "data" is written and dataFixType is never used; the game also stores a
            // DataVersion and runs the data fixer on read.
            root.put("data", ((SavedDataType) e.getKey()).codec().encode(e.getValue()));
            try {
                Path file = file(e.getKey());
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(root, file);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().setDirty(false);
        }
    }

    private Path file(SavedDataType<?> type) {
        return type.id().resolveAgainst(dataDir).resolveSibling(type.id().getPath() + ".dat");
    }
}
