// Stand-in for Minecraft 1.20.1's IntegratedServer (not the game): the single-player server's registries and levels.
package net.minecraft.client.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class IntegratedServer {
    public RegistryAccess registryAccess = RegistryAccess.DEFAULT;
    public final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    /** registryAccess */
    public RegistryAccess m_206579_() { return registryAccess; }

    /** getLevel: the server's level of that dimension, or null */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
}
