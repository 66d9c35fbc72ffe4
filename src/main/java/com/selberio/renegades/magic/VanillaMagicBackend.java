package com.selberio.renegades.magic;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The default back-end: the caster's own attack damage, handed back unchanged, with every
 * magical school resolving to its own {@link MagicSchool#damageType()}.
 */
public final class VanillaMagicBackend implements MagicBackend {

    public static final VanillaMagicBackend INSTANCE = new VanillaMagicBackend();

    private VanillaMagicBackend() {}

    @Override
    public String name() {
        return "vanilla";
    }

    @Override
    public double basePower(LivingEntity caster, MagicSchool school) {
        // Power is just attack damage, so a caster without that attribute casts for 0 whatever the
        // school.
        return attackDamage(caster);
    }

    @Override
    public double roll(LivingEntity caster, MagicSchool school, double base, @Nullable LivingEntity target) {
        return base; // No stat system, therefore no stats to roll against.
    }

    @Override
    public DamageSource damageSource(LivingEntity caster, MagicSchool school, @Nullable Entity direct) {
        DamageSources sources = caster.damageSources();
        if (!school.isMagical()) {
            // Physical casts keep the native melee/ranged damage sources.
            return direct != null ? sources.mobProjectile(direct, caster) : sources.mobAttack(caster);
        }
        // Throws if the school's damage type is not in the level's registry.
        Holder<DamageType> type = caster.level().registryAccess()
            .registryOrThrow(Registries.DAMAGE_TYPE)
            .getHolderOrThrow(school.damageType());
        // The direct entity falls back to the caster, so the source always has one; the caster
        // stays the attributed causer.
        return new DamageSource(type, direct != null ? direct : caster, caster);
    }

    /** The caster's attack damage attribute, or 0 if it has none. */
    public static double attackDamage(LivingEntity caster) {
        AttributeInstance attribute = caster.getAttribute(Attributes.ATTACK_DAMAGE);
        return attribute == null ? 0 : attribute.getValue();
    }
}
