// Stand-in for Minecraft 1.20.1's LevelChunk (not the game): a 16x16 column with its structure starts.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class LevelChunk {
    public final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    public LevelChunk(int chunkX, int chunkZ) {
    }

    /** getAllStarts */
    public Map<Structure, StructureStart> m_6633_() { return starts; }
}
