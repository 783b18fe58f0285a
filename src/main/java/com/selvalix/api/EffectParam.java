package com.selvalix.api;

/** A user-tunable numeric parameter of a {@link CustomEffect}. */
public interface EffectParam {
    String id();

    /** Effects-tab label. */
    String label();

    float min();

    float max();

    float get();

    /**
     * min() and max() give the range, but nothing in this interface makes set clamp to it.
     */
    void set(float v);
}
