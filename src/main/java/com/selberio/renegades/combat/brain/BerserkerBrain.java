/*
 * Runs the berserker's combat each tick and builds its five attacks once, as CombatActions whose
 * callbacks call back into this brain. executeCurrentCombatState first shows rage and checks the
 * one-time second wind. Then it moves the berserker and picks at most one attack by target
 * distance, in the order guillotine, apprehend, bloody strike, alternating swings. The entity's
 * rage scales movement speed, turn rate and cooldowns. The guillotine keeps its landing spot and
 * launch flag in fields that pass from wind-up start to active start to recovery start, and are
 * reset when the action finishes.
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
import com.selberio.renegades.combat.geometry.AttackPlane;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingDynamics;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.BerserkerRenegade;
import com.selberio.renegades.magic.AbilityPresentation;
import com.selberio.renegades.magic.AbilitySpec;
import com.selberio.renegades.magic.CastTarget;
import com.selberio.renegades.magic.ExternalEffects;
import com.selberio.renegades.magic.MagicParticles;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.magic.TickScheduler;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Brain of the berserker renegade: it presses its target relentlessly, with the entity's rage speeding up its movement
 * and shortening its cooldowns. Its specials are the guillotine (a leap slam onto a marked spot), apprehend (a sweep
 * that pulls the victim in), the bloody strike (bleeding, paid for with a share of its own health) and a one-time
 * second wind below 30 % health.
 */
public class BerserkerBrain extends MobBrain {

	// --- Animation ids ---------------------------------------------------------------------------

	public static final String SWING_A = "animation.mob.swing1_2h";
	public static final String SWING_B = "animation.mob.swing2_2h";
	public static final String BLOODY_STRIKE = "animation.mob.heavy.slam";
	public static final String APPREHEND = "animation.valkyrie.dash_attack";
	public static final String GUILLOTINE = "animation.mob.jugg.leapslam";
	public static final String ROAR = "animation.mob.prepare";

	/**
	 * Holds all six animation ids declared above in one immutable list.
	 */
	public static final List<String> ACTION_ANIMATIONS = List.of(
			SWING_A, SWING_B, BLOODY_STRIKE, APPREHEND, GUILLOTINE, ROAR);

	// --- Behaviour constants ------------------------------------------------------------------

	private static final float MELEE_THRESHOLD = 4.0f;
	/**
	 * These thresholds and DAMAGE_EXCEEDED_THRESHOLD are only handed to AIStimulus in
	 * createStimulus.
	 */
	private static final float ENGAGEMENT_THRESHOLD = 12.0f;
	private static final float FLEE_THRESHOLD = 16.0f;

	private static final float DAMAGE_EXCEEDED_THRESHOLD = 12.0f;

	/**
	 * The distance pressOrNavigate tries to hold while pressing the target.
	 */
	private static final double PREFERRED_RANGE = 2.4;

	/**
	 * Sweep reach of both swings, 3.8 blocks, kept just under MELEE_THRESHOLD.
	 */
	private static final float SWING_RANGE = MELEE_THRESHOLD - 0.2f;

	/**
	 * Each point of rage takes this share off cooldowns, so at rage 1 a 100-tick cooldown becomes
	 * 80.
	 */
	private static final double RAGE_COOLDOWN = 0.2;

	private static final float BLOODY_DAMAGE = 1.3f;
	private static final int BLEED_TICKS = 100;
	/**
	 * The strike costs 10 % of the damage it dealt, and it is skipped if paying would leave health
	 * under SELF_DAMAGE_FLOOR.
	 */
	private static final float SELF_DAMAGE = 0.1f;
	private static final float SELF_DAMAGE_FLOOR = 2.0f;
	private static final int SACRIFICE_TICKS = 200;
	private static final int SACRIFICE_AMPLIFIER = 1;
	private static final float SACRIFICE_ABSORPTION = 4.0f;

	private static final float APPREHEND_DAMAGE = 0.6f;
	/**
	 * Apprehend is chosen from MELEE_THRESHOLD out to this range plus 3, that is 4 to 8 blocks.
	 */
	private static final double APPREHEND_RANGE = 5.0;
	private static final int APPREHEND_TICKS = 120;

	/** The pull stops this many blocks in front of the berserker. */
	private static final double PULL_STOP = 1.4;
	/** The chains yank, they do not glide — a snapped tether. */
	private static final int PULL_TICKS = 6;

	/**
	 * The landing damage grows by 0.2 per harmful effect on the victim, capped at 0.6, so three
	 * effects already reach the cap.
	 */
	private static final float GUILLOTINE_DAMAGE = 1.5f;
	private static final float GUILLOTINE_BONUS_PER_EFFECT = 0.2f;
	private static final float GUILLOTINE_MAX_BONUS = 0.6f;
	/**
	 * The leap check in isSafeGuillotine widens both bounds by half a block, to 4.5 through 10.5.
	 */
	private static final double GUILLOTINE_MIN = 5.0;

	private static final double GUILLOTINE_MAX = 10.0;

	private static final double GUILLOTINE_RADIUS = 2.0;

	private static final int GUILLOTINE_WINDUP = 15;
	private static final int GUILLOTINE_FLIGHT = 14;
	/**
	 * LIFT goes to beginCommittedMotion, and APEX goes to the leap safety check.
	 */
	private static final double GUILLOTINE_LIFT = 0.588;
	private static final double GUILLOTINE_APEX = 2.4;
	/**
	 * Ticks between landing checks, enforced through the GUILLOTINE_CHECK cooldown.
	 */
	private static final int GUILLOTINE_CHECK_INTERVAL = 10;
	private static final float SECOND_WIND_BELOW = 0.3f; // Blood Reckoning at 30 %
	private static final int RECKONING_TICKS = 160;

	// --- Action and cooldown ids -----------------------------------------------------------------------

	private static final String SWING_ID = "berserker_swing";
	private static final String BLOODY_ID = "berserker_bloody_strike";
	private static final String APPREHEND_ID = "berserker_apprehend";
	private static final String GUILLOTINE_ID = "berserker_guillotine";
	private static final String GUILLOTINE_CHECK = "berserker_guillotine_check";

	// --- Particles --------------------------------------------------------------------------------------

	private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.7f, 0.05f, 0.05f), 1.4f);
	private static final DustParticleOptions RAGE = new DustParticleOptions(new Vector3f(0.9f, 0.15f, 0.05f), 1.0f);

	/**
	 * The only state. stanceTransitions and combatStateTransitions both return empty lists, so
	 * nothing switches away from it.
	 */
	public enum Stance implements BrainState {
		FRENZY;
		@Override
		public String id() {
			return name();
		}
	}

	// ------------------------------------------------------------------------------------------------

	private final BerserkerRenegade berserker;

	/**
	 * Resolved once at construction. Bleed goes on bloody-strike victims, blood sacrifice on the
	 * berserker itself, apprehended on apprehend victims and blood reckoning on the berserker at
	 * its second wind.
	 */
	private final Holder<MobEffect> bleed;
	private final Holder<MobEffect> bloodSacrifice;
	private final Holder<MobEffect> apprehended;
	private final Holder<MobEffect> bloodReckoning;

	// Presentation of each move.
	private final AbilitySpec rageLook;
	private final AbilitySpec bloodyLook;
	private final AbilitySpec apprehendLook;
	private final AbilitySpec guillotineLook;
	private final AbilitySpec secondWindLook;

	private final CombatAction swingA;
	private final CombatAction swingB;
	private final CombatAction bloodyStrike;
	private final CombatAction apprehend;
	private final CombatAction guillotine;

	/**
	 * Flipped before each swing, so the first swing is swingB, then swingA, and so on.
	 */
	private boolean nextSwingA = true;

	/**
	 * Set when the guillotine wind-up starts and cleared on finish or target loss. The launch
	 * fails when it is null.
	 */
	@Nullable
	private Vec3 guillotineSpot;
	private boolean guillotineLaunched;

	/** Health the berserker has spent on its bloody strikes. */
	private float selfDamageTotal;

	/**
	 * The builder lambdas capture this, so reading the look fields inside them at run time sees
	 * the values set here. timing takes the wind-up length first, since the guillotine passes
	 * GUILLOTINE_WINDUP there.
	 */
	public BerserkerBrain(BerserkerRenegade entity) {
		super(entity, Stance.FRENZY, Stance.FRENZY);
		this.berserker = entity;

		// Mod effects where available, vanilla stand-ins otherwise.
		this.bleed = ExternalEffects.orElse("spell_engine:bleed", MobEffects.POISON);
		this.bloodSacrifice = ExternalEffects.orElse("berserker_rpg:blood_sacrifice", MobEffects.ABSORPTION);
		this.apprehended = ExternalEffects.orElse("berserker_rpg:apprehend", MobEffects.WEAKNESS);
		this.bloodReckoning = ExternalEffects.orElse("berserker_rpg:blood_reckoning", MobEffects.ABSORPTION);

		this.rageLook = look("rage");
		this.bloodyLook = look("bloody_strike");
		this.apprehendLook = look("apprehend");
		this.guillotineLook = look("guillotine");
		this.secondWindLook = look("second_wind");

		// Mirror images of one 150-degree sweep.
		this.swingA = swing(SWING_A, SwingPath.rightToLeft(150.0f));
		this.swingB = swing(SWING_B, SwingPath.leftToRight(150.0f));

		// The roar and wind-up presentation play on start. onBloodyHit adds bleed and charges the
		// self-damage.
		this.bloodyStrike = CombatAction.builder(BLOODY_ID)
				.animation(BLOODY_STRIKE)
				.timing(15, 4, 10)
				.motion(AttackMotion.PRESSING)
				.windupDrift(0.20)
				.advance(0.80)
				.tracking(TrackingMode.REDUCED, TrackingMode.LOCKED)
				.cooldown(100)
				.volume(AttackVolume.sweep(SwingPath.overhead(70.0f, AttackPlane.VERTICAL).withDynamics(SwingDynamics.FORCEFUL), 4.0, 3.0))
				.scaledDamage(BLOODY_DAMAGE)
				.knockback(0.4, 0.1)
				.slash(SlashVisual.heavy(BLOOD))
				.onStart(ctx -> { ctx.entity().playSound(SoundEvents.RAVAGER_ROAR, 0.6f, 1.2f); spellWindup(bloodyLook); })
				.onHit(this::onBloodyHit)
				.build();

		// Zero knockback leaves the victim's movement to the pull that onApprehendHit starts.
		this.apprehend = CombatAction.builder(APPREHEND_ID)
				.animation(APPREHEND)
				.timing(10, 5, 9)
				.motion(AttackMotion.PRESSING)
				.windupDrift(3.6)
				.advance(0.5)
				.tracking(TrackingMode.FULL, TrackingMode.LOCKED)
				.cooldown(240)
				.volume(AttackVolume.sweep(SwingPath.leftToRight(120.0f).withDynamics(SwingDynamics.FORCEFUL), 5.0, 2.8))
				.scaledDamage(APPREHEND_DAMAGE)
				.knockback(0, 0)
				.slash(SlashVisual.light(ParticleTypes.SWEEP_ATTACK).withCount(6))
				.onStart(ctx -> spellWindup(apprehendLook))
				.onActiveStart(ctx -> {
					// The chain sound plays only on a server level, and only when the spell
					// presentation reports it played no sounds.
					if (this.entity.level() instanceof ServerLevel level && !AbilityPresentation.spellRelease(level, this.entity, apprehendLook,
							CastTarget.at(this.entity, this.entity.position())).sounds()) {
						this.entity.playSound(SoundEvents.CHAIN_PLACE, 1.2f, 0.6f);
					}
				})
				.onHit(this::onApprehendHit)
				.build();

		// Has no volume or damage of its own. landGuillotine deals the hit at recovery start, and
		// only if the leap actually launched.
		this.guillotine = CombatAction.builder(GUILLOTINE_ID)
				.animation(GUILLOTINE)
				.timing(GUILLOTINE_WINDUP, GUILLOTINE_FLIGHT, 12)
				.motion(AttackMotion.COMMITTED_VECTOR)
				.committed(0.5, GUILLOTINE_FLIGHT, 0, 0)
				.tracking(TrackingMode.FULL, TrackingMode.LOCKED)
				.cooldown(360)
				.onStart(this::announceGuillotine)
				.onActiveStart(this::launchGuillotine)
				.onRecoveryStart(ctx -> { if (guillotineLaunched) landGuillotine(); })
				.onFinish(ctx -> { guillotineLaunched = false; guillotineSpot = null; })
				.build();
	}

	/**
	 * Builds a spec with id renegades:berserker/<key>, reusing the key as its visual id.
	 */
	private static AbilitySpec look(String key) {
		return AbilitySpec.builder(ResourceLocation.fromNamespaceAndPath("renegades", "berserker/" + key), MagicSchool.PHYSICAL_MELEE)
				.visual(key).build();
	}

	/**
	 * Both swings deal weapon damage and share the SWING_ID cooldown.
	 */
	private CombatAction swing(String animationId, SwingPath path) {
		return CombatAction.builder(SWING_ID)
				.animation(animationId)
				.timing(5, 4, 6)
				.motion(AttackMotion.PRESSING)
				.windupDrift(0.2)
				.advance(0.6)
				.tracking(TrackingMode.REDUCED, TrackingMode.LOCKED)
				.cooldown(48)
				.volume(AttackVolume.sweep(path.withDynamics(SwingDynamics.FORCEFUL), SWING_RANGE, 2.8))
				.weaponDamage()
				.knockback(0.35, 0.08)
				.slash(SlashVisual.light(ParticleTypes.CRIT).withCount(14))
				.build();
	}

	// --- AI inputs ---------------------------------------------------------------------------------

	@Override
	protected AIStimulus createStimulus() {
		return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD, FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
	}

	/**
	 * All three transition lists are empty, so state, stance and phase stay fixed.
	 */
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
		// swingA doubles as the action used to test reach.
		return swingA;
	}

	// --- Combat loop ------------------------------------------------------------------------------------

	@Override
	protected void executeCurrentCombatState() {
		var target = entity.getTarget();
		// Rage visuals and the second-wind check run before the target test, so they still happen
		// with no target.
		tickRage();
		trySecondWind();
		if (target == null || actionOwnsMovement() || handleUnreachableTarget(target)) {
			return;
		}
		if (tryChain()) {
			return;
		}
		float rage = berserker.rage();
		// At rage 1 the three multipliers come to 1.15, 1.3 and 1.3.
		MovementProfile profile = MovementProfile.RELENTLESS.urgent(1.0 + rage * 0.15,
						1.0 + rage * 0.3, 1.0f + rage * 0.3f);
		locomotion.faceTarget(target, profile.turnDegrees());
		// The distance is read before pressOrNavigate moves the berserker this tick.
		float distance = stimulus.targetDistance;
		// Press the target while it is near and in sight, otherwise navigate to it.
		pressOrNavigate(target, PREFERRED_RANGE, profile, 1.2);
		// No new attack starts while another runs or without line of sight.
		if (actions.isBusy() || !stimulus.lineOfSightToTarget) {
			return;
		}
		// The first matching branch wins. At distance 6 the guillotine is tried first, and
		// apprehend only if that fails. canGuillotine runs only at 5 blocks or more, because of
		// the short-circuit.
		if (distance >= GUILLOTINE_MIN && canGuillotine(target)) {
			startFull(guillotine);
		} else if (distance >= MELEE_THRESHOLD && distance <= APPREHEND_RANGE + 3.0
				&& cooldowns.isReady(APPREHEND_ID) && withinReach(target, apprehend)) {
			startFull(apprehend);
		} else if (distance <= MELEE_THRESHOLD + 0.2 && cooldowns.isReady(BLOODY_ID)
				&& canStrike(target, bloodyStrike)) {
			startFull(bloodyStrike);
		} else if (distance <= 4.4f && cooldowns.isReady(SWING_ID)
				&& canStrike(target, swingA)) {
			// Swings pass the rage scale straight to startAction instead of going through
			// startFull.
			nextSwingA = !nextSwingA;
			startAction(nextSwingA ? swingA : swingB, rageCooldownScale());
		}
	}

	/**
	 * An action with no volume never counts as within reach.
	 */
	private boolean withinReach(LivingEntity target, CombatAction action) {
		return action.volume() != null && withinVerticalReach(entity, target, action.volume());
	}

	/** Rage shortens the cooldowns. */
	private double rageCooldownScale() {
		// Rage 0.5 gives 0.9, so a 240-tick cooldown becomes 216.
		return 1.0 - RAGE_COOLDOWN * berserker.rage();
	}

	private void startFull(CombatAction action) {
		if (startAction(action)) {
			// The cooldown is only set when the action really started. At rage 1 the guillotine's
			// 360 ticks become 288.
			cooldowns.trigger(action.id(), (int) (action.cooldownTicks() * rageCooldownScale()));
		}
	}

	// --- Rage and second wind ------------------------------------------------------------------------------

	private void tickRage() {
		float rage = berserker.rage();
		// Does nothing at zero rage or off the server.
		if (rage <= 0 || !(entity.level() instanceof ServerLevel level)) {
			return;
		}
		// The interval shortens with rage, for example 10 ticks at rage 0.5 and the floor of 4 at
		// rage 1, which emits 12 particles.
		int interval = Math.max(4, Math.round(16 - 12 * rage));
		if (entity.tickCount % interval == 0) {
			Vec3 at = entity.position();
			level.sendParticles(RAGE, at.x, at.y + 1.0, at.z, 3 + Math.round(9 * rage), 0.35, 0.6, 0.35, 0);
			// Above half rage, an angry-villager particle shows every fourth burst.
			if (rage > 0.5f && entity.tickCount % (interval * 4) == 0) {
				level.sendParticles(ParticleTypes.ANGRY_VILLAGER, at.x, at.y + 2.1, at.z, 1, 0.2, 0.1, 0.2, 0);
			}
		}
		// The rage presentation repeats every round(60 - 40 * rage) ticks, at least 20, so every
		// 40 ticks at rage 0.5.
		if (entity.tickCount % Math.max(20, Math.round(60 - 40 * rage)) == 0) {
			AbilityPresentation.spellRelease(level, entity, rageLook, CastTarget.at(entity, entity.position()));
		}
	}

	private void trySecondWind() {
		// The used flag sits on the entity, and the trigger is below 30 % of max health, for
		// example under 30 of 100.
		if (berserker.isSecondWindUsed() || entity.getHealth() >= entity.getMaxHealth() * SECOND_WIND_BELOW) {
			return;
		}
		// Returns before marking the wind used, so a client-side call never consumes it.
		if (!(entity.level() instanceof ServerLevel level)) {
			return;
		}
		berserker.markSecondWindUsed();
		entity.addEffect(new MobEffectInstance(bloodReckoning, RECKONING_TICKS, 0), entity);
		if (!actions.isBusy()) { // the roar animation never interrupts a running action
			entity.playActionAnimation("action", ROAR);
		}
		var handled = AbilityPresentation.spellRelease(level, entity, secondWindLook, CastTarget.at(entity, entity.position()));
		// Vanilla particles and roar stand in for whatever part the presentation did not handle.
		if (!handled.particles()) {
			MagicParticles.pulse(level, MagicSchool.FIRE, entity.getBoundingBox().getCenter(), 1.6f);
		}
		if (!handled.sounds()) {
			entity.playSound(SoundEvents.RAVAGER_ROAR, 1.2f, 0.8f);
		}
	}

	// --- Special moves -----------------------------------------------------------------------------------

	private void onBloodyHit(ActionContext ctx, LivingEntity victim, float dealt) {
		victim.addEffect(new MobEffectInstance(bleed, BLEED_TICKS, 0), entity);
		if (entity.level() instanceof ServerLevel level) {
			var handled = AbilityPresentation.spellImpact(level, entity, bloodyLook, victim);
			if (!handled.particles()) {
				Vec3 at = victim.getBoundingBox().getCenter();
				level.sendParticles(BLOOD, at.x, at.y, at.z, 16, 0.3, 0.4, 0.3, 0);
			}
		}
		float self = dealt * SELF_DAMAGE; // paid in own health, but never below the floor
		// Example: 10 damage dealt costs 1 health. At 2.5 health that would leave 1.5, under the
		// floor, so nothing is paid and neither the sacrifice effect nor absorption is granted.
		if (self <= 0 || entity.getHealth() - self < SELF_DAMAGE_FLOOR) {
			return;
		}
		// setHealth lowers health directly rather than through a damage event.
		entity.setHealth(entity.getHealth() - self);
		selfDamageTotal += self;
		entity.addEffect(new MobEffectInstance(bloodSacrifice, SACRIFICE_TICKS, SACRIFICE_AMPLIFIER), entity);
		// Absorption is only raised to 4, never lowered.
		entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), SACRIFICE_ABSORPTION));
	}

	private void onApprehendHit(ActionContext ctx, LivingEntity victim, float dealt) {
		victim.addEffect(new MobEffectInstance(apprehended, APPREHEND_TICKS, 0), entity);
		if (entity.level() instanceof ServerLevel level) {
			AbilityPresentation.spellImpact(level, entity, apprehendLook, victim);
			// Pull the victim towards the berserker.
			Vec3 destination = pullDestination(victim);
			// Null when the victim is already close or the first step is blocked, and then no pull
			// happens.
			if (destination != null) {
				pull(level, victim, destination, 0);
			}
		}
	}

	/**
	 * Where the pull drags the victim to — the last spot along the way that is actually free and
	 * standing; a wall or a drop on the path stops the chain short of them. {@code null} when the target
	 * is already in front of the berserker or no step along the way is free.
	 */
	@Nullable
	private Vec3 pullDestination(LivingEntity victim) {
		Vec3 here = entity.position();
		Vec3 away = GroundLocomotion.horizontal(victim.position().subtract(here));
		double distance = away.length();
		// Within 1.6 blocks, PULL_STOP plus 0.2, there is nothing to pull.
		if (distance <= PULL_STOP + 0.2) {
			return null;
		}
		Vec3 direction = away.scale(1.0 / distance);
		Vec3 end = here.add(direction.scale(PULL_STOP));
		Vec3 best = null;
		// Samples every half block. A victim 5 blocks away gives ceil(3.6 * 2) = 8 steps.
		int steps = Mth.ceil((distance - PULL_STOP) * 2.0);
		for (int i = 1; i <= steps; i++) {
			// Keeps the victim's own height while stepping toward the stop point.
			Vec3 point = victim.position().lerp(new Vec3(end.x, victim.getY(), end.z), (double) i / steps);
			if (!GroundLocomotion.isSafeStandingSpot(victim.level(), point)
					|| !victim.level().noCollision(victim, victim.getBoundingBox().move(point.subtract(victim.position())))) {
				break; // blocked or unsafe — the chain comes to rest at the last good spot
			}
			best = point;
		}
		return best;
	}

	/**
	 * Drags the victim towards the destination over a few ticks, then stops its horizontal motion.
	 */
	private void pull(ServerLevel level, LivingEntity victim, Vec3 destination, int step) {
		// Runs at most PULL_TICKS times, one tick apart, and then stops horizontal motion if the
		// victim still lives.
		if (!victim.isAlive() || step >= PULL_TICKS) {
			if (victim.isAlive()) {
				victim.setDeltaMovement(0, victim.getDeltaMovement().y, 0);
				victim.hurtMarked = true;
			}
			return;
		}
		Vec3 left = GroundLocomotion.horizontal(destination.subtract(victim.position()));
		// Within 0.3 blocks of the destination the victim counts as arrived and is halted.
		if (left.length() < 0.3) { // arrived
			victim.setDeltaMovement(0, victim.getDeltaMovement().y, 0);
			victim.hurtMarked = true;
			return;
		}
		// Each tick covers 45 % of the remaining distance. Vertical speed is kept if upward and
		// zeroed if falling.
		Vec3 velocity = left.scale(0.45);
		victim.setDeltaMovement(velocity.x, Math.max(victim.getDeltaMovement().y, 0.0), velocity.z);
		// hurtMarked makes the server send the new velocity to the client.
		victim.hurtMarked = true;
		// Clears fall distance so the yank itself causes no fall damage.
		victim.resetFallDistance();
		TickScheduler.schedule(level, 1, () -> pull(level, victim, destination, step + 1));
	}

	// --- Guillotine --------------------------------------------------------------------------

	/** The landing check runs at most every {@link #GUILLOTINE_CHECK_INTERVAL} ticks. */
	private boolean canGuillotine(LivingEntity target) {
		// The check cooldown is set whenever config and cooldowns allow the check, even if the
		// landing proves unsafe, so an unsafe spot is retried after 10 ticks.
		if (!RenegadesConfig.ENABLE_GUILLOTINE.get()
				|| !cooldowns.isReady(GUILLOTINE_ID) || !cooldowns.isReady(GUILLOTINE_CHECK)) {
			return false;
		}
		cooldowns.trigger(GUILLOTINE_CHECK, GUILLOTINE_CHECK_INTERVAL);
		return target.onGround() && isSafeGuillotine(target.position());
	}

	private boolean isSafeGuillotine(Vec3 destination) {
		return LeapPath.isSafe(entity, destination, GUILLOTINE_MIN - 0.5, GUILLOTINE_MAX + 0.5,
				GUILLOTINE_APEX, 1.5, 3);
	}

	private void announceGuillotine(ActionContext ctx) {
		// Cleared at each wind-up, so a stale launch flag cannot trigger a landing.
		guillotineLaunched = false;
		LivingEntity target = ctx.liveTarget();
		// The spot is fixed here. The leap aims where the target stood at wind-up start, not where
		// it moves to.
		guillotineSpot = target == null ? null : target.position();
		entity.playSound(SoundEvents.RAVAGER_ROAR, 1.4f, 0.7f);
		spellWindup(guillotineLook);
		if (guillotineSpot != null && entity.level() instanceof ServerLevel level) {
			markSpot(level, guillotineSpot);
			// With a 15-tick wind-up, extra marks follow at delays 4, 8 and 12.
			for (int delay = 4; delay < GUILLOTINE_WINDUP; delay += 4) {
				// Copied into a local so later changes to the field do not affect the scheduled
				// marks.
				Vec3 spot = guillotineSpot;
				TickScheduler.schedule(level, delay, () -> {
					// Marks stop if the berserker died, the action changed or the wind-up ended.
					if (entity.isAlive() && actions.current() == guillotine && actions.phase() == AttackPhase.WINDUP) {
						markSpot(level, spot); // keep marking the landing spot during the wind-up
					}
				});
			}
		}
	}

	private void markSpot(ServerLevel level, Vec3 spot) {
		MagicParticles.ring(level, MagicSchool.FIRE, spot, (float) GUILLOTINE_RADIUS);
		level.sendParticles(BLOOD, spot.x, spot.y + 0.1, spot.z, 10, GUILLOTINE_RADIUS * 0.4, 0.05, GUILLOTINE_RADIUS * 0.4, 0);
	}

	private void launchGuillotine(ActionContext ctx) {
		Vec3 spot = guillotineSpot;
		// Checked again because the berserker or terrain may have changed during the wind-up.
		if (spot == null || !isSafeGuillotine(spot)) {
			locomotion.cancelCommitted(); // no safe landing spot — no leap
			return;
		}
		Vec3 toSpot = GroundLocomotion.horizontal(spot.subtract(entity.position()));
		// The distance is clamped to 2 through 10.5 blocks. Example: 7 blocks gives 0.5 per tick,
		// which covers 7 blocks over the 14 flight ticks.
		double distance = Mth.clamp(toSpot.length(), GUILLOTINE_RADIUS, GUILLOTINE_MAX + 0.5);
		double speed = Math.min(1.05, distance / GUILLOTINE_FLIGHT);
		ctx.locomotion().beginCommittedMotion(toSpot, speed, GUILLOTINE_FLIGHT, GUILLOTINE_LIFT, 0);
		entity.playSound(SoundEvents.RAVAGER_STEP, 1.2f, 0.6f);
		guillotineLaunched = true;
	}

	private void landGuillotine() {
		if (!(entity.level() instanceof ServerLevel level)) {
			return;
		}
		// Victims are gathered around where the berserker actually landed, not the marked spot.
		Vec3 centre = entity.position();
		var handled = AbilityPresentation.spellRelease(level, entity, guillotineLook, CastTarget.at(entity, centre));
		// Each harmful effect on a victim raises the damage, up to a cap.
		for (LivingEntity victim : AreaStrike.victims(entity, centre, GUILLOTINE_RADIUS, 2.5)) {
			long harmful = victim.getActiveEffects().stream()
					.filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
					.count();
			// Example: two harmful effects give a 0.4 bonus, so 1.5 * 1.4 = 2.1 is passed to
			// meleeHit. Four effects hit the 0.6 cap, giving 2.4.
			float bonus = Math.min(GUILLOTINE_MAX_BONUS, harmful * GUILLOTINE_BONUS_PER_EFFECT);
			if (entity.meleeHit(victim, GUILLOTINE_DAMAGE * (1.0f + bonus))) {
				// Impact presentation plays only for hits that meleeHit reports as landed.
				AbilityPresentation.spellImpact(level, entity, guillotineLook, victim);
			}
		}
		if (!handled.particles()) {
			level.sendParticles(ParticleTypes.CRIT, centre.x, centre.y + 0.5, centre.z, 30, 1.0, 0.3, 1.0, 0.2);
			level.sendParticles(BLOOD, centre.x, centre.y + 0.2, centre.z, 20, 1.0, 0.1, 1.0, 0);
		}
		if (!handled.sounds()) {
			entity.playSound(SoundEvents.MACE_SMASH_GROUND_HEAVY, 1.3f, 0.8f);
		}
	}

	/**
	 * Presentation runs only on a server level.
	 */
	private void spellWindup(AbilitySpec look) {
		if (entity.level() instanceof ServerLevel level) {
			AbilityPresentation.spellWindup(level, entity, look);
		}
	}

	/** Whether the guillotine leap has been launched and is still running. */
	public boolean isGuillotineLeaping() {
		// True only between a successful launch and the guillotine action ending.
		return guillotineLaunched && actions.current() == guillotine;
	}

	@Override
	public void onTargetLost() {
		super.onTargetLost();
		// A launch after this finds no spot and cancels the leap.
		guillotineSpot = null;
	}

	@Override
	public String describe() {
		// Locale.ROOT keeps the number format fixed. Rage and both modifiers are shown as
		// percentages.
		return super.describe() + String.format(Locale.ROOT, ", rage %.0f %% (damage +%.0f %%, speed +%.0f %%), second wind %s, self damage %.1f, absorption %.1f",
				berserker.rage() * 100.0f,
				berserker.rageModifier(Attributes.ATTACK_DAMAGE) * 100.0,
				berserker.rageModifier(Attributes.MOVEMENT_SPEED) * 100.0,
				berserker.isSecondWindUsed() ? "used" : "ready",
				selfDamageTotal,
				entity.getAbsorptionAmount());
	}
}
