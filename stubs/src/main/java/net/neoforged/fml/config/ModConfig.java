// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.config.ModConfig.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One config registered by a mod: its type, its spec and the file it is read from. */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = String.format(Locale.ROOT, "%s-%s.toml", container.getModId(), type.extension());
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    /** The file name, e.g. {@code renegades-server.toml}; server configs live in the world's {@code serverconfig} folder. */
    public String getFileName() {
        return fileName;
    }

    public enum Type {
        /**
         * Only SERVER exists here; NeoForge also has COMMON and CLIENT types.
         */
        SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
