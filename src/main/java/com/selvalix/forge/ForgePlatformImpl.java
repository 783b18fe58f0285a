package com.selvalix.forge;

import com.selvalix.platform.FilterPlatform;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Forge implementation of {@link FilterPlatform}: reports "Forge" and the game's config folder. */
public final class ForgePlatformImpl implements FilterPlatform {

    @Override
    public String getPlatformName() {
        return "Forge";
    }

    /** Resolved on every call, so it follows the game directory Forge reports at that moment. */
    @Override
    public Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }
}
