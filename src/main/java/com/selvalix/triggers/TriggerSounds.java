/*
 * Keeps a fixed list of built-in game sounds, each a label paired with a namespaced sound id, for
 * a dropdown. displayLabels turns each entry into "label｜id" (full-width bar), and idOfDisplay
 * turns a chosen string back into the id that gets saved. idOfDisplay also accepts a bare id or a
 * raw or Lang.t label, and otherwise returns the trimmed text as it is. labelOf maps an id back to
 * its label.
 */
package com.selvalix.triggers;

import com.selvalix.Lang;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置音效：均为游戏自带音效。
 * 显示格式为「标签｜id」，保存时切回 id。
 */
public final class TriggerSounds {
    public record Snd(String label, String id) {}

    /**
     * Order here is the order of the dropdown entries.
     */
    public static final List<Snd> LIST = new ArrayList<>();

    static {
        add("按钮点击", "minecraft:ui.button.click");
        add("拾取经验", "minecraft:entity.experience_orb.pickup");
        add("升级", "minecraft:entity.player.levelup");
        add("箭命中", "minecraft:entity.arrow.hit_player");
        add("拾取物品", "minecraft:entity.item.pickup");
        add("音符盒·叮", "minecraft:block.note_block.pling");
        add("音符盒·风铃", "minecraft:block.note_block.chime");
        add("音符盒·铃铛", "minecraft:block.note_block.bell");
        add("钟声", "minecraft:block.bell.use");
        add("铁砧落地", "minecraft:block.anvil.land");
        add("烟花升空", "minecraft:entity.firework_rocket.launch");
        add("爆炸", "minecraft:entity.generic.explode");
        add("雷声", "minecraft:entity.lightning_bolt.thunder");
        add("紫颂果传送", "minecraft:item.chorus_fruit.teleport");
        add("末影人传送", "minecraft:entity.enderman.teleport");
        add("传送门", "minecraft:block.portal.travel");
        add("图腾生效", "minecraft:item.totem.use");
        add("挑战完成", "minecraft:ui.toast.challenge_complete");
        add("村民·赞同", "minecraft:entity.villager.yes");
        add("村民·摇头", "minecraft:entity.villager.no");
        add("猫叫", "minecraft:entity.cat.ambient");
        add("狼嚎", "minecraft:entity.wolf.ambient");
        add("洞穴环境音", "minecraft:ambient.cave");
        add("受伤", "minecraft:entity.player.hurt");
        add("苦力怕引信", "minecraft:entity.creeper.primed");
        add("僵尸低吼", "minecraft:entity.zombie.ambient");
    }

    private static void add(String label, String id) { LIST.add(new Snd(label, id)); }

    private TriggerSounds() {}

    /** 音效下拉框用的显示字符串列表，格式 "标签｜id"（全角竖线作分隔）。 */
    public static List<String> displayLabels() {
        List<String> out = new ArrayList<>();
        for (Snd s : LIST) out.add(Lang.t(s.label()) + "｜" + s.id());
        return out;
    }

    /** 从下拉框的显示字符串中切回 id（保存用）。 */
    public static String idOfDisplay(String display) {
        // Trimming first means stray spaces around an entry still match.
        String v = display.trim();
        int sep = v.indexOf('｜');
        // Everything after the first full-width bar is taken as the id; none of the labels here
        // contain that bar (the "·" in some labels is a different character).
        if (sep >= 0) return v.substring(sep + 1).trim();
        // 也允许直接给 id 或 label（未翻译版本 / 翻译版本）
        for (Snd s : LIST) {
            // One pass per entry checks the id first, then the raw label, then its Lang.t form.
            if (s.id().equals(v)) return s.id();
            if (s.label().equals(v) || Lang.t(s.label()).equals(v)) return s.id();
        }
        // Text that matches nothing is returned as it is, which lets a custom sound id be typed in
        // directly.
        return v;
    }

    /** 按 id 取翻译后的标签；找不到返 id 自身。 */
    public static String labelOf(String id) {
        // An unknown id comes back unchanged.
        for (Snd s : LIST) if (s.id().equals(id)) return Lang.t(s.label());
        return id;
    }
}
