package com.selberio.renegades.combat.brain;

import com.selberio.renegades.entity.RenegadeEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/** Runs the mob's {@link MobBrain} every tick while it has a living target; it holds movement and looking. */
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
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        brain.tick();
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        brain.stop();
    }
}
