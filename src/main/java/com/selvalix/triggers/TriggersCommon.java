/*
 * Holds the process-wide rule list, the config directory and the client tick entry for the trigger
 * engine. init must run first: it sets baseDir, which rulesFile and saveRules rely on. init
 * creates the directory, initializes CustomEventManager with it, then loads rules.json. addRule,
 * removeRule and rulesChanged each rewrite the whole file after their change, while code that
 * edits the list from rules() directly must call saveRules itself. onTick runs TriggerEngine only
 * while rules exist and logs any failure instead of passing it on.
 */
package com.selvalix.triggers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 触发器运行时：持有规则集、配置目录和触发引擎 tick 入口。
 */
public final class TriggersCommon {

    public static final String MOD_ID = "selvalix_triggers";
    public static final Logger LOGGER = LoggerFactory.getLogger("SelvaLixTriggers");

    /**
     * Pretty printing keeps rules.json readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Shared static list; saveRules and loadRules are synchronized on the class.
     */
    private static final List<TriggerRule> RULES = new ArrayList<>();
    private static Path baseDir;  // selvalix-triggers 子目录（rules.json 等）

    private TriggersCommon() {}

    /**
     * 初始化触发器运行时。
     *
     * @param configDir 根配置目录，内部会在此下建 {@code selvalix-triggers} 子目录保存 rules.json 等。
     */
    public static void init(Path configDir) {
        baseDir = configDir.resolve("selvalix-triggers");
        // A failure here is only logged; saveRules calls createDirectories again before each
        // write.
        try { Files.createDirectories(baseDir); }
        catch (Exception e) { LOGGER.warn("Failed to prepare config directory", e); }

        // CustomEventManager gets the same subdirectory and is set up before the rules are read.
        CustomEventManager.init(baseDir);
        loadRules();
        LOGGER.info("SelvaLix Triggers runtime initialized, {} rule(s)", RULES.size());
    }

    /** 当前规则集（可变引用，改完调 {@link #saveRules()} 落盘）。 */
    public static List<TriggerRule> rules() { return RULES; }

    /**
     * 客户端游戏 tick 入口。没有规则时不运行引擎。
     */
    public static void onTick(Minecraft mc) {
        if (RULES.isEmpty()) return;
        try {
            // Catching Throwable keeps an error in one tick from reaching the game loop; the next
            // tick simply tries again.
            TriggerEngine.tick(mc);
        } catch (Throwable t) {
            LOGGER.warn("Trigger engine tick failed", t);
        }
    }

    /** 新增规则并落盘。 */
    public static void addRule(TriggerRule rule) {
        RULES.add(rule);
        saveRules();
    }

    /** 删除规则：若规则有活效果，先关掉再移除。 */
    public static void removeRule(TriggerRule rule) {
        // Clearing enabled before TriggerEngine.deactivateAll lets the active rule be shut off
        // before it leaves the list.
        if (rule.active) { rule.enabled = false; TriggerEngine.deactivateAll(); }
        RULES.remove(rule);
        saveRules();
    }

    /** 规则集发生变化：关闭所有活效果并落盘。 */
    public static void rulesChanged() {
        // Effects are switched off before saving, so edited rules start again from an inactive
        // state.
        TriggerEngine.deactivateAll();
        saveRules();
    }

    public static Path dir() { return baseDir; }

    // ---------------- 存盘 ----------------

    private static Path rulesFile() { return baseDir.resolve("rules.json"); }

    /** 把内存中的规则集写回 selvalix-triggers/rules.json。 */
    public static synchronized void saveRules() {
        try {
            // Recreated on every save, in case the directory was missing at init or has been
            // deleted since.
            Files.createDirectories(baseDir);
            JsonArray arr = new JsonArray();
            for (TriggerRule r : RULES) arr.add(r.toJson());
            JsonObject root = new JsonObject();
            root.add("rules", arr);
            // Overwrites rules.json with the full current list each time.
            try (Writer writer = Files.newBufferedWriter(rulesFile())) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to save trigger rules", e);
        }
    }

    private static synchronized void loadRules() {
        // Cleared first, so a missing file leaves no rules; if parsing fails partway, the rules
        // already read stay in the list.
        RULES.clear();
        if (!Files.exists(rulesFile())) return;
        try (Reader reader = Files.newBufferedReader(rulesFile())) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // An empty file parses to null, and it and a root without "rules" both give an empty
            // rule set.
            if (root == null || !root.has("rules")) return;
            for (JsonElement el : root.getAsJsonArray("rules")) {
                // A broken rule is logged with its JSON and skipped; the rest still load.
                try { RULES.add(TriggerRule.fromJson(el.getAsJsonObject())); }
                catch (Exception e) { LOGGER.warn("Skipping broken trigger rule: {}", el, e); }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to load trigger rules", e);
        }
    }
}
