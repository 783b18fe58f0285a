package com.selvalix;

import com.selvalix.platform.FilterPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-agnostic constants and accessors. {@link #init(FilterPlatform)} is
 * called once during client init; the platform is then readable from anywhere
 * in common code.
 */
public final class SelvaLixCommon {

    public static final String MOD_ID = "selvalix";
    public static final Logger LOGGER = LoggerFactory.getLogger("SelvaLix");

    /**
     * This is null until init runs, and getPlatform() throws instead of handing out null.
     */
    private static FilterPlatform platform;

    private SelvaLixCommon() {}

    public static void init(FilterPlatform p) {
        // A second call replaces the stored platform.
        platform = p;
        LOGGER.info("SelvaLix initialized on {}", p.getPlatformName());
    }

    public static FilterPlatform getPlatform() {
        if (platform == null) throw new IllegalStateException("SelvaLix platform not initialized");
        return platform;
    }
}
