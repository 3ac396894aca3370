package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's ServerLevel: the entities in one level, and nothing else of the world. */
public class ServerLevel {

    private final List<Entity> entities = new ArrayList<>();

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
