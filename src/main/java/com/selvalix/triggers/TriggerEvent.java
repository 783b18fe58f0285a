/*
 * Keeps an ordered, static registry of trigger event definitions, filled once by the static block.
 * Each EventDef holds an id, a display label, an instant/continuous flag and the kind of parameter
 * it can take. The lookups (find, labelOf, isInstant, paramKind) scan the list by id, and each has
 * its own fallback for an unknown id. ids() and labels() walk the same list in the same order, so
 * index i in one matches index i in the other. idOfLabel maps a label back to its id.
 */
package com.selvalix.triggers;

import com.selvalix.Lang;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件（触发器的触发源）。
 *
 * 一条规则只挂一个事件。事件分为两类：
 *  1. 瞬时事件（instant）。
 *  2. 持续事件（continuous）。
 */
public final class TriggerEvent {
    /** 事件可带的参数种类。 */
    public static final String PARAM_NONE = "none";
    public static final String PARAM_ITEM = "item";
    public static final String PARAM_BLOCK = "block";
    public static final String PARAM_ENTITY = "entity";
    public static final String PARAM_BIOME = "biome";
    public static final String PARAM_STRUCTURE = "structure";

    /**
     * instant is true for one-shot events and false for continuous ones; paramKind holds one of
     * the PARAM_* constants.
     */
    public record EventDef(String id, String label, boolean instant, String paramKind) {}

    /**
     * Registration order matters: ids() and labels() follow it, and idOfLabel falls back to
     * element 0. If two entries shared an id, find would only ever return the first one.
     */
    public static final List<EventDef> EVENTS = new ArrayList<>();

    static {
        // ---- 瞬时事件 ----
        instant("hurt", "受伤时");
        instant("death", "死亡时");
        instant("respawn", "重生时");
        instant("joinworld", "进入世界时");
        instant("jump", "跳跃时");
        instant("land", "落地时");
        instant("kill", "击杀生物时");
        instant("levelup", "升级时");
        instant("attack", "攻击/挥拳时");
        instant("attackentity", "攻击到生物时", PARAM_ENTITY);
        instant("eat", "开始进食时");
        instant("useitem", "使用物品时", PARAM_ITEM);
        instant("minestart", "开始挖掘方块时", PARAM_BLOCK);
        instant("blockstart", "开始格挡时");
        instant("sneakstart", "开始潜行时");
        instant("sprintstart", "开始疾跑时");
        instant("enterwater", "进入水中时");
        instant("exitwater", "离开水体时");
        instant("enterbiome", "进入生物群系时", PARAM_BIOME);
        instant("enterstructure", "进入结构时", PARAM_STRUCTURE);
        instant("elytrastart", "开始滑翔时");
        instant("mount", "开始骑乘时");
        instant("dimension", "切换维度时");
        instant("nightfall", "夜幕降临时");
        instant("daybreak", "天亮时");
        instant("rainstart", "开始下雨时");
        instant("thunderstart", "雷暴开始时");
        instant("lowhp", "进入低血量时");
        instant("lowhunger", "饥饿过低时");
        instant("lowair", "水下氧气不足时");
        instant("hungerempty", "饥饿耗尽时");
        instant("pickup", "拾取物品时", PARAM_ITEM);
        instant("drop", "丢出物品时", PARAM_ITEM);
        instant("placeblock", "放置方块时", PARAM_BLOCK);
        instant("hotbar", "切换手持物品时", PARAM_ITEM);
        instant("camera", "切换视角时");
        instant("fullmoon", "满月升起时");
        instant("screenopen", "打开界面时");
        instant("screenclose", "关闭界面时");
        instant("sleepstart", "上床睡觉时");
        instant("wakeup", "起床时");
        instant("breakitem", "工具损坏时", PARAM_ITEM);

        // ---- 持续事件 ----
        continuous("lowhp_w", "低血量时（≤2颗心）");
        continuous("fire", "着火时");
        continuous("underwater", "在水下时");
        continuous("inwater", "在水中时");
        continuous("lava", "在岩浆中时");
        continuous("sprint", "疾跑时");
        continuous("sneak", "潜行时");
        continuous("elytra", "滑翔时");
        continuous("swim", "游泳时");
        continuous("fall", "坠落时");
        continuous("blocking", "格挡时");
        continuous("riding", "骑乘时");
        continuous("potion", "有药水效果时");
        continuous("frozen", "冰冻时");
        continuous("night", "夜晚时");
        continuous("raining", "下雨时");
        continuous("thundering", "雷暴时");
        continuous("overworld", "在主世界时");
        continuous("nether", "在下界时");
        continuous("end", "在末地时");
        continuous("inventory", "打开背包时");
        continuous("inbiome", "处于生物群系时", PARAM_BIOME);
        continuous("instructure", "处于结构中时", PARAM_STRUCTURE);
        continuous("always", "始终（持续检测）");
    }

    /**
     * The two-argument overloads set paramKind to PARAM_NONE; the three-argument ones pass their
     * kind through.
     */
    private static void instant(String id, String label) {
        EVENTS.add(new EventDef(id, label, true, PARAM_NONE));
    }

    private static void instant(String id, String label, String paramKind) {
        EVENTS.add(new EventDef(id, label, true, paramKind));
    }

    private static void continuous(String id, String label) {
        EVENTS.add(new EventDef(id, label, false, PARAM_NONE));
    }

    private static void continuous(String id, String label, String paramKind) {
        EVENTS.add(new EventDef(id, label, false, paramKind));
    }

    private TriggerEvent() {}

    public static EventDef find(String id) {
        // Linear scan with first match winning; a null id matches nothing and gives null.
        for (EventDef e : EVENTS) if (e.id().equals(id)) return e;
        return null;
    }

    public static String labelOf(String id) {
        EventDef e = find(id);
        // An unknown id is returned unchanged rather than null, so callers always get something to
        // show.
        return e != null ? Lang.t(e.label()) : id;
    }

    public static boolean isInstant(String id) {
        EventDef e = find(id);
        // An unknown id counts as instant, because e == null short-circuits to true.
        return e == null || e.instant();
    }

    public static String paramKind(String id) {
        EventDef e = find(id);
        // An unknown id gets PARAM_NONE, so no parameter is offered for it.
        return e != null ? e.paramKind() : PARAM_NONE;
    }

    public static List<String> ids() {
        List<String> r = new ArrayList<>();
        for (EventDef e : EVENTS) r.add(e.id());
        return r;
    }

    public static List<String> labels() {
        List<String> r = new ArrayList<>();
        for (EventDef e : EVENTS) r.add(Lang.t(e.label()));
        return r;
    }

    public static String idOfLabel(String label) {
        for (EventDef e : EVENTS)
            if (e.label().equals(label) || Lang.t(e.label()).equals(label)) return e.id();
        // Any unmatched label falls back to the first event's id ("hurt"); the static block
        // guarantees the list is never empty.
        return EVENTS.get(0).id();
    }
}
