// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.loot.RarityRegistry.
package dev.shadowsoffire.apotheosis.loot;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * The loot rarities by id, read from {@code data/<ns>/rarities/*.json} of the data packs on each reload:
 * {@code color} ("#RRGGBB"), {@code sort_index}, {@code weight} and {@code affixes}.
 */
public class RarityRegistry extends SimpleJsonResourceReloadListener {
    public static final RarityRegistry INSTANCE = new RarityRegistry();

    private final Map<ResourceLocation, LootRarity> rarities = new LinkedHashMap<>();

    private RarityRegistry() {
        super(new Gson(), "rarities");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        rarities.clear();
        files.forEach((id, json) -> {
            JsonObject object = GsonHelper.convertToJsonObject(json, id.toString());
            register(id, new LootRarity(TextColor.fromRgb(Integer.parseInt(GsonHelper.getAsString(object, "color").substring(1), 16)),
                    GsonHelper.getAsInt(object, "sort_index"), GsonHelper.getAsInt(object, "weight"),
                    GsonHelper.getAsInt(object, "affixes")));
        });
    }

    /** Host hook: adds a rarity, as Apotheosis does for each rarity file of the data packs. */
    public void register(ResourceLocation id, LootRarity rarity) {
        rarities.put(id, rarity);
    }

    @Nullable
    public LootRarity getValue(ResourceLocation id) {
        return rarities.get(id);
    }

    @Nullable
    public ResourceLocation getKey(LootRarity rarity) {
        for (Map.Entry<ResourceLocation, LootRarity> entry : rarities.entrySet()) {
            if (entry.getValue() == rarity) {
                return entry.getKey();
            }
        }
        return null;
    }

    public DynamicHolder<LootRarity> holder(ResourceLocation id) {
        return new DynamicHolder<>(id, this::getValue);
    }

    public DynamicHolder<LootRarity> emptyHolder() {
        return holder(DynamicHolder.EMPTY);
    }

    /** All rarities, lowest sort index first. */
    public static List<LootRarity> getSortedRarities() {
        return INSTANCE.rarities.values().stream().sorted(Comparator.comparingInt(LootRarity::sortIndex)).toList();
    }
}
