/*
 * Starts a fresh server for every test and spawns a warrior near the player. The warrior's AI is
 * turned off and its target is set to the player. An ActionRunner is then driven by hand one tick
 * at a time. Each hook logs the value of tick, which run increments before every runner.tick. This
 * lets the tests assert the exact tick on which each phase hook fires.
 */
package com.selberio.renegades.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.entity.RenegadeEntity;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionRunnerTest {
    private ServerPlayer player;
    private ActionRunner runner;
    private final List<String> log = new ArrayList<>();
    /**
     * Starts at 0, so hooks called inside start log tick 0.
     */
    private int tick;

    @BeforeEach
    void boot(@TempDir Path runDir) {
        Host host = Host.boot(Set.of(), runDir);
        player = host.player();
        host.run("renegades spawn warrior");
        // Takes the first renegade within 4 blocks of the player. getFirst throws if the spawn
        // command placed none there.
        RenegadeEntity warrior = host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(player.blockPosition()).inflate(4.0), e -> true).getFirst();
        warrior.setNoAi(true);
        warrior.setTarget(player);
        runner = new ActionRunner(warrior, new GroundLocomotion(warrior));
    }

    private CombatAction.Builder logged() {
        // With timing 2, 3, 2, the expected trace is: start at tick 0, active from tick 2 through
        // 4, recovery starting at tick 5, and finish at tick 7.
        return CombatAction.builder("probe").timing(2, 3, 2)
                .onStart(ctx -> log.add("start " + tick))
                .onActiveStart(ctx -> log.add("active " + tick))
                .onActiveTick(ctx -> log.add("active tick " + tick))
                .onRecoveryStart(ctx -> log.add("recovery " + tick))
                .onFinish(ctx -> log.add("finish " + tick));
    }

    private void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick++;
            runner.tick();
        }
    }

    @Test
    void theHooksRunAtThePhaseStartsAndTheActiveTickHookNotOnTheFirstActiveTick() {
        runner.start(logged().build());
        // Eight ticks cover the whole action plus one idle tick, so nothing new is logged after
        // the finish.
        run(8);
        assertEquals(List.of("start 0", "active 2", "active tick 3", "active tick 4", "recovery 5", "finish 7"), log);
        assertFalse(runner.isBusy());
    }

    @Test
    void aCancelledActionStillFinishes() {
        runner.start(logged().build());
        // Cancelling right after tick 3 logs finish at tick 3 with no recovery, and the runner is
        // idle at once.
        run(3);
        runner.cancel();
        assertEquals(List.of("start 0", "active 2", "active tick 3", "finish 3"), log);
        assertFalse(runner.isBusy());
    }

    @Test
    void aVolumeStrikesEachVictimOnceAnAction() {
        // The player stands inside the swing through all its active ticks and is hittable again each tick.
        runner.start(logged().volume(AttackVolume.sweep(SwingPath.rightToLeft(180.0f), 3.0, 2.4))
                .onActiveTick(ctx -> player.invulnerableTime = 0)
                .onHit((ctx, victim, dealt) -> log.add("hit " + tick)).build());
        run(8);
        assertEquals(1, log.stream().filter(line -> line.startsWith("hit")).count(), log::toString);
    }
}
