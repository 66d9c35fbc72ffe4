/*
 * Reads every caster-visuals JSON file in id order, skips files whose NeoForge conditions fail,
 * parses each ability into a CasterVisualEntry and attaches those abilities to each entity type
 * the file lists. The finished table goes to CasterVisuals.set in a single call at the end of the
 * reload. Errors are contained at two levels: a bad ability is dropped with a warning while the
 * rest of its file still loads, and a bad file is dropped while other files still load. Spell ids
 * are only checked for syntax here.
 */
package com.selberio.renegades.visual;

import com.selberio.renegades.Renegades;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Reloads {@link CasterVisuals} from {@code data/<namespace>/renegades/caster_visuals/*.json}.
 * Spell ids are validated at resolution time instead of at load time.
 */
public class CasterVisualsLoader extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "renegades/caster_visuals";

    /**
     * Any other top-level key only logs a warning, so a misspelled key does not fail the file.
     */
    private static final Set<String> FILE_KEYS = Set.of(
            "entity", "abilities", "neoforge:conditions");
    /**
     * Checked only on the ability object itself; keys inside a variant object are not compared
     * against this set.
     */
    private static final Set<String> CHOICE_KEYS = Set.of(
            "spell", "variants", "model", "particles", "sounds");

    public CasterVisualsLoader() {
        super(new Gson(), DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        ConditionalOps<JsonElement> ops = makeConditionalOps();
        // Built fresh on every reload, so abilities from files that were removed or whose
        // conditions now fail disappear.
        Map<EntityType<?>, Map<String, CasterVisualEntry>> loaded = new LinkedHashMap<>();
        // Sorted by id, so an ability defined for a mob by two files always comes from the alphabetically last.
        for (var fileEntry : new TreeMap<>(files).entrySet()) {
            var fileId = fileEntry.getKey();
            try {
                // A failed condition drops the whole file before any key is read.
                if (!ICondition.conditionsMatched(ops, fileEntry.getValue())) {
                    Renegades.LOGGER.debug("Skipping caster visuals {}: conditions not met", fileId);
                    continue;
                }
                var json = GsonHelper.convertToJsonObject(fileEntry.getValue(), "caster visuals");
                for (var key : json.keySet()) {
                    if (!FILE_KEYS.contains(key)) {
                        Renegades.LOGGER.warn("Ignoring unknown key '{}' in caster visuals {}", key, fileId);
                    }
                }
                var abilities = new LinkedHashMap<String, CasterVisualEntry>();
                // A missing or non-object "abilities" throws, and the outer catch skips the whole
                // file; abilities are parsed once, so every listed entity type gets the same entry
                // objects.
                for (var ability : GsonHelper.getAsJsonObject(json, "abilities").entrySet()) {
                    try {
                        abilities.put(ability.getKey(), parseEntry(ability.getValue(), fileId, ability.getKey()));
                    } catch (RuntimeException e) {
                        Renegades.LOGGER.warn("Skipping ability '{}' in caster visuals {}: {}",
                                ability.getKey(), fileId, e.getMessage());
                    }
                }
                // "entity" may be a single string or an array, e.g. "entity":
                // "iceandfire:fire_dragon" becomes a one-element list.
                var casters = GsonHelper.getNonNull(json, "entity");
                var types = casters.isJsonArray()
                        ? casters.getAsJsonArray() : List.of(casters);
                for (var caster : types) {
                    // A malformed id throws to the outer catch, so types later in the list are
                    // skipped while types earlier in the list have already received the abilities.
                    var casterId = id(GsonHelper.convertToString(caster, "entity"), "entity");
                    var type = BuiltInRegistries.ENTITY_TYPE.getOptional(casterId).orElse(null);
                    if (type == null) {
                        Renegades.LOGGER.warn("Caster visuals {}: unknown entity '{}' is ignored", fileId, casterId);
                        continue;
                    }
                    // Several files may add abilities to the same mob.
                    loaded.computeIfAbsent(type, t -> new LinkedHashMap<>()).putAll(abilities);
                }
            } catch (RuntimeException e) {
                Renegades.LOGGER.warn("Skipping caster visuals file {}: {}", fileId, e.getMessage());
            }
        }
        // Called even when nothing loaded, which clears the previous visuals.
        CasterVisuals.set(loaded);
        loaded.forEach((type, entries) ->
                Renegades.LOGGER.info("Caster visuals for {}: {} abilities",
                        BuiltInRegistries.ENTITY_TYPE.getKey(type), entries.size()));
    }

    /**
     * A bare string is shorthand for that spell on all three layers. An object maps either the whole
     * ability in {@code "spell"} or, per variant, in {@code "variants"} -- and a variant may replace
     * only the spell, or the layers as well.
     */
    private static CasterVisualEntry parseEntry(JsonElement json, ResourceLocation fileId, String ability) {
        // A bare string such as "iceandfire:dragon_breath" becomes a base Choice with all layers
        // null, so forVariant plays model, particles and sounds.
        if (!json.isJsonObject()) {
            return new CasterVisualEntry(
                    new CasterVisualEntry.Choice(id(GsonHelper.convertToString(json, ability), "spell"),
                            null, null, null),
                    Map.of());
        }
        var object = json.getAsJsonObject();
        for (var key : object.keySet()) {
            if (!CHOICE_KEYS.contains(key)) {
                Renegades.LOGGER.warn("Ignoring unknown key '{}' in ability '{}' of caster visuals {}", key, ability, fileId);
            }
        }
        var variants = new LinkedHashMap<String, CasterVisualEntry.Choice>();
        if (object.has("variants")) {
            // A variant value may be a string or an object; an invalid variant throws, and the
            // caller drops the whole ability.
            for (var variant : GsonHelper.getAsJsonObject(object, "variants").entrySet()) {
                variants.put(variant.getKey(), parseChoice(variant.getValue(), variant.getKey()));
            }
        }
        // The base reads the same object; parseChoice never looks at "variants", so the base spell
        // can be null when only variants are given.
        var base = parseChoice(object, ability);
        // For example {"model": false} alone has nothing to play and is rejected for this ability
        // only.
        if (base.spell() == null && variants.isEmpty()) {
            throw new JsonParseException("needs a 'spell' or 'variants'");
        }
        return new CasterVisualEntry(base, Map.copyOf(variants));
    }

    private static CasterVisualEntry.Choice parseChoice(JsonElement json, String where) {
        if (!json.isJsonObject()) {
            return new CasterVisualEntry.Choice(id(GsonHelper.convertToString(json, where), "spell"),
                    null, null, null);
        }
        var object = json.getAsJsonObject();
        // Whether the spell exists is not checked here -- see CasterVisuals.spellExists.
        var spell = object.has("spell") ? id(GsonHelper.getAsString(object, "spell"), "spell") : null;
        return new CasterVisualEntry.Choice(spell,
                optionalBoolean(object, "model"),
                optionalBoolean(object, "particles"),
                optionalBoolean(object, "sounds"));
    }

    /** Null means "not configured", so the next layer below decides -- it is not defaulted to off. */
    @Nullable
    private static Boolean optionalBoolean(JsonObject object, String key) {
        return object.has(key) ? GsonHelper.getAsBoolean(object, key) : null;
    }

    /**
     * tryParse returns null for a malformed id; it is turned into a JsonParseException so the
     * caller's catch blocks report it with the offending value.
     */
    private static ResourceLocation id(String value, String what) {
        var id = ResourceLocation.tryParse(value);
        if (id == null) throw new JsonParseException("Invalid " + what + " id '" + value + "'");
        return id;
    }
}
