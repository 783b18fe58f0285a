// Stand-in for Minecraft 1.20.1's StatType (not the game): a kind of stat, one Stat per value.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    public final String id;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(String id) {
        this.id = id;
    }

    /** get: the same Stat for the same value */
    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
