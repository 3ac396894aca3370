package net.minecraft.resources;

/** Stand-in for Minecraft's Identifier: "namespace:path", in the namespace "minecraft" when none is given. */
public record Identifier(String namespace, String path) {

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid identifier: " + id);
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
