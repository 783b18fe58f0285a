// Stand-in for Minecraft 1.20.1's ItemStack (not the game): an item and a count.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("air")), 0);

    public final Item item;
    public int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return count <= 0 || item == EMPTY.item;
    }

    /** getItem: air for an empty stack */
    public Item m_41720_() {
        return m_41619_() ? EMPTY.item : item;
    }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** getMaxStackSize */
    public int m_41741_() { return item.maxStackSize; }

    @Override
    public String toString() {
        return count + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_());
    }
}
