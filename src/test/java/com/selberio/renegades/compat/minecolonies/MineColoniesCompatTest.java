/*
 * Boots a host with MineColonies and a config that makes the spawner try every 10 seconds with
 * certain success. It places a colony large enough to cover every spot tried around the player,
 * then runs the server for a while. Spawn statistics must show that every attempt fell inside the
 * colony and that no renegade exists.
 */
package com.selberio.renegades.compat.minecolonies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.core.colony.ColonyManager;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.group.SpawnStats;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MineColoniesCompatTest {
    @Test
    void noRenegadeSpawnsNaturallyInsideAColony(@TempDir Path runDir) throws IOException {
        // The config file must be in place before boot, because the server reads it at start.
        Files.createDirectories(runDir.resolve("serverconfig"));
        Files.writeString(runDir.resolve("serverconfig/renegades-server.toml"),
                "[spawns]\nspawnIntervalSeconds = 10\nspawnChance = 1.0\n");
        Host host = Host.boot(Set.of("minecolonies"), runDir);
        // As the launcher does for --colony 0,0,128: the colony covers every spot the spawner tries around the player.
        ColonyManager.INSTANCE.createColony(host.level(), new BlockPos(0, 64, 0), 128);

        // 1000 ticks at 20 ticks a second are 50 seconds, about five 10-second spawn cycles, which
        // is why at least 4 attempts are expected below.
        host.tick(1000);

        // The snapshot takes the current server tick count.
        SpawnStats.Snapshot stats = SpawnStats.snapshot(host.server().getTickCount());
        // stats::toString is passed as a supplier, so the statistics are only formatted when an
        // assertion fails.
        assertTrue(stats.attempts() >= 4, stats::toString);
        // Every attempt must have been refused as inside the colony, so attempts and inColony are
        // equal.
        assertEquals(stats.attempts(), stats.inColony(), stats::toString);
        assertTrue(host.level().getAllEntities().stream().noneMatch(RenegadeEntity.class::isInstance));
    }
}
