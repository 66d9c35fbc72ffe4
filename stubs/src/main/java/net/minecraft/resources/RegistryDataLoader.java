// Stand-in for Minecraft 1.21.1's net.minecraft.resources.RegistryDataLoader. The game's load takes the
// registries to read and a lookup of the static ones; here load reads the three data-driven registries the
// stand-ins hold (damage types, enchantments, biomes) and answers them together with the built-in ones.
// Elements are parsed into the stand-in records (only the fields they hold); effect components and effect
// types the stand-in does not compute are left out, and so are effects with requirements (no loot conditions here).
package net.minecraft.resources;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentTarget;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.item.enchantment.TargetedConditionalEffect;
import net.minecraft.world.item.enchantment.effects.AddValue;
import net.minecraft.world.item.enchantment.effects.Ignite;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.registry.SpellRegistry;
import org.slf4j.Logger;

public class RegistryDataLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    /** The effect components the stand-in computes, by their id in the enchantment_effect_component_type registry. */
    private static final Map<String, DataComponentType<?>> EFFECT_COMPONENTS = Map.of(
            "minecraft:damage", EnchantmentEffectComponents.DAMAGE,
            "minecraft:post_attack", EnchantmentEffectComponents.POST_ATTACK,
            "minecraft:equipment_drops", EnchantmentEffectComponents.EQUIPMENT_DROPS,
            "minecraft:crossbow_charge_time", EnchantmentEffectComponents.CROSSBOW_CHARGE_TIME,
            "minecraft:prevent_equipment_drop", EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP);

    /**
     * Reads {@code data/<ns>/damage_type}, {@code enchantment} and {@code worldgen/biome} from the packs into new
     * frozen registries. A file that can't be parsed is logged and left out. The built-in registries are
     * answered as they are (not frozen here).
     */
    public static RegistryAccess.Frozen load(ResourceManager resourceManager) {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(read(resourceManager, Registries.DAMAGE_TYPE, RegistryDataLoader::damageType));
        Registry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        fill(resourceManager, (WritableRegistry<Enchantment>) enchantments, json -> enchantment(json, enchantments));
        registries.add(enchantments.freeze());
        registries.add(read(resourceManager, Registries.BIOME, RegistryDataLoader::biome));
        // Spell Engine's data-pack registry (data/<ns>/spell), added by the mod while it is loaded.
        if (ModList.get().isLoaded("spell_engine")) {
            registries.add(read(resourceManager, SpellRegistry.KEY, json -> GSON.fromJson(json, Spell.class)));
        }
        return new Loaded(registries);
    }

    private static <T> Registry<T> read(ResourceManager resourceManager, ResourceKey<? extends Registry<T>> key,
            Function<JsonObject, T> parser) {
        WritableRegistry<T> registry = new MappedRegistry<>(key);
        fill(resourceManager, registry, parser);
        return registry.freeze();
    }

    private static <T> void fill(ResourceManager resourceManager, WritableRegistry<T> registry,
            Function<JsonObject, T> parser) {
        Map<ResourceLocation, JsonElement> files = new TreeMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(resourceManager, registry.key().location().getPath(), GSON, files);
        ConditionalOps<JsonElement> ops = new ConditionalOps<>(JsonOps.INSTANCE, ICondition.IContext.EMPTY);
        files.forEach((id, json) -> {
            try {
                if (ICondition.conditionsMatched(ops, json)) {
                    Registry.register(registry, ResourceKey.create(registry.key(), id),
                            parser.apply(GsonHelper.convertToJsonObject(json, id.toString())));
                }
            } catch (RuntimeException e) {
                // Logs and skips the file; the game gathers every such error and then fails the
                // whole registry load with an exception.
                LOGGER.error("Failed to parse {} from registry {}: {}", id, registry.key().location(), e.getMessage());
            }
        });
    }

    private static DamageType damageType(JsonObject json) {
        String scaling = GsonHelper.getAsString(json, "scaling");
        return new DamageType(GsonHelper.getAsString(json, "message_id"),
                Arrays.stream(DamageScaling.values()).filter(s -> s.getSerializedName().equals(scaling)).findFirst()
                        .orElseThrow(() -> new JsonParseException("Unknown damage scaling " + scaling)),
                (float) GsonHelper.getAsDouble(json, "exhaustion"));
    }

    private static Biome biome(JsonObject json) {
        return new Biome.BiomeBuilder()
                .hasPrecipitation(GsonHelper.getAsBoolean(json, "has_precipitation"))
                .temperature((float) GsonHelper.getAsDouble(json, "temperature"))
                .downfall((float) GsonHelper.getAsDouble(json, "downfall"))
                .build();
    }

    private static Enchantment enchantment(JsonObject json, Registry<Enchantment> enchantments) {
        List<EquipmentSlot> slots = new ArrayList<>();
        GsonHelper.getAsJsonArray(json, "slots").forEach(group -> slots.addAll(slotGroup(group.getAsString())));
        Enchantment.EnchantmentDefinition definition = new Enchantment.EnchantmentDefinition(
                holderSet(BuiltInRegistries.ITEM, json.get("supported_items"), true),
                Optional.ofNullable(json.get("primary_items")).map(e -> holderSet(BuiltInRegistries.ITEM, e, true)),
                GsonHelper.getAsInt(json, "weight"), GsonHelper.getAsInt(json, "max_level"),
                cost(GsonHelper.getAsJsonObject(json, "min_cost")), cost(GsonHelper.getAsJsonObject(json, "max_cost")),
                GsonHelper.getAsInt(json, "anvil_cost"), List.copyOf(slots));
        HolderSet<Enchantment> exclusiveSet = json.has("exclusive_set")
                ? holderSet(enchantments, json.get("exclusive_set"), false) : new DataSet<>(enchantments, null, List.of());
        Map<DataComponentType<?>, Object> effects = new HashMap<>();
        JsonObject effectsJson = json.has("effects") ? GsonHelper.getAsJsonObject(json, "effects") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : effectsJson.entrySet()) {
            DataComponentType<?> type = EFFECT_COMPONENTS.get(entry.getKey());
            if (type == null) {
                continue;
            }
            Object effect = type == EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP ? Unit.INSTANCE
                    : type == EnchantmentEffectComponents.POST_ATTACK ? effectList(entry.getValue(),
                            e -> targeted(e, entityEffect(GsonHelper.getAsJsonObject(e, "effect"))))
                    : type == EnchantmentEffectComponents.EQUIPMENT_DROPS
                            ? effectList(entry.getValue(), e -> targeted(e, valueEffect(e)))
                    : effectList(entry.getValue(), RegistryDataLoader::valueEffect);
            if (!(effect instanceof List<?> list && list.isEmpty())) {
                effects.put(type, effect);
            }
        }
        return new Enchantment(component(json.get("description")), definition, exclusiveSet, Map.copyOf(effects));
    }

    /** The effects of one component: a list of conditional effects, or (crossbow charge time) a single effect. */
    private static <E> List<E> effectList(JsonElement json, Function<JsonObject, E> parser) {
        List<E> effects = new ArrayList<>();
        for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : wrap(json)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("requirements")) {
                LOGGER.warn("Enchantment effect with requirements left out (no loot conditions in the stand-in): {}", object);
                continue;
            }
            E effect = parser.apply(object);
            if (effect != null) {
                effects.add(effect);
            }
        }
        return List.copyOf(effects);
    }

    private static JsonArray wrap(JsonElement single) {
        JsonArray array = new JsonArray();
        JsonObject effect = new JsonObject();
        effect.add("effect", single);
        array.add(effect);
        return array;
    }

    private static AddValue valueEffect(JsonObject conditional) {
        JsonObject effect = GsonHelper.getAsJsonObject(conditional, "effect");
        return "minecraft:add".equals(GsonHelper.getAsString(effect, "type")) ? new AddValue(value(effect.get("value"))) : null;
    }

    private static Ignite entityEffect(JsonObject effect) {
        return "minecraft:ignite".equals(GsonHelper.getAsString(effect, "type"))
                ? new Ignite(value(effect.get("duration"))) : null;
    }

    private static <E> TargetedConditionalEffect<E> targeted(JsonObject json, E effect) {
        return effect == null ? null : new TargetedConditionalEffect<>(target(json, "enchanted"), target(json, "affected"), effect);
    }

    private static EnchantmentTarget target(JsonObject json, String member) {
        return EnchantmentTarget.valueOf(GsonHelper.getAsString(json, member, "victim").toUpperCase(Locale.ROOT));
    }

    /** A level-based value: a number, or {"type": "minecraft:linear"|"minecraft:constant", ...}. */
    private static LevelBasedValue value(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return LevelBasedValue.constant(json.getAsFloat());
        }
        JsonObject object = json.getAsJsonObject();
        return switch (GsonHelper.getAsString(object, "type")) {
            case "minecraft:constant" -> LevelBasedValue.constant((float) GsonHelper.getAsDouble(object, "value"));
            case "minecraft:linear" -> LevelBasedValue.perLevel((float) GsonHelper.getAsDouble(object, "base"),
                    (float) GsonHelper.getAsDouble(object, "per_level_above_first"));
            // Only constant and linear are read: the game's other types (clamped, fraction,
            // levels_squared, lookup) throw here, and the enchantment is logged and left out.
            default -> throw new JsonParseException("Unknown level-based value type " + object.get("type"));
        };
    }

    private static Enchantment.Cost cost(JsonObject json) {
        return new Enchantment.Cost(GsonHelper.getAsInt(json, "base"), GsonHelper.getAsInt(json, "per_level_above_first"));
    }

    /** The slots of an equipment slot group name. */
    private static List<EquipmentSlot> slotGroup(String group) {
        return switch (group) {
            case "any" -> List.of(EquipmentSlot.values());
            case "hand" -> List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
            case "armor" -> List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD,
                    EquipmentSlot.BODY);
            default -> List.of(Arrays.stream(EquipmentSlot.values()).filter(slot -> slot.getName().equals(group))
                    .findFirst().orElseThrow(() -> new JsonParseException("Unknown equipment slot group " + group)));
        };
    }

    private static Component component(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return Component.literal(json.getAsString());
        }
        JsonObject object = json.getAsJsonObject();
        // Keeps only the translate key or the text: arguments, style and extra are dropped, and an
        // array throws so the enchantment is left out, while the game reads the full text
        // component.
        return object.has("translate") ? Component.translatable(GsonHelper.getAsString(object, "translate"))
                : Component.literal(GsonHelper.getAsString(object, "text", ""));
    }

    /** A "#tag", an id or a list of ids; with {@code checkIds} every id must be registered already. */
    private static <T> HolderSet<T> holderSet(Registry<T> registry, JsonElement json, boolean checkIds) {
        if (json.isJsonPrimitive() && json.getAsString().startsWith("#")) {
            return new DataSet<>(registry, TagKey.create(registry.key(), ResourceLocation.parse(json.getAsString().substring(1))),
                    List.of());
        }
        List<ResourceKey<T>> ids = new ArrayList<>();
        for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : wrapId(json)) {
            ResourceKey<T> id = ResourceKey.create(registry.key(), ResourceLocation.parse(element.getAsString()));
            if (checkIds && !registry.containsKey(id)) {
                throw new JsonParseException("Unknown element " + id.location() + " in " + registry.key().location());
            }
            ids.add(id);
        }
        return new DataSet<>(registry, null, List.copyOf(ids));
    }

    private static JsonArray wrapId(JsonElement id) {
        JsonArray array = new JsonArray();
        array.add(id);
        return array;
    }

    /**
     * A holder set read from data: a tag or a list of ids, looked up in the registry when asked, as the game's
     * named sets are bound only once tags load (and an enchantment's exclusive set may name later entries).
     */
    private record DataSet<T>(Registry<T> registry, TagKey<T> tag, List<ResourceKey<T>> ids) implements HolderSet<T> {
        private List<Holder<T>> contents() {
            List<Holder<T>> contents = new ArrayList<>();
            if (tag != null) {
                registry.getTagOrEmpty(tag).forEach(contents::add);
            } else {
                // An id that nothing registers is skipped silently; in the game an unregistered
                // reference makes registry loading fail.
                ids.forEach(id -> registry.getHolder(id).ifPresent(contents::add));
            }
            return contents;
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents().stream();
        }

        @Override
        public int size() {
            return contents().size();
        }

        @Override
        public Holder<T> get(int index) {
            return contents().get(index);
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return tag != null ? holder.is(tag) : holder.unwrapKey().filter(ids::contains).isPresent();
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.ofNullable(tag);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents().iterator();
        }

        @Override
        public String toString() {
            return tag != null ? "DataSet(#" + tag.location() + ")" : "DataSet" + ids;
        }
    }

    /** The built-in registries and the loaded ones, found by key. */
    private static class Loaded extends RegistryAccess.ImmutableRegistryAccess implements RegistryAccess.Frozen {
        Loaded(List<? extends Registry<?>> registries) {
            super(registries);
        }
    }
}
