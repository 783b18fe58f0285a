package com.selvalix.triggers;

import com.google.gson.JsonParser;
import com.selvalix.TestGame;
import com.selvalix.config.ConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.main.Main;

/** Boots like TestGame.boot(), but with files written into config/selvalix-triggers/ first. */
final class TriggerBoot {
    private TriggerBoot() {}

    static Main boot(Map<String, String> triggerFiles) throws Exception {
        Path dir = Files.createTempDirectory("selvalix-test");
        Path triggers = dir.resolve("config/selvalix-triggers");
        Files.createDirectories(triggers);
        for (var f : triggerFiles.entrySet()) Files.writeString(triggers.resolve(f.getKey()), f.getValue());
        TestGame.gameDir = dir;
        System.setProperty("selvalix.gameDir", dir.toString());
        Main game = new Main("com.selvalix.forge.SelvaLixForge");
        ConfigManager.get().textureFoldersAsked = true; // no folder prompt screen on join
        return game;
    }

    /** A rule as the editor writes it, from (lenient) JSON. */
    static TriggerRule rule(String json) {
        return TriggerRule.fromJson(JsonParser.parseString(json).getAsJsonObject());
    }
}
