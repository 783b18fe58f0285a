/*
 * Keeps generated shader program files in memory as UTF-8 bytes keyed by resource location and
 * serves them through the ResourceProvider lookup. StudioCommon fills it on each rescan and clears
 * it before the next one. Each served Resource is tied to a stub pack that supplies no files of
 * its own.
 */
package com.selvalix.studio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * 内存中的虚拟着色器资源：按 ResourceLocation 提供 Studio 生成的程序文件。
 */
public class VirtualShaderResources implements ResourceProvider {

    /**
     * A concurrent map, so lookups need no lock while a rescan clears and refills it.
     */
    private final Map<ResourceLocation, byte[]> files = new ConcurrentHashMap<>();

    public void put(ResourceLocation location, String content) {
        files.put(location, content.getBytes(StandardCharsets.UTF_8));
    }

    public void clear() {
        files.clear();
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        // An absent location gives an empty Optional; each open builds a fresh stream over the
        // same bytes, so a resource can be read more than once.
        byte[] data = files.get(location);
        if (data == null) return Optional.empty();
        return Optional.of(new Resource(StubPack.INSTANCE, () -> new ByteArrayInputStream(data)));
    }

    /**
     * 空实现的资源包，命名空间取自模组 id。
     */
    private static final class StubPack implements PackResources {

        private static final StubPack INSTANCE = new StubPack();

        @Override
        public IoSupplier<InputStream> m_8017_(String... segments) {
            return null;
        }

        @Override
        public IoSupplier<InputStream> m_214146_(PackType packType, ResourceLocation location) {
            return null;
        }

        @Override
        public void m_8031_(PackType packType, String namespace, String path, ResourceOutput output) {
        }

        @Override
        public Set<String> m_5698_(PackType packType) {
            // Reports only the mod id as namespace, matching the locations StudioCommon generates.
            return Set.of(StudioCommon.MOD_ID);
        }

        @Override
        public <T> T m_5550_(MetadataSectionSerializer<T> serializer) {
            return null;
        }

        @Override
        public String m_5542_() {
            return StudioCommon.MOD_ID + "_virtual";
        }

        @Override
        public void close() {
        }
    }
}
