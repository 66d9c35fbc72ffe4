/*
 * Reads the spawn group JSON files on each data reload, turns each valid one into a
 * SpawnGroupTemplate and hands the results to SpawnGroups.set, along with the files whose mob
 * classes are unavailable. apply goes through the files in sorted id order. For each file it
 * checks unavailableClass first, then the NeoForge load conditions, and only then parse, which
 * validates the top-level keys and delegates to parseMember and entityType. Any RuntimeException
 * drops only the file that threw it. Finally the loaded templates are grouped by leader type for
 * an info log.
 */
package com.selberio.renegades.group;

import com.selberio.renegades.Renegades;
import com.selberio.renegades.entity.RenegadeClasses;
import com.selberio.renegades.equipment.EquipmentConditions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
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
 * Lädt alle Spawn-Gruppen-Definitionen von data/&lt;namespace&gt;/renegades/spawn_groups/*.json.
 *
 * <p>Fehlerkultur: kaputte Einzeldateien werden mit einer Warnung ausgelassen - ein Fehler in
 * einer Datei invalidiert nicht die korrekten Templates der übrigen Dateien.
 */
public class SpawnGroupLoader extends SimpleJsonResourceReloadListener
{
    public static final String DIRECTORY = "renegades/spawn_groups";

    /**
     * Top-level keys accepted without complaint; any other key only logs a warning in parse and
     * does not reject the file.
     */
    private static final Set<String> FILE_KEYS = Set.of("leader", "weight", "conditions", "members", "neoforge:conditions");
    /**
     * Member keys are strict, unlike the top-level ones: any other key makes parseMember throw,
     * which drops the whole file.
     */
    private static final Set<String> MEMBER_KEYS = Set.of("entity", "min", "max");
    /**
     * Upper bound for a member's max, so one entry yields at most 16 escorts.
     */
    private static final int MAX_MEMBERS_PER_ENTRY = 16;

    public SpawnGroupLoader()
    {
        super(new Gson(), DIRECTORY);
    }

    @Override
    protected void apply(final Map<ResourceLocation, JsonElement> files, final ResourceManager resourceManager, final ProfilerFiller profiler)
    {
        // Built once per reload and shared by every file's condition check.
        final ConditionalOps<JsonElement> ops = makeConditionalOps();
        // Insertion order follows the sorted iteration below, so SpawnGroups and the log see
        // templates in id order.
        final Map<ResourceLocation, SpawnGroupTemplate> templates = new LinkedHashMap<>();
        final Map<ResourceLocation, EntityType<?>> unavailable = new LinkedHashMap<>();
        // Copying into a TreeMap sorts by id, making processing order independent of the incoming
        // map's order.
        for (final Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet())
        {
            final ResourceLocation id = file.getKey();
            // Catches JsonParseException thrown by parse and the GsonHelper calls as well as other
            // runtime failures, so one broken file never aborts the loop.
            try
            {
                // Unavailable mob classes take precedence over the condition check - such files
                // are recorded as unavailable rather than silently skipped.
                final EntityType<?> missing = unavailableClass(file.getValue());
                if (missing != null)
                {
                    Renegades.LOGGER.debug("Skipping spawn group {}: {} is not available",
                        id, BuiltInRegistries.ENTITY_TYPE.getKey(missing));
                    unavailable.put(id, missing);
                    continue;
                }
                // Files whose conditions fail end up in neither map.
                if (!ICondition.conditionsMatched(ops, file.getValue()))
                {
                    Renegades.LOGGER.debug("Skipping spawn group {}: conditions not met", id);
                    continue;
                }
                // Throws if the file's root is not a JSON object; the catch below then logs and
                // skips it.
                templates.put(id, parse(id, GsonHelper.convertToJsonObject(file.getValue(), "spawn group")));
            }
            catch (final RuntimeException e)
            {
                Renegades.LOGGER.warn("Skipping spawn group file {}: {}", id, e.getMessage());
            }
        }
        // Called after the loop even when both maps are empty, for example when every file failed.
        SpawnGroups.set(templates, unavailable);

        // Log the loaded templates per leader type.
        final Map<EntityType<?>, List<SpawnGroupTemplate>> byLeader = new LinkedHashMap<>();
        // Example: templates a and b both led by type X give one log line for X listing [a, b].
        templates.values().forEach(template -> byLeader.computeIfAbsent(template.leader(), type -> new ArrayList<>()).add(template));
        byLeader.forEach((leader, list) -> Renegades.LOGGER.info("Spawn groups for {}: {} template(s) {}",
            BuiltInRegistries.ENTITY_TYPE.getKey(leader), list.size(), list.stream().map(SpawnGroupTemplate::id).toList()));
    }

    /**
     * Die erste in der Spawn-Gruppe genannte, registrierte Mob-Klasse, die laut
     * {@link RenegadeClasses#isAvailable} nicht verfügbar ist - sonst null. Unbekannte oder
     * ungültige IDs werden hier übergangen.
     */
    @Nullable
    private static EntityType<?> unavailableClass(final JsonElement json)
    {
        // A non-object root returns null here, so it reaches the condition check and then fails in
        // parse with a logged warning.
        if (!json.isJsonObject())
        {
            return null;
        }
        final JsonObject object = json.getAsJsonObject();
        // The leader id is collected before the member ids, so when several classes are
        // unavailable the leader's type is the one reported.
        final List<String> ids = new ArrayList<>();
        if (object.has("leader") && object.get("leader").isJsonPrimitive())
        {
            ids.add(object.get("leader").getAsString());
        }
        if (object.has("members") && object.get("members").isJsonArray())
        {
            for (final JsonElement member : object.getAsJsonArray("members"))
            {
                if (member.isJsonObject() && member.getAsJsonObject().has("entity") && member.getAsJsonObject().get("entity").isJsonPrimitive())
                {
                    ids.add(member.getAsJsonObject().get("entity").getAsString());
                }
            }
        }
        for (final String value : ids)
        {
            // Malformed or unregistered ids are skipped here; if the conditions pass, entityType
            // later rejects them with an error.
            final ResourceLocation entityId = ResourceLocation.tryParse(value);
            final EntityType<?> type = entityId == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(entityId).orElse(null);
            if (type != null && !RenegadeClasses.isAvailable(type))
            {
                return type;
            }
        }
        return null;
    }

    private static SpawnGroupTemplate parse(final ResourceLocation id, final JsonObject json)
    {
        for (final String key : json.keySet())
        {
            if (!FILE_KEYS.contains(key))
            {
                // Meist ein Tippfehler in "leader", "members" usw.
                Renegades.LOGGER.warn("Ignoring unknown key '{}' in spawn group {}", key, id);
            }
        }
        final EntityType<?> leader = entityType(GsonHelper.getAsString(json, "leader"));
        // Defaults to 1 when absent.
        final int weight = GsonHelper.getAsInt(json, "weight", 1);
        if (weight <= 0)
        {
            // To disable a group, the data pack should remove the file instead.
            throw new JsonParseException("weight must be greater than 0, got " + weight);
        }
        // Without a "conditions" object the template uses EquipmentConditions.NONE.
        final EquipmentConditions conditions = json.has("conditions")
            ? EquipmentConditions.fromJson(GsonHelper.getAsJsonObject(json, "conditions"))
            : EquipmentConditions.NONE;
        final List<SpawnGroupTemplate.Member> members = new ArrayList<>();
        // "members" is optional; without it the template has an empty list and only the leader
        // spawns.
        if (json.has("members"))
        {
            for (final JsonElement element : GsonHelper.getAsJsonArray(json, "members"))
            {
                members.add(parseMember(GsonHelper.convertToJsonObject(element, "member")));
            }
        }
        // List.copyOf makes the member list unmodifiable and rejects null elements.
        return new SpawnGroupTemplate(id, leader, weight, conditions, List.copyOf(members));
    }

    private static SpawnGroupTemplate.Member parseMember(final JsonObject json)
    {
        // Typo safety: an unknown key would otherwise just be ignored, and "minimum": 3 would
        // silently spawn exactly one member.
        for (final String key : json.keySet())
        {
            if (!MEMBER_KEYS.contains(key))
            {
                throw new JsonParseException("Unknown member key '" + key + "', expected one of " + MEMBER_KEYS);
            }
        }
        final EntityType<?> entity = entityType(GsonHelper.getAsString(json, "entity"));
        // Defaults: min 1 and max equal to min. So {"entity": X} means exactly one, and {"entity":
        // X, "min": 3} means exactly three.
        final int min = GsonHelper.getAsInt(json, "min", 1);
        final int max = GsonHelper.getAsInt(json, "max", min);
        // Examples: min 0, max 16 passes; min 5, max 3 fails; min 2, max 17 fails because it
        // exceeds the limit.
        if (min < 0 || max < min || max > MAX_MEMBERS_PER_ENTRY)
        {
            throw new JsonParseException("Invalid member count min=" + min + ", max=" + max + " (0 <= min <= max <= " + MAX_MEMBERS_PER_ENTRY + ")");
        }
        return new SpawnGroupTemplate.Member(entity, min, max);
    }

    private static EntityType<?> entityType(final String value)
    {
        // tryParse returns null instead of throwing on bad syntax, so both failure cases become
        // JsonParseExceptions that the per-file catch in apply handles.
        final ResourceLocation id = ResourceLocation.tryParse(value);
        if (id == null)
        {
            throw new JsonParseException("Invalid entity id '" + value + "'");
        }
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id)
            .orElseThrow(() -> new JsonParseException("Unknown entity '" + id + "'"));
    }
}
