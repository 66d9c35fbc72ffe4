// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.SpellEngineMod, its mod class: when the mod is loaded it
// registers its bleed effect and its damage taken attribute (which every living entity has: a mixin in the mod,
// the host here). Its spells are a data-pack registry (RegistryDataLoader reads them while the mod is loaded).
package net.spell_engine;

import host.StandInMods;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public class SpellEngineMod {
    public static final String ID = "spell_engine";

    public SpellEngineMod() {
        Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath(ID, "bleed"),
                new MobEffect(MobEffectCategory.HARMFUL, 0x8A0303) {
                    @Override
                    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                        entity.hurt(entity.damageSources().magic(), 1.0F);
                        return true;
                    }

                    @Override
                    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                        return duration % Math.max(1, 20 >> amplifier) == 0;
                    }
                });
        StandInMods.addLivingAttribute(Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
                ResourceLocation.fromNamespaceAndPath(ID, "damage_taken"),
                new RangedAttribute("attribute.name." + ID + ".damage_taken", 1.0, 0.0, 10.0)));
    }
}
