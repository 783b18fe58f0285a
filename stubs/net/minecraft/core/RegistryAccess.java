// Stand-in for Minecraft 1.20.1's RegistryAccess (not the game): the world's registries by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;

public class RegistryAccess {
    /** What the stand-in world uses: a structure registry with a few entries. */
    public static final RegistryAccess DEFAULT = new RegistryAccess();

    static {
        Registry<Structure> structures = new Registry<>();
        for (String id : new String[] {"village_plains", "desert_pyramid", "mineshaft", "stronghold"})
            structures.register("minecraft:" + id, new Structure());
        DEFAULT.put(Registries.f_256944_, structures);
    }

    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> void put(ResourceKey<Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<Registry<T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}
