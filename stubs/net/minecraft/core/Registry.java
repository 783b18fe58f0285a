// Stand-in for Minecraft 1.20.1's Registry (not the game): ids to entries, in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    /** Answered for unknown ids / entries (like "minecraft:air" for items), or null. */
    private final ResourceLocation defaultId;

    public Registry(String defaultId) {
        this.defaultId = defaultId == null ? null : new ResourceLocation(defaultId);
    }

    public Registry() {
        this(null);
    }

    public <V extends T> V register(String id, V value) {
        ResourceLocation rl = new ResourceLocation(id);
        byId.put(rl, value);
        byValue.put(value, rl);
        return value;
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        ResourceLocation rl = byValue.get(value);
        return rl != null ? rl : defaultId;
    }

    /** get */
    public T m_7745_(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
