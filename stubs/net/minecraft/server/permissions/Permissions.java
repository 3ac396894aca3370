package net.minecraft.server.permissions;

/** Stand-in for Minecraft's Permissions: the level that the commands of game masters ask for. */
public final class Permissions {

    public static final int COMMANDS_GAMEMASTER = 2;

    private Permissions() {}
}
