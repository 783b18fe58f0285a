// Stand-in for Minecraft 1.20.1's Entity (not the game): position and movement state in public fields.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public final EntityType<?> type;
    public Level level;
    public double x = 0, y = 64, z = 0;
    /** previous tick's x */
    public double f_19854_;
    /** previous tick's z */
    public double f_19856_;
    /** movement per tick */
    public double velocityX, velocityY, velocityZ;
    /** fall distance */
    public float f_19789_;
    public boolean onGround = true;
    public boolean sprinting, sneaking, swimming, inWater, underWater, inLava, onFire;
    public int ticksFrozen;
    public int airSupply = 300;
    public int maxAirSupply = 300;
    public Entity vehicle;

    public Entity(EntityType<?> type) {
        this.type = type;
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level */
    public Level m_9236_() { return level; }

    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return new Vec3(velocityX, velocityY, velocityZ); }

    /** onGround */
    public boolean m_20096_() { return onGround; }
    /** isSprinting */
    public boolean m_20142_() { return sprinting; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return sneaking; }
    /** isSwimming */
    public boolean m_6069_() { return swimming; }
    /** isInWater */
    public boolean m_20069_() { return inWater; }
    /** isUnderWater */
    public boolean m_5842_() { return underWater; }
    /** isInLava */
    public boolean m_20077_() { return inLava; }
    /** isOnFire */
    public boolean m_6060_() { return onFire; }
    /** getTicksFrozen */
    public int m_146888_() { return ticksFrozen; }
    /** getAirSupply */
    public int m_20146_() { return airSupply; }
    /** getMaxAirSupply */
    public int m_6062_() { return maxAirSupply; }
    /** getVehicle */
    public Entity m_20202_() { return vehicle; }

    /** End of a tick: this tick's position becomes the previous one. */
    public void tick() {
        f_19854_ = x;
        f_19856_ = z;
    }
}
