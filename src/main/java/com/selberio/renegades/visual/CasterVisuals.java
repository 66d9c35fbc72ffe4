package com.selberio.renegades.visual;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.compat.spellengine.SpellEngineCompat;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.RenegadeClasses;
import com.selberio.renegades.entity.RenegadeEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The loaded caster visuals per entity type and ability, and their resolution to a spell look.
 */
public final class CasterVisuals {
    /**
     * Swapped whole for an immutable snapshot, so readers on other threads see either the old or
     * the new visuals, never a half-built map.
     */
    private static volatile Map<EntityType<?>, Map<String, CasterVisualEntry>> entries = Map.of();

    /** Missing-spell warnings already logged, so a typo does not spam the log every cast. */
    private static final Set<String> warned = ConcurrentHashMap.newKeySet();

    private CasterVisuals() {}

    /** Replaces the loaded visuals. Called by {@link CasterVisualsLoader} after every reload. */
    static void set(Map<EntityType<?>, Map<String, CasterVisualEntry>> loaded) {
        // Inner maps are copied too, so later changes to the loader's maps cannot reach readers.
        // Map.copyOf throws on null keys or values.
        var copy = new LinkedHashMap<EntityType<?>, Map<String, CasterVisualEntry>>();
        loaded.forEach((type, abilities) -> copy.put(type, Map.copyOf(abilities)));
        entries = Map.copyOf(copy);
        // Cleared so that a spell still missing after a reload is reported again.
        warned.clear();
    }

    /** Everything the datapack defines. */
    public static Map<EntityType<?>, Map<String, CasterVisualEntry>> all() {
        return entries;
    }

    /**
     * Whether the config asks for the spell look ({@code "auto"}) and Spell Engine is loaded.
     */
    public static boolean useSpellLook() {
        // Ignores the per-class override that useSpellLook(caster) honours.
        return "auto".equals(RenegadesConfig.CASTER_VISUALS.get()) && SpellEngineCompat.isLoaded();
    }

    /**
     * Whether this caster may play the spell look: Spell Engine must be loaded, and either the config
     * is {@code "auto"} or the caster's class always uses the Spell Engine look.
     */
    public static boolean useSpellLook(LivingEntity caster) {
        // The class override bypasses the config setting but never the requirement that Spell
        // Engine is loaded.
        return SpellEngineCompat.isLoaded()
                && ("auto".equals(RenegadesConfig.CASTER_VISUALS.get())
                || RenegadeClasses.alwaysSpellEngineLook(caster.getType()));
    }

    /**
     * The spell that replaces {@code visualKey} on {@code caster}, or {@code null} when the caster keeps
     * its built-in look -- either because the datapack says nothing about it, the spell look is not
     * used or the spell does not exist.
     */
    @Nullable
    public static VisualRef resolve(LivingEntity caster, @Nullable String visualKey) {
        if (visualKey == null || !useSpellLook(caster)) return null;
        var entry = entries.getOrDefault(caster.getType(), Map.of()).get(visualKey);
        if (entry == null) return null;
        // Only renegades carry a variant, so other casters always get the base choice.
        var variant = caster instanceof RenegadeEntity renegade ? renegade.visualVariant() : null;
        var ref = entry.forVariant(variant);
        if (ref == null) return null;
        // Existence is checked on every resolution because loading never validates spell ids.
        if (!spellExists(caster.level(), ref)) return null;
        return ref;
    }

    /** Whether the referenced spell exists; warns once per missing spell. */
    private static boolean spellExists(Level level, VisualRef ref) {
        if (SpellEngineCompat.spellExists(level, ref.spell())) return true;
        // add returns false once the id is in the set, so each missing spell warns once until the
        // next reload.
        if (warned.add(ref.spell().toString())) {
            Renegades.LOGGER.warn("Caster visuals: spell {} does not exist, the built-in look is used instead", ref.spell());
        }
        return false;
    }
}
