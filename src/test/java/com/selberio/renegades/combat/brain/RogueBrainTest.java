/*
 * Follows one rogue fight: it stalks unseen from 12 blocks, slashes, throws knives at a player 8
 * blocks off and is visible again afterwards. Then heavy blows from close up are repeated until
 * one is dodged.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RogueBrainTest {
    @Test
    void theRogueStalksUnseenSlashesThrowsKnivesAndDodgesAHeavyBlow(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn rogue");
        // Starting 12 blocks away keeps the rogue from closing in at once, so the stealth check
        // sees it stalking.
        fight.stepAway(12.0);
        fight.engage();
        fight.tick(1);
        assertTrue(fight.mob.isInvisible(), "stalking in stealth");
        // Up to six rounds of 40 ticks, each ending with the player moved 8 blocks off. The loop
        // stops at the first recorded throwing-knife hit.
        for (int i = 0; i < 6 && !fight.landed.toString().contains("/throwing_knife"); i++) {
            fight.tick(40);
            fight.stepAway(8.0);
        }
        fight.tick(20);
        assertTrue(fight.landed.contains("rogue_slash/rogue"), fight.landed::toString);
        assertTrue(fight.landed.toString().contains("/throwing_knife"), fight.landed::toString);
        assertTrue(!fight.mob.isInvisible());

        boolean dodged = false;
        for (int i = 0; i < 20 && !dodged; i++) {
            fight.stepAway(1.5);
            float health = fight.mob.getHealth();
            // A dodge is a blow that hurt refuses with health unchanged and invulnerableTime at 0.
            // The zero rules out the invulnerability window after an earlier hit, which would also
            // refuse a blow.
            dodged = !fight.mob.hurt(fight.player.damageSources().playerAttack(fight.player), 6.0F)
                    && fight.mob.getHealth() == health && fight.mob.invulnerableTime == 0;
            fight.tick(25);
        }
        assertTrue(dodged);
    }
}
