// Stand-in for Spell Power (1.21.1)'s net.spell_power.api.SpellSchools.
package net.spell_power.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The registered schools by id. */
public final class SpellSchools {
    private static final Map<ResourceLocation, SpellSchool> SCHOOLS = new ConcurrentHashMap<>();

    private SpellSchools() {
    }

    /** Host hook: adds a school, as Spell Power does for its built-in schools. */
    public static SpellSchool register(SpellSchool school) {
        SCHOOLS.put(school.id, school);
        return school;
    }

    /** The school with the id (e.g. {@code spell_power:fire}), or null. */
    @Nullable
    public static SpellSchool getSchool(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? null : SCHOOLS.get(location);
    }
}
