// Plain stand-in of the loader's ModContainer for this build: only the members the mod and host call.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its id, its mod event bus, and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final IEventBus modEventBus;
    private final Path configDir;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus modEventBus, Path configDir) {
        this.modId = Objects.requireNonNull(modId, "modId");
        this.modEventBus = Objects.requireNonNull(modEventBus, "modEventBus");
        this.configDir = Objects.requireNonNull(configDir, "configDir");
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return modEventBus;
    }

    /**
     * Loads {@code <configDir>/<modid>-<type>.toml} into the spec at once; a missing folder or
     * file is created with defaults, and the file is written back so new keys appear.
     */
    public synchronized void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, this);
        for (ModConfig c : configs) {
            if (c.getSpec() == spec) throw new IllegalStateException("Config spec registered twice for " + modId);
            if (c.getFileName().equals(config.getFileName()))
                throw new IllegalStateException("Two configs of " + modId + " share " + c.getFileName());
        }
        spec.load(file(config));
        configs.add(config);
    }

    /** Snapshot, in order of registration. */
    public synchronized List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    /** Re-reads every registered config from its file (the host calls this on a server restart). */
    public synchronized void reloadConfigs() {
        for (ModConfig c : configs) c.getSpec().load(file(c));
    }

    private Path file(ModConfig config) {
        return configDir.resolve(config.getFileName());
    }
}
