// Stand-in for Spell Power (1.21.1)'s net.spell_power.api.SpellSchool.
package net.spell_power.api;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * A school of magic: its id (also the id of its damage type), the attribute that holds an
 * entity's spell power in it, and the attributes for critical strike chance and damage.
 */
public class SpellSchool {
    public final ResourceLocation id;
    public final Holder<Attribute> attribute;
    public final Holder<Attribute> criticalChance;
    public final Holder<Attribute> criticalDamage;

    public SpellSchool(ResourceLocation id, Holder<Attribute> attribute, Holder<Attribute> criticalChance,
            Holder<Attribute> criticalDamage) {
        this.id = id;
        this.attribute = attribute;
        this.criticalChance = criticalChance;
        this.criticalDamage = criticalDamage;
    }

    @Override
    public String toString() {
        return "SpellSchool[" + id + "]";
    }
}
