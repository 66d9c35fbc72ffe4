// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.AbstractArrow (no pickup, piercing or crits).
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public abstract class AbstractArrow extends Projectile {
    private static final int DESPAWN_TICKS_IN_GROUND = 1200;
    private double baseDamage = 2.0;
    private boolean critArrow;
    protected boolean inGround;
    protected int inGroundTime;
    private int life;
    private ItemStack pickupItemStack = this.getDefaultPickupItem();
    @Nullable
    private ItemStack firedFromWeapon = null;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.setPos(x, y, z);
        if (firedFromWeapon != null) {
            this.firedFromWeapon = firedFromWeapon.copy();
        }
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1F, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        this.setOwner(owner);
    }

    protected abstract ItemStack getDefaultPickupItem();

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public double getBaseDamage() {
        return this.baseDamage;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    public boolean isCritArrow() {
        return this.critArrow;
    }

    public void setBaseDamageFromMob(float velocity) {
        double mode = (double) this.level().getDifficulty().getId() * 0.11;
        this.setBaseDamage((double) (velocity * 2.0F) + mode + 0.57425 * (this.random.nextDouble() - this.random.nextDouble()));
    }

    @Nullable
    public ItemStack getWeaponItem() {
        return this.firedFromWeapon;
    }

    public ItemStack getPickupItemStackOrigin() {
        return this.pickupItemStack;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        // The game drops a grounded arrow back into flight once the block it stuck in is gone;
        // here it stays in place until it despawns.
        if (this.inGround) {
            this.inGroundTime++;
            if (!this.level().isClientSide() && ++this.life >= DESPAWN_TICKS_IN_GROUND) {
                this.discard();
            }
            return;
        }
        this.inGroundTime = 0;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            this.onHit(hit);
            this.hasImpulse = true;
        }
        if (this.isRemoved() || this.inGround) {
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        this.updateRotation();
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        float drag = this.isInLiquid() ? 0.6F : 0.99F;
        this.setDeltaMovement(motion.scale((double) drag));
        this.applyGravity();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        double speed = this.getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * this.baseDamage, 0.0, (double) Integer.MAX_VALUE));
        if (this.isCritArrow()) {
            long bonus = (long) this.random.nextInt(damage / 2 + 2);
            damage = (int) Math.min(bonus + (long) damage, Integer.MAX_VALUE);
        }
        Entity owner = this.getOwner();
        DamageSource source = this.damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity livingOwner) {
            livingOwner.setLastHurtMob(target);
        }
        if (target.hurt(source, (float) damage)) {
            if (target instanceof LivingEntity living) {
                // The game pushes the target here only by the weapon's knockback enchantment; this
                // stub gives every damaged living target a push of 0.6 horizontally and 0.1 up.
                Vec3 push = this.getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(0.6);
                if (push.lengthSqr() > 0.0) {
                    living.push(push.x, 0.1, push.z);
                }
            }
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
            this.setYRot(this.getYRot() + 180.0F);
            this.yRotO += 180.0F;
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 location = result.getLocation();
        this.setPos(location.x, location.y, location.z);
        this.setDeltaMovement(Vec3.ZERO);
        // The game also clears the crit flag here and pulls the arrow back 0.05 along its path so
        // that it rests just outside the block; this stub keeps the flag and leaves the arrow
        // exactly at the hit point.
        this.inGround = true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) this.life);
        tag.putBoolean("inGround", this.inGround);
        tag.putDouble("damage", this.baseDamage);
        tag.putBoolean("crit", this.critArrow);
        tag.put("item", this.pickupItemStack.save(this.registryAccess()));
        if (this.firedFromWeapon != null) {
            tag.put("weapon", this.firedFromWeapon.save(this.registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.life = tag.getShort("life");
        this.inGround = tag.getBoolean("inGround");
        this.critArrow = tag.getBoolean("crit");
        if (tag.contains("damage", Tag.TAG_ANY_NUMERIC)) {
            this.baseDamage = tag.getDouble("damage");
        }
        if (tag.contains("item", Tag.TAG_COMPOUND)) {
            ItemStack stack = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("item"));
            this.pickupItemStack = stack.isEmpty() ? this.getDefaultPickupItem() : stack;
        }
        this.firedFromWeapon = tag.contains("weapon", Tag.TAG_COMPOUND)
                ? ItemStack.parseOptional(this.registryAccess(), tag.getCompound("weapon")) : null;
    }
}
