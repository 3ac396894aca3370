/*
 * Holds the mod's settings as public static fields that the tick handler and commands read and
 * write directly; load, save and change checks are passed straight to ServerConfig.
 */
package com.example.itempurge;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Config {

    public static int intervalSeconds = 600;
    public static int warningSeconds = 10;
    public static boolean broadcastMessages = true;
    public static final Set<String> whitelist = new LinkedHashSet<>();

    private Config() {
    }

    public static void load() {
        ServerConfig.load();
    }

    public static void save() {
        ServerConfig.save();
    }

    public static boolean reloadIfChanged() {
        return ServerConfig.reloadIfChanged();
    }
}
