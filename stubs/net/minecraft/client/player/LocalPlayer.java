// Stand-in for Minecraft 1.20.1's LocalPlayer (not the game): a fresh survival player at the spawn (0, 64, 0).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    /** connection */
    public final ClientPacketListener f_108617_ = new ClientPacketListener();
    public final StatsCounter stats = new StatsCounter();

    public LocalPlayer() {
        this(null);
    }

    /** In this level; with none, the player is in Minecraft's current level. */
    public LocalPlayer(ClientLevel level) {
        super(BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("player")));
        this.level = level;
    }

    @Override
    public ClientLevel m_9236_() {
        return level instanceof ClientLevel c ? c : Minecraft.m_91087_().f_91073_;
    }

    /** getStats */
    public StatsCounter m_108630_() { return stats; }

    /** isSpectator: from the client's game mode */
    @Override
    public boolean m_5833_() {
        MultiPlayerGameMode mode = Minecraft.m_91087_().f_91072_;
        return mode != null && mode.m_105295_() == GameType.SPECTATOR;
    }

    /** displayClientMessage: the action bar (overlay) or the chat */
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft mc = Minecraft.m_91087_();
        if (actionBar) mc.f_91065_.m_93063_(message, false);
        else mc.f_91065_.m_93076_().m_93785_(message);
    }
}
