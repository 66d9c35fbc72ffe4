/*
 * Checks that a renegade's cooldown after starting an action shrinks when other renegades stand
 * near it, by no more than a quarter, and stays the same when the server config turns group
 * scaling off. aloneAndInAGroup takes both readings on one Fight, alone first and then after three
 * rogues are summoned. It reseeds the mob's random before each start, so any random part of the
 * cooldown draws the same value both times. The two tests then compare the pair.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.entity.RenegadeEntity;

import java.nio.file.Path;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CooldownScalingTest {
    /**
     * A 100-tick cooldown under the id "probe", which aloneAndInAGroup reads back by that id after
     * each start.
     */
    private static final CombatAction PROBE = CombatAction.builder("probe").cooldown(100).build();

    /** The cooldown a plain start gives, fighting alone and then with three renegades near, on the same random draw. */
    private static int[] aloneAndInAGroup(Fight fight) {
        fight.mob.setNoAi(true);
        fight.mob.setTarget(fight.player);
        int[] cooldowns = new int[2];
        for (int i = 0; i < 2; i++) {
            // Cancelling clears what the first round left running, and seed 7 makes both rounds
            // draw the same randoms, so only the nearby group differs between the two reads.
            fight.brain.actions.cancel();
            fight.mob.getRandom().setSeed(7L);
            fight.brain.startAction(PROBE);
            cooldowns[i] = fight.brain.cooldowns.remaining("probe");
            // Rogues are summoned only after the first read (i == 0), so the second read sees the
            // mob plus three.
            for (int j = 0; j < 3 && i == 0; j++) {
                fight.host.run("summon renegades:rogue");
            }
        }
        // Four means the mob and the three rogues all landed within 4 blocks of it, so the second
        // read really was taken in a group.
        assertEquals(4, fight.host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(fight.mob.blockPosition()).inflate(4.0), e -> true).size());
        return cooldowns;
    }

    @Test
    void renegadesFightingTogetherCutTheirCooldownsByAtMostAQuarter(@TempDir Path runDir) throws Exception {
        int[] cooldowns = aloneAndInAGroup(new Fight(runDir, "renegades spawn warrior"));
        // For example, a solo cooldown of 100 allows a group cooldown of 75 to 99; 100 or 74
        // fails.
        assertTrue(cooldowns[1] < cooldowns[0] && cooldowns[1] >= Math.ceil(cooldowns[0] * 0.75), () -> cooldowns[0] + " " + cooldowns[1]);
    }

    @Test
    void withGroupScalingOffTheGroupChangesNothing(@TempDir Path runDir) throws Exception {
        int[] cooldowns = aloneAndInAGroup(new Fight(runDir, "renegades spawn warrior", "cooldownGroupScaling = false"));
        assertEquals(cooldowns[0], cooldowns[1]);
    }
}
