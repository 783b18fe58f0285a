package com.selvalix.triggers;

import com.google.gson.JsonObject;

/** A custom trigger event: a boolean predicate expression, polled by the client. */
public final class CustomEventDef {
    public String id = "";          // unique key, [a-z0-9_]+, no built-in prefix
    public String name = "";        // display name
    public boolean continuous = false; // true: tick-based (trigger "while true"); false: edge-based
    public String expression = "";

    /**
     * Strings are immutable, so sharing them keeps the copy independent.
     */
    public CustomEventDef copy() {
        CustomEventDef d = new CustomEventDef();
        d.id = id;
        d.name = name;
        d.continuous = continuous;
        d.expression = expression;
        return d;
    }

    /** The rule transport id: rules key on "custom:&lt;id&gt;". */
    public String ruleEventId() {
        // syncRegistry removes custom entries by this same prefix; keep the two in step.
        return "custom:" + id;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("continuous", continuous);
        o.addProperty("expression", expression);
        return o;
    }

    public static CustomEventDef fromJson(JsonObject o) {
        CustomEventDef d = new CustomEventDef();
        // Missing keys take defaults: an empty id, which the loader discards; name falls back to
        // the id; continuous to false.
        d.id = o.has("id") ? o.get("id").getAsString() : "";
        d.name = o.has("name") ? o.get("name").getAsString() : d.id;
        d.continuous = o.has("continuous") && o.get("continuous").getAsBoolean();
        d.expression = o.has("expression") ? o.get("expression").getAsString() : "";
        return d;
    }
}
