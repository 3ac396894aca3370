package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the colours the mod gives its messages. */
public enum ChatFormatting {
    AQUA, GOLD, GRAY, GREEN, RED, YELLOW
}
