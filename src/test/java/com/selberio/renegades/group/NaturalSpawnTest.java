/*
 * Runs the natural spawn timer on a fresh host for each test, because each test boots with its own
 * config text and chance. A test loads a single spawn group and ticks the server through whole
 * intervals. It then reads the renegades within 200 blocks along with the SpawnStats counters,
 * which record how each attempt ended: attempts, leaders, members, capped, noBiome, noPosition and
 * failedChance.
 */
package com.selberio.renegades.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The spawn timer with an interval of 10 s (200 ticks), spawns 20 to 24 blocks out on the surface, at most 3 nearby. */
class NaturalSpawnTest {
    /**
     * At 20 ticks a second, 200 ticks is the configured 10-second interval.
     */
    private static final int INTERVAL = 200;

    private Host host;

    private void boot(Path runDir, double chance) {
        // spawnChance is the roll made on each attempt: 1.0 always passes and 0.0 always fails.
        host = TestServer.boot(runDir, "[spawns]\nspawnIntervalSeconds = 10\nspawnChance = " + chance
                + "\nminDistance = 20\nmaxDistance = 24\nallowUnderground = false\nmaxNearby = 3\n");
        // Renegades leave a creative player alone, so nothing fights while the timer runs.
        host.player().setGameMode(GameType.CREATIVE);
    }

    /** Loads only this spawn group. */
    private static void onlyGroup(String json) {
        // Replaces all loaded groups with the one under id test:group, so the timer has only that
        // group to pick.
        new SpawnGroupLoader().apply(TestServer.dataFiles("test:group", json), null, InactiveProfiler.INSTANCE);
    }

    private List<RenegadeEntity> renegades() {
        return host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(-200, 0, -200, 200, 320, 200), e -> true);
    }

    private SpawnStats.Snapshot stats() {
        return SpawnStats.snapshot(host.server().getTickCount());
    }

    @Test
    void eachIntervalAnAttemptSpawnsALeaderInRangeWhoseMembersFollowNextTick(@TempDir Path runDir) {
        boot(runDir, 1.0);
        onlyGroup("{'leader':'renegades:priest','members':[{'entity':'renegades:warrior','min':2,'max':2}]}");

        // Ticks until the first attempt is counted, for at most one interval, so the test does not
        // depend on where in the interval the timer starts.
        for (int i = 0; i < INTERVAL && stats().attempts() == 0; i++) {
            host.tick(1);
        }
        RenegadeEntity leader = renegades().getFirst();
        assertEquals(ModEntityTypes.PRIEST.get(), leader.getType());
        double distance = Math.hypot(leader.getX() - host.player().getX(), leader.getZ() - host.player().getZ());
        // Allows one block of slack on each side of the configured 20 to 24.
        assertTrue(distance >= 19 && distance <= 25, "leader at " + distance);
        // allowUnderground is false, so the leader must stand at the surface height the test
        // expects.
        assertEquals(64, leader.getBlockY(), "on the surface");

        // Members follow one tick after the leader, so they are counted only after this extra
        // tick.
        host.tick(1);
        List<RenegadeEntity> spawned = renegades();
        assertEquals(2, spawned.stream().filter(e -> e.getType() == ModEntityTypes.WARRIOR.get()).count());
        UUID group = leader.getGroupId();
        assertNotNull(group);
        // Every renegade found, the leader included, carries the leader's group id.
        assertEquals(Set.of(group), Set.copyOf(spawned.stream().map(RenegadeEntity::getGroupId).toList()));
        SpawnStats.Snapshot stats = stats();
        assertEquals(1, stats.leaders());
        assertEquals(2, stats.members());
        // The attempt came k ticks in. After 1 + 198 more ticks the clock is one tick short of the
        // next interval, so a second attempt here would mean the timer fired early.
        host.tick(INTERVAL - 2);
        assertEquals(1, stats().attempts(), "one attempt an interval");
    }

    @Test
    void theCapCutsTheMembersAndRefusesTheNextAttempt(@TempDir Path runDir) {
        boot(runDir, 1.0);
        onlyGroup("{'leader':'renegades:priest','members':[{'entity':'renegades:warrior','min':4,'max':4}]}");

        // The first interval holds the attempt, and the extra tick lets the members follow. Four
        // warriors are asked for, but with maxNearby 3 only the leader and 2 members are placed.
        host.tick(INTERVAL + 1);
        assertEquals(3, renegades().size());
        assertEquals(2, stats().members());

        // In the next interval 3 renegades are already nearby, so the attempt is counted but
        // refused as capped, and nothing new appears.
        host.tick(INTERVAL);
        assertEquals(3, renegades().size());
        assertEquals(2, stats().attempts());
        assertEquals(1, stats().capped());
    }

    @Test
    void aGroupWhoseLeaderHasNoSpawnBiomeIsNotPlaced(@TempDir Path runDir) {
        boot(runDir, 1.0);
        // The leader id is accepted, but the attempt fails at the biome check for lack of a spawn
        // biome and never reaches the position search.
        onlyGroup("{'leader':'minecraft:arrow'}");

        host.tick(INTERVAL);
        assertEquals(1, stats().noBiome());
        assertEquals(0, stats().noPosition());
    }

    @Test
    void aFailedChanceRollSpawnsNothing(@TempDir Path runDir) {
        // With chance 0 every roll fails, which is counted as failedChance.
        boot(runDir, 0.0);

        host.tick(INTERVAL);
        assertEquals(1, stats().failedChance());
        assertEquals(List.of(), renegades());
    }

    @Test
    void noAttemptForASpectatorWithoutMobSpawningOrOnPeaceful(@TempDir Path runDir) {
        // Each of the three intervals has one blocker: spectator mode, doMobSpawning off, then
        // peaceful. Each blocker is undone before the next is set, so only one applies at a time,
        // and none of them may even count an attempt.
        boot(runDir, 1.0);
        host.player().setGameMode(GameType.SPECTATOR);
        host.tick(INTERVAL);
        host.player().setGameMode(GameType.SURVIVAL);
        host.level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, host.server());
        host.tick(INTERVAL);
        host.level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(true, host.server());
        host.level().setDifficulty(Difficulty.PEACEFUL);
        host.tick(INTERVAL);

        assertEquals(0, stats().attempts());
        assertEquals(List.of(), renegades());
    }
}
