// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener,
// with NeoForge 21.1's makeConditionalOps().
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.common.conditions.ConditionalOps;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.slf4j.Logger;

/**
 * Reads every {@code data/<namespace>/<directory>/**.json} file of the packs into a map from
 * {@code namespace:path-without-.json} to its JSON; a file that cannot be read or parsed is
 * logged and skipped, as in the game. Subclasses get the map in {@link #apply}.
 */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PATH_SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        scanDirectory(resourceManager, directory, gson, files);
        return files;
    }

    public static void scanDirectory(ResourceManager resourceManager, String directory, Gson gson,
            Map<ResourceLocation, JsonElement> output) {
        Map<ResourceLocation, Resource> found =
                resourceManager.listResources(directory, location -> location.getPath().endsWith(PATH_SUFFIX));
        for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
            ResourceLocation file = entry.getKey();
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - PATH_SUFFIX.length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    throw new JsonParseException("empty file");
                }
                if (output.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IllegalArgumentException | IOException | JsonParseException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
            }
        }
    }

    @Override
    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
            ProfilerFiller profiler);

    /** NeoForge: the ops that {@link ICondition#conditionsMatched} reads this listener's files with. */
    protected ConditionalOps<JsonElement> makeConditionalOps() {
        // The context is always ICondition.IContext.EMPTY in this stub, where NeoForge builds
        // these ops with the context the listener is given for the reload.
        return new ConditionalOps<>(JsonOps.INSTANCE, ICondition.IContext.EMPTY);
    }
}
