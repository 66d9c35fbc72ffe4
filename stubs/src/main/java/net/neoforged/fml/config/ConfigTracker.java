// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.config.ConfigTracker: keeps the configs mods register and
// loads the server ones from TOML files (night-config), as NeoForge does when a server starts. The game's
// loadConfigs(Type, Path) is here loadServerConfigs(Path); there is no file watching and no ModConfigEvent.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.slf4j.Logger;

public class ConfigTracker {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {
    }

    /** Records a config a mod registers (ModContainer.registerConfig calls this). */
    public ModConfig registerConfig(ModConfig.Type type, ModConfigSpec spec, ModContainer container) {
        ModConfig config = new ModConfig(type, spec, container);
        configs.add(config);
        return config;
    }

    /**
     * Reads each server config from {@code <dir>/<modid>-server.toml} into its spec; a missing file is first
     * written with the defaults and comments. Invalid or out-of-range values read as their defaults (the spec's load).
     */
    public void loadServerConfigs(Path serverConfigDir) {
        for (ModConfig config : configs) {
            if (config.getType() == ModConfig.Type.SERVER) {
                load(config, serverConfigDir.resolve(config.getFileName()));
            }
        }
    }

    private void load(ModConfig config, Path file) {
        try {
            Files.createDirectories(file.getParent());
            boolean missing = Files.notExists(file);
            try (CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .preserveInsertionOrder().sync().build()) {
                if (missing) {
                    config.getSpec().correct(data);
                    data.save();
                    LOGGER.info("Wrote the default config {}", file);
                } else {
                    // An existing file is only read here and never corrected or saved back,
                    // whereas NeoForge corrects an invalid file and rewrites it.
                    data.load();
                }
                config.getSpec().load(data);
            }
            LOGGER.debug("Loaded config {} for {}", file, config.getModId());
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't load config " + file, e);
        }
    }
}
