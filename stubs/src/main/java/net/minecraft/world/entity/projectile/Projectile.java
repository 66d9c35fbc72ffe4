// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.Projectile.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements TraceableEntity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        if (owner != null) {
            this.ownerUUID = owner.getUUID();
            this.cachedOwner = owner;
        } else {
            this.ownerUUID = null;
            this.cachedOwner = null;
        }
    }

    @Nullable
    @Override
    public Entity getOwner() {
        if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) {
            return this.cachedOwner;
        }
        if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.getEntity(this.ownerUUID);
            return this.cachedOwner;
        }
        return null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID("Owner", this.ownerUUID);
        }
        if (this.leftOwner) {
            tag.putBoolean("LeftOwner", true);
        }
        tag.putBoolean("HasBeenShot", this.hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.cachedOwner = null;
        }
        this.leftOwner = tag.getBoolean("LeftOwner");
        this.hasBeenShot = tag.getBoolean("HasBeenShot");
    }

    @Override
    public void tick() {
        // The game's tick also emits a projectile-shoot game event with the owner here, while this
        // stub only sets the flag.
        if (!this.hasBeenShot) {
            this.hasBeenShot = true;
        }
        if (!this.leftOwner) {
            this.leftOwner = this.checkLeftOwner();
        }
        super.tick();
    }

    /**
     * The game's check scans the swept box for pickable, non-spectator entities and keeps the
     * owner flag while any shares the owner's root vehicle; this stub tests only the owner's own
     * box.
     */
    private boolean checkLeftOwner() {
        Entity owner = this.getOwner();
        if (owner != null) {
            Vec3 motion = this.getDeltaMovement();
            AABB area = this.getBoundingBox().expandTowards(motion.x, motion.y, motion.z).inflate(1.0);
            return !(owner.isPickable() && area.intersects(owner.getBoundingBox()));
        }
        return true;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 movement = this.getMovementToShoot(x, y, z, velocity, inaccuracy);
        this.setDeltaMovement(movement);
        this.hasImpulse = true;
        double horizontal = Math.sqrt(movement.horizontalDistanceSqr());
        this.setYRot((float) (Math.atan2(movement.x, movement.z) * 180.0F / (float) Math.PI));
        this.setXRot((float) (Math.atan2(movement.y, horizontal) * 180.0F / (float) Math.PI));
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    public void shootFromRotation(Entity shooter, float x, float y, float z, float velocity, float inaccuracy) {
        float degToRad = (float) (Math.PI / 180.0);
        float dx = -Mth.sin(y * degToRad) * Mth.cos(x * degToRad);
        float dy = -Mth.sin((x + z) * degToRad);
        float dz = Mth.cos(y * degToRad) * Mth.cos(x * degToRad);
        this.shoot(dx, dy, dz, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        this.setDeltaMovement(this.getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    public Vec3 getMovementToShoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * (double) inaccuracy;
        return new Vec3(x, y, z).normalize()
                .add(triangle(spread), triangle(spread), triangle(spread))
                .scale((double) velocity);
    }

    private double triangle(double deviation) {
        return deviation * (this.random.nextDouble() - this.random.nextDouble());
    }

    /**
     * The game's onHit also sends a projectile-land game event after the hit, while this stub only
     * dispatches.
     */
    protected void onHit(HitResult result) {
        HitResult.Type type = result.getType();
        if (type == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (type == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    /**
     * Empty in this stub, while the game's lets the struck block state react through its
     * projectile-hit handling.
     */
    protected void onHitBlock(BlockHitResult result) {
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.isAlive() || !target.isPickable() || target.isSpectator()) {
            return false;
        }
        Entity owner = this.getOwner();
        // The game rejects any passenger of the owner's vehicle until the projectile has left it,
        // while here only the owner itself is rejected.
        return owner == null || this.leftOwner || target != owner;
    }

    protected void updateRotation() {
        Vec3 motion = this.getDeltaMovement();
        double horizontal = Math.sqrt(motion.horizontalDistanceSqr());
        this.setXRot(lerpRotation(this.xRotO, (float) (Math.atan2(motion.y, horizontal) * 180.0F / (float) Math.PI)));
        this.setYRot(lerpRotation(this.yRotO, (float) (Math.atan2(motion.x, motion.z) * 180.0F / (float) Math.PI)));
    }

    protected static float lerpRotation(float current, float target) {
        while (target - current < -180.0F) {
            current -= 360.0F;
        }
        while (target - current >= 180.0F) {
            current += 360.0F;
        }
        return Mth.lerp(0.2F, current, target);
    }

    @Override
    public boolean isAttackable() {
        return false;
    }
}
