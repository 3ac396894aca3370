package net.minecraft.world.item;

/** Stand-in for Minecraft's Item: a kind of item, known by its key in BuiltInRegistries.ITEM. */
public class Item {
}
