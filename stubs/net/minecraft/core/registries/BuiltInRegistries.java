// Stand-in for Minecraft 1.20.1's BuiltInRegistries (not the game): a few entries each.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.block.Block;

/**
 * Registers only a few entries per registry, unlike the game's full registries; entity types get
 * no default here, so an unknown id gives null where the game falls back to pig.
 */
public final class BuiltInRegistries {
    /** blocks */
    public static final Registry<Block> f_256975_ = new Registry<>("minecraft:air");
    /** items */
    public static final Registry<Item> f_257033_ = new Registry<>("minecraft:air");
    /** entity types */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();
    /** mob effects */
    public static final Registry<MobEffect> f_256974_ = new Registry<>();

    static {
        f_256975_.register("minecraft:air", new Block());
        Block stone = f_256975_.register("minecraft:stone", new Block());
        Block dirt = f_256975_.register("minecraft:dirt", new Block());
        Block grass = f_256975_.register("minecraft:grass_block", new Block());

        f_257033_.register("minecraft:air", new Item(64, false));
        f_257033_.register("minecraft:stone", new BlockItem(stone));
        f_257033_.register("minecraft:dirt", new BlockItem(dirt));
        f_257033_.register("minecraft:grass_block", new BlockItem(grass));
        f_257033_.register("minecraft:diamond_sword", new Item(1, false));
        f_257033_.register("minecraft:bow", new Item(1, false));
        f_257033_.register("minecraft:bread", new Item(64, true));
        f_257033_.register("minecraft:shield", new ShieldItem());

        f_256780_.register("minecraft:player", new EntityType<>());
        f_256780_.register("minecraft:zombie", new EntityType<>());
        f_256780_.register("minecraft:cow", new EntityType<>());

        f_256974_.register("minecraft:speed", new MobEffect());
        f_256974_.register("minecraft:night_vision", new MobEffect());
        f_256974_.register("minecraft:poison", new MobEffect());
    }

    private BuiltInRegistries() {}
}
