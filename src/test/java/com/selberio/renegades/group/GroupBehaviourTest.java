/*
 * Checks how renegades that share a group id act together in a live level. One host is booted for
 * the class, and the player is moved to z 200.5. Each test places warriors along the x axis at z
 * 0.5 through the warrior helper, then ticks or hurts them and reads their positions and targets.
 * The level persists between tests, so clear discards every renegade near the origin after each
 * one.
 */
package com.selberio.renegades.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.registry.ModEntityTypes;

import host.Host;

import java.nio.file.Path;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.phys.AABB;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Warriors on open ground; the player stands 200 blocks off, too far to be noticed unless the group is alerted. */
class GroupBehaviourTest {
    static Host host;

    @BeforeAll
    static void boot(@TempDir Path runDir) {
        host = TestServer.boot(runDir, "");
        host.player().moveTo(0.5, 64.0, 200.5, 0.0F, 0.0F);
    }

    @AfterEach
    void clear() {
        // The box reaches 100 blocks each way around the origin, which covers every warrior x used
        // here, from -10.5 to 40.5.
        host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(-100, 0, -100, 100, 320, 100), e -> true)
                .forEach(RenegadeEntity::discard);
    }

    /**
     * A null group leaves the warrior ungrouped. The group id is set before addFreshEntity, so it
     * is already in place when the entity joins the level.
     */
    private static RenegadeEntity warrior(double x, @Nullable UUID group) {
        RenegadeEntity warrior = ModEntityTypes.WARRIOR.get().create(host.level());
        warrior.moveTo(x, 64.0, 0.5, 0.0F, 0.0F);
        warrior.setGroupId(group);
        host.level().addFreshEntity(warrior);
        return warrior;
    }

    @Test
    void aMemberFarFromItsLeaderWalksBackToIt() {
        UUID group = UUID.randomUUID();
        RenegadeEntity first = warrior(0.5, group);
        RenegadeEntity second = warrior(20.5, group);
        // The leader is the member with the smallest id.
        RenegadeEntity leader = first.getUUID().compareTo(second.getUUID()) < 0 ? first : second;
        RenegadeEntity member = leader == first ? second : first;
        // With its AI off, the leader stays put, so only the member's own walk can close the
        // 20-block gap.
        leader.setNoAi(true);

        // Ticks one at a time for at most 200 ticks and stops as soon as the member is within 7
        // blocks.
        for (int i = 0; i < 200 && member.distanceTo(leader) > 7; i++) {
            host.tick(1);
        }
        assertTrue(member.distanceTo(leader) <= 7, "member at " + member.distanceTo(leader));
    }

    @Test
    void aPlayersHitAlertsTheGroupWithinRange() {
        UUID group = UUID.randomUUID();
        RenegadeEntity hit = warrior(0.5, group);
        RenegadeEntity near = warrior(10.5, group);
        RenegadeEntity far = warrior(40.5, group);
        RenegadeEntity stranger = warrior(5.5, UUID.randomUUID());

        // The other warriors are 10, 40 and 5 blocks from the one that is hit. The near member is
        // alerted and the far member is out of range. The stranger is the closest but belongs to
        // another group, so both group and distance must match.
        hit.hurt(host.level().damageSources().playerAttack(host.player()), 1);
        assertEquals(host.player(), near.getTarget());
        assertNull(far.getTarget());
        assertNull(stranger.getTarget());
    }

    @Test
    void aHitFromNoPlayerAlertsNobody() {
        UUID group = UUID.randomUUID();
        RenegadeEntity hit = warrior(0.5, group);
        RenegadeEntity near = warrior(10.5, group);

        // The attacker is a fresh ungrouped warrior at x -10.5, so the damage comes from a mob
        // rather than a player.
        hit.hurt(host.level().damageSources().mobAttack(warrior(-10.5, null)), 1);
        assertNull(near.getTarget());
    }
}
