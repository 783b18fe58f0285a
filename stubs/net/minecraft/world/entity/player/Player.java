// Stand-in for Minecraft 1.20.1's Player (not the game): experience, food, inventory, abilities, permission level.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;

public class Player extends LivingEntity {
    /** experience level */
    public int f_36078_;
    /** progress to the next level, 0..1 */
    public float f_36080_;
    public int permissionLevel = 0;
    public final FoodData foodData = new FoodData();
    public final Inventory inventory = new Inventory();
    public final Abilities abilities = new Abilities();

    public Player(EntityType<?> type) {
        super(type);
    }

    /** getFoodData */
    public FoodData m_36324_() { return foodData; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return permissionLevel >= level; }
    /** isSpectator */
    public boolean m_5833_() { return false; }

    @Override
    public ItemStack m_21205_() { return inventory.getSelected(); }
    @Override
    public ItemStack m_21206_() { return inventory.offhand.get(0); }
}
