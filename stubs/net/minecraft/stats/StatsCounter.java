// Stand-in for Minecraft 1.20.1's StatsCounter (not the game): stat values a test or the host can fill.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
    public final Map<Stat<?>, Integer> values = new HashMap<>();

    /** getValue: 0 when never counted */
    public int m_13015_(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }
}
