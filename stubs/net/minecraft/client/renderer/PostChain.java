// Stand-in for Minecraft 1.20.1's PostChain (not the game): reads a post chain JSON through a
// ResourceManager and builds its targets and passes; processing runs the passes in order.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.joml.Matrix4f;

/**
 * Builds the chain's targets and passes from its JSON, then gives every pass one orthographic
 * projection sized to the screen target; processing wraps time at 20.
 */
public class PostChain implements AutoCloseable {
    public static final String MAIN_TARGET = "minecraft:main";
    /** The last chain constructed, so a host or a test can read it back. */
    public static PostChain lastBuilt;

    private final TextureManager textureManager;
    private final ResourceManager resources;
    private final RenderTarget screenTarget;
    private final ResourceLocation id;
    private final Map<String, RenderTarget> targets = new LinkedHashMap<>();
    private final List<PostPass> passes = new ArrayList<>();
    private int screenWidth;
    private int screenHeight;
    private float time;
    private boolean closed;

    public PostChain(TextureManager textureManager, ResourceManager resources, RenderTarget screenTarget, ResourceLocation id)
            throws IOException {
        this.textureManager = textureManager;
        this.resources = resources;
        this.screenTarget = screenTarget;
        this.id = id;
        this.screenWidth = screenTarget.f_83915_;
        this.screenHeight = screenTarget.f_83916_;
        lastBuilt = this;
        try {
            load(JsonParser.parseString(EffectInstance.readText(resources, id)).getAsJsonObject());
        } catch (IOException e) {
            close();
            throw e;
        } catch (RuntimeException e) {
            close();
            throw new IOException("Invalid post chain " + id + ": " + e.getMessage(), e);
        }
        updateOrtho();
    }

    private void load(JsonObject json) throws IOException {
        for (JsonElement e : array(json, "targets")) {
            if (e.isJsonPrimitive()) {
                m_110038_(e.getAsString(), screenWidth, screenHeight);
            } else {
                JsonObject t = e.getAsJsonObject();
                String name = t.get("name").getAsString();
                // Here a target takes its own size only when both width and height are given; the
                // game defaults each one separately and rejects a name defined twice, where this
                // stub replaces the old target.
                boolean sized = t.has("width") && t.has("height");
                m_110038_(name, sized ? t.get("width").getAsInt() : screenWidth, sized ? t.get("height").getAsInt() : screenHeight);
            }
        }
        for (JsonElement e : array(json, "passes")) {
            JsonObject p = e.getAsJsonObject();
            // Per-pass "uniforms" overrides are ignored here; the game sets them on the effect.
            PostPass pass = m_110042_(p.get("name").getAsString(),
                    target(p.get("intarget").getAsString()), target(p.get("outtarget").getAsString()));
            for (JsonElement a : array(p, "auxtargets")) {
                JsonObject aux = a.getAsJsonObject();
                String auxId = aux.get("id").getAsString();
                RenderTarget t = MAIN_TARGET.equals(auxId) ? screenTarget : targets.get(auxId);
                IntSupplier texId;
                int w, h;
                if (t != null) {
                    texId = t::m_83975_;
                    w = aux.has("width") ? aux.get("width").getAsInt() : t.f_83915_;
                    h = aux.has("height") ? aux.get("height").getAsInt() : t.f_83916_;
                } else {
                    // Other ids are used as registered texture locations as they stand; the game
                    // loads textures/effect/<id>.png and reads "bilinear".
                    ResourceLocation loc = ResourceLocation.m_135820_(auxId);
                    AbstractTexture tex = loc == null ? null : textureManager.m_118506_(loc);
                    if (tex == null) throw new JsonParseException("Render target or texture '" + auxId + "' does not exist");
                    texId = tex::m_117963_;
                    w = aux.get("width").getAsInt();
                    h = aux.get("height").getAsInt();
                }
                pass.m_110069_(aux.get("name").getAsString(), texId, w, h);
            }
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    private RenderTarget target(String name) {
        RenderTarget t = MAIN_TARGET.equals(name) ? screenTarget : targets.get(name);
        if (t == null) throw new JsonParseException("Output target '" + name + "' does not exist");
        return t;
    }

    /** addTempTarget: a target of this chain, replacing (and freeing) one of the same name. */
    public void m_110038_(String name, int width, int height) {
        RenderTarget old = targets.put(name, new TextureTarget(width, height, true, Minecraft.f_91002_));
        if (old != null) old.destroyBuffers();
    }

    /** getTempTarget: the named target, or null. */
    public RenderTarget m_110036_(String name) {
        return targets.get(name);
    }

    /** addPass: loads the program and appends the pass. */
    public PostPass m_110042_(String programName, RenderTarget in, RenderTarget out) throws IOException {
        PostPass pass = new PostPass(resources, programName, in, out);
        passes.add(pass);
        return pass;
    }

    /** process: advances the chain's time by the partial tick and runs every pass in order. */
    public void m_110023_(float partialTick) {
        if (closed) throw new IllegalStateException("Post chain " + id + " is closed");
        // Adds the whole partial tick on each call; the game adds only its change since the last
        // call, so two calls with 0.5 give 1.0 here but 0.5 in the game.
        time = (time + partialTick) % 20.0F;
        for (PostPass pass : passes) pass.process(time / 20.0F);
    }

    private void updateOrtho() {
        Matrix4f ortho = new Matrix4f().setOrtho(0.0F, screenWidth, 0.0F, screenHeight, 0.1F, 1000.0F);
        for (PostPass pass : passes) pass.m_253214_(ortho);
    }

    public List<PostPass> getPasses() { return Collections.unmodifiableList(passes); }
    public Map<String, RenderTarget> getTempTargets() { return Collections.unmodifiableMap(targets); }
    public boolean isClosed() { return closed; }

    /** Frees the passes and this chain's own targets (not the screen target). */
    @Override
    public void close() {
        closed = true;
        for (PostPass pass : passes) pass.close();
        for (RenderTarget t : targets.values()) t.destroyBuffers();
        passes.clear();
        targets.clear();
    }
}
