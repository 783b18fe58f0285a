package com.selvalix;

import com.selvalix.api.CustomEffect;
import com.selvalix.api.SelvaLixAPI;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.Util;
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

    /** The registered effect with this id, or null. */
    public static CustomEffect effect(String id) {
        return SelvaLixAPI.getEffects().stream().filter(e -> e.id().equals(id)).findFirst().orElse(null);
    }

    public static Path config(String relative) {
        return gameDir.resolve("config").resolve(relative);
    }

    /** One frame after the screens' eased scrolls and fades have had time to finish. */
    public static void settle(Main game) {
        Util.clockOffsetMs += 1000;
        game.tick(1);
    }

    /** Opens the settings with O and picks sidebar tab i (854x480 layout). */
    public static void openSettings(Main game, int tab) throws Exception {
        game.run("key O");
        settle(game);
        game.run("click 80 " + (82 + 27 * tab));
        settle(game);
    }
}
