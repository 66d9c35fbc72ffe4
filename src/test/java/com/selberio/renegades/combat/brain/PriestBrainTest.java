/*
 * Checks the priest's healing and its solo fight. allyHealthAfterTheFight sets a wounded warrior
 * beside a priest and reads the warrior's health after 100 ticks under a given config. The tests
 * use it with the default settings, with a healing multiplier and with healing off. The last test
 * wounds a lone priest and expects it to heal itself and hit the player with a magic projectile.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.entity.WarriorRenegade;

import java.nio.file.Path;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PriestBrainTest {
    /** A priest beside a warrior ally that the player cut to 20 of 60; the ally's health 100 ticks later. */
    private static float allyHealthAfterTheFight(Path runDir, String... config) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn priest", config);
        fight.host.run("renegades spawn warrior");
        fight.host.tick(1);
        LivingEntity ally = fight.host.level().getEntitiesOfClass(WarriorRenegade.class, new AABB(fight.mob.blockPosition()).inflate(4.0),
                e -> true).getFirst();
        // The hurt call makes the player the ally's attacker, and setHealth then fixes the
        // starting point at exactly 20, whatever armour took off the 40.
        ally.hurt(fight.player.damageSources().playerAttack(fight.player), 40.0F);
        ally.setHealth(20.0F);
        fight.tick(100);
        return ally.getHealth();
    }

    @Test
    void thePriestHealsItsWoundedAllyAndTheMultiplierScalesTheHeal(@TempDir Path plain, @TempDir Path scaled) throws Exception {
        // Worked: by default the heal takes 20 to 27.5, a gain of 7.5. With 1.5 the gain is 7.5 ×
        // 1.5 = 11.25, which gives 31.25.
        assertEquals(27.5F, allyHealthAfterTheFight(plain), 0.01F);
        assertEquals(31.25F, allyHealthAfterTheFight(scaled, "healingMultiplier = 1.5"), 0.01F);
    }

    @Test
    void withPriestHealingOffTheAllyIsNotHealed(@TempDir Path runDir) throws Exception {
        // With healing off, the ally's health is still exactly 20 after the 100 ticks.
        assertEquals(20.0F, allyHealthAfterTheFight(runDir, "enablePriestHealing = false"), 0.01F);
    }

    @Test
    void aPriestAloneHealsItselfAndStrikesThePlayerWithHolyBolts(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn priest");
        fight.tick(1);
        // A 30-damage blow leaves the priest at 10 or less, so health above 10 after 200 ticks
        // means it healed itself.
        fight.mob.hurt(fight.player.damageSources().playerAttack(fight.player), 30.0F);
        fight.tick(200);
        assertTrue(fight.mob.getHealth() > 10.0F, "health " + fight.mob.getHealth());
        // Both prefixes are accepted because a bolt may land after its action has ended, and Fight
        // then records the hit as "none".
        assertTrue(fight.landed.contains("none/magic_projectile") || fight.landed.contains("priest_holy_bolt/magic_projectile"),
                fight.landed.toString());
    }
}
