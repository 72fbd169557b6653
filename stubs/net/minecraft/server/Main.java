// Stand-in for Minecraft's dedicated server main class: starts the stand-in server and reads console actions from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = MinecraftServer.create();
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) server.input(line);
        if (server.isRunning()) server.stop();
    }
}
