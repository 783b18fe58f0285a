// Stand-in for Forge 47's MinecraftForge (not Forge): holds the game-wide event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public final class MinecraftForge {
    /** The game (Forge) bus; EVENT_BUS.clear() empties it between runs. */
    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}
