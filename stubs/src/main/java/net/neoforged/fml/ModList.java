// Stand-in for FML (NeoForge 21.1)'s net.neoforged.fml.ModList.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The ids of the loaded mods. Minecraft, NeoForge, GeckoLib and Renegades are always loaded. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new CopyOnWriteArraySet<>(Set.of("minecraft", "neoforge", "geckolib", "renegades"));

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host hook: the launcher marks further mods as loaded ({@code --mods id,id,...}). */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }
}
