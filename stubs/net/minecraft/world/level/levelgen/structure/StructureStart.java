// Stand-in for Minecraft 1.20.1's StructureStart (not the game): a placed structure and its box.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    /** the "no structure here" start */
    public static final StructureStart f_73561_ = new StructureStart(null, new BoundingBox(0, 0, 0, 0, 0, 0));

    public final BoundingBox box;

    public StructureStart(Structure structure, BoundingBox box) {
        this.box = box;
    }

    /** getBoundingBox */
    public BoundingBox m_73601_() { return box; }
}
