// Stand-in for Minecraft 1.20.1's shader Uniform (not the game): holds the floats last set.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class Uniform {
    private float[] values;

    public Uniform(String name, String type, int count, float[] values) {
        this.values = values.clone();
    }

    /** A uniform that belongs to no program, for names a program does not declare. */
    public static Uniform detached(String name) {
        return new Uniform(name, "dummy", 0, new float[0]);
    }

    public void m_5985_(float x) {
        values = new float[]{x};
    }

    public void m_7971_(float x, float y) {
        values = new float[]{x, y};
    }

    public void m_5889_(float x, float y, float z) {
        values = new float[]{x, y, z};
    }

    public void m_5805_(float x, float y, float z, float w) {
        values = new float[]{x, y, z, w};
    }

    /** Sets a 4x4 matrix, column-major. */
    public void setMatrix(Matrix4f m) {
        values = m.get(new float[16]);
    }

    /** A copy of the floats last set (or the defaults). */
    public float[] getValues() {
        return values.clone();
    }
}
