// Stand-in for Forge 47's FMLJavaModLoadingContext (not Forge): one context holding the mod bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext instance;

    private final EventBus modEventBus = new EventBus();

    public static synchronized FMLJavaModLoadingContext get() {
        if (instance == null) instance = new FMLJavaModLoadingContext();
        return instance;
    }

    public EventBus getModEventBus() {
        return modEventBus;
    }
}
