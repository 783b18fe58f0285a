// Stand-in for Minecraft 1.20.1's ReloadableResourceManager (not the game): the client's resources,
// served from assets/<namespace>/<path> on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

/**
 * Reads files straight from assets/ on the class path as one pack named classpath, unlike the
 * game's manager, which loads resource packs and runs reload listeners.
 */
public class ReloadableResourceManager implements ResourceManager {
    private final ClassLoader loader;
    private final PackResources pack = new ClassPathPack();
    private final Set<String> served = Collections.synchronizedSet(new TreeSet<>());

    public ReloadableResourceManager() {
        this(ReloadableResourceManager.class.getClassLoader());
    }

    public ReloadableResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    private static String path(PackType type, ResourceLocation location) {
        return type.directory() + "/" + location.m_135827_() + "/" + location.m_135815_();
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        URL url = loader.getResource(path(PackType.CLIENT_RESOURCES, location));
        if (url == null) return Optional.empty();
        served.add(location.m_135827_());
        return Optional.of(new Resource(pack, url::openStream));
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation location) {
        List<Resource> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(path(PackType.CLIENT_RESOURCES, location))))
                out.add(new Resource(pack, url::openStream));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** The namespaces under assets/ on the class path, plus those served so far. */
    @Override
    public Set<String> m_7187_() {
        // Unlike the game, which asks its loaded packs, namespaces come from folder names under
        // assets/ on the class path, plus any namespace a lookup has already found.
        Set<String> out = new TreeSet<>(served);
        for (String rel : listFiles("assets").keySet()) out.add(rel.substring(0, rel.indexOf('/') < 0 ? rel.length() : rel.indexOf('/')));
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        m_214160_(path, filter).forEach((loc, stack) -> out.put(loc, stack.get(0)));
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        for (String ns : m_7187_()) {
            pack.m_8031_(PackType.CLIENT_RESOURCES, ns, path, (loc, supplier) -> {
                if (filter.test(loc)) out.computeIfAbsent(loc, k -> new ArrayList<>()).add(new Resource(pack, supplier));
            });
        }
        return out;
    }

    @Override
    public Stream<PackResources> m_7536_() {
        return Stream.of(pack);
    }

    /** Files under a class-path folder (in directories and jars): path relative to it -> URL. */
    private Map<String, URL> listFiles(String folder) {
        Map<String, URL> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = loader.getResources(folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path dir = Path.of(root.toURI());
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator)
                            out.putIfAbsent(dir.relativize(p).toString().replace('\\', '/'), p.toUri().toURL());
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) root.openConnection();
                    String prefix = conn.getEntryName() + "/";
                    try (JarFile jar = new JarFile(conn.getJarFileURL().getFile())) {
                        for (JarEntry e : Collections.list(jar.entries()))
                            if (!e.isDirectory() && e.getName().startsWith(prefix))
                                out.putIfAbsent(e.getName().substring(prefix.length()), new URL("jar:" + conn.getJarFileURL() + "!/" + e.getName()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list class path folder " + folder, e);
        }
        return out;
    }

    /** The class path seen as one pack. */
    private final class ClassPathPack implements PackResources {
        @Override
        public IoSupplier<InputStream> m_8017_(String... segments) {
            URL url = loader.getResource(String.join("/", segments));
            return url == null ? null : url::openStream;
        }

        @Override
        public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
            URL url = loader.getResource(path(type, location));
            return url == null ? null : url::openStream;
        }

        @Override
        public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
            listFiles(type.directory() + "/" + namespace + "/" + path).forEach((rel, url) -> {
                ResourceLocation loc = ResourceLocation.m_135820_(namespace + ":" + path + "/" + rel);
                if (loc != null) output.accept(loc, url::openStream);
            });
        }

        @Override
        public Set<String> m_5698_(PackType type) {
            return m_7187_();
        }

        @Override
        public <T> T m_5550_(MetadataSectionSerializer<T> serializer) {
            // Always null here, where a real pack reads the section from its pack.mcmeta.
            return null;
        }

        @Override
        public String m_5542_() {
            return "classpath";
        }

        @Override
        public void close() {
        }
    }
}
