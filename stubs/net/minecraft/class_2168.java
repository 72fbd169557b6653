// Stand-in for Minecraft's ServerCommandSource (net.minecraft.server.command.ServerCommandSource): who runs a command, where, with which rights.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Holds server, entity and permission level, and sends feedback to a player or the console.
 */
public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final int level;

    public class_2168(MinecraftServer server, class_1297 entity, int level) {
        this.server = server;
        this.entity = entity;
        this.level = level;
    }

    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_3218 method_9225() {
        return entity != null ? (class_3218) entity.method_37908() : server.method_30002();
    }

    public class_1297 method_9228() {
        return entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    // sendFeedback : le message va à qui a lancé la commande
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here, whereas Minecraft also tells operators when it is true.
        sendMessage(feedback.get());
    }

    public void sendMessage(class_2561 message) {
        if (entity instanceof class_3222 player) player.method_7353(message, false);
        else server.print("[Server] " + class_5250.strip(message.getString()));
    }
}
