// Stand-in for Minecraft 1.20.1's Stats (not the game): the stat types and custom stat the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    /** items used (a block item counts when placed) */
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");
    /** items broken */
    public static final StatType<Item> f_12983_ = new StatType<>("minecraft:broken");
    /** items picked up */
    public static final StatType<Item> f_12984_ = new StatType<>("minecraft:picked_up");
    /** items dropped */
    public static final StatType<Item> f_12985_ = new StatType<>("minecraft:dropped");
    /** custom stats, by id */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("minecraft:custom");
    /** custom stat id: mobs killed */
    public static final ResourceLocation f_12936_ = new ResourceLocation("minecraft", "mob_kills");

    private Stats() {}
}
