package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Minecraft's Entity: lives in a level until it is discarded. */
public class Entity {

    private final ServerLevel level;
    private boolean removed;

    public Entity(ServerLevel level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }
}
