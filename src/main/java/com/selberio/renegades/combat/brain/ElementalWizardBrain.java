/*
 * Runs the combat decisions for an elemental wizard mob whose variant (aqua, terra or wind)
 * selects a spell kit, built the first time that variant is seen and cached per variant. Each
 * tick, executeCurrentCombatState refreshes a nearby-ally list, target-movement memory and orbit
 * direction, then draws ground tells for a winding-up area cast. It then hands control to
 * tickPressuring or tickRepositioning, depending on a combat state that flips on distance
 * thresholds. Both methods try actions in a fixed priority order and start at most one per tick.
 * Ground spells share lockedSpot: it is set when the windup starts and consumed when the active
 * phase begins. Aqua's channel can be cancelled by heavy or melee damage.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.AttackMotion;
import com.selberio.renegades.combat.AttackPhase;
import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.combat.MovementProfile;
import com.selberio.renegades.combat.SlashVisual;
import com.selberio.renegades.combat.TrackingMode;
import com.selberio.renegades.combat.geometry.AttackVolume;
import com.selberio.renegades.combat.geometry.SwingDynamics;
import com.selberio.renegades.combat.geometry.SwingPath;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.ElementalVariant;
import com.selberio.renegades.entity.ElementalWizardRenegade;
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

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The elemental wizards: one mage body, three schools.
 * <p>
 * The per-variant spell kit is built lazily and cached, so one class serves every element.
 */
public class ElementalWizardBrain extends MobBrain {

    /**
     * Every mage animation id below is built on this prefix; STAFF_SWING uses the flame_sweep clip
     * for all three elements.
     */
    private static final String FAMILY = "animation.v2.mage.";
    public static final String CAST_QUICK = FAMILY + "cast_quick";
    public static final String CAST_LONG = FAMILY + "cast_long";
    public static final String NOVA = FAMILY + "nova";
    public static final String JUMP_BACK = FAMILY + "jump_back";
    public static final String STAFF_SWING = FAMILY + "flame_sweep";
    /** Borrowed from the templar animation set. */
    public static final String HEAL = "animation.templar_heal";

    /**
     * Lists every animation id that this brain's actions reference, including the heal pose
     * borrowed from another animation set.
     */
    public static final List<String> ACTION_ANIMATIONS =
            List.of(CAST_QUICK, CAST_LONG, NOVA, JUMP_BACK, STAFF_SWING, HEAL);
    /** Only the heal holds a pose for its whole cast. */
    public static final List<String> LOOPED_ANIMATIONS = List.of(HEAL);

    /**
     * These four values are passed to AIStimulus in createStimulus. MELEE_THRESHOLD also gates the
     * main spell, which tickPressuring only starts when the target is farther than 4 blocks.
     */
    private static final float MELEE_THRESHOLD = 4.0f;
    private static final float ENGAGEMENT_THRESHOLD = 20.0f;
    private static final float FLEE_THRESHOLD = 24.0f;
    private static final float DAMAGE_EXCEEDED_THRESHOLD = 10.0f;

    /**
     * ORBIT_RADIUS is the circling distance while pressuring; beyond 12 blocks the wizard instead
     * pressures at 7.5 + 1.5 = 9.0. BREACH_RANGE and SPACING_NEAR form a hysteresis band. Below
     * 4.5 the state drops to repositioning, and only at 6.0 or more does it return to pressuring,
     * so a target at 5 keeps whichever state is current.
     */
    private static final double ORBIT_RADIUS = 7.5;
    private static final double BREACH_RANGE = 4.5;
    private static final double SPACING_NEAR = 6.0;
    /**
     * No attack starts beyond MAX_CAST_RANGE while pressuring. RECENTLY_HIT_TICKS (40 ticks) sets
     * both the sidestep trigger and the window that recentlyAttacked checks.
     */
    private static final float MAX_CAST_RANGE = 24.0f;
    private static final int RECENTLY_HIT_TICKS = 40;

    // ---- aqua numbers ----
    /** Hits at least this heavy interrupt the channel; lighter non-melee hits are ignored. */
    private static final float INTERRUPT_DAMAGE = 4.0f;
    /**
     * Spell damage is given as a factor; describe() reports each one multiplied by the backend's
     * base power. VOLLEY_SHOTS is read only by describe(); the actual number of shots comes from
     * the volley's active-tick rule.
     */
    private static final float VOLLEY_DAMAGE = 0.18f;
    private static final int VOLLEY_SHOTS = 3;
    private static final int VOLLEY_SPACING = 4;
    private static final float WHIP_DAMAGE = 0.35f;
    private static final float WHIP_RANGE = 12.0f;
    /**
     * SPRING_RADIUS is both the springwater circle and the distance under which aqua casts it
     * offensively. SPRING_BELOW is the health fraction (0.6) under which the wizard or an ally
     * counts as wounded.
     */
    private static final double SPRING_RADIUS = 5.0;
    private static final float SPRING_DAMAGE = 0.5f;
    private static final float SPRING_HEAL = 1.0f;
    private static final float SPRING_HEAL_CAP = 0.15f;
    private static final float SPRING_BELOW = 0.6f;
    /**
     * Effect durations are in game ticks, so 80 ticks of soaked is four seconds at the normal 20
     * ticks per second.
     */
    private static final int SOAKED_TICKS = 80;
    private static final int CLEANSING_TICKS = 60;

    // ---- terra numbers ----
    private static final float SPEAR_DAMAGE = 0.8f;
    /**
     * Passed to the spear's projectile spec as its piercing count.
     */
    private static final int SPEAR_PIERCE = 3;
    private static final int BLEED_TICKS = 60;
    private static final float IMPALE_DAMAGE = 0.5f;
    private static final double IMPALE_RADIUS = 1.5;
    /**
     * trySecond only starts the impale within 16 blocks, and only when the target is on the
     * ground.
     */
    private static final float IMPALE_RANGE = 16.0f;
    /** The impale lands where the target stood, after this delay. */
    private static final int IMPALE_WINDUP = 20;
    /**
     * Duration of the impaled effect applied by the impale burst.
     */
    private static final int IMPALED_TICKS = 20;
    /** Stone skin covers the wizard and allies within this radius. */
    private static final double STONE_SKIN_RADIUS = 5.0;
    /**
     * Amplifiers are zero-based, so amplifier 3 gives stone flesh at level IV for 200 ticks.
     */
    private static final int STONE_FLESH_TICKS = 200;
    private static final int STONE_FLESH_AMPLIFIER = 3;

    // ---- wind numbers ----
    private static final float CUTTER_DAMAGE = 0.6f;
    /**
     * CUTTER_RANGE is checked twice: when choosing the main spell (inMainRange) and again in
     * castDirect when the cutter fires.
     */
    private static final float CUTTER_RANGE = 16.0f;
    private static final float AEROBLAST_DAMAGE = 0.4f;
    /**
     * AEROBLAST_RANGE (6) is the distance for choosing the blast, while castDirect receives 7.5. A
     * target that backs off up to 1.5 blocks during the 10-tick windup is therefore still hit.
     */
    private static final float AEROBLAST_RANGE = 6.0f;
    /** Launch strength of the aeroblast. */
    private static final double AEROBLAST_LIFT = 1.2;
    private static final int SLOW_FALLING_TICKS = 120;
    private static final float WINDFIELD_DAMAGE = 0.3f;
    private static final double WINDFIELD_RADIUS = 4.0;
    private static final float WINDFIELD_RANGE = 16.0f;
    private static final int WINDFIELD_TICKS = 100;
    /**
     * Slowness amplifier 3, that is level IV, lasting WINDFIELD_TICKS.
     */
    private static final int WINDFIELD_SLOWNESS = 3;

    // ---- action ids ----
    private static final String VOLLEY_ID = "elemental_water_volley";
    /**
     * These ids double as cooldown keys. The jump-back, sidestep and staff ids are shared by all
     * variants, so their cooldowns carry over when the variant changes.
     */
    private static final String WHIP_ID = "elemental_water_whip";
    private static final String SPRING_ID = "elemental_springwater";
    private static final String SPEAR_ID = "elemental_stone_spear";
    private static final String IMPALE_ID = "elemental_impale";
    private static final String STONE_SKIN_ID = "elemental_stone_skin";
    private static final String CUTTER_ID = "elemental_air_cutter";
    private static final String AEROBLAST_ID = "elemental_aeroblast";
    private static final String WINDFIELD_ID = "elemental_windfield";
    private static final String JUMP_BACK_ID = "elemental_jump_back";
    private static final String SIDESTEP_ID = "elemental_sidestep";
    private static final String STAFF_ID = "elemental_staff_swing";

    /**
     * The same object as the inherited entity, held under its concrete type so the variant can be
     * read.
     */
    private final ElementalWizardRenegade wizard;
    /**
     * Spell kits keyed by variant. Each is built at most once, on first use, by kit().
     */
    private final Map<ElementalVariant, Kit> kits = new EnumMap<>(ElementalVariant.class);
    /**
     * Effect holders are resolved once in the constructor, each from an id with a vanilla effect
     * passed as the alternative.
     */
    private final Holder<MobEffect> soaked;
    private final Holder<MobEffect> cleansingWater;
    private final Holder<MobEffect> bleed;
    private final Holder<MobEffect> impaled;
    private final Holder<MobEffect> stoneFlesh;

    /** Everything a variant brings to a fight, resolved once. */
    private record Kit(AbilitySpec main, AbilitySpec second, AbilitySpec special,
                       CombatAction mainCast, CombatAction secondCast, CombatAction specialCast,
                       CombatAction staffSwing) {
    }

    /**
     * Rebuilt by ensureMoves. sidestep stays null for every variant except wind, so each use of it
     * checks for null first.
     */
    @Nullable private CombatAction jumpBack;
    @Nullable private CombatAction sidestep;
    /** The move set is rebuilt when the variant changes (and on first use). */
    @Nullable private ElementalVariant movesFor;

    // ---- ally scan cache ----
    private List<RenegadeEntity> nearbyAllies = List.of();
    /**
     * Starts at 0, so the first executed tick runs an ally scan at once.
     */
    private int allyScanCountdown;

    // ---- impale / windfield ground target ----
    @Nullable private Vec3 lockedSpot;

    // ---- position memory ----
    private int targetStationaryTicks;
    /**
     * Target position from the previous tick; targetStationaryTicks counts consecutive ticks in
     * which the target moved less than 0.1 blocks.
     */
    @Nullable private Vec3 prevTargetPos;
    /**
     * Either +1 or -1, passed to orbit. orbitFlipTimer counts down to the next chance to reverse
     * it.
     */
    private int orbitDirection = 1;
    private int orbitFlipTimer;

    // ---- accountancy (surfaced in describe()) ----
    private int interruptions;
    /**
     * Sum of recordHeal amounts, shown only in the aqua describe() line.
     */
    private double healedTotal;

    /**
     * Starts in harassment stance and the pressuring combat state. Each effect below is looked up
     * by id through ExternalEffects.orElse, with the vanilla effect given as the alternative.
     */
    public ElementalWizardBrain(ElementalWizardRenegade wizard) {
        super(wizard, WizardBrain.Stance.HARASSMENT, WizardBrain.CombatState.PRESSURING);
        this.wizard = wizard;
        this.soaked = ExternalEffects.orElse("mrpg_lib:soaked", MobEffects.MOVEMENT_SLOWDOWN);
        this.cleansingWater = ExternalEffects.orElse("elemental_wizards_rpg:cleansing_water", MobEffects.REGENERATION);
        this.bleed = ExternalEffects.orElse("spell_engine:bleed", MobEffects.POISON);
        this.impaled = ExternalEffects.orElse("elemental_wizards_rpg:impaled", MobEffects.MOVEMENT_SLOWDOWN);
        this.stoneFlesh = ExternalEffects.orElse("elemental_wizards_rpg:stone_flesh", MobEffects.DAMAGE_RESISTANCE);
    }

    private ElementalVariant variant() {
        // Read fresh on each call, so a variant change on the entity affects the next kit() and
        // ensureMoves() lookups.
        return wizard.getVariant();
    }

    private Kit kit() {
        // computeIfAbsent builds a kit only for a variant that has no entry yet; later calls
        // return the cached one.
        return kits.computeIfAbsent(variant(), this::createKit);
    }

    /** Rebuild the mobility moves whenever the variant has changed since we last looked. */
    private void ensureMoves() {
        ElementalVariant variant = variant();
        // On the first call movesFor is null and jumpBack is null, so the moves are built. After
        // that they are rebuilt only when the variant differs.
        if (movesFor == variant && jumpBack != null) {
            return;
        }
        movesFor = variant;
        // Wind halves the jump-back cooldown (200 versus 400) and is the only variant that gets a
        // sidestep.
        boolean wind = variant == ElementalVariant.WIND;

        // The jump-back hops away; when it finishes it turns to face the target and chains into
        // the main spell if that spell is off cooldown.
        this.jumpBack = CombatAction.builder(JUMP_BACK_ID)
                .animation(JUMP_BACK)
                .timing(4, 12, 3)
                .motion(AttackMotion.RETREATING)
                .committed(0.42, 12, 0.46, 0.0)
                .tracking(TrackingMode.FULL, TrackingMode.MINIMAL)
                .cooldown(wind ? 200 : 400)
                .onStart(self -> self.entity().playSound(
                        wind ? SoundEvents.BREEZE_JUMP : SoundEvents.ILLUSIONER_MIRROR_MOVE,
                        0.7f, 1.3f))
                .onFinish(self -> {
                    LivingEntity target = self.liveTarget();
                    if (target != null) {
                        // Turns toward the target by up to 90 degrees before the chained spell, so
                        // the follow-up starts roughly aimed.
                        self.locomotion().faceTarget(target, 90);
                    }
                    // Follow up with the main spell if it is ready.
                    if (cooldowns.isReady(kit().mainCast().id())) {
                        // kit() is looked up when the jump ends, not when it was built, so the
                        // chained spell belongs to the current variant.
                        chain(kit().mainCast());
                    }
                })
                .build();

        // Non-wind variants get null here; tickPressuring and tickRepositioning skip the sidestep
        // in that case.
        this.sidestep = wind ? CombatAction.builder(SIDESTEP_ID)
                .timing(2, 8, 2)
                .motion(AttackMotion.SIDESTEP)
                .committed(0.5, 8, 0.0, 0.0)
                .tracking(TrackingMode.FULL, TrackingMode.FULL)
                .cooldown(100)
                .onStart(self -> {
                    // A coin flip stores +1 or -1 as the action's scratch value when the sidestep
                    // starts.
                    self.setScratch(entity.getRandom().nextBoolean() ? 1 : -1);
                    self.entity().playSound(SoundEvents.BREEZE_SLIDE, 0.8f, 1.2f);
                    // Particles are only sent through a ServerLevel, so on any other level the
                    // sidestep runs without the dust puff.
                    if (entity.level() instanceof ServerLevel level) {
                        Vec3 at = entity.position();
                        level.sendParticles(MagicSchool.AIR.particle(), at.x, at.y + 0.2, at.z,
                                6, 0.3, 0.05, 0.3, 0.02);
                    }
                })
                .build() : null;
    }

    // ------------------------------------------------------------------
    // Spell kits
    // ------------------------------------------------------------------

    private Kit createKit(ElementalVariant variant) {
        MagicSchool school = variant.school();
        // Ability ids take the form renegades:elemental_wizard/<variant id>/<spell>. The staff
        // swing is built per kit because its slash uses the school's particle, yet every kit's
        // swing shares the STAFF_ID cooldown.
        String prefix = "elemental_wizard/" + variant.id() + "/";

        // Every school gets a staff swing for when the range closes.
        CombatAction staffSwing = CombatAction.builder(STAFF_ID)
                .animation(STAFF_SWING)
                .timing(8, 4, 8)
                .motion(AttackMotion.PRESSING)
                .windupDrift(-0.3)
                .advance(-0.45)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED)
                .cooldown(180)
                .volume(AttackVolume.sweep(SwingPath.rightToLeft(140f).withDynamics(SwingDynamics.FORCEFUL),
                        3.2, 2.4).withInnerRadius(0.3))
                .scaledDamage(0.55f)
                .knockback(0.45, 0.15)
                .slash(SlashVisual.light(school.particle()).withCount(16))
                .build();

        // A switch expression over the enum must cover every constant, so adding a variant fails
        // to compile until it gets a kit here.
        return switch (variant) {
            case AQUA -> aquaKit(school, prefix, staffSwing);
            case TERRA -> terraKit(school, prefix, staffSwing);
            case WIND -> windKit(school, prefix, staffSwing);
        };
    }

    // ---- aqua: manipulation, support, control -----------------------------

    private Kit aquaKit(MagicSchool school, String prefix, CombatAction staffSwing) {
        // Volley projectile: straight flight with a lifetime of 24, carrying only a damage impact.
        AbilitySpec volley = AbilitySpec.builder(id(prefix + "water_volley"), school)
                .visual("water_volley")
                .delivery(new Delivery.Projectile(Delivery.ProjectileSpec.straight(1.5).withLifetime(24)))
                .impact(new Impact.Damage(VOLLEY_DAMAGE, 0.2f, true))
                .build();

        // The whip has no delivery; castDirect fires it at the target, and only within WHIP_RANGE
        // with line of sight. It soaks the target for 80 ticks.
        AbilitySpec whip = AbilitySpec.builder(id(prefix + "water_whip"), school)
                .visual("water_whip")
                .impact(new Impact.Damage(WHIP_DAMAGE, 0.3f, true))
                .impact(new Impact.ApplyEffect(soaked, SOAKED_TICKS, 0))
                .build();

        // Enemies in the circle take damage and are soaked; allies get the heal and cleansing
        // water. castSpringwater also applies the ally half to the wizard itself.
        AbilitySpec spring = AbilitySpec.builder(id(prefix + "springwater"), school)
                .visual("springwater")
                .delivery(Delivery.Area.around(AreaShape.circle(SPRING_RADIUS)))
                .impact(Impact.Damage.of(SPRING_DAMAGE))
                .impact(new Impact.ApplyEffect(soaked, SOAKED_TICKS, 0))
                .allyImpact(new Impact.Heal(SPRING_HEAL, SPRING_HEAL_CAP))
                .allyImpact(new Impact.ApplyEffect(cleansingWater, CLEANSING_TICKS, 0))
                .build();

        // The first shot fires when the active phase starts, and more follow on later active
        // ticks. Each shot goes through shoot, which fires nothing while the target is out of
        // sight.
        CombatAction volleyCast = CombatAction.builder(VOLLEY_ID)
                .animation(CAST_QUICK)
                .timing(6, 9, 4)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED)
                .cooldown(100)
                .onStart(self -> spellWindup(volley))
                .onActiveStart(self -> shoot(volley))
                .onActiveTick(self -> {
                    // Further rounds every four ticks while the volley is active.
                    if (self.phaseTick() % VOLLEY_SPACING == 0 && self.phaseTick() < 12) {
                        // The quick-cast animation is replayed for each extra shot, so each shot
                        // gets its own gesture.
                        this.entity.playActionAnimation("action", CAST_QUICK);
                        shoot(volley);
                    }
                })
                .build();

        // A single-tick active phase after an 8-tick windup. Unlike the other variants' second
        // spells, trySecond starts the whip with plain startAction rather than startFullCooldown.
        CombatAction whipCast = CombatAction.builder(WHIP_ID)
                .animation(CAST_QUICK)
                .timing(8, 1, 6)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED)
                .cooldown(140)
                .onStart(self -> spellWindup(whip))
                .onActiveStart(self -> castDirect(whip, WHIP_RANGE))
                .build();

        // A long planted channel; heavy or melee hits during the windup cancel it (see onDamageTaken).
        CombatAction springCast = CombatAction.builder(SPRING_ID)
                .animation(HEAL)
                .timing(30, 1, 8)
                .motion(AttackMotion.PLANTED)
                .tracking(TrackingMode.LOCKED, TrackingMode.LOCKED)
                .cooldown(400)
                .onStart(self -> {
                    // The windup tell is centred on the wizard's own position, because the spring
                    // lands around the caster rather than on the target.
                    if (this.entity.level() instanceof ServerLevel level) {
                        AbilityExecutor.windup(level, this.entity, spring,
                                CastTarget.at(this.entity, this.entity.position()));
                    }
                })
                .onActiveStart(self -> castSpringwater(spring))
                .onRecoveryStart(self -> this.entity.stopActionAnimation("action", HEAL))
                .build();

        // Field order fixes the roles: volley is the main spell, whip the second, springwater the
        // special cast by trySupport. Recovery stops the HEAL pose explicitly, because HEAL is
        // listed among the looped animations.
        return new Kit(volley, whip, spring, volleyCast, whipCast, springCast, staffSwing);
    }

    // ---- terra: spears, impalements, defence ------------------------------

    private Kit terraKit(MagicSchool school, String prefix, CombatAction staffSwing) {
        // The spear is a slower projectile (speed 0.9, lifetime 40) that pierces up to
        // SPEAR_PIERCE targets and inflicts bleed on each hit.
        AbilitySpec spear = AbilitySpec.builder(id(prefix + "stone_spear"), school)
                .visual("stone_spear")
                .delivery(new Delivery.Projectile(Delivery.ProjectileSpec.straight(0.9).withLifetime(40).piercing(SPEAR_PIERCE)))
                .impact(new Impact.Damage(SPEAR_DAMAGE, 0.3f, true))
                .impact(new Impact.ApplyEffect(bleed, BLEED_TICKS, 0))
                .build();

        // Lands where the target stood when the cast began.
        AbilitySpec impale = AbilitySpec.builder(id(prefix + "impale"), school)
                .visual("impale")
                .delivery(new Delivery.Area(AreaShape.circle(IMPALE_RADIUS),
                        Delivery.Anchor.TARGET, 2.5))
                .impact(Impact.Damage.of(IMPALE_DAMAGE))
                .impact(new Impact.ApplyEffect(impaled, IMPALED_TICKS, 0))
                .build();

        // Helpful area around the wizard: covers the wizard and nearby allies.
        AbilitySpec stoneSkin = AbilitySpec.builder(id(prefix + "stone_skin"), school)
                .helpful()
                .visual("stone_skin")
                .noTelegraph()
                .delivery(Delivery.Area.around(AreaShape.circle(STONE_SKIN_RADIUS)))
                .impact(new Impact.ApplyEffect(stoneFlesh, STONE_FLESH_TICKS,
                        STONE_FLESH_AMPLIFIER))
                .build();

        // Longest windup of the three main spells at 12 ticks, with a 110-tick cooldown.
        CombatAction spearCast = CombatAction.builder(SPEAR_ID)
                .animation(CAST_QUICK)
                .timing(12, 1, 6)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED)
                .cooldown(110)
                .onStart(self -> spellWindup(spear))
                .onActiveStart(self -> shoot(spear))
                .build();

        // lockSpot records the target's position at the start. After the 20-tick windup castAtSpot
        // bursts there, so a target that has left the 1.5-radius circle by then escapes. Meanwhile
        // tickRunningCast draws the ring on the spot every fourth windup tick.
        CombatAction impaleCast = CombatAction.builder(IMPALE_ID)
                .animation(CAST_LONG)
                .timing(IMPALE_WINDUP, 1, 8)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.REDUCED, TrackingMode.REDUCED)
                .cooldown(240)
                .onStart(self -> lockSpot(impale, self.liveTarget()))
                .onActiveStart(self -> castAtSpot(impale))
                .build();

        // Cast at the wizard's own position so the helpful circle covers the wizard and allies
        // within 5 blocks. trySupport only starts it when someone was recently attacked and
        // someone nearby lacks stone flesh.
        CombatAction stoneSkinCast = CombatAction.builder(STONE_SKIN_ID)
                .animation(CAST_QUICK)
                .timing(8, 1, 6)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.REDUCED, TrackingMode.REDUCED)
                .cooldown(500)
                .onStart(self -> spellWindup(stoneSkin))
                .onActiveStart(self -> {
                    if (this.entity.level() instanceof ServerLevel level) {
                        // Cast with no line-of-sight or range check, because the target position
                        // is the wizard itself.
                        AbilityExecutor.cast(level, this.entity, stoneSkin,
                                CastTarget.at(this.entity, this.entity.position()));
                    }
                })
                .build();

        // Spear is main, impale second, stone skin special; tickRunningCast relies on the second
        // spell having an area delivery.
        return new Kit(spear, impale, stoneSkin, spearCast, impaleCast, stoneSkinCast, staffSwing);
    }

    // ---- wind: control, mobility, burst -----------------------------------

    private Kit windKit(MagicSchool school, String prefix, CombatAction staffSwing) {
        // No delivery, so castDirect fires it at the target; it carries damage plus a knockback
        // impact.
        AbilitySpec cutter = AbilitySpec.builder(id(prefix + "air_cutter"), school)
                .visual("air_cutter")
                .impact(new Impact.Damage(CUTTER_DAMAGE, 0.0f, true))
                .impact(new Impact.Knockback(1.4, 0.25))
                .build();

        // Area delivery anchored at a given point, used with the locked spot captured when the
        // windup starts.
        AbilitySpec windfieldSpell = AbilitySpec.builder(id(prefix + "windfield"), school)
                .visual("windfield")
                .delivery(Delivery.Area.at(AreaShape.circle(WINDFIELD_RADIUS)))
                .impact(Impact.Damage.of(WINDFIELD_DAMAGE))
                .impact(new Impact.ApplyEffect(MobEffects.MOVEMENT_SLOWDOWN,
                        WINDFIELD_TICKS, WINDFIELD_SLOWNESS))
                .build();

        // Fired at the target by castDirect; the launch impact pairs the lift with
        // SLOW_FALLING_TICKS.
        AbilitySpec aeroblast = AbilitySpec.builder(id(prefix + "aeroblast"), school)
                .visual("aeroblast")
                .impact(new Impact.Damage(AEROBLAST_DAMAGE, 0.0f, true))
                .impact(new Impact.Launch(AEROBLAST_LIFT, SLOW_FALLING_TICKS))
                .build();

        // Shortest cooldown of any spell here, at 75 ticks, which makes the cutter wind's steady
        // filler.
        CombatAction cutterCast = CombatAction.builder(CUTTER_ID)
                .animation(CAST_QUICK)
                .timing(6, 1, 5)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.FULL, TrackingMode.REDUCED)
                .cooldown(75)
                .onStart(self -> spellWindup(cutter))
                .onActiveStart(self -> castDirect(cutter, CUTTER_RANGE))
                .build();

        // Same lock-then-burst flow as the impale, with a 16-tick windup and a ring drawn on the
        // locked spot.
        CombatAction windfieldCast = CombatAction.builder(WINDFIELD_ID)
                .animation(CAST_LONG)
                .timing(16, 1, 8)
                .motion(AttackMotion.MOBILE)
                .tracking(TrackingMode.REDUCED, TrackingMode.REDUCED)
                .cooldown(360)
                .onStart(self -> lockSpot(windfieldSpell, self.liveTarget()))
                .onActiveStart(self -> castAtSpot(windfieldSpell))
                .build();

        // Planted and point-blank: the wind body's answer to being rushed.
        CombatAction aeroblastCast = CombatAction.builder(AEROBLAST_ID)
                .animation(NOVA)
                .timing(10, 1, 8)
                .motion(AttackMotion.PLANTED)
                .tracking(TrackingMode.FULL, TrackingMode.LOCKED)
                .cooldown(300)
                .onStart(self -> spellWindup(aeroblast))
                .onActiveStart(self -> castDirect(aeroblast, 7.5f))
                .build();

        // Cutter is main, windfield second, aeroblast special; tryCloseSpecial starts the
        // aeroblast.
        return new Kit(cutter, windfieldSpell, aeroblast, cutterCast, windfieldCast, aeroblastCast, staffSwing);
    }

    private static ResourceLocation id(String path) {
        // All ability ids live in the renegades namespace.
        return ResourceLocation.fromNamespaceAndPath("renegades", path);
    }

    // ------------------------------------------------------------------
    // MobBrain template points
    // ------------------------------------------------------------------

    @Override
    protected AIStimulus createStimulus() {
        // Supplies the melee, engagement, flee and damage-exceeded thresholds declared above.
        return new AIStimulus(entity, MELEE_THRESHOLD, ENGAGEMENT_THRESHOLD,
                FLEE_THRESHOLD, DAMAGE_EXCEEDED_THRESHOLD);
    }

    @Override
    protected List<Transition> stanceTransitions() {
        // Below half health the wizard switches to zoning, which makes spacingProfile use the
        // urgent elastic profile. It returns to harassment once timeSinceLastHit passes 200.
        return List.of(
                // Zone when below half health; resume harassment once left unhit for a while.
                new Transition(WizardBrain.Stance.HARASSMENT,
                        s -> s.ownHealthPct < 0.5f, WizardBrain.Stance.ZONING, 1),
                new Transition(WizardBrain.Stance.ZONING,
                        s -> s.timeSinceLastHit > 200, WizardBrain.Stance.HARASSMENT, 1));
    }

    @Override
    protected List<Transition> combatStateTransitions() {
        // The two transitions form the 4.5 to 6.0 hysteresis band described at BREACH_RANGE.
        return List.of(
                new Transition(WizardBrain.CombatState.PRESSURING,
                        s -> s.targetDistance < BREACH_RANGE, WizardBrain.CombatState.REPOSITIONING, 10),
                new Transition(WizardBrain.CombatState.REPOSITIONING,
                        s -> s.targetDistance >= SPACING_NEAR, WizardBrain.CombatState.PRESSURING, 10));
    }

    @Override
    protected List<PhaseTransition> definePhaseTransitions() {
        // This brain defines no phase transitions.
        return List.of();
    }

    @Override
    protected void executeCurrentCombatState() {
        // With no target nothing runs, including ally scans and orbit-timer countdowns.
        LivingEntity target = entity.getTarget();
        if (target == null) {
            return;
        }
        // Ensures jumpBack is built for the current variant before any decision reads it.
        ensureMoves();

        // Rescans allies every 5 ticks. The box inflated by 5 reaches about 7 blocks along its
        // diagonals, so the explicit distance check trims the result back to a 5-block sphere.
        if (--allyScanCountdown <= 0) {
            allyScanCountdown = 5;
            this.nearbyAllies = entity.level().getEntitiesOfClass(RenegadeEntity.class,
                    entity.getBoundingBox().inflate(5.0),
                    ally -> ally != entity && ally.distanceTo(entity) <= 5.0
                            && Relations.canHelp(entity, ally));
        }

        Vec3 targetPos = target.position();
        // A squared distance under 0.01 means the target moved less than 0.1 blocks since the last
        // tick.
        if (prevTargetPos != null && targetPos.distanceToSqr(prevTargetPos) < 0.01) {
            targetStationaryTicks++;
        } else {
            targetStationaryTicks = 0;
        }
        prevTargetPos = targetPos;

        if (--orbitFlipTimer <= 0) {
            // The next flip chance comes 70 to 139 ticks later; at each chance the direction
            // reverses with probability 0.45.
            orbitFlipTimer = 70 + entity.getRandom().nextInt(70);
            if (entity.getRandom().nextFloat() < 0.45f) {
                orbitDirection = -orbitDirection;
            }
        }

        // Runs before the early return below, so ground tells are still drawn while an action owns
        // movement.
        tickRunningCast();

        // When the running action drives movement, or a chained action is picked up, no locomotion
        // or new decision happens this tick.
        if (actionOwnsMovement() || tryChain()) {
            return;
        }
        if (currentCombatState == WizardBrain.CombatState.PRESSURING) {
            tickPressuring(target);
        } else {
            tickRepositioning(target);
        }
    }

    /** Draws the ground tell of a locked-spot cast while it winds up. */
    private void tickRunningCast() {
        // Exits unless an action is in its windup with a locked spot on a server level.
        CombatAction current = actions.current();
        if (current == null || lockedSpot == null || actions.phase() != AttackPhase.WINDUP
                || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        Kit kit = kit();
        // Aqua's second spell is not a ground area.
        if (current == kit.secondCast() && variant() != ElementalVariant.AQUA
                && actions.phaseTick() % 4 == 0) {
            // The cast to Delivery.Area is only reached for terra and wind, whose second spells
            // use area deliveries. Aqua's whip has none, and the variant check on the line above
            // keeps it out.
            float radius = (float) ((Delivery.Area) kit.second().delivery()).shape().extent();
            MagicParticles.ring(level, kit.second().school(), lockedSpot, radius);
            // Terra adds earth dust inside the ring, spread over half the radius.
            if (variant() == ElementalVariant.TERRA) {
                level.sendParticles(MagicSchool.EARTH.particle(), lockedSpot.x, lockedSpot.y + 0.1,
                        lockedSpot.z, 8, radius * 0.5, 0.05, radius * 0.5, 0.0);
            }
        }
    }

    private void tickPressuring(LivingEntity target) {
        // Movement is applied every tick, while a new action is only chosen when the queue is
        // idle.
        Kit kit = kit();
        // Long ground casts (terra and wind) drift instead of holding the usual spacing.
        boolean casting = this.actions.isBusy()
                && this.actions.current() == kit.secondCast() && variant() != ElementalVariant.AQUA;
        // During terra's or wind's second-spell windup the drift profile replaces the spacing
        // profile, and the wizard keeps orbiting instead of pathing.
        MovementProfile profile = casting ? MovementProfile.CASTING_DRIFT : spacingProfile();
        locomotion.faceTarget(target, profile.turnDegrees());

        float distance = stimulus.targetDistance;
        // Without line of sight, path back toward the target.
        if (!stimulus.lineOfSightToTarget && !casting) {
            // Without line of sight and not casting, the wizard paths straight to the target at
            // speed 1.0.
            locomotion.navigateTo(target.getX(), target.getY(), target.getZ(), 1.0);
        } else if (casting) {
            // Keep orbiting while the long cast winds up.
            locomotion.orbit(target, ORBIT_RADIUS, orbitDirection, profile);
        } else if (distance > 12.0f) {
            // Far away: close in while keeping pressure.
            locomotion.setFallbackGoal(target.position(), 1.0);
            // Far targets (over 12 blocks) are approached with pressure at radius 9.0, with the
            // target's position set as fallback goal.
            locomotion.pressure(target, ORBIT_RADIUS + 1.5, profile);
        } else {
            // In range: orbit at casting distance.
            locomotion.setFallbackGoal(target.position(), 1.0);
            locomotion.orbit(target, ORBIT_RADIUS, orbitDirection, profile);
        }

        if (actions.isBusy()) {
            // Nothing new starts while an action runs.
            return;
        }

        // Support comes first and does not need line of sight. An aqua wizard with the target 4
        // blocks away casts springwater here before any attack is considered.
        if (trySupport(distance)) {
            return;
        }

        // Only attack with line of sight and within casting range.
        if (!stimulus.lineOfSightToTarget || distance > MAX_CAST_RANGE) {
            // Every attack below needs line of sight and a target within 24 blocks.
            return;
        }

        // Example, wind with the target 5 away: the aeroblast fires here if ready. If it is not,
        // the staff follows (5 < 5.5), then windfield (within 16), then the cutter (over 4 and
        // within 16), then the sidestep (under 8).
        if (tryCloseSpecial(target, distance)) {
            return;
        }

        // Close enough for the staff: swing instead of casting.
        if (distance < 5.5f && cooldowns.isReady(STAFF_ID) && canStrike(target, kit.staffSwing())) {
            // The staff only starts when canStrike approves the swing against this target.
            startAction(kit.staffSwing());
            return;
        }

        // Each variant gates its second spell differently; see trySecond.
        if (trySecond(target, distance)) {
            return;
        }

        // The main spell is the baseline answer to a visible target.
        if (distance > MELEE_THRESHOLD && cooldowns.isReady(kit.mainCast().id())
                && inMainRange(distance)) {
            // The main spell needs more than 4 blocks of distance; wind further caps it at
            // CUTTER_RANGE.
            startAction(kit.mainCast());
            return;
        }

        // Sidestep when the target is close or the wizard was just hit.
        if (sidestep != null && cooldowns.isReady(SIDESTEP_ID)
                && (distance < 8.0f || stimulus.timeSinceLastHit < RECENTLY_HIT_TICKS)) {
            // Reached only for wind, and only when the target is within 8 blocks or the wizard was
            // hit in the last 40 ticks.
            startAction(sidestep);
        }
    }

    private void tickRepositioning(LivingEntity target) {
        // Used while the target is inside the breach band; retreat movement runs every tick,
        // whether or not an action starts.
        Kit kit = kit();
        MovementProfile profile = spacingProfile();
        locomotion.faceTarget(target, profile.turnDegrees());

        if (!actions.isBusy()) {
            float distance = stimulus.targetDistance;

            // Support is still tried first, so a cornered aqua wizard with the target under 5
            // blocks casts springwater before retreating.
            if (trySupport(distance)) {
                return;
            }

            // Unlike tickPressuring, only the close special needs line of sight here; escape moves
            // do not.
            if (stimulus.lineOfSightToTarget && tryCloseSpecial(target, distance)) {
                return;
            }

            // Escape moves first, the staff only as a last resort at very close range.
            if (jumpBack != null && cooldowns.isReady(JUMP_BACK_ID)) {
                // Jump-back takes priority, and its finish may chain into the main spell.
                startAction(jumpBack);
                return;
            }
            if (sidestep != null && cooldowns.isReady(SIDESTEP_ID)) {
                // Sidestep is only possible for wind, since it is null for the other variants.
                startAction(sidestep);
                return;
            }
            // The staff is the last resort and needs a tighter 3.8 blocks than the 5.5 used while
            // pressuring.
            if (cooldowns.isReady(STAFF_ID) && distance < 3.8f
                    && canStrike(target, kit.staffSwing())) {
                startAction(kit.staffSwing());
                return;
            }
        }

        // Path to a spot away from the target while backing off every tick.
        Vec3 exit = this.entity.position().add(locomotion.retreatVector(target).scale(8.0));
        locomotion.setFallbackGoal(exit, 1.3);

        // Backs away to 6 blocks with the profile's maximum speed raised by 20 percent.
        locomotion.retreatFrom(target, 6.0, profile
                .withMaxSpeed(profile.maxSpeed() * 1.2));
    }

    // ------------------------------------------------------------------
    // Per-variant decisions
    // ------------------------------------------------------------------

    /** Tries the variant's support spell. Returns true when one was started. */
    private boolean trySupport(float distance) {
        // Both branches start the special through startFullCooldown, so the cooldown applies from
        // the moment the cast begins.
        Kit kit = kit();
        if (variant() == ElementalVariant.AQUA && cooldowns.isReady(SPRING_ID)) {
            // The wizard or any scanned ally below 60 percent health counts as wounded.
            boolean wounded = healthPct(entity) < SPRING_BELOW
                    || nearbyAllies.stream().anyMatch(a -> healthPct(a) < SPRING_BELOW);
            // Healing can be switched off in the config.
            boolean healingAllowed = RenegadesConfig.ENABLE_PRIEST_HEALING.get();
            // Cast when the target is inside the spring's radius, or someone nearby needs healing.
            if (distance < SPRING_RADIUS || (wounded && healingAllowed)) {
                // The distance condition does not depend on the config, because springwater also
                // damages enemies. With healing disabled, a wounded wizard and a target 8 blocks
                // away produce no cast; with the target at 4 the cast starts anyway.
                return startFullCooldown(kit.specialCast());
            }
        }
        // Stone skin needs two things at once: someone was recently attacked, and someone lacks
        // stone flesh.
        if (variant() == ElementalVariant.TERRA && cooldowns.isReady(STONE_SKIN_ID)) {
            // Only when someone was just attacked and someone nearby lacks stone flesh.
            boolean attacked = recentlyAttacked(entity)
                    || nearbyAllies.stream().anyMatch(ElementalWizardBrain::recentlyAttacked);
            // Counts as bare if the wizard or any scanned ally lacks the stone flesh effect.
            boolean someoneBare = !entity.hasEffect(stoneFlesh)
                    || nearbyAllies.stream().anyMatch(a -> !a.hasEffect(stoneFlesh));
            if (attacked && someoneBare) {
                return startFullCooldown(kit.specialCast());
            }
        }
        return false;
    }

    /** A target in the wizard's face: the wind body's aeroblast earns the fight back some space. */
    private boolean tryCloseSpecial(LivingEntity target, float distance) {
        // The conditions are checked left to right, so startFullCooldown only runs once variant,
        // range and cooldown all pass.
        return variant() == ElementalVariant.WIND && distance < AEROBLAST_RANGE
                && cooldowns.isReady(AEROBLAST_ID) && startFullCooldown(kit().specialCast());
    }

    private boolean trySecond(LivingEntity target, float distance) {
        Kit kit = kit();
        // Shared cooldown check first; each case then adds its own range rule.
        if (!cooldowns.isReady(kit.secondCast().id())) {
            return false;
        }
        return switch (variant()) {
            // Aqua's whip starts with plain startAction, while the terra and wind ground spells
            // get their full cooldown immediately.
            case AQUA -> distance <= WHIP_RANGE && startAction(kit.secondCast());
            // Terra also requires the target to be on the ground.
            case TERRA -> distance <= IMPALE_RANGE && target.onGround()
                    && startFullCooldown(kit.secondCast());
            case WIND -> distance <= WINDFIELD_RANGE && startFullCooldown(kit.secondCast());
        };
    }

    private boolean inMainRange(float distance) {
        // Only wind caps the main spell's range; the aqua volley and terra spear rely on
        // MAX_CAST_RANGE and line of sight.
        return switch (variant()) {
            case WIND -> distance <= CUTTER_RANGE;
            case AQUA, TERRA -> true;
        };
    }

    /** Starts the action and puts it on its full cooldown right away. */
    private boolean startFullCooldown(CombatAction action) {
        // When startAction refuses, no cooldown is triggered and false is returned, so callers
        // fall through to the next option.
        if (startAction(action)) {
            cooldowns.trigger(action.id(), action.cooldownTicks());
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Spacing
    // ------------------------------------------------------------------

    private MovementProfile spacingProfile() {
        // Zoning wraps the elastic profile with urgent(1.12, 1.15, 1.05f); harassment uses it
        // unchanged.
        return currentStance == WizardBrain.Stance.ZONING
                ? MovementProfile.ELASTIC.urgent(1.12, 1.15, 1.05f)
                : MovementProfile.ELASTIC;
    }

    // ------------------------------------------------------------------
    // State queries + casting helpers
    // ------------------------------------------------------------------

    private static float healthPct(LivingEntity entity) {
        // The divisor is at least 1, so a max health of 0 or 0.5 divides by 1 instead of by a zero
        // or tiny value.
        return entity.getHealth() / Math.max(1.0f, entity.getMaxHealth());
    }

    private static boolean recentlyAttacked(LivingEntity entity) {
        // True when a mob hurt this entity less than 40 ticks ago; an entity never hurt by a mob
        // returns false.
        return entity.getLastHurtByMob() != null
                && entity.tickCount - entity.getLastHurtByMobTimestamp() < RECENTLY_HIT_TICKS;
    }

    private void spellWindup(AbilitySpec spec) {
        // Presentation runs only on a server level.
        if (entity.level() instanceof ServerLevel level) {
            AbilityPresentation.spellWindup(level, entity, spec);
        }
    }

    /** Fires the spell at the target while it is in sight. */
    private void shoot(AbilitySpec spec) {
        // Unlike castDirect, shoot does no range or liveness check; the projectile's own lifetime
        // limits its reach.
        LivingEntity target = entity.getTarget();
        if (target == null || !(entity.level() instanceof ServerLevel level)
                || !entity.hasLineOfSight(target)) {
            return;
        }
        // Turning the eyes toward the target's eye position just before casting aims the
        // projectile from the current pose.
        entity.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                target.getEyePosition());
        AbilityExecutor.cast(level, entity, spec, CastTarget.at(entity, target));
    }

    /** Casts straight at the target if it is alive, visible and within range. */
    private void castDirect(AbilitySpec spec, float range) {
        LivingEntity target = entity.getTarget();
        // A dead, missing or non-server target aborts the cast silently; the action still runs its
        // phases.
        if (target == null || !target.isAlive() || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Range is checked at firing time, not when the action was chosen.
        if (!entity.hasLineOfSight(target) || entity.distanceTo(target) > range) {
            return;
        }
        entity.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                target.getEyePosition());
        AbilityExecutor.cast(level, entity, spec, CastTarget.at(entity, target));
    }

    /** Charge a ground spell on the target's spot, burst where they stood. */
    private void lockSpot(AbilitySpec spec, @Nullable LivingEntity target) {
        // A null target clears the spot, so the windup tell and the later castAtSpot both do
        // nothing.
        this.lockedSpot = target == null ? null : target.position();
        if (lockedSpot != null && entity.level() instanceof ServerLevel level) {
            AbilityExecutor.windup(level, entity, spec, CastTarget.at(entity, lockedSpot));
        }
    }

    private void castAtSpot(AbilitySpec spec) {
        // The spot is taken and cleared before casting, so a later ground cast cannot reuse a
        // stale position.
        Vec3 spot = lockedSpot;
        lockedSpot = null;
        if (spot != null && entity.level() instanceof ServerLevel level) {
            AbilityExecutor.cast(level, entity, spec, CastTarget.at(entity, spot));
        }
    }

    /** Springwater lands around the wizard; the wizard also gets the restoring half. */
    private void castSpringwater(AbilitySpec spring) {
        // Skipped on a non-server level.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        AbilityExecutor.cast(level, entity, spring, CastTarget.at(entity, entity.position()));
        // Apply the ally impacts to the caster directly.
        var ctx = ImpactContext.of(entity, spring.school(), entity.position(), null);
        // Each ally impact (heal and cleansing water) is applied directly to the caster through a
        // context centred on the wizard.
        for (Impact impact : spring.allyImpacts()) {
            impact.apply(ctx, entity);
        }
        // When the presentation reports no particles, a water pulse at the wizard's centre takes
        // their place.
        if (!AbilityPresentation.spellImpact(level, entity, spring, entity).particles()) {
            // Fallback particles when the presentation shows none.
            MagicParticles.pulse(level, MagicSchool.WATER, entity.getBoundingBox().getCenter(), 1.2f);
        }
    }

    // ------------------------------------------------------------------
    // Interruption of the aqua channel
    // ------------------------------------------------------------------

    @Override
    public void onDamageTaken(DamageSource source, float amount) {
        // The base handling runs first, whatever the variant.
        super.onDamageTaken(source, amount);
        CombatAction current = actions.current();
        // Only aqua's springwater can be interrupted, and only during its windup.
        if (current == null || variant() != ElementalVariant.AQUA
                || current != kit().specialCast() || actions.phase() != AttackPhase.WINDUP) {
            return;
        }
        // Melee or heavy hits interrupt, chip damage does not.
        boolean melee = source.getEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == attacker
                && !source.is(DamageTypeTags.IS_PROJECTILE);
        // A 3-damage arrow is a projectile below 4 and is ignored. A 2-damage hit from an attacker
        // standing next to the wizard counts as melee and interrupts. Any hit of 4 or more
        // interrupts.
        if (amount < INTERRUPT_DAMAGE && !melee) {
            return;
        }
        // The cancelled spring gets half its cooldown: 400 / 2 = 200 ticks.
        actions.cancel();
        // An interrupted cast only pays half its cooldown.
        cooldowns.trigger(current.id(), current.cooldownTicks() / 2);
        // Shown by describe() as the interrupted count.
        interruptions++;
        if (entity.level() instanceof ServerLevel level) {
            Vec3 at = entity.position();
            level.sendParticles(ParticleTypes.SMOKE, at.x, at.y + 1.4, at.z, 10, 0.3, 0.3, 0.3, 0.02);
            MagicParticles.sound(level, at, SoundEvents.FIRE_EXTINGUISH, 0.8f, 1.4f);
        }
    }

    @Override
    public void onTargetLost() {
        super.onTargetLost();
        // Clears any pending ground spot so a new target never receives a burst aimed at the old
        // one.
        this.lockedSpot = null;
    }

    // ------------------------------------------------------------------
    // describe()
    // ------------------------------------------------------------------

    /** Adds to the healing total shown in describe(). */
    public void recordHeal(float amount) {
        // Accumulates the amount into healedTotal, which only the aqua describe() line shows.
        healedTotal += amount;
    }

    @Override
    public String describe() {
        // Every value shown is the spell factor multiplied by the active backend's base power for
        // the variant's school.
        ElementalVariant variant = variant();
        // Damage numbers scaled by the active backend's base power.
        double power = MagicBackends.basePower(entity, variant.school());
        String spells = switch (variant) {
            // The heal figure is further multiplied by the configured healing multiplier. With
            // power 10 and a multiplier of 1, the whip shows 3.5 and the heal 10.0.
            case AQUA -> String.format(Locale.ROOT,
                    "water ball %.1f x%d, whip %.1f, springwater %.1f (heal %.1f), healed %.1f HP, interrupted %d",
                    power * VOLLEY_DAMAGE, VOLLEY_SHOTS,
                    power * WHIP_DAMAGE, power * SPRING_DAMAGE,
                    power * SPRING_HEAL
                            * RenegadesConfig.HEALING_MULTIPLIER.get(),
                    healedTotal, interruptions);
            case TERRA -> String.format(Locale.ROOT, "stone spear %.1f, impale %.1f",
                    power * SPEAR_DAMAGE, power * IMPALE_DAMAGE);
            case WIND -> String.format(Locale.ROOT, "air cutter %.1f, aeroblast %.1f, windfield %.1f",
                    power * CUTTER_DAMAGE, power * AEROBLAST_DAMAGE,
                    power * WINDFIELD_DAMAGE);
        };
        // Appends the variant, backend, power and per-variant spell figures to the base
        // description.
        return super.describe()
                + String.format(Locale.ROOT, ", variant %s, backend %s, power %.1f, %s",
                variant.id(), MagicBackends.active().name(), power, spells);
    }
}
