// Stand-in for Minecraft 1.20.1's Vec3 (not the game): a 3D vector; f_82480_ is y.
package net.minecraft.world.phys;

public class Vec3 {
    public final double f_82480_;

    public Vec3(double x, double y, double z) {
        this.f_82480_ = y;
    }
}
