// Stand-in for Minecraft 1.20.1's client (not the game): one instance holding the state the mod
// reads, plus the queue, screen and frame plumbing the stand-in host drives.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Gui f_91065_ = new Gui();
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    public Entity f_91076_;
    public final Font f_91062_ = new Font();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public IntegratedServer integratedServer;

    private final RenderTarget mainTarget = new TextureTarget(854, 480, true, f_91002_);
    private final TextureManager textureManager = new TextureManager();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft m_91087_() {
        // Created on first call here. In the game the instance is set when the client starts, and
        // this only returns it.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public RenderTarget m_91385_() { return mainTarget; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return resourceManager; }
    public LanguageManager m_91102_() { return languageManager; }
    public SoundManager m_91106_() { return soundManager; }
    public IntegratedServer m_91092_() { return integratedServer; }

    /** setScreen: the old screen is told it is removed, the new one is initialised at the window size. */
    public void m_91152_(Screen screen) {
        // A null screen stays null here, while the game swaps in the title or death screen. The
        // game also initialises screens at the GUI-scaled window size, not the render target's
        // pixel size.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) screen.m_6575_(this, mainTarget.f_83915_, mainTarget.f_83916_);
    }

    /** Queued; runs on the next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks; the host calls it once a tick. */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }
}
