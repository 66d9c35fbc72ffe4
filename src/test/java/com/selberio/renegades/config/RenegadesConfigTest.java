/*
 * Checks the server config file in the run folder: a missing file is written with defaults when a
 * host starts, and values from a given file are read section by section. A value below its allowed
 * minimum keeps its default, and a key left out of the file keeps its default too. Each test boots
 * its own server in a fresh folder, so the config values seen are the ones from that boot.
 */
package com.selberio.renegades.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.TestServer;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server config file of the run folder, read when a server starts. */
class RenegadesConfigTest {
    @Test
    void aMissingFileIsWrittenWithTheDefaults(@TempDir Path runDir) throws IOException {
        // No mods and no config file: the start must create the file itself.
        Host.boot(Set.of(), runDir);

        String file = Files.readString(runDir.resolve("serverconfig/renegades-server.toml"));
        // Both checks are in one assertion with the file text as its message, so a failure shows
        // what was written.
        assertTrue(file.contains("[spawns]") && file.contains("spawnIntervalSeconds = 60"), file);
        assertEquals(60, RenegadesConfig.SPAWN_INTERVAL_SECONDS.get());
        // casterVisuals defaults to "auto".
        assertEquals("auto", RenegadesConfig.CASTER_VISUALS.get());
    }

    @Test
    void eachSectionsValuesAreReadAndAValueOutOfRangeKeepsItsDefault(@TempDir Path runDir) {
        // TestServer.boot writes this TOML as the config before starting, so every value below
        // comes from the file.
        TestServer.boot(runDir, """
                [drops]
                weaponDropChance = 0.5
                requirePlayerKill = false
                [strength]
                healthMultiplier = 2.5
                [spawns]
                spawnIntervalSeconds = 5
                maxNearby = 7
                [combat]
                enableNova = false
                [visuals]
                casterVisuals = "builtin"
                [elite]
                fullSetEliteChance = 0.25
                """);

        assertEquals(0.5, RenegadesConfig.WEAPON_DROP_CHANCE.get());
        assertFalse(RenegadesConfig.REQUIRE_PLAYER_KILL.get());
        assertEquals(2.5, RenegadesConfig.HEALTH_MULTIPLIER.get());
        assertEquals(7, RenegadesConfig.MAX_NEARBY.get());
        assertFalse(RenegadesConfig.ENABLE_NOVA.get());
        assertEquals("builtin", RenegadesConfig.CASTER_VISUALS.get());
        assertEquals(0.25, RenegadesConfig.FULL_SET_ELITE_CHANCE.get());
        // 5 is below the minimum of 10, so the value falls back to its default of 60 instead of
        // being clamped to 10.
        assertEquals(60, RenegadesConfig.SPAWN_INTERVAL_SECONDS.get(), "below its minimum of 10");
        // armorDropChance is missing from the file and keeps its default of 1.0.
        assertEquals(1.0, RenegadesConfig.ARMOR_DROP_CHANCE.get(), "not in the file");
    }
}
