/*
 * Keeps the custom events and custom variables in two in-memory lists, saved to
 * "custom_events.json" and "custom_vars.json" under the directory passed to init. Event changes
 * rewrite the events file and rebuild the "custom:" entries in TriggerEvent.EVENTS. Variable
 * changes only rewrite the variables file. On each client tick, tick evaluates only the events
 * that an enabled rule uses. It evaluates them against one snapshot of player and world values,
 * wrapped so that custom variables resolve lazily. init must run first: until then both paths are
 * null, so store, storeVars, load and loadVars do nothing beyond clearing lists.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Registry of user-defined trigger events plus their polling: each custom event referenced by an
 * enabled rule has its expression evaluated once per client tick. Edge-triggered events fire on
 * false→true transitions; continuous ones are evaluated every tick.
 *
 * <p>Custom variables ("basic data") are named expressions usable anywhere built-in vars are: they
 * evaluate lazily through the same evaluator, so a variable shadowing a built-in is ignored and a
 * variable already being resolved in the current chain yields null instead of looping.
 */
public final class CustomEventManager {
    /**
     * One pretty-printing instance is shared by every read and write, so the saved files are
     * indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A named sub-expression ("basic data"); referenced by its bare name in event expressions. */
    public static final class CustomVar {
        public String name = "";
        public String expression = "";

        public CustomVar() {}

        public CustomVar(String name, String expression) {
            this.name = name;
            this.expression = expression;
        }
    }

    /**
     * Insertion order is kept: save replaces an entry at its index, so an edited event keeps its
     * place in the file and in the registry.
     */
    private static final List<CustomEventDef> EVENTS = new ArrayList<>();
    private static final List<CustomVar> VARS = new ArrayList<>();
    /**
     * Last evaluated value of each edge-triggered event, keyed by bare id. A missing key reads as
     * false, so an event that is already true on its first evaluation fires once.
     */
    private static final Map<String, Boolean> EDGE = new HashMap<>();
    /**
     * Keys are event ids, plus "var:" and the name for variables, so an event and a variable with
     * the same name each get their own single warning.
     */
    private static final Set<String> WARNED = new HashSet<>(); // one warn per broken expression
    private static Path file;
    private static Path varsFile;

    private CustomEventManager() {}

    /**
     * Events load before syncRegistry so the registry reflects the file. Both loads clear their
     * list first, so calling init again reloads rather than appends.
     */
    public static void init(Path baseDir) {
        file = baseDir.resolve("custom_events.json");
        varsFile = baseDir.resolve("custom_vars.json");
        load();
        loadVars();
        syncRegistry();
    }

    /**
     * Returns the live list; changing it directly skips store and syncRegistry.
     */
    public static List<CustomEventDef> events() {
        return EVENTS;
    }

    /**
     * Linear scan with an exact, case-sensitive match; the first match wins and null means absent.
     */
    public static CustomEventDef find(String id) {
        for (CustomEventDef d : EVENTS)
            if (d.id.equals(id)) return d;
        return null;
    }

    /** True when {@code id} is usable for a new event (valid chars, no clash with a built-in
        or another custom event). */
    public static boolean idFree(String id) {
        // "Fire_1" fails the pattern because of the uppercase letter and "" is blank. The second
        // check also tests the prefixed form, so an id is refused if either the bare id or
        // "custom:" plus the id is already a built-in.
        if (id == null || id.isBlank() || !id.matches("[a-z0-9_]+")) return false;
        if (TriggerEvent.find(id) != null || TriggerEvent.find("custom:" + id) != null) return false;
        return find(id) == null;
    }

    /**
     * Upsert by id: replace in place or append, then persist and resync either way. It does not
     * call idFree itself.
     */
    public static void save(CustomEventDef def) {
        for (int i = 0; i < EVENTS.size(); i++) {
            if (EVENTS.get(i).id.equals(def.id)) {
                EVENTS.set(i, def);
                store();
                syncRegistry();
                return;
            }
        }
        EVENTS.add(def);
        store();
        syncRegistry();
    }

    public static void remove(String id) {
        EVENTS.removeIf(d -> d.id.equals(id));
        // Dropping the edge state means a later event reusing this id starts from false. An
        // unknown id still rewrites the file.
        EDGE.remove(id);
        store();
        syncRegistry();
    }

    // ── custom variables ────────────────────────────────────────────────────────

    public static List<CustomVar> vars() {
        return VARS;
    }

    public static CustomVar findVar(String name) {
        for (CustomVar v : VARS)
            if (v.name.equals(name)) return v;
        return null;
    }

    /**
     * Builds a fresh set, so callers can change it without touching VARS.
     */
    public static Set<String> varNames() {
        Set<String> out = new HashSet<>();
        for (CustomVar v : VARS) out.add(v.name);
        return out;
    }

    /** True when {@code name} is usable for a new variable: valid chars, not an existing variable,
        not shadowed by a built-in. Operator words are excluded. */
    public static boolean varNameFree(String name) {
        // The name must start with a letter: "1x" and "_a" are refused, "a1_b" is accepted.
        if (name == null || !name.matches("[a-z][a-z0-9_]*")) return false;
        if (name.equals("and") || name.equals("or") || name.equals("not")) return false;
        // A built-in name would never be reached anyway, because withCustomVars consults the
        // built-in map first.
        if (EventExpr.KNOWN_VARS.contains(name)) return false;
        return findVar(name) == null;
    }

    /**
     * Upsert by name; it calls neither varNameFree nor wouldCycle.
     */
    public static void saveVar(CustomVar v) {
        for (int i = 0; i < VARS.size(); i++) {
            if (VARS.get(i).name.equals(v.name)) {
                VARS.set(i, v);
                storeVars();
                return;
            }
        }
        VARS.add(v);
        storeVars();
    }

    public static void removeVar(String name) {
        // Other variables that reference this name keep their text; at evaluation the wrapper
        // returns null for it.
        VARS.removeIf(v -> v.name.equals(name));
        storeVars();
    }

    /** True iff giving variable {@code name} the expression {@code expression} would make the variable
        graph cyclic (depends, transitively, on itself) — including self-reference. */
    public static boolean wouldCycle(String name, String expression) {
        // The graph comes from the stored variables, then the entry for name is overwritten with
        // the proposed expression, so its old dependencies no longer count.
        Map<String, Set<String>> deps = new HashMap<>();
        for (CustomVar v : VARS) deps.put(v.name, EventExpr.varsOf(v.expression));
        deps.put(name, EventExpr.varsOf(expression));
        // DFS from the edited variable; reaching it again means name ends up on a cycle.
        Set<String> seen = new HashSet<>();
        List<String> stack = new ArrayList<>();
        stack.add(name);
        while (!stack.isEmpty()) {
            // With a = "b + 1" and b = "c", proposing c = "a > 2" goes: pop c, find a and push it;
            // pop a, find b and push it; pop b, find c, so true. Proposing c = "health" finds only
            // a non-variable and gives false. c = "c + 1" is true on the first pop.
            for (String ref : deps.getOrDefault(stack.remove(stack.size() - 1), Set.of())) {
                if (ref.equals(name)) return true;
                // Only vars are expandable; each is visited once.
                if (deps.containsKey(ref) && seen.add(ref)) stack.add(ref);
            }
        }
        return false;
    }

    /** Forgets all edge state. */
    public static void resetEdges() {
        // On the next tick every edge event starts from false again, so any that are currently
        // true fire again.
        EDGE.clear();
    }

    private static void syncRegistry() {
        // Drops every "custom:" entry and re-adds the current list, so deleted or renamed events
        // disappear and the order follows EVENTS.
        TriggerEvent.EVENTS.removeIf(e -> e.id().startsWith("custom:"));
        for (CustomEventDef d : EVENTS) {
            // Third argument is true for edge-triggered events; category "none".
            TriggerEvent.EVENTS.add(new TriggerEvent.EventDef(d.ruleEventId(), d.name, !d.continuous, "none"));
        }
    }

    /** Custom events referenced by at least one enabled rule. */
    private static List<CustomEventDef> referenced() {
        // Breaks at the first matching enabled rule, so each event appears once and in EVENTS
        // order. The cost is events times rules on each call.
        List<CustomEventDef> out = new ArrayList<>();
        for (CustomEventDef d : EVENTS) {
            for (TriggerRule r : TriggersCommon.rules()) {
                if (r.enabled && r.eventId.equals(d.ruleEventId())) {
                    out.add(d);
                    break;
                }
            }
        }
        return out;
    }

    public static boolean needsBiome() {
        // True only when a referenced event's own expression names "biome"; false when nothing is
        // referenced.
        for (CustomEventDef d : referenced()) {
            if (EventExpr.varsOf(d.expression).contains("biome")) return true;
        }
        return false;
    }

    /** Evaluate referenced events and fire rules; called from the client tick. */
    public static void tick(Minecraft mc, LocalPlayer p, ClientLevel level, long now) {
        List<CustomEventDef> refs = referenced();
        // Returning early skips building the snapshot when no enabled rule uses a custom event.
        if (refs.isEmpty()) return;
        // One snapshot serves all events this tick. The wrapper is new each tick, so its resolving
        // stack starts empty.
        EventExpr.Vars vars = withCustomVars(buildVars(mc, p, level));
        for (CustomEventDef d : refs) {
            boolean current;
            try {
                // The expression is parsed again every tick. Any nonzero numeric result counts as
                // true: 0.5 is true, 0 is false.
                current = EventExpr.num(EventExpr.parse(d.expression).eval(vars)) != 0;
            } catch (Throwable t) {
                if (WARNED.add(d.id)) TriggersCommon.LOGGER.warn("Custom event '{}' evaluation failed", d.id, t);
                // A parse or evaluation failure counts as false, and the warning is logged once
                // per id.
                current = false;
            }
            if (d.continuous) {
                // Continuous events hand over their current value every tick and never touch EDGE.
                TriggerEngine.evalCustom(mc, p, level, d.ruleEventId(), current, now);
            } else {
                // Values of false, true, true, false, true over five ticks fire on ticks 2 and 5.
                // A failure stores false, so a later recovery counts as a rising edge.
                boolean prev = EDGE.getOrDefault(d.id, false);
                EDGE.put(d.id, current);
                if (current && !prev) TriggerEngine.fireCustom(mc, p, level, d.ruleEventId(), now);
            }
        }
    }

    /**
     * Expose the custom variables to the evaluator: names without a built-in resolve through the
     * variable registry (lazily — they are only evaluated when an expression references them).
     * Guard against cycles: a name already being resolved in this chain yields null, so evaluation
     * terminates.
     */
    private static EventExpr.Vars withCustomVars(EventExpr.Vars base) {
        // With no variables, the base lookup is returned as is and the wrapper is skipped.
        if (VARS.isEmpty()) return base;
        return new EventExpr.Vars() {
            // Names currently being resolved, innermost last. With a = "b" and b = "a", resolving
            // a pushes a, then b pushes b, and b's lookup of a finds it on the stack and returns
            // null.
            private final List<String> resolving = new ArrayList<>();

            @Override
            public Object get(String name) {
                // Every built-in key maps to a non-null value (biome falls back to ""), so a
                // built-in always wins over a custom variable of the same name.
                Object v = base.get(name);
                if (v != null) return v;
                CustomVar cv = findVar(name);
                if (cv == null || resolving.contains(name)) return null;
                resolving.add(name);
                try {
                    // Evaluating with this wrapper lets nested references resolve under the same
                    // guard. Results are not cached, so a variable used twice is evaluated twice.
                    return EventExpr.parse(cv.expression).eval(this);
                } catch (Throwable t) {
                    if (WARNED.add("var:" + name))
                        TriggersCommon.LOGGER.warn("Custom variable '{}' evaluation failed", name, t);
                    // A failing variable yields 0.0 instead of null, so the surrounding expression
                    // still evaluates.
                    return 0.0;
                } finally {
                    // Pops the entry added above even when evaluation throws, keeping the stack
                    // balanced for the next lookup.
                    resolving.remove(resolving.size() - 1);
                }
            }
        };
    }

    /**
     * Numbers are boxed as Double, flags as 1.0 or 0.0, and identifiers as strings. The returned
     * lookup is the map's get, so unknown names give null.
     */
    private static EventExpr.Vars buildVars(Minecraft mc, LocalPlayer p, ClientLevel level) {
        Map<String, Object> v = new HashMap<>();
        v.put("health", (double) p.m_21223_());
        v.put("maxhealth", (double) p.m_21233_());
        // Guards division by zero: a maximum of 0 gives 0.0, and 15 of 20 gives 75.0.
        v.put("healthpct", p.m_21233_() > 0 ? p.m_21223_() / p.m_21233_() * 100f : 0.0);
        v.put("absorption", (double) p.m_6103_());
        v.put("food", (double) p.m_36324_().m_38702_());
        v.put("saturation", (double) p.m_36324_().m_38722_());
        v.put("air", (double) p.m_20146_());
        v.put("maxair", (double) p.m_6062_());
        v.put("armor", (double) p.m_21230_());
        // Falls back to 0.0 when the attribute lookup returns null.
        v.put("toughness", p.m_21051_(Attributes.f_22285_) != null
                ? p.m_21133_(Attributes.f_22285_) : 0.0);
        v.put("xp", (double) p.f_36080_);
        v.put("level", (double) p.f_36078_);
        // Wraps the value into 0 to 23999, so 30000 becomes 6000.
        v.put("time", (double) (level.m_46468_() % 24000L));
        v.put("moonphase", (double) level.m_46941_());
        v.put("light", (double) level.m_46803_(p.m_20183_()));
        v.put("posx", p.m_20185_());
        v.put("posy", p.m_20186_());
        v.put("posz", p.m_20189_());
        v.put("falldistance", (double) p.f_19789_);
        v.put("slot", (double) p.m_150109_().f_35977_);
        v.put("night", TriggerCondition.isNight(level) ? 1.0 : 0.0);
        v.put("raining", level.m_46471_() ? 1.0 : 0.0);
        v.put("thunder", level.m_46470_() ? 1.0 : 0.0);
        v.put("onground", p.m_20096_() ? 1.0 : 0.0);
        v.put("sprinting", p.m_20142_() ? 1.0 : 0.0);
        v.put("sneaking", p.m_6144_() ? 1.0 : 0.0);
        v.put("swimming", p.m_6069_() ? 1.0 : 0.0);
        v.put("onfire", p.m_6060_() ? 1.0 : 0.0);
        v.put("inwater", p.m_20069_() ? 1.0 : 0.0);
        v.put("underwater", p.m_5842_() ? 1.0 : 0.0);
        v.put("inlava", p.m_20077_() ? 1.0 : 0.0);
        v.put("riding", p.m_20202_() != null ? 1.0 : 0.0);
        v.put("elytra", p.m_21255_() ? 1.0 : 0.0);
        v.put("sleeping", p.m_5803_() ? 1.0 : 0.0);
        v.put("screenopen", mc.f_91080_ != null ? 1.0 : 0.0);
        v.put("creative", p.m_150110_().f_35937_ ? 1.0 : 0.0);
        v.put("spectator", p.m_5833_() ? 1.0 : 0.0);
        v.put("dimension", p.m_9236_().m_46472_().m_135782_().toString());
        ResourceLocation biome = TriggerEngine.currentBiome(p, level);
        // A missing biome still stores "", so the key exists and cannot be shadowed by a variable.
        v.put("biome", biome != null ? biome.toString() : "");
        v.put("mainhand", BuiltInRegistries.f_257033_
                .m_7981_(p.m_21205_().m_41720_()).toString());
        v.put("offhand", BuiltInRegistries.f_257033_
                .m_7981_(p.m_21206_().m_41720_()).toString());
        // Spectator is checked first, so it wins over the creative flag.
        v.put("gamemode", p.m_5833_() ? "spectator"
                : p.m_150110_().f_35937_ ? "creative" : "survival");
        return v::get;
    }

    // ── persistence ─────────────────────────────────────────────────────────────

    private static synchronized void store() {
        // Synchronized on the class, so writes and loads cannot interleave. It does nothing before
        // init.
        if (file == null) return;
        try {
            // The whole file is rewritten from EVENTS. Failures are only logged, so the in-memory
            // change stays even if the file does not.
            Files.createDirectories(file.getParent());
            JsonArray arr = new JsonArray();
            for (CustomEventDef d : EVENTS) arr.add(d.toJson());
            JsonObject root = new JsonObject();
            root.add("events", arr);
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(root, w);
            }
        } catch (Exception e) {
            TriggersCommon.LOGGER.warn("Failed to save custom events", e);
        }
    }

    private static synchronized void storeVars() {
        // Same scheme as store, for VARS and the "vars" key.
        if (varsFile == null) return;
        try {
            Files.createDirectories(varsFile.getParent());
            JsonArray arr = new JsonArray();
            for (CustomVar v : VARS) {
                JsonObject o = new JsonObject();
                o.addProperty("name", v.name);
                o.addProperty("expression", v.expression);
                arr.add(o);
            }
            JsonObject root = new JsonObject();
            root.add("vars", arr);
            try (Writer w = Files.newBufferedWriter(varsFile)) {
                GSON.toJson(root, w);
            }
        } catch (Exception e) {
            TriggersCommon.LOGGER.warn("Failed to save custom variables", e);
        }
    }

    private static synchronized void loadVars() {
        // The list is cleared before the existence check, so a missing file leaves no variables.
        VARS.clear();
        if (varsFile == null || !Files.exists(varsFile)) return;
        try (Reader r = Files.newBufferedReader(varsFile)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            // An empty file parses to a null root and is treated as having no variables.
            if (root == null || !root.has("vars")) return;
            for (JsonElement el : root.getAsJsonArray("vars")) {
                // Each entry is parsed in its own try, so one bad entry is skipped. Blank names
                // are dropped, and duplicates are kept with findVar returning the first.
                try {
                    JsonObject o = el.getAsJsonObject();
                    String name = o.has("name") ? o.get("name").getAsString() : "";
                    String expr = o.has("expression") ? o.get("expression").getAsString() : "";
                    if (!name.isBlank()) VARS.add(new CustomVar(name, expr));
                } catch (Exception e) {
                    TriggersCommon.LOGGER.warn("Skipping broken custom variable: {}", el, e);
                }
            }
        } catch (Exception e) {
            TriggersCommon.LOGGER.warn("Failed to load custom variables", e);
        }
    }

    private static synchronized void load() {
        // Same scheme as loadVars. fromJson falls back to the id for a missing name, blank ids are
        // skipped, and for duplicate ids find returns the first.
        EVENTS.clear();
        if (file == null || !Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null || !root.has("events")) return;
            for (JsonElement el : root.getAsJsonArray("events")) {
                try {
                    CustomEventDef d = CustomEventDef.fromJson(el.getAsJsonObject());
                    if (!d.id.isBlank()) EVENTS.add(d);
                } catch (Exception e) {
                    TriggersCommon.LOGGER.warn("Skipping broken custom event: {}", el, e);
                }
            }
        } catch (Exception e) {
            TriggersCommon.LOGGER.warn("Failed to load custom events", e);
        }
    }
}
