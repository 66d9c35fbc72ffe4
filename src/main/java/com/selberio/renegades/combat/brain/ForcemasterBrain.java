package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.ActionContext;
import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.AttackPhase;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.GroundLocomotion;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.SlashVisual;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackFrame;
import com.selberio.renegades.combat.geometry.AttackGeometry;
import com.selberio.renegades.combat.geometry.AttackShape;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.magic.AbilityExecutor;
import com.selberio.renegades.magic.AbilityPresentation;
import com.selberio.renegades.magic.AbilitySpec;
import com.selberio.renegades.magic.CastTarget;
import com.selberio.renegades.magic.Delivery;
import com.selberio.renegades.magic.Impact;
import com.selberio.renegades.magic.MagicParticles;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.magic.TickScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Brain for the Forcemaster, a close-range brawler. It opens with a combo of alternating jabs
 * (three or four blows in all) ending in an uppercut that lifts grounded victims, throws a
 * five-blow <em>sonic hand</em> volley at hand-to-hand range, dashes in with <em>belial
 * smashing</em> from mid range, and winds up a ranged <em>nen sphere</em> from farther out. A heavy
 * enough hit during the nen wind-up cancels it.
 *
 * <p><b>Overflow.</b> Each completed combo, sonic hand, rush and nen cast adds a <b>charge</b>
 * (cap {@link #MAX_CHARGES}), shown as dust at the fists, with sparks at full. At full charge, with
 * the target close and asal enabled in the config, it performs <em>asal</em>: a lane is marked
 * along its facing, then one heavy blow strikes down it, the charges are spent and the brawler is
 * <em>exhausted</em> ({@link #isExhausted}) and slowed for {@link #EXHAUSTED_TICKS} ticks.
 *
 * <p>The combo alternates the {@code mob.throw1} and {@code mob.throw2} clips.
 */
public class ForcemasterBrain extends MobBrain {

  public static final String JAB_LEFT = "animation.mob.throw1";
  public static final String JAB_RIGHT = "animation.mob.throw2";
  public static final String UPPERCUT = "animation.mob.trickster.pommelstrike";
  public static final String RUSH = "animation.valkyrie.dash_attack";
  public static final String NEN_CHARGE = "animation.v2.mage.cast_long";
  public static final String NEN_RELEASE = "animation.v2.mage.cast_quick";
  public static final String ASAL = "animation.v2.mage.nova";
  public static final String DODGE_LEFT = "animation.v2.trickster.dodge_left";
  public static final String DODGE_RIGHT = "animation.v2.trickster.dodge_right";
  public static final List<String> ACTION_ANIMATIONS = List.of(JAB_LEFT, JAB_RIGHT, UPPERCUT, RUSH,
      NEN_CHARGE, NEN_RELEASE, ASAL, DODGE_LEFT, DODGE_RIGHT);

  // --- Spacing ---------------------------------------------------------------------------------
  private static final float MELEE_THRESHOLD = 3.0F;
  private static final float ENGAGEMENT_THRESHOLD = 14.0F;
  private static final float FLEE_THRESHOLD = 18.0F;
  private static final float DAMAGE_EXCEEDED_THRESHOLD = 8.0F;
  private static final double PREFERRED_RANGE = 2.2; // distance kept while pressing in
  private static final double ORBIT_RADIUS = 2.6; // circling distance while the combo cools down

  private static final float COMBO_RANGE = 3.0F; // open the lead-punch combo
  private static final float JAB_DAMAGE = 0.5F; // per jab
  private static final float UPPERCUT_DAMAGE = 0.8F; // the combo's finisher, more than a jab
  private static final double UPPERCUT_LIFT = 0.5; // final hit pops a grounded victim up
  private static final int COMBO_REST = 6; // minimum ticks before the next combo window opens

  private static final float SONIC_RANGE = 2.5F; // sonic hand, only at hand-to-hand range
  private static final float SONIC_DAMAGE = 0.3F; // per blow
  private static final int SONIC_HITS = 5; // number of blows in the volley
  private static final int SONIC_INTERVAL = 4; // ticks between blows

  private static final float RUSH_DAMAGE = 0.7F;
  private static final double RUSH_MIN = 5.5;
  private static final double RUSH_MAX = 9.0;
  private static final double RUSH_SIDE_PUSH = 0.7; // sideways knockback on a rush hit

  private static final float NEN_DAMAGE = 0.7F;
  private static final double NEN_MIN = 6.0;
  private static final double NEN_RANGE = 14.0; // nen sphere reach
  private static final float NEN_INTERRUPT = 4.0F; // damage that breaks the nen wind-up
  // A target staying beyond KEEPS_DISTANCE for KEEPS_DISTANCE_TICKS lets the nen sphere fire even
  // while the rush is ready.
  private static final double KEEPS_DISTANCE = 4.5;
  private static final int KEEPS_DISTANCE_TICKS = 60;

  public static final int MAX_CHARGES = 5; // also signals ASAL availability
  private static final float ASAL_DAMAGE = 3.0F;
  private static final float ASAL_TRIGGER = 4.0F; // target distance that allows asal
  private static final double ASAL_LENGTH = 5.5;
  private static final double ASAL_WIDTH = 2.0; // the telegraph's full span
  private static final int ASAL_WINDUP = 22; // ~1.1s: unmistakably telegraphed
  public static final int EXHAUSTED_TICKS = 40; // ~2s of trembling after the one blow

  // Reactive sidestep using the generic {@link AttackMotion#SIDESTEP} slide.
  private static final double DODGE_TRIGGER = 4.0;
  private static final int DODGE_WINDOW = 6;
  private static final float DODGE_CHANCE_PER_TICK = 0.12F;

  private static final String COMBO_ID = "forcemaster_combo";
  private static final String JAB_ID = "forcemaster_jab";
  private static final String UPPERCUT_ID = "forcemaster_uppercut";
  private static final String SONIC_ID = "forcemaster_sonic_hand";
  private static final String RUSH_ID = "forcemaster_belial_smashing";
  private static final String NEN_ID = "forcemaster_nen_sphere";
  private static final String ASAL_ID = "forcemaster_asal";
  private static final String DODGE_ID = "forcemaster_dodge";

  public enum Stance implements BrainState {
    FIGHTING,
    /** Asal landed and the one blow spent everything — trembling, slowed. */
    EXHAUSTED;

    @Override
    public String id() {
      return name();
    }
  }

  public enum CombatState implements BrainState {
    /** Combo, sonic hand, rush and nen sphere, picked by distance each tick. */
    ENGAGING;

    @Override
    public String id() {
      return name();
    }
  }

  // --- Hit lanes, caster-relative --------------------------------------------------------------
  private static final AttackVolume JAB_LANE =
      new AttackVolume(AttackShape.THRUST_LANE, SwingPath.lane(0.0F), 3.0, 0.0, 1.4, 2.2, 0.0, 0.0, 1.1);
  private static final AttackVolume UPPERCUT_LANE =
      new AttackVolume(AttackShape.THRUST_LANE, SwingPath.lane(0.0F), 3.0, 0.0, 1.6, 2.6, 0.0, 0.0, 1.2);
  private static final AttackVolume SONIC_LANE =
      new AttackVolume(AttackShape.THRUST_LANE, SwingPath.lane(0.0F), 2.9, 0.0, 1.6, 2.2, 0.0, 0.0, 1.1);
  /** Asal's lane: {@link #ASAL_LENGTH} long and {@link #ASAL_WIDTH} wide along the facing. */
  private static final AttackVolume ASAL_LANE =
      new AttackVolume(AttackShape.THRUST_LANE, SwingPath.lane(0.0F), ASAL_LENGTH, 0.0, ASAL_WIDTH, 2.6, 0.0, 0.0,
          1.0);

  /** Force colours — blue below full charge, violet and larger at full. */
  private static final DustParticleOptions OVERFLOW =
      new DustParticleOptions(new Vector3f(0.45F, 0.55F, 1.0F), 0.9F);

  private static final DustParticleOptions OVERFLOW_FULL =
      new DustParticleOptions(new Vector3f(0.75F, 0.45F, 1.0F), 1.3F);

  // --- Visuals (display only, no behavior) ------------------------------------------------------
  private final AbilitySpec sonicLook; // sonic hand
  private final AbilitySpec rushLook; // belial smashing
  private final AbilitySpec asalLook; // asal
  private final AbilitySpec overflowLook; // the charge pulse

  /** The behavior projectile: a genuine force ball, not presentation. */
  private final AbilitySpec nenSphere;

  private final CombatAction jabLeft, jabRight;

  private final CombatAction uppercut;

  private final CombatAction sonicHand;

  private final CombatAction rush;

  private final CombatAction nenCharge;

  private final CombatAction asal;

  private final CombatAction dodge;

  // --- Combat memory ---------------------------------------------------------------------------
  private int charges; // overflow — the road to asal
  private long exhaustedUntil; // game-time the brawler stops trembling
  private int comboStep; // jabs passed in the current combo
  private int comboLength; // 3 or 4 for the current combo
  private int orbitDirection = 1;
  private int orbitFlipCountdown;
  private int distanceTicks; // ticks spent with a target beyond KEEPS_DISTANCE
  private Vec3 asalForward = Vec3.ZERO; // frozen at asal's start, struck at asal's end
  private int combos; // completed combo finishers
  private int combosBroken; // combos broken off before the finisher
  private int sonicHands; // sonic hand volleys completed
  private int rushes; // belial smashings completed
  private int nenSpheres; // sphere casts completed
  private int nenInterrupted; // wind-ups broken by a heavy blow
  private int asals; // strikes released
  private int asalHits; // victims asal connected with
  private int dodges; // sidesteps taken
  private float lastLift; // the most recent uppercut's measured rise, blocks
  private Vec3 rushStart = Vec3.ZERO;
  private float lastRushDistance;

  public ForcemasterBrain(RenegadeEntity entity) {
    super(entity, Stance.FIGHTING, CombatState.ENGAGING);

    this.sonicLook = look("sonic_hand");
    this.rushLook = look("belial_smashing");
    this.asalLook = look("asal");
    this.overflowLook = look("overflow");
    this.nenSphere = AbilitySpec.builder(id("forcemaster/nen_sphere"), MagicSchool.ARCANE)
        .visual("nen_sphere")
        .delivery(new Delivery.Projectile(
            Delivery.ProjectileSpec.straight(3.5).withLifetime(4).piercing(4)))
        .impact(new Impact.Damage(NEN_DAMAGE, 0.3F, true))
        .build();

    this.jabLeft = jab(JAB_LEFT);
    this.jabRight = jab(JAB_RIGHT);

    this.uppercut = CombatAction.builder(UPPERCUT_ID)
        .animation(UPPERCUT).timing(4, 1, 7).motion(AttackMotion.PRESSING).windupDrift(0.3)
        .tracking(TrackingMode.FULL, TrackingMode.LOCKED).cooldown(1)
        .onActiveStart(ctx -> {
          List<LivingEntity> hit = punch(UPPERCUT_LANE, UPPERCUT_DAMAGE, 0.2);
          for (LivingEntity victim : hit) lift(victim);
          punchVisual(UPPERCUT_LANE, ParticleTypes.CRIT, 10);
          this.entity.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 0.8F);
        })
        .onFinish(ctx -> finishCombo(true))
        .build();

    this.sonicHand = CombatAction.builder(SONIC_ID)
        .animation(JAB_LEFT).timing(4, SONIC_HITS * SONIC_INTERVAL, 6).motion(AttackMotion.PLANTED)
        .tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(160)
        .onStart(ctx -> spellWindup(sonicLook))
        .onActiveStart(ctx -> {
          spellRelease(sonicLook);
          sonicPunch(0); // the first blow lands on release
        })
        .onActiveTick(ctx -> {
          int tick = ctx.phaseTick();
          // tick / SONIC_INTERVAL is the blow index, so tick 8 gives blow 2. The tick < 20 bound
          // keeps the index at SONIC_HITS - 1 = 4 or below, and onActiveStart supplies blow 0.
          if (tick % SONIC_INTERVAL == 0 && tick < SONIC_HITS * SONIC_INTERVAL) {
            sonicPunch(tick / SONIC_INTERVAL);
          }
        })
        .onFinish(ctx -> {
          sonicHands++;
          addCharge();
        })
        .build();

    this.rush = CombatAction.builder(RUSH_ID)
        .animation(RUSH).timing(8, 12, 8).motion(AttackMotion.COMMITTED_VECTOR)
        .committed(0.75, 12, 0.0, 0.0).tracking(TrackingMode.FULL, TrackingMode.LOCKED).cooldown(240)
        .volume(AttackVolume.path(3.0, 1.8, 2.4)).scaledDamage(RUSH_DAMAGE).knockback(0.0, 0.0)
        .slash(SlashVisual.light(ParticleTypes.CLOUD).withCount(3))
        .onStart(ctx -> {
          spellWindup(rushLook);
          this.entity.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.8F, 0.6F);
        })
        .onActiveStart(ctx -> {
          spellRelease(rushLook);
          rushStart = this.entity.position();
        })
        .onHit(this::onRushHit)
        .onFinish(ctx -> {
          rushes++;
          // Only horizontal travel is measured, so drops or climbs during the rush do not count.
          lastRushDistance = (float) GroundLocomotion.horizontal(
              this.entity.position().subtract(rushStart)).length();
          addCharge();
        })
        .build();

    this.nenCharge = CombatAction.builder(NEN_ID)
        .animation(NEN_CHARGE).timing(20, 1, 10).motion(AttackMotion.PLANTED)
        .tracking(TrackingMode.FULL, TrackingMode.FULL).cooldown(200)
        .onStart(ctx -> spellWindup(nenSphere))
        .onActiveStart(ctx -> releaseNen())
        .build();

    this.asal = CombatAction.builder(ASAL_ID)
        .animation(ASAL).timing(ASAL_WINDUP, 2, 6).motion(AttackMotion.PLANTED)
        .tracking(TrackingMode.LOCKED, TrackingMode.LOCKED).cooldown(100)
        .onStart(this::announceAsal)
        .onActiveStart(ctx -> strikeAsal())
        .onFinish(ctx -> becomeExhausted())
        .build();

    this.dodge = CombatAction.builder(DODGE_ID)
        .timing(2, 8, 3).motion(AttackMotion.SIDESTEP).committed(0.5, 8, 0.0, 0.0)
        .tracking(TrackingMode.FULL, TrackingMode.FULL).cooldown(140)
        .onStart(ctx -> {
          // The randomly chosen side picks the clip and is also stored as the action's scratch
          // value.
          int side = this.entity.getRandom().nextBoolean() ? 1 : -1;
          ctx.setScratch(side);
          this.entity.playActionAnimation("action",
              side > 0 ? DODGE_RIGHT : DODGE_LEFT);
          this.entity.playSound(SoundEvents.PLAYER_ATTACK_NODAMAGE, 0.7F, 1.3F);
          dodges++;
        })
        .build();
  }

  private static ResourceLocation id(String path) {
    return ResourceLocation.fromNamespaceAndPath("renegades", path);
  }

  private static AbilitySpec look(String key) {
    return AbilitySpec.builder(id("forcemaster/" + key), MagicSchool.ARCANE).visual(key).build();
  }

  /** One jab of the combo: presses in, lands once, then decides the next blow. */
  private CombatAction jab(String animation) {
    return CombatAction.builder(JAB_ID)
        .animation(animation).timing(3, 1, 3).motion(AttackMotion.PRESSING).windupDrift(0.25)
        .advance(0.10).tracking(TrackingMode.FULL, TrackingMode.REDUCED).cooldown(1)
        .onActiveStart(ctx -> {
          punch(JAB_LANE, JAB_DAMAGE, 0.15);
          punchVisual(JAB_LANE, ParticleTypes.CRIT, 4);
        })
        .onFinish(ctx -> continueCombo())
        .build();
  }

  // === Cognition ==================================================================================

  @Override
  protected AIStimulus createStimulus() {
    return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD, FLEE_THRESHOLD,
        DAMAGE_EXCEEDED_THRESHOLD);
  }

  @Override
  protected List<Transition> stanceTransitions() {
    return List.of(); // stance is set directly in executeCurrentCombatState
  }

  @Override
  protected List<Transition> combatStateTransitions() {
    return List.of();
  }

  @Override
  protected List<PhaseTransition> definePhaseTransitions() {
    return List.of(); // overflow is a meter, not a phase
  }

  @Override
  protected CombatAction reachAction() {
    // Close-range checks use jabLeft for reach, so sonic hand, the combo and the rush all share
    // the jab's reach test.
    return jabLeft;
  }

  @Override
  protected void executeCurrentCombatState() {
    LivingEntity target = entity.getTarget();
    tickOverflow();
    // Stance is set before the null-target check, so exhaustion runs its course even with no
    // target.
    if (isExhausted()) {
      setStance(Stance.EXHAUSTED);
      tickExhausted(target);
      return;
    }
    setStance(Stance.FIGHTING);
    if (target == null) return;
    tickNenCharge();

    // A running action, an unreachable target or a chained follow-up owns this tick.
    if (actionOwnsMovement() || handleUnreachableTarget(target) || tryChain()) return;

    float distance = stimulus.targetDistance;
    // Counts how long the target has stayed beyond KEEPS_DISTANCE.
    distanceTicks = distance > KEEPS_DISTANCE ? distanceTicks + 1 : 0;
    move(target, distance);

    // The order below is priority: dodge, then asal, sonic hand, combo, nen, rush. Sonic hand's
    // 2.5 range sits inside the 3.0 combo range, so a ready volley always pre-empts the combo.
    if (actions.isBusy() || !stimulus.lineOfSightToTarget) return;

    // 1. Reactive sidestep when the target is striking.
    if (tryDodge(target, distance)) return;

    // 2. Asal: fully charged and the target close enough.
    if (canAsal(target, distance)) {
      startFull(asal);
      return;
    }

    // 3. Sonic hand: the volley at hand-to-hand range, where a jab would land.
    if (distance <= SONIC_RANGE && cooldowns.isReady(SONIC_ID) && canStrike(target, jabLeft)) {
      startFull(sonicHand);
      return;
    }

    // 4. The lead combo.
    if (distance <= COMBO_RANGE && cooldowns.isReady(COMBO_ID) && canStrike(target, jabLeft)) {
      startCombo();
      return;
    }

    // 5. Nen sphere from range: beyond rush reach, after the target has kept its distance long
    //    enough, or while the rush is cooling down.
    if (distance >= NEN_MIN && distance <= NEN_RANGE && cooldowns.isReady(NEN_ID)) {
      // Between 6.0 and 9.0 both nen and rush qualify. Nen wins only past rush reach, after 60
      // ticks of kept distance, or while the rush cools down. From 5.5 to 6.0 only the rush can
      // fire.
      if (distance > RUSH_MAX || distanceTicks >= KEEPS_DISTANCE_TICKS || !cooldowns.isReady(RUSH_ID)) {
        startFull(nenCharge);
        return;
      }
    }

    // 6. Belial smashing at mid range.
    if (distance >= RUSH_MIN && distance <= RUSH_MAX && cooldowns.isReady(RUSH_ID)
        && canStrike(target, jabLeft)) {
      startFull(rush);
    }
  }

  /** Presses in while the combo is ready, circles close while it cools down, and paths to the
   * target when it is far or out of sight. */
  private void move(LivingEntity target, float distance) {
    var profile = MovementProfile.AGILE_ORBIT;
    locomotion.faceTarget(target, profile.turnDegrees());
    if (distance > FLEE_THRESHOLD || !stimulus.lineOfSightToTarget) {
      locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.2);
      return;
    }
    locomotion.setFallbackGoal(target.position(), 1.2);
    // COMBO_RANGE + 0.6 = 3.6 matches the distance at which continueCombo breaks off. Within it,
    // with the combo cooling, the brawler orbits at 2.6 instead of pressing to 2.2.
    if (distance > COMBO_RANGE + 0.6 || cooldowns.isReady(COMBO_ID)) {
      locomotion.pressure(target, PREFERRED_RANGE, MovementProfile.AGILE_BURST);
      return;
    }
    // Orbit while the combo cools down, flipping direction now and then.
    if (--orbitFlipCountdown <= 0) {
      // orbitFlipCountdown starts at 0, so the first orbit tick flips the direction to -1. After
      // that it flips every 20 to 49 ticks.
      orbitFlipCountdown = 20 + entity.getRandom().nextInt(30);
      orbitDirection = -orbitDirection;
    }
    locomotion.orbit(target, ORBIT_RADIUS, orbitDirection, profile);
  }

  // === Moves ======================================================================================

  private boolean startFull(CombatAction action) {
    if (!startAction(action)) return false;
    cooldowns.trigger(action.id(), action.cooldownTicks());
    return true;
  }

  /** Starts a combo of three or four alternating blows, its length decided up front. */
  private void startCombo() {
    comboStep = 0;
    // The combo is either 3 or 4 blows long, uppercut included.
    comboLength = 3 + entity.getRandom().nextInt(2);
    if (startAction(jabLeft)) {
      // The 60-tick cooldown keeps the combo window shut while the chain runs. finishCombo
      // triggers it again with 6 to 13 ticks once the combo ends.
      cooldowns.trigger(COMBO_ID, 60);
    }
  }

  private void continueCombo() {
    comboStep++;
    LivingEntity target = entity.getTarget();
    // The combo breaks off once the target is gone, out of reach or out of sight.
    if (target == null || !target.isAlive() || entity.distanceTo(target) > 3.6F
        || !entity.hasLineOfSight(target) || !withinVerticalReach(entity, target, JAB_LANE)) {
      // A broken combo counts in combosBroken and adds no charge.
      finishCombo(false);
      return;
    }
    // The finisher comes once comboStep reaches comboLength - 1. For a length of 3 the blows run
    // jabLeft, jabRight, uppercut; for 4 they run jabLeft, jabRight, jabLeft, uppercut. startCombo
    // opens with the first jab, so comboStep 0 is never chained from here.
    if (comboStep >= comboLength - 1) {
      chain(uppercut); // the finisher
    } else {
      chain(comboStep % 2 == 0 ? jabLeft : jabRight); // the next fist
    }
  }

  private void finishCombo(boolean complete) {
    // COMBO_REST plus 0..7 gives 6 to 13 ticks. A broken combo gets the same short rest but no
    // charge.
    cooldowns.trigger(COMBO_ID, COMBO_REST + entity.getRandom().nextInt(8));
    if (complete) {
      combos++;
      addCharge();
    } else {
      combosBroken++;
    }
  }

  /** Hits every harmable entity in sight that the lane covers ({@link AttackGeometry#hits}).
   * Returns the entities the hit actually landed on. */
  private List<LivingEntity> punch(AttackVolume volume, float scale, double knockback) {
    List<LivingEntity> hit = new ArrayList<>();
    // On the client nothing is hit and the returned list is empty.
    if (!(entity.level() instanceof ServerLevel level)) return hit;
    AttackFrame frame = AttackGeometry.capture(volume, entity, false, 0.0F);
    AABB area = AttackGeometry.bounds(volume, frame, null);
    for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area,
        t -> entity.canHarm(t) && entity.hasLineOfSight(t))) {
      // The AABB query is only a broad pass; this exact lane test decides the hit.
      if (!AttackGeometry.hits(volume, frame, 0.0F, 1.0F, victim.getBoundingBox(), null)) continue;
      // Sonic blows land 4 ticks apart, which is inside the usual hurt window, so without this
      // reset most of the volley would be ignored.
      victim.invulnerableTime = 0; // the blow lands even inside another hit's invulnerability window
      if (entity.meleeHit(victim, scale)) {
        hit.add(victim);
        if (knockback > 0.0) {
          Vec3 dir = frame.forward();
          // LivingEntity.knockback pushes away from the given direction, so passing the negated
          // forward drives the victim along the caster's facing.
          victim.knockback(knockback, -dir.x, -dir.z);
        }
      }
    }
    return hit;
  }

  private void punchVisual(AttackVolume volume, ParticleOptions particle, int count) {
    if (!(entity.level() instanceof ServerLevel level)) return;
    // Particles sit at 60% of the lane's range, 1.8 blocks ahead for the 3.0 jab lane.
    Vec3 at = entity.position()
        .add(forward().scale(volume.range() * 0.6))
        .add(0.0, volume.offsetVertical() + 0.2, 0.0);
    level.sendParticles(particle, at.x, at.y, at.z, count, 0.25, 0.25, 0.25, 0.1);
  }

  /**
   * The uppercut's lift: pops a grounded victim up and records the highest rise over the next
   * 14 ticks in {@link #lastLift}.
   */
  private void lift(LivingEntity victim) {
    if (!liftFromGround(victim, UPPERCUT_LIFT)) return;
    double startY = victim.getY();
    if (entity.level() instanceof ServerLevel level) {
      float[] top = {0.0F};
      for (int t = 1; t <= 14; t++) {
        // The highest rise lives in a one-element array so the 14 scheduled lambdas can share it.
        // lastLift is updated on every sample, so it holds the best rise seen so far, and a later
        // uppercut overwrites it.
        TickScheduler.schedule(level, t, () -> {
          top[0] = Math.max(top[0], (float) (victim.getY() - startY));
          lastLift = top[0];
        });
      }
    }
  }

  /**
   * Lifts a foe only while it is <em>on the ground</em>; airborne foes return {@code false}.
   */
  private static boolean liftFromGround(LivingEntity victim, double upward) {
    if (!victim.onGround()) return false;
    Vec3 motion = victim.getDeltaMovement();
    // Math.max keeps a stronger upward motion the victim already has; the lift never slows a rise.
    victim.setDeltaMovement(motion.x, Math.max(motion.y, upward), motion.z);
    // Flags the velocity change so it is sent to the client; without it a player victim would not
    // be popped up.
    victim.hurtMarked = true;
    return true;
  }

  /** One blow of the sonic hand volley: the fists alternate, each blow light. */
  private void sonicPunch(int blow) {
    entity.playActionAnimation("action", blow % 2 == 0 ? JAB_LEFT : JAB_RIGHT);
    List<LivingEntity> hit = punch(SONIC_LANE, SONIC_DAMAGE, 0.05);
    punchVisual(SONIC_LANE, ParticleTypes.CRIT, 6);
    if (entity.level() instanceof ServerLevel level) {
      for (LivingEntity victim : hit) {
        // The spell impact plays only on the first and last blows (0 and 4); the middle blows show
        // only crits.
        if (blow == 0 || blow == SONIC_HITS - 1) {
          AbilityPresentation.spellImpact(level, entity, sonicLook, victim);
        }
      }
    }
    // Pitch climbs from 1.4 to 1.8 across the five blows.
    entity.playSound(SoundEvents.PLAYER_ATTACK_WEAK, 0.8F, 1.4F + 0.1F * blow);
  }

  /** Belial smashing connected: the victim is shoved sideways, away from the rush line. */
  private void onRushHit(ActionContext ctx, LivingEntity victim, float dealt) {
    Vec3 forward = ctx.committedForward();
    // This is forward rotated a quarter turn in the horizontal plane, the same construction fist()
    // and markAsalZone use for "side".
    Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
    // Push toward whichever side of the rush line the victim stands on.
    Vec3 offset = GroundLocomotion.horizontal(victim.position().subtract(entity.position()));
    Vec3 victimSide = right.scale(offset.dot(right) >= 0.0 ? 1.0 : -1.0);
    // The negated vector again: the victim is pushed toward the side it already stands on, never
    // across the rush line.
    victim.knockback(RUSH_SIDE_PUSH, -victimSide.x, -victimSide.z);
    if (entity.level() instanceof ServerLevel level) {
      AbilityPresentation.spellImpact(level, entity, rushLook, victim);
    }
  }

  // === Nen sphere =================================================================================

  /** While nen winds up, particles gather at the right fist, growing over the wind-up. */
  private void tickNenCharge() {
    if (actions.current() != nenCharge || actions.phase() != AttackPhase.WINDUP) return;
    // The effect runs every other tick, with dust count 1 + phaseTick / 5. Over the 20-tick
    // wind-up that grows from 1 to 4.
    if (!(entity.level() instanceof ServerLevel level) || actions.phaseTick() % 2 != 0) return;
    Vec3 fist = fist(true);
    level.sendParticles(ParticleTypes.ENCHANT, fist.x, fist.y, fist.z, 4, 0.4, 0.4, 0.4, 0.6);
    level.sendParticles(OVERFLOW, fist.x, fist.y, fist.z, 1 + actions.phaseTick() / 5,
        0.12, 0.12, 0.12, 0.0);
  }

  /** The cast resolves at the target, or not at all if the target is gone or out of sight. */
  private void releaseNen() {
    // If the cast is skipped, no charge is added, though the cooldown from startFull has already
    // been triggered.
    LivingEntity target = entity.getTarget();
    if (target == null || !(entity.level() instanceof ServerLevel level)
        || !entity.hasLineOfSight(target)) {
      return;
    }
    entity.playActionAnimation("action", NEN_RELEASE);
    // The caster faces the target's eyes just before casting.
    entity.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
    AbilityExecutor.cast(level, entity, nenSphere, CastTarget.at(entity, target));
    nenSpheres++;
    addCharge();
  }

  // === Asal & exhaustion ==========================================================================

  private boolean canAsal(LivingEntity target, float distance) {
    // charges can never exceed MAX_CHARGES, because addCharge stops there, so this needs exactly
    // 5.
    return charges >= MAX_CHARGES && RenegadesConfig.ENABLE_ASAL.get()
        && distance <= ASAL_TRIGGER && cooldowns.isReady(ASAL_ID)
        && withinVerticalReach(entity, target, ASAL_LANE);
  }

  /** Freeze the lane and make it unmissable: an outline of force down the facing. */
  private void announceAsal(ActionContext ctx) {
    // The facing is frozen here. The telegraph and the strike both use asalForward, so the marked
    // lane is the one struck even if the target moves.
    asalForward = ctx.committedForward();
    locomotion.snapFacing(asalForward);
    spellWindup(asalLook);
    entity.playSound(SoundEvents.WARDEN_SONIC_CHARGE, 1.2F, 1.2F);
    if (!(entity.level() instanceof ServerLevel level)) return;
    // Redraws at ticks 0, 3, ..., 21, eight in all within the 22-tick wind-up. Each redraw checks
    // that asal is still winding up, so an ended or replaced action stops the outline.
    for (int t = 0; t < ASAL_WINDUP; t += 3) {
      TickScheduler.schedule(level, t, () -> {
        if (!entity.isAlive() || actions.current() != asal
            || actions.phase() != AttackPhase.WINDUP) {
          return;
        }
        markAsalZone(level);
      });
    }
  }

  /** The locked lane: both side edges and the far edge, drawn with the arcane school's particle. */
  private void markAsalZone(ServerLevel level) {
    Vec3 forward = asalForward;
    Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
    Vec3 near = entity.position().add(0.0, 0.15, 0.0);
    double half = ASAL_WIDTH / 2.0;
    // Side edges get points at 0.5 through 5.5, 11 per edge, at ±1.0 from the centre line. Steps
    // of 0.5 are exact in binary, so the loop reaches 5.5.
    for (double d = 0.5; d <= ASAL_LENGTH; d += 0.5) {
      for (int edge = -1; edge <= 1; edge += 2) {
        Vec3 p = near.add(forward.scale(d)).add(side.scale(half * edge));
        level.sendParticles(MagicSchool.ARCANE.particle(), p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
      }
    }
    // The far edge gets five points, at -1.0, -0.5, 0, 0.5 and 1.0.
    for (double s = -half; s <= half; s += 0.5) {
      Vec3 p = near.add(forward.scale(ASAL_LENGTH)).add(side.scale(s));
      level.sendParticles(MagicSchool.ARCANE.particle(), p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
    }
    Vec3 fist = fist(true);
    level.sendParticles(OVERFLOW_FULL, fist.x, fist.y, fist.z, 6, 0.25, 0.25, 0.25, 0.0);
  }

  /** The one blow: down the locked lane, hitting every occupant, then spending all charges. */
  private void strikeAsal() {
    if (!(entity.level() instanceof ServerLevel level)) return;
    locomotion.snapFacing(asalForward);
    asals++;
    List<LivingEntity> hit = punch(ASAL_LANE, ASAL_DAMAGE, 1.2);
    for (LivingEntity victim : hit) {
      asalHits++;
      liftFromGround(victim, 0.2);
      AbilityPresentation.spellImpact(level, entity, asalLook, victim);
    }
    // Fallback particles and sound only where the presentation handles none.
    AbilityPresentation.Handled burst = AbilityPresentation.spellRelease(level, entity, asalLook,
        CastTarget.at(entity, entity.position()));
    Vec3 forward = asalForward;
    if (!burst.particles()) {
      // Bursts at 1 through 5 blocks; 5.5 is not reached with 1.0 steps.
      for (double d = 1.0; d <= ASAL_LENGTH; d += 1.0) {
        Vec3 p = entity.position().add(forward.scale(d)).add(0.0, 1.0, 0.0);
        level.sendParticles(ParticleTypes.EXPLOSION, p.x, p.y, p.z, 1, 0.2, 0.2, 0.2, 0.0);
      }
    }
    if (!burst.sounds()) {
      entity.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.1F);
    }
    // Charges are spent only on the server path; the early return above skips this.
    charges = 0; // asal takes the whole meter
  }

  private void becomeExhausted() {
    // While game time is below exhaustedUntil, executeCurrentCombatState returns before any move
    // can start. Slowness amplifier 2 is level III.
    exhaustedUntil = entity.level().getGameTime() + EXHAUSTED_TICKS;
    entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EXHAUSTED_TICKS, 2, false, false),
        entity);
    entity.playSound(SoundEvents.RAVAGER_STUNNED, 0.6F, 1.5F);
  }

  public boolean isExhausted() {
    return entity.level().getGameTime() < exhaustedUntil;
  }

  /** The brawl is spent: face the trouble, hold ground, tremble. */
  private void tickExhausted(LivingEntity target) {
    if (target != null) locomotion.faceTarget(target,
        MovementProfile.DISCIPLINED.turnDegrees() * 0.3F);
    locomotion.arrest(MovementProfile.DISCIPLINED);
    if (entity.tickCount % 5 == 0 && entity.level() instanceof ServerLevel level) {
      Vec3 at = entity.position();
      level.sendParticles(ParticleTypes.SMOKE, at.x, at.y + 1.9, at.z, 3, 0.25, 0.1, 0.25, 0.01);
      level.sendParticles(ParticleTypes.SPLASH, at.x, at.y + 1.7, at.z, 2, 0.3, 0.1, 0.3, 0.0);
    }
  }

  // === Reflexes and charging ======================================================================

  private boolean tryDodge(LivingEntity target, float distance) {
    if (distance > DODGE_TRIGGER || !cooldowns.isReady(DODGE_ID)) return false;
    // Either a recent player attack or a swing in its first two ticks counts as striking.
    boolean striking = stimulus.timeSinceLastPlayerAttack <= DODGE_WINDOW
        || (target.swinging && target.swingTime <= 2);
    // At 12% per tick, a 6-tick window gives about a 54% chance to dodge, if every tick of the
    // window reaches this check.
    if (!striking || entity.getRandom().nextFloat() > DODGE_CHANCE_PER_TICK) return false;
    if (!startAction(dodge)) return false;
    // 140 plus 0..59 gives 140 to 199 ticks between dodges.
    cooldowns.trigger(DODGE_ID, dodge.cooldownTicks() + entity.getRandom().nextInt(60));
    return true;
  }

  /** Adds one overflow charge, with a pulse and, on reaching full, a sound. */
  private void addCharge() {
    // Once full, further completions add nothing and do not repeat the full-charge sound.
    if (charges >= MAX_CHARGES) return;
    charges++;
    if (!(entity.level() instanceof ServerLevel level)) return;
    // Fallback pulse only where the presentation draws no particles.
    if (!AbilityPresentation.spellImpact(level, entity, overflowLook, entity).particles()) {
      MagicParticles.pulse(level, MagicSchool.ARCANE, entity.getBoundingBox().getCenter(),
          0.6F + 0.15F * charges);
    }
    if (charges == MAX_CHARGES) {
      MagicParticles.sound(level, entity.position(), SoundEvents.BEACON_POWER_SELECT, 0.8F, 1.6F);
    }
  }

  private void tickOverflow() {
    if (charges <= 0 || entity.tickCount % 4 != 0
        || !(entity.level() instanceof ServerLevel level)) {
      return;
    }
    boolean full = charges >= MAX_CHARGES;
    DustParticleOptions dust = full ? OVERFLOW_FULL : OVERFLOW;
    for (int i = 0; i < 2; i++) {
      Vec3 fist = fist(i == 0);
      // The particle count is the charge count, so 1 to 5 per fist every 4 ticks.
      level.sendParticles(dust, fist.x, fist.y, fist.z, charges, 0.12, 0.12, 0.12, 0.0); // the glow builds with the meter
    }
    if (full && entity.tickCount % 8 == 0) {
      // Every 8 ticks: the right fist when tickCount is a multiple of 16, otherwise the left, so
      // the sparks alternate.
      Vec3 fist = fist(entity.tickCount % 16 == 0);
      level.sendParticles(ParticleTypes.ELECTRIC_SPARK, fist.x, fist.y, fist.z, 2, 0.1, 0.1, 0.1, 0.05);
    }
  }

  // === Helpers ====================================================================================

  private Vec3 forward() {
    float radians = entity.yBodyRot * Mth.DEG_TO_RAD;
    // Minecraft yaw convention: yaw 0 faces +z, and yaw 90 gives (-1, 0, 0).
    return new Vec3(-Mth.sin(radians), 0.0, Mth.cos(radians));
  }

  private Vec3 fist(boolean right) {
    Vec3 forward = forward();
    // For forward (0, 0, 1) this gives (-1, 0, 0), which is the entity's right hand in Minecraft's
    // axes. That is why a positive offset is the right fist.
    Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
    return entity.position()
        .add(forward.scale(0.35))
        .add(side.scale(right ? 0.38 : -0.38))
        .add(0.0, 1.05, 0.0);
  }

  private void spellWindup(AbilitySpec spell) {
    if (entity.level() instanceof ServerLevel level) {
      AbilityPresentation.spellWindup(level, entity, spell);
    }
  }

  private void spellRelease(AbilitySpec spell) {
    if (entity.level() instanceof ServerLevel level) {
      AbilityPresentation.spellRelease(level, entity, spell,
          CastTarget.at(entity, entity.position()));
    }
  }

  // === Observation / lifecycle ====================================================================

  @Override
  public void onDamageTaken(DamageSource source, float amount) {
    super.onDamageTaken(source, amount);
    // A heavy blow breaks the nen wind-up and halves its cooldown.
    if (actions.current() == nenCharge && actions.phase() == AttackPhase.WINDUP
        && amount >= NEN_INTERRUPT) {
      actions.cancel();
      // A broken wind-up waits half the usual cooldown: 200 becomes 100 ticks.
      cooldowns.trigger(NEN_ID, nenCharge.cooldownTicks() / 2);
      nenInterrupted++;
      if (entity.level() instanceof ServerLevel level) {
        Vec3 fist = fist(true);
        level.sendParticles(ParticleTypes.SMOKE, fist.x, fist.y, fist.z, 10, 0.2, 0.2, 0.2, 0.02);
        MagicParticles.sound(level, fist, SoundEvents.FIRE_EXTINGUISH, 0.6F, 1.4F);
      }
    }
  }

  @Override
  public void onTargetLost() {
    super.onTargetLost();
    // Charges are lost with the target; exhaustion runs out on its own.
    charges = 0;
    distanceTicks = 0;
  }

  public int charges() {
    return charges;
  }

  @Override
  public String describe() {
    // The remaining time is clamped at 0 once exhaustion has ended.
    long remaining = Math.max(0L, exhaustedUntil - entity.level().getGameTime());
    return super.describe() + String.format(Locale.ROOT,
        ", charges %d/%d, exhausted %d, combos %d (broken %d), sonic %d, rush %d (last %.1f blocks), nen %d (interrupted %d), asal %d (hits %d), dodges %d, last lift %.2f, cooldowns combo %d / sonic %d / rush %d / nen %d / dodge %d", charges, MAX_CHARGES, remaining, combos, combosBroken,
        sonicHands, rushes, lastRushDistance, nenSpheres, nenInterrupted, asals, asalHits,
        dodges, lastLift, cooldowns.remaining(COMBO_ID), cooldowns.remaining(SONIC_ID),
        cooldowns.remaining(RUSH_ID), cooldowns.remaining(NEN_ID), cooldowns.remaining(DODGE_ID));
  }
}
