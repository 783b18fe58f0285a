/*
 * Mod entry point that does all of its setup in the constructor and only in a client process. It
 * hands SelvaLixClient a Forge platform implementation and a way to register key mappings. It then
 * links game events on MinecraftForge.EVENT_BUS to the shared code: end of client tick, the
 * after-level render stage, and client and server command registration. A resource reload marks
 * PostProcessor for a rebuild. Because of the early return, even the server-side command tree is
 * registered only when the process is a client.
 */
package com.selvalix.forge;

import com.selvalix.SelvaLixClient;
import com.selvalix.render.PostProcessor;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("selvalix")
public class SelvaLixForge {

    public SelvaLixForge() {
        // Dedicated servers must not touch client-only classes at all.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist != net.minecraftforge.api.distmarker.Dist.CLIENT) return;

        var modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each mapping that init passes to the callback gets its own RegisterKeyMappingsEvent
        // listener on the mod bus. So init has to hand mappings over before that event fires, or
        // they are never registered.
        SelvaLixClient.init(new ForgePlatformImpl(),
                mapping -> modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(mapping)));

        MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.TickEvent.ClientTickEvent e) -> {
            // Client tick events fire in both a START and an END phase, and filtering to END makes
            // onTick run once per tick.
            if (e.phase == net.minecraftforge.event.TickEvent.Phase.END)
                SelvaLixClient.onTick(Minecraft.m_91087_());
        });

        // Runs the filter chain once per frame, after the world has been drawn.
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL)
                PostProcessor.onRenderLevel(e.getPartialTick());
        });

        MinecraftForge.EVENT_BUS.addListener((RegisterClientCommandsEvent e) ->
                SelvaLixCommandsForge.register(e.getDispatcher()));

        // Server-side /selvalix node; it forwards the action to the client thread.
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
                SelvaLixCommandsForge.registerServer(e.getDispatcher()));

        // The reload listener does no work in its prepare step and returns null. Its apply step
        // only flags PostProcessor, so the filter chain is rebuilt after resource packs change.
        modBus.addListener((RegisterClientReloadListenersEvent e) ->
                e.registerReloadListener(new SimplePreparableReloadListener<Void>() {
                    @Override protected Void m_5944_(ResourceManager rm, ProfilerFiller p) { return null; }
                    @Override protected void m_5787_(Void v, ResourceManager rm, ProfilerFiller p) {
                        PostProcessor.markForRebuild();
                    }
                }));
    }
}
