package com.selberio.renegades.magic.entity;

import com.selberio.renegades.compat.spellengine.SpellEngineCompat;
import com.selberio.renegades.magic.AbilityExecutor;
import com.selberio.renegades.magic.AbilityPresentation;
import com.selberio.renegades.magic.AbilitySpec;
import com.selberio.renegades.magic.CastTarget;
import com.selberio.renegades.magic.Delivery;
import com.selberio.renegades.magic.Impact;
import com.selberio.renegades.magic.ImpactContext;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.registry.ModEntityTypes;
import com.selberio.renegades.visual.VisualRef;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A magic effect in flight. The magic runs on the server only — damage, statuses and shields
 * are server-authoritative; the client carries this entity for position, the school and any
 * look a spell lends it. The ability's
 * {@link com.selberio.renegades.magic.Delivery.ProjectileSpec} drives the flight.
 *
 * Homing steers by great-circle rotation; gravity integrates per tick.
 * Impact and burst go through {@link com.selberio.renegades.magic.AbilityExecutor}.
 * A raised shield blocks harmful projectiles.
 */
public class MagicProjectile extends Entity implements TraceableEntity {

    /**
     * Stored as the school's ordinal in one byte; school() wraps any byte into range with
     * floorMod.
     */
    private static final EntityDataAccessor<Byte> SCHOOL =
            SynchedEntityData.defineId(MagicProjectile.class, EntityDataSerializers.BYTE);
    /** The spell whose look this projectile wears; empty for none. */
    private static final EntityDataAccessor<String> LOOK_SPELL =
            SynchedEntityData.defineId(MagicProjectile.class, EntityDataSerializers.STRING);
    /** Which parts of that look are shown: 1 model, 2 particles, 4 sounds. */
    private static final EntityDataAccessor<Byte> LOOK_PARTS =
            SynchedEntityData.defineId(MagicProjectile.class, EntityDataSerializers.BYTE);

    @Nullable private AbilitySpec ability;
    /** What shows; the ability only does. */
    @Nullable private VisualRef visual;
    @Nullable private Delivery.ProjectileSpec spec;
    @Nullable private ImpactContext context;
    @Nullable private Entity homingTarget;
    private boolean meteor;
    /** Called for each living entity struck, before the ability applies. */
    @Nullable private Consumer<LivingEntity> onHit;
    /**
     * Entities already hit by this projectile. canHit skips them, so a piercing projectile strikes
     * each entity at most once, and the set's size is what is compared with pierce.
     */
    private final Set<Entity> struck = new HashSet<>();

    public MagicProjectile(EntityType<? extends MagicProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true); // gravity is the spec's business, integrated by hand
    }

    /** The single place a projectile comes into being. */
    public static MagicProjectile launch(ServerLevel level, LivingEntity caster, AbilitySpec ability,
                                         Delivery.ProjectileSpec spec, ImpactContext context,
                                         Vec3 from, Vec3 direction, @Nullable Entity homingTarget,
                                         boolean meteor) {
        MagicProjectile projectile = new MagicProjectile(ModEntityTypes.MAGIC_PROJECTILE.get(), level);
        projectile.ability = ability;
        projectile.spec = spec;
        projectile.context = context;
        // A target is kept only when the spec can turn; with zero homing degrees steer() has
        // nothing to follow.
        projectile.homingTarget = spec.homingDegrees() > 0 ? homingTarget : null;
        projectile.meteor = meteor;
        projectile.getEntityData().set(SCHOOL, (byte) ability.lookSchool().ordinal());
        projectile.visual = AbilityPresentation.visual(caster, ability);
        if (projectile.visual != null) {
            // Which of its parts the spell offers is resolved once, here, and synced, so the
            // client and the server agree on what flies. Only parts the spell actually offers
            // and the visual asks for are kept.
            int offered = SpellEngineCompat.projectileLook(level, projectile.visual.spell());
            // Bits are 1 model, 2 particles, 4 sounds. Example: the spell offers 0b111 and the
            // visual asks for model and sounds, giving 0b101.
            int parts = (projectile.visual.model() ? offered & SpellEngineCompat.PROJECTILE_MODEL : 0)
                    | (projectile.visual.particles() ? offered & SpellEngineCompat.PROJECTILE_TRAIL : 0)
                    | (projectile.visual.sounds() ? offered & SpellEngineCompat.PROJECTILE_TRAVEL_SOUND : 0);
            projectile.getEntityData().set(LOOK_SPELL, projectile.visual.spell().toString());
            projectile.getEntityData().set(LOOK_PARTS, (byte) parts);
        }
        projectile.setPos(from);
        // A zero-length direction cannot be normalized, so the caster's look is used. The
        // threshold is on the squared length, so it applies below a length of 0.0001.
        Vec3 heading = direction.lengthSqr() < 1e-8 ? caster.getLookAngle() : direction.normalize();
        // Speed is in blocks per tick, because tick() adds this motion to the position once per
        // tick.
        projectile.setDeltaMovement(heading.scale(spec.speed()));
        ProjectileUtil.rotateTowardsMovement(projectile, 1.0F);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public MagicProjectile onHit(Consumer<LivingEntity> listener) {
        this.onHit = listener;
        return this;
    }

    @Override
    @Nullable
    public Entity getOwner() {
        // The context is set only in launch, so a copy built by the constructor alone, as on the
        // client, has no owner.
        return context == null ? null : context.caster();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SCHOOL, (byte) 0);
        builder.define(LOOK_SPELL, "");
        builder.define(LOOK_PARTS, (byte) 0);
    }

    /** The spell this projectile wears, or null if none. */
    @Nullable
    public ResourceLocation lookSpell() {
        String id = this.getEntityData().get(LOOK_SPELL);
        // An empty id means no look. tryParse can also return null for an id it cannot read.
        return id.isEmpty() ? null : ResourceLocation.tryParse(id);
    }

    /** One part of the look is offered, loaded, and allowed to be seen. */
    public boolean usesLookPart(int part) {
        return (this.getEntityData().get(LOOK_PARTS) & part) != 0
                && lookSpell() != null
                && SpellEngineCompat.isLoaded();
    }

    public MagicSchool school() {
        MagicSchool[] schools = MagicSchool.values();
        // floorMod keeps negative or too-large bytes in range. Example: byte -1 maps to the last
        // school.
        return schools[Math.floorMod(this.getEntityData().get(SCHOOL), schools.length)];
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // in-flight spells are not saved with the chunk
    }

    @Override
    public void tick() {
        super.tick();
        boolean server = !level().isClientSide();
        if (!server) {
            // A spell look with its own particles replaces the school trail.
            if (usesLookPart(SpellEngineCompat.PROJECTILE_TRAIL)) {
                SpellEngineCompat.travelParticles(this, lookSpell());
            } else {
                spawnTrail();
            }
        } else {
            // A projectile built without launch has none of these fields and is removed at once,
            // just as one that outlives its lifetime is.
            if (ability == null || spec == null || context == null || this.tickCount > spec.lifetimeTicks()) {
                discard();
                return;
            }
            if (usesLookPart(SpellEngineCompat.PROJECTILE_TRAVEL_SOUND) && level() instanceof ServerLevel serverLevel) {
                SpellEngineCompat.travelSound(serverLevel, this, lookSpell());
            }
            steer();
        }

        // On the client canHit always fails because ability and context are null there. Only the
        // server acts on a hit.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHit);
        if (hit.getType() != HitResult.Type.MISS && server) {
            if (hit instanceof EntityHitResult entityHit) {
                onEntityHit(entityHit);
            } else if (hit instanceof BlockHitResult blockHit) {
                onBlockHit(blockHit);
            }
            // Landing discards the entity, so it must not move any further this tick.
            if (isRemoved()) return;
        }

        Vec3 motion = this.getDeltaMovement();
        if (spec != null && spec.gravity() != 0) {
            // Gravity goes into the motion before the move, so this tick's step already falls.
            motion = motion.add(0, -spec.gravity(), 0);
            this.setDeltaMovement(motion);
        }
        // The position is advanced by hand, with no collision. The hit test above covers the swept
        // path.
        this.setPos(position().add(motion));
        ProjectileUtil.rotateTowardsMovement(this, 0.5F);
    }

    private void spawnTrail() {
        MagicSchool school = school();
        Vec3 motion = this.getDeltaMovement();
        for (int i = 0; i < 3; i++) {
            // Three points along last tick's path, at 0, 1/3 and 2/3 of the motion behind the
            // entity.
            double t = i / 3.0;
            double x = getX() - motion.x * t;
            double y = getY() - motion.y * t;
            double z = getZ() - motion.z * t;
            level().addParticle(school.particle(), x, y, z, 0, 0, 0);
            // The dust is jittered by up to 0.075 blocks on each axis.
            level().addParticle(school.dust(1.4F), x + (random.nextDouble() - 0.5) * 0.15,
                    y + (random.nextDouble() - 0.5) * 0.15, z + (random.nextDouble() - 0.5) * 0.15, 0, 0, 0);
        }
    }

    /** Rotate the heading toward the target by at most the delivery's degrees per tick. */
    private void steer() {
        Entity target = homingTarget;
        if (target == null || !target.isAlive() || spec == null
                || this.tickCount < spec.homingDelay()
                || (spec.homingEnd() > 0 && this.tickCount >= spec.homingEnd())) {
            return;
        }
        Vec3 velocity = this.getDeltaMovement();
        double speed = velocity.length();
        // A stalled projectile has no heading to rotate.
        if (speed < 1e-6) return;
        Vec3 current = velocity.scale(1.0 / speed);
        Vec3 wanted = target.getBoundingBox().getCenter().subtract(position()).normalize();
        // Rounding can push the dot product of two unit vectors just past ±1, and acos would then
        // return NaN.
        double angle = Math.acos(Mth.clamp(current.dot(wanted), -1.0, 1.0));
        double max = Math.toRadians(spec.homingDegrees());
        Vec3 next;
        // Snap to the target when it is within one tick's turn. A near-zero angle would also
        // divide by a sine near zero below.
        if (angle <= max || angle < 1e-6) {
            next = wanted;
        } else {
            // Spherical interpolation by the fraction max/angle. Example: target 90° off with 10°
            // allowed gives t = 1/9, a 10° turn. The speed is kept.
            double t = max / angle;
            double sin = Math.sin(angle);
            next = current.scale(Math.sin((1 - t) * angle) / sin)
                    .add(wanted.scale(Math.sin(t * angle) / sin));
        }
        this.setDeltaMovement(next.normalize().scale(speed));
        // Marks the velocity change so it is sent to clients.
        this.hurtMarked = true;
    }

    private boolean canHit(Entity entity) {
        if (!(entity instanceof LivingEntity) || !entity.isAlive() || entity.isSpectator()
                || entity == getOwner() || struck.contains(entity)) {
            return false;
        }
        return ability != null && context != null
                && AbilityExecutor.reaches(ability, context.caster(), entity);
    }

    private void onEntityHit(EntityHitResult hit) {
        if (!(level() instanceof ServerLevel level) || ability == null || spec == null
                || context == null || !(hit.getEntity() instanceof LivingEntity target)) {
            return;
        }
        // Added before the shield check, so a blocked hit also counts toward pierce.
        struck.add(target);
        ImpactContext impactContext = context.withOrigin(position()).withDirect(this);
        if (blockedByShield(target, impactContext)) {
            // Harmful spells meeting a raised shield end here.
            land(level, target);
            return;
        }
        if (onHit != null) onHit.accept(target);
        // The entity it struck is the spell's target.
        AbilityExecutor.applyAll(ability, impactContext, target);
        // Example: pierce 0 lands on the first hit; pierce 2 passes through two entities and lands
        // on the third.
        if (struck.size() > spec.pierce()) {
            land(level, target);
        } else {
            AbilityPresentation.impact(level, context.caster(), ability,
                    visual, target, position(), 0.0f);
        }
    }

    /**
     * Whether a shield deflects this. Harmful only. The blocked hit is dealt to the target as
     * the ability's expected damage, so the shield reacts as it would to any blocked blow.
     */
    private boolean blockedByShield(LivingEntity target, ImpactContext impactContext) {
        if (ability == null || ability.intent() != AbilitySpec.Intent.HARMFUL || !target.isBlocking()) {
            return false;
        }
        Holder<DamageType> type = level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(MagicSchool.SPELL_PROJECTILE_DAMAGE);
        DamageSource source = new DamageSource(type, this, impactContext.caster());
        // Vanilla decides whether the raised shield faces this source, with the projectile as the
        // direct entity.
        if (!target.isDamageSourceBlocked(source)) {
            return false;
        }
        double expected = 0;
        boolean bypass = false;
        for (Impact impact : ability.impacts()) {
            if (impact instanceof Impact.Damage damage) {
                expected += damage.expected(impactContext);
                bypass |= damage.bypassIframes();
            }
        }
        // The target's invulnerability timer is cleared, so the blocked blow registers even right
        // after another hit.
        if (bypass) target.invulnerableTime = 0; // damage that bypasses invulnerability frames does so on shields too
        // At least 0.1, so the shield still reacts when the expected damage is zero or negative.
        target.hurt(source, (float) Math.max(expected, 0.1));
        return true;
    }

    private void onBlockHit(BlockHitResult hit) {
        if (!(level() instanceof ServerLevel level)) return;
        // Land a hair off the face, not inside it.
        Vec3 pull = this.getDeltaMovement().lengthSqr() > 1e-6
                ? this.getDeltaMovement().normalize().scale(0.2) : Vec3.ZERO;
        this.setPos(hit.getLocation().subtract(pull));
        land(level, null);
    }

    /** End of flight: impact visuals, burst, and removal. */
    private void land(ServerLevel level, @Nullable Entity alreadyStruck) {
        if (ability != null && spec != null && context != null) {
            // The burst's extent sizes the impact visual. It is 0 when there is no burst.
            float burstRadius = spec.burst() == null ? 0.0f : (float) spec.burst().shape().extent();
            AbilityPresentation.impact(level, context.caster(), ability,
                    visual, alreadyStruck, position(), burstRadius);
            if (spec.burst() != null) {
                AbilityExecutor.applyArea(level, ability, context.withDirect(this), spec.burst(),
                        position(), CastTarget.yawOf(getDeltaMovement()),
                        alreadyStruck);
            }
        }
        // Discards even when the fields are missing, so a malformed projectile still ends.
        discard();
    }

    public boolean isMeteor() {
        return meteor;
    }

    /**
     * Nothing is stored, since shouldBeSaved returns false.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
