package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ItemEntity: a dropped item stack lying in a level. */
public class ItemEntity extends Entity {

    private final ItemStack stack;

    public ItemEntity(ServerLevel level, ItemStack stack) {
        super(level);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }
}
