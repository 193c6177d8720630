// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** What a drop knows about where and why it happens. */
public class LootParams {
    /** Parameters being gathered for one drop. */
    public static class Builder {
        private final Map<LootContextParams.Param<?>, Object> values = new HashMap<>();
        private final net.minecraft.server.level.ServerLevel level;

        public Builder(net.minecraft.server.level.ServerLevel level) { this.level = level; }

        public net.minecraft.server.level.ServerLevel getLevel() { return level; }

        public <T> Builder withParameter(LootContextParams.Param<T> param, T value) { values.put(param, value); return this; }

        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(LootContextParams.Param<T> param) { return (T) values.get(param); }
    }
}
