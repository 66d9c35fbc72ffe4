/*
 * Checks that an arrow shot by an archer renegade passes through an allied warrior and still hits
 * the player behind it. The player, archer and warrior are lined up along z, an arrow owned by the
 * archer is shot straight along +z, and after a few ticks the ally must be unhurt while the player
 * has lost health.
 */
package com.selberio.renegades.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenegadeProjectilesTest {
    /**
     * Returns the first entity of the type in a small box around x 0, height 63 to 66 and z ± 1;
     * getFirst throws if none is there.
     */
    private static <T extends LivingEntity> T at(ServerLevel level, Class<T> type, double z) {
        return level.getEntitiesOfClass(type, new AABB(-1, 63, z - 1, 1, 66, z + 1), e -> true).getFirst();
    }

    @Test
    void aRenegadesArrowPassesThroughItsAllyAndHitsThePlayerBehind(@TempDir Path runDir) {
        // Boots the host with these mods loaded.
        Host host = Host.boot(Set.of("elemental_wizards_rpg", "berserker_rpg", "bards_rpg", "forcemaster_rpg"), runDir);
        // The player stands at z 12.5, behind the warrior at z 5.5, which stands in front of the
        // archer at z 0.5, all on one line.
        host.run("tp 0.5 64 12.5");
        host.run("summon renegades:archer 0.5 64 0.5");
        host.run("summon renegades:warrior 0.5 64 5.5");
        // One tick lets the summoned mobs settle into the level before they are looked up.
        host.tick(1);
        ServerLevel level = host.level();
        ArcherRenegade archer = at(level, ArcherRenegade.class, 0.5);
        WarriorRenegade ally = at(level, WarriorRenegade.class, 5.5);
        // The player's health before the shot, so the last assertion can see any damage.
        float player = host.player().getHealth();
        // The archer is the arrow's owner, which is what links it to the warrior as an ally.
        Arrow arrow = new Arrow(level, archer, new ItemStack(Items.ARROW), null);
        // Placed one block in front of the archer, at a height where it can hit the warrior and
        // the player.
        arrow.setPos(0.5, 65.2, 1.5);
        // Shot straight along +z at speed 2.0 with no spread.
        arrow.shoot(0.0, 0.0, 1.0, 2.0F, 0.0F);
        level.addFreshEntity(arrow);
        // Eight ticks at about 2 blocks per tick carry the arrow past the ally at 4 blocks away
        // and to the player at 11 blocks away.
        host.tick(8);
        // Still at full health, so the arrow did not hurt its ally.
        assertEquals(ally.getMaxHealth(), ally.getHealth());
        assertTrue(host.player().getHealth() < player);
    }
}
