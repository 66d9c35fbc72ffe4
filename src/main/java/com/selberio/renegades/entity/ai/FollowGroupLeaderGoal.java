/*
 * A movement goal that brings a grouped renegade back toward its group leader when it has no
 * target. canUse looks up the leader at most once per search interval and starts only when the
 * leader is beyond the start distance. tick then re-issues a path to the leader every few updates
 * until the mob is within the stop distance, the leader dies, a target appears, or the leader
 * leaves group range. stop clears the leader and halts navigation.
 */
package com.selberio.renegades.entity.ai;

import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.group.RenegadeGroups;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Keeps a group-bound renegade close to its group leader, repathing every few ticks. Only runs
 * while the mob has no target.
 */
public class FollowGroupLeaderGoal extends Goal {
    /**
     * Ticks between leader lookups, scaled by adjustedTickDelay to the goal's update rate.
     */
    private static final int SEARCH_INTERVAL = 20;

    private final RenegadeEntity mob;
    private final double speedModifier;
    private final double startDistanceSqr;
    private final double stopDistanceSqr;

    private @Nullable RenegadeEntity leader;
    private int searchCooldown;
    private int repathCooldown;

    public FollowGroupLeaderGoal(RenegadeEntity mob, double speedModifier, double startDistance, double stopDistance) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        // Distances are squared once so comparisons skip square roots: a start distance of 8
        // becomes 64, so a mob 7 blocks away (49) does not start.
        this.startDistanceSqr = startDistance * startDistance;
        this.stopDistanceSqr = stopDistance * stopDistance;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getGroupId() == null || mob.getTarget() != null) {
            return false;
        }
        // searchCooldown starts at 0, so the first call drops it to -1 and searches at once. Later
        // calls wait out the interval.
        if (--searchCooldown > 0) {
            return false;
        }
        searchCooldown = adjustedTickDelay(SEARCH_INTERVAL);
        RenegadeEntity candidate = RenegadeGroups.leaderOf(mob);
        // A mob that is its own leader, or one already within the start distance, has nothing to
        // follow.
        if (candidate == mob || mob.distanceToSqr(candidate) <= startDistanceSqr) {
            return false;
        }
        leader = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Stop once the leader is gone, a target appears, the mob is close enough, or the leader
        // is farther than GROUP_RANGE (48 blocks).
        return leader != null
                && leader.isAlive()
                && mob.getTarget() == null
                && mob.distanceToSqr(leader) > stopDistanceSqr
                && mob.distanceToSqr(leader) <= RenegadeGroups.GROUP_RANGE * RenegadeGroups.GROUP_RANGE;
    }

    @Override
    public void start() {
        repathCooldown = 0;
    }

    @Override
    public void tick() {
        if (leader == null) {
            return;
        }
        // The path is refreshed about every 10 ticks rather than every update, so it keeps up with
        // a moving leader without repathing constantly.
        if (--repathCooldown <= 0) {
            repathCooldown = adjustedTickDelay(10);
            mob.getNavigation().moveTo(leader, speedModifier);
        }
    }

    @Override
    public void stop() {
        // Clearing the leader makes canContinueToUse fail until canUse finds a leader again.
        leader = null;
        mob.getNavigation().stop();
    }
}
