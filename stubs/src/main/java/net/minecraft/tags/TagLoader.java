// Stand-in for Minecraft 1.21.1's net.minecraft.tags.TagLoader. The game makes one TagLoader per registry
// (TagManager drives them on reload); here the static bindAll reads and binds the tags of every registry at once.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.slf4j.Logger;

public class TagLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** One value of a tag file: an element id or (tag) a tag id; a missing optional one is skipped. */
    private record Entry(ResourceLocation id, boolean tag, boolean required) {
    }

    /** Reads {@code data/<ns>/tags/<registry path>/**.json} for every registry in the access and binds the tags. */
    public static void bindAll(ResourceManager resourceManager, RegistryAccess registryAccess) {
        registryAccess.registries().forEach(entry -> bind(resourceManager, entry.value()));
    }

    private static <T> void bind(ResourceManager resourceManager, Registry<T> registry) {
        Map<ResourceLocation, List<Entry>> files = read(resourceManager, tagsDirPath(registry.key()));
        Map<ResourceLocation, List<Holder<T>>> built = new LinkedHashMap<>();
        Set<ResourceLocation> failed = new HashSet<>();
        files.keySet().forEach(id -> build(registry, id, files, built, failed, new LinkedHashSet<>()));
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        built.forEach((id, holders) -> tags.put(TagKey.create(registry.key(), id), holders));
        registry.bindTags(tags);
    }

    /** The folder of a registry's tags, e.g. {@code tags/item}, {@code tags/worldgen/biome} (as Registries.tagsDirPath). */
    private static String tagsDirPath(ResourceKey<? extends Registry<?>> key) {
        ResourceLocation location = key.location();
        return "tags/" + (location.getNamespace().equals("minecraft") ? "" : location.getNamespace() + "/")
                + location.getPath();
    }

    /** The entries of each tag, every pack's file in turn; "replace": true drops what lower packs gave. */
    private static Map<ResourceLocation, List<Entry>> read(ResourceManager resourceManager, String directory) {
        Map<ResourceLocation, List<Entry>> tags = new LinkedHashMap<>();
        ConditionalOps<JsonElement> ops = new ConditionalOps<>(JsonOps.INSTANCE, ICondition.IContext.EMPTY);
        resourceManager.listResourceStacks(directory, location -> location.getPath().endsWith(".json"))
                .forEach((file, stack) -> {
                    String path = file.getPath();
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                            path.substring(directory.length() + 1, path.length() - ".json".length()));
                    for (Resource resource : stack) {
                        try (Reader reader = resource.openAsReader()) {
                            JsonObject json = GsonHelper.convertToJsonObject(JsonParser.parseReader(reader), id.toString());
                            if (!ICondition.conditionsMatched(ops, json)) {
                                continue;
                            }
                            List<Entry> entries = GsonHelper.getAsBoolean(json, "replace", false)
                                    ? new ArrayList<>() : tags.getOrDefault(id, new ArrayList<>());
                            // Only "values" is read, so a NeoForge "remove" list in a tag file is
                            // ignored here, unlike in NeoForge.
                            for (JsonElement value : GsonHelper.getAsJsonArray(json, "values")) {
                                entries.add(entry(value));
                            }
                            tags.put(id, entries);
                        } catch (Exception e) {
                            LOGGER.error("Couldn't read tag list {} from {} in data pack {}", id, file,
                                    resource.sourcePackId(), e);
                        }
                    }
                });
        return tags;
    }

    private static Entry entry(JsonElement value) {
        String id = value.isJsonObject() ? GsonHelper.getAsString(value.getAsJsonObject(), "id") : value.getAsString();
        boolean required = !value.isJsonObject() || GsonHelper.getAsBoolean(value.getAsJsonObject(), "required", true);
        boolean tag = id.startsWith("#");
        return new Entry(ResourceLocation.parse(tag ? id.substring(1) : id), tag, required);
    }

    /**
     * Builds one tag (after the tags it names) into {@code built}; a tag with a missing required reference, or
     * in a cycle, is logged and left out, as the game does.
     */
    private static <T> boolean build(Registry<T> registry, ResourceLocation id, Map<ResourceLocation, List<Entry>> files,
            Map<ResourceLocation, List<Holder<T>>> built, Set<ResourceLocation> failed, Set<ResourceLocation> visiting) {
        if (built.containsKey(id)) {
            return true;
        }
        if (failed.contains(id) || !files.containsKey(id) || !visiting.add(id)) {
            return false;
        }
        Set<Holder<T>> holders = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (Entry entry : files.get(id)) {
            if (entry.tag()) {
                if (build(registry, entry.id(), files, built, failed, visiting)) {
                    holders.addAll(built.get(entry.id()));
                } else if (entry.required()) {
                    missing.add("#" + entry.id());
                }
            } else {
                var holder = registry.getHolder(entry.id());
                if (holder.isPresent()) {
                    holders.add(holder.get());
                } else if (entry.required()) {
                    missing.add(entry.id().toString());
                }
            }
        }
        visiting.remove(id);
        if (!missing.isEmpty()) {
            LOGGER.error("Couldn't load tag {} as it is missing following references: {}", id, String.join(", ", missing));
            failed.add(id);
            return false;
        }
        built.put(id, List.copyOf(holders));
        return true;
    }
}
