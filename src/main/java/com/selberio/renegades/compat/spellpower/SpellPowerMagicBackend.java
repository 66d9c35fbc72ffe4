/*
 * Implements the magic backend on top of the Spell Power API. Each school that reports itself as
 * magical is mapped by its id to a Spell Power school, and the caster's stats for that school
 * drive base power, damage rolls and the damage source. When the mapping yields null, or the stats
 * lookup throws IllegalArgumentException, each method falls back: attack damage only, the base
 * value returned unrolled, or the vanilla backend's damage source. The backend holds no state and
 * is shared as one instance.
 */
package com.selberio.renegades.compat.spellpower;

import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.magic.MagicBackend;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.magic.VanillaMagicBackend;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.spell_power.api.SpellDamageSource;
import net.spell_power.api.SpellPower;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;

final class SpellPowerMagicBackend implements MagicBackend {

    static final SpellPowerMagicBackend INSTANCE = new SpellPowerMagicBackend();

    private SpellPowerMagicBackend() {
    }

    @Override
    public String name() {
        return SpellPowerCompat.MOD_ID;
    }

    @Nullable
    private static SpellSchool school(MagicSchool school) {
        // Non-magical schools give null without any lookup; magical ones are looked up by the
        // string form of their spell power id.
        return school.isMagical() ? SpellSchools.getSchool(school.spellPowerId().toString()) : null;
    }

    /**
     * Null if SpellPower.getSpellPower() rejects the school for this caster
     * (it throws IllegalArgumentException, e.g. for a missing attribute).
     */
    @Nullable
    private static SpellPower.Result stats(SpellSchool school, LivingEntity caster) {
        try {
            return SpellPower.getSpellPower(school, caster);
        } catch (IllegalArgumentException missingAttribute) {
            return null;
        }
    }

    @Override
    public double basePower(LivingEntity caster, MagicSchool school) {
        // The result is attack damage plus the school's base spell power times the damage
        // multiplier: attack 6, base value 4 and multiplier 1.5 give 6 + 4 × 1.5 = 12. Without
        // stats, the result is attack damage alone.
        double attack = VanillaMagicBackend.attackDamage(caster);
        SpellSchool spellSchool = school(school);
        SpellPower.Result stats = spellSchool == null ? null : stats(spellSchool, caster);
        return stats == null ? attack
                : attack + stats.baseValue() * RenegadesConfig.DAMAGE_MULTIPLIER.get();
    }

    @Override
    public double roll(LivingEntity caster, MagicSchool school, double base, @Nullable LivingEntity target) {
        SpellSchool spellSchool = school(school);
        SpellPower.Result stats = spellSchool == null ? null : stats(spellSchool, caster);
        // Without stats, the given base comes back unchanged, so no critical roll happens.
        if (stats == null) {
            return base;
        }
        // Rebuild around the renegade's own base power: critical chance and critical
        // damage come from Spell Power.
        SpellPower.Result result = new SpellPower.Result(spellSchool, base,
                stats.criticalChance(), stats.criticalDamage());
        // With a target, its vulnerability to the school is passed into the random roll; without
        // one, only the rebuilt result's own chance and damage apply.
        return target != null
                ? result.randomValue(SpellPower.getVulnerability(target, spellSchool))
                : result.randomValue();
    }

    @Override
    public DamageSource damageSource(LivingEntity caster, MagicSchool school, @Nullable Entity direct) {
        SpellSchool spellSchool = school(school);
        // A magical school uses Spell Power's mob damage source; otherwise the vanilla backend
        // chooses, and it also receives the direct entity.
        return spellSchool != null ? SpellDamageSource.mob(spellSchool, caster)
                : VanillaMagicBackend.INSTANCE.damageSource(caster, school, direct);
    }
}
