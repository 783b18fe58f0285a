// Stand-in for Minecraft 1.20.1's PostPass (not the game): one program from an input target to an
// output target, with extra sampler inputs and a projection; processing sets uniforms, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;
import net.minecraft.server.packs.resources.ResourceManager;
import org.joml.Matrix4f;

public class PostPass implements AutoCloseable {
    private final String name;
    private final EffectInstance effect;
    private final RenderTarget inTarget;
    private final RenderTarget outTarget;
    private final List<AuxAsset> auxAssets = new ArrayList<>();
    private Matrix4f orthoMatrix;
    private int processCount;

    public record AuxAsset(String name, IntSupplier textureId, int width, int height) {}

    public PostPass(ResourceManager resources, String name, RenderTarget in, RenderTarget out) throws IOException {
        this.name = name;
        this.effect = new EffectInstance(resources, name);
        this.inTarget = in;
        this.outTarget = out;
    }

    /** addAuxAsset */
    public void m_110069_(String samplerName, IntSupplier textureId, int width, int height) {
        auxAssets.add(new AuxAsset(samplerName, textureId, width, height));
    }

    /** setOrthoMatrix (a copy is kept) */
    public void m_253214_(Matrix4f matrix) {
        orthoMatrix = new Matrix4f(matrix);
    }

    /** getEffect */
    public EffectInstance m_110074_() {
        return effect;
    }

    /** Binds the input and aux samplers and sets ProjMat, InSize, OutSize and Time, then applies the effect. */
    public void process(float time) {
        effect.m_108954_("DiffuseSampler", inTarget::m_83975_);
        for (AuxAsset aux : auxAssets) effect.m_108954_(aux.name(), aux.textureId());
        effect.m_108960_("ProjMat").setMatrix(orthoMatrix != null ? orthoMatrix : new Matrix4f());
        effect.m_108960_("InSize").m_7971_(inTarget.f_83915_, inTarget.f_83916_);
        effect.m_108960_("OutSize").m_7971_(outTarget.f_83915_, outTarget.f_83916_);
        effect.m_108960_("Time").m_5985_(time);
        effect.apply();
        outTarget.m_83947_(false);
        processCount++;
    }

    public String getName() { return name; }
    public RenderTarget getInTarget() { return inTarget; }
    public RenderTarget getOutTarget() { return outTarget; }
    public List<AuxAsset> getAuxAssets() { return Collections.unmodifiableList(auxAssets); }
    /** The projection set, or null if none was. */
    public Matrix4f getOrthoMatrix() { return orthoMatrix == null ? null : new Matrix4f(orthoMatrix); }
    public int getProcessCount() { return processCount; }

    @Override
    public void close() {
        effect.close();
    }
}
