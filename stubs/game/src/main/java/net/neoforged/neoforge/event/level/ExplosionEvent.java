// Plain stand-in of the loader for this build: only what the mod and the console host call.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** An explosion in a level. */
public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /** The blocks are chosen; listeners may take some out of the list before they are removed. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affected;

        public Detonate(Level level, List<BlockPos> affected) {
            super(level);
            this.affected = affected;
        }

        public List<BlockPos> getAffectedBlocks() { return affected; }
    }
}
