package net.minecraft.server.permissions;

/** Stand-in for Minecraft's PermissionSet: a source's level, from 0 (anyone) to 4 (the console). */
public record PermissionSet(int level) {

    public boolean hasPermission(int required) {
        return level >= required;
    }
}
