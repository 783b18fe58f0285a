// Stand-in for Minecraft 1.20.1's FoodData (not the game): food level and saturation.
package net.minecraft.world.food;

public class FoodData {
    public int foodLevel = 20;
    public float saturation = 5f;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** getSaturationLevel */
    public float m_38722_() { return saturation; }
}
