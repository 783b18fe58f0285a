package com.selvalix;

import com.selvalix.config.ConfigManager;
import com.selvalix.triggers.TriggerEngine;
import com.selvalix.triggers.TriggerEvent;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * The loader-agnostic command core behind `/selvalix`.
 *
 * <p>The `String`-returning methods return a short message that the caller feeds
 * back to the player. {@link #runOnClient} runs such an action on the client
 * thread and prints its result.
 */
public final class ModCommands {

    private ModCommands() {}

    /** Runs {@code action} on the client thread, then prints its return value. 1 == command success. */
    public static int runOnClient(Supplier<String> action) {
        Minecraft mc = Minecraft.m_91087_();
        // The action runs later on the client thread, so the 1 returned here means success before
        // the action has run, whatever message it ends with.
        mc.execute(() -> {
            String msg = action.get();
            // When f_91074_ is null at run time, the message is dropped without being shown.
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(msg), false);
        });
        return 1;
    }

    /** The usage line for {@code /selvalix}. */
    public static String help() {
        return Lang.t("指令：/selvalix on|off|toggle 开关滤镜 · /selvalix preset <名字> 应用预设 · /selvalix trigger <事件> 手动触发");
    }

    // /selvalix on|off|toggle, null means toggle
    public static String setEnabled(Boolean on) {
        // A null argument flips the current state. setFilters also saves and shows its own overlay
        // message, and the returned text is printed on top of that.
        boolean now = SelvaLixClient.setFilters(on == null ? !ConfigManager.get().enabled : on);
        return now ? Lang.t("滤镜：已开启") : Lang.t("滤镜：已关闭");
    }

    // /selvalix preset <name>
    public static String applyPreset(String name) {
        // loadPreset only changes the live config in memory, so the save here is what keeps the
        // preset after a restart.
        if (ConfigManager.loadPreset(name)) {
            ConfigManager.save();
            // The name is echoed as typed, not in the sanitized form used for the file name.
            return Lang.t("已应用预设「") + name + Lang.t("」");
        }
        return Lang.t("预设不存在：") + name + Lang.t("（输入时可 Tab 补全）");
    }

    /** Preset names currently on disk, for tab-completion. */
    public static List<String> presets() {
        return ConfigManager.listPresets();
    }

    // /selvalix trigger <event>
    public static String trigger(String event) {
        String id = resolveEvent(event);
        if (id == null) return Lang.t("未知事件：") + event;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (p == null || level == null) return Lang.t("需要进入一个世界后才能触发");
        int n = TriggerEngine.triggerManually(mc, p, level, id);
        String label = TriggerEvent.labelOf(id);
        // If n is 0, the event is still reported as triggered, with a note that no enabled rule
        // uses it.
        return n > 0 ? Lang.t("已触发事件「") + label + Lang.t("」") : Lang.t("已触发事件「") + label + Lang.t("」，但没有启用中的规则使用它");
    }

    /** Trigger event machine-ids, for tab-completion. */
    public static List<String> eventIds() {
        return TriggerEvent.ids();
    }

    /** Accept either the machine event id or its label. */
    private static String resolveEvent(String s) {
        // A machine id is checked first, so input that matches an id is never treated as a label.
        if (TriggerEvent.find(s) != null) return s;
        // Linear scan, so if two events share a label, the first id in ids() order wins.
        for (String id : TriggerEvent.ids())
            if (TriggerEvent.labelOf(id).equals(s)) return id;
        return null;
    }
}
