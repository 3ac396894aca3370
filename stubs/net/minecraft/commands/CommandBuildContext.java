package net.minecraft.commands;

/** Stand-in for Minecraft's CommandBuildContext: the game's registries for commands, of which the stand-in has none. */
public interface CommandBuildContext {
}
