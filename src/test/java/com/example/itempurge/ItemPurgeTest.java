/*
 * Exercises the mod through its command tree, the server tick and the config file. The mod is
 * initialized once into a shared dispatcher. JUnit makes a new instance per test, so each test
 * gets its own server and message list, and startServer resets the static Config, saves it and
 * fires SERVER_STOPPED so no schedule carries over. Replies reach the test through the server's
 * overridden sendSystemMessage. Tick counts assume 20 ticks per second: 5 s is 100 ticks and 600 s
 * is 12000.
 */
package com.example.itempurge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** The mod initialized once, as its events are static; each test on a new server after the last one stopped. */
class ItemPurgeTest {

    /**
     * Relative to the working directory, as the mod's own config path is, so tests read and edit
     * the file the mod loads.
     */
    private static final Path FILE = Path.of("config", "itempurge.json");
    /**
     * Static because the mod's command listener fills it only once, in initialize.
     */
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private final List<String> messages = new ArrayList<>();
    /**
     * Built before startServer runs, so SERVER_STOPPED can be fired on it; reassigned when a test
     * needs a second server.
     */
    private MinecraftServer server = server(false);

    @BeforeAll
    static void initialize() throws IOException {
        // Whatever the mod does with its config at initialization then starts from no file, not
        // one left by an earlier run.
        Files.deleteIfExists(FILE);
        new ItemPurge().onInitialize();
        // Fires the registration event as a dedicated server would, with no build context, so the
        // mod's listener adds its commands to DISPATCHER.
        CommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null, Commands.CommandSelection.DEDICATED);
    }

    @BeforeEach
    void startServer() {
        // Earlier tests change these static settings; the assertions assume a 600 s interval and a
        // 10 s warning.
        Config.intervalSeconds = 600;
        Config.warningSeconds = 10;
        Config.broadcastMessages = true;
        Config.whitelist.clear();
        // Tests that read or edit the file start from one matching these values.
        Config.save();
        // The stop handler clears the countdown and the pause, as
        // stopClearsTheScheduleForTheNextStart checks, so this test's first tick starts a full
        // interval.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    private MinecraftServer server(boolean singleplayer) {
        // Not static, so each message lands in this test's list; the flag decides whether
        // unprivileged sources may manage the mod.
        return new MinecraftServer(singleplayer) {
            @Override
            public void sendSystemMessage(Component message) {
                messages.add(message.getString());
            }
        };
    }

    private List<String> run(CommandSourceStack source, String command) throws CommandSyntaxException {
        // Cleared before and after, so the result holds only this command's output and later ticks
        // start from an empty list; a syntax error propagates to the caller.
        messages.clear();
        DISPATCHER.execute(command, source);
        List<String> replies = List.copyOf(messages);
        messages.clear();
        return replies;
    }

    private List<String> run(String command) throws CommandSyntaxException {
        return run(new CommandSourceStack(server, new PermissionSet(4)), command);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    private static void drop(ServerLevel level, String id) {
        // Each id resolves through the item registry, so an unknown namespace such as other:dirt
        // still gives an item.
        level.addFreshEntity(new ItemEntity(level, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)))));
    }

    private int items() {
        int count = 0;
        // Every entity in every level is counted; tests add only dropped items.
        for (ServerLevel level : server.getAllLevels()) for (var entity : level.getAllEntities()) count++;
        return count;
    }

    /** After a pause, so that the file's modification time differs from the mod's last save. */
    private static void edit(String json) throws Exception {
        // The mod skips a file whose time equals that of its last load or save, so a write within
        // the same timestamp would go unseen.
        Thread.sleep(20);
        Files.writeString(FILE, json);
    }

    @Test
    void autoPurgeRemovesAllButExactWhitelistMatchesEachInterval() {
        // The first tick sets the countdown to 100 and the 101st brings it to zero and purges.
        Config.intervalSeconds = 5;
        Config.whitelist.add("minecraft:dirt");
        // Only minecraft:dirt matches exactly; other:dirt and minecraft:dirt_path are removed,
        // giving 2.
        for (String id : List.of("minecraft:dirt", "other:dirt", "minecraft:dirt_path")) drop(server.overworld(), id);
        tick(100);
        // Drops anything the first 100 ticks sent, so only the purge report is checked.
        messages.clear();
        tick(1);
        assertEquals(1, items());
        assertEquals(List.of("✔ [ItemPurge] Removed 2 dropped items."), messages);
        assertEquals(100, ItemPurge.getTicksLeft());
    }

    @Test
    void warningIsBroadcastOnceAsTheWindowOpensInEachCycle() {
        // The 2 s window is 40 ticks: tick 1 sets 100, and tick 61 brings it to 40, where the
        // warning goes out.
        Config.intervalSeconds = 5;
        Config.warningSeconds = 2;
        tick(60);
        assertTrue(messages.isEmpty());
        tick(1);
        assertEquals(List.of("⚠ Items will be purged in 2 seconds!"), messages);
        // Ticks 62 to 161 span one purge and the next cycle's 40-tick mark; the test expects
        // exactly one more message over them.
        tick(100);
        assertEquals(2, messages.size());
        // With 40 ticks left, widening the warning to 10 s brings a third message on the next
        // tick, stating the 2 s actually left.
        ItemPurge.setWarningSeconds(10);
        tick(1);
        assertEquals("⚠ Items will be purged in 2 seconds!", messages.get(2));
    }

    @Test
    void statusShowsTheCountdownAndSettings() throws Exception {
        tick(1);
        List<String> status = List.of("ℹ [ItemPurge] Next purge in 600s (every 600s, warning 10s)", "  Chat notifications: ON");
        assertEquals(status, run("itempurge"));
        assertEquals(status, run("itempurge status"));
    }

    @Test
    void nowPurgesEveryLevelEvenWhilePausedAndRestartsTheCountdown() throws Exception {
        // One item per level; the count of 3 shows now reaches all three levels.
        for (ServerLevel level : server.getAllLevels()) drop(level, "minecraft:dirt");
        run("itempurge stop");
        assertEquals(List.of("✔ [ItemPurge] Removed 3 dropped items."), run("itempurge now"));
        assertEquals(0, items());
        assertEquals(List.of("ℹ [ItemPurge] Nothing to purge."), run("itempurge now"));
        // A manual purge restarts the countdown at the full 600 s.
        assertEquals(12000, ItemPurge.getTicksLeft());
    }

    @Test
    void setSavesTheIntervalAndRestartsTheCountdown() throws Exception {
        tick(10);
        assertEquals(List.of("✔ [ItemPurge] Interval set to 30s (saved to config)."), run("itempurge set 30"));
        // 30 s is 600 ticks; the 10 ticks already counted are dropped.
        assertEquals(600, ItemPurge.getTicksLeft());
        assertTrue(Files.readString(FILE).contains("\"intervalSeconds\": 30"));
        // 4 fails as an argument, so the command never runs.
        assertThrows(CommandSyntaxException.class, () -> run("itempurge set 4"));
    }

    @Test
    void warningIsSavedAndZeroTurnsItOff() throws Exception {
        assertEquals(List.of("✔ [ItemPurge] Warning set to 30s before purge."), run("itempurge warning 30"));
        assertTrue(Files.readString(FILE).contains("\"warningSeconds\": 30"));
        assertEquals(List.of("✔ [ItemPurge] Purge warning disabled."), run("itempurge warning 0"));
        Config.intervalSeconds = 5;
        // 101 ticks cover a whole 5 s cycle, and no warning is sent.
        tick(101);
        assertTrue(messages.isEmpty());
        assertThrows(CommandSyntaxException.class, () -> run("itempurge warning 301"));
    }

    @Test
    void broadcastOffSilencesWarningAndPurge() throws Exception {
        assertEquals(List.of("✔ [ItemPurge] Chat notifications DISABLED (silent mode)."), run("itempurge broadcast false"));
        assertTrue(Files.readString(FILE).contains("\"broadcastMessages\": false"));
        Config.intervalSeconds = 5;
        // Silent mode still purges: the item goes, with no warning or report.
        drop(server.overworld(), "minecraft:dirt");
        tick(101);
        assertEquals(0, items());
        assertTrue(messages.isEmpty());
    }

    @Test
    void pausedTicksOnlyPollTheConfigAndResumeStartsAFullInterval() throws Exception {
        Config.intervalSeconds = 5;
        drop(server.overworld(), "minecraft:dirt");
        assertEquals(List.of("⏸ [ItemPurge] Automatic purging PAUSED."), run("itempurge stop"));
        // While paused, the file is still polled: the warning value changes, but the item stays
        // and nothing is broadcast.
        edit("{\"warningSeconds\": 1}");
        tick(300);
        assertEquals(1, items());
        assertTrue(messages.isEmpty());
        assertEquals(1, Config.warningSeconds);
        assertEquals(List.of("⏸ [ItemPurge] Status: PAUSED. Use /itempurge resume to enable auto-purge."), run("itempurge status"));
        assertEquals(List.of("✔ [ItemPurge] Automatic purging RESUMED."), run("itempurge resume"));
        // Resuming starts a full 100-tick interval instead of continuing an older count.
        assertEquals(100, ItemPurge.getTicksLeft());
    }

    @Test
    void whitelistAddAndRemoveAreSaved() throws Exception {
        // An identifier without a namespace takes minecraft, so dirt and minecraft:dirt are one
        // entry.
        assertEquals(List.of("✔ [ItemPurge] Whitelisted: minecraft:dirt"), run("itempurge whitelist add dirt"));
        assertEquals(List.of("ℹ [ItemPurge] Already whitelisted: minecraft:dirt"), run("itempurge whitelist add minecraft:dirt"));
        assertTrue(Files.readString(FILE).contains("minecraft:dirt"));
        assertEquals(List.of("✔ [ItemPurge] Removed from whitelist: minecraft:dirt"), run("itempurge whitelist remove dirt"));
        assertEquals(List.of("ℹ [ItemPurge] Not in whitelist: minecraft:dirt"), run("itempurge whitelist remove dirt"));
        assertFalse(Files.readString(FILE).contains("minecraft:dirt"));
        assertThrows(CommandSyntaxException.class, () -> run("itempurge whitelist add Dirt!"));
    }

    @Test
    void whitelistListsInOrderOfAdding() throws Exception {
        assertEquals(List.of("ℹ [ItemPurge] Whitelist is empty."), run("itempurge whitelist list"));
        run("itempurge whitelist add stone");
        run("itempurge whitelist add dirt");
        assertEquals(List.of("ℹ [ItemPurge] Whitelist (2): minecraft:stone, minecraft:dirt"), run("itempurge whitelist list"));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        assertEquals(8, run("itempurge help").size());
    }

    @Test
    void onlyGameMastersManageADedicatedServerWhileSingleplayerAllowsAll() throws Exception {
        // Level 0 on a dedicated server, since server(false) built this server.
        CommandSourceStack player = new CommandSourceStack(server, new PermissionSet(0));
        List<String> denied = List.of("[ItemPurge] You are not allowed to do that on this server.");
        for (String command : List.of("now", "set 60", "warning 5", "broadcast false", "stop", "resume",
                "whitelist add dirt", "whitelist remove dirt"))
            assertEquals(denied, run(player, "itempurge " + command), command);
        for (String command : List.of("status", "whitelist list", "help"))
            assertNotEquals(denied, run(player, "itempurge " + command), command);
        // The denied set 60 left the interval unchanged.
        assertEquals(600, Config.intervalSeconds);
        CommandSourceStack gamemaster = new CommandSourceStack(server, new PermissionSet(Permissions.COMMANDS_GAMEMASTER));
        assertNotEquals(denied, run(gamemaster, "itempurge stop"));
        // A singleplayer server lets even a level-0 source manage the mod.
        assertNotEquals(denied, run(new CommandSourceStack(server(true), new PermissionSet(0)), "itempurge resume"));
    }

    @Test
    void loadReadsTheFileKeepingMissingKeysAndWritesItWhenMissing() throws Exception {
        Files.delete(FILE);
        Config.load();
        assertTrue(Files.readString(FILE).contains("\"intervalSeconds\": 600"));
        // warningSeconds is missing from the file, so it keeps 10, while whitelist replaces the
        // list.
        Files.writeString(FILE, "{\"intervalSeconds\": 42, \"whitelist\": [\"minecraft:dirt\"]}");
        Config.load();
        assertEquals(42, ItemPurge.getIntervalSeconds());
        assertEquals(10, ItemPurge.getWarningSeconds());
        assertEquals(Set.of("minecraft:dirt"), ItemPurge.getWhitelist());
    }

    @Test
    void anEditIsAppliedWithinTwentyTicksButOwnSavesAndBrokenFilesAreNot() throws Exception {
        // Tick 1 sets 12000; the edit is applied within 20 ticks, and the changed interval
        // restarts the countdown at 600.
        tick(1);
        edit("{\"intervalSeconds\": 30}");
        tick(20);
        assertEquals(30, Config.intervalSeconds);
        assertEquals(600, ItemPurge.getTicksLeft());
        // The command saves the file itself; 20 ticks later the countdown is 580, so that save did
        // not count as a change.
        run("itempurge warning 5");
        tick(20);
        assertEquals(580, ItemPurge.getTicksLeft());
        // Unparsable JSON leaves every setting as it was, and the countdown goes on to 560.
        edit("{ broken");
        tick(20);
        assertEquals(30, Config.intervalSeconds);
        assertEquals(5, Config.warningSeconds);
        assertEquals(560, ItemPurge.getTicksLeft());
    }

    @Test
    void stopClearsTheScheduleForTheNextStart() throws Exception {
        // The countdown is running and then paused before the stop, yet the stopped event resets
        // it to 0 and clears the pause.
        tick(1);
        run("itempurge stop");
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        assertEquals(0, ItemPurge.getTicksLeft());
        assertFalse(ItemPurge.isPaused());
        server = server(false);
        tick(1);
        assertEquals(12000, ItemPurge.getTicksLeft());
    }

    @Test
    void publicCallsClampSaveAndCopy() throws Exception {
        // Below 5 s becomes 5, and the countdown restarts at 100 ticks.
        ItemPurge.setIntervalSeconds(1);
        assertEquals(5, ItemPurge.getIntervalSeconds());
        assertEquals(100, ItemPurge.getTicksLeft());
        ItemPurge.setWarningSeconds(500);
        assertEquals(300, ItemPurge.getWarningSeconds());
        ItemPurge.setWarningSeconds(-1);
        assertEquals(0, ItemPurge.getWarningSeconds());
        ItemPurge.setBroadcastMessages(false);
        // True only when the normalized id is new; minecraft:dirt is then a duplicate.
        assertTrue(ItemPurge.whitelistAdd(Identifier.parse("dirt")));
        assertFalse(ItemPurge.whitelistAdd(Identifier.parse("minecraft:dirt")));
        assertTrue(Files.readString(FILE).matches("(?s).*\"intervalSeconds\": 5,.*\"warningSeconds\": 0,.*false.*minecraft:dirt.*"));
        // A read-only snapshot: removing dirt afterwards leaves it unchanged, and adding to it
        // throws.
        Set<String> whitelist = ItemPurge.getWhitelist();
        assertTrue(ItemPurge.whitelistRemove(Identifier.parse("dirt")));
        assertEquals(Set.of("minecraft:dirt"), whitelist);
        assertThrows(UnsupportedOperationException.class, () -> whitelist.add("minecraft:stone"));
    }
}
