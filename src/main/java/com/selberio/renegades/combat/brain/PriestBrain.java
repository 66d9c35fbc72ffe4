/*
 * Drives a priest renegade's fighting each tick that it has a target. Every fifth such call it
 * rescans nearby renegades it may help, then it keeps any running cast aimed, and then it either
 * lets the current action run, picks a new action, or moves. Stance follows whether that ally list
 * is empty, and combat state switches to evading when the target comes within melee range. The
 * chosen patient, cloud centre or protect target is stored in a field when the action starts, and
 * the action's release callback reads it back. A hit during a healing windup can cancel the cast,
 * and losing the target clears all stored picks.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.AttackPhase;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.GroundLocomotion;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.PriestRenegade;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.magic.AbilityExecutor;
import com.selberio.renegades.magic.AbilityPresentation;
import com.selberio.renegades.magic.AbilitySpec;
import com.selberio.renegades.magic.AreaShape;
import com.selberio.renegades.magic.CastTarget;
import com.selberio.renegades.magic.Delivery;
import com.selberio.renegades.magic.Impact;
import com.selberio.renegades.magic.ImpactContext;
import com.selberio.renegades.magic.MagicBackends;
import com.selberio.renegades.magic.MagicParticles;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.magic.MagicSounds;
import com.selberio.renegades.magic.Relations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The priest doctrine: keep allies alive. A stance layer tracks whether any
 * renegade allies are near ({@link Stance}); at the combat layer the priest
 * works through its support cooldowns before anything aggressive - heal itself
 * when alone and badly hurt, drop a cloud over a cluster of wounded, heal the
 * most wounded ally, shield an ally under attack - and casts holy bolts only
 * when no ally needs healing.
 *
 * <p>A heal on an ally only lands if the ally is still
 * {@linkplain Relations#canHelp helpable}, in range and in sight at release.
 * Striking the caster mid-wind-up fizzles a heal or cloud and leaves it on
 * half its cooldown.</p>
 */
public class PriestBrain extends MobBrain {

  /**
   * SUPPORTING while the last ally scan found anyone, ALONE while it found no one; the ally list
   * need not be in sight.
   */
  public enum Stance implements BrainState {
    SUPPORTING,
    ALONE;

    @Override
    public String id() {
      return name();
    }
  }

  /**
   * Enter EVADING below MELEE_THRESHOLD (4) and leave only at EVADE_EXIT (6) or more, so a target
   * hovering near 5 blocks does not flip the state back and forth.
   */
  public enum CombatState implements BrainState {
    POSITIONING,
    EVADING;

    @Override
    public String id() {
      return name();
    }
  }

  private static final String MAGE = "animation.v2.mage.";
  public static final String HEAL = "animation.templar_heal";
  public static final String CAST_QUICK = MAGE + "cast_quick";
  public static final String CAST_LONG = MAGE + "cast_long";
  public static final String JUMP_BACK = MAGE + "jump_back";
  /**
   * Every animation id this brain plays, gathered in one list.
   */
  public static final List<String> ACTION_ANIMATIONS = List.of(HEAL, CAST_QUICK, CAST_LONG, JUMP_BACK);

  /**
   * These four values configure the stimulus; MELEE_THRESHOLD also starts evading.
   */
  private static final float MELEE_THRESHOLD = 4.0f;
  private static final float ENGAGEMENT_THRESHOLD = 20.0f;
  private static final float FLEE_THRESHOLD = 24.0f;
  private static final float DAMAGE_EXCEEDED_THRESHOLD = 8.0f;

  /**
   * Used both for the ally scan and for canReach, so any ally worth healing is within 16 blocks.
   */
  private static final double SUPPORT_RANGE = 16.0;
  /**
   * Closer than BAND_NEAR the priest backs off; positions behind an ally are clamped to between
   * BAND_NEAR + 1 and BAND_FAR - 1 blocks from the target.
   */
  private static final double BAND_NEAR = 8.0;
  private static final double BAND_FAR = 14.0;
  /**
   * Doubled in move, so a retreat aims 8 blocks away.
   */
  private static final double EVADE_RANGE = 4.0;
  private static final double EVADE_EXIT = 6.0;
  private static final double BEHIND_ALLY = 4.0;
  private static final double MAX_CAST_RANGE = 24.0;

  /**
   * Health fractions: heal an ally below 70%, cloud anyone below 60%, self-heal below 40% (the
   * last only when alone).
   */
  private static final float HEAL_BELOW = 0.70f;
  private static final float HEAL_FACTOR = 2.5f;
  private static final float HEAL_CAP = 0.25f;
  private static final float CLOUD_BELOW = 0.60f;
  private static final double CLOUD_CLUSTER = 8.0;
  private static final double CLOUD_RADIUS = 4.0;
  private static final int CLOUD_DURATION = 100;
  private static final int CLOUD_INTERVAL = 20;
  private static final float CLOUD_FACTOR = 0.80f;
  private static final float CLOUD_CAP_PER_PULSE = 0.06f;
  private static final float SELF_HEAL_BELOW = 0.40f;
  /**
   * Absorption lasts 200 ticks; an ally counts as attacked for 40 ticks after it was last hurt by
   * a mob.
   */
  private static final int PROTECT_TICKS = 200;
  private static final int RECENTLY_HIT_TICKS = 40;
  private static final float BOLT_DAMAGE = 0.35f;
  private static final float INTERRUPT_DAMAGE = 4.0f;

  /**
   * Each id names both the action and its cooldown key.
   */
  private static final String HEAL_ID = "priest_heal";
  private static final String SELF_HEAL_ID = "priest_self_heal";
  private static final String CLOUD_ID = "priest_heal_cloud";
  private static final String PROTECT_ID = "priest_protect";
  private static final String BOLT_ID = "priest_holy_bolt";
  private static final String JUMP_BACK_ID = "priest_jump_back";

  /**
   * Never cast through the executor; releaseHeal applies its impacts directly and plays its
   * presentation by hand.
   */
  private final AbilitySpec healSpell = AbilitySpec.builder(id("priest/heal"), MagicSchool.HEALING)
    .helpful()
    .visual("heal")
    .impact(new Impact.Heal(HEAL_FACTOR, HEAL_CAP))
    .build();
  /**
   * The cloud is anchored at the cast target, which is always a point chosen by findCloudCentre.
   */
  private final AbilitySpec cloudSpell = AbilitySpec.builder(id("priest/heal_cloud"), MagicSchool.HEALING)
    .helpful()
    .visual("healing_cloud")
    .delivery(new Delivery.Cloud(
      new Delivery.CloudSpec(AreaShape.circle(CLOUD_RADIUS), CLOUD_RADIUS - 1.0,
        CLOUD_DURATION, CLOUD_INTERVAL),
      Delivery.Anchor.TARGET))
    .impact(new Impact.Heal(CLOUD_FACTOR, CLOUD_CAP_PER_PULSE))
    .build();
  /**
   * The only spell here that is not marked helpful; it deals damage.
   */
  private final AbilitySpec boltSpell = AbilitySpec.builder(id("priest/holy_bolt"), MagicSchool.HEALING)
    .visual("holy_bolt")
    .delivery(new Delivery.Projectile(Delivery.ProjectileSpec.straight(1.4).withLifetime(25)))
    .impact(new Impact.Damage(BOLT_DAMAGE, 0.30f, true))
    .build();
  /**
   * It carries no impact; releaseProtection adds the absorption effect itself and uses this spec
   * only for presentation.
   */
  private final AbilitySpec protectSpell = AbilitySpec.builder(id("priest/protect"), MagicSchool.HEALING)
    .helpful()
    .visual("absorption")
    .build();

  private final CombatAction healCast;
  private final CombatAction selfHealCast;
  private final CombatAction cloudCast;
  private final CombatAction protectCast;
  private final CombatAction boltCast;
  private final CombatAction jumpBack;

  /**
   * Empty until the first scan, which matches the ALONE start stance.
   */
  private List<RenegadeEntity> allies = List.of();
  private int allyScanCountdown;
  /**
   * healTarget, cloudCentre and protectTarget are set just before their action starts and are read
   * when it releases.
   */
  @Nullable
  private LivingEntity healTarget;
  @Nullable
  private Vec3 cloudCentre;
  @Nullable
  private LivingEntity protectTarget;

  /**
   * Recomputed every 10 movement ticks; null means hold position.
   */
  @Nullable
  private Vec3 positionGoal;
  private int goalCountdown;
  /**
   * Counters reported by describe; neither is ever reset.
   */
  private int interruptions;
  private double healedTotal;

  public PriestBrain(PriestRenegade entity) {
    // Starts ALONE and POSITIONING until the first scan and transitions say otherwise.
    super(entity, Stance.ALONE, CombatState.POSITIONING);
    this.healCast = healAction(HEAL_ID, 160, false);
    this.selfHealCast = healAction(SELF_HEAL_ID, 400, true);
    this.cloudCast = CombatAction.builder(CLOUD_ID)
      .animation(CAST_LONG).timing(54, 6, 14).motion(AttackMotion.PLANTED)
      .tracking(TrackingMode.LOCKED, TrackingMode.LOCKED).cooldown(500)
      .onStart(ctx -> {
        // onTargetLost can clear cloudCentre mid-cast; both callbacks then skip the spell without
        // error.
        if (this.entity.level() instanceof ServerLevel s && this.cloudCentre != null) {
          AbilityExecutor.windup(s, this.entity, this.cloudSpell, CastTarget.at(this.entity, this.cloudCentre));
        }
      })
      // The cloud lands on the centre chosen when the cast was picked.
      .onActiveStart(ctx -> {
        if (this.entity.level() instanceof ServerLevel s && this.cloudCentre != null) {
          AbilityExecutor.cast(s, this.entity, this.cloudSpell,
            CastTarget.at(this.entity, this.cloudCentre));
        }
      })
      .build();
    // MOBILE motion lets the priest keep moving while it casts; move skips facing the target
    // during this action so the ally stays faced.
    this.protectCast = CombatAction.builder(PROTECT_ID)
      .animation(CAST_QUICK).timing(4, 2, 6).motion(AttackMotion.MOBILE)
      .tracking(TrackingMode.LOCKED, TrackingMode.LOCKED).cooldown(400)
      .onActiveStart(ctx -> releaseProtection())
      .build();
    this.boltCast = CombatAction.builder(BOLT_ID)
      .animation(CAST_QUICK).timing(4, 4, 6).motion(AttackMotion.MOBILE)
      .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(80)
      .onActiveStart(ctx -> releaseBolt())
      .build();
    // A retreating leap used only while evading, with a sound as it starts.
    this.jumpBack = CombatAction.builder(JUMP_BACK_ID)
      .animation(JUMP_BACK).timing(4, 12, 3).motion(AttackMotion.RETREATING)
      .committed(0.42, 12, 0.46, 0.0).tracking(TrackingMode.FULL, TrackingMode.MINIMAL).cooldown(120)
      .onStart(ctx -> ctx.entity().playSound(net.minecraft.sounds.SoundEvents.ILLUSIONER_MIRROR_MOVE, 0.7f, 1.3f))
      .build();
  }

  /** Heal channels, self-targeted or at the chosen heal target. */
  private CombatAction healAction(String actionId, int cooldown, boolean self) {
    // The patient is resolved when the active phase starts: the priest itself for the self-heal,
    // otherwise whatever healTarget holds then.
    return CombatAction.builder(actionId)
      .animation(HEAL).timing(30, 1, 8).motion(AttackMotion.PLANTED)
      .tracking(TrackingMode.LOCKED, TrackingMode.LOCKED).cooldown(cooldown)
      // The spell's own windup presentation plays; if it made no sound, a
      // fallback windup sound plays instead.
      .onStart(ctx -> {
        if (entity.level() instanceof ServerLevel s
          && !AbilityPresentation.spellWindup(s, entity, healSpell).sounds()) {
          MagicParticles.sound(s, entity.position(), MagicSounds.HEALING.windup(), 1.5f, 1.0f);
        }
      })
      .onActiveStart(ctx -> releaseHeal(self ? entity : healTarget))
      .onRecoveryStart(ctx -> entity.stopActionAnimation("action", HEAL))
      .build();
  }

  private static ResourceLocation id(String path) {
    // All spell ids live in the renegades namespace.
    return ResourceLocation.fromNamespaceAndPath("renegades", path);
  }

  @Override
  protected AIStimulus createStimulus() {
    return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD,
      FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
  }

  @Override
  protected List<Transition> stanceTransitions() {
    return List.of(
      new Transition(Stance.ALONE, s -> !allies.isEmpty(), Stance.SUPPORTING, 1),
      new Transition(Stance.SUPPORTING, s -> allies.isEmpty(), Stance.ALONE, 1));
  }

  @Override
  protected List<Transition> combatStateTransitions() {
    return List.of(
      new Transition(CombatState.POSITIONING, s -> s.targetDistance < MELEE_THRESHOLD,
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
    // Without a target nothing runs, not even the ally scan.
    if (target == null) return;

    // The countdown starts at zero, so the first call scans; after that it reloads to 5 and the
    // next scan comes five calls later.
    if (--allyScanCountdown <= 0) {
      allyScanCountdown = 5;
      allies = scanAllies();
    }

    // Running casts aim themselves before they fire: the heal, the cloud and
    // the protection turn toward where they land.
    tickRunningCast();

    // An action that owns movement, or a chained follow-up, takes this tick, and neither choosing
    // nor moving happens.
    if (actionOwnsMovement() || tryChain()) return;

    // A new action is picked only when idle; if that action owns movement, move is skipped this
    // tick.
    if (!actions.isBusy()) {
      chooseAction(target);
      if (actionOwnsMovement()) return;
    }
    move(target);
  }

  /** Keep channels facing their patient or cloud centre; stop a heal whose patient slipped away. */
  private void tickRunningCast() {
    CombatAction current = actions.current();
    if (current == null || !(entity.level() instanceof ServerLevel level)) return;
    if (current == healCast && healTarget != null) {
      if (!healTarget.isAlive() || entity.distanceTo(healTarget) > 18.0) {
        actions.cancel();
        return;
      }
      // Targets are faced at up to 20 degrees per tick, and the protect target at up to 30.
      locomotion.facePosition(healTarget.getX(), healTarget.getZ(), 20.0f);
    } else if (current == cloudCast && cloudCentre != null) {
      locomotion.facePosition(cloudCentre.x, cloudCentre.z, 20.0f);
    } else if (current == protectCast && protectTarget != null) {
      locomotion.facePosition(protectTarget.getX(), protectTarget.getZ(), 30.0f);
    }
    // Every fourth windup tick of a heal, self-heal or cloud emits healing particles around the
    // priest.
    if ((current == healCast || current == selfHealCast || current == cloudCast)
      && actions.phase() == AttackPhase.WINDUP && actions.phaseTick() % 4 == 0) {
      Vec3 at = entity.position();
      level.sendParticles(MagicSchool.HEALING.particle(), at.x, at.y + 1.0, at.z,
        3, 0.45, 0.6, 0.45, 0.0);
      level.sendParticles(MagicSchool.HEALING.dust(1.0f), at.x, at.y + 1.6, at.z,
        4, 0.35, 0.35, 0.35, 0.0);
    }
  }

  private void chooseAction(LivingEntity target) {
    // The config switch gates only healing and cloud; protection and bolts run regardless.
    boolean healing = RenegadesConfig.ENABLE_PRIEST_HEALING.get();
    boolean evading = currentCombatState == CombatState.EVADING;
    boolean alone = allies.isEmpty();

    // While evading, jump back first.
    if (evading && cooldowns.isReady(JUMP_BACK_ID) && startAction(jumpBack)) return;

    if (healing && !evading) {
      // Self-heal takes precedence only when no ally was scanned; with allies the priest relies on
      // the cloud, which counts it too.
      if (alone && entity.getHealth() < entity.getMaxHealth() * SELF_HEAL_BELOW
        && cooldowns.isReady(SELF_HEAL_ID)) {
        startSupport(selfHealCast);
        return;
      }
      // The cloud comes before a single-target heal, so a wounded cluster is served first.
      if (cooldowns.isReady(CLOUD_ID)) {
        Vec3 centre = findCloudCentre();
        if (centre != null) {
          cloudCentre = centre;
          startSupport(cloudCast);
          return;
        }
      }
      if (cooldowns.isReady(HEAL_ID)) {
        LivingEntity wounded = mostWounded();
        if (wounded != null) {
          healTarget = wounded;
          startSupport(healCast);
          return;
        }
      }
    }
    // Protection is tried even while evading or with healing disabled.
    if (cooldowns.isReady(PROTECT_ID)) {
      LivingEntity attacked = attackedAlly();
      if (attacked != null) {
        protectTarget = attacked;
        startSupport(protectCast);
        return;
      }
    }
    // Offence only when no ally needs healing.
    boolean someoneNeedsHealing = healing && !alone && mostWounded() != null;
    if (!someoneNeedsHealing && cooldowns.isReady(BOLT_ID)
      && stimulus.lineOfSightToTarget && stimulus.targetDistance <= MAX_CAST_RANGE) {
      startAction(boltCast);
    }
  }

  /** Start a support action and trigger its cooldown as soon as it starts. */
  private void startSupport(CombatAction action) {
    if (startAction(action)) cooldowns.trigger(action.id(), action.cooldownTicks());
  }

  private void move(LivingEntity target) {
    MovementProfile profile = MovementProfile.ELASTIC;
    // Facing is skipped during protection so tickRunningCast's turn toward the ally is not undone.
    if (actions.current() != protectCast) locomotion.faceTarget(target, profile.turnDegrees());
    // The retreat check uses this horizontal distance, while the combat-state change uses the
    // stimulus distance.
    double targetDistance = GroundLocomotion.horizontal(
      target.position().subtract(entity.position())).length();
    // Retreat when evading or within 8 blocks: a fallback goal 8 blocks along the retreat vector
    // at speed 1.3, and a retreat of 8 blocks at 1.2 times the profile's top speed.
    if (currentCombatState == CombatState.EVADING
      || targetDistance < BAND_NEAR) {
      locomotion.setFallbackGoal(entity.position().add(
        locomotion.retreatVector(target).scale(EVADE_RANGE * 2.0)), 1.3);
      locomotion.retreatFrom(target, EVADE_RANGE * 2.0,
        profile.withMaxSpeed(profile.maxSpeed() * 1.2));
      return;
    }
    // Out of sight with no allies, the priest paths straight toward the target to regain a view.
    if (!stimulus.lineOfSightToTarget && allies.isEmpty()) {
      locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.0);
      return;
    }

    if (--goalCountdown <= 0 || positionGoal == null) {
      goalCountdown = 10;
      positionGoal = choosePosition(target, targetDistance);
    }
    // Within 1.2 blocks of the goal, or with no goal, it stops instead of seeking.
    if (positionGoal == null
      || GroundLocomotion.horizontal(positionGoal.subtract(entity.position())).length() < 1.2) {
      locomotion.arrest(profile);
      return;
    }
    locomotion.seekPosition(positionGoal, profile);
  }

  /**
   * Stand behind the ally nearest the target when usable; otherwise, once
   * farther than the band, pull in to 13 blocks. "Behind" is the side away
   * from the target.
   */
  @Nullable
  private Vec3 choosePosition(LivingEntity target, double targetDistance) {
    RenegadeEntity warrior = allies.stream()
      .filter(a -> a.distanceTo(target) < 10.0f)
      .min(Comparator.comparingDouble(a -> a.distanceToSqr(target)))
      .orElse(null);
    if (warrior != null) {
      Vec3 outward = GroundLocomotion.horizontal(warrior.position().subtract(target.position()));
      // An ally within 2.5 blocks of the target gives too short a direction to trust, so the band
      // rule below applies instead.
      if (outward.lengthSqr() > 2.5 * 2.5) {
        double distance = Mth.clamp(outward.length() + BEHIND_ALLY, BAND_NEAR + 1.0, BAND_FAR - 1.0);
        return target.position().add(outward.normalize().scale(distance));
      }
    }
    // Within 14 blocks and with no usable ally, hold position; beyond it, close to 13 blocks along
    // the current line. A zero-length line yields no goal.
    if (targetDistance <= BAND_FAR) return null;
    Vec3 away = GroundLocomotion.horizontal(entity.position().subtract(target.position()));
    if (away.lengthSqr() < 0.0001) return null;
    return target.position().add(away.normalize().scale(BAND_FAR - 1.0));
  }

  private List<RenegadeEntity> scanAllies() {
    // The inflated box is a coarse filter; the exact distance test and canHelp then decide. Line
    // of sight is not checked here but by canReach.
    return entity.level().getEntitiesOfClass(RenegadeEntity.class,
      entity.getBoundingBox().inflate(SUPPORT_RANGE),
      other -> other != entity && other.distanceTo(entity) <= SUPPORT_RANGE
        && Relations.canHelp(entity, other));
  }

  /** Alive, within support range, and in sight. */
  private boolean canReach(LivingEntity ally) {
    return ally.isAlive() && entity.distanceTo(ally) <= SUPPORT_RANGE
      && entity.hasLineOfSight(ally);
  }

  private static float healthPct(LivingEntity e) {
    // The divisor is at least 1, so a zero max health cannot divide by zero.
    return e.getHealth() / Math.max(1.0f, e.getMaxHealth());
  }

  @Nullable
  private LivingEntity mostWounded() {
    // Among reachable allies below 70%, the lowest health fraction wins.
    return allies.stream()
      .filter(a -> healthPct(a) < HEAL_BELOW && canReach(a))
      .min(Comparator.comparingDouble(PriestBrain::healthPct))
      .orElse(null);
  }

  /** The cloud goes under the biggest cluster of wounded, the priest included. */
  @Nullable
  private Vec3 findCloudCentre() {
    // The priest joins the wounded on health alone, without a reach test, which canReach would not
    // pass for itself anyway.
    List<LivingEntity> wounded = new ArrayList<>();
    for (RenegadeEntity ally : allies) {
      if (healthPct(ally) < CLOUD_BELOW && canReach(ally)) wounded.add(ally);
    }
    if (entity.getHealth() < entity.getMaxHealth() * CLOUD_BELOW) wounded.add(entity);

    List<LivingEntity> best = List.of();
    // Each wounded entity anchors a cluster of all wounded within 8 blocks of it, itself included;
    // the first largest cluster wins ties.
    for (LivingEntity anchor : wounded) {
      List<LivingEntity> cluster = wounded.stream()
        .filter(other -> other.distanceTo(anchor) <= CLOUD_CLUSTER).toList();
      if (cluster.size() > best.size()) best = cluster;
    }
    // At least two entities are needed, so the cloud never goes down for one patient.
    if (best.size() < 2 || best.stream().allMatch(a -> a == entity)) return null;
    // The centre is the mean x and z at the lowest feet height. Wounded at x=0, y=64 and x=6, y=65
    // give x=3, y=64.
    double x = 0;
    double z = 0;
    double y = Double.MAX_VALUE;
    for (LivingEntity a : best) {
      x += a.getX();
      z += a.getZ();
      y = Math.min(y, a.getY());
    }
    return new Vec3(x / best.size(), y, z / best.size());
  }

  /** Someone lately struck, not already shielded, reachable: the protect target. */
  @Nullable
  private LivingEntity attackedAlly() {
    // A qualifying ally was hurt by a mob within 40 ticks, has no absorption yet, and is
    // reachable; the lowest health fraction among them wins.
    return allies.stream()
      .filter(a -> a.getLastHurtByMob() != null
        && a.tickCount - a.getLastHurtByMobTimestamp() < RECENTLY_HIT_TICKS
        && !a.hasEffect(MobEffects.ABSORPTION)
        && canReach(a))
      .min(Comparator.comparingDouble(PriestBrain::healthPct))
      .orElse(null);
  }

  // --- Releases --------------------------------------------------------------
  // Every release re-checks reach: the patient may have walked out of range
  // or out of sight during the channel.

  private void releaseHeal(@Nullable LivingEntity ally) {
    // A self-heal skips the reach and canHelp checks; an ally failing either makes the heal
    // fizzle, yet its cooldown is already spent.
    if (!(entity.level() instanceof ServerLevel level) || ally == null) return;
    boolean self = ally == entity;
    if (!self && !(canReach(ally) && Relations.canHelp(entity, ally))) {
      fizzle(level);
      return;
    }
    // A heal on an ally draws a beam of light from the priest to it.
    if (!self) beam(level, ally, MagicSchool.HEALING.dust(1.2f));
    // Apply the heal, then play the spell's presentation, falling back to
    // default particles and sound where it handled none.
    AbilityExecutor.applyAll(healSpell, ImpactContext.of(entity, MagicSchool.HEALING, entity.position(), null), ally);
    // Impacts come first, then release and impact presentation. The impact presentation's result
    // decides whether the default particles and sound are added.
    AbilityPresentation.spellRelease(level, entity, healSpell, CastTarget.at(entity, ally));
    AbilityPresentation.Handled handled = AbilityPresentation.spellImpact(level, entity, healSpell, ally);
    Vec3 at = ally.getBoundingBox().getCenter();
    if (!handled.particles()) {
      MagicParticles.pulse(level, MagicSchool.HEALING, at, 1.4f);
      level.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
        at.x, ally.getY() + ally.getBbHeight() + 0.3, at.z, 3, 0.3, 0.2, 0.3, 0.0);
    }
    if (!handled.sounds()) MagicParticles.sound(level, at, MagicSounds.HEALING.release(), 1.2f, 1.2f);
  }

  private void releaseProtection() {
    LivingEntity ally = protectTarget;
    // Unlike the heal, a protection that fails these checks ends silently with no fizzle.
    if (!(entity.level() instanceof ServerLevel level) || ally == null || !canReach(ally)) return;
    beam(level, ally, MagicSchool.LIGHTNING.dust(1.0f));
    // Absorption at amplifier 0 for 200 ticks, about ten seconds at 20 ticks per second.
    ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, PROTECT_TICKS, 0), entity);
    AbilityPresentation.spellRelease(level, entity, protectSpell, CastTarget.at(entity, ally));
    AbilityPresentation.Handled handled = AbilityPresentation.spellImpact(level, entity, protectSpell, ally);
    Vec3 at = ally.getBoundingBox().getCenter();
    if (!handled.particles()) level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
      at.x, at.y, at.z, 12, 0.4, 0.6, 0.4, 0.02);
    if (!handled.sounds()) MagicParticles.sound(level, at, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_GOLD.value(), 1.2f, 1.0f);
  }

  private void releaseBolt() {
    LivingEntity target = entity.getTarget();
    // The bolt is dropped if the target is gone, dead or out of sight at release.
    if (target == null || !target.isAlive() || !(entity.level() instanceof ServerLevel level)
      || !entity.hasLineOfSight(target)) return;
    // Turning the eyes to the target's eyes first sets the direction the projectile is cast along.
    entity.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
      target.getEyePosition());
    // The holy bolt's presentation belongs to the spell; the priest only
    // supplies the cast moment.
    AbilityExecutor.cast(level, entity, boltSpell, CastTarget.at(entity, target));
  }

  /** A line of light from the priest to the ally it helps: intent, drawn. */
  private void beam(ServerLevel level, LivingEntity ally, net.minecraft.core.particles.ParticleOptions particle) {
    // From about shoulder height to the ally's centre, one particle every 0.4 blocks, at least two
    // steps: a 10-block line gives 25 steps and 26 particles.
    Vec3 from = entity.position().add(0.0, entity.getBbHeight() * 0.7, 0.0);
    Vec3 to = ally.getBoundingBox().getCenter();
    Vec3 delta = to.subtract(from);
    int points = Math.max(2, (int) (delta.length() / 0.4));
    for (int i = 0; i <= points; i++) {
      Vec3 at = from.add(delta.scale((double) i / points));
      level.sendParticles(particle, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.0);
    }
  }

  /**
   * Smoke and a hiss, used for a heal that fails at release and for an interrupted windup.
   */
  private void fizzle(ServerLevel level) {
    Vec3 at = entity.position();
    level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
      at.x, at.y + 1.4, at.z, 10, 0.3, 0.3, 0.3, 0.02);
    MagicParticles.sound(level, at, net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, 0.8f, 1.4f);
  }

  @Override
  public void onDamageTaken(DamageSource source, float amount) {
    super.onDamageTaken(source, amount);
    // A healing windup breaks on any melee hit, or on any other hit of at
    // least INTERRUPT_DAMAGE; weaker ranged hits don't break it.
    CombatAction current = actions.current();
    // Only the three healing casts can be interrupted, and only during windup.
    boolean interruptible = current == healCast || current == selfHealCast || current == cloudCast;
    if (!interruptible || actions.phase() != AttackPhase.WINDUP) return;
    // Melee here means a living attacker that dealt the hit directly and not with a projectile. A
    // 3-damage sword hit interrupts, a 3-damage arrow does not, and a 5-damage arrow does.
    boolean melee = source.getEntity() instanceof LivingEntity
      && source.getDirectEntity() == source.getEntity()
      && !source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE);
    if (amount >= INTERRUPT_DAMAGE || melee) {
      actions.cancel();
      // This replaces the full cooldown set at start with half of it: an interrupted heal waits 80
      // ticks instead of 160, and a cloud 250 instead of 500.
      cooldowns.trigger(current.id(), current.cooldownTicks() / 2);
      interruptions++;
      if (entity.level() instanceof ServerLevel s) fizzle(s);
    }
  }

  @Override
  public void onTargetLost() {
    super.onTargetLost();
    // Cleared so a later fight does not reuse an old goal or stale patients.
    positionGoal = null;
    healTarget = null;
    protectTarget = null;
    cloudCentre = null;
  }

  /** Adds to the healed total reported by {@link #describe()}. */
  public void recordHeal(float amount) {
    // Nothing here calls it; the total only grows.
    healedTotal += amount;
  }

  @Override
  public String describe() {
    // The current action picks the phrase, with positioning as the fallback when idle or when a
    // stored target is missing.
    CombatAction current = actions.current();
    String doing;
    if (current == healCast && healTarget != null) {
      doing = String.format(Locale.ROOT, "healing %s (%.1f/%.1f)",
        healTarget.getName().getString(), healTarget.getHealth(), healTarget.getMaxHealth());
    } else if (current == selfHealCast) {
      doing = "healing itself";
    } else if (current == cloudCast) {
      doing = "casting healing cloud";
    } else if (current == protectCast && protectTarget != null) {
      doing = "protecting " + protectTarget.getName().getString();
    } else if (current == boltCast) {
      doing = "attacking";
    } else if (current == jumpBack) {
      doing = "jumping back";
    } else {
      doing = "positioning";
    }

    // Heal power is the backend's healing base power times HEAL_FACTOR times the configured
    // multiplier: base 4 with a multiplier of 1 reports 10.0.
    return super.describe() + String.format(Locale.ROOT,
      ", target %.1f blocks, %s, allies %d, cooldowns heal %d / cloud %d / protect %d / bolt %d / self %d, interrupted %d, healed %.1f HP, backend %s, heal power %.1f",
      stimulus.targetDistance, doing, allies.size(),
      cooldowns.remaining(HEAL_ID), cooldowns.remaining(CLOUD_ID), cooldowns.remaining(PROTECT_ID),
      cooldowns.remaining(BOLT_ID), cooldowns.remaining(SELF_HEAL_ID),
      interruptions, healedTotal, MagicBackends.active().name(),
      MagicBackends.basePower(entity, MagicSchool.HEALING) * HEAL_FACTOR
        * RenegadesConfig.HEALING_MULTIPLIER.get());
  }
}
