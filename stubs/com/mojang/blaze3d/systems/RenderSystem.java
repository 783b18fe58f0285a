// Stand-in for Minecraft 1.20.1's RenderSystem (not the game): render-thread check, the render-call
// queue, and the GL state calls the mod makes, recorded instead of drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    /** The game's thread: the one that first loaded this class; a host or test may set it. */
    public static volatile Thread renderThread = Thread.currentThread();
    private static final ConcurrentLinkedQueue<RenderCall> QUEUE = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger TEXTURE_IDS = new AtomicInteger(1);
    /** Last texture bound, and the parameters set per texture id: id -> (param -> value). */
    public static int boundTexture;
    public static final Map<Integer, Map<Integer, Integer>> texParameters = new HashMap<>();
    public static final int[] shaderTextures = new int[12];

    private RenderSystem() {}

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void recordRenderCall(RenderCall call) {
        QUEUE.add(call);
    }

    /** Runs the queued render calls, in order; the host calls it each frame. */
    public static void replayQueue() {
        RenderCall call;
        while ((call = QUEUE.poll()) != null) call.execute();
    }

    /** A fresh texture id, shared by textures and render targets. */
    public static int nextTextureId() {
        return TEXTURE_IDS.getAndIncrement();
    }

    public static void bindTexture(int id) {
        boundTexture = id;
    }

    public static void texParameter(int target, int name, int value) {
        texParameters.computeIfAbsent(boundTexture, k -> new HashMap<>()).put(name, value);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderTexture(int unit, int id) {
        shaderTextures[unit] = id;
    }
}
