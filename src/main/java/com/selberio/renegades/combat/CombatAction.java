/*
 * A fixed description of an attack or cast, built only through Builder and read by ActionRunner
 * through package-private fields. The few public getters serve callers outside the package.
 * Builder defaults give a one-tick active phase, no windup or recovery, MOBILE motion, FULL
 * tracking, a damage scale of 1 and hooks that do nothing, so a bare build() is a valid action
 * that hits nothing. Hooks run as onStart, onActiveStart, onActiveTick on later active ticks,
 * onRecoveryStart, then onFinish, with onHit called per victim during active ticks.
 */
package com.selberio.renegades.combat;

import com.selberio.renegades.combat.geometry.AttackVolume;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * One attack or cast as a fixed plan: an animation, a windup, an active and a recovery phase (in
 * ticks), how it moves and turns the body, an optional hit volume with its damage, and hooks that run
 * at the phase starts. {@link ActionRunner} plays it out.
 */
public final class CombatAction {

    /** Called for every victim a volume hit, with the damage that really landed. */
    @FunctionalInterface
    public interface HitHandler {
        /**
         * dealt is the drop in health plus absorption across meleeHit, so it can be 0 when the hit
         * was fully blocked.
         */
        void onHit(ActionContext context, LivingEntity victim, float dealt);
    }

    /**
     * One shared no-op, so the runner calls hooks without any null checks.
     */
    private static final Consumer<ActionContext> NOTHING = ctx -> {};

    final String id;
    @Nullable final String animation;
    final int windupTicks;
    final int activeTicks;
    /**
     * Phase lengths in ticks; activeTicks is at least 1, because strike divides by it.
     */
    final int recoveryTicks;
    final AttackMotion motion;
    final TrackingMode windupTracking;
    final TrackingMode activeTracking;
    final int cooldownTicks;
    /**
     * The four committed values are used only when the motion is committed and committedTicks is
     * above 0.
     */
    final double committedSpeed;
    final int committedTicks;
    final double committedLift;
    final double committedDrag;
    /**
     * Blocks covered over the windup, spread evenly across its ticks; a negative value moves the
     * body backwards.
     */
    final double windupDrift;
    /**
     * Blocks covered over the active phase, spread and signed the same way as windupDrift.
     */
    final double advance;
    @Nullable final AttackVolume volume;
    /**
     * Passed to the entity's meleeHit for every victim.
     */
    final float damageScale;
    final double knockback;
    /**
     * Added straight onto the victim's vertical speed.
     */
    final double knockbackLift;
    @Nullable final SlashVisual slash;
    final Consumer<ActionContext> onStart;
    final Consumer<ActionContext> onActiveStart;
    final Consumer<ActionContext> onActiveTick;
    final Consumer<ActionContext> onRecoveryStart;
    final Consumer<ActionContext> onFinish;
    @Nullable final HitHandler onHit;

    /**
     * Copies every builder value, so later builder calls do not change an action that is already
     * built.
     */
    private CombatAction(Builder b) {
        this.id = b.id;
        this.animation = b.animation;
        this.windupTicks = b.windup;
        this.activeTicks = b.active;
        this.recoveryTicks = b.recovery;
        this.motion = b.motion;
        this.windupTracking = b.windupTracking;
        this.activeTracking = b.activeTracking;
        this.cooldownTicks = b.cooldown;
        this.committedSpeed = b.committedSpeed;
        this.committedTicks = b.committedTicks;
        this.committedLift = b.committedLift;
        this.committedDrag = b.committedDrag;
        this.windupDrift = b.windupDrift;
        this.advance = b.advance;
        this.volume = b.volume;
        this.damageScale = b.damageScale;
        this.knockback = b.knockback;
        this.knockbackLift = b.knockbackLift;
        this.slash = b.slash;
        this.onStart = b.onStart;
        this.onActiveStart = b.onActiveStart;
        this.onActiveTick = b.onActiveTick;
        this.onRecoveryStart = b.onRecoveryStart;
        this.onFinish = b.onFinish;
        this.onHit = b.onHit;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    /** The action's id, which is also its cooldown key. */
    public String id() { return id; }

    /** The full cooldown in ticks. */
    public int cooldownTicks() { return cooldownTicks; }

    public AttackMotion motion() { return motion; }

    @Nullable public AttackVolume volume() { return volume; }

    public static final class Builder {
        private final String id;
        @Nullable private String animation;
        private int windup;
        private int active = 1;
        private int recovery;
        private AttackMotion motion = AttackMotion.MOBILE;
        private TrackingMode windupTracking = TrackingMode.FULL;
        private TrackingMode activeTracking = TrackingMode.FULL;
        private int cooldown;
        private double committedSpeed;
        private int committedTicks;
        private double committedLift;
        private double committedDrag;
        private double windupDrift;
        private double advance;
        @Nullable private AttackVolume volume;
        private float damageScale = 1.0f;
        private double knockback;
        private double knockbackLift;
        @Nullable private SlashVisual slash;
        private Consumer<ActionContext> onStart = NOTHING;
        private Consumer<ActionContext> onActiveStart = NOTHING;
        private Consumer<ActionContext> onActiveTick = NOTHING;
        private Consumer<ActionContext> onRecoveryStart = NOTHING;
        private Consumer<ActionContext> onFinish = NOTHING;
        @Nullable private HitHandler onHit;

        private Builder(String id) {
            this.id = id;
        }

        /** The one-shot clip played on the "action" controller when the action starts. */
        public Builder animation(String animation) {
            this.animation = animation;
            return this;
        }

        /**
         * Windup and recovery may be 0; active is raised to at least 1, so timing(4, 0, 6) gives a
         * one-tick active phase.
         */
        public Builder timing(int windup, int active, int recovery) {
            this.windup = windup;
            this.active = Math.max(1, active);
            this.recovery = recovery;
            return this;
        }

        public Builder motion(AttackMotion motion) {
            this.motion = motion;
            return this;
        }

        /** How fast the body turns to the target during the windup and during the active phase. */
        public Builder tracking(TrackingMode windup, TrackingMode active) {
            this.windupTracking = windup;
            this.activeTracking = active;
            return this;
        }

        /**
         * Only stored; cooldowns are keyed by id, as its getter notes.
         */
        public Builder cooldown(int ticks) {
            this.cooldown = ticks;
            return this;
        }

        /** The committed launch at the start of the active phase (see {@link GroundLocomotion#beginCommittedMotion}). */
        public Builder committed(double speed, int ticks, double lift, double drag) {
            this.committedSpeed = speed;
            this.committedTicks = ticks;
            this.committedLift = lift;
            this.committedDrag = drag;
            return this;
        }

        /**
         * Blocks moved during the windup when the motion owns movement and does not arrest in
         * windup.
         */
        public Builder windupDrift(double distance) {
            this.windupDrift = distance;
            return this;
        }

        /**
         * Blocks moved over the active phase when the motion owns movement.
         */
        public Builder advance(double distance) {
            this.advance = distance;
            return this;
        }

        public Builder volume(AttackVolume volume) {
            this.volume = volume;
            return this;
        }

        /**
         * Multiplies the hit damage; the default is 1.
         */
        public Builder scaledDamage(float scale) {
            this.damageScale = scale;
            return this;
        }

        /** Hits deal the plain weapon damage. */
        public Builder weaponDamage() {
            this.damageScale = 1.0f;
            return this;
        }

        /** Extra push along the attacker's facing, and upward, for every volume hit. */
        public Builder knockback(double horizontal, double vertical) {
            // The horizontal value goes to the victim's knockback; the vertical value is added to
            // its upward speed.
            this.knockback = horizontal;
            this.knockbackLift = vertical;
            return this;
        }

        public Builder slash(SlashVisual slash) {
            this.slash = slash;
            return this;
        }

        /**
         * Each hook setter replaces the previous hook rather than adding to it.
         */
        public Builder onStart(Consumer<ActionContext> hook) {
            this.onStart = hook;
            return this;
        }

        public Builder onActiveStart(Consumer<ActionContext> hook) {
            this.onActiveStart = hook;
            return this;
        }

        /** Every active tick after the first (the first is {@link #onActiveStart}'s). */
        public Builder onActiveTick(Consumer<ActionContext> hook) {
            this.onActiveTick = hook;
            return this;
        }

        public Builder onRecoveryStart(Consumer<ActionContext> hook) {
            this.onRecoveryStart = hook;
            return this;
        }

        /** On every way out: finished or cancelled. */
        public Builder onFinish(Consumer<ActionContext> hook) {
            this.onFinish = hook;
            return this;
        }

        /**
         * Left null by default; the runner skips the call then.
         */
        public Builder onHit(HitHandler handler) {
            this.onHit = handler;
            return this;
        }

        public CombatAction build() {
            return new CombatAction(this);
        }
    }
}
