package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Registry: values by identifier, each registered the first time it is asked for. */
public final class Registry<T> {

    private final Map<Identifier, T> values = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();
    private final Supplier<T> factory;

    public Registry(Supplier<T> factory) {
        this.factory = factory;
    }

    public T getValue(Identifier id) {
        return values.computeIfAbsent(id, key -> {
            T value = factory.get();
            keys.put(value, key);
            return value;
        });
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }
}
