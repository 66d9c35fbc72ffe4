/*
 * Bundles everything an Impact reads from its context into one immutable record, and each
 * with-method returns a copy with a single field replaced. The of factory asks the active backend
 * for base power once, so every impact using this context passes that same value to roll instead
 * of querying the backend again.
 */
package com.selberio.renegades.magic;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Everything an {@link Impact} needs that the {@link Delivery} did not already know.
 *
 * <p>{@code scale} multiplies every rolled amount.
 */
public record ImpactContext(LivingEntity caster, MagicSchool school, Vec3 origin,
        @Nullable Entity direct, double basePower, float scale) {

    /**
     * Scale starts at 1.0, so rolled amounts are used unchanged until withScale sets another
     * factor.
     */
    public static ImpactContext of(LivingEntity caster, MagicSchool school, Vec3 origin,
            @Nullable Entity direct) {
        return new ImpactContext(caster, school, origin, direct,
                MagicBackends.basePower(caster, school), 1.0f);
    }

    public ImpactContext withOrigin(Vec3 origin) {
        return new ImpactContext(caster, school, origin, direct, basePower, scale);
    }

    public ImpactContext withDirect(@Nullable Entity direct) {
        return new ImpactContext(caster, school, origin, direct, basePower, scale);
    }

    public ImpactContext withBasePower(double basePower) {
        return new ImpactContext(caster, school, origin, direct, basePower, scale);
    }

    public ImpactContext withScale(float scale) {
        return new ImpactContext(caster, school, origin, direct, basePower, scale);
    }
}
