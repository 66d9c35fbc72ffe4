/*
 * Checks the warrior: it lands only its slash on the player, and it parries blows unless the
 * config turns parry off. parriedOnce strikes it from close up every 25 ticks and recognises a
 * parry by the exact health it loses.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WarriorBrainTest {
    /** The player strikes the warrior up close every 25 ticks; true when some blow was parried (halved, then armour). */
    private static boolean parriedOnce(Fight fight) {
        for (int i = 0; i < 40; i++) {
            fight.stepAway(1.5);
            float health = fight.mob.getHealth();
            fight.mob.hurt(fight.player.damageSources().playerAttack(fight.player), 2.0F);
            // Worked: a parried 2-damage blow is halved to 1, then armour applies, so a parry
            // costs exactly throughArmour(1.0). An unparried blow costs throughArmour(2.0).
            if (fight.mob.getHealth() == health - fight.throughArmour(1.0F)) {
                return true;
            }
            fight.tick(25);
        }
        return false;
    }

    @Test
    void theWarriorSlashesThePlayerAndParriesHisBlows(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn warrior");
        fight.engage();
        fight.tick(100);
        // In 100 ticks, the only distinct hit on the player must be the warrior's slash dealt
        // directly by the warrior.
        assertEquals("[warrior_slash/warrior]", fight.landed.toString());
        assertTrue(parriedOnce(fight));
    }

    @Test
    void withParryOffNoBlowIsParried(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn warrior", "enableParry = false");
        // Lets 20 ticks pass before the strikes begin.
        fight.tick(20);
        assertFalse(parriedOnce(fight));
    }
}
