// Stand-in for Minecraft 1.20.1's ResourceManager (not the game): resources across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager extends ResourceProvider {
    /** getNamespaces */
    Set<String> m_7187_();

    /** getResourceStack: the location in every pack that has it. */
    List<Resource> m_213829_(ResourceLocation location);

    /** listResources: the top resource of each location under path that passes the filter. */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);

    /** listResourceStacks */
    Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter);

    /** listPacks */
    Stream<PackResources> m_7536_();
}
