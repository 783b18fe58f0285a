package com.selvalix.platform;

import java.nio.file.Path;

/** Abstracts out the differences between loaders. */
public interface FilterPlatform {
    /**
     * Each loader implementation reports its own name and config directory.
     */
    String getPlatformName();

    Path getConfigDir();
}
