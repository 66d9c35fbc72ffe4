/*
 * Checks the strength multipliers applied at spawn and whether far-away renegades despawn.
 * Warriors are spawned 200 blocks from the player, beyond the monster despawn distance. After one
 * tick, a command spawn must stay when natural spawns are persistent, a spawner spawn must be
 * removed, and with persistence off a command spawn must be removed too. Each test boots its own
 * server with its own config.
 */
package com.selberio.renegades.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StrengthAndPersistenceTest {
    /**
     * Set by each test's own boot.
     */
    private Host host;

    /** A warrior spawned 200 blocks from the player, beyond the monsters' despawn distance of 128. */
    private RenegadeEntity farWarrior(MobSpawnType spawnType) {
        // Spawns with no item stack and no player, so only the spawn type decides how the warrior
        // is treated.
        return ModEntityTypes.WARRIOR.get().spawn(host.level(), null, null, new BlockPos(200, 64, 0), spawnType, false, false);
    }

    @Test
    void spawnsAreStrengthenedAndKeptFarFromPlayersExceptSpawnerMobs(@TempDir Path runDir) {
        // Health is doubled and damage is multiplied by 1.5 for spawned renegades.
        host = TestServer.boot(runDir, "[strength]\nhealthMultiplier = 2.0\ndamageMultiplier = 1.5\n");
        RenegadeEntity warrior = farWarrior(MobSpawnType.COMMAND);
        RenegadeEntity fromSpawner = farWarrior(MobSpawnType.SPAWNER);
        // 120 is the default 60 doubled, and current health matches the raised maximum.
        assertEquals(120.0, warrior.getMaxHealth());
        assertEquals(120.0, warrior.getHealth());
        // 9.0 is a base damage of 6.0 times 1.5.
        assertEquals(9.0, warrior.getAttributeBaseValue(Attributes.ATTACK_DAMAGE));

        // One tick runs the despawn check on both warriors.
        host.tick(1);
        assertTrue(warrior.isAlive() && !warrior.isRemoved());
        // The spawner spawn is removed despite being just as far from the player as the kept
        // warrior.
        assertTrue(fromSpawner.isRemoved());
    }

    @Test
    void withoutPersistenceFarSpawnsDespawn(@TempDir Path runDir) {
        // spawnChance 0.0 stops natural spawns during the test, and persistence is turned off.
        host = TestServer.boot(runDir, "[spawns]\nspawnChance = 0.0\npersistentNaturalSpawns = false\n");
        RenegadeEntity warrior = farWarrior(MobSpawnType.COMMAND);
        // 60 with the default strength, since this config sets no multiplier.
        assertEquals(60.0, warrior.getMaxHealth());

        host.tick(1);
        // Without persistence, a command spawn 200 blocks away is removed on the first tick.
        assertTrue(warrior.isRemoved());
    }
}
