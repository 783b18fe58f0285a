// Stand-in for Minecraft 1.20.1's ProfilerFiller (not the game): a profiler; here it records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** A profiler that does nothing, for the host to pass. */
    ProfilerFiller f_18554_ = new ProfilerFiller() {};
}
