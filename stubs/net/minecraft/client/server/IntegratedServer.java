// Stand-in for Minecraft 1.20.1's IntegratedServer (not the game): the single-player server's registries.
package net.minecraft.client.server;

import net.minecraft.core.RegistryAccess;

public class IntegratedServer {
    public RegistryAccess registryAccess = RegistryAccess.DEFAULT;

    /** registryAccess */
    public RegistryAccess m_206579_() { return registryAccess; }
}
