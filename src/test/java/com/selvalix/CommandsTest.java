/*
 * Exercises the /selvalix command tree on a booted game. Replies are read from
 * game.source.messages, and tab completion comes from the client dispatcher. Commands sent through
 * the server node are checked only after a tick. The game is booted once and shared by every test,
 * so config values, presets and trigger rules carry over unless a test undoes them. reset() leaves
 * the world and restores en_us after each test.
 */
package com.selvalix;

import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.config.ConfigManager;
import com.selvalix.triggers.TriggerRule;
import com.selvalix.triggers.TriggersCommon;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4: /selvalix on the client and through the server node. */
class CommandsTest {
    /**
     * One game instance shared by all tests in the class; boot() assigns it before any test runs.
     */
    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
        // Marking the prompt as already asked keeps the texture-folder screen from opening when a
        // test joins a world.
        ConfigManager.get().textureFoldersAsked = true; // no prompt screen in the way
    }

    @AfterEach
    void reset() throws Exception {
        // Runs after every test so the next one starts outside a world and in English, since later
        // assertions compare against English reply text.
        game.run("leave");
        game.run("lang en_us");
    }

    /**
     * Clears the collected messages first so the one expected reply is at index 0. If the command
     * answered zero times or more than once, the size check fails with the command line as its
     * message.
     */
    private static String reply(String line) throws Exception {
        game.source.messages.clear();
        game.run(line);
        assertEquals(1, game.source.messages.size(), line);
        return game.source.messages.get(0);
    }

    /**
     * Parses the partial input against the client dispatcher with the test's source, waits on the
     * suggestion future and keeps only the suggestion texts. The input has no leading slash,
     * unlike the lines given to reply.
     */
    private static List<String> suggest(String partial) throws Exception {
        var d = game.clientCommands;
        return d.getCompletionSuggestions(d.parse(partial, game.source)).get().getList().stream()
                .map(Suggestion::getText).toList();
    }

    @Test
    void commandsSwitchFiltersAndApplyPresets() throws Exception {
        assertTrue(reply("/selvalix").startsWith("Commands: /selvalix on|off|toggle"));
        assertEquals("Filters: OFF", reply("/selvalix off"));
        assertFalse(ConfigManager.get().enabled);
        assertEquals("Filters: ON", reply("/selvalix toggle"));
        assertTrue(ConfigManager.get().enabled);
        assertEquals("Filters: ON", reply("/selvalix on"));
        // The on command also writes the config file, so the saved JSON must show enabled true
        // straight away.
        assertTrue(Files.readString(TestGame.config("selvalix/config.json")).contains("\"enabled\": true"));

        ConfigManager.get().brightness = 1.7f;
        ConfigManager.savePreset("Warm Look");
        ConfigManager.savePreset("cold");
        // Brightness is put back to 1.0 after saving, so applying the preset later can be seen to
        // restore 1.7.
        ConfigManager.get().brightness = 1.0f;
        assertEquals(Set.of("Warm Look", "cold"), Set.copyOf(suggest("selvalix preset ")));
        // Completion matches the typed prefix without regard to case: "wa" finds "Warm Look" but
        // not "cold".
        assertEquals(List.of("Warm Look"), suggest("selvalix preset wa"));
        // The preset name may contain a space; the rest of the line after preset is taken as the
        // name.
        assertEquals("Applied preset 'Warm Look'", reply("/selvalix preset Warm Look"));
        assertEquals(1.7f, ConfigManager.get().brightness);
        assertTrue(Files.readString(TestGame.config("selvalix/config.json")).contains("\"brightness\": 1.7"));
        assertEquals("Preset not found: nope(Tab-completion lists presets)", reply("/selvalix preset nope"));
    }

    @Test
    void triggerByIdOrLabel() throws Exception {
        assertTrue(suggest("selvalix trigger ").containsAll(List.of("hurt", "jump", "always")));
        assertEquals(List.of("jump"), suggest("selvalix trigger ju"));
        assertEquals("Unknown event: bogus", reply("/selvalix trigger bogus"));
        // Outside a world a known event id is accepted by name but firing is refused with this
        // reply.
        assertEquals("Enter a world first to trigger events", reply("/selvalix trigger jump"));

        game.run("join");
        // With no rule listening, firing still happens and the reply says no enabled rule uses it.
        assertEquals("Fired event 'On Jump', but no enabled rule uses it", reply("/selvalix trigger jump"));
        TriggerRule rule = new TriggerRule();
        rule.eventId = "jump";
        TriggerRule.Act chat = new TriggerRule.Act("chat");
        chat.target = "boing";
        rule.actions.add(chat);
        TriggersCommon.rules().add(rule);
        try {
            // Clears the in-game message list so the later assertion sees only what these firings
            // add.
            game.mc.f_91065_.m_93076_().messages.clear();
            assertEquals("Fired event 'On Jump'", reply("/selvalix trigger On Jump"));
            // The same event is fired once on the client and once through the server node. After
            // the tick, the list holds a "boing" from each firing, followed by the reply forwarded
            // from the server.
            game.run("server /selvalix trigger On Jump");
            game.run("tick");
            assertEquals(List.of("boing", "boing", "Fired event 'On Jump'"), game.mc.f_91065_.m_93076_().messages);
            // Labels are matched in the current game language. After switching to zh_cn, the
            // Chinese label fires the same rule and the reply comes back in Chinese.
            game.run("lang zh_cn");
            assertEquals("已触发事件「跳跃时」", reply("/selvalix trigger 跳跃时"));
            game.run("tick");
            assertTrue(game.mc.f_91065_.m_93076_().messages.contains("boing"));
        } finally {
            // Removing the rule in finally keeps it out of the shared rule list even when an
            // assertion fails.
            TriggersCommon.rules().remove(rule);
        }
    }

    @Test
    void presetsNamedInChineseKeepTheirOwnFiles() throws Exception {
        // Two Chinese-named presets with different brightness are saved. Applying one and reading
        // 1.2 back shows the second save did not overwrite the first.
        ConfigManager.get().brightness = 1.2f;
        ConfigManager.savePreset("暖色");
        ConfigManager.get().brightness = 0.8f;
        ConfigManager.savePreset("冷色");
        assertTrue(suggest("selvalix preset ").containsAll(List.of("暖色", "冷色")));
        assertEquals("Applied preset '暖色'", reply("/selvalix preset 暖色"));
        assertEquals(1.2f, ConfigManager.get().brightness);
        // Deleted at the end so these names do not carry into other tests through the shared
        // presets folder.
        ConfigManager.deletePreset("暖色");
        ConfigManager.deletePreset("冷色");
    }

    @Test
    void serverNodeForwardsToTheClientOnTheNextTick() throws Exception {
        game.run("/selvalix on");
        game.run("join");
        var chat = game.mc.f_91065_.m_93076_().messages;
        chat.clear();
        game.run("server /selvalix off");
        // A command sent through the server node is handed to the client thread, so the config is
        // unchanged until the next tick.
        assertTrue(ConfigManager.get().enabled, "runs on the client thread, not at once");
        game.run("tick");
        assertFalse(ConfigManager.get().enabled);
        assertEquals(List.of("Filters: OFF"), chat);

        // Replies to failing server-side commands are also forwarded to the in-game list, in the
        // order they were sent.
        game.run("server /selvalix preset nope");
        game.run("server /selvalix trigger bogus");
        game.run("tick");
        assertEquals(List.of("Filters: OFF", "Preset not found: nope(Tab-completion lists presets)",
                "Unknown event: bogus"), chat);
    }
}
