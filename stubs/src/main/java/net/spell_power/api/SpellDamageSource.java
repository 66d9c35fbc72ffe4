// Stand-in for Spell Power (1.21.1)'s net.spell_power.api.SpellDamageSource.
package net.spell_power.api;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class SpellDamageSource {
    private SpellDamageSource() {
    }

    /** Damage of the school's damage type (same id as the school) caused by {@code attacker}. */
    public static DamageSource mob(SpellSchool school, LivingEntity attacker) {
        Registry<DamageType> types = attacker.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        return new DamageSource(types.getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, school.id)), attacker);
    }
}
