package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission; replies go to the server's console. */
public final class CommandSourceStack {

    private final MinecraftServer server;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, PermissionSet permissions) {
        this.server = server;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /**
     * Ignores broadcastToOps, which in Minecraft may also relay the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        server.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        server.sendSystemMessage(message);
    }
}
