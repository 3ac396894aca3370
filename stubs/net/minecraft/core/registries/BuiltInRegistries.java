package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's BuiltInRegistries: the item registry. */
public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>(Item::new);

    private BuiltInRegistries() {}
}
