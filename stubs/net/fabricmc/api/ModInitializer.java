package net.fabricmc.api;

/** Stand-in for Fabric's ModInitializer: a mod's main entrypoint, called once at start. */
public interface ModInitializer {

    void onInitialize();
}
