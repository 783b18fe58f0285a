/*
 * Defines the fixed catalogue of trigger actions and the fields each one uses. The static block
 * fills ACTIONS once in a fixed order. Lookups by id or label, and the parallel lists from labels
 * and ids, all walk that list. describe turns one TriggerRule.Act into display text, with special
 * layouts for some action types and recursion into the children of loop actions.
 */
package com.selvalix.triggers;

import com.selvalix.Lang;

import java.util.ArrayList;
import java.util.List;

/** 动作目录：id、中文名、用到哪些字段。 */
public final class TriggerAction {
    /** 动作定义：各布尔项表示该动作用到的字段。 */
    public record ActDef(String id, String label, boolean target, String targetKind,
                         boolean seconds, boolean volume, boolean value, boolean fade) {}

    /**
     * Order matters: labels() and ids() line up index by index, and idOfLabel falls back to the
     * first entry, "preset".
     */
    public static final List<ActDef> ACTIONS = new ArrayList<>();
    static {
        // Argument order is id, label, uses target, target kind, uses seconds, uses volume, then
        // optionally uses value and uses fade.
        add("preset",        "应用预设",            true,  "preset", true,  false, false, true);
        add("builtin",       "触发内置效果",        true,  "builtin", true,  false, true, true);
        add("effect_on",     "开启自制效果",        true,  "effect", true,  false, false, true);
        // The six-argument overload sets value and fade to false.
        add("effect_off",    "关闭自制效果",        true,  "effect", false, false);
        add("effect_toggle", "切换自制效果",        true,  "effect", false, false);
        add("master_on",     "限时开启滤镜总开关",  false, "none", true, false);
        add("master_off",    "限时关闭滤镜总开关",  false, "none", true, false);
        add("master_toggle", "切换滤镜总开关",      false, "none", false, false);
        add("toast",         "屏幕显示文字",        true,  "text", false, false);
        add("chat",          "聊天栏显示消息",      true,  "text", false, false);
        add("sound",         "播放音效",            true,  "id", false, true);
        add("command",       "执行命令",            true,  "text", false, false);
        add("rebuild",       "重新加载滤镜",        false, "none", false, false);
        add("clear_builtin", "关闭全部内置效果",    false, "none", false, false);
        add("random_builtin","随机内置效果",        false, "none", true, false);
        add("save_preset",   "保存当前滤镜为预设",  true,  "text", false, false);
        add("open_filter",   "打开滤镜设置界面",    false, "none", false, false);
        // For repeat, describe reads the seconds field as a repeat count.
        add("repeat",         "重复执行本规则动作",  false, "none", true,  false);
        add("sequence",       "顺序播放内置效果",    true,  "text", true,  false, true,  true);
        add("loop",           "循环",                false, "none", false, false);
    }
    private static void add(String id, String label, boolean t, String tk, boolean s, boolean v) { ACTIONS.add(new ActDef(id, label, t, tk, s, v, false, false)); }
    private static void add(String id, String label, boolean t, String tk, boolean s, boolean v, boolean val, boolean fd) { ACTIONS.add(new ActDef(id, label, t, tk, s, v, val, fd)); }
    private TriggerAction() {}

    /**
     * This is a linear scan that returns null for an unknown id.
     */
    public static ActDef find(String id) { for (ActDef d : ACTIONS) if (d.id().equals(id)) return d; return null; }
    /**
     * An unknown id is shown as the raw id.
     */
    public static String labelOf(String id) { ActDef d = find(id); return d != null ? Lang.t(d.label()) : id; }
    public static List<String> labels() { List<String> l = new ArrayList<>(); for (ActDef d : ACTIONS) l.add(Lang.t(d.label())); return l; }
    public static List<String> ids() { List<String> l = new ArrayList<>(); for (ActDef d : ACTIONS) l.add(d.id()); return l; }
    /**
     * Both the untranslated and the translated label are accepted. An unmatched label maps to the
     * first action's id.
     */
    public static String idOfLabel(String label) { for (ActDef d : ACTIONS) if (d.label().equals(label) || Lang.t(d.label()).equals(label)) return d.id(); return ACTIONS.get(0).id(); }

    /** 人类可读的动作描述。 */
    public static String describe(TriggerRule.Act a) {
        // The builtin branch falls through to add seconds and delay. The repeat branch shows
        // round(seconds), at least 1, as a count. The sequence branch splits target on ">" and
        // labels each part. The loop branch shows times, with 0 or less shown as infinite, and
        // skips nested loop children when listing the rest recursively. These last branches return
        // early without the generic seconds and delay text.
        StringBuilder sb = new StringBuilder(labelOf(a.type));
        // value is a fraction, so 0.75 is shown as "75%".
        if ("builtin".equals(a.type)) { sb.append('『').append(TriggerBuiltin.labelOf(a.target)).append('』').append(' ').append(trim(a.value * 100)).append('%'); }
        else if ("repeat".equals(a.type)) { sb.append(' ').append(Math.max(1, Math.round(a.seconds))).append(Lang.t("次")); if (a.delay > 0) sb.append(Lang.t("（间隔")).append(trim(a.delay)).append(Lang.t("秒）")); return sb.toString(); }
        else if ("sequence".equals(a.type)) { StringBuilder st = new StringBuilder(); for (String seg : a.target.split(">")) { if (st.length() > 0) st.append(" > "); st.append(TriggerBuiltin.labelOf(seg.trim())); } sb.append('『').append(st).append('』').append(' ').append(trim(a.seconds)).append(Lang.t("秒/个")); return sb.toString(); }
        else if ("sound".equals(a.type)) { sb.append('『').append(TriggerSounds.labelOf(a.target)).append('』'); return sb.toString(); }
        else if ("loop".equals(a.type)) { sb.append(' ').append(a.times <= 0 ? Lang.t("∞") : String.valueOf(a.times)).append(Lang.t("次")).append(Lang.t("（每")).append(trim(a.seconds)).append(Lang.t("秒）")); if ("sustained".equals(a.target)) { sb.append(Lang.t("持续")).append(' ').append(trim(a.value)).append(Lang.t("秒")); } if (!a.children.isEmpty()) { sb.append(Lang.t("：")); for (int k = 0, shown = 0; k < a.children.size(); k++) { TriggerRule.Act c = a.children.get(k); if ("loop".equals(c.type)) continue; if (shown++ > 0) sb.append(Lang.t("、")); sb.append(describe(c)); } } return sb.toString(); }
        else if (!a.target.isEmpty()) sb.append('『').append(shortId(a.target)).append('』');
        ActDef def = find(a.type);
        // The duration is shown only when the action defines seconds and a positive value is set.
        if (def != null && def.seconds() && a.seconds > 0 && !"effect_off".equals(a.type)) sb.append(' ').append(trim(a.seconds)).append(Lang.t("秒"));
        if (a.delay > 0) sb.append(Lang.t("（延迟")).append(trim(a.delay)).append(Lang.t("秒）"));
        return sb.toString();
    }
    /**
     * Drops any namespace prefix, so "ns:name" becomes "name".
     */
    private static String shortId(String id) { int i = id.indexOf(':'); return i >= 0 ? id.substring(i + 1) : id; }
    /**
     * Rounds to two decimals and drops ".0" on whole results: 1.256 becomes "1.26", and 3.0
     * becomes "3".
     */
    private static String trim(float v) { v = Math.round(v * 100) / 100f; return v == Math.floor(v) ? String.valueOf((int) v) : String.valueOf(v); }
}
