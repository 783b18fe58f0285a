/*
 * Checks that variables and events defined in custom_vars.json and custom_events.json fire the
 * rules that name them as "custom:<id>". It also checks that CustomEventManager's name checks,
 * save/remove calls and cycle detection keep the files, the registered event list and evaluation
 * in step. All tests share the single game booted in boot(), so values and definitions carry over
 * between tests. That is why tests put health back and remove what they add.
 */
package com.selvalix.triggers;

import static com.selvalix.triggers.TriggerBoot.rule;
import static org.junit.jupiter.api.Assertions.*;

import com.selvalix.TestGame;
import com.selvalix.config.ConfigManager;
import com.selvalix.triggers.CustomEventManager.CustomVar;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 16: custom events and variables from custom_events.json / custom_vars.json firing rules. */
class CustomEventsTest {
    /**
     * Booted once for the whole class; every test works against this same world and config.
     */
    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        // The variable "missing" is maxhealth minus health, and the bleeding event tests it. With
        // a maxhealth of 20, health 8 gives missing 12, which passes ">= 10". dark is marked
        // continuous, so its rule holds the vignette while the expression stays true instead of
        // firing once.
        game = TriggerBoot.boot(Map.of(
                "custom_vars.json", """
                        {"vars": [{"name": "missing", "expression": "maxhealth - health"}]}""",
                "custom_events.json", """
                        {"events": [
                          {"id": "bleeding", "name": "流血", "expression": "missing >= 10"},
                          {"id": "dark", "name": "黑暗", "continuous": true,
                           "expression": "light < 5 and dimension == 'minecraft:overworld'"}
                        ]}""",
                "rules.json", """
                        {"rules": [
                          {"event": "custom:bleeding", "actions": [{"type": "chat", "target": "bleeding"}]},
                          {"event": "custom:dark", "actions": [{"type": "builtin", "target": "vignette", "value": 1}]}
                        ]}"""));
        // The game joins a world and ticks once before any test, and no test joins again.
        game.run("join");
        game.run("tick");
    }

    /**
     * Chat lines the test game has recorded; tests clear the list before acting and then compare
     * it whole.
     */
    static List<String> chat() { return game.mc.f_91065_.m_93076_().messages; }

    @Test
    void customEventsFromFilesFireRules() throws Exception {
        // Rules keep file order, so the first rule is the bleeding one under its prefixed id.
        assertEquals("custom:bleeding", TriggersCommon.rules().get(0).eventId);
        chat().clear();
        game.run("set player.health 8");
        // Three ticks with the condition true must still give one message: a non-continuous event
        // fires only on the change from false to true.
        game.run("tick 3");
        assertEquals(List.of("bleeding"), chat(), "an edge event fires once while it holds");
        // Health 20 makes the condition false, which lets it fire again when health drops to 5.
        game.run("set player.health 20");
        game.run("tick");
        game.run("set player.health 5");
        game.run("tick");
        assertEquals(List.of("bleeding", "bleeding"), chat());
        // Restores health so bleeding stays quiet for the other tests that share this game.
        game.run("set player.health 20");

        // Light 2 is under 5 and the world is in the overworld, so dark holds for all three ticks
        // and vignetteStrength stays at the rule's value 1.
        game.run("set level.light 2");
        game.run("tick 3");
        assertEquals(1f, ConfigManager.get().vignetteStrength, "a continuous event holds its effect");
        game.run("set level.light 15");
        game.run("tick");
        // One tick with light 15 ends dark, and the held vignette goes back to 0.
        assertEquals(0f, ConfigManager.get().vignetteStrength);
    }

    @Test
    void idAndNameChecks() {
        // The expected results: an id is free only if no custom or built-in event uses it and it
        // has no capitals, hyphens or blanks.
        assertFalse(CustomEventManager.idFree("bleeding"), "taken by a custom event");
        assertFalse(CustomEventManager.idFree("hurt"), "a built-in event");
        assertFalse(CustomEventManager.idFree("Bad-Id"));
        assertFalse(CustomEventManager.idFree(" "));
        assertTrue(CustomEventManager.idFree("new_event_2"));
        // Variable names are refused if a custom or built-in variable uses them, if they are an
        // operator word such as "not", or if they start with a digit.
        assertFalse(CustomEventManager.varNameFree("missing"), "taken by a variable");
        assertFalse(CustomEventManager.varNameFree("health"), "a built-in variable");
        assertFalse(CustomEventManager.varNameFree("not"));
        assertFalse(CustomEventManager.varNameFree("2x"));
        assertTrue(CustomEventManager.varNameFree("armor_2"));
    }

    @Test
    void saveAndRemoveKeepFilesAndEventListInStep() throws Exception {
        var eventsFile = TestGame.config("selvalix-triggers/custom_events.json");
        var varsFile = TestGame.config("selvalix-triggers/custom_vars.json");
        CustomEventDef wet = new CustomEventDef();
        wet.id = "wet";
        wet.name = "湿";
        wet.expression = "inwater";
        // Saving registers the event with TriggerEvent at once. A non-continuous event counts as
        // instant and is labelled with its name.
        CustomEventManager.save(wet);
        assertTrue(TriggerEvent.isInstant("custom:wet"));
        assertEquals("湿", TriggerEvent.labelOf("custom:wet"));
        CustomEventDef held = wet.copy();
        held.continuous = true;
        // The copy has the same id, so saving it replaces wet in place: the count stays at 3
        // (bleeding, dark, wet), and wet now counts as not instant.
        CustomEventManager.save(held);
        assertEquals(3, CustomEventManager.events().size(), "same id replaced in place");
        assertFalse(TriggerEvent.isInstant("custom:wet"));
        assertTrue(Files.readString(eventsFile).contains("\"wet\""));
        // remove both unregisters the id and rewrites the events file.
        CustomEventManager.remove("wet");
        assertNull(TriggerEvent.find("custom:wet"));
        assertFalse(Files.readString(eventsFile).contains("\"wet\""));

        CustomEventManager.saveVar(new CustomVar("deep", "posy < 0"));
        assertTrue(Files.readString(varsFile).contains("\"deep\""));
        CustomEventManager.removeVar("deep");
        assertFalse(Files.readString(varsFile).contains("\"deep\""));
        // Only "missing" from boot remains after "deep" is removed.
        assertEquals(1, CustomEventManager.vars().size());
    }

    @Test
    void variableCyclesShadowsAndBrokenExpressions() throws Exception {
        // wouldCycle asks whether giving a name this expression lets the name reach itself. That
        // happens directly here, and through b ("a + 1") for a. c uses b and missing, and neither
        // leads back to c.
        assertTrue(CustomEventManager.wouldCycle("missing", "missing + 1"), "self reference");
        CustomEventManager.saveVar(new CustomVar("b", "a + 1"));
        assertTrue(CustomEventManager.wouldCycle("a", "b * 2"), "through another variable");
        assertFalse(CustomEventManager.wouldCycle("c", "b + missing"));

        // Cycles and shadows can still come from a hand-edited file: evaluation must end.
        CustomEventManager.saveVar(new CustomVar("a", "b"));
        // saveVar does not stop a cycle (a is b, b is a + 1) or a variable named like the built-in
        // health.
        CustomEventManager.saveVar(new CustomVar("health", "999"));
        CustomEventDef loopy = new CustomEventDef(), broken = new CustomEventDef();
        loopy.id = "loopy";
        loopy.expression = "a == 1 and health < 100";
        broken.id = "broken";
        broken.expression = "health <";
        CustomEventManager.save(loopy);
        CustomEventManager.save(broken);
        // Rules go straight into the in-memory list and are not saved.
        TriggersCommon.rules().add(rule("{event:'custom:broken', actions:[{type:'chat', target:'broken'}]}"));
        TriggersCommon.rules().add(rule("{event:'custom:loopy', actions:[{type:'chat', target:'loopy'}]}"));
        chat().clear();
        game.run("tick 2");
        // Evaluation must finish despite the cycle. The expected result is that loopy fires, and
        // broken, which cannot parse, fires nothing and does not stop the other rule.
        assertEquals(List.of("loopy"), chat());

        // Undoes every addition so the shared game is left as boot made it.
        TriggersCommon.rules().removeIf(r -> r.eventId.equals("custom:loopy") || r.eventId.equals("custom:broken"));
        CustomEventManager.remove("loopy");
        CustomEventManager.remove("broken");
        for (String v : List.of("a", "b", "health")) CustomEventManager.removeVar(v);
    }
}
