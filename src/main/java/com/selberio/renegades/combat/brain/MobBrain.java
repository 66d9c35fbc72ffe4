/*
 * Runs the combat loop shared by every renegade brain. Subclasses supply the stimulus thresholds,
 * the rule lists, the reach action and the behaviour for each state. tick counts down cooldowns,
 * notices target changes, refreshes the stimulus, advances the debounced stance and combat-state
 * rules and the one-shot phase rules, and ticks locomotion and the ActionRunner before
 * executeCurrentCombatState decides. Helpers start actions with scaled cooldowns, chain follow-ups
 * and test reach. Entity events arrive through the on* methods, and stop releases everything when
 * the fight ends.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.ActionRunner;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.CombatProfiler;
import com.selberio.renegades.combat.GroundLocomotion;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackGeometry;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.entity.RenegadeEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * The combat brain of one renegade. Each tick it refreshes its {@link AIStimulus}, applies the stance
 * and combat-state {@link Transition}s and the {@link PhaseTransition}s, plays the running action and
 * then lets the subclass act in its current combat state.
 */
public abstract class MobBrain {
    /** Skill handed to {@link RenegadeEntity#scaledCooldown} for actions started the plain way. */
    private static final double COOLDOWN_SKILL = 0.3;
    /** Reach test for actions without a volume: an ordinary melee swing. */
    private static final AttackVolume DEFAULT_REACH = AttackVolume.sweep(SwingPath.rightToLeft(90.0f), 3.0, 2.2);

    protected final RenegadeEntity entity;
    public final GroundLocomotion locomotion;
    protected final AIStimulus stimulus;
    protected final ActionRunner actions;
    /**
     * Keyed by string id. Action ids and plain keys such as the archer's shot share it.
     */
    protected final AbilityCooldownRegistry cooldowns = new AbilityCooldownRegistry();
    protected BrainState currentStance;
    protected BrainState currentCombatState;

    /**
     * The rule lists are fetched on the first tick, not in the constructor. Subclass fields such
     * as the archer reference are assigned only after super() returns, and the rules read them.
     */
    @Nullable private List<Transition> stanceRules;
    @Nullable private List<Transition> combatRules;
    @Nullable private List<PhaseTransition> phaseRules;
    /**
     * Each phase rule fires at most once for the life of this brain. Entries are never removed,
     * not even by stop.
     */
    private final Set<PhaseTransition> phasesEntered = new HashSet<>();
    private final Debounce stanceRule = new Debounce();
    private final Debounce combatRule = new Debounce();
    /**
     * Follow-up queued by chain. It is cleared when the target is lost or the brain stops.
     */
    @Nullable private CombatAction chained;
    @Nullable private LivingEntity lastTarget;

    protected MobBrain(RenegadeEntity entity, BrainState stance, BrainState combatState) {
        this.entity = entity;
        this.locomotion = new GroundLocomotion(entity);
        this.actions = new ActionRunner(entity, locomotion);
        this.currentStance = stance;
        this.currentCombatState = combatState;
        // This runs inside the base constructor, before subclass fields exist, so createStimulus
        // may only use entity and static constants, as both brains here do.
        this.stimulus = createStimulus();
    }

    protected abstract AIStimulus createStimulus();

    protected abstract List<Transition> stanceTransitions();

    protected abstract List<Transition> combatStateTransitions();

    protected abstract List<PhaseTransition> definePhaseTransitions();

    protected abstract void executeCurrentCombatState();

    /** The action whose volume tests whether a target is in reach; none by default. */
    @Nullable
    protected CombatAction reachAction() {
        return null;
    }

    /** One brain tick; it runs every server tick, with or without a target. */
    public void tick() {
        long brainStart = CombatProfiler.start();
        if (stanceRules == null) {
            stanceRules = stanceTransitions();
            combatRules = combatStateTransitions();
            phaseRules = definePhaseTransitions();
        }
        // Cooldowns advance before any decision this tick.
        cooldowns.tick();
        LivingEntity target = entity.getTarget();
        // A target that changes or vanishes fires onTargetLost once for the old target. Switching
        // from A to B fires it for A, and a later loss of B fires it again.
        if (lastTarget != null && target != lastTarget) {
            onTargetLost();
        }
        lastTarget = target;

        long start = CombatProfiler.start();
        stimulus.update();
        CombatProfiler.end(CombatProfiler.Section.STIMULUS, start);

        // setStance also resets the stance debounce. Assigning the combat state directly is enough
        // because Debounce.next clears its candidate whenever it returns a new state.
        setStance(stanceRule.next(stanceRules, currentStance, stimulus));
        currentCombatState = combatRule.next(combatRules, currentCombatState, stimulus);
        // A phase fires on the first tick its condition holds and is then remembered, so its
        // onEnter runs only once.
        for (PhaseTransition phase : phaseRules) {
            if (!phasesEntered.contains(phase) && phase.condition().test(stimulus)) {
                phasesEntered.add(phase);
                phase.onEnter().run();
            }
        }

        // Locomotion and the running action advance before the subclass decides, so
        // actionOwnsMovement and isBusy show this tick's action state.
        locomotion.tick();
        start = CombatProfiler.start();
        actions.tick();
        CombatProfiler.end(CombatProfiler.Section.ACTIONS, start);

        start = CombatProfiler.start();
        executeCurrentCombatState();
        CombatProfiler.end(CombatProfiler.Section.DECIDE, start);
        CombatProfiler.end(CombatProfiler.Section.BRAIN, brainStart);
    }

    /** The fight is over for now: the running action ends and the body is let go. */
    public void stop() {
        // Called from MobBrainGoal.stop when the mob no longer has a living target.
        actions.cancel();
        chained = null;
        // onTargetLost fires only if a target is still remembered, so a loss that tick already
        // noticed is not reported twice.
        if (lastTarget != null) {
            lastTarget = null;
            onTargetLost();
        }
        locomotion.release();
    }

    /** Counts how long the condition of a rule has held. */
    private static final class Debounce {
        @Nullable private Transition candidate;
        private int held;

        /** The state the rules lead to from {@code state}: the first rule from it whose condition has held long enough. */
        BrainState next(List<Transition> rules, BrainState state, AIStimulus stimulus) {
            for (Transition rule : rules) {
                if (rule.from() != state || !rule.condition().test(stimulus)) {
                    continue;
                }
                // A rule with ticks 10 must be the first matching rule on 10 calls in a row. held
                // runs 1 to 9 and returns the old state, and the tenth call returns rule.to(). A
                // different first match, or none, restarts the count, and ticks of 0 or 1 switch
                // at once.
                held = rule == candidate ? held + 1 : 1;
                candidate = rule;
                if (held < rule.ticks()) {
                    return state;
                }
                candidate = null;
                return rule.to();
            }
            candidate = null;
            return state;
        }
    }

    // --- Actions ---------------------------------------------------------------------------------------

    /** Starts the action and puts it on its cooldown, shortened by {@link RenegadeEntity#scaledCooldown}. */
    protected boolean startAction(CombatAction action) {
        return startAction(action, 1.0);
    }

    /** As {@link #startAction(CombatAction)}, with the cooldown first scaled by {@code cooldownScale}. */
    protected boolean startAction(CombatAction action, double cooldownScale) {
        // A refused start triggers no cooldown.
        if (!actions.start(action)) {
            return false;
        }
        // The scaled base is truncated: a scale of 0.5 on a 57-tick cooldown gives 28. The trap's
        // 300 at scale 1.0 goes to scaledCooldown with skill 0.3 and 150 as its third argument.
        int base = (int) (action.cooldownTicks() * cooldownScale);
        cooldowns.trigger(action.id(), entity.scaledCooldown(base, COOLDOWN_SKILL, base / 2));
        return true;
    }

    /** Whether a running action moves the body itself. */
    protected boolean actionOwnsMovement() {
        CombatAction current = actions.current();
        return current != null && current.motion().ownsMovement();
    }

    /** Queues a follow-up; {@link #tryChain} starts it once the running action is over. */
    protected void chain(CombatAction action) {
        this.chained = action;
    }

    /** Starts the queued follow-up, if any and the runner is free; true when it started. */
    protected boolean tryChain() {
        // Takes the queued action off the queue before starting it, so a refused start drops it
        // rather than retrying.
        if (chained == null || actions.isBusy()) {
            return false;
        }
        CombatAction next = chained;
        chained = null;
        return startAction(next);
    }

    /** Presses the target at {@code range} while it is near and in sight, otherwise walks to it by path at {@code speed}. */
    protected void pressOrNavigate(LivingEntity target, double range, MovementProfile profile, double speed) {
        // Direct pressure needs sight and a target inside the flee threshold. The target's
        // position is also set as the fallback goal at the same speed.
        if (!stimulus.beyondFleeRange && stimulus.lineOfSightToTarget) {
            locomotion.setFallbackGoal(target.position(), speed);
            locomotion.pressure(target, range, profile);
        } else {
            locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), speed);
        }
    }

    /** Whether the action could land on the target: harmable, in sight and within its height reach. */
    protected boolean canStrike(LivingEntity target, CombatAction action) {
        // The current target reuses the sight cached in the stimulus this tick. Any other target
        // gets a fresh line-of-sight check.
        boolean sight = target == entity.getTarget() ? stimulus.lineOfSightToTarget : entity.hasLineOfSight(target);
        return sight && entity.canHarm(target) && withinVerticalReach(entity, target, reachOf(action));
    }

    /** Whether the target stands within the height the volume covers from {@code self}'s feet. */
    protected static boolean withinVerticalReach(LivingEntity self, LivingEntity target, AttackVolume volume) {
        return AttackGeometry.reachesHeight(volume, self.getY(), target.getBoundingBox());
    }

    /**
     * A target above or below the reach of {@link #reachAction} cannot be fought where it stands: the
     * mob paths towards it instead. True when that took the tick.
     */
    protected boolean handleUnreachableTarget(LivingEntity target) {
        long start = CombatProfiler.start();
        CombatAction reach = reachAction();
        // Without a reach action the default sweep decides, and so does a reach action that has no
        // volume.
        boolean unreachable = !withinVerticalReach(entity, target, reach == null ? DEFAULT_REACH : reachOf(reach));
        if (unreachable) {
            // Turns at the full rate and paths at speed 1.0 until the target is back within reach.
            locomotion.faceTarget(target, TrackingMode.FULL.degreesPerTick());
            locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.0);
        }
        CombatProfiler.end(CombatProfiler.Section.PATH, start);
        return unreachable;
    }

    private static AttackVolume reachOf(CombatAction action) {
        return action.volume() != null ? action.volume() : DEFAULT_REACH;
    }

    /**
     * Only a real change resets the stance debounce, so a rule counting toward a different stance
     * is not disturbed by setting the same stance again.
     */
    protected void setStance(BrainState stance) {
        if (stance != currentStance) {
            stanceRule.candidate = null;
            currentStance = stance;
        }
    }

    // --- Events from the entity ----------------------------------------------------------------------------

    /** A hit went through (server side). */
    public void onDamageTaken(DamageSource source, float amount) {
        stimulus.recordDamage(source, amount);
    }

    /** The target is gone or was replaced. */
    public void onTargetLost() {
        chained = null;
    }

    /** A real knockback landed. */
    public void onKnockback() {
        locomotion.absorbKnockback();
    }

    /**
     * Debug line. The action shows its phase and tick within it, and the distance prints with one
     * decimal, such as 7.3 blocks.
     */
    public String describe() {
        CombatAction current = actions.current();
        return String.format(Locale.ROOT, "%s: stance %s, state %s, action %s, movement %s, target %s",
                getClass().getSimpleName(), currentStance.id(), currentCombatState.id(),
                current == null ? "none" : current.id() + " (" + actions.phase() + " " + actions.phaseTick() + ")",
                locomotion.owner(),
                entity.getTarget() == null ? "none" : String.format(Locale.ROOT, "%.1f blocks", stimulus.targetDistance));
    }
}
