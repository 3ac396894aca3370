/*
 * Registers the /itempurge command tree with Brigadier and turns each subcommand into calls on
 * ItemPurge and Config. Bare /itempurge, status, whitelist list and help only read state; every
 * other subcommand first passes the permission gate and returns 0 without acting when refused, 1
 * otherwise. Some branches write Config fields and call Config.save themselves, others go through
 * ItemPurge setters; those that move the timer end with resetSchedule so the countdown restarts
 * from the live tick count.
 */
package com.example.itempurge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;

public final class ItemPurgeCommands {

    private ItemPurgeCommands() {}

    /**
     * Refused when the source has no server; every source is allowed in singleplayer; on other
     * servers the source needs the gamemaster permission.
     */
    private static boolean canManage(CommandSourceStack source) {
        MinecraftServer srv = source.getServer();
        if (srv == null) return false;
        if (srv.isSingleplayer()) return true;
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Inverted helper: true means refused and a red failure has already been sent, so callers just
     * return 0.
     */
    private static boolean denyIfNotAllowed(CommandSourceStack source) {
        if (canManage(source)) return false;
        source.sendFailure(Component.literal("[ItemPurge] You are not allowed to do that on this server.")
                .withStyle(ChatFormatting.RED));
        return true;
    }

    private static void sendStatus(CommandSourceStack source) {
        // A paused timer shows only this line, since its kept target tick says nothing about when
        // a purge will run; resume sets a new one.
        if (ItemPurge.isPaused()) {
            source.sendSuccess(() -> Component.literal("⏸ [ItemPurge] Status: PAUSED. Use /itempurge resume to enable auto-purge.")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        long secondsLeft = ItemPurge.getSecondsLeft(source.getServer());
        // Zero shows as off, the meaning the warning subcommand gives it; 10 shows as 10s.
        final String warningText = Config.warningSeconds > 0 ? Config.warningSeconds + "s" : "off";
        source.sendSuccess(() -> Component.literal("ℹ [ItemPurge] Next purge in " + secondsLeft
                + "s (every " + Config.intervalSeconds + "s, warning " + warningText + ")")
                .withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("  Chat notifications: "
                + (Config.broadcastMessages ? "ON" : "OFF"))
                .withStyle(ChatFormatting.GRAY), false);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Running /itempurge with no arguments does the same as status; each then() below adds one
        // literal subcommand under this root.
        var root = Commands.literal("itempurge")
                .executes(ctx -> { sendStatus(ctx.getSource()); return 1; })

                .then(Commands.literal("status")
                        .executes(ctx -> { sendStatus(ctx.getSource()); return 1; }))

                .then(Commands.literal("now")
                        .executes(ctx -> {
                            // The permission check comes first in every changing branch, so
                            // nothing is purged, saved or rescheduled for a refused source.
                            if (denyIfNotAllowed(ctx.getSource())) return 0;
                            int removed = ItemPurge.purgeAll(ctx.getSource().getServer());
                            // Replies that report a change pass true as the last sendSuccess
                            // argument and plain notices pass false, the same split used in every
                            // branch.
                            if (removed > 0)
                                ctx.getSource().sendSuccess(() -> Component.literal("✔ [ItemPurge] Removed " + removed + " dropped items.")
                                        .withStyle(ChatFormatting.GREEN), true);
                            else
                                ctx.getSource().sendSuccess(() -> Component.literal("ℹ [ItemPurge] Nothing to purge.")
                                        .withStyle(ChatFormatting.AQUA), false);
                            // Runs even when nothing was removed, so the next automatic purge is a
                            // full interval after this manual one.
                            ItemPurge.resetSchedule(ctx.getSource().getServer());
                            return 1;
                        }))

                .then(Commands.literal("set")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(5, 86400))
                                .executes(ctx -> {
                                    if (denyIfNotAllowed(ctx.getSource())) return 0;
                                    int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                                    Config.intervalSeconds = sec;
                                    Config.save();
                                    // Restarts the countdown from the live tick count, so the new
                                    // interval applies from now rather than from the old target.
                                    ItemPurge.resetSchedule(ctx.getSource().getServer());
                                    ctx.getSource().sendSuccess(() -> Component.literal("✔ [ItemPurge] Interval set to " + sec + "s (saved to config).")
                                            .withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })))

                .then(Commands.literal("warning")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 300))
                                .executes(ctx -> {
                                    if (denyIfNotAllowed(ctx.getSource())) return 0;
                                    int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                                    // The setter also re-arms the warning, so a new window can
                                    // fire in the cycle already running.
                                    ItemPurge.setWarningSeconds(sec);
                                    ctx.getSource().sendSuccess(() -> Component.literal(sec == 0
                                            ? "✔ [ItemPurge] Purge warning disabled."
                                            : "✔ [ItemPurge] Warning set to " + sec + "s before purge.")
                                            .withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })))

                .then(Commands.literal("broadcast")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    if (denyIfNotAllowed(ctx.getSource())) return 0;
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    // Takes effect from the next warning or purge message; this
                                    // reply reaches the sender either way, since it uses
                                    // sendSuccess rather than the broadcast helper.
                                    Config.broadcastMessages = enabled;
                                    Config.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal(enabled
                                            ? "✔ [ItemPurge] Chat notifications ENABLED."
                                            : "✔ [ItemPurge] Chat notifications DISABLED (silent mode).")
                                            .withStyle(ChatFormatting.GREEN), true);
                                    return 1;
                                })))

                .then(Commands.literal("stop")
                        .executes(ctx -> {
                            if (denyIfNotAllowed(ctx.getSource())) return 0;
                            // The target tick is kept but the tick handler skips all work while
                            // paused, so no warning or purge occurs until resume.
                            ItemPurge.setPaused(true);
                            ctx.getSource().sendSuccess(() -> Component.literal("⏸ [ItemPurge] Automatic purging PAUSED.")
                                    .withStyle(ChatFormatting.RED), true);
                            return 1;
                        }))

                .then(Commands.literal("resume")
                        .executes(ctx -> {
                            if (denyIfNotAllowed(ctx.getSource())) return 0;
                            // setPaused(false) already schedules from the last seen tick;
                            // resetSchedule then schedules again from the live tick count, and
                            // that later call sets the target.
                            ItemPurge.setPaused(false);
                            ItemPurge.resetSchedule(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("✔ [ItemPurge] Automatic purging RESUMED.")
                                    .withStyle(ChatFormatting.GREEN), true);
                            return 1;
                        }))

                .then(Commands.literal("whitelist")
                        .then(Commands.literal("add")
                                .then(Commands.argument("itemId", IdentifierArgument.id())
                                        .executes(ctx -> {
                                            if (denyIfNotAllowed(ctx.getSource())) return 0;
                                            Identifier id = IdentifierArgument.getId(ctx, "itemId");
                                            // Set.add returns false for a duplicate, so the config
                                            // is saved only when the list really changed and a
                                            // repeat add gets an informational reply.
                                            if (Config.whitelist.add(id.toString())) {
                                                Config.save();
                                                ctx.getSource().sendSuccess(() -> Component.literal("✔ [ItemPurge] Whitelisted: " + id)
                                                        .withStyle(ChatFormatting.GREEN), true);
                                            } else {
                                                ctx.getSource().sendSuccess(() -> Component.literal("ℹ [ItemPurge] Already whitelisted: " + id)
                                                        .withStyle(ChatFormatting.AQUA), false);
                                            }
                                            return 1;
                                        })))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("itemId", IdentifierArgument.id())
                                        .executes(ctx -> {
                                            if (denyIfNotAllowed(ctx.getSource())) return 0;
                                            Identifier id = IdentifierArgument.getId(ctx, "itemId");
                                            // Likewise remove returns false for an absent id, so
                                            // nothing is saved and the reply says it was not
                                            // listed.
                                            if (Config.whitelist.remove(id.toString())) {
                                                Config.save();
                                                ctx.getSource().sendSuccess(() -> Component.literal("✔ [ItemPurge] Removed from whitelist: " + id)
                                                        .withStyle(ChatFormatting.GREEN), true);
                                            } else {
                                                ctx.getSource().sendSuccess(() -> Component.literal("ℹ [ItemPurge] Not in whitelist: " + id)
                                                        .withStyle(ChatFormatting.AQUA), false);
                                            }
                                            return 1;
                                        })))
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    if (Config.whitelist.isEmpty()) {
                                        ctx.getSource().sendSuccess(() -> Component.literal("ℹ [ItemPurge] Whitelist is empty.")
                                                .withStyle(ChatFormatting.AQUA), false);
                                    } else {
                                        // The set keeps insertion order, so entries print in the
                                        // order added, e.g. "Whitelist (2): minecraft:stone,
                                        // minecraft:dirt".
                                        ctx.getSource().sendSuccess(() -> Component.literal("ℹ [ItemPurge] Whitelist ("
                                                + Config.whitelist.size() + "): " + String.join(", ", Config.whitelist))
                                                .withStyle(ChatFormatting.AQUA), false);
                                    }
                                    return 1;
                                })))

                .then(Commands.literal("help")
                        .executes(ctx -> {
                            // Fixed text sent only as replies to the caller, one line per message,
                            // all with false as the last argument like the other read-only
                            // replies.
                            var src = ctx.getSource();
                            src.sendSuccess(() -> Component.literal("=== ItemPurge Commands ===").withStyle(ChatFormatting.GOLD), false);
                            src.sendSuccess(() -> Component.literal("/itempurge status - show timer and settings").withStyle(ChatFormatting.GRAY), false);
                            src.sendSuccess(() -> Component.literal("/itempurge now - purge immediately").withStyle(ChatFormatting.GRAY), false);
                            src.sendSuccess(() -> Component.literal("/itempurge set <seconds> - purge interval").withStyle(ChatFormatting.GRAY), false);
                            src.sendSuccess(() -> Component.literal("/itempurge warning <0-300> - warning time, 0 = off").withStyle(ChatFormatting.GRAY), false);
                            src.sendSuccess(() -> Component.literal("/itempurge broadcast <true|false> - chat messages").withStyle(ChatFormatting.GRAY), false);
                            src.sendSuccess(() -> Component.literal("/itempurge stop | resume - pause or resume").withStyle(ChatFormatting.GRAY), false);
                            src.sendSuccess(() -> Component.literal("/itempurge whitelist add|remove|list <item>").withStyle(ChatFormatting.GRAY), false);
                            return 1;
                        }));

        // The tree is registered each time the Fabric command callback fires, which ItemPurge
        // hooks up in onInitialize.
        dispatcher.register(root);
    }
}
