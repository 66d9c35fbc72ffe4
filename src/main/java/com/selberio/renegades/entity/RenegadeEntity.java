/*
 * Base class shared by the renegade monsters. It wires vanilla goals around an optional
 * per-subclass combat brain, ticks that brain on the server and forwards damage and knockback to
 * it. On spawn it scales health and damage from config, equips gear, applies elite gear, and may
 * queue a group that a later server tick spawns around it. The server also tracks two timed
 * bard-song buffs, while the client derives a smoothed walk state and a directional combat-move
 * state that the animation code reads. Elite rarity, colour and set flag live in synced entity
 * data and are saved to NBT, and equipment drops replace vanilla equipment drops.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.combat.CombatProfiler;
import com.selberio.renegades.combat.MovementOwner;
import com.selberio.renegades.combat.brain.MobBrain;
import com.selberio.renegades.combat.brain.MobBrainGoal;
import com.selberio.renegades.compat.apotheosis.ApotheosisCompat;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.ai.FollowGroupLeaderGoal;
import com.selberio.renegades.equipment.EquipmentSelector;
import com.selberio.renegades.equipment.RareItems;
import com.selberio.renegades.group.GroupSpawner;
import com.selberio.renegades.group.RenegadeGroups;
import com.selberio.renegades.group.SpawnGroupTemplate;
import com.selberio.renegades.group.SpawnGroups;
import com.selberio.renegades.group.SpawnStats;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class RenegadeEntity extends Monster implements GeoEntity {
    public static final String ACTION_CONTROLLER = "action";

    private static final String TAG_GROUP = "RenegadesGroup";
    private static final String TAG_ELITE = "RenegadesElite";

    /**
     * Empty string means the mob is not elite; getTypeName, getEliteRarity and
     * addAdditionalSaveData all test for that.
     */
    private static final EntityDataAccessor<String> DATA_ELITE_RARITY =
            SynchedEntityData.defineId(RenegadeEntity.class, EntityDataSerializers.STRING);
    /**
     * Text colour for the elite name, white (0xFFFFFF) when not elite.
     */
    private static final EntityDataAccessor<Integer> DATA_ELITE_COLOR =
            SynchedEntityData.defineId(RenegadeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_ELITE_SET =
            SynchedEntityData.defineId(RenegadeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Radius in blocks for counting allied renegades that shorten cooldowns when group scaling is
     * on.
     */
    private static final double COOLDOWN_ALLY_RADIUS = 32.0;
    /**
     * Lower bound for scaled cooldowns, but never above the base itself, so a base of 10 stays at
     * least 10 and a base of 100 at least 20.
     */
    private static final int MIN_SCALED_COOLDOWN = 20;

    /**
     * Slots that dropCustomDeathLoot rolls; slots not listed here never drop because every vanilla
     * drop chance is zero.
     */
    private static final EquipmentSlot[] DROPPABLE_SLOTS = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * GeckoLib animation state for this entity, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Nullable private UUID groupId;
    /**
     * Group template waiting to be spawned; tick calls spawnPendingGroup while it is non-null.
     */
    @Nullable private SpawnGroupTemplate pendingGroup;
    /**
     * True only when finalizeSpawn picked the template for a natural spawn, so only those groups
     * feed SpawnStats.
     */
    private boolean countGroupInStats;
    /**
     * Set by finalizeSpawn and consumed on the first server tick to top health up to max once
     * more.
     */
    private boolean fillHealthAfterFirstTick;
    /**
     * Set on load when the entity type's class is unavailable; the next server tick re-equips
     * fallback gear once.
     */
    private boolean needsFallbackGear;

    /**
     * Each song stack is worth 10%: battle stacks add it to attack damage, guardian stacks remove
     * it from incoming damage.
     */
    private static final float SONG_STEP = 0.1f;
    private static final ResourceLocation SONG_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("renegades", "bard_song_damage");
    /**
     * Song stacks and their expiry game times are not written by addAdditionalSaveData, so they
     * reset after a reload.
     */
    private int battleSongStacks;
    private long battleSongUntil;
    private int guardianSongStacks;
    private long guardianSongUntil;

    /**
     * Stays null when a subclass's createBrain returns null; every use is null-checked.
     */
    @Nullable private MobBrain brain;
    private boolean performing;

    /**
     * Client-side movement category relative to body facing, chosen by updateCombatMoveState for
     * the combat loop animations.
     */
    public enum CombatMoveState {
        STANCE,
        ADVANCE,
        LATERAL_LEFT,
        LATERAL_RIGHT,
        BACKSTEP;

        /**
         * Direct changes between two directional states are debounced; any change to or from
         * STANCE is not.
         */
        boolean isDirectional() {
            return this != STANCE;
        }
    }

    private CombatMoveState combatMoveState = CombatMoveState.STANCE;
    /**
     * Direction seen on recent ticks but not yet accepted, with the number of consecutive ticks it
     * has been seen.
     */
    private CombatMoveState combatMoveCandidate = CombatMoveState.STANCE;
    private int combatMoveCandidateTicks;
    /**
     * Animation playback rate while moving in combat, derived from smoothedSpeed and clamped to
     * 0.55 to 1.9.
     */
    private float combatMoveSpeed = 1.0f;
    /**
     * Horizontal speed per tick, smoothed; it rises quickly and decays slowly.
     */
    private float smoothedSpeed;
    private boolean walking;

    /**
     * One-shot elite override, passed to applyEliteGear in finalizeSpawn and then cleared.
     */
    @Nullable private ApotheosisCompat.ForcedElite forcedElite;
    private ApotheosisCompat.EliteResult lastEliteResult = ApotheosisCompat.EliteResult.NONE;
    private RareItems.Result rareItems = RareItems.Result.NONE;

    protected RenegadeEntity(EntityType<? extends RenegadeEntity> type, Level level) {
        super(type, level);
        // Done in the constructor so no equipment ever uses the vanilla drop roll, even before
        // finalizeSpawn runs.
        resetVanillaDropChances();
    }

    /**
     * Setzt alle Vanilla-Dropchancen auf null; Ausruestung droppt nur ueber
     * dropCustomDeathLoot.
     */
    public void resetVanillaDropChances() {
        // Loops over every slot, not just DROPPABLE_SLOTS, so other slots cannot drop through
        // vanilla either.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setDropChance(slot, 0f);
        }
    }

    /* ------------------------------------------------------------------ Brain */

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals share control flags: swimming first, then the combat brain,
        // then following the leader, strolling and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // createBrain is called from here, so a subclass override must not rely on its own fields
        // being initialised yet.
        this.brain = createBrain();
        if (brain != null) {
            this.goalSelector.addGoal(2, new MobBrainGoal(this, brain));
        }
        this.goalSelector.addGoal(4, new FollowGroupLeaderGoal(this, 1.0, 12.0, 6.0));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Retaliation outranks hunting the nearest player in the target selector.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** The combat brain runs once a tick on the server, with or without a target. */
    @Override
    protected void customServerAiStep() {
        // Vanilla AI steps first; the brain then ticks every server tick regardless of whether a
        // target exists.
        super.customServerAiStep();
        if (brain != null) {
            brain.tick();
        }
    }

    /** Unterklassen bauen hier ihr Kampfhirn; null heisst: keins. */
    @Nullable
    protected MobBrain createBrain() {
        return null;
    }

    @Nullable
    public MobBrain getCombatBrain() {
        return brain;
    }

    public boolean isPerforming() {
        return performing;
    }

    public void setPerforming(boolean performing) {
        this.performing = performing;
    }

    /* ------------------------------------------------------------- Combat API */

    /** Verkuerzt einen Basis-Cooldown in Ticks anhand von Skill, Streuung und Gruppenstaerke. */
    public int scaledCooldown(int base, double skill, int minimum) {
        // Zero or negative bases are returned untouched, so "no cooldown" stays no cooldown.
        if (base <= 0) {
            return base;
        }
        // One Gaussian offset (standard deviation 0.5) is shared by the individual and group
        // formulas, so both lean the same way for a given call.
        double offset = 0.5 * this.getRandom().nextGaussian();
        int floor = Math.max(1, minimum);
        // The reduction is base times skill times (1 + offset), with the factor kept at least 0.1.
        // Example: base 100, skill 0.2, offset 0 gives 100 - 20 = 80.
        int individual = Math.max(floor, base - (int) (base
                * Math.max(0.1, 1.0 + offset) * skill));
        int scaled = individual;
        if (RenegadesConfig.COOLDOWN_GROUP_SCALING.get()) {
            // Gain grows with the number of nearby fighting renegades raised to the fixed
            // exponent, never below 1. With one fighter and offset 0 the gain is 1 and group
            // equals individual.
            double gain = Math.max(0.1, Math.max(1.0, Math.pow(renegadesFightingNearby(), 0.58496250072)) + offset);
            int group = Math.max(floor, base - (int) (base * gain * skill));
            // Group scaling can shorten the cooldown to at most three quarters of the individual
            // value: with individual 80, any gain still yields at least ceil(60) = 60.
            scaled = Math.max(group, (int) Math.ceil(individual * 0.75));
        }
        // The last floor is min(base, 20). In the base-100 example the result stays 80, while a
        // base of 15 can never drop below 15.
        return Math.max(scaled, Math.min(base, MIN_SCALED_COOLDOWN));
    }

    private int renegadesFightingNearby() {
        // Starts at 1 for this mob, so the exponent in scaledCooldown sees at least 1.
        int count = 1;
        // Allies are counted only on the server and only while this mob has a target; otherwise
        // the count stays 1.
        if (!this.level().isClientSide() && this.getTarget() != null) {
            // The inflated box is a coarse prefilter, and the distance test trims its corners to a
            // true 32-block sphere. Allies are counted whether or not they are fighting.
            count += this.level().getEntitiesOfClass(RenegadeEntity.class,
                    this.getBoundingBox().inflate(COOLDOWN_ALLY_RADIUS),
                    other -> other != this && other.distanceTo(this) < COOLDOWN_ALLY_RADIUS).size();
        }
        return count;
    }

    /**
     * Decides whether an attack may hit this entity; the order of the checks matters.
     */
    public boolean canHarm(Entity entity) {
        if (entity == this || !(entity instanceof LivingEntity living)
                || !living.isAlive() || entity.isSpectator() || this.isAlliedTo(entity)) {
            return false;
        }
        // The current target is always harmable, even another renegade, because this test precedes
        // the renegade exclusion.
        if (entity == this.getTarget()) {
            return true;
        }
        if (entity instanceof RenegadeEntity) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.isCreative();
        }
        // Any other mob is harmable only while it targets this renegade.
        return entity instanceof Mob mob && mob.getTarget() == this;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Vanilla melee is routed through meleeHit with no damage multiplier.
        return this.meleeHit(target, 1.0f);
    }

    public boolean meleeHit(Entity target, float damageMultiplier) {
        // The multiplier applies to base attack damage before enchantment bonuses are added.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageMultiplier;
        DamageSource source = this.damageSources().mobAttack(this);
        if (this.level() instanceof ServerLevel serverLevel) {
            // Enchantment damage changes need a ServerLevel, so on the client the raw value is
            // used.
            damage = EnchantmentHelper.modifyDamage(serverLevel, this.getWeaponItem(), target, source, damage);
        }
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = this.getKnockback(target, source);
            if (knockback > 0f && target instanceof LivingEntity living) {
                // Yaw is converted from degrees to radians, pushing the target along this mob's
                // facing at half the computed knockback.
                living.knockback(knockback * 0.5f, Mth.sin(this.getYRot() * ((float) Math.PI / 180f)),
                        -Mth.cos(this.getYRot() * ((float) Math.PI / 180f)));
                // The attacker loses 40% of its horizontal speed after knocking back a target, as
                // vanilla players do.
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            if (this.level() instanceof ServerLevel serverLevel) {
                EnchantmentHelper.doPostAttackEffects(serverLevel, target, source);
            }
            this.setLastHurtMob(target);
            this.playAttackSound();
        }
        return hurt;
    }

    /* --------------------------------------------------------- Animationen */

    /** Startet eine Kampf-/Nebenanimation, sicher auch erneut nach dem One-Shot. */
    public void playActionAnimation(String controller, String animation) {
        // Stopping the controller's triggered animation first lets the same one-shot name trigger
        // again even if it is still playing.
        this.stopTriggeredAnim(controller, null);
        this.triggerAnim(controller, animation);
    }

    /** Bricht eine noch laufende Nebenanimation ab. */
    public void stopActionAnimation(String controller, String animation) {
        this.stopTriggeredAnim(controller, animation);
    }

    /** Meldet echten Knockback an das Kampfhirn. */
    @Override
    public void knockback(double strength, double x, double z) {
        super.knockback(strength, x, z);
        // Only pushes with positive strength reach the brain; zero-strength calls are ignored.
        if (strength > 0.0 && brain != null) {
            brain.onKnockback();
        }
    }

    /**
     * Steuert nicht die Navigation die Bewegung (oder ist der Mob clientseitig im Kampf),
     * folgt der Koerper direkt Kopf bzw. Blickrichtung statt der Vanilla-Kopfdrehung.
     */
    @Override
    protected float tickHeadTurn(float yRot, float animStep) {
        // The brain is steering whenever its locomotion owner is anything other than vanilla
        // navigation.
        boolean steering = brain != null && brain.locomotion.owner() != MovementOwner.NAVIGATION;
        if (steering || (this.level().isClientSide() && this.isAggressive())) {
            // Body yaw snaps to head yaw on the client and to entity yaw on the server, skipping
            // vanilla's gradual body turn.
            this.yBodyRot = this.level().isClientSide() ? this.yHeadRot : this.getYRot();
            return animStep;
        }
        return super.tickHeadTurn(yRot, animStep);
    }

    /* ----------------------------------------- Richtungsbezogene Kampf-Loops */

    public CombatMoveState getCombatMoveState() {
        return combatMoveState;
    }

    public float getCombatMoveSpeed() {
        return combatMoveSpeed;
    }

    // Hysterese: Laufen startet erst ueber WALK_START_SPEED und endet erst unter
    // WALK_STOP_SPEED, damit der Zustand im Stillstand nicht flackert.
    private static final float WALK_START_SPEED = 0.02f;
    private static final float WALK_STOP_SPEED = 0.01f;

    private void updateWalkState() {
        // Hysteresis: walking starts above 0.02 and stops only below 0.01, so a speed of 0.015
        // keeps whichever state was active.
        if (this.walking ? this.smoothedSpeed < WALK_STOP_SPEED : this.smoothedSpeed > WALK_START_SPEED) {
            this.walking = !this.walking;
        }
    }

    /** True solange sich der Mob real fortbewegt - treibt die Moblauf-Animation. */
    public boolean isWalking() {
        return walking;
    }

    private static final float WALK_REFERENCE_SPEED = 0.05f;

    /** Tempo fuer den Moblauf: langsames Schlurfen unter Referenzspeed, max. Doppel. */
    public double movementAnimationSpeed() {
        if (this.isAggressive()) {
            // In combat the rate comes from combatMoveSpeed, except in STANCE, which always plays
            // at 1.0.
            return this.combatMoveState == CombatMoveState.STANCE ? 1.0 : this.combatMoveSpeed;
        }
        // Stabiler Tempo-Jitter pro Mob aus der UUID, damit Gruppen nicht im Gleichschritt laufen.
        double jitter = 0.95 + 0.10 * ((this.getUUID().getMostSignificantBits() >>> 1) % 1000) / 1000.0;
        // While walking, rate is smoothed speed over 0.05 clamped to 0.6 to 2.0, so a speed of 0.1
        // plays at double rate times jitter; when idle only the jitter remains.
        return this.walking ? Mth.clamp(this.smoothedSpeed / WALK_REFERENCE_SPEED, 0.6, 2.0) * jitter : jitter;
    }

    /** Stabiler Start-Offset pro Mob, damit Renegades nicht synchron denselben Loop tanzen. */
    public double animationPhaseTicks() {
        // floorMod keeps the offset in 0 to 39 even for negative UUID bits.
        return Math.floorMod(this.getUUID().getLeastSignificantBits(), ANIMATION_PHASE_TICKS);
    }

    /**
     * Runs only on the client from tick, so xo and zo hold last tick's position and dx, dz are
     * this tick's movement.
     */
    private void updateCombatMoveState() {
        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        float movedSpeed = (float) Math.sqrt(dx * dx + dz * dz);
        // Asymmetric smoothing: rising speed blends 60% toward the new value, falling speed only
        // 20%. From 0, a step of 0.1 gives 0.06; one still tick then gives 0.048.
        float blend = movedSpeed > this.smoothedSpeed ? 0.6f : 0.2f;
        this.smoothedSpeed = Mth.lerp(blend, this.smoothedSpeed, movedSpeed);
        updateWalkState();
        // Below 0.012 smoothed speed the state becomes STANCE, independently of the walk
        // hysteresis.
        boolean moving = this.smoothedSpeed > 0.012f;

        CombatMoveState next = moving ? combatDirection(dx, dz, movedSpeed) : CombatMoveState.STANCE;
        // combatMoveSpeed is updated even on ticks where the state change is debounced below.
        this.combatMoveSpeed = Mth.clamp(this.smoothedSpeed / 0.16f, 0.55f, 1.9f);

        // Only a direct switch between two directional states is debounced; entering or leaving
        // STANCE falls through and applies immediately.
        if (next != this.combatMoveState && next.isDirectional() && this.combatMoveState.isDirectional()) {
            if (next == this.combatMoveCandidate) {
                this.combatMoveCandidateTicks++;
            } else {
                this.combatMoveCandidate = next;
                this.combatMoveCandidateTicks = 1;
            }
            // Beim direkten Wechsel zwischen Vor-/Rueck- und Seitwaertsloop mindestens zwei
            // Clienttick bestaetigen, aber der Wechsel in/aus dem Stillstand bleibt sofort.
            if (this.combatMoveCandidateTicks < 2) {
                // The old state is kept until the same new direction appears on two consecutive
                // ticks; a different direction resets the count to 1.
                return;
            }
        }
        this.combatMoveCandidate = next;
        this.combatMoveState = next;
    }

    private CombatMoveState combatDirection(double dx, double dz, float speed) {
        // Movement is projected onto the body's forward axis and the axis turned 90 degrees from
        // it.
        Vec3 forward = Vec3.directionFromRotation(0.0f, this.yBodyRot);
        Vec3 right = Vec3.directionFromRotation(0.0f, this.yBodyRot + 90.0f);
        double parallel = dx * forward.x + dz * forward.z;
        double sideways = dx * right.x + dz * right.z;
        // Sideways wins only when it exceeds 1.25 times the forward component; ties and diagonals
        // count as forward or backward movement.
        if (Math.abs(sideways) > Math.abs(parallel) * 1.25) {
            // A positive projection on the yaw+90 axis is reported as LATERAL_RIGHT.
            return sideways > 0.0 ? CombatMoveState.LATERAL_RIGHT : CombatMoveState.LATERAL_LEFT;
        }
        // Backstep needs a backward component larger than 20% of the raw speed. Example: parallel
        // -0.05, sideways 0.03, speed 0.058 is not lateral (0.03 < 0.0625) and -0.05 < -0.0116
        // gives BACKSTEP.
        return parallel < -speed * 0.2 ? CombatMoveState.BACKSTEP : CombatMoveState.ADVANCE;
    }

    /* ------------------------------------------------- Varianten / Fallschaden */

    /** Uebernimmt eine vom Variantenpool gewaehlte Variante; Basisklassen ignorieren sie. */
    public void applyPoolVariant(@Nullable String id) {
    }

    /** Variante, die der Pool gewaehlt hat; null ohne Variante. */
    @Nullable
    public String visualVariant() {
        return null;
    }

    /** Renegades nehmen beim Pfadfinden hoechstens drei Bloecke Fall in Kauf. */
    public int getMaxFallDistance() {
        // Overrides the vanilla path-finding fall tolerance with a fixed three blocks.
        return 3;
    }

    /* -------------------------------------------- Spawnurteil */

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // The spawn steps below run in a fixed order: strength scaling, then gear, then elite
        // gear, then a full heal.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        this.setLeftHanded(false);
        // Scaling comes before setHealth so the heal fills the multiplied maximum.
        applyStrengthMultipliers();
        // Augment items are gathered before equipOnSpawn replaces the equipment, then handed to
        // the elite gear step.
        List<ApotheosisCompat.AugmentItem> augmentItems = ApotheosisCompat.findAugmentItems(this);
        EquipmentSelector.equipOnSpawn(this, level.getLevel());
        this.lastEliteResult = ApotheosisCompat.applyEliteGear(this, level.getLevel(), spawnType,
                augmentItems, this.forcedElite);
        // The forced elite applies to this one spawn only.
        this.forcedElite = null;
        this.setHealth(this.getMaxHealth());
        // Health is topped up again on the first server tick, after anything that changes max
        // health once spawning finishes.
        this.fillHealthAfterFirstTick = true;

        // Only a natural spawn that is not already in a group and has nothing queued picks a group
        // template, and only such groups count in SpawnStats.
        if (spawnType == MobSpawnType.NATURAL && this.groupId == null && this.pendingGroup == null) {
            this.pendingGroup = SpawnGroups.pick(this, level.getLevel());
            this.countGroupInStats = true;
        }
        if (spawnType == MobSpawnType.NATURAL) {
            Renegades.LOGGER.debug("Natural spawn of {} at {} (group template: {})",
                    this.getType().getDescriptionId(), this.blockPosition(),
                    this.pendingGroup == null ? "none" : this.pendingGroup.id());
        }
        return data;
    }

    /**
     * Spawnregel aller Renegade-Klassen: ohne verfuegbare Klasse spawnt nichts, sonst
     * gelten die Monster-Regeln je nach Dunkelheits-Einstellung.
     */
    public static boolean checkRenegadeSpawnRules(EntityType<? extends RenegadeEntity> type,
                                                  ServerLevelAccessor level, MobSpawnType spawnType,
                                                  BlockPos pos, RandomSource random) {
        if (!RenegadeClasses.isAvailable(type)) {
            return false;
        }
        // With REQUIRE_DARKNESS on, the vanilla darkness check applies; otherwise spawns ignore
        // light level.
        return RenegadesConfig.REQUIRE_DARKNESS.get()
                ? Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random)
                : Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        // When darkness is not required, this skips the inherited per-entity check entirely and
        // always allows the spawn.
        return !RenegadesConfig.REQUIRE_DARKNESS.get() || super.checkSpawnRules(level, spawnType);
    }

    private void applyStrengthMultipliers() {
        multiplyBaseValue(Attributes.MAX_HEALTH, RenegadesConfig.HEALTH_MULTIPLIER.get());
        multiplyBaseValue(Attributes.ATTACK_DAMAGE, RenegadesConfig.DAMAGE_MULTIPLIER.get());
    }

    /**
     * Multiplies the current base value, so repeated calls compound; here it is called only from
     * finalizeSpawn. A multiplier of exactly 1.0 is skipped.
     */
    private void multiplyBaseValue(Holder<Attribute> attribute, double multiplier) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null && multiplier != 1.0) {
            instance.setBaseValue(instance.getBaseValue() * multiplier);
        }
    }

    @Override
    public boolean requiresCustomPersistence() {
        // Adds the config-driven persistence to whatever vanilla already requires.
        return super.requiresCustomPersistence() || isPersistentBySpawnType();
    }

    /** Spawner-Mobs sind nie persistent, alle anderen je nach Einstellung. */
    private boolean isPersistentBySpawnType() {
        MobSpawnType spawnType = this.getSpawnType();
        // On the client this always answers false; spawner and trial-spawner mobs also answer
        // false regardless of config.
        if (!this.level().isClientSide
                && spawnType != MobSpawnType.SPAWNER
                && spawnType != MobSpawnType.TRIAL_SPAWNER) {
            return RenegadesConfig.PERSISTENT_NATURAL_SPAWNS.get();
        }
        return false;
    }

    /* ------------------------------------------------------- Lebenszyklus */

    @Override
    public void tick() {
        // The profiler section covers the vanilla tick plus all the extra work below.
        long profileStart = CombatProfiler.start();
        super.tick();
        if (this.level().isClientSide) {
            // Movement-derived animation state is computed only on the client.
            updateCombatMoveState();
        } else {
            // One-shot top-up armed by finalizeSpawn.
            if (this.fillHealthAfterFirstTick) {
                this.fillHealthAfterFirstTick = false;
                if (this.getHealth() < this.getMaxHealth()) {
                    this.setHealth(this.getMaxHealth());
                }
            }
            // Armed by readAdditionalSaveData; cleared before reequip so it runs once per load.
            if (this.needsFallbackGear && this.level() instanceof ServerLevel serverLevel) {
                this.needsFallbackGear = false;
                EquipmentSelector.reequip(this, serverLevel);
                Renegades.LOGGER.info("Loaded {} at {} without its class mod ({}), re-equipped with its fallback gear",
                        BuiltInRegistries.ENTITY_TYPE.getKey(this.getType()),
                        this.blockPosition().toShortString(),
                        String.join(", ", RenegadeClasses.of(this.getType()) == null
                                ? List.of() : RenegadeClasses.of(this.getType()).missingMods()));
            }
            // The group is spawned from tick rather than finalizeSpawn; spawnPendingGroup clears
            // the field so it cannot run twice.
            if (this.pendingGroup != null) {
                spawnPendingGroup();
            }
            // Songs expire on the server only, matching where their effects apply.
            tickSongs();
        }
        CombatProfiler.end(CombatProfiler.Section.ENTITY_TICK, profileStart);
    }

    /**
     * Fuegt einen Stack des Schutz- bzw. Kampfliedes hinzu, verlaengert dessen Dauer und
     * liefert die neue Stackzahl.
     */
    public int addSongStack(boolean guardian, int maxStacks, int durationTicks) {
        // Every new stack resets the expiry to now plus the duration, it does not extend an
        // existing one.
        long until = this.level().getGameTime() + durationTicks;
        if (guardian) {
            // Guardian stacks change no attribute; hurt reads the count directly.
            this.guardianSongStacks = Math.min(maxStacks, this.guardianSongStacks + 1);
            this.guardianSongUntil = until;
            return this.guardianSongStacks;
        } else {
            this.battleSongStacks = Math.min(maxStacks, this.battleSongStacks + 1);
            this.battleSongUntil = until;
            // Battle stacks are turned into an attack modifier immediately, so the next hit
            // already uses them.
            updateSongModifier();
            return this.battleSongStacks;
        }
    }

    public int battleSongStacks() {
        return battleSongStacks;
    }

    public int guardianSongStacks() {
        return guardianSongStacks;
    }

    private void tickSongs() {
        long now = this.level().getGameTime();
        // Expiry uses game time, so a song lasts exactly durationTicks of world time from its last
        // stack.
        if (battleSongStacks > 0 && now >= battleSongUntil) {
            battleSongStacks = 0;
            updateSongModifier();
        }
        if (guardianSongStacks > 0 && now >= guardianSongUntil) {
            guardianSongStacks = 0;
        }
    }

    /** Kampflied: transienter Angriffsschaden-Modifier mit SONG_STEP je Stack. */
    private void updateSongModifier() {
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack == null) {
            return;
        }
        // The old modifier is removed by id before adding, so the bonus is replaced rather than
        // stacked.
        attack.removeModifier(SONG_DAMAGE_ID);
        if (battleSongStacks > 0) {
            // ADD_MULTIPLIED_TOTAL scales the final attack value: three stacks add 0.3, so damage
            // becomes 1.3 times. Transient modifiers are not saved with the entity.
            attack.addTransientModifier(new AttributeModifier(SONG_DAMAGE_ID,
                    SONG_STEP * battleSongStacks, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Spawnt die vorgemerkte Gruppe um diesen Mob und liefert die Zahl der gespawnten
     * Mitglieder (0 ohne Vorlage).
     */
    public int spawnPendingGroup() {
        SpawnGroupTemplate template = this.pendingGroup;
        // The field is cleared before spawning, so the group cannot be spawned again.
        this.pendingGroup = null;
        int spawned = template == null ? 0 : GroupSpawner.spawnMembers(this, template, countGroupInStats);
        if (countGroupInStats) {
            // Stats record the spawned count, including 0, then the flag is cleared so later
            // groups do not count.
            SpawnStats.recordMembers(spawned);
            countGroupInStats = false;
        }
        return spawned;
    }

    public void setPendingGroup(SpawnGroupTemplate template) {
        this.pendingGroup = template;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!this.level().isClientSide && guardianSongStacks > 0) {
            // Damage reduction applies before vanilla armour handling: three guardian stacks
            // multiply incoming damage by 0.7.
            amount *= 1.0f - SONG_STEP * guardianSongStacks;
        }
        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide) {
            if (brain != null) {
                // The brain receives the already reduced amount.
                brain.onDamageTaken(source, amount);
            }
            // Only damage directly attributed to a player alerts the group; other sources do not.
            if (groupId != null && source.getEntity() instanceof Player player) {
                RenegadeGroups.alertGroup(this, player);
            }
            if (source.getEntity() instanceof RenegadeEntity attacker && attacker != this) {
                Renegades.LOGGER.debug("Renegade {} was hit by renegade {} ({}, {} damage)",
                        this, attacker, source.getMsgId(), amount);
            }
        }
        return hurt;
    }

    public @Nullable UUID getGroupId() {
        return groupId;
    }

    public void setGroupId(@Nullable UUID groupId) {
        this.groupId = groupId;
    }

    /* --------------------------------------------------------- Datenhaltung */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // A missing group tag on load means no group, matching null here.
        if (this.groupId != null) {
            tag.putUUID(TAG_GROUP, this.groupId);
        }
        // Elite data is written only when the mob is elite, as a nested compound.
        String rarity = this.entityData.get(DATA_ELITE_RARITY);
        if (!rarity.isEmpty()) {
            CompoundTag elite = new CompoundTag();
            elite.putString("Rarity", rarity);
            elite.putInt("Color", this.entityData.get(DATA_ELITE_COLOR));
            elite.putBoolean("Set", this.entityData.get(DATA_ELITE_SET));
            tag.put(TAG_ELITE, elite);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.groupId = tag.hasUUID(TAG_GROUP) ? tag.getUUID(TAG_GROUP) : null;
        // Computed on every load; tick then re-equips once if the class is unavailable.
        this.needsFallbackGear = !RenegadeClasses.isAvailable(this.getType());
        // Cleared first, so a missing, unparsable or unknown rarity leaves the mob non-elite.
        this.clearEliteState();
        CompoundTag elite = tag.getCompound(TAG_ELITE);
        String rarityId = elite.getString("Rarity");
        ResourceLocation rarity = rarityId.isEmpty() ? null : ResourceLocation.tryParse(rarityId);
        if (rarity != null) {
            // The elite state is restored only if a colour is known for the rarity.
            ApotheosisCompat.rarityColor(rarity).ifPresent(color ->
                    setEliteState(rarity, color, elite.getBoolean("Set")));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ELITE_RARITY, "");
        builder.define(DATA_ELITE_COLOR, 0xFFFFFF);
        builder.define(DATA_ELITE_SET, false);
    }

    public void setEliteState(ResourceLocation rarity, int color, boolean set) {
        // Written to synced data so clients see the elite name and colour.
        this.entityData.set(DATA_ELITE_RARITY, rarity.toString());
        this.entityData.set(DATA_ELITE_COLOR, color);
        this.entityData.set(DATA_ELITE_SET, set);
    }

    public void clearEliteState() {
        this.entityData.set(DATA_ELITE_RARITY, "");
        this.entityData.set(DATA_ELITE_COLOR, 0xFFFFFF);
        this.entityData.set(DATA_ELITE_SET, false);
    }

    public @Nullable ResourceLocation getEliteRarity() {
        String rarity = this.entityData.get(DATA_ELITE_RARITY);
        // Returns null both when not elite and when the stored string does not parse.
        return rarity.isEmpty() ? null : ResourceLocation.tryParse(rarity);
    }

    public boolean isEliteSet() {
        return this.entityData.get(DATA_ELITE_SET);
    }

    /** Wird beim naechsten finalizeSpawn fuer die Elite-Ausruestung verwendet und dann verworfen. */
    public void setForcedElite(@Nullable ApotheosisCompat.ForcedElite forcedElite) {
        this.forcedElite = forcedElite;
    }

    /** Ergebnis der Elite-Ausruestung beim letzten Spawn. */
    public ApotheosisCompat.EliteResult getLastEliteResult() {
        return lastEliteResult;
    }

    public void setRareItems(RareItems.Result rareItems) {
        this.rareItems = rareItems;
    }

    public RareItems.Result getRareItems() {
        return rareItems;
    }

    /** True, wenn der Slot laut den seltenen Items keine Affixe erhalten darf. */
    public boolean isAffixLocked(EquipmentSlot slot) {
        // Only slots listed in the current rare-items result are locked; the default NONE result
        // applies to freshly constructed mobs.
        return rareItems.noAffixes().contains(slot);
    }

    @Override
    protected Component getTypeName() {
        String rarity = this.entityData.get(DATA_ELITE_RARITY);
        // Non-elite mobs keep the vanilla name.
        if (rarity.isEmpty()) {
            return super.getTypeName();
        }
        // The rarity name is looked up as "rarity." plus the stored id and wrapped with the base
        // name; a full set picks a separate translation key.
        return Component.translatable(isEliteSet() ? "entity.renegades.elite_set" : "entity.renegades.elite",
                Component.translatable("rarity." + rarity), super.getTypeName())
                .withColor(this.entityData.get(DATA_ELITE_COLOR));
    }

    /* ------------------------------------------------------- Loot / Drops */

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // Zeroed again before super so the inherited drop logic cannot drop equipment on its own.
        resetVanillaDropChances();
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        // With REQUIRE_PLAYER_KILL, equipment drops only if a player hit the mob recently; vanilla
        // loot still runs above.
        if (RenegadesConfig.REQUIRE_PLAYER_KILL.get() && !recentlyHit) {
            return;
        }

        for (EquipmentSlot slot: DROPPABLE_SLOTS) {
            ItemStack itemStack = this.getItemBySlot(slot);
            // Empty slots and items with the drop-preventing enchantment effect are skipped.
            if (itemStack.isEmpty() || EnchantmentHelper.has(itemStack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
                continue;
            }
            // Hand slots use the weapon chance and armour slots the armour chance; zero or less
            // skips the slot before any random roll.
            float dropChance = (slot.getType() == EquipmentSlot.Type.HAND ? RenegadesConfig.WEAPON_DROP_CHANCE : RenegadesConfig.ARMOR_DROP_CHANCE).get().floatValue();
            if (dropChance <= 0f) {
                continue;
            }
            if (damageSource.getEntity() instanceof LivingEntity killer) {
                // A living killer's enchantments may adjust the chance for this slot.
                dropChance = EnchantmentHelper.processEquipmentDropChance(level, killer, damageSource, dropChance, slot);
            }
            if (this.random.nextFloat() >= dropChance) {
                continue;
            }
            if (itemStack.isDamageableItem()) {
                double min = RenegadesConfig.DROP_DURABILITY_MIN.get();
                double max = RenegadesConfig.DROP_DURABILITY_MAX.get();
                // A random fraction between the configured bounds, in either order: min 0.2 and
                // max 0.6 with a roll of 0.5 gives 0.4.
                double durability = Math.min(min, max) + this.random.nextDouble() * Math.abs(max - min);
                // Remaining durability is clamped to between 1 and the maximum: 250 times 0.4
                // gives 100 left, so the damage value becomes 150.
                int target = Mth.clamp((int) Math.round(itemStack.getMaxDamage() * durability), 1, itemStack.getMaxDamage());
                itemStack.setDamageValue(itemStack.getMaxDamage() - target);
            }
            this.spawnAtLocation(itemStack);
            // The slot is emptied after dropping, so the same stack cannot drop twice.
            this.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    /* ------------------------------------------------------- Animationen */

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /**
     * Looping clips shared with subclasses' animation controllers.
     */
    protected static final RawAnimation WALK = RawAnimation.begin().thenLoop("walking");
    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Length of the phase-offset cycle used by animationPhaseTicks.
     */
    private static final int ANIMATION_PHASE_TICKS = 40;
}
