// Stand-in for Minecraft 1.20.1's Resource (not the game): one file of a pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.server.packs.PackResources;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    /** open: a fresh stream over the file. */
    public InputStream m_215507_() throws IOException {
        return streamSupplier.get();
    }
}
