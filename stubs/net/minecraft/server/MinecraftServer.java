package net.minecraft.server;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/**
 * Stand-in for Minecraft's server: the levels overworld, the_nether and the_end, a tick counter, a
 * player list with no players, and a console that prints what it is sent. It has no world,
 * network or players.
 */
public class MinecraftServer {

    private final boolean singleplayer;
    private final List<ServerLevel> levels = List.of(new ServerLevel(), new ServerLevel(), new ServerLevel());
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    public MinecraftServer(boolean singleplayer) {
        this.singleplayer = singleplayer;
    }

    /** One server tick: the count goes up, then END_SERVER_TICK fires. */
    public void tickServer() {
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public int getTickCount() {
        return tickCount;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public ServerLevel overworld() {
        return levels.get(0);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
