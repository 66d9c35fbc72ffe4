package com.selberio.renegades.visual;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Which Spell Engine spell -- or, per variant, which of several spells -- gives an ability of an
 * entity type its cast look. Populated from {@code data/<ns>/renegades/caster_visuals/*.json}.
 *
 * <p>A 1-to-1 mapping looks like:
 * <pre>{@code
 * {
 *   "entity": ["iceandfire:fire_dragon"],
 *   "abilities": {
 *     "renegades:dragon_breath": "iceandfire:dragon_breath",
 *     "renegades:primary": { "spell": "iceandfire:small_fireball" }
 *   }
 * }
 * }</pre>
 *
 * <p>A mob whose attacks should look different per variant picks a spell per variant instead. A
 * variant spell overrides the one inherited from the base:
 * <pre>{@code
 * "abilities": {
 *   "renegades:dragon_breath": {
 *     "spell": "iceandfire:dragon_breath_fire",
 *     "variants": { "ice_dragon": "iceandfire:dragon_breath_ice" }
 *   }
 * }
 * }</pre>
 *
 * <p>Unknown spells are not validated at load time; {@link CasterVisuals} checks whether the spell
 * exists when it resolves a reference and falls back to the built-in look otherwise.
 *
 * <p>Each layer (model / particles / sounds) defaults to on.
 */
public record CasterVisualEntry(@Nullable Choice base, Map<String, Choice> variants) {

    /** One cast look: the spell it follows and what it still plays itself. */
    public record Choice(
            @Nullable ResourceLocation spell,
            @Nullable Boolean model,
            @Nullable Boolean particles,
            @Nullable Boolean sounds
    ) {}

    /**
     * The resolved reference to play for a caster created as {@code variant}. The variant's own spell
     * wins; without one, or for a caster without a recorded variant, the base spell applies. Layers
     * the variant set explicitly win over the base's; unset layers fall back, and everything not set
     * anywhere plays. {@code null} means no spell is configured.
     */
    @Nullable
    public VisualRef forVariant(@Nullable String variant) {
        // A variant name with no entry, like a caster without a recorded variant, falls through to
        // the base.
        var picked = variant == null ? null : variants.get(variant);
        // A variant that sets only layers still borrows the base spell. A variant spell wins even
        // when the base has none.
        var spell = picked != null && picked.spell() != null
                ? picked.spell()
                : base == null ? null : base.spell();
        // Reached only when neither the variant nor the base names a spell.
        if (spell == null) return null;
        return new VisualRef(
                spell,
                flag(picked, base, Choice::model),
                flag(picked, base, Choice::particles),
                flag(picked, base, Choice::sounds));
    }

    /**
     * Per layer, an explicit value on primary beats fallback. Example: variant model=false over
     * base model=true gives false, and a variant without model over base model=false also gives
     * false.
     */
    private static boolean flag(@Nullable Choice primary, @Nullable Choice fallback,
                                Function<Choice, Boolean> getter) {
        var value = primary == null ? null : getter.apply(primary);
        if (value == null && fallback != null) value = getter.apply(fallback);
        // A null here means no layer set it, which counts as on.
        return value == null || value;
    }
}
