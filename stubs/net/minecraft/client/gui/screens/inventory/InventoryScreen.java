// Stand-in for Minecraft 1.20.1's InventoryScreen (not the game): the player's inventory screen, as a bare screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class InventoryScreen extends Screen {
    public InventoryScreen(LocalPlayer player) {
        super(Component.m_237113_("Inventory"));
    }
}
