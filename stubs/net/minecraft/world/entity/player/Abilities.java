// Stand-in for Minecraft 1.20.1's Abilities (not the game): the player's ability flags.
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying */
    public boolean f_35935_;
    /** instabuild (creative) */
    public boolean f_35937_;
}
