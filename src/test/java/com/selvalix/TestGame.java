package com.selvalix;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/** Boots the mod on the stand-in host as the start does, with the game folder in a temp directory. */
public final class TestGame {
    private TestGame() {}

    /** The game folder of the last boot. */
    public static Path gameDir;

    public static Main boot() throws Exception {
        gameDir = Files.createTempDirectory("selvalix-test");
        System.setProperty("selvalix.gameDir", gameDir.toString());
        return new Main("com.selvalix.forge.SelvaLixForge");
    }

    public static Path config(String relative) {
        return gameDir.resolve("config").resolve(relative);
    }
}
