/*
 * Writes the mod's server config into a run directory, then boots a fresh server there with no
 * other mods. It also turns raw id and JSON pairs into the map a data reload listener receives.
 */
package com.selberio.renegades;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/** Boots the mod (without further mods) with a server config file, as a server reads it at start. */
public final class TestServer {
    private TestServer() {
    }

    /**
     * Writes {@code toml} as {@code serverconfig/renegades-server.toml} in {@code runDir}, then boots a fresh server.
     * Unless {@code toml} sets a [spawns] section, the spawn timer never spawns (chance 0), so ticking stays calm.
     */
    public static Host boot(Path runDir, String toml) {
        try {
            Path file = runDir.resolve("serverconfig").resolve("renegades-server.toml");
            Files.createDirectories(file.getParent());
            // The test only checks whether the text contains "[spawns]". Any occurrence, even
            // inside a comment, stops the zero chance from being appended.
            Files.writeString(file, toml.contains("[spawns]") ? toml : toml + "\n[spawns]\nspawnChance = 0.0\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set.of() means no extra mods are loaded, so the tests see the mod's behaviour without
        // its optional integrations.
        return Host.boot(Set.of(), runDir);
    }

    /** The data files {@code id, json, id, json, ...} as a reload listener receives them once read. */
    public static Map<ResourceLocation, JsonElement> dataFiles(String... idsAndJson) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        // Arguments are read in pairs. An odd count throws on the last index, and a repeated id
        // keeps the JSON given last.
        for (int i = 0; i < idsAndJson.length; i += 2) {
            files.put(ResourceLocation.parse(idsAndJson[i]), JsonParser.parseString(idsAndJson[i + 1]));
        }
        return files;
    }
}
