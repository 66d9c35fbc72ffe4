package com.selberio.renegades.entity;

import com.selberio.renegades.combat.AreaStrike;
import com.selberio.renegades.registry.ModEntityTypes;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A trap thrown by a Renegade. It falls under a light gravity, stops when it lands,
 * and after an arming delay explodes once anyone its owner may strike comes within
 * trigger range. It is removed when it explodes, when its owner is gone, or when its
 * lifetime runs out, and it is never saved.
 */
public class ArcherTrap extends Entity implements GeoEntity {

    /** Ticks before the trap is live. */
    public static final int ARM_TICKS = 40;
    /** Ticks the trap stays before it is removed unsprung. */
    public static final int LIFETIME_TICKS = 160;
    /** How close a victim must come to set the trap off. */
    public static final double TRIGGER_RADIUS = 2.0;
    /** Blast reach, height, damage (as a multiple of the owner's attack damage) and knockback. */
    public static final double BLAST_RADIUS = 2.5;
    public static final double BLAST_HEIGHT = 3.0;
    public static final float BLAST_DAMAGE = 1.5F;
    public static final double BLAST_KNOCKBACK = 0.4;
    /** Downward acceleration per tick while airborne. */
    private static final double GRAVITY = 0.05;

    private static final RawAnimation DROP = RawAnimation.begin().thenPlayAndHold("animation.model.new");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    private @Nullable RenegadeEntity owner;

    public ArcherTrap(EntityType<? extends ArcherTrap> type, Level level) {
        super(type, level);
    }

    /**
     * Takes the owner's level and yaw. Setting yRotO too keeps the first rendered frame from
     * turning in from zero.
     */
    public ArcherTrap(RenegadeEntity owner, Vec3 at, Vec3 motion) {
        this(ModEntityTypes.ARCHER_TRAP.get(), owner.level());
        this.owner = owner;
        this.setPos(at);
        this.setDeltaMovement(motion);
        this.setYRot(owner.getYRot());
        this.yRotO = this.getYRot();
    }

    public @Nullable RenegadeEntity getOwner() { return owner; }

    public boolean isArmed() {
        // Strictly greater, so the trap goes live on tick 41. That leaves about 120 live ticks
        // before the lifetime runs out.
        return tickCount > ARM_TICKS;
    }

    @Override
    public void tick() {
        super.tick();
        // Gravity builds only while airborne, and it is applied before the move.
        if (!this.onGround()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -GRAVITY, 0.0));
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        // Stops dead on landing; air drag otherwise.
        this.setDeltaMovement(this.onGround() ? Vec3.ZERO : this.getDeltaMovement().scale(0.98));

        // Movement runs on both sides. Removal and triggering run only on the server.
        if (!(level() instanceof ServerLevel level)) return;

        // The owner exists only as a field and is never stored. A trap built through the type
        // constructor therefore has no owner and is discarded on its first server tick.
        if (owner == null || !owner.isAlive() || owner.isRemoved() || tickCount > LIFETIME_TICKS) {
            this.discard();
        } else if (isArmed() && !AreaStrike.victims(owner, position(),
                TRIGGER_RADIUS, TRIGGER_RADIUS).isEmpty()) {
            explode(level);
        }
    }

    private void explode(ServerLevel level) {
        RenegadeEntity owner = this.owner;
        // Without an owner there is no damage source.
        if (owner == null) return;

        Vec3 at = position();
        // Scales the owner's current attack damage. An attack damage of 4 gives a blast of 6.
        float damage = (float) owner.getAttributeValue(Attributes.ATTACK_DAMAGE) * BLAST_DAMAGE;
        DamageSource source = damageSources().mobProjectile(this, owner);
        for (LivingEntity victim : AreaStrike.victims(owner, at, BLAST_RADIUS, BLAST_HEIGHT)) {
            // Knockback is applied only to victims the hit actually hurt.
            if (victim.hurt(source, damage)) {
                AreaStrike.knockAway(victim, at, BLAST_KNOCKBACK);
            }
        }

        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.3, at.z,
                2, 0.5, 0.2, 0.5, 0.0);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z,
                30, 1.0, 0.3, 1.0, 0.05);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 0.7F, 1.4F);
        this.discard();
    }

    /**
     * Not saved, since the owner reference could not be restored.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean isAttackable() { return false; }
    /**
     * Cannot be damaged, so it can only end by exploding, losing its owner or timing out.
     */
    @Override public boolean hurt(DamageSource damageSource, float amount) { return false; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "drop", 3, state -> state.setAndContinue(DROP)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

}
