// Stand-in for Minecraft 1.20.1's EntityType (not the game): an entity kind, named by its registry id.
package net.minecraft.world.entity;

public class EntityType<T> {
}
