// Plain stand-in of Sable for this build: only what the mod and the console host call.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/** The sub-levels of one level; each owns the plot of chunks its blocks lie in. */
public final class SubLevelContainer {
    private static final Map<ServerLevel, SubLevelContainer> CONTAINERS = new HashMap<>();
    private final List<SubLevel> subLevels = new ArrayList<>();

    public static SubLevelContainer getContainer(ServerLevel level) {
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    public SubLevel add(SubLevel subLevel) {
        subLevels.add(subLevel);
        return subLevel;
    }

    public SubLevel getSubLevel(UUID id) {
        return subLevels.stream().filter(s -> s.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public boolean inBounds(BlockPos pos) { return subLevels.stream().anyMatch(s -> !s.isRemoved() && s.contains(pos)); }

    /** The plot of a chunk that holds blocks of a live sub-level, or null. */
    public Plot getPlot(ChunkPos chunk) {
        for (SubLevel s : subLevels)
            if (!s.isRemoved() && s.overlaps(chunk)) return new Plot(s);
        return null;
    }

    public record Plot(SubLevel getSubLevel) {}
}
