// Part of the stand-in host, not a Minecraft class: the ResourceManager of the server's data packs.
// In the game, MultiPackResourceManager reads the enabled pack folders and jars; here every
// `data/` folder on the classpath (the mod's resources, the stand-in's own) is one pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ClasspathResourceManager implements ResourceManager {
    private final List<Pack> packs;

    /** Reads the {@code root} folder ("data" for server data) of every classpath entry of {@code loader}. */
    public ClasspathResourceManager(String root, ClassLoader loader) {
        List<Pack> found = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Each pack's id is the URL string of its folder, and packs stack bottom-to-top in
                // the class loader's resource order; the game names packs by their pack id and
                // stacks them in the order of the selected pack list.
                found.add(Pack.read(url.toString(), folder(url.toURI())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't list the " + root + " packs on the classpath", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad classpath entry for " + root, e);
        }
        this.packs = List.copyOf(found);
    }

    private static Path folder(URI uri) throws IOException {
        try {
            return Path.of(uri);
        } catch (FileSystemNotFoundException e) {
            FileSystems.newFileSystem(uri, Map.of());
            return Path.of(uri);
        }
    }

    /** The ids of the packs read, bottom first. */
    public List<String> packIds() {
        return packs.stream().map(Pack::id).toList();
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        packs.forEach(pack -> pack.files().keySet().forEach(location -> namespaces.add(location.getNamespace())));
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (Pack pack : packs) {
            IoSupplier<InputStream> file = pack.files().get(location);
            if (file != null) {
                stack.add(new Resource(pack.id(), file));
            }
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        listResourceStacks(path, filter).forEach((location, stack) -> found.put(location, stack.getLast()));
        return found;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        // A trailing slash on path is accepted here, while the game's MultiPackResourceManager
        // throws IllegalArgumentException for it.
        String prefix = path.endsWith("/") ? path : path + "/";
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        for (Pack pack : packs) {
            pack.files().forEach((location, file) -> {
                if (location.getPath().startsWith(prefix) && filter.test(location)) {
                    found.computeIfAbsent(location, l -> new ArrayList<>()).add(new Resource(pack.id(), file));
                }
            });
        }
        return found;
    }

    /** One pack: the files under {@code <root>/<namespace>/}, keyed {@code namespace:path}. */
    private record Pack(String id, Map<ResourceLocation, IoSupplier<InputStream>> files) {
        static Pack read(String id, Path root) throws IOException {
            Map<ResourceLocation, IoSupplier<InputStream>> files = new TreeMap<>();
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                    String relative = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                    int slash = relative.indexOf('/');
                    if (slash <= 0) {
                        continue;
                    }
                    ResourceLocation location = ResourceLocation.tryParse(
                            relative.substring(0, slash) + ":" + relative.substring(slash + 1));
                    if (location != null) {
                        files.put(location, () -> Files.newInputStream(file));
                    }
                }
            }
            return new Pack(id, Collections.unmodifiableMap(files));
        }
    }
}
