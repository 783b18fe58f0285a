// Stand-in for Minecraft 1.20.1's BlockItem (not the game): an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        super(64, false);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_() { return block; }
}
