/*
 * Checks the paladin's kit: a swing up close, a leap at a player far away, and a brace. braced
 * strikes the paladin until its brain reports bracing. One test then checks that a shield brace
 * turns a blow away completely until an axe breaks it. The other removes the offhand shield and
 * checks that the brace halves a blow before armour.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaladinBrainTest {
    /** Heavy blows from up close every 25 ticks until the paladin braces. */
    private static PaladinBrain braced(Fight fight) {
        PaladinBrain brain = (PaladinBrain) fight.brain;
        // Up to 40 rounds: 25 ticks, the player set 1.5 blocks off, then a 6-damage player blow.
        // The loop stops as soon as the brace starts.
        for (int i = 0; i < 40 && !brain.isBracing(); i++) {
            fight.tick(25);
            fight.stepAway(1.5);
            fight.mob.hurt(fight.player.damageSources().playerAttack(fight.player), 6.0F);
        }
        assertTrue(brain.isBracing());
        fight.tick(11);
        return brain;
    }

    @Test
    void thePaladinSwingsAndLeapsAtADistantPlayer(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn paladin");
        fight.engage();
        // 60 ticks near the paladin give it time to swing. The player then stands 8 blocks off for
        // 80 ticks so that a leap is needed to reach him.
        fight.tick(60);
        fight.stepAway(8.0);
        fight.tick(80);
        assertTrue(fight.landed.contains("paladin_swing/paladin"), fight.landed::toString);
        assertTrue(fight.landed.contains("paladin_leap/paladin"), fight.landed::toString);
    }

    @Test
    void itsShieldBraceBlocksUntilAnAxeDisablesIt(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn paladin");
        PaladinBrain brain = braced(fight);
        assertTrue(brain.isShieldBrace() && fight.mob.isBlocking());
        float health = fight.mob.getHealth();
        fight.stepAway(1.5);
        // hurt returning false with health unchanged means the shielded brace stopped the whole
        // blow.
        assertFalse(fight.mob.hurt(fight.player.damageSources().playerAttack(fight.player), 6.0F));
        assertEquals(health, fight.mob.getHealth());

        // The same blow, now with an axe given to the player, must end both the brace and the item
        // use, which is what happens when a shield is disabled.
        fight.host.run("give iron_axe");
        fight.mob.hurt(fight.player.damageSources().playerAttack(fight.player), 6.0F);
        assertFalse(brain.isBracing() || fight.mob.isUsingItem());
    }

    @Test
    void withoutAShieldTheBraceHalvesABlow(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn paladin");
        // With the offhand emptied there is no shield, so isShieldBrace is false and the brace
        // takes the halving path.
        fight.mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        PaladinBrain brain = braced(fight);
        assertFalse(brain.isShieldBrace());
        float health = fight.mob.getHealth();
        fight.mob.hurt(fight.player.damageSources().playerAttack(fight.player), 6.0F);
        // Worked: a 6-damage blow is halved to 3, then armour applies, so the expected health is
        // the previous health minus throughArmour(3).
        assertEquals(health - fight.throughArmour(3.0F), fight.mob.getHealth());
    }
}
