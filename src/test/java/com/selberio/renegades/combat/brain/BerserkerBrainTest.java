/*
 * Fights a berserker with the berserker_rpg mod loaded. The first test checks that its four
 * abilities land and that near-fatal damage triggers rage and the second wind. The second test
 * checks that the second wind also fires with no target in range.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.entity.BerserkerRenegade;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BerserkerBrainTest {
    @Test
    void theBerserkerStrikesApprehendsLeapsRagesAndGetsItsSecondWind(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(Set.of("berserker_rpg"), runDir, "renegades spawn berserker");
        BerserkerRenegade berserker = (BerserkerRenegade) fight.mob;
        // Entries have the form ability/attacker, as recorded in fight.landed.
        List<String> abilities = List.of("berserker_swing/berserker", "berserker_bloody_strike/berserker",
                "berserker_apprehend/berserker", "berserker_guillotine/berserker");
        fight.engage();
        // Up to 10 rounds of 60 ticks, a 7-block step away, and another 60 ticks. The step gives
        // the gap-closing abilities a reason to fire.
        for (int i = 0; i < 10 && !fight.landed.containsAll(abilities); i++) {
            fight.tick(60);
            fight.stepAway(7.0);
            fight.tick(60);
        }
        assertTrue(fight.landed.containsAll(abilities), fight.landed::toString);
        // Armour (its gear is drawn at random) and its damage_taken soften the blow, so it is all but the last point.
        berserker.hurt(fight.player.damageSources().playerAttack(fight.player), berserker.getHealth() - 1.0F);
        fight.tick(2);
        // Rage above 0.5, the second wind spent and the blood_reckoning effect must all hold after
        // two ticks.
        assertTrue(berserker.rage() > 0.5F && berserker.isSecondWindUsed()
                && berserker.hasEffect(BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse("berserker_rpg:blood_reckoning")).orElseThrow()));
    }

    @Test
    void theSecondWindComesWithNoTargetToo(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(Set.of("berserker_rpg"), runDir, "renegades spawn berserker");
        BerserkerRenegade berserker = (BerserkerRenegade) fight.mob;
        // Moving the player 300 blocks away leaves the berserker with no target. The generic
        // damage source that follows also names no attacker.
        fight.host.run("tp 300 64 0");
        berserker.hurt(berserker.damageSources().generic(), berserker.getHealth() - 1.0F);
        fight.tick(2);
        assertTrue(berserker.getTarget() == null && berserker.isSecondWindUsed());
    }
}
