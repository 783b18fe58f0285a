// Stand-in for Minecraft 1.20.1's PackResources (not the game): a pack that serves files by location.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** getRootResource: a file at the pack's root, or null. */
    IoSupplier<InputStream> m_8017_(String... segments);

    /** getResource: the file at a location, or null. */
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

    /** listResources: every file under namespace:path, handed to the output. */
    void m_8031_(PackType type, String namespace, String path, ResourceOutput output);

    /** getNamespaces */
    Set<String> m_5698_(PackType type);

    /** getMetadataSection, or null. */
    <T> T m_5550_(MetadataSectionSerializer<T> serializer) throws IOException;

    /** packId */
    String m_5542_();

    @Override
    void close();

    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
