/*
 * Holds one trigger rule as mutable data and converts it to and from Gson JSON. A rule has an
 * event id with an optional parameter, a list of conditions combined by condLogic, and an ordered
 * list of actions; an action can nest child actions. Each toJson leaves out fields that are at
 * their default, and the matching fromJson fills the same defaults back in, so a round trip keeps
 * every value. fromJson skips malformed list entries one at a time, resets an unknown event id to
 * "hurt", and turns the older top-level action/target/seconds layout into a single action.
 * describe builds display text from TriggerEvent labels and TriggerAction.describe.
 */
package com.selvalix.triggers;

import com.selvalix.Lang;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条触发规则：一个事件（可带参数）、若干条件和若干动作。
 */
public final class TriggerRule {
    public boolean enabled = true;
    public String name = "";          // 空 => 自动命名
    /**
     * This default matches the fallback that fromJson uses for unknown event ids.
     */
    public String eventId = "hurt";
    public String eventParam = "";    // 目标参数 id（item:.. / block:.. 等），空=任意

    /** 条件逻辑："all"=全部满足，"any"=任一满足（默认 all）。 */
    public String condLogic = "all";
    /**
     * In describe, any condLogic other than "any" is shown as the "全部" (all) wording.
     */
    public final List<Cond> conditions = new ArrayList<>();
    public final List<Act> actions = new ArrayList<>();

    /** 运行期：该规则的效果当前是否处于生效中。 */
    public transient boolean active;

    // ---- 动作 ----
    public static final String A_PRESET = "preset";
    public static final String A_EFFECT_ON = "effect_on";
    public static final String A_EFFECT_OFF = "effect_off";
    public static final String A_EFFECT_TOGGLE = "effect_toggle";
    public static final String A_TOAST = "toast";
    public static final String A_CHAT = "chat";
    public static final String A_BUILTIN = "builtin";
    public static final String A_MASTER_ON = "master_on";
    public static final String A_MASTER_OFF = "master_off";
    public static final String A_MASTER_TOGGLE = "master_toggle";
    public static final String A_SOUND = "sound";
    public static final String A_COMMAND = "command";
    public static final String A_REBUILD = "rebuild";
    public static final String A_CLEAR_BUILTIN = "clear_builtin";
    public static final String A_RANDOM_BUILTIN = "random_builtin";
    public static final String A_SAVE_PRESET = "save_preset";
    public static final String A_OPEN_FILTER = "open_filter";
    public static final String A_REPEAT = "repeat";
    public static final String A_SEQUENCE = "sequence";
    public static final String A_LOOP = "loop";

    /** 一个条件。 */
    public static final class Cond {
        public String type = "night";
        public String param = "";       // 参数 id（如 item:.. / biome:..），空=任意
        public float value = 0;         // 数值，0 时不写入 JSON
        public boolean negate = false;  // not：条件取反
        public Cond() {}
        public Cond(String type) { this.type = type; }

        /**
         * Leaves out param when empty, value when 0 and "not" when false; fromJson reads each
         * missing key back as that same default.
         */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            if (!param.isEmpty()) o.addProperty("param", param);
            if (value != 0) o.addProperty("value", value);
            if (negate) o.addProperty("not", true);
            return o;
        }

        /**
         * Any missing key takes the field initializer's default. A value of the wrong JSON type
         * throws from Gson's getAs* methods, and TriggerRule.fromJson catches that and drops the
         * condition.
         */
        public static Cond fromJson(JsonObject o) {
            Cond c = new Cond();
            c.type = o.has("type") ? o.get("type").getAsString() : "night";
            c.param = o.has("param") ? o.get("param").getAsString() : "";
            c.value = o.has("value") ? o.get("value").getAsFloat() : 0f;
            c.negate = o.has("not") && o.get("not").getAsBoolean();
            return c;
        }
    }

    /** 一个动作。 */
    public static final class Act {
        public String type = "preset";
        public String target = "";   // 动作目标（预设名、效果 id 等）
        public float seconds = 2f;
        public float delay = 0f;     // 延迟秒数
        public float volume = 1f;    // 音量
        public float value = 0.5f;
        public float fadeIn = 0f;    // 淡入秒
        public float fadeOut = 0f;   // 淡出秒
        public int times = 0;        // 次数
        public final List<Act> children = new ArrayList<>();  // 子动作列表
        public Act() {}
        public Act(String type) { this.type = type; }

        /**
         * type and seconds are always written; every other field is written only when it differs
         * from its default.
         */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            if (!target.isEmpty()) o.addProperty("target", target);
            o.addProperty("seconds", seconds);
            if (delay != 0f) o.addProperty("delay", delay);
            if (volume != 1f) o.addProperty("volume", volume);
            // The exact float comparison works because the default is assigned from the same 0.5f
            // literal, and fromJson reads it back the same way.
            if (value != 0.5f) o.addProperty("value", value);
            if (fadeIn != 0f) o.addProperty("fadeIn", fadeIn);
            if (fadeOut != 0f) o.addProperty("fadeOut", fadeOut);
            if (times != 0) o.addProperty("times", times);
            if (!children.isEmpty()) {
                JsonArray arr = new JsonArray();
                for (Act c : children) arr.add(c.toJson());
                o.add("children", arr);
            }
            return o;
        }

        /**
         * Recurses into children, so nested sequences or loops rebuild to any depth.
         */
        public static Act fromJson(JsonObject o) {
            Act a = new Act();
            a.type = o.has("type") ? o.get("type").getAsString() : "preset";
            a.target = o.has("target") ? o.get("target").getAsString() : "";
            a.seconds = o.has("seconds") ? o.get("seconds").getAsFloat() : 2f;
            a.delay = o.has("delay") ? o.get("delay").getAsFloat() : 0f;
            a.volume = o.has("volume") ? o.get("volume").getAsFloat() : 1f;
            a.value = o.has("value") ? o.get("value").getAsFloat() : 0.5f;
            a.fadeIn = o.has("fadeIn") ? o.get("fadeIn").getAsFloat() : 0f;
            a.fadeOut = o.has("fadeOut") ? o.get("fadeOut").getAsFloat() : 0f;
            a.times = o.has("times") ? o.get("times").getAsInt() : 0;
            if (o.has("children")) {
                for (JsonElement el : o.getAsJsonArray("children")) {
                    // A malformed child is dropped silently and its siblings are still loaded.
                    try { a.children.add(fromJson(el.getAsJsonObject())); } catch (Exception ignored) {}
                }
            }
            return a;
        }
    }

    public String displayName() {
        // A null or blank name falls through to automatic naming.
        if (name != null && !name.isBlank()) return name;
        // replace removes every "时" in the label, not just a trailing one: "受伤时" becomes "受伤", and
        // "低血量时（≤2颗心）" becomes "低血量（≤2颗心）".
        return TriggerEvent.labelOf(eventId).replace("时", ""); // 自动命名：去掉“时”的事件名
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        // An empty name is left out, and fromJson reads it back as "", which keeps automatic
        // naming.
        if (!name.isEmpty()) o.addProperty("name", name);
        o.addProperty("event", eventId);
        if (!eventParam.isEmpty()) o.addProperty("eventParam", eventParam);
        o.addProperty("condLogic", condLogic);
        JsonArray conds = new JsonArray();
        for (Cond c : conditions) conds.add(c.toJson());
        o.add("conditions", conds);
        JsonArray acts = new JsonArray();
        for (Act a : actions) acts.add(a.toJson());
        o.add("actions", acts);
        return o;
    }

    public static TriggerRule fromJson(JsonObject o) {
        TriggerRule r = new TriggerRule();
        // A missing "enabled" key means the rule is enabled.
        r.enabled = !o.has("enabled") || o.get("enabled").getAsBoolean();
        r.name = o.has("name") ? o.get("name").getAsString() : "";
        r.eventId = o.has("event") ? o.get("event").getAsString() : "hurt";
        r.eventParam = o.has("eventParam") ? o.get("eventParam").getAsString() : "";
        r.condLogic = o.has("condLogic") ? o.get("condLogic").getAsString() : "all";
        // Checked after reading so that a missing or unknown event both end up as "hurt";
        // eventParam is kept even when the event is replaced.
        if (TriggerEvent.find(r.eventId) == null) r.eventId = "hurt";
        if (o.has("conditions")) {
            for (JsonElement el : o.getAsJsonArray("conditions")) {
                // Each malformed condition is skipped alone, so one bad entry does not drop the
                // rest.
                try { r.conditions.add(Cond.fromJson(el.getAsJsonObject())); } catch (Exception ignored) {}
            }
        }
        if (o.has("actions")) {
            for (JsonElement el : o.getAsJsonArray("actions")) {
                try { r.actions.add(Act.fromJson(el.getAsJsonObject())); } catch (Exception ignored) {}
            }
        }
        // 兼容旧格式：顶层 action/target/seconds => 转为单个动作
        if (r.actions.isEmpty() && o.has("action")) {
            Act a = new Act();
            a.type = "preset".equals(o.get("action").getAsString()) ? A_PRESET : A_EFFECT_ON;
            a.target = o.has("target") ? o.get("target").getAsString() : "";
            a.seconds = o.has("seconds") ? o.get("seconds").getAsFloat() : 2f;
            r.actions.add(a);
        }
        return r;
    }

    /** 人类可读的规则描述："当 受伤时 → 动作、动作…"。 */
    public String describe() {
        // Builds the text in this order: event label, then the parameter's short id in 『』, then
        // the condition mode with the condition count, then an arrow, then each action's
        // description joined by the separator "、".
        StringBuilder sb = new StringBuilder(Lang.t("当 ")).append(TriggerEvent.labelOf(eventId));
        if (!eventParam.isEmpty()) sb.append('『').append(shortId(eventParam)).append('』');
        if (!conditions.isEmpty()) sb.append(Lang.t("，若")).append(Lang.t("any".equals(condLogic) ? "任一" : "全部"))
                .append(Lang.t("条件×")).append(conditions.size());
        sb.append(" → ");
        if (actions.isEmpty()) sb.append(Lang.t("（无动作）"));
        else for (int i = 0; i < actions.size(); i++) {
            if (i > 0) sb.append(Lang.t("、"));
            sb.append(TriggerAction.describe(actions.get(i)));
        }
        return sb.toString();
    }

    /** shortId("item:diamond_sword") => "diamond_sword"。 */
    private static String shortId(String id) {
        // Cuts at the first colon only: "a:b:c" gives "b:c", and a string with no colon comes back
        // whole.
        int i = id.indexOf(':');
        return i >= 0 ? id.substring(i + 1) : id;
    }
}
