package com.selberio.renegades.magic;

import com.selberio.renegades.magic.entity.MagicCloud;
import com.selberio.renegades.magic.entity.MagicProjectile;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Executes an {@link AbilitySpec}: the one place delivery and impact compose.
 *
 * <p>A spell is (delivery × impact). Each delivery routes the spell to its targets, and the spec's impacts
 * are applied to whoever it reaches.
 */
public final class AbilityExecutor {
    private AbilityExecutor() {}

    /**
     * Casts {@code spec} once, now: the release presentation, then the delivery — resolving shapes apply every
     * impact on the spot. A {@link Delivery.Direct} cast declines, returning false, when there is no target
     * entity or {@link #reaches} rejects it.
     */
    public static boolean cast(ServerLevel level, LivingEntity caster, AbilitySpec spec, CastTarget target) {
        // The impact origin starts at the caster's position. Area deliveries re-anchor it to the
        // shape origin.
        ImpactContext ctx = ImpactContext.of(caster, spec.school(), caster.position(), null);
        Delivery delivery = spec.delivery();

        // This check runs before the release presentation, so a declined direct cast shows and
        // sounds nothing.
        if (delivery instanceof Delivery.Direct
                && (target.entity() == null || !reaches(spec, caster, target.entity()))) {
            return false;
        }
        AbilityPresentation.release(level, caster, spec, target);

        switch (delivery) {
            case Delivery.Direct direct -> {
                // This is non-null here, because the early check returned for a null entity.
                LivingEntity tgt = target.entity();
                applyAll(spec, ctx, tgt);
                AbilityPresentation.impact(level, caster, spec,
                        AbilityPresentation.visual(caster, spec), tgt, tgt.getBoundingBox().getCenter(), 0f);
            }
            case Delivery.Area area -> applyArea(
                    level, spec, ctx, area, anchor(caster, area.anchor(), target), target.yaw(), null);
            case Delivery.Beam beam -> {
                Vec3 eye = caster.getEyePosition();
                Vec3 dir = beamDirection(caster, target);
                // The cone test compares cosines. A 30° half angle gives cos ≈ 0.866, so only
                // entities within 30° of the direction pass.
                double cos = Math.cos(Math.toRadians(beam.halfAngle()));
                double rangeSq = beam.range() * beam.range();
                var hits = level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(eye, eye).inflate(beam.range()), e -> {
                            if (!reaches(spec, caster, e) || !caster.hasLineOfSight(e)) {
                                return false;
                            }
                            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
                            double lenSq = to.lengthSqr();
                            if (lenSq > rangeSq) {
                                return false;
                            }
                            // An entity centred at the eye has no direction to normalize, so it
                            // counts as hit.
                            return lenSq < 1E-6 || to.normalize().dot(dir) >= cos;
                        });
                for (var hit : hits) {
                    applyAll(spec, ctx, hit);
                }
            }
            case Delivery.Projectile projectileDelivery -> {
                Vec3 from = caster.getEyePosition();
                Vec3 aim = target.entity() != null
                        ? target.entity().getBoundingBox().getCenter()
                        : target.position();
                MagicProjectile.launch(level, caster, spec, projectileDelivery.spec(), ctx,
                        from, aim.subtract(from), target.entity(), false);
            }
            case Delivery.Meteor meteor -> {
                // The meteor starts height blocks above the target point and falls straight down
                // with no entity to follow.
                Vec3 from = target.position().add(0, meteor.height(), 0);
                MagicProjectile.launch(level, caster, spec, meteor.spec(), ctx,
                        from, new Vec3(0, -1, 0), null, true);
            }
            case Delivery.Cloud cloud -> MagicCloud.spawn(level, caster, spec, cloud.spec(), ctx,
                    anchor(caster, cloud.anchor(), target), target.yaw());
        }
        return true;
    }

    /** The first half of a two-phase cast: the wind-up flourish, no delivery. */
    public static void windup(ServerLevel level, LivingEntity caster, AbilitySpec spec, CastTarget target) {
        AbilityPresentation.windup(level, caster, spec, target);
    }

    /**
     * Launches a projectile spell's projectile from the caster's eyes along {@code direction}, after its
     * release presentation. Throws when {@code spec} does not deliver a projectile.
     */
    public static MagicProjectile castProjectile(ServerLevel level, LivingEntity caster, AbilitySpec spec,
                                                 CastTarget target, Vec3 direction) {
        if (!(spec.delivery() instanceof Delivery.Projectile delivery)) {
            throw new IllegalArgumentException(spec.id() + " does not deliver a projectile");
        }
        AbilityPresentation.release(level, caster, spec, target);
        // The release presentation runs before launch, matching cast.
        ImpactContext ctx = ImpactContext.of(caster, spec.school(), caster.position(), null);
        return MagicProjectile.launch(level, caster, spec, delivery.spec(), ctx,
                caster.getEyePosition(), direction, target.entity(), false);
    }

    /**
     * Whether {@code entity} is an eligible target for {@code spec}: allies for a helpful spell, enemies for a
     * harmful one.
     */
    public static boolean reaches(AbilitySpec spec, LivingEntity caster, Entity entity) {
        return spec.intent() == AbilitySpec.Intent.HELPFUL
                ? Relations.canHelp(caster, entity) : Relations.canHarm(caster, entity);
    }

    public static void applyAll(AbilitySpec spec, ImpactContext ctx, LivingEntity target) {
        for (Impact impact : spec.impacts()) {
            impact.apply(ctx, target);
        }
    }

    /**
     * Applies the spec's impacts to every reachable victim in the shape and, when the spec carries ally
     * impacts, those to every ally in the shape too, then runs the presentation for the victims. Returns the
     * victims.
     */
    public static List<LivingEntity> applyArea(ServerLevel level, AbilitySpec spec, ImpactContext ctx,
                                               Delivery.Area area, Vec3 origin, float yaw, @Nullable Entity skip) {
        // skip leaves out one entity from the victims, and only from the victims.
        List<LivingEntity> victims = AbilityTargets.within(level, area.shape(), origin, yaw, area.height(),
                e -> e != skip && reaches(spec, ctx.caster(), e));
        // Impacts in the shape see its origin, not the caster's position.
        ImpactContext at = ctx.withOrigin(origin);
        for (LivingEntity victim : victims) {
            applyAll(spec, at, victim);
        }
        if (!spec.allyImpacts().isEmpty()) {
            LivingEntity caster = ctx.caster();
            // This scan is separate from the victims and excludes the caster. A helpful spec's
            // victims are allies too, so such an ally receives both impacts and allyImpacts.
            var allies = AbilityTargets.within(level, area.shape(), origin, yaw, area.height(),
                    e -> e != caster && Relations.canHelp(caster, e));
            for (LivingEntity ally : allies) {
                for (Impact impact : spec.allyImpacts()) {
                    impact.apply(at, ally);
                }
            }
        }
        // Presentation runs after all impacts, and covers the victims only, never the allies.
        AbilityPresentation.areaHit(level, ctx.caster(), spec, area, origin, victims);
        return victims;
    }

    /** The beam's firing direction: straight at the target, else the look vector when the aim is degenerate. */
    public static Vec3 beamDirection(LivingEntity caster, CastTarget target) {
        Vec3 eye = caster.getEyePosition();
        Vec3 aim = target.entity() != null
                ? target.entity().getBoundingBox().getCenter()
                : target.position();
        Vec3 dir = aim.subtract(eye);
        // A squared length below 1e-6 means the aim is about 0.001 blocks from the eye, too close
        // to normalize.
        return dir.lengthSqr() < 1e-6 ? caster.getLookAngle() : dir.normalize();
    }

    static Vec3 anchor(LivingEntity caster, Delivery.Anchor anchor, CastTarget target) {
        // Any anchor other than CASTER resolves to the target position.
        return anchor == Delivery.Anchor.CASTER ? caster.position() : target.position();
    }
}
