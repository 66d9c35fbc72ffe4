// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.ModContainer.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The container the launcher makes for a mod; it collects the configs the mod registers. */
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    /** In NeoForge the spec parameter is an {@code IConfigSpec}; {@link ModConfigSpec} is the only one here. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec configSpec) {
        configs.add(ConfigTracker.INSTANCE.registerConfig(type, configSpec, this));
    }

    /** The configs registered so far, for the launcher to load. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
