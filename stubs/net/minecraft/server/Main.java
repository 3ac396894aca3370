package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for a dedicated server and the Fabric loader: loads the mods of every fabric.mod.json,
 * ticks 20 times a second and runs console commands from standard input on the tick thread. Its
 * own commands: "drop <item id>" into the overworld, and "stop", also run at the input's end.
 */
public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        Enumeration<URL> descriptors = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (descriptors.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(descriptors.nextElement().openStream(), StandardCharsets.UTF_8)) {
                // Each main entrypoint must be a plain class-name string in this stub, whereas
                // Fabric also accepts entrypoint objects with an adapter, and mods with no
                // entrypoints, which this loop cannot read.
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
                }
            }
        }

        MinecraftServer server = new MinecraftServer(false);
        AtomicBoolean running = new AtomicBoolean(true);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        dispatcher.register(Commands.literal("drop").then(Commands.argument("item", IdentifierArgument.id()).executes(ctx -> {
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(IdentifierArgument.getId(ctx, "item")));
            server.overworld().addFreshEntity(new ItemEntity(server.overworld(), stack));
            return 1;
        })));
        dispatcher.register(Commands.literal("stop").executes(ctx -> {
            running.set(false);
            return 1;
        }));
        // The registry access is passed as null here, where Fabric passes the server's command
        // build context.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);

        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(console::add);
            console.add("stop");
        }, "Server console handler");
        input.setDaemon(true);
        input.start();

        // The console holds every permission.
        CommandSourceStack source = new CommandSourceStack(server, new PermissionSet(4));
        while (running.get()) {
            long start = System.nanoTime();
            for (String line; running.get() && (line = console.poll()) != null; ) {
                try {
                    dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
            if (!running.get()) break;
            server.tickServer();
            Thread.sleep(Math.max(0L, 50L - (System.nanoTime() - start) / 1_000_000L));
        }
        // Only SERVER_STOPPED fires in this stub, whereas Fabric also fires SERVER_STARTING,
        // SERVER_STARTED and SERVER_STOPPING.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }
}
