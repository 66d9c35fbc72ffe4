/*
 * Runs the rogue each brain tick. The stance transitions and reveal() move it between STALKING and
 * SKIRMISHING. executeCurrentCombatState then sets invisibility from the stance, moves the rogue
 * and starts a slash or a knife throw. The entity calls tryDodge from outside the tick. tryDodge
 * picks a side and stores it in dodgeSide, which the dodge action's onStart reads. The knife and
 * dodge start hooks call reveal(), so either one ends stealth and forces SKIRMISHING. The counters
 * and cooldowns only feed describe().
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.AttackPhase;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.GroundLocomotion;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.SlashVisual;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.RogueRenegade;
import com.selberio.renegades.entity.ThrowingKnife;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Brain of the rogue, an evasive skirmisher. It stalks its target, invisible when stealth is
 * enabled, until it is close or hit; then it shows itself and fights with quick alternating slashes,
 * circling while they cool down, and throws knives at a target that keeps away or stands out of
 * reach. {@link #tryDodge} lets it evade a heavy hit completely with a sidestep.
 */
public class RogueBrain extends MobBrain {

    public static final String SLASH_LEFT = "animation.v2.trickster.slash_left";
    public static final String SLASH_RIGHT = "animation.v2.trickster.slash_right";
    public static final String THROW = "animation.v2.trickster.throw";
    public static final String DODGE_LEFT = "animation.v2.trickster.dodge_left";
    public static final String DODGE_RIGHT = "animation.v2.trickster.dodge_right";
    /**
     * Every animation id an action of this brain can play, including the two dodge ids, which are
     * played from the dodge's onStart rather than set through the builder.
     */
    public static final List<String> ACTION_ANIMATIONS = List.of(SLASH_LEFT, SLASH_RIGHT, THROW, DODGE_LEFT, DODGE_RIGHT);

    /**
     * These four thresholds go to AIStimulus in createStimulus. FLEE_THRESHOLD is also read in
     * move(): beyond 16 blocks the rogue pathfinds instead of pressing or orbiting.
     */
    private static final float MELEE_THRESHOLD = 3.5f;
    private static final float ENGAGEMENT_THRESHOLD = 12.0f;
    private static final float FLEE_THRESHOLD = 16.0f;
    private static final float DAMAGE_EXCEEDED_THRESHOLD = 8.0f;

    private static final double PREFERRED_RANGE = 2.0; // distance kept while pressing in
    private static final double ORBIT_RADIUS = 3.2; // circling distance while the slashes cool down
    /**
     * Equal to ORBIT_RADIUS, so at the orbiting distance the rogue is still in slash range. A
     * slash is attempted at 3.2 blocks or less, and the sweep volume reaches the same distance.
     */
    private static final float SLASH_RANGE = 3.2f;

    /**
     * KNIFE_MIN is checked only on the normal skirmishing path. The unreachable-target path calls
     * tryThrow directly, which checks only KNIFE_MAX, so a target 2 blocks overhead can still be
     * knifed.
     */
    private static final float KNIFE_MIN = 5.0f; // closer than this it slashes instead
    private static final float KNIFE_MAX = 14.0f;

    /** A skirmishing rogue goes back to stalking once the target is this far and it was not hit for a while. */
    private static final float RESTALK_DISTANCE = 8.0f;
    /**
     * In brain ticks, compared against timeSinceLastHit in the SKIRMISHING to STALKING transition.
     */
    private static final int RESTALK_QUIET_TICKS = 100;

    /**
     * tryDodge fails when nextFloat() is 0.5 or more, so about half of the off-cooldown calls go
     * on to look for room.
     */
    private static final float DODGE_CHANCE = 0.5f;
    /** Blocks the sidestep covers: 0.5 a tick for 8 ticks. */
    private static final double DODGE_DISTANCE = 4.0;

    private static final String SLASH_ID = "rogue_slash";
    private static final String KNIFE_ID = "rogue_knife";
    private static final String DODGE_ID = "rogue_dodge";

    public enum Stance implements BrainState {
        /** Closing in unseen. */
        STALKING,
        /** In the open: slashing, circling, throwing. */
        SKIRMISHING;

        @Override
        public String id() {
            return name();
        }
    }

    public enum CombatState implements BrainState {
        ENGAGING;

        @Override
        public String id() {
            return name();
        }
    }

    private final CombatAction slashLeft;
    private final CombatAction slashRight;
    private final CombatAction knifeThrow;
    private final CombatAction dodge;

    /**
     * Flipped before a slash is chosen. Starting from true, the first slash is therefore
     * slashRight, then slashLeft, and so on.
     */
    private boolean nextSlashLeft = true;
    /**
     * Mirrors the last value sent to setInvisible, so setStealth touches the entity only on a
     * change.
     */
    private boolean stealthed;
    private int orbitDirection = 1;
    /**
     * Starts at 0, so the first orbiting tick decrements it to -1, resets it to 20..49 and flips
     * the direction to -1 before circling.
     */
    private int orbitFlipCountdown;
    /** The side (+1 right, -1 left) of the next sidestep, picked by {@link #tryDodge}. */
    private int dodgeSide = 1;
    /**
     * dodges and knives only count successful dodges and thrown knives for describe().
     */
    private int dodges;
    private int knives;

    public RogueBrain(RogueRenegade entity) {
        // The rogue starts hidden in STALKING. ENGAGING is its only combat state.
        super(entity, Stance.STALKING, CombatState.ENGAGING);
        this.slashLeft = slash(SLASH_LEFT, SwingPath.leftToRight(110.0f));
        this.slashRight = slash(SLASH_RIGHT, SwingPath.rightToLeft(110.0f));

        this.knifeThrow = CombatAction.builder(KNIFE_ID)
                .animation(THROW).timing(6, 1, 6).motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(80)
                .onStart(ctx -> reveal())
                .onActiveStart(ctx -> {
                    // onActiveStart fires once the throw's windup ends, so the target is looked up
                    // again here rather than at the start.
                    LivingEntity target = ctx.liveTarget();
                    // The knife leaves only on the server, at a target still in sight.
                    if (target != null && this.entity.level() instanceof ServerLevel
                            && this.entity.hasLineOfSight(target)) {
                        ThrowingKnife.throwAt(this.entity, target);
                        // Counted only when a knife was actually spawned, not when the throw
                        // started but found no target in sight.
                        knives++;
                    }
                })
                .build();

        // The side was picked in tryDodge; it goes to the scratch value, which sets the slide's side.
        this.dodge = CombatAction.builder(DODGE_ID)
                .timing(1, 8, 3).motion(AttackMotion.SIDESTEP).committed(0.5, 8, 0.0, 0.0)
                .tracking(TrackingMode.FULL, TrackingMode.FULL).cooldown(120)
                .onStart(ctx -> {
                    ctx.setScratch(dodgeSide);
                    // The dodge has no builder animation, so the left or right clip is picked here
                    // from the same side the slide uses.
                    this.entity.playActionAnimation("action", dodgeSide > 0 ? DODGE_RIGHT : DODGE_LEFT);
                    reveal();
                    dodges++;
                })
                .build();
    }

    /** One quick slash; both share SLASH_ID and so one cooldown. */
    private static CombatAction slash(String animation, SwingPath path) {
        // Both slashes are quick and share a 24-tick cooldown under SLASH_ID. Alternating sides
        // therefore never doubles the attack rate. The sweep's reach is SLASH_RANGE, and 2.4 is
        // passed as its other size.
        return CombatAction.builder(SLASH_ID)
                .animation(animation).timing(3, 3, 5).motion(AttackMotion.PRESSING)
                .windupDrift(0.3).advance(0.5)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(24)
                .volume(AttackVolume.sweep(path, SLASH_RANGE, 2.4))
                .weaponDamage().knockback(0.2, 0.05)
                .slash(SlashVisual.light(ParticleTypes.CRIT).withCount(8))
                .build();
    }

    // --- Cognition -----------------------------------------------------------------------------

    @Override
    protected AIStimulus createStimulus() {
        // The thresholds decide fields such as inMeleeRange, which the stance transitions read.
        return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD, FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
    }

    /**
     * Each transition needs its condition for 1 tick. Example: hit 5 ticks ago while stalking
     * gives timeSinceLastHit < 10, so the rogue skirmishes next tick. A target at 9 blocks with no
     * hit for 101 ticks sends it back to stalking.
     */
    @Override
    protected List<Transition> stanceTransitions() {
        // Slashes, throws and dodges also reveal the rogue at once (reveal()).
        return List.of(
                new Transition(Stance.STALKING,
                        s -> s.inMeleeRange || s.timeSinceLastHit < 10, Stance.SKIRMISHING, 1),
                new Transition(Stance.SKIRMISHING,
                        s -> s.targetDistance > RESTALK_DISTANCE && s.timeSinceLastHit > RESTALK_QUIET_TICKS,
                        Stance.STALKING, 1));
    }

    /**
     * Only ENGAGING exists, so there is nothing to switch between.
     */
    @Override
    protected List<Transition> combatStateTransitions() {
        return List.of();
    }

    /**
     * The rogue has no fight phases.
     */
    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        return List.of();
    }

    /**
     * slashLeft stands for both slashes, since they differ only in swing direction and share range
     * and volume size.
     */
    @Override
    protected CombatAction reachAction() {
        return slashLeft;
    }

    // --- Combat loop ---------------------------------------------------------------------------

    @Override
    protected void executeCurrentCombatState() {
        LivingEntity target = entity.getTarget();
        // With no target nothing changes, including stealth.
        if (target == null) {
            return;
        }
        // Recomputed every tick, before the movement gate, so a stance change or a config toggle
        // applies even while an action drives the rogue.
        setStealth(currentStance == Stance.STALKING && RenegadesConfig.ENABLE_STEALTH.get());
        if (actionOwnsMovement()) {
            return;
        }
        float distance = stimulus.targetDistance;
        // A target above or below the slashes' reach can still be hit with a knife.
        if (handleUnreachableTarget(target)) {
            // Only a throw is tried here. move() and the slash are skipped, since the target
            // cannot be reached on foot.
            tryThrow(target, distance);
            return;
        }
        // Movement runs before the busy check, so the rogue keeps positioning while an action that
        // leaves it movement is playing.
        move(target, distance);
        if (actions.isBusy() || !stimulus.lineOfSightToTarget) {
            return;
        }
        // A ready slash in range always wins. Otherwise a skirmishing rogue at 5 blocks or more
        // throws, so a stalking rogue never throws from this path.
        if (distance <= SLASH_RANGE && cooldowns.isReady(SLASH_ID) && canStrike(target, slashLeft)) {
            nextSlashLeft = !nextSlashLeft;
            startAction(nextSlashLeft ? slashLeft : slashRight);
        } else if (currentStance == Stance.SKIRMISHING && distance >= KNIFE_MIN) {
            tryThrow(target, distance);
        }
    }

    /** Stalks straight in; in the open it presses in while a slash is ready and circles while it cools down. */
    private void move(LivingEntity target, float distance) {
        // Facing is updated every tick, whatever movement branch follows.
        locomotion.faceTarget(target, MovementProfile.AGILE_ORBIT.turnDegrees());
        // Far away or out of sight, plain pathfinding at speed 1.2 replaces the close-range
        // steering below.
        if (distance > FLEE_THRESHOLD || !stimulus.lineOfSightToTarget) {
            locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.2);
            return;
        }
        locomotion.setFallbackGoal(target.position(), 1.2);
        // The rogue presses in while stalking, while farther than 4.2 blocks (3.2 + 1.0), or while
        // a slash is ready. It orbits only when skirmishing within 4.2 blocks with the slash
        // cooling down.
        if (currentStance == Stance.STALKING || distance > ORBIT_RADIUS + 1.0 || cooldowns.isReady(SLASH_ID)) {
            locomotion.pressure(target, PREFERRED_RANGE, MovementProfile.AGILE_BURST);
            return;
        }
        // The countdown only runs on orbiting ticks. Each flip sets 20 to 49 ticks before the next
        // reversal, so the circling direction changes at random intervals.
        if (--orbitFlipCountdown <= 0) {
            orbitFlipCountdown = 20 + entity.getRandom().nextInt(30);
            orbitDirection = -orbitDirection;
        }
        locomotion.orbit(target, ORBIT_RADIUS, orbitDirection, MovementProfile.AGILE_ORBIT);
    }

    private void tryThrow(LivingEntity target, float distance) {
        // The busy check is repeated because the unreachable-target path reaches here without one.
        // All five conditions must hold, or nothing starts.
        if (!actions.isBusy() && distance <= KNIFE_MAX && stimulus.lineOfSightToTarget
                && cooldowns.isReady(KNIFE_ID) && entity.canHarm(target)) {
            startAction(knifeThrow);
        }
    }

    // --- Dodge ---------------------------------------------------------------------------------

    /**
     * The rogue was about to take a heavy hit (the entity checks the config and the hit): it may
     * sidestep instead, and the hit misses completely. True when the sidestep started. Only a free
     * rogue or one still winding up can dodge, to a side with room to land.
     */
    public boolean tryDodge() {
        // Because of short-circuiting, no random number is drawn while the dodge is cooling down.
        if (!cooldowns.isReady(DODGE_ID) || entity.getRandom().nextFloat() >= DODGE_CHANCE) {
            return false;
        }
        // The rogue may abandon a windup to dodge, but not an action past its windup.
        if (actions.isBusy() && actions.phase() != AttackPhase.WINDUP) {
            return false;
        }
        // The first side is random. The other side is tried only when the first has no safe
        // landing spot, and with neither the dodge fails.
        int side = entity.getRandom().nextBoolean() ? 1 : -1;
        if (!roomToDodge(side)) {
            side = -side;
            if (!roomToDodge(side)) {
                return false;
            }
        }
        // dodgeSide must be set before startAction, because the dodge's onStart reads it.
        dodgeSide = side;
        // The running windup, if any, is cancelled so the dodge can start in its place.
        actions.cancel();
        // On failure no cooldown is triggered, so the next heavy hit can try again.
        if (!startAction(dodge)) {
            return false;
        }
        // 120 plus 0..39 ticks between dodges.
        cooldowns.trigger(DODGE_ID, dodge.cooldownTicks() + entity.getRandom().nextInt(40));
        return true;
    }

    /** Whether the sidestep to {@code side} lands on a spot the rogue can stand on. */
    private boolean roomToDodge(int side) {
        // The right-hand vector is the facing turned a quarter in the horizontal plane. Facing (0,
        // 0, 1) gives right (-1, 0, 0), and side -1 lands 4 blocks at +x.
        Vec3 forward = locomotion.facing();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        return GroundLocomotion.isSafeStandingSpot(entity.level(),
                entity.position().add(right.scale(side * DODGE_DISTANCE)));
    }

    // --- Stealth -------------------------------------------------------------------------------

    /** Out of hiding: the rogue fights in the open from now on. */
    private void reveal() {
        // The stance is set directly, without waiting for a transition, so any action that reveals
        // the rogue also ends stalking.
        setStance(Stance.SKIRMISHING);
        setStealth(false);
    }

    private void setStealth(boolean on) {
        if (on != stealthed) {
            stealthed = on;
            entity.setInvisible(on);
        }
    }

    @Override
    public void onTargetLost() {
        // The base handling runs first, then the rogue turns visible and resets to stalking for
        // the next target.
        super.onTargetLost();
        // Visible between fights; the next target is stalked again.
        setStealth(false);
        setStance(Stance.STALKING);
    }

    @Override
    public String describe() {
        // Example output: the base text followed by ", stealth off, dodges 2, knives 5, cooldowns
        // slash 0 / knife 37 / dodge 0".
        return super.describe() + String.format(Locale.ROOT, ", stealth %s, dodges %d, knives %d, cooldowns slash %d / knife %d / dodge %d",
                stealthed ? "on" : "off", dodges, knives,
                cooldowns.remaining(SLASH_ID), cooldowns.remaining(KNIFE_ID), cooldowns.remaining(DODGE_ID));
    }
}
