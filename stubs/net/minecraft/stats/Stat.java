// Stand-in for Minecraft 1.20.1's Stat (not the game): one counted thing of a stat type.
package net.minecraft.stats;

public class Stat<T> {
    public final StatType<T> type;
    public final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return type.id + ":" + value;
    }
}
