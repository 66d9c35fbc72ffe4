/*
 * Links the vanilla goal system to the brain. While the mob has a living target this goal holds
 * the MOVE and LOOK flags, so other goals using those flags cannot run alongside it, and it marks
 * the mob aggressive. On stop it clears the aggression and calls MobBrain.stop, which cancels the
 * action and releases locomotion.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.entity.RenegadeEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** Holds the mob's movement and looking for its {@link MobBrain} while it has a living target; the brain itself ticks in {@link RenegadeEntity}. */
public class MobBrainGoal extends Goal {
    private final RenegadeEntity mob;
    private final MobBrain brain;

    public MobBrainGoal(RenegadeEntity mob, MobBrain brain) {
        this.mob = mob;
        this.brain = brain;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        mob.setAggressive(true);
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        brain.stop();
    }
}
