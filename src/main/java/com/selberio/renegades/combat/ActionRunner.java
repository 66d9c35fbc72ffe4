/*
 * Runs one action per entity through its phases. start builds a fresh context and runs onStart.
 * Each tick then raises phaseTick, switches phase once phaseTick reaches the phase's length,
 * steers, and during the active phase strikes. With windup 5, the active phase begins on the fifth
 * tick after start; with windup 0 it begins on the first. The struck set and lastFrame belong to
 * the running action and are reset in start.
 */
package com.selberio.renegades.combat;

import com.selberio.renegades.combat.geometry.AttackFrame;
import com.selberio.renegades.combat.geometry.AttackGeometry;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.entity.RenegadeEntity;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Plays one {@link CombatAction} at a time through windup, active and recovery, one call of
 * {@link #tick} a tick: runs the hooks at the phase starts, turns and moves the body as the action's
 * tracking modes and motion say, and lands the volume's hits during the active phase.
 */
public final class ActionRunner {
    private final RenegadeEntity entity;
    private final GroundLocomotion locomotion;
    @Nullable private CombatAction current;
    @Nullable private ActionContext context;
    private AttackPhase phase = AttackPhase.FINISHED;
    private int phaseTick;
    /** Victims of the current action: each is hit once. */
    private final Set<LivingEntity> struck = new HashSet<>();
    /**
     * The previous active tick's frame, used to sweep the volume between two frames; it is null on
     * the first active tick.
     */
    @Nullable private AttackFrame lastFrame;

    public ActionRunner(RenegadeEntity entity, GroundLocomotion locomotion) {
        this.entity = entity;
        this.locomotion = locomotion;
    }

    @Nullable
    public CombatAction current() {
        return current;
    }

    public AttackPhase phase() {
        return phase;
    }

    public int phaseTick() {
        return phaseTick;
    }

    public boolean isBusy() {
        return current != null;
    }

    /** Starts the action in its windup; refused while another action runs. */
    public boolean start(CombatAction action) {
        // Refuses rather than queuing; callers must cancel first or wait until isBusy is false.
        if (current != null) {
            return false;
        }
        current = action;
        phase = AttackPhase.WINDUP;
        phaseTick = 0;
        struck.clear();
        lastFrame = null;
        // The context's constructor commits the aim as it stands at the moment the action starts.
        context = new ActionContext(entity, locomotion, this);
        entity.setPerforming(true);
        if (action.animation != null) {
            entity.playActionAnimation(RenegadeEntity.ACTION_CONTROLLER, action.animation);
        }
        // onStart runs last, after the animation has started and the state is in place, so a hook
        // sees a fully started action.
        action.onStart.accept(context);
        return true;
    }

    /** Stops the running action; its onFinish still runs. */
    public void cancel() {
        if (current != null) {
            // Passes true: a cancel also drops any committed launch and stops the animation,
            // whereas a natural end leaves both alone.
            end(true);
        }
    }

    public void tick() {
        CombatAction action = current;
        if (action == null) {
            return;
        }
        // phaseTick is raised before the comparisons, so a phase of length n lasts exactly n
        // ticks.
        phaseTick++;
        switch (phase) {
            case WINDUP -> {
                if (phaseTick >= action.windupTicks) {
                    enterActive(action);
                }
            }
            case ACTIVE -> {
                if (phaseTick >= action.activeTicks) {
                    phase = AttackPhase.RECOVERY;
                    phaseTick = 0;
                    // The recovery hook runs with phaseTick already at 0.
                    action.onRecoveryStart.accept(context);
                } else {
                    // With activeTicks 3, onActiveStart covers phaseTick 0 and this hook runs at
                    // phaseTick 1 and 2; at 3 the action moves to recovery.
                    action.onActiveTick.accept(context);
                }
            }
            default -> {
                if (phaseTick >= action.recoveryTicks) {
                    end(false);
                }
            }
        }
        // A hook may have ended the action.
        if (current != action) {
            return;
        }
        // On the tick a phase switches, steering already follows the new phase's rules.
        steer(action);
        if (phase == AttackPhase.ACTIVE && action.volume != null) {
            strike(action, action.volume);
        }
    }

    /**
     * phaseTick is reset to 0 here, so strike on this same tick covers the first slice of the
     * swing.
     */
    private void enterActive(CombatAction action) {
        phase = AttackPhase.ACTIVE;
        phaseTick = 0;
        // Commits again, so the active phase aims with the facing and target left after the
        // windup's tracking has turned the body.
        context.commit();
        if (action.motion.isCommitted() && action.committedTicks > 0) {
            Vec3 forward = context.committedForward();
            Vec3 direction = switch (action.motion) {
                case RETREATING -> forward.scale(-1.0);
                // The perpendicular (-z, x) of the forward vector, flipped when scratch is
                // negative; a forward of (0,0,1) gives (-1,0,0).
                case SIDESTEP -> new Vec3(-forward.z, 0.0, forward.x).scale(context.scratch() < 0 ? -1.0 : 1.0);
                default -> forward;
            };
            // The launch is set up before onActiveStart, so that hook can read or change the
            // motion already in place.
            locomotion.beginCommittedMotion(direction, action.committedSpeed, action.committedTicks,
                    action.committedLift, action.committedDrag);
        }
        action.onActiveStart.accept(context);
    }

    /**
     * State is cleared before onFinish runs, so a hook may start a new action from it; the old
     * context is still passed in.
     */
    private void end(boolean cancelled) {
        CombatAction action = current;
        ActionContext ctx = context;
        current = null;
        context = null;
        phase = AttackPhase.FINISHED;
        phaseTick = 0;
        entity.setPerforming(false);
        if (cancelled) {
            locomotion.cancelCommitted();
            if (action.animation != null) {
                entity.stopActionAnimation(RenegadeEntity.ACTION_CONTROLLER, action.animation);
            }
        }
        action.onFinish.accept(ctx);
    }

    /** Turns to the target at the phase's tracking rate and moves the body if the motion owns it. */
    private void steer(CombatAction action) {
        if (phase != AttackPhase.RECOVERY) {
            TrackingMode mode = phase == AttackPhase.WINDUP ? action.windupTracking : action.activeTracking;
            // The cap is lowered before faceTarget, so the mode's rate also bounds any other
            // faceTarget call later in the same tick.
            locomotion.limitTracking(mode.degreesPerTick());
            LivingEntity target = context.liveTarget();
            if (target != null) {
                // Uses the live target, so a committed target that has died is no longer tracked.
                locomotion.faceTarget(target, mode.degreesPerTick());
            }
        }
        // Actions whose motion does not own movement leave the body to the mob's other movement.
        if (!action.motion.ownsMovement()) {
            return;
        }
        if (phase == AttackPhase.WINDUP) {
            if (action.motion.arrestsOnWindup()) {
                locomotion.hold();
            } else if (action.windupDrift != 0.0) {
                drive(action.windupDrift, action.windupTicks);
            }
        } else if (phase == AttackPhase.ACTIVE && action.advance != 0.0) {
            // During recovery, and during an active phase with no advance, the body is held.
            drive(action.advance, action.activeTicks);
        } else {
            locomotion.hold();
        }
    }

    /** Covers {@code distance} along the facing (backwards when negative) over {@code ticks} ticks. */
    private void drive(double distance, int ticks) {
        // With an advance of 3 over 6 active ticks, this drives 0.5 blocks per tick along the
        // facing; an advance of -3 drives backwards. A tick count of 0 counts as 1.
        locomotion.drive(locomotion.facing().scale(Math.signum(distance)), Math.abs(distance) / Math.max(1, ticks));
    }

    /** Lands the volume's hits for this tick's part of the swing and draws the slash. */
    private void strike(CombatAction action, AttackVolume volume) {
        // Hits and particles happen only on the server.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Slices the swing by tick. With activeTicks 3, phaseTick 0, 1 and 2 cover 0–1/3, 1/3–2/3
        // and 2/3–1.
        float from = Math.min(1.0f, phaseTick / (float) action.activeTicks);
        float to = Math.min(1.0f, (phaseTick + 1) / (float) action.activeTicks);
        AttackFrame frame = AttackGeometry.capture(volume, entity, false, 0.0f);
        // The search box covers this frame and the last one, so a fast swing cannot skip a victim
        // between ticks.
        AABB area = AttackGeometry.bounds(volume, frame, lastFrame);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> !struck.contains(e) && entity.canHarm(e))) {
            if (!AttackGeometry.hits(volume, frame, from, to, victim.getBoundingBox(), lastFrame)) {
                continue;
            }
            // The victim is recorded before meleeHit, so a hit that fails is not tried again later
            // in the same action.
            struck.add(victim);
            // Health plus absorption, so that dealt also counts damage that absorption soaked up.
            float before = victim.getHealth() + victim.getAbsorptionAmount();
            if (!entity.meleeHit(victim, action.damageScale)) {
                continue;
            }
            float dealt = before - victim.getHealth() - victim.getAbsorptionAmount();
            Vec3 forward = frame.forward();
            if (action.knockback > 0.0) {
                // knockback pushes away from the given direction, so the negated facing drives the
                // victim along it.
                victim.knockback(action.knockback, -forward.x, -forward.z);
            }
            if (action.knockbackLift > 0.0) {
                Vec3 motion = victim.getDeltaMovement();
                victim.setDeltaMovement(motion.x, motion.y + action.knockbackLift, motion.z);
                victim.hurtMarked = true;
            }
            if (action.onHit != null) {
                action.onHit.onHit(context, victim, dealt);
            }
            // onHit may have ended the action; in that case the remaining victims and the slash
            // are skipped.
            if (current != action) {
                return;
            }
        }
        SlashVisual slash = action.slash;
        if (slash != null) {
            for (int i = 0; i < slash.perTick(); i++) {
                // Evenly spaced midpoints of this tick's slice: with perTick 2 and a slice from 0
                // to 1/3, the particles sit at 1/12 and 3/12.
                Vec3 p = AttackGeometry.pointAt(volume, frame, from + (to - from) * (i + 0.5f) / slash.perTick());
                level.sendParticles(slash.particle(), p.x, p.y, p.z, 1,
                        slash.scatter(), slash.scatter(), slash.scatter(), slash.speed());
            }
        }
        lastFrame = frame;
    }
}
