// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final int DEFAULT_RANDOM_INTERVAL = 10;
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       @Nullable Predicate<LivingEntity> targetPredicate) {
        // mustReach is dropped here; in the game it goes to TargetGoal, which then rejects targets
        // the mob cannot build a path to.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().range(this.getFollowDistance()).selector(targetPredicate);
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) {
            return false;
        }
        this.findTarget();
        return this.target != null;
    }

    protected AABB getTargetSearchArea(double targetDistance) {
        return this.mob.getBoundingBox().inflate(targetDistance, 4.0, targetDistance);
    }

    protected void findTarget() {
        double range = this.getFollowDistance();
        TargetingConditions conditions = this.targetConditions.range(range);
        AABB area = this.targetType == Player.class ? this.mob.getBoundingBox().inflate(range) : this.getTargetSearchArea(range);
        LivingEntity nearest = null;
        double best = -1.0;
        for (T candidate : this.mob.level().getEntitiesOfClass(this.targetType, area, entity -> true)) {
            if (conditions.test(this.mob, candidate)) {
                double distance = candidate.distanceToSqr(this.mob.getX(), this.mob.getEyeY(), this.mob.getZ());
                if (best == -1.0 || distance < best) {
                    best = distance;
                    nearest = candidate;
                }
            }
        }
        this.target = nearest;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.target);
        super.start();
    }
}
