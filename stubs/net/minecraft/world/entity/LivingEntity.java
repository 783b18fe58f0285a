// Stand-in for Minecraft 1.20.1's LivingEntity (not the game): health, effects, hands and item use in public fields.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public float health = 20f;
    public float maxHealth = 20f;
    public float absorption = 0f;
    public int armor = 0;
    public double armorToughness = 0;
    /** hurt time: set to 10 when hurt, counts down each tick */
    public int f_20916_;
    /** swinging the arm */
    public boolean f_20911_;
    public boolean fallFlying;
    public boolean sleeping;
    public boolean usingItem;
    /** the item in use is the offhand one (else the main hand one) */
    public boolean usingOffhand;
    public final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    public LivingEntity(EntityType<?> type) {
        super(type);
    }

    /** getHealth */
    public float m_21223_() { return health; }
    /** getMaxHealth */
    public float m_21233_() { return maxHealth; }
    /** getAbsorptionAmount */
    public float m_6103_() { return absorption; }
    /** getArmorValue */
    public int m_21230_() { return armor; }
    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0f; }
    /** isFallFlying */
    public boolean m_21255_() { return fallFlying; }
    /** isSleeping */
    public boolean m_5803_() { return sleeping; }

    /** getAttribute: null for an attribute this entity does not have */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attribute == Attributes.f_22285_ ? new AttributeInstance(attribute, armorToughness) : null;
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        return instance != null ? instance.value() : attribute.defaultValue;
    }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    /** getMainHandItem */
    public ItemStack m_21205_() { return ItemStack.EMPTY; }
    /** getOffhandItem */
    public ItemStack m_21206_() { return ItemStack.EMPTY; }
    /** isUsingItem */
    public boolean m_6117_() { return usingItem; }
    /** getUseItem */
    public ItemStack m_21211_() {
        return !usingItem ? ItemStack.EMPTY : usingOffhand ? m_21206_() : m_21205_();
    }

    @Override
    public void tick() {
        super.tick();
        if (f_20916_ > 0) f_20916_--;
    }
}
