package com.example.itempurge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps Config in config/itempurge.json under the server's folder. A key missing from the file
 * leaves its setting as it is; a file that can't be read or parsed leaves every setting as it was
 * and is logged, so nothing here throws into the server tick.
 */
public final class ServerConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(ItemPurge.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = Path.of("config", "itempurge.json");

    /** The file's modification time at the last load or save, so the mod's own saves are no change. */
    private static FileTime lastModified;

    private record Settings(Integer intervalSeconds, Integer warningSeconds, Boolean broadcastMessages, List<String> whitelist) {
    }

    private ServerConfig() {
    }

    /** Reads the file, or writes it with the current settings when it is missing. */
    public static void load() {
        if (Files.exists(FILE)) read();
        else save();
    }

    public static void save() {
        Settings settings = new Settings(Config.intervalSeconds, Config.warningSeconds, Config.broadcastMessages,
                new ArrayList<>(Config.whitelist));
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(settings));
            lastModified = Files.getLastModifiedTime(FILE);
        } catch (IOException e) {
            LOGGER.warn("[ItemPurge] Could not save {}: {}", FILE, e.toString());
        }
    }

    /** Reads the file again when it changed since the last load or save, and says whether it did. */
    public static boolean reloadIfChanged() {
        try {
            if (Files.getLastModifiedTime(FILE).equals(lastModified)) return false;
        } catch (IOException e) {
            return false;
        }
        return read();
    }

    private static boolean read() {
        try {
            lastModified = Files.getLastModifiedTime(FILE);
            Settings settings = GSON.fromJson(Files.readString(FILE), Settings.class);
            if (settings.intervalSeconds() != null) Config.intervalSeconds = settings.intervalSeconds();
            if (settings.warningSeconds() != null) Config.warningSeconds = settings.warningSeconds();
            if (settings.broadcastMessages() != null) Config.broadcastMessages = settings.broadcastMessages();
            if (settings.whitelist() != null) {
                Config.whitelist.clear();
                Config.whitelist.addAll(settings.whitelist());
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[ItemPurge] Could not read {}, keeping the current settings: {}", FILE, e.toString());
            return false;
        }
    }
}
