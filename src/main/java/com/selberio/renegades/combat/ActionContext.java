/*
 * Per-run state for one action. ActionRunner creates it in start, whose constructor commits once,
 * and calls commit again when the active phase begins. Hooks therefore read aim that was frozen at
 * one of those two points, not live aim. liveTarget is the one exception: it reads the entity's
 * current target afresh. The scratch value is written by hooks and read back by the runner to
 * choose the side of a sidestep.
 */
package com.selberio.renegades.combat;

import com.selberio.renegades.entity.RenegadeEntity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * What a running action's hooks see: the performer, its locomotion, the phase tick, a scratch value,
 * and the commit: the facing, position, target and target position frozen when the action started and
 * again when its active phase began.
 */
public final class ActionContext {
    private final RenegadeEntity entity;
    private final GroundLocomotion locomotion;
    private final ActionRunner runner;
    @Nullable private LivingEntity target;
    @Nullable private Vec3 committedTargetPos;
    private Vec3 committedOrigin = Vec3.ZERO;
    private Vec3 committedForward = Vec3.ZERO;
    private int scratch;

    /**
     * Package-private, so only the runner builds contexts. It commits at once, so no committed
     * field keeps its placeholder zero vector once a run has started.
     */
    ActionContext(RenegadeEntity entity, GroundLocomotion locomotion, ActionRunner runner) {
        this.entity = entity;
        this.locomotion = locomotion;
        this.runner = runner;
        commit();
    }

    /** Freezes the aim as it stands now. */
    void commit() {
        target = entity.getTarget();
        // Stays null when the performer has no target at commit time.
        committedTargetPos = target == null ? null : target.position();
        committedOrigin = entity.position();
        // Taken from the body's yaw, so it is horizontal and of unit length.
        committedForward = locomotion.facing();
    }

    public RenegadeEntity entity() {
        return entity;
    }

    public GroundLocomotion locomotion() {
        return locomotion;
    }

    /** The performer's current target while it is alive, else null. */
    @Nullable
    public LivingEntity liveTarget() {
        LivingEntity live = entity.getTarget();
        // This can differ from target(): the entity may have switched targets since the commit, or
        // the committed target may have died.
        return live != null && live.isAlive() ? live : null;
    }

    /** Ticks into the current phase. */
    public int phaseTick() {
        return runner.phaseTick();
    }

    /** A value the action keeps for its run, e.g. the side (+1 / -1) of a sidestep. */
    public void setScratch(int value) {
        this.scratch = value;
    }

    /**
     * Package-private for ActionRunner's sidestep. The default of 0 counts as the positive side,
     * because only a negative value flips it.
     */
    int scratch() {
        return scratch;
    }

    /** The committed target (it may have died since). */
    @Nullable
    public LivingEntity target() {
        return target;
    }

    @Nullable
    public Vec3 committedTargetPos() {
        return committedTargetPos;
    }

    public Vec3 committedOrigin() {
        return committedOrigin;
    }

    /** The horizontal unit facing at the commit. */
    public Vec3 committedForward() {
        return committedForward;
    }
}
