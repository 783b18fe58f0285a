// Stand-in for Minecraft 1.20.1's PreparableReloadListener (not the game): told of a resource reload.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Runs this listener's reload work against the reloaded resources; the host calls it. */
    void reload(ResourceManager resources, ProfilerFiller profiler);
}
