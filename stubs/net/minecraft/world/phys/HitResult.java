// Stand-in for Minecraft 1.20.1's HitResult (not the game): what the crosshair points at.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { BLOCK }

    private final Type type;

    protected HitResult(Type type) {
        this.type = type;
    }

    /** getType */
    public Type m_6662_() { return type; }
}
