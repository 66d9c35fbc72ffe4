/*
 * Drives the paladin renegade in combat each tick, after MobBrain's shared loop. It advances with
 * the heavy profile, alternates two mirrored swings that share one cooldown, and starts a leap
 * when the target is 6 blocks or more away and the landing path checks safe. The brace is started
 * from onDamageTaken, not from the tick. shieldBrace records whether the brace really raised a
 * shield, so that lowerShield only undoes that use. isBracing, isShieldBrace and isLeaping expose
 * this state to the entity, and onShieldDisabled takes the shield down.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.ActionContext;
import com.selberio.renegades.combat.AreaStrike;
import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.AttackPhase;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.GroundLocomotion;
import com.selberio.renegades.combat.LeapPath;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.SlashVisual;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingDynamics;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.PaladinRenegade;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;

/**
 * Brain of the paladin renegade, the Jugg: an armoured brute that advances slowly and hits with heavy
 * alternating swings. After a heavy hit it sometimes stops to brace ({@link #isBracing}): with a shield
 * in hand it really blocks as a player does, without one the entity halves the damage. It leaps at
 * distant targets and lands with a ground impact ({@link #isLeaping}).
 */
public class PaladinBrain extends MobBrain {

    // --- Animation ids ---------------------------------------------------------------------------

    public static final String SWING_A = "animation.v2.jugg.swing_right";
    public static final String SWING_B = "animation.v2.jugg.swing_left";
    public static final String BRACE = "animation.v2.jugg.brace";
    public static final String LEAP = "animation.mob.jugg.leapslam";

    public static final List<String> ACTION_ANIMATIONS = List.of(SWING_A, SWING_B, BRACE, LEAP);

    // --- Behaviour constants ---------------------------------------------------------------------

    private static final float MELEE_THRESHOLD = 4.0f;
    private static final float ENGAGEMENT_THRESHOLD = 12.0f;
    private static final float FLEE_THRESHOLD = 16.0f;
    private static final float DAMAGE_EXCEEDED_THRESHOLD = 14.0f;

    private static final double PREFERRED_RANGE = 2.4;
    /**
     * The swing volume reaches 3.8 blocks, but a swing may start at up to 4.2 blocks.
     */
    private static final float SWING_RANGE = MELEE_THRESHOLD - 0.2f;

    /** A hit of at least this much damage is heavy enough to brace after. */
    private static final float BRACE_TRIGGER = 5.0f;
    /**
     * Half of the qualifying hits start a brace.
     */
    private static final float BRACE_CHANCE = 0.5f;
    /**
     * Length of the brace's active phase, between its 2 windup and 6 recovery ticks.
     */
    private static final int BRACE_TICKS = 40;
    /** As long as a player's shield stays disabled after an axe hit. */
    private static final int SHIELD_DISABLED_TICKS = 100;

    /**
     * A leap starts at 6 blocks or more. The landing window passed to LeapPath.isSafe works out to
     * 6 - 1.5 - 0.5 = 4.0 and 11 - 1.5 + 0.5 = 10.0 blocks.
     */
    private static final double LEAP_MIN = 6.0;
    private static final double LEAP_MAX = 11.0;
    /** The leap lands this far short of the target, in front of it. */
    private static final double LEAP_SHORT = 1.5;
    private static final int LEAP_WINDUP = 12;
    private static final int LEAP_FLIGHT = 14;
    private static final double LEAP_LIFT = 0.588;
    private static final double LEAP_APEX = 2.4;
    /**
     * Ticks between leap path checks, which throttle the safety test.
     */
    private static final int LEAP_CHECK_INTERVAL = 10;
    private static final double IMPACT_RADIUS = 2.5;
    private static final float IMPACT_DAMAGE = 1.3f;
    private static final double IMPACT_KNOCKBACK = 0.8;

    private static final String SWING_ID = "paladin_swing";
    private static final String BRACE_ID = "paladin_brace";
    private static final String LEAP_ID = "paladin_leap";
    /**
     * A throttle key in the cooldown registry, not an action id.
     */
    private static final String LEAP_CHECK = "paladin_leap_check";

    public enum Stance implements BrainState {
        FIGHTING;

        @Override
        public String id() {
            return name();
        }
    }

    private final CombatAction swingA;
    private final CombatAction swingB;
    private final CombatAction brace;
    private final CombatAction leap;

    /**
     * Flipped before each swing, so the swings run B, A, B and so on, starting with swingB.
     */
    private boolean nextSwingA = true;
    /** The running brace holds up a shield (the entity is using it). */
    private boolean shieldBrace;
    /** Set once the leap has really left the ground; the impact is skipped while false. */
    private boolean leapLaunched;

    public PaladinBrain(PaladinRenegade entity) {
        // One enum value serves as both stance and combat state, and with empty rule lists neither
        // ever changes.
        super(entity, Stance.FIGHTING, Stance.FIGHTING);
        this.swingA = swing(SWING_A, SwingPath.rightToLeft(140.0f));
        this.swingB = swing(SWING_B, SwingPath.leftToRight(140.0f));

        // PLANTED motion for the brace. lowerShield does nothing once the shield is down, so
        // calling it at recovery start and again at finish is harmless, and the finish call covers
        // a brace that ends before recovery.
        this.brace = CombatAction.builder(BRACE_ID)
                .animation(BRACE)
                .timing(2, BRACE_TICKS, 6)
                .motion(AttackMotion.PLANTED)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED)
                .cooldown(200)
                .onStart(ctx -> raiseShield())
                .onRecoveryStart(ctx -> lowerShield())
                .onFinish(ctx -> lowerShield())
                .build();

        // No volume: the impact at recovery start deals the damage. onFinish clears the leap on
        // every exit path.
        this.leap = CombatAction.builder(LEAP_ID)
                .animation(LEAP)
                .timing(LEAP_WINDUP, LEAP_FLIGHT, 10)
                .motion(AttackMotion.COMMITTED_VECTOR)
                .committed(0.5, LEAP_FLIGHT, 0, 0)
                .tracking(TrackingMode.FULL, TrackingMode.LOCKED)
                .cooldown(300)
                .onStart(ctx -> entity.playSound(SoundEvents.RAVAGER_ROAR, 1.0f, 1.1f))
                .onActiveStart(this::launchLeap)
                .onRecoveryStart(ctx -> { if (leapLaunched) impact(); })
                .onFinish(ctx -> leapLaunched = false)
                .build();
    }

    /** Both swings share SWING_ID and so one cooldown. */
    private static CombatAction swing(String animation, SwingPath path) {
        // Windup 7, active 4 and recovery 9 ticks. Both swings get the same 56-tick cooldown under
        // SWING_ID.
        return CombatAction.builder(SWING_ID)
                .animation(animation)
                .timing(7, 4, 9)
                .motion(AttackMotion.PRESSING)
                .windupDrift(0.15)
                .advance(0.5)
                .tracking(TrackingMode.REDUCED, TrackingMode.LOCKED)
                .cooldown(56)
                .volume(AttackVolume.sweep(path.withDynamics(SwingDynamics.FORCEFUL), SWING_RANGE, 2.8))
                .weaponDamage()
                .knockback(0.5, 0.1)
                .slash(SlashVisual.blunt(ParticleTypes.CRIT))
                .build();
    }

    // --- AI inputs -------------------------------------------------------------------------------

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
        return List.of();
    }

    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        return List.of();
    }

    @Override
    protected CombatAction reachAction() {
        return swingA;
    }

    // --- Combat loop -----------------------------------------------------------------------------

    @Override
    protected void executeCurrentCombatState() {
        LivingEntity target = entity.getTarget();
        // handleUnreachableTarget paths toward a target above or below swingA's reach and takes
        // the tick.
        if (target == null || actionOwnsMovement() || handleUnreachableTarget(target)) {
            return;
        }
        MovementProfile profile = MovementProfile.HEAVY_ADVANCE;
        locomotion.faceTarget(target, profile.turnDegrees());
        float distance = stimulus.targetDistance;
        pressOrNavigate(target, PREFERRED_RANGE, profile, 1.0);
        // Movement is set even while an action runs. New actions wait for the runner and for
        // sight.
        if (actions.isBusy() || !stimulus.lineOfSightToTarget) {
            return;
        }
        // Beyond 6 blocks only the leap can start, and within 4.2 only a swing, so the two never
        // compete.
        if (distance >= LEAP_MIN && canLeap(target)) {
            startAction(leap);
        } else if (distance <= SWING_RANGE + 0.4f && cooldowns.isReady(SWING_ID) && canStrike(target, swingA)) {
            // isReady(SWING_ID) covers both swings because they share an id.
            nextSwingA = !nextSwingA;
            startAction(nextSwingA ? swingA : swingB);
        }
    }

    // --- Brace -----------------------------------------------------------------------------------

    @Override
    public void onDamageTaken(DamageSource source, float amount) {
        // The stimulus records every hit, whether or not a brace follows.
        super.onDamageTaken(source, amount);
        // A refused brace changes nothing; the runner refuses it while another action runs.
        if (amount >= BRACE_TRIGGER && RenegadesConfig.ENABLE_BRACE.get() && entity.getTarget() != null
                && !actions.isBusy() && cooldowns.isReady(BRACE_ID)
                && entity.getRandom().nextFloat() < BRACE_CHANCE) {
            // startAction then puts the brace on its scaled 200-tick cooldown.
            startAction(brace);
        }
    }

    /** Raises a shield held in either hand, the off hand first, by really using it. */
    private void raiseShield() {
        // No shield is raised if the entity is already using an item. shieldBrace is set from
        // isUsingItem, so a failed start leaves it false and the brace goes on without a shield.
        InteractionHand hand = shieldHand();
        if (hand != null && !entity.isUsingItem()) {
            entity.startUsingItem(hand);
            shieldBrace = entity.isUsingItem();
        }
    }

    private void lowerShield() {
        // Stops item use only when this brace started it, so another use of the item is left
        // alone.
        if (shieldBrace) {
            shieldBrace = false;
            entity.stopUsingItem();
        }
    }

    @Nullable
    private InteractionHand shieldHand() {
        // The off hand is checked first, so a shield there wins over one in the main hand.
        if (entity.getOffhandItem().getUseAnimation() == UseAnim.BLOCK) {
            return InteractionHand.OFF_HAND;
        }
        return entity.getMainHandItem().getUseAnimation() == UseAnim.BLOCK ? InteractionHand.MAIN_HAND : null;
    }

    /** Whether the brace is up: from its start until its recovery. */
    public boolean isBracing() {
        // True through the windup and active phases, false in recovery.
        return actions.current() == brace && actions.phase() != AttackPhase.RECOVERY;
    }

    /** Whether the brace is up behind a shield, which blocks as a player's does. */
    public boolean isShieldBrace() {
        return shieldBrace && isBracing();
    }

    /** An attacker disabled the raised shield: it comes down and no brace follows for a while. */
    public void onShieldDisabled() {
        // The brace cooldown becomes at least 100 ticks, and a longer remaining one is kept: 30
        // remaining becomes 100, while 150 stays 150.
        cooldowns.trigger(BRACE_ID, Math.max(cooldowns.remaining(BRACE_ID), SHIELD_DISABLED_TICKS));
        if (actions.current() == brace) {
            actions.cancel();
        }
        // Called whether or not a brace was running, so the shield comes down either way.
        lowerShield();
    }

    // --- Leap ------------------------------------------------------------------------------------

    /** The path check runs at most every {@link #LEAP_CHECK_INTERVAL} ticks. */
    private boolean canLeap(LivingEntity target) {
        // Once the throttle key triggers, canLeap returns false for the next interval, so a target
        // that becomes leapable may wait up to 10 ticks for the next check.
        if (!RenegadesConfig.ENABLE_LEAP.get() || !cooldowns.isReady(LEAP_ID) || !cooldowns.isReady(LEAP_CHECK)) {
            return false;
        }
        cooldowns.trigger(LEAP_CHECK, LEAP_CHECK_INTERVAL);
        // A target in the air gets no leap.
        return target.onGround() && isSafeLeap(landingSpot(target.position()));
    }

    /** The spot {@link #LEAP_SHORT} blocks short of the target, at the target's height. */
    private Vec3 landingSpot(Vec3 targetPos) {
        Vec3 toTarget = GroundLocomotion.horizontal(targetPos.subtract(entity.position()));
        double distance = toTarget.length();
        // Within 1.5 blocks horizontally the spot is the target itself. A target 9 blocks east
        // gives a spot 7.5 blocks east, at the target's height.
        if (distance <= LEAP_SHORT) {
            return targetPos;
        }
        return targetPos.subtract(toTarget.scale(LEAP_SHORT / distance));
    }

    private boolean isSafeLeap(Vec3 spot) {
        return LeapPath.isSafe(entity, spot, LEAP_MIN - LEAP_SHORT - 0.5, LEAP_MAX - LEAP_SHORT + 0.5, LEAP_APEX, 1.5, 3);
    }

    /** Launches at the target's spot as committed at the end of the windup, if the way is still safe. */
    private void launchLeap(ActionContext ctx) {
        // The position committed at the end of the windup is used, not the live one. A null or
        // unsafe spot cancels the committed motion and leaves leapLaunched false, so the recovery
        // impact is skipped.
        Vec3 targetPos = ctx.committedTargetPos();
        Vec3 spot = targetPos == null ? null : landingSpot(targetPos);
        if (spot == null || !isSafeLeap(spot)) {
            ctx.locomotion().cancelCommitted();
            return;
        }
        Vec3 toSpot = GroundLocomotion.horizontal(spot.subtract(entity.position()));
        // The speed is the horizontal distance over 14 flight ticks, capped at 1.05. A 7.5-block
        // spot gives about 0.54 per tick, while 16 blocks would need 1.14 and gets the cap.
        double speed = Math.min(1.05, toSpot.length() / LEAP_FLIGHT);
        ctx.locomotion().beginCommittedMotion(toSpot, speed, LEAP_FLIGHT, LEAP_LIFT, 0);
        entity.playSound(SoundEvents.RAVAGER_STEP, 1.2f, 0.7f);
        // Set only after the motion has begun, which is what makes the recovery hook deal the
        // impact.
        leapLaunched = true;
    }

    /** The ground impact: every creature it may harm around the landing is hit and knocked away. */
    private void impact() {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 centre = entity.position();
        // Only victims that meleeHit reports as hit are knocked away from the landing centre.
        for (LivingEntity victim : AreaStrike.victims(entity, centre, IMPACT_RADIUS, 2.5)) {
            if (entity.meleeHit(victim, IMPACT_DAMAGE)) {
                AreaStrike.knockAway(victim, centre, IMPACT_KNOCKBACK);
            }
        }
        // The cloud particles spread 1.0 block around the centre, which is 0.4 of the 2.5-block
        // impact radius.
        level.sendParticles(ParticleTypes.CLOUD, centre.x, centre.y + 0.2, centre.z, 24, IMPACT_RADIUS * 0.4, 0.1,
                IMPACT_RADIUS * 0.4, 0.05);
        level.sendParticles(ParticleTypes.CRIT, centre.x, centre.y + 0.5, centre.z, 20, 1.0, 0.3, 1.0, 0.2);
        entity.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 1.3f, 0.7f);
    }

    /** Whether the leap has left the ground and is still running; the entity takes no fall damage then. */
    public boolean isLeaping() {
        // False during the windup, before launchLeap sets the flag, and false again once onFinish
        // clears it or another action is current.
        return leapLaunched && actions.current() == leap;
    }

    @Override
    public String describe() {
        // Adds the brace state, which tells a shield brace from a plain one, the leap state and
        // both remaining cooldowns to the base debug line.
        return super.describe() + String.format(Locale.ROOT, ", bracing %s, leaping %s, brace cooldown %d, leap cooldown %d",
                isBracing() ? (shieldBrace ? "with shield" : "yes") : "no", isLeaping() ? "yes" : "no",
                cooldowns.remaining(BRACE_ID), cooldowns.remaining(LEAP_ID));
    }
}
