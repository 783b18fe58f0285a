package com.selvalix;

import com.selvalix.config.ConfigManager;
import com.selvalix.gui2.SelvaLixScreen;
import com.selvalix.gui2.TextureFolderPromptScreen;
import com.selvalix.platform.FilterPlatform;
import com.selvalix.render.OverlayTextureManager;
import com.selvalix.studio.StudioCommon;
import com.selvalix.triggers.TriggersCommon;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Client-only entry point. Owns the SelvaLix keybinds, the open-GUI / toggle
 * actions, and per-tick maintenance. Key registration is delegated through the
 * `keyRegistrar` callback supplied by the loader's entry point.
 */
public final class SelvaLixClient {

    /** Default GLFW keys (79 = O, 75 = K); rebindable in the Controls menu. */
    public static final KeyMapping OPEN_GUI = new KeyMapping(
            "key.selvalix.open_gui", 79, "key.categories.selvalix");
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.selvalix.toggle", 75, "key.categories.selvalix");

    private SelvaLixClient() {}

    /**
     * @param keyRegistrar registers a KeyMapping into the loader's keybind
     *                     registry.
     */
    public static void init(FilterPlatform platform, Consumer<KeyMapping> keyRegistrar) {
        // SelvaLixCommon.init must run first, because ConfigManager resolves its folders through
        // getPlatform(), which throws IllegalStateException until a platform is set.
        SelvaLixCommon.init(platform);
        ConfigManager.load();
        // load() has already created the textures folder by this point, so the scan runs on a
        // folder that exists.
        OverlayTextureManager.scan();
        StudioCommon.init(platform.getConfigDir());
        TriggersCommon.init(platform.getConfigDir());
        keyRegistrar.accept(OPEN_GUI);
        keyRegistrar.accept(TOGGLE);
    }

    /** Switches filters on or off, saves the config, shows an overlay message and plays a click. Returns the new state. */
    public static boolean setFilters(boolean enabled) {
        // The state is saved straight away, so every toggle rewrites config.json.
        ConfigManager.get().enabled = enabled;
        ConfigManager.save();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91065_ != null) {
            mc.f_91065_.m_93063_(Component.m_237113_(
                    com.selvalix.Lang.t(enabled ? "滤镜：已开启" : "滤镜：已关闭")), false);
        }
        if (mc.m_91106_() != null) {
            mc.m_91106_().m_120367_(SimpleSoundInstance
                    .m_263171_(SoundEvents.f_12490_, 1.0F));
        }
        return enabled;
    }

    public static void onTick(Minecraft minecraft) {
        // Each true return acts once, so several presses in one tick each count, and two toggles
        // in the same tick cancel out.
        while (OPEN_GUI.m_90859_()) {
            minecraft.m_91152_(new SelvaLixScreen());
        }
        while (TOGGLE.m_90859_()) {
            setFilters(!ConfigManager.get().enabled);
        }
        TriggersCommon.onTick(minecraft);

        // One-shot texture folder prompt, shown once the player is in a world with no screen open.
        if (!promptShownThisSession && minecraft.f_91074_ != null && minecraft.f_91080_ == null
                && !ConfigManager.get().textureFoldersAsked) {
            // The flag is set before the screen opens, so the prompt is not reopened on later
            // ticks while textureFoldersAsked is still false.
            promptShownThisSession = true;
            minecraft.m_91152_(new TextureFolderPromptScreen());
        }
        if (minecraft.f_91074_ == null) promptShownThisSession = false; // reset for each session after leaving the world
    }

    /**
     * This flag lives only in memory, so after a restart or a rejoin the prompt can show again
     * until textureFoldersAsked is saved as true.
     */
    private static boolean promptShownThisSession = false;
}
