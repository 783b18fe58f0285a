// Stand-in for Minecraft 1.20.1's Item (not the game): stack size and whether it is food.
package net.minecraft.world.item;

public class Item {
    public final int maxStackSize;
    public final boolean edible;

    public Item(int maxStackSize, boolean edible) {
        this.maxStackSize = maxStackSize;
        this.edible = edible;
    }

    /** isEdible */
    public boolean m_41472_() { return edible; }
}
