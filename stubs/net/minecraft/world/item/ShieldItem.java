// Stand-in for Minecraft 1.20.1's ShieldItem (not the game): the item that blocks while used.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem() {
        super(1, false);
    }
}
