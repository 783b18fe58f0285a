/*
 * Keeps one live FilterConfig in memory and stores it as pretty-printed JSON in config.json inside
 * a selvalix folder under the platform's config directory, with named presets as separate JSON
 * files in its presets subfolder. The load method replaces the live object with a normalized copy
 * read from disk, or with defaults if anything fails. The save and savePreset methods both write
 * the live object. The loadPreset method calls copyFrom on the existing live object instead of
 * swapping the reference. Every path is built through modConfigDir, and each preset name passes
 * through sanitize before it becomes a file name.
 */
package com.selvalix.config;

import com.selvalix.SelvaLixCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Reads/writes the SelvaLix config and presets under config/selvalix/.
 *
 * The on-disk schema is plain JSON via Gson.
 */
public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults, so get returns a usable object even before load has run.
     */
    private static FilterConfig liveConfig = new FilterConfig();

    private ConfigManager() {}

    public static Path modConfigDir() {
        // getPlatform throws IllegalStateException until SelvaLixCommon.init has run. The load
        // method catches that and falls back to defaults, but save only catches IOException, so
        // the exception passes through to its caller.
        return SelvaLixCommon.getPlatform().getConfigDir().resolve("selvalix");
    }

    public static Path texturesDir() {
        return modConfigDir().resolve("textures");
    }

    public static Path presetsDir() {
        return modConfigDir().resolve("presets");
    }

    public static FilterConfig get() {
        return liveConfig;
    }

    public static void load() {
        try {
            Files.createDirectories(texturesDir());
            Files.createDirectories(presetsDir());
            Path file = modConfigDir().resolve("config.json");
            if (Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file)) {
                    FilterConfig loaded = GSON.fromJson(r, FilterConfig.class);
                    // Gson returns null for an empty file, and in that case the current live
                    // config is kept.
                    if (loaded != null) {
                        // Normalize curve data before the loaded config goes live.
                        loaded.normalizeCurves();
                        liveConfig = loaded;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including directory creation or malformed JSON, discards the current
            // live object for fresh defaults.
            SelvaLixCommon.LOGGER.warn("Failed to load config, using defaults", e);
            liveConfig = new FilterConfig();
        }
    }

    public static void save() {
        try {
            Files.createDirectories(modConfigDir());
            Path file = modConfigDir().resolve("config.json");
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(liveConfig, w);
            }
        } catch (IOException e) {
            SelvaLixCommon.LOGGER.warn("Failed to save config", e);
        }
    }

    public static void savePreset(String name) {
        try {
            Files.createDirectories(presetsDir());
            Path file = presetsDir().resolve(sanitize(name) + ".json");
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(liveConfig, w);
            }
        } catch (IOException e) {
            SelvaLixCommon.LOGGER.warn("Failed to save preset {}", name, e);
        }
    }

    public static boolean loadPreset(String name) {
        FilterConfig preset = readPreset(name);
        if (preset != null) {
            // Preset data gets migrateLegacyOverlay in readPreset, whereas load runs
            // normalizeCurves.
            liveConfig.copyFrom(preset);
            return true;
        }
        return false;
    }

    /** Reads a saved preset without overwriting the live config (null if missing or unreadable). */
    public static FilterConfig readPreset(String name) {
        Path file = presetsDir().resolve(sanitize(name) + ".json");
        // A missing preset returns null silently, while an unreadable one is also logged.
        if (!Files.exists(file)) return null;
        try (Reader r = Files.newBufferedReader(file)) {
            FilterConfig preset = GSON.fromJson(r, FilterConfig.class);
            if (preset != null) {
                preset.migrateLegacyOverlay();
                return preset;
            }
        } catch (Exception e) {
            SelvaLixCommon.LOGGER.warn("Failed to load preset {}", name, e);
        }
        return null;
    }

    public static boolean deletePreset(String name) {
        try {
            // Returns false both when no such preset existed and when deletion failed.
            return Files.deleteIfExists(presetsDir().resolve(sanitize(name) + ".json"));
        } catch (IOException e) {
            SelvaLixCommon.LOGGER.warn("Failed to delete preset {}", name, e);
            return false;
        }
    }

    public static List<String> listPresets() {
        List<String> result = new ArrayList<>();
        // A missing presets folder throws, and the catch turns that into an empty list. Listed
        // names are file names with the .json suffix stripped, sorted, and already in sanitized
        // form.
        try (Stream<Path> stream = Files.list(presetsDir())) {
            stream.filter(p -> p.getFileName().toString().endsWith(".json"))
                  .map(p -> p.getFileName().toString().replaceFirst("\\.json$", ""))
                  .sorted()
                  .forEach(result::add);
        } catch (IOException ignored) {}
        return result;
    }

    private static String sanitize(String name) {
        // With (?U), \w matches letters and digits of any script and underscore, so "my/preset!"
        // becomes "my_preset_" and "暖色" stays as it is. Names can still collide, such as "a?b"
        // and "a_b". A name that is blank after trim becomes "preset".
        String cleaned = name.trim().replaceAll("(?U)[^\\w\\- ]", "_");
        return cleaned.isEmpty() ? "preset" : cleaned;
    }
}
