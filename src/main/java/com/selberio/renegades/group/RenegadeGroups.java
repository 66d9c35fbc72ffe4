package com.selberio.renegades.group;

import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.RenegadeEntity;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers around group handling: getting the group members, deterministically picking the
 * group leader and for aggro warnings.
 */
public final class RenegadeGroups
{
    private RenegadeGroups()
    {
    }

    /** Range within which the group leader is looked for. */
    public static final double GROUP_RANGE = 48.0D;
    /** Range within which group members warn each other upon aggro. */
    public static final double ALERT_RANGE = 32.0D;

    /** All other group members within the given range (may be empty if groupless). */
    public static List<RenegadeEntity> membersNearby(final RenegadeEntity self, final double range)
    {
        final UUID groupId = self.getGroupId();
        if (groupId == null)
        {
            return List.of();
        }
        // The box is only a coarse query; the squared distance check trims it to a sphere of the
        // given range. The caller itself is never included.
        return self.level().getEntitiesOfClass(RenegadeEntity.class,
            self.getBoundingBox().inflate(range),
            other -> other != self && other.isAlive()
                && groupId.equals(other.getGroupId())
                && other.distanceToSqr(self) <= range * range);
    }

    /**
     * The (deterministic) group leader is the group member with the "smallest" UUID - as long
     * as it exists and is within the group range.
     */
    public static RenegadeEntity leaderOf(final RenegadeEntity self)
    {
        // Only members with a smaller UUID than self can win; if none is in range, self is the
        // leader. Members further apart than GROUP_RANGE can therefore see different leaders.
        return membersNearby(self, GROUP_RANGE).stream()
            .filter(other -> other.getUUID().compareTo(self.getUUID()) < 0)
            .min(Comparator.comparing(Entity::getUUID))
            .orElse(self);
    }

    /** Warns all group members within range to attack the same target. */
    public static void alertGroup(final RenegadeEntity attacked, final LivingEntity attacker)
    {
        for (final RenegadeEntity member : membersNearby(attacked, ALERT_RANGE))
        {
            // Members already on this target are skipped, so their target is not set again.
            // canAttack filters out targets they may not fight.
            if (member.getTarget() != attacker && member.canAttack(attacker))
            {
                member.setTarget(attacker);
            }
        }
    }

    /** How many renegades are within the given radius around the position. */
    public static int countRenegades(final Level level, final Vec3 center, final double radius)
    {
        // The box around the center block is slightly larger than the radius; the distance filter
        // makes the count an exact sphere.
        return level.getEntitiesOfClass(RenegadeEntity.class,
            new AABB(BlockPos.containing(center)).inflate(radius),
            entity -> entity.isAlive() && entity.distanceToSqr(center) <= radius * radius).size();
    }

    /**
     * How many more renegades may spawn around there. The cap counts in two locations:
     * once around the spawn location itself and once around the nearest player - whichever
     * circle is more crowded wins.
     */
    public static int remainingCapacity(final Level level, final Vec3 pos)
    {
        final double radius = RenegadesConfig.CAP_RADIUS.get();
        int nearby = countRenegades(level, pos, radius);
        // Nearest player at any distance, creative players included.
        final Player player = level.getNearestPlayer(pos.x, pos.y, pos.z, -1.0D, false);
        if (player != null)
        {
            nearby = Math.max(nearby, countRenegades(level, player.position(), radius));
        }
        // The result may be zero or negative, and callers treat anything <= 0 as full. Example:
        // limit 8, 5 near the spot and 7 near the player gives 1.
        return RenegadesConfig.MAX_NEARBY.get() - nearby;
    }
}
