// Stand-in for Minecraft's PlayerManager (net.minecraft.server.PlayerManager): the players online.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3222 getPlayer(String name) {
        return players.stream().filter(p -> p.getProfileName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
