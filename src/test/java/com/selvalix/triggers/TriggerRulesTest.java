/*
 * Runs trigger rules end to end in the test game. Player and world changes are made with game.run
 * commands, and results are checked through chat, played sounds, sent commands, FilterConfig
 * fields and studio effects. fresh() resets the config and the engine before each test and reloads
 * the two rules from rules.json. use() replaces them in memory only. Timed actions are measured in
 * ticks: the asserted counts put 0.5 s at 10 ticks, and hurt() itself counts as the first tick.
 */
package com.selvalix.triggers;

import static com.selvalix.triggers.TriggerBoot.rule;
import static com.selvalix.TestGame.effect;
import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.TestGame;
import com.selvalix.api.CustomEffect;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 15: trigger rules from rules.json, run on player and world events. */
class TriggerRulesTest {
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        // The file holds two rules. ouch runs on hurt with a health condition and has three
        // actions; the night rule holds grayscale at 0.8 while it is night.
        game = TriggerBoot.boot(Map.of("rules.json", """
                {"rules": [
                  {"name": "ouch", "event": "hurt",
                   "conditions": [{"type": "health_below", "value": 8}],
                   "actions": [{"type": "chat", "target": "ouch"},
                               {"type": "sound", "target": "minecraft:entity.player.hurt", "volume": 0.5},
                               {"type": "command", "target": "/say hurt"}]},
                  {"event": "night", "actions": [{"type": "builtin", "target": "grayscale", "value": 0.8}]}
                ]}"""));
        mc = game.mc;
    }

    /** Fresh world, config and engine state; rules reloaded from rules.json as at load. */
    @BeforeEach
    void fresh() throws Exception {
        ConfigManager.get().copyFrom(new FilterConfig());
        // Engine state is cleared before rules are reloaded, so running or pending actions from an
        // earlier test cannot act here.
        TriggerEngine.reset();
        TriggersCommon.init(TestGame.gameDir.resolve("config"));
        // Joining and ticking happen before chat and played sounds are cleared, so nothing joining
        // produces is counted.
        game.run("join");
        game.run("tick");
        chat().clear();
        mc.m_91106_().played.clear();
    }

    static List<String> chat() { return mc.f_91065_.m_93076_().messages; }

    /**
     * Replaces the rule list in memory; rules.json is not written.
     */
    static void use(String... rules) {
        TriggersCommon.rules().clear();
        for (String r : rules) TriggersCommon.rules().add(rule(r));
    }

    /**
     * Setting player.f_20916_ to 10 and ticking is how these tests make hurt rules fire. That tick
     * is also the first tick of any timed action it starts.
     */
    static void hurt() throws Exception {
        game.run("set player.f_20916_ 10");
        game.run("tick");
    }

    @Test
    void rulesFromFileRunOnPlayerAndWorldEvents() throws Exception {
        assertEquals(2, TriggersCommon.rules().size());
        // The asserted chat shows health 10 passes ouch's health_below 8 condition.
        game.run("set player.health 10");
        hurt();
        assertEquals(List.of("ouch"), chat());
        SoundInstance s = mc.m_91106_().played.get(0);
        assertEquals("minecraft:entity.player.hurt", s.getLocation().toString());
        assertEquals(0.5f, s.getVolume());
        // The command action sends the target without its leading slash.
        assertEquals(List.of("say hurt"), mc.f_91074_.f_108617_.commands);

        // dayTime 18000 makes the night rule hold; 6000 ends it, and grayscale goes back to 0.
        game.run("set level.dayTime 18000");
        game.run("tick");
        assertEquals(0.8f, ConfigManager.get().grayscale, 1e-6);
        game.run("set level.dayTime 6000");
        game.run("tick");
        assertEquals(0f, ConfigManager.get().grayscale);
    }

    @Test
    void conditionsAllAnyAndNot() throws Exception {
        // Expected outcome is a and c. a passes because its raining condition is negated. b needs
        // rain. c uses any-logic and passes on "not health_full". d needs rain or night. e is
        // disabled. Messages keep rule order.
        use("{name:'a', event:'hurt', conditions:[{type:'health_below', value:8}, {type:'raining', not:true}],"
                        + " actions:[{type:'chat', target:'a'}]}",
                "{event:'hurt', conditions:[{type:'health_below', value:8}, {type:'raining'}], actions:[{type:'chat', target:'b'}]}",
                "{event:'hurt', condLogic:'any', conditions:[{type:'raining'}, {type:'health_full', not:true}],"
                        + " actions:[{type:'chat', target:'c'}]}",
                "{event:'hurt', condLogic:'any', conditions:[{type:'raining'}, {type:'night'}], actions:[{type:'chat', target:'d'}]}",
                "{event:'hurt', enabled:false, actions:[{type:'chat', target:'e'}]}");
        game.run("set player.health 10");
        hurt();
        assertEquals(List.of("a", "c"), chat());
    }

    @Test
    void inventoryFullCountsTheMainSlots() throws Exception {
        use("{event:'hurt', conditions:[{type:'inv_full'}], actions:[{type:'chat', target:'full'}]}");
        var stone = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("stone"));
        // Fills only the 36 main slots with full stacks; inv_full must pass without armor or
        // offhand items.
        for (int i = 0; i < 36; i++) mc.f_91074_.m_150109_().items.set(i, new ItemStack(stone, 64));
        hurt();
        assertEquals(List.of("full"), chat(), "no armor and an empty offhand");
    }

    @Test
    void structuresComeFromTheIntegratedServersLevel() throws Exception {
        // Both the structure condition and the instructure event are read from the integrated
        // server's overworld level at the player's position. Each structure start's box runs from
        // -40 to 40 in x and z and from 0 to 90 in y.
        use("{event:'hurt', conditions:[{type:'structure', param:'minecraft:village_plains'}], actions:[{type:'chat', target:'in'}]}",
                "{event:'instructure', eventParam:'minecraft:mineshaft', actions:[{type:'chat', target:'while'}]}",
                "{event:'instructure', eventParam:'minecraft:village_plains', actions:[{type:'chat', target:'village'}]}");
        ServerLevel served = new ServerLevel();
        var structures = RegistryAccess.DEFAULT.m_175515_(Registries.f_256944_);
        for (String id : new String[] {"village_plains", "mineshaft"})
            served.m_46745_(mc.f_91074_.m_20183_()).starts.put(structures.m_7745_(new ResourceLocation(id)),
                    new StructureStart(null, new BoundingBox(-40, 0, -40, 40, 90, 40)));
        mc.integratedServer = new IntegratedServer();
        mc.integratedServer.levels.put(Level.f_46428_, served);
        try {
            hurt();
            // One hurt gives the condition's message and both instructure messages, in rule order.
            assertEquals(List.of("in", "while", "village"), chat(), "inside both structures");
        } finally {
            // Removing the server in finally keeps later tests from seeing these structures even
            // if the assertion fails.
            mc.integratedServer = null;
        }
    }

    @Test
    void delaysDurationsAndReverts() throws Exception {
        // Invert is held for 1 s (20 ticks), chat waits 0.5 s (10 ticks) and master_off lasts 0.5
        // s.
        use("{event:'hurt', actions:[{type:'builtin', target:'invert', value:1, seconds:1},"
                + " {type:'chat', target:'late', delay:0.5}, {type:'master_off', seconds:0.5}]}");
        FilterConfig cfg = ConfigManager.get();
        hurt();
        assertEquals(1f, cfg.invert);
        assertFalse(cfg.enabled);
        assertTrue(chat().isEmpty());
        // Nine more ticks are one short of the 10-tick delay.
        game.run("tick 9");
        assertTrue(chat().isEmpty());
        // The 10th tick delivers the delayed chat and ends master_off, while invert still holds.
        game.run("tick");
        assertEquals(List.of("late"), chat());
        assertTrue(cfg.enabled, "master_off lasted 0.5 s");
        assertEquals(1f, cfg.invert);
        // Ten more ticks reach 20, and invert returns to 0.
        game.run("tick 10");
        assertEquals(0f, cfg.invert);
    }

    @Test
    void oneShotActions() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        cfg.invert = 1f;
        cfg.sepia = 0.5f;
        // Actions run in list order. The snapshot is taken before clear_builtin, so snap keeps
        // invert 1. One random effect then starts for 0.5 s, master_toggle turns the config off,
        // and open_filter opens the screen.
        use("{event:'hurt', actions:[{type:'save_preset', target:'snap'}, {type:'clear_builtin'},"
                + " {type:'random_builtin', seconds:0.5}, {type:'toast', target:'hi'}, {type:'master_toggle'},"
                + " {type:'open_filter'}, {type:'rebuild'}]}");
        hurt();
        assertEquals(1f, ConfigManager.readPreset("snap").invert);
        // Counts the built-in effects whose value in cfg is nonzero.
        List<Float> on = TriggerBuiltin.EFFECTS.stream().map(d -> d.get().apply(cfg)).filter(v -> v != 0f).toList();
        assertEquals(1, on.size(), "all cleared, then one random effect");
        // The random effect's strength lies between 0.4 and 1.
        assertTrue(on.get(0) >= 0.4f && on.get(0) <= 1f);
        assertTrue(mc.f_91065_.overlayMessages.contains("hi"));
        assertFalse(cfg.enabled);
        assertInstanceOf(com.selvalix.gui2.SelvaLixScreen.class, mc.f_91080_);
        game.run("tick 10");
        assertTrue(TriggerBuiltin.EFFECTS.stream().allMatch(d -> d.get().apply(cfg) == 0f), "random effect reverted");
        // Closes the screen that open_filter opened.
        mc.m_91152_(null);
    }

    @Test
    void overlappingPresetsRestoreTheConfigAfterTheLast() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        cfg.sepia = 0.3f;
        ConfigManager.savePreset("warm");
        cfg.sepia = 0.6f;
        ConfigManager.savePreset("warmer");
        cfg.sepia = 0f;
        // The missing preset is skipped without stopping the others. Of the two timed presets the
        // later one shows, and when the last one ends the config from before the first returns:
        // sepia 0, not warm's 0.3.
        use("{event:'hurt', actions:[{type:'preset', target:'warm', seconds:0.5}, {type:'preset', target:'missing'},"
                + " {type:'preset', target:'warmer', seconds:1}]}");
        hurt();
        assertEquals(0.6f, cfg.sepia, 1e-6);
        game.run("tick 10");
        assertEquals(0.6f, cfg.sepia, 1e-6, "the first preset ended, the second still holds");
        game.run("tick 10");
        assertEquals(0f, cfg.sepia, "original config back after the last");
    }

    @Test
    void overlappingFiringsRestoreTheValueBeforeTheFirst() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        CustomEffect duotone = effect("duotone");
        duotone.setEnabled(false);
        // Each action remembers what it replaced. The second firing comes 12 ticks after the
        // first, while the first still runs.
        use("{event:'hurt', actions:[{type:'builtin', target:'sepia', value:0.8, seconds:1},"
                + " {type:'effect_on', target:'duotone', seconds:1}, {type:'master_off', seconds:1}]}");
        hurt();
        game.run("tick 11");
        hurt();
        // At 22 ticks from the first firing the first has ended, but the second keeps all three
        // values.
        game.run("tick 10");
        assertEquals(0.8f, cfg.sepia, 1e-6, "the first ended, the second still holds");
        assertTrue(duotone.isEnabled());
        assertFalse(cfg.enabled);
        // At 32 ticks the second ends. The values restored are those from before the first firing,
        // not the ones the second firing found.
        game.run("tick 10");
        assertEquals(0f, cfg.sepia);
        assertFalse(duotone.isEnabled());
        assertTrue(cfg.enabled);
    }

    @Test
    void fadesInAndOut() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        var wave = (com.selvalix.studio.GeneratedEffect) effect("rainbow_wave");
        wave.setEnabled(false);
        // Values go 0 → 1 over the first 20 ticks, hold at 1 until tick 40 (seconds counted from
        // firing), then fade to 0 over ticks 40 to 60. The studio effect follows through its
        // intensity.
        use("{event:'hurt', actions:[{type:'builtin', target:'glitch', value:1, seconds:2, fadeIn:1, fadeOut:1},"
                + " {type:'effect_on', target:'rainbow_wave', seconds:2, fadeIn:1, fadeOut:1}]}");
        hurt();
        assertEquals(0f, cfg.glitch);
        assertTrue(wave.isEnabled());
        game.run("tick 10");
        assertEquals(0.5f, cfg.glitch, 1e-6, "halfway through the fade-in");
        assertEquals(0.5f, wave.intensity(), 1e-6);
        game.run("tick 10");
        assertEquals(1f, cfg.glitch);
        game.run("tick 30");
        assertEquals(0.5f, cfg.glitch, 1e-6, "halfway through the fade-out");
        assertEquals(0.5f, wave.intensity(), 1e-6);
        game.run("tick 10");
        assertEquals(0f, cfg.glitch);
        assertFalse(wave.isEnabled());
        // When the effect switches off, its intensity is set back to 1.
        assertEquals(1f, wave.intensity());

        cfg.sepia = 1f;
        ConfigManager.savePreset("sepia");
        cfg.sepia = 0f;
        // Without fadeIn the preset applies at once. At tick 50 it is halfway back to the earlier
        // sepia 0, and at tick 60 it is back.
        use("{event:'hurt', actions:[{type:'preset', target:'sepia', seconds:2, fadeOut:1}]}");
        hurt();
        assertEquals(1f, cfg.sepia);
        game.run("tick 50");
        assertEquals(0.5f, cfg.sepia, 1e-6, "preset halfway through its fade-out");
        game.run("tick 10");
        assertEquals(0f, cfg.sepia);
    }

    @Test
    void studioEffectsOnOffAndToggle() throws Exception {
        CustomEffect duotone = effect("duotone"), wave = effect("rainbow_wave");
        duotone.setEnabled(false);
        wave.setEnabled(true);
        // effect_on holds duotone on for 1 s. effect_toggle flips rainbow_wave once. The sneak
        // rule holds duotone off only while sneaking.
        use("{event:'hurt', actions:[{type:'effect_on', target:'duotone', seconds:1}, {type:'effect_toggle', target:'rainbow_wave'}]}",
                "{event:'sneak', actions:[{type:'effect_off', target:'duotone'}]}");
        hurt();
        assertTrue(duotone.isEnabled());
        assertFalse(wave.isEnabled());
        game.run("tick 20");
        assertFalse(duotone.isEnabled(), "effect_on lasts its seconds");

        duotone.setEnabled(true);
        game.run("set player.sneaking true");
        game.run("tick 30");
        assertFalse(duotone.isEnabled(), "held off while sneaking");
        game.run("set player.sneaking false");
        game.run("tick");
        // When the while-rule stops, duotone is restored to the state it had before the rule
        // began.
        assertTrue(duotone.isEnabled(), "back on when the while-rule stops holding");
    }

    @Test
    void repeatSequenceAndLoops() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        // Chat "r" must appear at firing and after 10 and 20 ticks, then stop. The loop posts "L"
        // 3 times 10 ticks apart. The sequence gives invert then sepia, 0.5 s each.
        use("{event:'hurt', actions:[{type:'chat', target:'r'}, {type:'repeat', seconds:2}]}",
                "{event:'hurt', actions:[{type:'sequence', target:'invert > sepia', seconds:0.5, value:1}]}",
                "{event:'hurt', actions:[{type:'loop', times:3, seconds:0.5, children:[{type:'chat', target:'L'}]}]}",
                "{event:'sneak', actions:[{type:'loop', seconds:0.25, children:[{type:'chat', target:'S'}]}]}");
        hurt();
        assertEquals(List.of("r", "L"), chat());
        assertEquals(1f, cfg.invert);
        game.run("tick 10");
        assertEquals(List.of("r", "L", "r", "L"), chat());
        assertEquals(0f, cfg.invert);
        assertEquals(1f, cfg.sepia, "second step of the sequence");
        game.run("tick 10");
        assertEquals(List.of("r", "L", "r", "L", "r", "L"), chat());
        assertEquals(0f, cfg.sepia);
        game.run("tick 20");
        assertEquals(6, chat().size(), "repeat and loop ran their counts");

        chat().clear();
        game.run("set player.sneaking true");
        // A loop with no times repeats every 5 ticks while sneaking: ticks 1, 6 and 11 give three
        // messages.
        game.run("tick 11");
        assertEquals(List.of("S", "S", "S"), chat());
        game.run("set player.sneaking false");
        game.run("tick 20");
        // Once sneaking stops, the endless loop ends.
        assertEquals(3, chat().size(), "an endless loop ends with its while-rule");
    }

    @Test
    void whileRulesEndWithTheirEventTheirSwitchOrTheWorld() throws Exception {
        FilterConfig cfg = ConfigManager.get();
        // While-rule: emboss is held during sneaking, and its chat waits 10 ticks.
        use("{event:'sneak', actions:[{type:'builtin', target:'emboss', value:1}, {type:'chat', target:'late', delay:0.5}]}",
                "{event:'joinworld', actions:[{type:'chat', target:'welcome'}]}");
        game.run("set player.sneaking true");
        game.run("tick 3");
        assertEquals(1f, cfg.emboss);
        game.run("set player.sneaking false");
        // Sneaking stops after 3 ticks, before the delay ends, so emboss reverts and the pending
        // chat is dropped.
        game.run("tick 10");
        assertEquals(0f, cfg.emboss);
        assertTrue(chat().isEmpty(), "a pending action of a stopped while-rule is dropped");

        game.run("set player.sneaking true");
        game.run("tick");
        // Disabling a running rule ends its effect on the next tick; enabling it again while
        // sneaking starts it again.
        TriggersCommon.rules().get(0).enabled = false;
        game.run("tick");
        assertEquals(0f, cfg.emboss, "switched off");

        TriggersCommon.rules().get(0).enabled = true;
        game.run("tick");
        assertEquals(1f, cfg.emboss);
        // Leaving the world ends held effects; joining again fires joinworld.
        game.run("leave");
        game.run("tick");
        assertEquals(0f, cfg.emboss, "leaving the world ends it");
        game.run("join");
        game.run("tick");
        assertEquals(List.of("welcome"), chat());
    }

    @Test
    void playerAndWorldEdgesFireOnce() throws Exception {
        String[] events = {"jump", "land", "death", "respawn", "levelup", "nightfall", "daybreak", "rainstart",
                "dimension", "lowhp", "sneakstart", "enterbiome", "screenopen", "screenclose", "fire"};
        // One extra slot holds the forest-only enterbiome rule.
        String[] rules = new String[events.length + 1];
        for (int i = 0; i < events.length; i++)
            rules[i] = "{event:'" + events[i] + "', actions:[{type:'chat', target:'" + events[i] + "'}]}";
        rules[events.length] = "{event:'enterbiome', eventParam:'minecraft:forest', actions:[{type:'chat', target:'forest'}]}";
        use(rules);
        // Pairs of entries: the commands to run, then the exact chat expected. Death also fires
        // lowhp. Entering the forest fires both the general and the forest rule. Health 0 and 20
        // give death and respawn.
        String[][] steps = {
                {"set player.onGround false", "set player.velocityY 0.42"}, {"jump"},
                {"set player.f_19789_ 3", "set player.velocityY -0.5"}, {},
                {"set player.onGround true"}, {"land"},
                {"set player.health 0"}, {"death", "lowhp"},
                {"set player.health 20"}, {"respawn"},
                {"set player.f_36078_ 1"}, {"levelup"},
                {"set level.dayTime 13000"}, {"nightfall"},
                {"set level.dayTime 24000"}, {"daybreak"},
                {"set level.raining true"}, {"rainstart"},
                {"set level.dimension minecraft:the_nether"}, {"dimension"},
                {"set player.sneaking true"}, {"sneakstart"},
                {"set level.biome minecraft:desert"}, {"enterbiome"},
                {"set level.biome minecraft:forest"}, {"enterbiome", "forest"},
                {"key O"}, {"screenopen"},
                {"set player.onFire true"}, {"fire"},
        };
        // Each state change must fire on its tick and then stay silent for two more ticks.
        for (int i = 0; i < steps.length; i += 2) {
            chat().clear();
            for (String line : steps[i]) game.run(line);
            game.run("tick");
            assertEquals(List.of(steps[i + 1]), chat(), String.join("; ", steps[i]));
            game.run("tick 2");
            assertEquals(List.of(steps[i + 1]), chat(), "fires once: " + String.join("; ", steps[i]));
        }
        chat().clear();
        // Calling m_91152_ with null here leads to screenclose on the next tick.
        mc.m_91152_(null);
        game.run("set player.onFire false");
        game.run("tick");
        game.run("set player.onFire true");
        game.run("tick");
        // fire is a while event: it fires again only after it stopped holding.
        assertEquals(List.of("screenclose", "fire"), chat(), "a while-rule starts again after it stopped holding");
    }

    @Test
    void addRemoveAndChangeSave() throws Exception {
        var file = TestGame.config("selvalix-triggers/rules.json");
        // The file is restored at the end because fresh() reloads it for every later test.
        String original = Files.readString(file);
        TriggerRule added = rule("{name:'x', event:'sneak', condLogic:'any', conditions:[{type:'biome', param:'minecraft:plains', not:true}],"
                + " actions:[{type:'builtin', target:'sepia', value:0.7, delay:1, fadeIn:0.5, fadeOut:0.5},"
                + " {type:'loop', target:'sustained', times:2, value:3, children:[{type:'sound', target:'minecraft:block.bell.use', volume:2}]}]}");
        // addRule saves to rules.json; init reads the file again, so index 2 has to round-trip
        // every field through toJson.
        TriggersCommon.addRule(added);
        TriggersCommon.init(TestGame.gameDir.resolve("config"));
        assertEquals(3, TriggersCommon.rules().size());
        assertEquals(added.toJson(), TriggersCommon.rules().get(2).toJson(), "saved and loaded alike");

        TriggerRule night = TriggersCommon.rules().get(1);
        game.run("set level.dayTime 18000");
        game.run("tick");
        assertEquals(0.8f, ConfigManager.get().grayscale, 1e-6);
        // removeRule ends the running night effect at once, without a tick, and rewrites the file.
        TriggersCommon.removeRule(night);
        assertEquals(0f, ConfigManager.get().grayscale, "an active rule's effect ends when it is removed");
        assertFalse(Files.readString(file).contains("\"night\""));

        TriggersCommon.rules().get(0).enabled = false;
        // A change made in place on a rule is written only when rulesChanged is called.
        TriggersCommon.rulesChanged();
        assertTrue(Files.readString(file).contains("\"enabled\": false"));
        Files.writeString(file, original);
    }

    @Test
    void brokenAndOldRulesLoad() {
        // Loading is lenient. An unknown event becomes hurt, and enabled defaults to true. Entries
        // that are not objects are dropped, and so is a condition without a type.
        TriggerRule r = rule("{event:'no_such_event', conditions:[{type:'night'}, 5, {value:'x'}],"
                + " actions:[7, {type:'loop', children:[{type:'chat'}, 'bad']}]}");
        assertTrue(r.enabled);
        assertEquals("hurt", r.eventId);
        assertEquals(1, r.conditions.size());
        assertEquals(1, r.actions.size());
        assertEquals(1, r.actions.get(0).children.size());
        // The old one-action form (action, target, seconds) is turned into a single action; its
        // old type "effect" becomes effect_on.
        TriggerRule old = rule("{event:'jump', action:'preset', target:'warm', seconds:4}");
        assertEquals("preset", old.actions.get(0).type);
        assertEquals("warm", old.actions.get(0).target);
        assertEquals(4f, old.actions.get(0).seconds);
        assertEquals("effect_on", rule("{action:'effect', target:'duotone'}").actions.get(0).type);
    }
}
