package com.selvalix.api;

import java.util.List;

import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;

/**
 * One pipeline effect provided by an external mod, with an enable flag,
 * user-tunable parameters and optional sampler/uniform hooks.
 */
public interface CustomEffect {
    /** Stable, unique id. */
    String id();

    /** Effects-tab display name. */
    String name();

    /** Id of the post-processing program this effect uses. */
    ResourceLocation programId();

    /**
     * The flag is kept by the implementation, since the interface holds no state.
     */
    boolean isEnabled();

    /**
     * The pipeline reads this flag through isEnabled().
     */
    void setEnabled(boolean enabled);

    /** User-tunable parameters. */
    List<EffectParam> params();

    /** Bind any custom sampler inputs of the pass (optional). */
    default void bindSamplers(PostPass pass) {}

    /** Push custom uniforms that params() can't express (optional). */
    default void pushUniforms(EffectInstance effect) {}
}
