package com.selberio.renegades.group;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.compat.minecolonies.MineColoniesCompat;
import com.selberio.renegades.entity.RenegadeEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Spawns the escort members of a {@link SpawnGroupTemplate} around an already spawned leader.
 * Unlike {@link RenegadeSpawner} this does not consult the biomes - once the leader exists,
 * its group is his.
 */
public final class GroupSpawner
{
    /**
     * Members are placed within 4 blocks horizontally and 3 vertically of the leader's block. Each
     * search covers a 9x9 square and 7 heights.
     */
    private static final int HORIZONTAL_RANGE = 4;
    private static final int VERTICAL_RANGE = 3;
    private static final int ATTEMPTS_PER_MEMBER = 12;

    private GroupSpawner()
    {
    }

    /**
     * @param natural true if called from the natural spawn timer - then members inside a
     *                MineColonies colony are not spawned either.
     * @return the number of members actually spawned (max. up to the global spawn limit)
     */
    public static int spawnMembers(final RenegadeEntity leader, final SpawnGroupTemplate template, final boolean natural)
    {
        if (!(leader.level() instanceof ServerLevel serverLevel))
        {
            return 0;
        }
        final RandomSource random = leader.getRandom();
        // Capacity is measured once up front and then counted down per spawned member. Zero or a
        // negative value means no member spawns at all.
        int capacity = RenegadeGroups.remainingCapacity(serverLevel, leader.position());
        // Reusing an existing group ID adds the new members to the leader's current group instead
        // of starting another one.
        final UUID groupId = leader.getGroupId() != null ? leader.getGroupId() : UUID.randomUUID();
        int spawned = 0;
        for (final SpawnGroupTemplate.Member member : template.members())
        {
            // The range is inclusive: min 1, max 3 gives nextInt(3), so 1 to 3 members. This
            // relies on the loader's 0 <= min <= max.
            final int count = member.min() + random.nextInt(member.max() - member.min() + 1);
            // Once capacity runs out, every remaining member entry also stops at its first
            // iteration.
            for (int i = 0; i < count && capacity > 0; i++)
            {
                if (spawnMember(serverLevel, leader, member.entity(), groupId, random, natural))
                {
                    spawned++;
                    capacity--;
                }
            }
        }
        if (spawned > 0)
        {
            // The leader only gets the group ID if at least one member was spawned.
            leader.setGroupId(groupId);
        }
        Renegades.LOGGER.debug("Spawn group {} at {}: {} member(s) spawned", template.id(), leader.blockPosition(), spawned);
        return spawned;
    }

    private static boolean spawnMember(final ServerLevel level, final RenegadeEntity leader, final EntityType<?> type,
        final UUID groupId, final RandomSource random, final boolean natural)
    {
        final BlockPos pos = findPosition(level, type, leader.blockPosition(), random);
        if (pos == null)
        {
            return false;
        }
        // Natural group spawns must not enter a MineColonies colony either.
        if (natural && MineColoniesCompat.blocksNaturalSpawn(level, pos))
        {
            SpawnStats.recordMemberInColony();
            return false;
        }
        final Entity entity = type.create(level);
        if (entity instanceof Mob mob)
        {
            mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            if (mob instanceof RenegadeEntity renegade)
            {
                // The group ID is set before finalizeMobSpawn and before the entity is added, so
                // it is already in place at both steps.
                renegade.setGroupId(groupId);
            }
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            // Members whose spawn was cancelled are simply left out.
            if (mob.isSpawnCancelled())
            {
                // The mob was never added to the level, so discarding it leaves nothing behind.
                mob.discard();
                return false;
            }
            level.addFreshEntityWithPassengers(mob);
            return true;
        }
        // Types that are not a Mob are never positioned or finalized here and count as a failed
        // member.
        if (entity != null)
        {
            entity.discard();
        }
        return false;
    }

    /**
     * Searches a free position within a small radius around the leader. First tries the leader's
     * height, then alternates upwards/downwards in growing steps - followers therefore also follow
     * the ground on slopes and stairs instead of standing hovering or buried.
     */
    @Nullable
    private static BlockPos findPosition(final ServerLevel level, final EntityType<?> type, final BlockPos origin, final RandomSource random)
    {
        // In the worst case, 12 columns times 7 heights (84 checks) are tried before the member is
        // given up.
        for (int attempt = 0; attempt < ATTEMPTS_PER_MEMBER; attempt++)
        {
            final int x = origin.getX() + random.nextInt(HORIZONTAL_RANGE * 2 + 1) - HORIZONTAL_RANGE;
            final int z = origin.getZ() + random.nextInt(HORIZONTAL_RANGE * 2 + 1) - HORIZONTAL_RANGE;
            for (int dy = 0; dy <= VERTICAL_RANGE * 2; dy++)
            {
                // This alternates around the leader's height: dy 0..6 gives offsets 0, +1, -1, +2,
                // -2, +3, -3.
                final int offset = (dy + 1) / 2 * (dy % 2 == 0 ? -1 : 1);
                final BlockPos pos = new BlockPos(x, origin.getY() + offset, z);
                // These are the same checks as RenegadeSpawner.fitsType, under natural spawn
                // rules.
                if (SpawnPlacements.isSpawnPositionOk(type, level, pos)
                    && SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random)
                    && level.noCollision(type.getSpawnAABB(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D)))
                {
                    return pos;
                }
            }
        }
        return null;
    }
}
