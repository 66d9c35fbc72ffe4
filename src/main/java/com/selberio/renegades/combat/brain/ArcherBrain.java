/*
 * Drives the archer renegade in combat each tick, after MobBrain has refreshed the stimulus and
 * combat state. The combat state follows the main hand. In ranged play tickRanged first moves the
 * body by approaching, retreating, pressuring or orbiting, and then runs a draw-and-release cycle
 * kept in aiming and aimTicks. A trap throw takes priority for a close target. The trap and slash
 * are CombatActions run by the shared ActionRunner, while the shot is timed here and only uses the
 * cooldown registry. stopAim must run whenever a draw is abandoned, so that the entity's aiming
 * state is cleared.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.ActionContext;
import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.GroundLocomotion;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.SlashVisual;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.ArcherRenegade;
import com.selberio.renegades.entity.ArcherTrap;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Brain of the archer. With a bow or a crossbow in its main hand it keeps its range: it circles the
 * target, backs away from one that comes close, draws, and looses once the draw (or the crossbow's
 * reload) is done and no ally stands in the line of fire. With traps enabled it throws a trap in the
 * way of a target that closes in. Without a ranged weapon it fights in melee.
 */
public class ArcherBrain extends MobBrain {

    public static final String SLASH = "animation.v2.merc.slash";
    public static final String THROW = "animation.v2.merc.throw";
    public static final List<String> ACTION_ANIMATIONS = List.of(SLASH, THROW);

    /**
     * These go to AIStimulus. FLEE_THRESHOLD only sets beyondFleeRange, which pressOrNavigate uses
     * in melee to switch from pressing to pathing.
     */
    private static final float MELEE_THRESHOLD = 4.0f;
    private static final float ENGAGEMENT_THRESHOLD = 20.0f;
    private static final float FLEE_THRESHOLD = 24.0f;
    private static final float DAMAGE_EXCEEDED_THRESHOLD = 8.0f;

    // Ranged spacing.
    private static final double PREFERRED_RANGE = 10.0; // circling distance
    private static final float RETREAT_RANGE = 6.0f; // closer than this it backs away
    private static final float SHOOT_RANGE = 20.0f;
    /** Ticks of a full draw; a crossbow's reload is this times {@link ArcherRenegade#reloadFactor()}. */
    private static final int DRAW_TICKS = 20;
    /** Ticks between a shot and the next draw. */
    private static final int SHOT_REST = 10;

    // Traps.
    private static final float TRAP_RANGE = 8.0f; // a target this close gets a trap in its way
    private static final double TRAP_THROW_MAX = 4.0; // blocks towards the target the trap lands
    private static final int TRAP_FLIGHT_TICKS = 15; // roughly, for a lob at TRAP_LIFT
    private static final double TRAP_LIFT = 0.3;

    // Melee.
    private static final double MELEE_PREFERRED_RANGE = 2.2;
    private static final float SLASH_RANGE = 3.4f;

    /**
     * SHOT_ID is used only as a cooldown key, because the shot is no CombatAction. TRAP_ID and
     * SLASH_ID are both action ids and cooldown keys.
     */
    private static final String SHOT_ID = "archer_shot";
    private static final String TRAP_ID = "archer_trap";
    private static final String SLASH_ID = "archer_slash";

    /**
     * A single stance with no stance rules, so the stance never changes.
     */
    public enum Stance implements BrainState {
        FIGHTING;

        @Override
        public String id() {
            return name();
        }
    }

    public enum CombatState implements BrainState {
        /** Bow or crossbow in hand. */
        RANGED,
        /** No ranged weapon. */
        MELEE;

        @Override
        public String id() {
            return name();
        }
    }

    private final ArcherRenegade archer;
    private final CombatAction trapThrow;
    private final CombatAction slash;

    /**
     * aiming is true from startAiming until stopAim. aimTicks counts the ticks of the current draw
     * and is reset when a draw starts or ends.
     */
    private boolean aiming;
    private int aimTicks;
    /**
     * Orbit side, +1 or -1. It may flip each time orbitFlipTimer runs out.
     */
    private int orbitDirection = 1;
    private int orbitFlipTimer;
    /**
     * Only counted for describe.
     */
    private int shots;
    private int traps;

    public ArcherBrain(ArcherRenegade entity) {
        super(entity, Stance.FIGHTING, CombatState.RANGED);
        this.archer = entity;

        // The throw cancels any draw when it starts and spawns the trap when its active phase
        // begins. startAction puts it on its 300-tick cooldown, scaled by the entity.
        this.trapThrow = CombatAction.builder(TRAP_ID)
                .animation(THROW).timing(6, 1, 6).motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(300)
                .onStart(ctx -> stopAim())
                .onActiveStart(this::throwTrap)
                .build();

        // Through reachAction, this sweep volume also decides reach in handleUnreachableTarget and
        // canStrike.
        this.slash = CombatAction.builder(SLASH_ID)
                .animation(SLASH).timing(5, 3, 7).motion(AttackMotion.PRESSING)
                .windupDrift(0.2).advance(0.5)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(30)
                .volume(AttackVolume.sweep(SwingPath.rightToLeft(120.0f), SLASH_RANGE, 2.4))
                .weaponDamage().knockback(0.3, 0.05)
                .slash(SlashVisual.light(ParticleTypes.CRIT).withCount(10))
                .build();
    }

    // --- Cognition -----------------------------------------------------------------------------

    @Override
    protected AIStimulus createStimulus() {
        return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD, FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
    }

    @Override
    protected List<Transition> stanceTransitions() {
        return List.of();
    }

    @Override
    protected List<Transition> combatStateTransitions() {
        // The predicates read the hand, not the stimulus.
        return List.of(
                new Transition(CombatState.RANGED, s -> !archer.hasRangedWeapon(), CombatState.MELEE, 10),
                new Transition(CombatState.MELEE, s -> archer.hasRangedWeapon(), CombatState.RANGED, 10));
    }

    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        return List.of();
    }

    @Override
    protected CombatAction reachAction() {
        return slash;
    }

    // --- Combat loop ---------------------------------------------------------------------------

    @Override
    protected void executeCurrentCombatState() {
        LivingEntity target = entity.getTarget();
        if (target == null) {
            return;
        }
        // The orbit side is reconsidered every 60 to 119 ticks, with an even chance of flipping.
        // This runs before the movement check, so the timer keeps counting while an action moves
        // the body.
        if (--orbitFlipTimer <= 0) {
            orbitFlipTimer = 60 + entity.getRandom().nextInt(60);
            if (entity.getRandom().nextFloat() < 0.5f) {
                orbitDirection = -orbitDirection;
            }
        }
        // While the running action's motion owns movement, the brain neither steers nor starts
        // anything.
        if (actionOwnsMovement()) {
            return;
        }
        // The hand is checked again because the state trails the hand by the 10-tick debounce.
        // During that delay an archer that lost its ranged weapon already fights in melee.
        if (currentCombatState == CombatState.RANGED && archer.hasRangedWeapon()) {
            tickRanged(target);
        } else {
            stopAim();
            tickMelee(target);
        }
    }

    /** Keeps the range and shoots; a trap for a target that closes in. */
    private void tickRanged(LivingEntity target) {
        float distance = stimulus.targetDistance;
        boolean sight = stimulus.lineOfSightToTarget;
        // While drawing, the archer moves with the disciplined profile and turns at the full
        // tracking rate.
        MovementProfile profile = aiming ? MovementProfile.DISCIPLINED : MovementProfile.ELASTIC;
        locomotion.faceTarget(target, aiming ? TrackingMode.FULL.degreesPerTick() : profile.turnDegrees());
        // Without sight or beyond 20 blocks it paths to the target. Under 6 blocks it backs off,
        // with a fallback goal 8 blocks along the retreat vector, at 1.2 times the profile speed.
        // Otherwise it pressures from beyond 14 blocks and orbits at 10. At 12 blocks it orbits,
        // and at 16 it closes in.
        if (!sight || distance > SHOOT_RANGE) {
            locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.0);
        } else if (distance < RETREAT_RANGE) {
            Vec3 exit = entity.position().add(locomotion.retreatVector(target).scale(8.0));
            locomotion.setFallbackGoal(exit, 1.2);
            locomotion.retreatFrom(target, PREFERRED_RANGE, profile.withMaxSpeed(profile.maxSpeed() * 1.2));
        } else {
            locomotion.setFallbackGoal(target.position(), 1.0);
            if (distance > PREFERRED_RANGE + 4.0) {
                locomotion.pressure(target, PREFERRED_RANGE, profile);
            } else {
                locomotion.orbit(target, PREFERRED_RANGE, orbitDirection, profile);
            }
        }

        // Movement is set even while an action runs. Only new decisions wait for the runner.
        if (actions.isBusy()) {
            return;
        }
        // The trap comes before the shot. A target within 8 blocks and in sight gets one when
        // traps are enabled and the trap cooldown is ready, and the throw's onStart drops a draw
        // in progress.
        if (RenegadesConfig.ENABLE_TRAPS.get() && sight && distance <= TRAP_RANGE
                && cooldowns.isReady(TRAP_ID) && entity.canHarm(target)) {
            startAction(trapThrow);
            return;
        }
        // A draw starts only when the shot cooldown is ready. The release is checked from the next
        // tick on.
        if (!aiming) {
            if (cooldowns.isReady(SHOT_ID) && sight && distance <= SHOOT_RANGE) {
                archer.startAiming();
                aiming = true;
                aimTicks = 0;
            }
            return;
        }
        // The draw is held until the target is in sight and range and no ally is in the way.
        aimTicks++;
        // The full draw is DRAW_TICKS times the reload factor, rounded up: a factor of 1.5 would
        // mean 30 ticks. While the target is out of sight or range, cannot be harmed, or the line
        // of fire is blocked, the draw is held and aimTicks keeps counting, so the shot goes off
        // on the first tick everything clears.
        if (aimTicks < Math.ceil(DRAW_TICKS * archer.reloadFactor()) || !sight || distance > SHOOT_RANGE
                || !entity.canHarm(target) || archer.isLineOfFireBlocked(target)) {
            return;
        }
        stopAim();
        archer.shootAt(target);
        shots++;
        // The 10-tick SHOT_REST delays the next draw. The shot skips startAction, so this cooldown
        // is not scaled.
        cooldowns.trigger(SHOT_ID, SHOT_REST);
    }

    /** Without a ranged weapon: press in and slash. */
    private void tickMelee(LivingEntity target) {
        // Uses the slash volume for the reach test.
        if (handleUnreachableTarget(target)) {
            return;
        }
        float distance = stimulus.targetDistance;
        MovementProfile profile = MovementProfile.RELENTLESS;
        locomotion.faceTarget(target, profile.turnDegrees());
        // Presses at 2.2 blocks, or paths at speed 1.2 when the target is far or out of sight.
        pressOrNavigate(target, MELEE_PREFERRED_RANGE, profile, 1.2);
        if (!actions.isBusy() && stimulus.lineOfSightToTarget && distance <= SLASH_RANGE
                && cooldowns.isReady(SLASH_ID) && canStrike(target, slash)) {
            startAction(slash);
        }
    }

    /** Lobs a trap onto the ground part of the way to the target, where it arms and waits. */
    private void throwTrap(ActionContext ctx) {
        LivingEntity target = ctx.liveTarget();
        // A missing live target or a client-side level ends the throw without a trap.
        if (target == null || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 toTarget = GroundLocomotion.horizontal(target.position().subtract(entity.position()));
        // The trap lands halfway to the target, at most 4 blocks out. A target 6 blocks away gets
        // a 3-block throw, and one 10 away gets 4. That distance is spread over 15 ticks, so 3
        // blocks gives 0.2 per tick sideways plus a 0.3 lift.
        double reach = Math.min(toTarget.length() * 0.5, TRAP_THROW_MAX);
        // A target straight above or below has no horizontal direction, so the trap is tossed
        // straight up.
        Vec3 offset = toTarget.lengthSqr() > 1.0E-6 ? toTarget.normalize().scale(reach) : Vec3.ZERO;
        Vec3 motion = new Vec3(offset.x / TRAP_FLIGHT_TICKS, TRAP_LIFT, offset.z / TRAP_FLIGHT_TICKS);
        // Spawned 1.2 blocks above the archer's feet.
        level.addFreshEntity(new ArcherTrap(entity, entity.position().add(0.0, 1.2, 0.0), motion));
        traps++;
    }

    /**
     * Does nothing unless a draw is in progress, so callers may call it on any exit path.
     */
    private void stopAim() {
        if (aiming) {
            aiming = false;
            aimTicks = 0;
            archer.stopAiming();
        }
    }

    @Override
    public void onTargetLost() {
        // super clears any chained follow-up. The draw is dropped so the bow is not held drawn for
        // a new target or for none.
        super.onTargetLost();
        stopAim();
    }

    @Override
    public String describe() {
        // Adds the weapon kind, draw progress, counters and remaining shot and trap cooldowns to
        // the base debug line.
        return super.describe() + String.format(Locale.ROOT, ", weapon %s, aiming %s (%d ticks), shots %d, traps %d, cooldowns shot %d / trap %d",
                archer.hasCrossbow() ? "crossbow" : archer.hasRangedWeapon() ? "bow" : "melee",
                aiming ? "yes" : "no", aimTicks, shots, traps,
                cooldowns.remaining(SHOT_ID), cooldowns.remaining(TRAP_ID));
    }
}
