// Stand-in for Minecraft 1.20.1's MetadataSectionSerializer (not the game): names a pack metadata section type.
package net.minecraft.server.packs.metadata;

public interface MetadataSectionSerializer<T> {
}
