// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ProjectileUtil.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        return getHitResult(projectile.position(), projectile, filter, motion, projectile.level(), computeMargin(projectile),
                ClipContext.Block.COLLIDER);
    }

    private static float computeMargin(Entity projectile) {
        return Math.max(0.0F, Math.min(0.3F, (float) (projectile.tickCount - 2) / 20.0F));
    }

    private static HitResult getHitResult(Vec3 start, Entity projectile, Predicate<Entity> filter, Vec3 motion, Level level,
                                          float margin, ClipContext.Block clipType) {
        Vec3 end = start.add(motion);
        HitResult hit = level.clip(new ClipContext(start, end, clipType, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) {
            end = hit.getLocation();
        }
        HitResult entityHit = getEntityHitResult(level, projectile, start, end,
                projectile.getBoundingBox().expandTowards(motion.x, motion.y, motion.z).inflate(1.0), filter, margin);
        return entityHit != null ? entityHit : hit;
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB area,
                                                     Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity candidate : level.getEntities(projectile, area, filter)) {
            Optional<Vec3> point = candidate.getBoundingBox().inflate((double) inflate).clip(start, end);
            if (point.isPresent()) {
                double distance = start.distanceToSqr(point.get());
                if (distance < best) {
                    found = candidate;
                    best = distance;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }

    public static void rotateTowardsMovement(Entity projectile, float rotationSpeed) {
        Vec3 motion = projectile.getDeltaMovement();
        if (motion.lengthSqr() != 0.0) {
            double horizontal = Math.sqrt(motion.horizontalDistanceSqr());
            projectile.setYRot((float) (Math.atan2(motion.z, motion.x) * 180.0F / (float) Math.PI) + 90.0F);
            projectile.setXRot((float) (Math.atan2(horizontal, motion.y) * 180.0F / (float) Math.PI) - 90.0F);
            while (projectile.getXRot() - projectile.xRotO < -180.0F) {
                projectile.xRotO -= 360.0F;
            }
            while (projectile.getXRot() - projectile.xRotO >= 180.0F) {
                projectile.xRotO += 360.0F;
            }
            while (projectile.getYRot() - projectile.yRotO < -180.0F) {
                projectile.yRotO -= 360.0F;
            }
            while (projectile.getYRot() - projectile.yRotO >= 180.0F) {
                projectile.yRotO += 360.0F;
            }
            projectile.setXRot(Mth.lerp(rotationSpeed, projectile.xRotO, projectile.getXRot()));
            projectile.setYRot(Mth.lerp(rotationSpeed, projectile.yRotO, projectile.getYRot()));
        }
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity shooter, Predicate<Item> weaponTest) {
        return weaponTest.test(shooter.getMainHandItem().getItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /** Plain arrows only: the ammunition is kept as the pickup item. */
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack arrow, float velocity, @Nullable ItemStack weapon) {
        // The game picks the ammunition's own ArrowItem (falling back to the plain arrow item) and
        // calls its createArrow, so tipped or spectral ammunition gives its own arrow; here the
        // ammunition item never changes the entity made.
        AbstractArrow projectile = new Arrow(shooter.level(), shooter, arrow.copyWithCount(1), weapon);
        projectile.setBaseDamageFromMob(velocity);
        return projectile;
    }
}
