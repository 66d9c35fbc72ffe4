// Stand-in for Minecraft 1.21.1's net.minecraft.locale.Language: the en_us texts of every
// assets/<namespace>/lang/en_us.json on the classpath, as a NeoForge server loads them for the mods.
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;

public class Language {
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            ClasspathResourceManager assets = new ClasspathResourceManager("assets", Language.class.getClassLoader());
            for (Resource resource : assets.listResources("lang", id -> id.getPath().endsWith("/en_us.json")).values()) {
                try (Reader reader = resource.openAsReader()) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        // Texts are stored exactly as written. The game rewrites %d and %f style
                        // format codes to %s while loading, and it logs an unreadable file rather
                        // than throwing.
                        instance.texts.put(entry.getKey(), entry.getValue().getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    throw new IllegalStateException("Couldn't read a language file", e);
                }
            }
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
