// Stand-in for Spell Power (1.21.1)'s net.spell_power.SpellPowerMod, its mod class: when the mod is loaded it
// registers the schools of its data/spell_power/spell_schools.json, each with its spell power attribute, and the
// critical chance and damage attributes; every living entity has them (a mixin in the mod, the host here).
package net.spell_power;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.StandInMods;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;

public class SpellPowerMod {
    public static final String ID = "spell_power";

    public SpellPowerMod() {
        JsonObject config;
        try (Reader reader = new InputStreamReader(SpellPowerMod.class.getResourceAsStream("/data/spell_power/spell_schools.json"),
                StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Holder<Attribute> criticalChance = attribute("critical_chance", GsonHelper.getAsDouble(config, "critical_chance"), 0.0, 1.0);
        Holder<Attribute> criticalDamage = attribute("critical_damage", GsonHelper.getAsDouble(config, "critical_damage"), 1.0, 10.0);
        for (JsonElement school : GsonHelper.getAsJsonArray(config, "schools")) {
            SpellSchools.register(new SpellSchool(ResourceLocation.fromNamespaceAndPath(ID, school.getAsString()),
                    attribute(school.getAsString(), 0.0, 0.0, 2048.0), criticalChance, criticalDamage));
        }
    }

    private static Holder<Attribute> attribute(String name, double base, double min, double max) {
        Holder<Attribute> attribute = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath(ID, name),
                new RangedAttribute("attribute.name." + ID + "." + name, base, min, max));
        StandInMods.addLivingAttribute(attribute);
        return attribute;
    }
}
