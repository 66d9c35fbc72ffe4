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
import com.selberio.renegades.entity.BardRenegade;
import com.selberio.renegades.entity.BardVariant;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.magic.AbilityExecutor;
import com.selberio.renegades.magic.AbilityPresentation;
import com.selberio.renegades.magic.AbilitySpec;
import com.selberio.renegades.magic.AreaShape;
import com.selberio.renegades.magic.CastTarget;
import com.selberio.renegades.magic.Delivery;
import com.selberio.renegades.magic.ExternalEffects;
import com.selberio.renegades.magic.Impact;
import com.selberio.renegades.magic.ImpactContext;
import com.selberio.renegades.magic.MagicBackends;
import com.selberio.renegades.magic.MagicParticles;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.magic.Relations;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

/**
 * Bard as a support caster. Both bard variants share this brain — the
 * {@link BardVariant variant} picks the song: the Battle Bard's song grants battle
 * song stacks, the Guardian Bard's song grants guardian song stacks and heals.
 *
 * <p>Role behavior:
 * <ul>
 *   <li><b>Alone:</b> keeps its distance from the target and casts Vicious Mockery,
 *       Crescendo and light strikes;</li>
 *   <li><b>Supporting:</b> stands behind the ally closest to the target, retreats from
 *       melee (under 4 blocks) and sings while an engaged ally is within 10 blocks.</li>
 * </ul>
 */
public class BardBrain extends MobBrain {
    private static final String MAGE = "animation.v2.mage.";
    /** Song: the staff wave. */
    public static final String SONG = "animation.mob.wizard.staffwave";
    /** Vicious Mockery: the wave. */
    public static final String MOCKERY = "animation.mob.wave";
    /** Crescendo: the quick shoot. */
    public static final String CAST_QUICK = MAGE + "cast_quick";
    /** Encore: the AoE nova. */
    public static final String ENCORE = MAGE + "nova";
    /** Retreat hop. */
    public static final String JUMP_BACK = MAGE + "jump_back";
    /** Close-range pommel strike. */
    public static final String STRIKE = "animation.mob.trickster.pommelstrike";

    /** Every animation the bard plays as an action-slot one-shot. */
    public static final List<String> ACTION_ANIMATIONS = List.of(
            SONG, MOCKERY, CAST_QUICK, ENCORE, JUMP_BACK, STRIKE);

    private static final float MELEE_THRESHOLD = 4.0f;
    private static final float ENGAGEMENT_THRESHOLD = 20.0f;
    private static final float FLEE_THRESHOLD = 24.0f;
    private static final float DAMAGE_EXCEEDED_THRESHOLD = 8.0f;

    /** Allies within this distance of the bard count as the supported group. */
    private static final double SUPPORT_RANGE = 16.0;
    /** Song needs at least one engaged ally within this radius to be worth casting. */
    private static final double SONG_TRIGGER = 10.0;
    /** Distance band to the target, with allies and alone. */
    private static final double BAND_NEAR = 8.0;
    private static final double BAND_FAR = 14.0;
    private static final double ALONE_NEAR = 11.0;
    private static final double ALONE_FAR = 16.0;

    /** Melee-proximity retreat: enter below this distance to the target, leave at EVADE_EXIT. */
    private static final double EVADE_RANGE = 4.0;
    private static final double EVADE_EXIT = 6.0;
    /** How far behind the anchor ally the bard stands. */
    private static final double BEHIND_ALLY = 4.0;

    private static final float MAX_CAST_RANGE = 24.0f;
    private static final float INTERRUPT_DAMAGE = 4.0f;

    private static final double SONG_RADIUS = 10.0;
    /** Active length of the song; it pulses every SONG_PULSE ticks. */
    private static final int SONG_TICKS = 160;
    private static final int SONG_PULSE = 40;
    private static final int SONG_STACKS = 3;
    private static final int SONG_BUFF_TICKS = 180;
    private static final float SONG_DAMAGE = 0.2f;
    private static final float SONG_HEAL = 0.3f;
    private static final float SONG_HEAL_CAP = 0.05f;
    private static final float MOCKERY_DAMAGE = 0.5f;
    private static final float MOCKERY_RANGE = 16.0f;
    private static final int MOCKERY_TICKS = 120;
    private static final int MOCKERY_AMPLIFIER = 1;
    private static final float CRESCENDO_DAMAGE = 0.6f;
    private static final int CRESCENDO_PIERCE = 2;
    private static final int CRESCENDO_STUN_TICKS = 10;
    private static final int CRESCENDO_EXPOSED_TICKS = 60;
    private static final double CRESCENDO_EXPOSED = 0.1;
    private static final ResourceLocation DAMAGE_TAKEN =
            ResourceLocation.fromNamespaceAndPath("spell_engine", "damage_taken");
    private static final ResourceLocation EXPOSED_ID =
            ResourceLocation.fromNamespaceAndPath("renegades", "crescendo_exposed");
    private static final double ENCORE_RADIUS = 4.0;
    private static final float ENCORE_DAMAGE = 0.4f;
    private static final double ENCORE_ALLY_RADIUS = 8.0;
    private static final double ENCORE_COOLDOWN_FACTOR = 0.8;

    private static final String SONG_ID = "bard_song";
    private static final String MOCKERY_ID = "bard_mockery";
    private static final String CRESCENDO_ID = "bard_crescendo";
    private static final String ENCORE_ID = "bard_encore";
    private static final String JUMP_BACK_ID = "bard_jump_back";
    private static final String STRIKE_ID = "bard_strike";

    private final BardRenegade bard;
    private final Holder<MobEffect> mockery;
    private final Holder<MobEffect> crescendo;
    /** Song buff look per variant (the bards_rpg effect when present). */
    private final Holder<MobEffect> battleSongLook;
    private final Holder<MobEffect> guardianSongLook;
    private final Map<BardVariant, AbilitySpec> songs = new EnumMap<>(BardVariant.class);
    private final AbilitySpec mockerySpell;
    private final AbilitySpec crescendoSpell;
    private final AbilitySpec encoreSpell;
    private final CombatAction song;
    private final CombatAction mockeryCast;
    private final CombatAction crescendoCast;
    private final CombatAction encoreCast;
    private final CombatAction jumpBack;
    private final CombatAction strike;

    private List<RenegadeEntity> allies = List.of();
    private int allyScanCountdown;
    /** Cached reposition goal, re-evaluated every 10 ticks. */
    @Nullable
    private Vec3 positionGoal;
    private int goalCountdown;

    // Observability.
    private int interruptions;
    private int songsPlayed;
    private double healedTotal;

    public BardBrain(BardRenegade entity) {
        super(entity, Stance.ALONE, CombatState.POSITIONING);
        this.bard = entity;
        // Each effect holder is resolved once per brain and falls back to the vanilla effect when
        // the named one is absent.
        this.mockery = ExternalEffects.orElse("bards_rpg:vicious_mockery", MobEffects.WEAKNESS);
        this.crescendo = ExternalEffects.orElse("bards_rpg:crescendo", MobEffects.MOVEMENT_SLOWDOWN);
        this.battleSongLook = ExternalEffects.orElse(
                "bards_rpg:tale_of_the_dragonslayer", MobEffects.DAMAGE_BOOST);
        this.guardianSongLook = ExternalEffects.orElse(
                "bards_rpg:troubadours_minuet", MobEffects.DAMAGE_RESISTANCE);

        // --- Spells. ---
        this.mockerySpell = AbilitySpec.builder(id("bard/mockery"), MagicSchool.ARCANE)
                .visual("mockery")
                .impact(new Impact.Damage(MOCKERY_DAMAGE, 0f, true))
                .impact(new Impact.ApplyEffect(mockery, MOCKERY_TICKS, MOCKERY_AMPLIFIER))
                .build();

        this.crescendoSpell = AbilitySpec.builder(id("bard/crescendo"), MagicSchool.ARCANE)
                .visual("crescendo")
                .delivery(new Delivery.Projectile(Delivery.ProjectileSpec.straight(1.4)
                        .withLifetime(22).piercing(CRESCENDO_PIERCE)))
                .impact(new Impact.Damage(CRESCENDO_DAMAGE, 0.2f, true))
                .impact(new Impact.ApplyEffect(crescendo, CRESCENDO_STUN_TICKS, 0))
                // Expose (renegades:crescendo_exposed): take +10% damage for 3s.
                .impact(new Impact.TimedAttribute(DAMAGE_TAKEN, EXPOSED_ID,
                        CRESCENDO_EXPOSED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE,
                        CRESCENDO_EXPOSED_TICKS))
                .build();

        this.encoreSpell = AbilitySpec.builder(id("bard/encore"), MagicSchool.ARCANE)
                .visual("encore").noTelegraph()
                .delivery(Delivery.Area.around(AreaShape.circle(ENCORE_RADIUS)))
                .impact(new Impact.Damage(ENCORE_DAMAGE, 0f, true))
                .impact(new Impact.Knockback(1.3, 0.3))
                .build();

        // --- Actions. ---
        this.song = CombatAction.builder(SONG_ID)
                .animation(SONG)
                // Planted while singing; tracking REDUCED so the bard roughly keeps
                // facing the fight.
                .timing(10, SONG_TICKS, 6).motion(AttackMotion.PLANTED)
                .tracking(TrackingMode.REDUCED, TrackingMode.REDUCED)
                .cooldown(400)
                .onStart(ctx -> {
                    if (bard.level() instanceof ServerLevel sl) {
                        // This is the first call to songSpell(), so the variant's spec is built
                        // here on the bard's first song.
                        AbilityExecutor.windup(sl, entity, songSpell(), CastTarget.at(entity, entity.position()));
                    }
                })
                .onActiveStart(ctx -> {
                    // Counted at the start of the active phase, so a song cancelled during its
                    // wind-up adds to interruptions but not to songsPlayed.
                    ++this.songsPlayed;
                    songPulse();
                })
                .onActiveTick(ctx -> {
                    // Pulse every 2 seconds while the song plays.
                    if (ctx.phaseTick() % SONG_PULSE == 0 && ctx.phaseTick() < SONG_TICKS) songPulse();
                })
                // Stop the casting pose once the song ends.
                .onRecoveryStart(ctx -> entity.stopActionAnimation("action", SONG))
                .build();

        // The casts show their wind-up on start and release the spell when the
        // active phase begins.
        this.mockeryCast = CombatAction.builder(MOCKERY_ID)
                .animation(MOCKERY).timing(12, 1, 8).motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(300)
                .onStart(ctx -> spellWindup(mockerySpell))
                .onActiveStart(ctx -> castDirect(mockerySpell, MOCKERY_RANGE))
                .build();

        this.crescendoCast = CombatAction.builder(CRESCENDO_ID)
                .animation(CAST_QUICK).timing(10, 1, 6).motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(200)
                .onStart(ctx -> spellWindup(crescendoSpell))
                .onActiveStart(ctx -> shootCrescendo())
                .build();

        this.encoreCast = CombatAction.builder(ENCORE_ID)
                .animation(ENCORE).timing(10, 1, 8).motion(AttackMotion.PLANTED)
                .tracking(TrackingMode.FULL, TrackingMode.LOCKED).cooldown(240)
                .onStart(ctx -> spellWindup(encoreSpell))
                .onActiveStart(ctx -> castEncore())
                .build();

        this.jumpBack = CombatAction.builder(JUMP_BACK_ID)
                .animation(JUMP_BACK).timing(4, 12, 3).motion(AttackMotion.RETREATING)
                .committed(0.42, 12, 0.46, 0.0)
                .tracking(TrackingMode.FULL, TrackingMode.MINIMAL).cooldown(200)
                .onStart(ctx -> ctx.entity().playSound(SoundEvents.NOTE_BLOCK_FLUTE.value(), 0.8f, 1.4f))
                .build();

        this.strike = CombatAction.builder(STRIKE_ID)
                .animation(STRIKE).timing(6, 3, 8).motion(AttackMotion.PRESSING)
                .windupDrift(0.2).advance(-0.3)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(160)
                .volume(AttackVolume.sweep(SwingPath.rightToLeft(100), 2.8, 2.2))
                .scaledDamage(0.6f).knockback(0.6, 0.15)
                .slash(SlashVisual.light(ParticleTypes.NOTE).withCount(6))
                .onStart(ctx -> ctx.entity().playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 1.0f, 0.6f))
                .build();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("renegades", path);
    }

    private BardVariant variant() {
        return bard.getVariant();
    }

    /** The variant-specific song, built once per variant on first use. */
    private AbilitySpec songSpell() {
        // One spec per variant, cached, and the variant id goes into the spell id. A bard whose
        // variant changes gets the other variant's cached spec on its next song.
        return songs.computeIfAbsent(variant(), v -> AbilitySpec.builder(
                        id("bard/song_" + v.id()), MagicSchool.ARCANE)
                .visual("song")
                .delivery(Delivery.Area.around(AreaShape.circle(SONG_RADIUS)))
                .impact(new Impact.Damage(SONG_DAMAGE, 0f, true)) // heals applied per listener in songPulse
                .build());
    }

    @Override
    protected AIStimulus createStimulus() {
        return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD, FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
    }

    @Override
    protected List<Transition> stanceTransitions() {
        // Stance follows only the scanned allies list, so it can lag behind allies arriving or
        // leaving by up to the 5-tick scan interval.
        return List.of(
                new Transition(Stance.ALONE, s -> !allies.isEmpty(), Stance.SUPPORTING, 1),
                new Transition(Stance.SUPPORTING, s -> allies.isEmpty(), Stance.ALONE, 1));
    }

    @Override
    protected List<Transition> combatStateTransitions() {
        return List.of(
                new Transition(CombatState.POSITIONING, s -> s.targetDistance < EVADE_RANGE,
                        CombatState.EVADING, 10),
                new Transition(CombatState.EVADING, s -> s.targetDistance >= EVADE_EXIT,
                        CombatState.POSITIONING, 10));
    }

    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        return List.of();
    }

    @Override
    protected void executeCurrentCombatState() {
        LivingEntity target = entity.getTarget();
        if (target == null) return;

        // The countdown starts at 0, so the first tick with a target scans. After that allies,
        // which also drive the stance transitions, can be up to 4 ticks stale.
        if (--allyScanCountdown <= 0) {
            allyScanCountdown = 5;
            // Helpable renegades near the bard form the supported group.
            allies = entity.level().getEntitiesOfClass(RenegadeEntity.class,
                    entity.getBoundingBox().inflate(SUPPORT_RANGE),
                    other -> other != entity
                            && other.distanceTo(entity) <= SUPPORT_RANGE
                            && Relations.canHelp(entity, other));
        }

        // Keep facing the fight while singing.
        if (actions.current() == song) locomotion.faceTarget(target, 6.0f);

        // A running action that drives movement, or a chained follow-up, takes this tick. Choosing
        // or moving as well would fight it for control.
        if (actionOwnsMovement() || tryChain()) return;
        if (!actions.isBusy()) {
            chooseAction(target);
            // A freshly started action that owns movement must not be overridden by move() in the
            // same tick.
            if (actionOwnsMovement()) return;
        }
        move(target);
    }

    private void chooseAction(LivingEntity target) {
        float distance = stimulus.targetDistance;
        boolean hasLineOfSight = stimulus.lineOfSightToTarget;

        // Encore comes first: at point blank the nova pushes attackers away.
        if (distance < MELEE_THRESHOLD && hasLineOfSight
                && cooldowns.isReady(ENCORE_ID) && startFull(encoreCast)) {
            return;
        }
        if (currentCombatState == CombatState.EVADING
                && cooldowns.isReady(JUMP_BACK_ID) && startAction(jumpBack)) {
            return;
        }
        // 3.2 blocks is inside MELEE_THRESHOLD, so the strike is tried only after both Encore and
        // the jump-back failed to start.
        if (distance < 3.2f && cooldowns.isReady(STRIKE_ID) && canStrike(target, strike) && startAction(strike)) {
            return;
        }
        // Song: only while an ally near the bard is fighting.
        if (currentCombatState != CombatState.EVADING
                && RenegadesConfig.ENABLE_BARD_SONGS.get()
                && cooldowns.isReady(SONG_ID)
                && allies.stream().anyMatch(a -> a.getTarget() != null
                        && a.distanceTo(entity) <= SONG_TRIGGER)
                && startFull(song)) {
            return;
        }
        if (distance <= FLEE_THRESHOLD && hasLineOfSight) {
            // Mockery reaches 16 blocks, but Crescendo may be cast out to FLEE_THRESHOLD (24).
            // Mockery is skipped while the target still carries its effect, so it is not reapplied
            // on top of itself.
            if (distance <= MOCKERY_RANGE && cooldowns.isReady(MOCKERY_ID) && !target.hasEffect(mockery)
                    && startFull(mockeryCast)) {
                return;
            }
            // Crescendo is the fallback whenever Mockery is out of range, on cooldown, already
            // applied or refused.
            if (cooldowns.isReady(CRESCENDO_ID) && startFull(crescendoCast)) {
                return;
            }
        }
    }

    /**
     * The cooldown is triggered only when the action really started, so a refused start leaves the
     * ability ready for the next tick.
     */
    private boolean startFull(CombatAction action) {
        if (!startAction(action)) return false;
        cooldowns.trigger(action.id(), action.cooldownTicks());
        return true;
    }

    // --- Spell casts. ---

    /** One song pulse: AoE cast on the bard's spot + per-listener stacks, buff look and heal. */
    private void songPulse() {
        // Both the casting and the listener buffs run only on the server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        AbilitySpec spell = songSpell();
        AbilityExecutor.cast(level, entity, spell, CastTarget.at(entity, entity.position()));

        boolean guardian = variant() == BardVariant.GUARDIAN;
        ImpactContext ctx = ImpactContext.of(entity, MagicSchool.ARCANE, entity.position(), null);
        Impact.Heal heal = new Impact.Heal(SONG_HEAL, SONG_HEAL_CAP);
        // Listeners include the bard itself.
        List<RenegadeEntity> listeners = entity.level().getEntitiesOfClass(RenegadeEntity.class,
                entity.getBoundingBox().inflate(SONG_RADIUS),
                other -> other.distanceTo(entity) <= SONG_RADIUS
                        && Relations.canHelp(entity, other));
        for (RenegadeEntity ally : listeners) {
            // The returned stack count is reused below as the particle count for the fallback
            // notes.
            int stacks = ally.addSongStack(guardian, SONG_STACKS, SONG_BUFF_TICKS);
            // The variant's song look as a visible effect for the buff's duration.
            ally.addEffect(new MobEffectInstance(guardian ? guardianSongLook : battleSongLook,
                    SONG_BUFF_TICKS, 0, false, true), entity);
            // The guardian heal is also gated by the priest-healing setting, so turning that off
            // disables song healing too.
            if (guardian && RenegadesConfig.ENABLE_PRIEST_HEALING.get()) heal.apply(ctx, ally);
            // Fall back to note particles when the spell impact shows none.
            if (!AbilityPresentation.spellImpact(level, entity, spell, ally).particles()) {
                var centre = ally.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.NOTE, centre.x, centre.y + 1.0, centre.z, stacks, 0.3, 0.3, 0.3, 0.5);
            }
        }
    }

    /** Wind-up presentation on any cast. */
    private void spellWindup(AbilitySpec spell) {
        if (entity.level() instanceof ServerLevel level) {
            AbilityPresentation.spellWindup(level, entity, spell);
        }
    }

    /** Single-target cast at the target if still valid (called on the release beat). */
    private void castDirect(AbilitySpec spell, float maxRange) {
        LivingEntity target = entity.getTarget();
        // The release comes 12 ticks after the wind-up, so target, sight and range are checked
        // again. The cast is dropped silently if any of them fails.
        if (target == null || !target.isAlive()
                || !(entity.level() instanceof ServerLevel level)
                || !entity.hasLineOfSight(target) || entity.distanceTo(target) > maxRange) return;
        entity.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        AbilityExecutor.cast(level, entity, spell, CastTarget.at(entity, target));
    }

    private void shootCrescendo() {
        LivingEntity target = entity.getTarget();
        // Only sight is checked here. Reach is bounded by the projectile's lifetime and speed, not
        // by MAX_CAST_RANGE.
        if (target == null || !(entity.level() instanceof ServerLevel level) || !entity.hasLineOfSight(target)) {
            return;
        }
        entity.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        AbilityExecutor.cast(level, entity, crescendoSpell, CastTarget.at(entity, target));
    }

    private void castEncore() {
        if (!(entity.level() instanceof ServerLevel level)) return;
        AbilityExecutor.cast(level, entity, encoreSpell, CastTarget.at(entity, entity.position()));
        // Allied renegades near the bard get their running cooldowns shortened.
        List<RenegadeEntity> nearby = entity.level().getEntitiesOfClass(RenegadeEntity.class,
                entity.getBoundingBox().inflate(ENCORE_ALLY_RADIUS),
                other -> other != entity
                        && other.distanceTo(entity) <= ENCORE_ALLY_RADIUS
                        && Relations.canHelp(entity, other));
        for (RenegadeEntity ally : nearby) {
            // Only allies with a combat brain get the 0.8 factor and the note burst.
            if (ally.getCombatBrain() != null) {
                ally.getCombatBrain().cooldowns.scaleRunning(ENCORE_COOLDOWN_FACTOR);
                var centre = ally.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.NOTE, centre.x, centre.y + 1.0, centre.z, 4, 0.3, 0.3, 0.3, 0.6);
            }
        }
    }

    private void move(LivingEntity target) {
        MovementProfile profile = MovementProfile.ELASTIC;
        locomotion.faceTarget(target, profile.turnDegrees());
        boolean alone = allies.isEmpty();
        // Alone the band is 11 to 16 blocks; with allies it is 8 to 14, so a supporting bard stays
        // closer to the fight.
        double near = alone ? ALONE_NEAR : BAND_NEAR;
        double far = alone ? ALONE_FAR : BAND_FAR;

        Vec3 toTarget = target.position().subtract(entity.position());
        // Horizontal distance only, so height differences do not push the bard in or out of its
        // band.
        double distance = GroundLocomotion.horizontal(toTarget).length();

        // Closer than the band's near edge also triggers retreat, even outside EVADING. The
        // retreat aims for the near edge at 1.2 times the profile's max speed.
        if (currentCombatState == CombatState.EVADING || distance < near) {
            // Retreat, with a fallback goal 8 blocks along the retreat direction.
            locomotion.setFallbackGoal(entity.position().add(locomotion.retreatVector(target).scale(8.0)), 1.3);
            locomotion.retreatFrom(target, near, profile.withMaxSpeed(profile.maxSpeed() * 1.2));
            return;
        }
        // With allies and no sight the bard keeps to its band behind them instead of closing in.
        if (!stimulus.lineOfSightToTarget && alone) {
            // Alone without sight: walk toward the target.
            locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.0);
            return;
        }

        // Maintain the band: cache a goal point and recompute it every 10 ticks.
        if (--goalCountdown <= 0 || positionGoal == null) {
            goalCountdown = 10;
            positionGoal = choosePosition(target, distance, far);
        }
        Vec3 goal = positionGoal;
        // Within 1.2 blocks of the goal, or with no goal, the bard holds and faces the target.
        if (goal == null || GroundLocomotion.horizontal(goal.subtract(entity.position())).length() < 1.2) {
            locomotion.arrest(profile); // in position: hold, face the target
            return;
        }
        locomotion.seekPosition(goal, profile);
    }

    /**
     * Chooses where to stand. With an ally within 10 blocks of the target: behind the
     * ally closest to the target, as seen from the target, 9 to 13 blocks from it. If
     * that ally stands right on the target, the bard keeps its own side at 9 blocks.
     * Without such an ally: a point on the line away from the target just inside the
     * far edge of the band, once the bard is beyond it.
     */
    @Nullable
    private Vec3 choosePosition(LivingEntity target, double distance, double far) {
        // The anchor is the ally nearest the target among those closer than 10 blocks to it. Any
        // ally counts here, engaged or not.
        RenegadeEntity anchor = allies.stream()
                .filter(a -> a.distanceTo(target) < SONG_TRIGGER)
                .min(Comparator.comparingDouble(a -> a.distanceToSqr(target)))
                .orElse(null);
        if (anchor != null) {
            Vec3 targetToAlly = GroundLocomotion.horizontal(anchor.position().subtract(target.position()));
            // 6.25 is 2.5 squared, so the ally must be more than 2.5 blocks from the target
            // horizontally to define a direction.
            if (targetToAlly.lengthSqr() > 6.25) {
                // Four blocks behind the ally, on the target→ally line.
                double d = Mth.clamp(targetToAlly.length() + BEHIND_ALLY, BAND_NEAR + 1.0, BAND_FAR - 1.0);
                return target.position().add(targetToAlly.normalize().scale(d));
            }
            // Ally right on the target: keep our own side at 9 blocks, or hold.
            Vec3 targetToMe = GroundLocomotion.horizontal(entity.position().subtract(target.position()));
            // The bard holds while its distance is 7.5 to 10.5 blocks. The length check keeps a
            // zero vector from being normalized when the bard stands on the target.
            if (Math.abs(distance - (BAND_NEAR + 1.0)) > 1.5 && targetToMe.lengthSqr() > 1.0E-4) {
                return target.position().add(targetToMe.normalize().scale(BAND_NEAR + 1.0));
            }
            return null;
        }

        // Alone, anywhere between the near and far edge counts as in position, so the bard holds
        // rather than seeking a point.
        if (distance <= far) return null; // close enough to the target
        Vec3 away = GroundLocomotion.horizontal(entity.position().subtract(target.position()));
        if (away.lengthSqr() < 1.0E-4) return null;
        // 1 block inside the far edge, 15 blocks alone, so the next check sees the bard inside the
        // band.
        return target.position().add(away.normalize().scale(far - 1.0));
    }

    @Override
    public void onDamageTaken(DamageSource source, float amount) {
        super.onDamageTaken(source, amount);
        // Only a song still in wind-up or active can be interrupted; once in recovery, hits are
        // ignored.
        if (actions.current() != song || actions.phase() == AttackPhase.RECOVERY) return;
        // Melee hits or heavy damage interrupt the song; minor pokes do not.
        boolean melee = source.getEntity() instanceof LivingEntity
                && source.getDirectEntity() == source.getEntity()
                && !source.is(DamageTypeTags.IS_PROJECTILE);
        // Any melee hit interrupts, but a ranged or indirect one only at 4 or more damage.
        if (amount < INTERRUPT_DAMAGE && !melee) return;
        actions.cancel();
        // Passes half of the 400-tick song cooldown, 200 ticks, after an interruption.
        cooldowns.trigger(SONG_ID, song.cooldownTicks() / 2); // shortened re-song cooldown
        ++this.interruptions;
        if (this.entity.level() instanceof ServerLevel level) {
            Vec3 pos = this.entity.position();
            level.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y + 1.4, pos.z, 10, 0.3, 0.3, 0.3, 0.02);
            MagicParticles.sound(level, pos, SoundEvents.NOTE_BLOCK_DIDGERIDOO.value(), 1.0f, 0.6f);
        }
    }

    @Override
    public void onTargetLost() {
        super.onTargetLost();
        // The cached goal belonged to the old target, so it is dropped and the next target
        // computes a fresh one.
        positionGoal = null;
    }

    /** Debug accounting of healing done. */
    public void recordHeal(float amount) {
        this.healedTotal += amount;
    }

    public enum Stance implements BrainState {
        ALONE,
        SUPPORTING;

        @Override
        public String id() {
            return name();
        }
    }

    public enum CombatState implements BrainState {
        POSITIONING,
        EVADING;

        @Override
        public String id() {
            return name();
        }
    }

    @Override
    public String describe() {
        double power = MagicBackends.basePower(entity, MagicSchool.ARCANE);
        return super.describe()
                + String.format(Locale.ROOT,
                ", variant %s, backend %s, power %.1f, songs %d, interrupted %d, healed %.1f HP, allies %d"
                        + ", cooldowns song %d / mockery %d / crescendo %d / encore %d"
                        + ", own song stacks %d/%d",
                variant().id(), MagicBackends.active().name(), power, this.songsPlayed, this.interruptions,
                this.healedTotal, this.allies.size(),
                this.cooldowns.remaining(SONG_ID), this.cooldowns.remaining(MOCKERY_ID),
                this.cooldowns.remaining(CRESCENDO_ID), this.cooldowns.remaining(ENCORE_ID),
                bard.battleSongStacks(), bard.guardianSongStacks());
    }
}
