/*
 * Drives the combat behaviour of a wizard mob. Each tick, executeCurrentCombatState records how
 * long the target has stood still and rerolls the orbit direction on a random timer. Unless an
 * action owns movement or a chained action starts, it then hands off to tickPressuring or
 * tickRepositioning, which steer locomotion and may start one spell. The spells are built once per
 * variant, kept in a map, and cast through AbilityExecutor from their action callbacks. Nova
 * chains into the backstep, and the backstep chains into the fireball when their cooldowns allow.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.ActionContext;
import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.SlashVisual;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingDynamics;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.WizardRenegade;
import com.selberio.renegades.entity.WizardVariant;
import com.selberio.renegades.magic.AbilityExecutor;
import com.selberio.renegades.magic.AbilityPresentation;
import com.selberio.renegades.magic.AbilitySpec;
import com.selberio.renegades.magic.AreaShape;
import com.selberio.renegades.magic.CastTarget;
import com.selberio.renegades.magic.Delivery;
import com.selberio.renegades.magic.Impact;
import com.selberio.renegades.magic.MagicBackends;
import com.selberio.renegades.magic.MagicParticles;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.magic.MagicSounds;
import com.selberio.renegades.magic.TickScheduler;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Brain for {@link WizardRenegade}. A ranged caster: stances choose
 * whether it zones or harasses, combat states choose whether it spaces
 * out or keeps pressure on the target.
 *
 * <p>Every spell here is a {@code CombatAction}; the spell effects
 * themselves are cast through {@link AbilityExecutor}.</p>
 */
public class WizardBrain extends MobBrain {

    // Stance thresholds
    private static final float MELEE_THRESHOLD = 4.0f;
    /**
     * All four stance thresholds go to AIStimulus in the order melee, engagement, flee,
     * damage-exceeded; how each one is used is decided there.
     */
    private static final float ENGAGEMENT_THRESHOLD = 20.0f;
    private static final float FLEE_THRESHOLD = 24.0f;
    private static final float DAMAGE_EXCEEDED_THRESHOLD = 10.0f;

    // Spacing geometry.
    private static final double ORBIT_RADIUS = 7.5;
    /**
     * BREACH_RANGE and SPACING_NEAR form a band: pressuring switches to repositioning below 4.5,
     * and repositioning returns to pressuring only at 6.0 or more. At a distance of 5.0, whichever
     * state is current is kept, so the state does not flip every tick at one distance.
     */
    private static final double BREACH_RANGE = 4.5;
    private static final double SPACING_NEAR = 6.0;

    /**
     * tickPressuring starts no action when the target is farther than this.
     */
    private static final float MAX_CAST_RANGE = 24.0f;
    /**
     * The same constant feeds the fireball's Impact.Damage and the estimate in describe(), so
     * changing it changes both.
     */
    private static final float FIREBALL_DAMAGE = 0.4f;

    // Long-cast details.
    private static final float[] VOLLEY_YAW_OFFSETS =
            {45.0f, -45.0f, 135.0f, -135.0f};

    /**
     * Minecraft effect amplifiers count from zero, so 1 gives Slowness II. The sweep and
     * withVariantEffect both use it.
     */
    private static final int FROST_AMPLIFIER = 1;

    /** Action ids, also used as cooldown keys. */
    private static final String FIREBALL_ID = "wizard_fireball";
    private static final String VOLLEY_ID = "wizard_volley";
    private static final String NOVA_ID = "wizard_nova";
    private static final String JUMP_BACK_ID = "wizard_jump_back";
    private static final String SWEEP_ID = "wizard_flame_sweep";

    /**
     * The same instance is handed to the superclass; it is kept with its concrete type so that
     * getVariant() can be called.
     */
    private final WizardRenegade wizard;

    /** Spells are built lazily, once per variant. */
    private final Map<WizardVariant, Spells> spellsByVariant =
            new EnumMap<>(WizardVariant.class);

    /** Animation names this brain plays. */
    private static final String FAMILY = "animation.v2.mage.";

    /**
     * CAST_QUICK is set as the fireball's animation and is replayed through playActionAnimation on
     * active tick 5, so the second bolt gets its own gesture.
     */
    public static final String CAST_QUICK   = FAMILY + "cast_quick";
    public static final String CAST_LONG    = FAMILY + "cast_long";
    public static final String NOVA         = FAMILY + "nova";
    public static final String JUMP_BACK    = FAMILY + "jump_back";
    public static final String FLAME_SWEEP  = FAMILY + "flame_sweep";

    /** Every animation this brain starts. */
    public static final List<String> ACTION_ANIMATIONS = List.of(
        CAST_QUICK,
        CAST_LONG,
        NOVA,
        JUMP_BACK,
        FLAME_SWEEP
    );

    /*
     * The specs and cast actions of one variant live in one record.
     */
    private record Spells(
            AbilitySpec fireball,
            AbilitySpec volleyBolt,
            AbilitySpec nova,
            CombatAction fireballCast,
            CombatAction volleyCast,
            CombatAction novaCast,
            CombatAction flameSweep
    ) {}

    // Transient state
    private int targetStationaryTicks;              // how long the target has stood still
    /**
     * Stays null until the first tick with a target, so the first sample always resets the
     * stationary count to zero.
     */
    @Nullable private Vec3 prevTargetPos;
    /**
     * Passed straight to locomotion.orbit as the orbit direction.
     */
    private int orbitDirection = 1;                 // ±1, flips periodically
    /**
     * Starts at zero, so the first tick with a target rerolls the timer and may flip the direction
     * at once.
     */
    private int orbitFlipTimer;

    /**
     * Built once in the constructor rather than per variant because it uses no variant data. Every
     * variant's nova chains into this same instance.
     */
    private final CombatAction jumpBack;

    /**
     * The brain starts in HARASSMENT and PRESSURING; the transition lists below move it from
     * there.
     */
    public WizardBrain(WizardRenegade entity) {
        super(entity, Stance.HARASSMENT, CombatState.PRESSURING);
        this.wizard = entity;
        /*
         * The scramble: a committed backward step. Deals no damage
         * (no volume).
         */
        this.jumpBack = CombatAction.builder(JUMP_BACK_ID)
                .animation(JUMP_BACK).timing(4, 12, 3)
                .motion(AttackMotion.RETREATING)
                .committed(0.42, 12, 0.46, 0)
                .tracking(TrackingMode.FULL,
                          TrackingMode.MINIMAL)
                .cooldown(400) // ~20s
                .onStart(ctx -> ctx.entity().playSound(
                        SoundEvents.BLAZE_SHOOT, 0.7f, 1.4f))
                // Face the target, then chain the fireball if it is ready.
                .onFinish(ctx -> {
                    // Runs when the backstep finishes, so the target is looked up again rather
                    // than reusing one captured at the start.
                    var target = ctx.liveTarget();
                    if (target != null) {
                        ctx.locomotion().faceTarget(target, 90.0f);
                    }
                    // spells() is resolved here, at finish time, so the chained fireball belongs
                    // to whatever variant the wizard has at that moment.
                    if (cooldowns.isReady(FIREBALL_ID)) {
                        chain(spells().fireballCast());
                    }
                })
                .build();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Per-variant state
    // ═══════════════════════════════════════════════════════════════

    private Spells spells() {
        // Keyed on the variant at call time. If the wizard's variant changes, a new set is built
        // for it, and the old set stays in the map for reuse. Each variant is built at most once
        // per brain.
        return spellsByVariant.computeIfAbsent(
                wizard.getVariant(), this::createSpells);
    }

    /**
     * Builds the three ability specs first, then the four actions whose lambdas capture those
     * specs and the variant. The returned record therefore carries everything needed to cast for
     * that one variant.
     */
    private Spells createSpells(WizardVariant variant) {
        MagicSchool school = variant.school();
        // For a variant id of x, the fireball id becomes renegades:wizard/x/fireball.
        String prefix = "wizard/" + variant.id() + "/";

        // The fireball flies at 1.6 times the variant's projectile speed factor for 20 ticks. At a
        // factor of 1, speed times lifetime gives 1.6 × 20 = 32. FIRE adds 1.5 seconds of ignition
        // and FROST 40 ticks of slowness.
        AbilitySpec fb = withVariantEffect(AbilitySpec.builder(id(prefix + "fireball"), school)
                .visual("double_bolt")
                .delivery(new Delivery.Projectile(
                        Delivery.ProjectileSpec.straight(1.6 * variant.projectileSpeedFactor())
                                .withLifetime(20)))
                .impact(new Impact.Damage(FIREBALL_DAMAGE, 0.2f, true)), variant, 1.5f, 40).build();

        // The volley bolt gets no variant effect from withVariantEffect. It is slower (1.0 times
        // the factor), lives 100 ticks, homes, and bursts in AreaShape.circle(4).
        AbilitySpec vb = AbilitySpec.builder(id(prefix + "volley_bolt"), school)
                .visual("homing_bolts")
                .delivery(new Delivery.Projectile(
                        Delivery.ProjectileSpec.straight(1.0 * variant.projectileSpeedFactor())
                                .homing(20f, 4).homingUntil(12).withLifetime(100)
                                .bursting(AreaShape.circle(4), 3)))
                .impact(new Impact.Damage(0.2f, 2.0f, true)).build();

        // Nova is an area around the caster with a stronger variant effect than the fireball: 3
        // seconds of ignition or 80 ticks of slowness.
        AbilitySpec nv = withVariantEffect(AbilitySpec.builder(id(prefix + "nova"), school)
                .visual("nova").delivery(Delivery.Area.around(AreaShape.circle(6)))
                .damage(0.6f), variant, 3.0f, 80).build();

        // --- Cast plans ---
        // Routine fireball: a quick cast that fires two bolts.
        CombatAction fireballCast = CombatAction.builder(FIREBALL_ID)
                .animation(CAST_QUICK).timing(4, 9, 4)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL,
                          TrackingMode.REDUCED)
                .cooldown(80) // ~4s
                .onStart(ctx -> {
                    // Presentation and casting need a ServerLevel; on any other level the callback
                    // does nothing.
                    if (this.entity.level() instanceof ServerLevel sl) {
                        AbilityPresentation.spellWindup(sl, this.entity, fb);
                    }
                })
                .onActiveStart(ctx -> castFireball(fb))
                .onActiveTick(ctx -> {
                    // The first bolt leaves at the start of the active phase and the second on
                    // phase tick 5, which gives the two bolts the builder comment mentions.
                    if (ctx.phaseTick() == 5) {
                        this.entity.playActionAnimation("action", CAST_QUICK);
                        castFireball(fb);
                    }
                }).build();

        // Homing volley: long wind-up, then four staggered bolts.
        CombatAction volleyCast = CombatAction.builder(VOLLEY_ID)
                .animation(CAST_LONG).timing(54, 6, 14)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.REDUCED, TrackingMode.REDUCED)
                .cooldown(640) // ~32s
                .onStart(ctx -> {
                    // The windup is shown only when a live target exists, because its CastTarget
                    // points at that target.
                    LivingEntity t = ctx.liveTarget();
                    if (t != null
                            && this.entity.level() instanceof ServerLevel sl) {
                        AbilityExecutor.windup(
                                sl, this.entity, vb, CastTarget.at(this.entity, t));
                    }
                })
                .onActiveStart(ctx -> castVolley(ctx, vb)).build();

        // Nova: rooted, stops hard for the windup, then releases an
        // area blast around the caster. Chains the backstep.
        CombatAction novaCast = CombatAction.builder(NOVA_ID)
                .animation(NOVA).timing(16, 3, 11)
                .motion(AttackMotion.PLANTED)
                .tracking(TrackingMode.REDUCED,
                          TrackingMode.LOCKED)
                .cooldown(440) // ~22s
                .onStart(ctx -> {
                    // The hard stop is applied before the windup so the caster stands still while
                    // the nova charges.
                    ctx.locomotion().arrest(MovementProfile.HARD_STOP);
                    if (this.entity.level() instanceof ServerLevel sl) {
                        // Both the windup and the cast are aimed at the caster's own position, so
                        // the blast is centred on the wizard wherever it stands.
                        AbilityExecutor.windup(sl, this.entity, nv,
                                CastTarget.at(this.entity, this.entity.position()));
                    }
                })
                .onActiveStart(ctx -> {
                    if (this.entity.level() instanceof ServerLevel sl) {
                        AbilityExecutor.cast(sl, this.entity, nv,
                                CastTarget.at(this.entity, this.entity.position()));
                    }
                })
                .onFinish(ctx -> {
                    // The backstep follows only if its cooldown is ready; otherwise nova simply
                    // ends.
                    if (cooldowns.isReady(JUMP_BACK_ID)) {
                        chain(jumpBack);
                    }
                }).build();

        // Flame sweep: a point-blank melee sweep that drifts backwards.
        CombatAction flameSweep = CombatAction.builder(SWEEP_ID)
                .animation(FLAME_SWEEP)
                .timing(8, 4, 8)
                .motion(AttackMotion.PRESSING)
                .windupDrift(-0.3)
                .advance(-0.45)
                .tracking(TrackingMode.FULL,
                          TrackingMode.REDUCED)
                .cooldown(180) // ~9s
                .volume(AttackVolume.sweep(
                                SwingPath.rightToLeft(140)
                                        .withDynamics(SwingDynamics.FORCEFUL), 3.2, 2.4)
                        .withInnerRadius(0.3))
                .scaledDamage(0.55f)
                .knockback(0.45, 0.15)
                .slash(SlashVisual.light(school.particle()).withCount(24))
                .onActiveStart(ctx -> {
                    // Besides the sweep volume, a live, harmable target closer than 3.6 gets the
                    // variant's rider. FIRE ignites for 3 seconds, FROST slows for 60 ticks, and
                    // ARCANE adds nothing.
                    LivingEntity t = ctx.liveTarget();
                    if (t != null && this.entity.distanceTo(t) < 3.6f
                            && this.entity.canHarm(t)) {
                        if (variant == WizardVariant.FIRE) {
                            t.igniteForSeconds(3f);
                        } else if (variant == WizardVariant.FROST) {
                            t.addEffect(new MobEffectInstance(
                                    MobEffects.MOVEMENT_SLOWDOWN, 60, FROST_AMPLIFIER),
                                    this.entity);
                        }
                    }
                    // Particles pulse 1.5 blocks ahead along the committed forward direction and 1
                    // block up, then the school's release sound plays at the caster.
                    if (this.entity.level() instanceof ServerLevel sl) {
                        MagicParticles.pulse(sl, school,
                                this.entity.position()
                                        .add(ctx.committedForward().scale(1.5))
                                        .add(0, 1.0, 0), 1.5f);
                        MagicParticles.sound(sl, this.entity.position(),
                                MagicSounds.of(school).release(), 1.5f, 1.0f);
                    }
                }).build();

        // The argument order must match the record's components, since all seven fields are
        // positional.
        return new Spells(fb, vb, nv, fireballCast, volleyCast, novaCast, flameSweep);
    }

    /**
     * Adds the variant's extra impact to a spec builder and returns the same builder. FIRE gets an
     * ignite, FROST gets a slowness effect, and ARCANE is left unchanged. The switch lists every
     * variant without a default, so adding a variant stops compilation until it is handled here.
     */
    private AbilitySpec.Builder withVariantEffect(
            AbilitySpec.Builder builder,
            WizardVariant variant,
            float igniteSeconds,
            int slowTicks
    ) {
        return switch (variant) {
            case FIRE -> builder.impact(new Impact.Ignite(igniteSeconds));
            case FROST -> builder.impact(new Impact.ApplyEffect(
                    MobEffects.MOVEMENT_SLOWDOWN, slowTicks, FROST_AMPLIFIER));
            case ARCANE -> builder;
        };
    }

    /**
     * Every id built here lives in the renegades namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("renegades", path);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Stimulus
    // ═══════════════════════════════════════════════════════════════

    @Override
    protected AIStimulus createStimulus() {
        // The four thresholds are passed in the order the constructor takes them.
        return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD,
                FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Transitions
    // ═══════════════════════════════════════════════════════════════

    @Override
    protected List<Transition> stanceTransitions() {
        // Below half health the wizard moves from HARASSMENT to ZONING. It returns to HARASSMENT
        // once timeSinceLastHit exceeds 200. spacingProfile reads the stance, so zoning changes
        // only how urgently it spaces itself.
        return List.of(
                new Transition(Stance.HARASSMENT,
                        s -> s.ownHealthPct < 0.5f, Stance.ZONING, 1),
                new Transition(Stance.ZONING,
                        s -> s.timeSinceLastHit > 200, Stance.HARASSMENT, 1));
    }

    @Override
    protected List<Transition> combatStateTransitions() {
        // Uses BREACH_RANGE and SPACING_NEAR as a band: a target at 4.0 pushes the wizard into
        // REPOSITIONING, and it stays there until the target is 6.0 or more away.
        return List.of(
                new Transition(CombatState.PRESSURING,
                        s -> s.targetDistance < BREACH_RANGE, CombatState.REPOSITIONING, 10),
                new Transition(CombatState.REPOSITIONING,
                        s -> s.targetDistance >= SPACING_NEAR, CombatState.PRESSURING, 10));
    }

    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        // The wizard has no phase changes.
        return List.of();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Action states
    // ═══════════════════════════════════════════════════════════════

    @Override
    protected void executeCurrentCombatState() {
        // With no target the method returns before the tracking below runs, so prevTargetPos and
        // the stationary count keep their old values.
        LivingEntity target = this.entity.getTarget();
        if (target == null) return;

        Vec3 targetPos = target.position();
        // The bound is on the squared distance, so the target counts as still when it moved less
        // than 0.1 blocks this tick. A move of 0.05 adds one tick; a move of 0.2 resets the count.
        if (this.prevTargetPos != null
                && targetPos.distanceToSqr(this.prevTargetPos) < 0.01) {
            this.targetStationaryTicks++;
        } else {
            this.targetStationaryTicks = 0;
        }
        this.prevTargetPos = targetPos;

        // The timer is rerolled to 70 to 139 ticks, and on each reroll there is a 45% chance to
        // reverse the orbit.
        if (--this.orbitFlipTimer <= 0) {
            this.orbitFlipTimer = 70 + this.entity.getRandom().nextInt(70);
            if (this.entity.getRandom().nextFloat() < 0.45f) {
                this.orbitDirection = -this.orbitDirection;
            }
        }

        // Tracking above runs before this check, so the stationary count and orbit timer advance
        // even while an action controls movement. tryChain is reached only when no action owns
        // movement.
        if (actionOwnsMovement() || tryChain()) return;

        if (currentCombatState == CombatState.PRESSURING) {
            tickPressuring(target);
        } else {
            tickRepositioning(target);
        }
    }

    /** Orbit the target, close in when it is far or out of sight,
     *  and pick a spell by range. */
    private void tickPressuring(LivingEntity target) {
        Spells spells = spells();

        // Only the volley counts as a long cast; during it the wizard drifts with CASTING_DRIFT
        // instead of its spacing profile.
        boolean longCasting = this.actions.isBusy()
                && actions.current() == spells.volleyCast();

        MovementProfile profile = longCasting
                ? MovementProfile.CASTING_DRIFT : spacingProfile();
        this.locomotion.faceTarget(target, profile.turnDegrees());

        float distance = this.stimulus.targetDistance;
        // The branches run in order. Without sight it navigates straight to the target, unless it
        // is in the volley. During the volley it orbits whatever the sight line. Beyond 12 it
        // presses in toward 9. Otherwise it orbits at ORBIT_RADIUS.
        if (!this.stimulus.lineOfSightToTarget && !longCasting) {
            this.locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.0);
        } else if (longCasting) {
            this.locomotion.orbit(target, ORBIT_RADIUS, this.orbitDirection, profile);
        } else if (distance > 12.0f) {
            this.locomotion.setFallbackGoal(target.position(), 1.0);
            this.locomotion.pressure(target, 9.0, profile);
        } else {
            this.locomotion.setFallbackGoal(target.position(), 1.0);
            this.locomotion.orbit(target, ORBIT_RADIUS, this.orbitDirection, profile);
        }

        // Actions need a free action slot, line of sight and cast range.
        if (this.actions.isBusy() || !this.stimulus.lineOfSightToTarget
                || distance > MAX_CAST_RANGE) return;

        // Spells are tried by priority, and at most one starts. At distance 5 with nova cooling
        // down and the sweep ready, the sweep starts. At distance 8, a target still for 12 or more
        // ticks draws the volley if ready, and otherwise the fireball.
        if (distance < SPACING_NEAR && canNova()) {
            this.startAction(spells.novaCast());
        } else if (distance < 5.5f && cooldowns.isReady(SWEEP_ID)
                && canStrike(target, spells.flameSweep())) {
            this.startAction(spells.flameSweep());
        } else if (distance > 4.0f && this.targetStationaryTicks >= 12
                && cooldowns.isReady(VOLLEY_ID)) {
            this.startAction(spells.volleyCast());
        } else if (distance > 4.0f && cooldowns.isReady(FIREBALL_ID)) {
            this.startAction(spells.fireballCast());
        }
    }

    /** Back away from the target, using Nova, the backstep or the
     *  sweep when they are ready. */
    private void tickRepositioning(LivingEntity target) {
        // Tries nova, then the backstep, then the sweep, and returns after the first one it
        // starts. When the action slot is busy or none applies, it falls through to retreating.
        Spells spells = spells();

        MovementProfile profile = spacingProfile();
        this.locomotion.faceTarget(target, profile.turnDegrees());

        if (!this.actions.isBusy()) {
            // Nova here needs the tighter BREACH_RANGE and a clear sight line, unlike the under-6
            // check in tickPressuring.
            if (this.stimulus.targetDistance < BREACH_RANGE && canNova()
                    && this.stimulus.lineOfSightToTarget) {
                this.startAction(spells.novaCast());
                return;
            }
            if (cooldowns.isReady(JUMP_BACK_ID)) {
                this.startAction(this.jumpBack);
                return;
            }
            if (cooldowns.isReady(SWEEP_ID)
                    && this.stimulus.targetDistance < 3.8f
                    && canStrike(target, spells.flameSweep())) {
                this.startAction(spells.flameSweep());
                return;
            }
        }

        // The fallback goal lies 8 blocks along the retreat vector, and the retreat runs at 1.2
        // times the profile's top speed.
        Vec3 exit = this.entity.position()
                .add(this.locomotion.retreatVector(target).scale(8.0));
        this.locomotion.setFallbackGoal(exit, 1.3);
        this.locomotion.retreatFrom(target, SPACING_NEAR,
                profile.withMaxSpeed(profile.maxSpeed() * 1.2));
    }

    // ═══════════════════════════════════════════════════════════════
    //  Helpers
    // ═══════════════════════════════════════════════════════════════

    private boolean canNova() {
        // Nova runs only if the config switch is on and its cooldown is ready.
        return RenegadesConfig.ENABLE_NOVA.get() && cooldowns.isReady(NOVA_ID);
    }

    /** Zoning uses a more urgent spacing profile. */
    private MovementProfile spacingProfile() {
        return currentStance == Stance.ZONING
                ? MovementProfile.ELASTIC.urgent(1.12, 1.15, 1.05f)
                : MovementProfile.ELASTIC;
    }

    private void castFireball(AbilitySpec fireball) {
        // Reads the entity's current target and rechecks sight for each bolt, so the second
        // fireball is skipped if the target was lost or hidden since the first.
        LivingEntity target = this.entity.getTarget();
        if (target == null || !(this.entity.level() instanceof ServerLevel sl)
                || !this.entity.hasLineOfSight(target)) return;

        // Turns the wizard's eyes onto the target's eyes before casting, so the spell leaves along
        // that line.
        this.entity.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        AbilityExecutor.cast(sl, this.entity, fireball,
                CastTarget.at(this.entity, target));
    }

    private void castVolley(ActionContext ctx, AbilitySpec volleyBolt) {
        LivingEntity target = ctx.liveTarget();
        if (target == null || !(this.entity.level() instanceof ServerLevel sl)
                || !this.entity.hasLineOfSight(target)) return;

        // All bolts share one aim; each is offset in yaw from it.
        CastTarget aim = CastTarget.at(this.entity, target);
        // Each bolt is pitched 45 degrees upward, since negative pitch looks up in Minecraft, and
        // turned from the aim yaw by its offset. With an aim yaw of 90, the bolts head at 135, 45,
        // 225 and -45.
        for (int i = 0; i < VOLLEY_YAW_OFFSETS.length; i++) {
            Vec3 direction = Vec3.directionFromRotation(-45.0f,
                    aim.yaw() + VOLLEY_YAW_OFFSETS[i]);
            // Bolts launch two ticks apart.
            int delay = i * 2;
            // Delays are 0, 2, 4 and 6 ticks. The first bolt leaves at once, and the rest go
            // through TickScheduler.
            if (delay == 0) {
                AbilityExecutor.castProjectile(sl, this.entity, volleyBolt, aim, direction);
            } else {
                // Scheduled bolts reuse the aim captured above rather than re-aiming, and fire
                // only while the wizard is alive.
                TickScheduler.schedule(sl, delay, () -> {
                    if (this.entity.isAlive()) {
                        AbilityExecutor.castProjectile(
                                sl, this.entity, volleyBolt, aim, direction);
                    }
                });
            }
        }
    }

    @Override
    public String describe() {
        // Appends the variant id, the active magic backend's name and an estimated fireball damage
        // to the base description.
        WizardVariant v = wizard.getVariant();
        // FIREBALL_DAMAGE is the first value of the fireball's Impact.Damage. For example, a base
        // power of 10 reports "fireball 4.0 damage".
        double fireballDamage = MagicBackends.basePower(entity, v.school()) * FIREBALL_DAMAGE;
        return super.describe() + String.format(
                Locale.ROOT, ", variant %s, backend %s, fireball %.1f damage",
                v.id(), MagicBackends.active().name(), fireballDamage);
    }

    // ═══════════════════════════════════════════════════════════════
    //  State enums
    // ═══════════════════════════════════════════════════════════════

    public enum Stance implements BrainState {
        /**
         * id() returns the constant's name, so HARASSMENT reports as "HARASSMENT".
         */
        HARASSMENT, ZONING;

        @Override public String id() { return name(); }
    }

    /**
     * As with Stance, id() returns the enum constant's name.
     */
    public enum CombatState implements BrainState {
        PRESSURING, REPOSITIONING;

        @Override public String id() { return name(); }
    }
}
