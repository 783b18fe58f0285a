package com.selvalix.api;

import com.selvalix.SelvaLixCommon;
import com.selvalix.Lang;
import com.selvalix.render.PostProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Registration surface for external mods that want to plug their own
 * post-processing into SelvaLix's pipeline: custom effects, extra resource
 * providers, reload callbacks and editor screen factories.
 */
public final class SelvaLixAPI {

    /**
     * Copy-on-write lists let effects be added or removed while another thread iterates, without a
     * ConcurrentModificationException. Each add or remove copies the backing array.
     */
    private static final List<CustomEffect> EFFECTS = new CopyOnWriteArrayList<>();
    private static final List<ResourceProvider> VIRTUAL_RESOURCES = new CopyOnWriteArrayList<>();
    private static final List<Runnable> RELOADERS = new CopyOnWriteArrayList<>();

    private SelvaLixAPI() {}

    /** Registers an effect and marks the pipeline for rebuild. */
    public static void registerEffect(CustomEffect effect) {
        // Duplicates are allowed, so registering the same effect twice lists it twice.
        EFFECTS.add(effect);
        PostProcessor.markForRebuild();
    }

    /** Unregisters an effect and marks the pipeline for rebuild. */
    public static void unregisterEffect(CustomEffect effect) {
        // remove() drops only the first match. The pipeline is marked for rebuild even when
        // nothing was removed.
        EFFECTS.remove(effect);
        PostProcessor.markForRebuild();
    }

    /** Supplies an extra ResourceProvider and marks the pipeline for rebuild. */
    public static void registerResources(ResourceProvider provider) {
        VIRTUAL_RESOURCES.add(provider);
        PostProcessor.markForRebuild();
    }

    /** Registers a callback run by {@link #runReloaders()}; a failing reloader is logged and skipped. */
    public static void registerReloader(Runnable reloader) {
        // Unlike the other register methods, this one neither marks a rebuild nor has an
        // unregister, so a reloader stays for the whole process.
        RELOADERS.add(reloader);
    }

    /** Registered custom effects, in registration order. The returned list is live. */
    public static List<CustomEffect> getEffects() {
        // Callers can change this live list directly, and doing so skips markForRebuild.
        return EFFECTS;
    }

    /** Registered virtual resource providers, in registration order. The returned list is live. */
    public static List<ResourceProvider> getVirtualResources() {
        return VIRTUAL_RESOURCES;
    }

    /** Run every registered reloader; a failure logs and is skipped. */
    public static void runReloaders() {
        for (Runnable r : RELOADERS) {
            try {
                r.run();
            } catch (Exception e) {
                SelvaLixCommon.LOGGER.warn("Custom effect reloader failed", e);
            }
        }
    }

    // --- Editor entry points ---

    /** True when the local player has permission level 2 (cheats / operator). */
    public static boolean canEdit(Minecraft mc) {
        // Returns false, not an exception, when mc or its player field is null.
        return mc != null && mc.f_91074_ != null && mc.f_91074_.m_20310_(2);
    }

    /**
     * Returns true when access is blocked. The message is shown only if there is somewhere to show
     * it.
     */
    private static boolean denyIfNotAdmin(Minecraft mc) {
        if (canEdit(mc)) return false;
        if (mc != null && mc.f_91065_ != null)
            mc.f_91065_.m_93063_(Component
                    .m_237113_(Lang.t("需要管理员（作弊）权限才能编辑")), false);
        return true;
    }

    /**
     * Only one factory is held, so a later set replaces the previous one.
     */
    private static Supplier<Screen> editorFactory;

    /** Sets the effect editor screen factory. Null to unregister. */
    public static void setEditorFactory(Supplier<Screen> factory) {
        editorFactory = factory;
    }

    public static boolean hasEditor() {
        return editorFactory != null;
    }

    /** Open the editor, gated by {@link #canEdit}. */
    public static void openEditor(Minecraft mc) {
        // The null factory check comes first, so no permission message appears when no editor is
        // registered. A null mc is stopped by denyIfNotAdmin before mc is used.
        if (editorFactory == null || denyIfNotAdmin(mc)) return;
        mc.m_91152_(editorFactory.get());
    }

    private static Supplier<Screen> triggerFactory;

    /** Sets the trigger editor screen factory. Null to unregister. */
    public static void setTriggerFactory(Supplier<Screen> factory) {
        triggerFactory = factory;
    }

    public static boolean hasTriggers() {
        return triggerFactory != null;
    }

    public static void openTriggers(Minecraft mc) {
        if (triggerFactory == null || denyIfNotAdmin(mc)) return;
        mc.m_91152_(triggerFactory.get());
    }

    private static Supplier<Screen> glslEditorFactory;

    /** Sets the GLSL effect editor screen factory. Null to unregister. */
    public static void setGlslEditorFactory(Supplier<Screen> factory) {
        glslEditorFactory = factory;
    }

    public static boolean hasGlslEditor() {
        return glslEditorFactory != null;
    }

    /** Open it, gated by {@link #canEdit}. */
    public static void openGlslEditor(Minecraft mc) {
        if (glslEditorFactory == null || denyIfNotAdmin(mc)) return;
        mc.m_91152_(glslEditorFactory.get());
    }
}
