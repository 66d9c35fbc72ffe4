// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.api.spell.registry.SpellRegistry.
package net.spell_engine.api.spell.registry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;

/** The spells are a data-driven registry, read from the level's registry access. */
public final class SpellRegistry {
    public static final ResourceKey<Registry<Spell>> KEY = ResourceKey.createRegistryKey(
            ResourceLocation.fromNamespaceAndPath("spell_engine", "spell"));

    private SpellRegistry() {
    }

    public static Registry<Spell> from(Level level) {
        return level.registryAccess().registryOrThrow(KEY);
    }
}
