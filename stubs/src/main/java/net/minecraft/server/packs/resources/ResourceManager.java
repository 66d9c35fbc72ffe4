// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/** The files of all packs, by location ({@code data/<namespace>/<path>} is {@code namespace:path}). */
public interface ResourceManager {
    Set<String> getNamespaces();

    /** The file at {@code location} from the top-most pack that has it. */
    Optional<Resource> getResource(ResourceLocation location);

    /** Every pack's file at {@code location}, bottom pack first. */
    List<Resource> getResourceStack(ResourceLocation location);

    /** The top-most file of each location under the folder {@code path} that {@code filter} accepts. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** All packs' files of each location under the folder {@code path} that {@code filter} accepts. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
