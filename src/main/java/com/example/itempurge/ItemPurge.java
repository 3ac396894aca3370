/*
 * Runs timed removal of dropped item entities on a Fabric server. At the end of each server tick
 * the handler polls the config and, unless paused, schedules the next purge as an absolute tick.
 * It then sends one warning per cycle and, once that tick is reached, discards every
 * non-whitelisted item entity in all levels and schedules again. Schedule, pause and warning state
 * live in static fields shared with the command class, which changes them through the setters and
 * resetSchedule; a server stop clears them.
 */
package com.example.itempurge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ItemPurge implements ModInitializer {

    public static final String MOD_ID = "itempurge";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Absolute tick of the next purge; -1 means unscheduled, and the next unpaused tick schedules
     * one a full interval ahead.
     */
    private static long nextPurgeTick = -1L;
    private static long lastServerTick;
    private static int configPollTicks;
    private static boolean paused;
    /**
     * Set once the warning for the current cycle has gone out; scheduleNext clears it.
     */
    private static boolean warningSent;

    @Override
    public void onInitialize() {
        Config.load();
        ServerTickEvents.END_SERVER_TICK.register(ItemPurge::onServerTick);
        // These fields are static and outlive a server, so without this reset a later server in
        // the same process, whose tick count starts over, would inherit the old target tick and
        // pause state.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            nextPurgeTick = -1L;
            lastServerTick = 0L;
            configPollTicks = 0;
            paused = false;
            warningSent = false;
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            ItemPurgeCommands.register(dispatcher);
        });
        LOGGER.info("[ItemPurge] Loaded Fabric ItemPurge with Forge 3.0.6 behavior.");
    }

    private static void onServerTick(MinecraftServer server) {
        lastServerTick = server.getTickCount();
        // Check the config file for changes once every 20 ticks.
        if (configPollTicks++ % 20 == 0) {
            if (Config.reloadIfChanged()) {
                // Dropping the schedule makes the code below set a new one from the reloaded
                // interval on this same tick, or after resume if paused.
                nextPurgeTick = -1L;
                warningSent = false;
            }
        }
        if (paused) return;
        if (nextPurgeTick < 0) {
            scheduleNext(lastServerTick);
            return;
        }
        long ticksLeft = nextPurgeTick - lastServerTick;
        // Fires once per cycle. With a 10s warning it fires when 200 ticks or fewer remain; a
        // warning at least as long as the interval fires on the first tick after scheduling. The
        // message gives the time actually left, rounded up to whole seconds.
        if (!warningSent && Config.warningSeconds > 0 && ticksLeft > 0 && ticksLeft <= Config.warningSeconds * 20L) {
            warningSent = true;
            // Example: 181 to 200 ticks left gives (ticksLeft + 19) / 20 = 10, shown as "10
            // seconds".
            broadcast(server, Component.literal("\u26a0 Items will be purged in " + formatTime((int) ((ticksLeft + 19) / 20)) + "!")
                    .withStyle(ChatFormatting.YELLOW));
        }
        // The next interval is counted from this tick, so cycles run from the last purge; nothing
        // is logged or broadcast when no item was removed.
        if (lastServerTick >= nextPurgeTick) {
            int removed = purgeAll(server);
            if (removed > 0) {
                LOGGER.info("[ItemPurge] Auto purge removed {} items (interval={}s).", removed, Config.intervalSeconds);
                broadcast(server, Component.literal("\u2714 [ItemPurge] Removed " + removed + " dropped items.")
                        .withStyle(ChatFormatting.GREEN));
            }
            scheduleNext(lastServerTick);
        }
    }

    private static void scheduleNext(long now) {
        // The 5-second floor (100 ticks) also covers config values loaded below 5; the default 600
        // seconds gives 12000 ticks.
        nextPurgeTick = now + Math.max(5, Config.intervalSeconds) * 20L;
        warningSent = false;
    }

    public static void resetSchedule(MinecraftServer server) {
        lastServerTick = server.getTickCount();
        scheduleNext(lastServerTick);
    }

    private static void broadcast(MinecraftServer server, Component message) {
        // One switch silences both the warning and the result message; the log line is still
        // written.
        if (!Config.broadcastMessages) return;
        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    /**
     * Examples: 1 gives "1 second", 45 gives "45 seconds", 120 gives "2 minutes", 90 gives "1m
     * 30s".
     */
    private static String formatTime(int seconds) {
        if (seconds < 60) return seconds + (seconds == 1 ? " second" : " seconds");
        int minutes = seconds / 60;
        int remainder = seconds % 60;
        if (remainder == 0) return minutes + (minutes == 1 ? " minute" : " minutes");
        return minutes + "m " + remainder + "s";
    }

    public static int purgeAll(MinecraftServer server) {
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // Collect first so entities are not discarded while iterating the level's entity list.
            ArrayList<ItemEntity> items = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof ItemEntity item && !item.isRemoved()) items.add(item);
            }
            for (ItemEntity item : items) {
                if (item.isRemoved()) continue;
                Identifier id = BuiltInRegistries.ITEM.getKey(item.getItem().getItem());
                // Ids are compared as "namespace:path" strings, the same form the whitelist
                // stores.
                if (Config.whitelist.contains(id.toString())) continue;
                item.discard();
                removed++;
            }
        }
        return removed;
    }

    public static int getTicksLeft() {
        // Clamped to 0 when unscheduled (-1) or overdue, and to Integer.MAX_VALUE if the gap does
        // not fit in an int.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, nextPurgeTick - lastServerTick));
    }

    public static long getSecondsLeft(MinecraftServer server) {
        // Reads the live tick count and truncates: 219 ticks left gives 10 seconds.
        return Math.max(0L, nextPurgeTick - server.getTickCount()) / 20L;
    }

    public static int getIntervalSeconds() {
        return Config.intervalSeconds;
    }

    public static int getWarningSeconds() {
        return Config.warningSeconds;
    }

    public static boolean getBroadcastMessages() {
        return Config.broadcastMessages;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean hasSentWarning() {
        return warningSent;
    }

    public static void setIntervalSeconds(int seconds) {
        // Clamped to at least 5, saved, and the countdown restarted a full interval from the last
        // seen tick.
        Config.intervalSeconds = Math.max(5, seconds);
        Config.save();
        scheduleNext(lastServerTick);
    }

    public static void setWarningSeconds(int seconds) {
        // Clamped to 0..300 and the warning re-armed, so a new window can still fire in the
        // current cycle.
        Config.warningSeconds = Math.max(0, Math.min(300, seconds));
        Config.save();
        warningSent = false;
    }

    public static void setBroadcastMessages(boolean enabled) {
        Config.broadcastMessages = enabled;
        Config.save();
    }

    public static void setPaused(boolean value) {
        paused = value;
        // Pausing keeps the target tick; resuming starts a fresh full interval, so time spent
        // paused is not counted.
        if (!value) scheduleNext(lastServerTick);
    }

    public static boolean whitelistAdd(Identifier id) {
        // Saves only when the set changed; false means the id was already present.
        boolean changed = Config.whitelist.add(id.toString());
        if (changed) Config.save();
        return changed;
    }

    public static boolean whitelistRemove(Identifier id) {
        boolean changed = Config.whitelist.remove(id.toString());
        if (changed) Config.save();
        return changed;
    }

    public static Set<String> getWhitelist() {
        // Returns a read-only snapshot, so later whitelist changes do not show in it.
        return Collections.unmodifiableSet(new LinkedHashSet<>(Config.whitelist));
    }
}
