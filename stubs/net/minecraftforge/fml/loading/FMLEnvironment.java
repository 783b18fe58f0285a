// Stand-in for Forge 47's FMLEnvironment (not Forge): the running dist, settable by a host or a test.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
