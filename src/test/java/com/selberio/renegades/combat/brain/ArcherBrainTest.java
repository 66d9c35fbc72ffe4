/*
 * Uses a Fight harness around a spawned archer to check its trap, bow and crossbow shots, and to
 * check that it holds fire when an ally stands in the way. The tests loop with bounded tick counts
 * and stop early once the expected entries show up in fight.landed. Each loop bound is the most a
 * random outcome is given before the assertion fails.
 */
package com.selberio.renegades.combat.brain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.entity.ArcherTrap;
import com.selberio.renegades.entity.RenegadeEntity;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArcherBrainTest {
    /** Every arrow seen so far; one that hits is discarded at once, so they are gathered tick by tick. */
    private static void gatherArrows(Fight fight, Set<AbstractArrow> seen) {
        // Looks within 40 blocks of the archer. Because the set keeps arrows already removed from
        // the world, the count only ever grows.
        seen.addAll(fight.host.level().getEntitiesOfClass(AbstractArrow.class, new AABB(fight.mob.blockPosition()).inflate(40.0), e -> true));
    }

    @Test
    void theArcherTrapsAClosePlayerAndShootsWithBowAndCrossbow(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn archer");
        fight.mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        fight.engage();
        // The player walks onto the trap once it is armed.
        for (int i = 0; i < 100 && !fight.landed.contains("none/archer_trap"); i++) {
            fight.tick(1);
            for (ArcherTrap trap : fight.host.level().getEntitiesOfClass(ArcherTrap.class, new AABB(fight.mob.blockPosition()).inflate(20.0), ArcherTrap::isArmed)) {
                fight.host.run(String.format(Locale.ROOT, "tp %.2f %.2f %.2f", trap.getX(), trap.getY(), trap.getZ()));
            }
        }
        // Arrows spread at random (most on easy), so the archer shoots until one lands.
        for (int i = 0; i < 600 && !fight.landed.contains("none/arrow"); i++) {
            fight.tick(1);
        }
        assertTrue(fight.landed.contains("none/archer_trap"), fight.landed::toString);
        assertTrue(fight.landed.contains("none/arrow"), fight.landed::toString);

        // Cleared so that only crossbow shots can satisfy the last assertion.
        fight.landed.clear();
        fight.mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
        // Up to 20 rounds, each stepping 10 blocks away and then waiting 60 ticks, for a crossbow
        // bolt to land.
        for (int i = 0; i < 20 && fight.landed.isEmpty(); i++) {
            fight.stepAway(10.0);
            fight.tick(60);
        }
        assertTrue(fight.landed.contains("none/arrow"), fight.landed::toString);
    }

    @Test
    void itHoldsFireWhileAnAllyStandsInTheWay(@TempDir Path runDir) throws Exception {
        Fight fight = new Fight(runDir, "renegades spawn archer", "enableTraps = false");
        fight.stepAway(10.0);
        fight.engage();
        // The paladin is summoned 5 blocks along x from the archer and found by the search below
        // as the first other renegade within 30 blocks.
        fight.host.run(String.format(Locale.ROOT, "summon renegades:paladin %.2f %.2f %.2f",
                fight.mob.getX() + 5.0, fight.mob.getY(), fight.mob.getZ()));
        RenegadeEntity ally = fight.host.level().getEntitiesOfClass(RenegadeEntity.class,
                new AABB(fight.mob.blockPosition()).inflate(30.0), e -> e != fight.mob).getFirst();
        // The ally is frozen so that only the explicit move each tick places it.
        ally.setNoAi(true);
        fight.mob.setNoAi(false);
        Set<AbstractArrow> arrows = new HashSet<>();
        gatherArrows(fight, arrows);
        int before = arrows.size();
        for (int i = 0; i < 60; i++) {
            fight.tick(1);
            // Every tick the ally is put at the midpoint between archer and player, so it always
            // blocks the line of fire.
            ally.moveTo(fight.mob.position().add(fight.player.position()).scale(0.5));
            gatherArrows(fight, arrows);
        }
        // Not a single new arrow was seen in those 60 ticks.
        assertEquals(before, arrows.size());
        ally.discard();
        for (int i = 0; i < 40; i++) {
            fight.tick(1);
            gatherArrows(fight, arrows);
        }
        // Once the ally is gone, the archer has 40 ticks to loose at least one arrow.
        assertTrue(arrows.size() > before);
    }
}
