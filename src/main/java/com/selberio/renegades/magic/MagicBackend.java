package com.selberio.renegades.magic;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Where spell damage stops being a constant: the source of spell power, rolls and damage
 * sources.
 */
public interface MagicBackend {

    /**
     * Shown in the log when the backend is chosen.
     */
    String name();

    /** The caster's power in the given school. */
    double basePower(LivingEntity caster, MagicSchool school);

    /** One impact: {@code coefficient} is the spell's, the spread is the backend's. */
    double roll(LivingEntity caster, MagicSchool school, double basePower, @Nullable LivingEntity target);

    /**
     * {@code school} is a parameter: one backend serves a spell of any school, and the
     * spell decides which it wants (see {@link com.selberio.renegades.magic.Impact.Damage#as}).
     */
    DamageSource damageSource(LivingEntity caster, MagicSchool school, @Nullable Entity direct);
}
