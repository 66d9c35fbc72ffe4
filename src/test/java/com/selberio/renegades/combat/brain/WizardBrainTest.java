/*
 * Checks the wizard over 200 ticks: a nova at the close player plus bolt hits, and only bolt hits
 * when the nova is turned off in the config. The shared fight helper puts out the player's fire
 * after every tick.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WizardBrainTest {
    /** Fights 200 ticks; the player's burning is put out each tick, so only the spells' hits are recorded. */
    private static Fight fight(Path runDir, String... config) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn wizard", config);
        for (int i = 0; i < 200; i++) {
            fight.tick(1);
            // Burning hurts the player after a fire hit. Clearing it each tick keeps those ticks
            // out of landed, so only spell hits are recorded.
            fight.player.clearFire();
        }
        return fight;
    }

    @Test
    void theWizardBlastsANovaAtThePlayerCloseByThenHitsHimWithItsBolts(@TempDir Path runDir) throws Exception {
        Fight fight = fight(runDir);
        assertTrue(fight.landed.contains("wizard_nova/wizard"), fight.landed.toString());
        assertTrue(fight.landed.stream().anyMatch(hit -> hit.endsWith("/magic_projectile")), fight.landed.toString());
    }

    @Test
    void withNovaOffNoNovaIsCast(@TempDir Path runDir) throws Exception {
        Fight fight = fight(runDir, "enableNova = false");
        // No nova entry, but bolts must still land, so the wizard did fight.
        assertFalse(fight.landed.stream().anyMatch(hit -> hit.startsWith("wizard_nova/")), fight.landed.toString());
        assertTrue(fight.landed.stream().anyMatch(hit -> hit.endsWith("/magic_projectile")), fight.landed.toString());
    }
}
