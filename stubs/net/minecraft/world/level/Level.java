// Stand-in for Minecraft 1.20.1's Level (not the game): world state in public fields a test or the host sets.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    /** overworld */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    /** the nether */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_nether"));
    /** the end */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_end"));

    public String dimension = "minecraft:overworld";
    public long gameTime = 0;
    public long dayTime = 6000;
    public boolean raining = false;
    public boolean thundering = false;
    /** The biome everywhere in the stand-in world. */
    public String biome = "minecraft:plains";
    /** The brightness everywhere (0..15). */
    public int light = 15;
    /** A flat world: stone below groundY, grass at it, air above, unless a block id is set in blocks. */
    public int groundY = 63;
    public final Map<BlockPos, String> blocks = new HashMap<>();
    public RegistryAccess registryAccess = RegistryAccess.DEFAULT;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return ResourceKey.create(Registries.DIMENSION, new ResourceLocation(dimension));
    }

    /** getGameTime */
    public long m_46467_() { return gameTime; }

    /** getDayTime */
    public long m_46468_() { return dayTime; }

    /** isRaining */
    public boolean m_46471_() { return raining; }

    /** isThundering */
    public boolean m_46470_() { return thundering; }

    /** getMoonPhase: 0 (full) .. 7, one phase per day */
    public int m_46941_() {
        return (int) Math.floorMod(Math.floorDiv(dayTime, 24000L), 8L);
    }

    /** getMaxLocalRawBrightness */
    public int m_46803_(BlockPos pos) { return light; }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, new ResourceLocation(biome)), new Biome());
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        String id = blocks.get(pos);
        if (id == null) id = pos.y() < groundY ? "minecraft:stone" : pos.y() == groundY ? "minecraft:grass_block" : "minecraft:air";
        return new BlockState(BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id)));
    }

    /** registryAccess */
    public RegistryAccess m_9598_() { return registryAccess; }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        int cx = pos.x() >> 4, cz = pos.z() >> 4;
        return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xffffffffL), k -> new LevelChunk(cx, cz));
    }

    /** One game tick: time moves on. */
    public void tick() {
        gameTime++;
        dayTime++;
    }
}
