/*
 * Runs the warrior each brain tick. It has one value, FIGHTING, used as both stance and combat
 * state, and defines no transitions or phases, so every tick takes the same path. That path faces
 * the target, presses in to 2.2 blocks, and starts one of two alternating slashes that share one
 * cooldown. The entity calls tryParry when a close direct hit arrives. A parry starts a planted
 * action that keeps the brain busy, which blocks slashes and further parries until it ends.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.SlashVisual;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingDynamics;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.WarriorRenegade;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;

/**
 * Brain of the warrior renegade, the melee fighter: it presses its target and cuts at it with two
 * alternating one-handed slashes. When the config allows it, it sometimes parries a close direct hit
 * ({@link #tryParry}); the entity then strikes back and halves the damage.
 */
public class WarriorBrain extends MobBrain {

    // --- Animation ids ---------------------------------------------------------------------------

    public static final String SLASH_A = "animation.v2.templar.slash_right";
    /**
     * Each animation pairs with a swing path in the constructor: SLASH_A sweeps right to left,
     * SLASH_B left to right.
     */
    public static final String SLASH_B = "animation.v2.templar.slash_left";
    public static final String PARRY = "animation.v2.templar.parry";

    /**
     * The animation ids of every action this brain can start.
     */
    public static final List<String> ACTION_ANIMATIONS = List.of(SLASH_A, SLASH_B, PARRY);

    // --- Behaviour constants ---------------------------------------------------------------------

    private static final float MELEE_THRESHOLD = 3.6f;
    /**
     * The thresholds go to AIStimulus in createStimulus and are not otherwise read by this brain.
     */
    private static final float ENGAGEMENT_THRESHOLD = 12.0f;
    private static final float FLEE_THRESHOLD = 16.0f;
    private static final float DAMAGE_EXCEEDED_THRESHOLD = 10.0f;

    /** Distance kept while pressing in. */
    private static final double PREFERRED_RANGE = 2.2;
    /**
     * 3.6 - 0.2 gives 3.4, the sweep's reach. A slash is started up to 3.8 blocks away (3.4 +
     * 0.4).
     */
    private static final float SLASH_RANGE = MELEE_THRESHOLD - 0.2f;

    /** Chance that a parry the entity offers is taken. */
    private static final float PARRY_CHANCE = 0.35f;

    /**
     * Both slashes use SLASH_ID, so they share one cooldown.
     */
    private static final String SLASH_ID = "warrior_slash";
    private static final String PARRY_ID = "warrior_parry";

    public enum Stance implements BrainState {
        /**
         * The only value, used as both stance and combat state.
         */
        FIGHTING;

        @Override
        public String id() {
            return name();
        }
    }

    /**
     * Built once in the constructor and reused for every swing and parry.
     */
    private final CombatAction slashA;
    private final CombatAction slashB;
    private final CombatAction parry;

    /** Flipped before each slash is chosen, so the two alternate. */
    private boolean nextSlashA = true;

    public WarriorBrain(WarriorRenegade entity) {
        // With FIGHTING as both states and no transitions, the warrior never changes state.
        super(entity, Stance.FIGHTING, Stance.FIGHTING);
        this.slashA = slash(SLASH_A, SwingPath.rightToLeft(120.0f));
        this.slashB = slash(SLASH_B, SwingPath.leftToRight(120.0f));

        // No volume: the entity's counter-strike is the parry's hit. The short planted action holds
        // the pose and keeps the warrior from swinging or parrying again until it has recovered.
        this.parry = CombatAction.builder(PARRY_ID)
                .animation(PARRY)
                .timing(2, 2, 8)
                .motion(AttackMotion.PLANTED)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED)
                .cooldown(80)
                .build();
    }

    /** Both slashes share SLASH_ID and so one cooldown. */
    private static CombatAction slash(String animation, SwingPath path) {
        // Slower and heavier than the rogue's slash: a 40-tick shared cooldown and FORCEFUL swing
        // dynamics. Tracking goes from REDUCED to LOCKED, and knockback is 0.3 against the rogue's
        // 0.2.
        return CombatAction.builder(SLASH_ID)
                .animation(animation)
                .timing(5, 4, 7)
                .motion(AttackMotion.PRESSING)
                .windupDrift(0.2)
                .advance(0.5)
                .tracking(TrackingMode.REDUCED, TrackingMode.LOCKED)
                .cooldown(40)
                .volume(AttackVolume.sweep(path.withDynamics(SwingDynamics.FORCEFUL), SLASH_RANGE, 2.6))
                .weaponDamage()
                .knockback(0.3, 0.05)
                .slash(SlashVisual.light(ParticleTypes.SWEEP_ATTACK).withCount(4))
                .build();
    }

    // --- AI inputs -------------------------------------------------------------------------------

    @Override
    protected AIStimulus createStimulus() {
        return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD, FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
    }

    @Override
    protected List<Transition> stanceTransitions() {
        // No stance transitions: FIGHTING is the only stance.
        return List.of();
    }

    @Override
    protected List<Transition> combatStateTransitions() {
        // No combat-state transitions: FIGHTING is the only combat state.
        return List.of();
    }

    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        // The warrior has no fight phases.
        return List.of();
    }

    @Override
    protected CombatAction reachAction() {
        // slashA stands for both slashes, which share range and volume size.
        return slashA;
    }

    // --- Combat loop -----------------------------------------------------------------------------

    @Override
    protected void executeCurrentCombatState() {
        LivingEntity target = entity.getTarget();
        // An unreachable target ends the tick here: the warrior has no ranged fallback.
        if (target == null || actionOwnsMovement() || handleUnreachableTarget(target)) {
            return;
        }
        MovementProfile profile = MovementProfile.RELENTLESS;
        locomotion.faceTarget(target, profile.turnDegrees());
        // The distance comes from the stimulus, before this tick's movement.
        float distance = stimulus.targetDistance;
        // Keeps 2.2 blocks at speed 1.1 while the warrior is not busy, so it closes in before any
        // slash check.
        pressOrNavigate(target, PREFERRED_RANGE, profile, 1.1);
        if (actions.isBusy() || !stimulus.lineOfSightToTarget) {
            return;
        }
        // Example: at 3.7 blocks with the cooldown ready, 3.7 is at most 3.8, so a slash starts if
        // canStrike agrees.
        if (distance <= SLASH_RANGE + 0.4f && cooldowns.isReady(SLASH_ID) && canStrike(target, slashA)) {
            // Starting from true, the first swing is slashB.
            nextSlashA = !nextSlashA;
            startAction(nextSlashA ? slashA : slashB);
        }
    }

    // --- Parry -----------------------------------------------------------------------------------

    /**
     * Whether the warrior parries the close direct hit it is taking now; the entity has checked the
     * hit and strikes back when this is true. Taken only in a fight, with parrying enabled, off
     * cooldown and on a chance roll; a refused parry changes nothing.
     */
    public boolean tryParry() {
        // Checked in order and short-circuited, so no random number is drawn unless the config,
        // target, idle and cooldown checks all pass.
        if (!RenegadesConfig.ENABLE_PARRY.get() || entity.getTarget() == null
                || actions.isBusy() || !cooldowns.isReady(PARRY_ID)) {
            return false;
        }
        // Passes on about 35% of the rolls that reach it.
        if (entity.getRandom().nextFloat() >= PARRY_CHANCE) {
            return false;
        }
        // True only when the parry action actually started. The entity's counter-strike and damage
        // halving depend on this result.
        return startAction(parry);
    }

    @Override
    public String describe() {
        // Example output: the base text followed by ", parry ready" or ", parry 52 ticks".
        return super.describe() + String.format(Locale.ROOT, ", parry %s",
                cooldowns.isReady(PARRY_ID) ? "ready" : cooldowns.remaining(PARRY_ID) + " ticks");
    }
}
