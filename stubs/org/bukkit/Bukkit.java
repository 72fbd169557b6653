// Stand-in for Bukkit's static facade: one server instance and offline-player lookup by UUID.
package org.bukkit;

import java.util.UUID;

public final class Bukkit {
    private static final Server SERVER = new Server();

    public static Server getServer() { return SERVER; }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return new OfflinePlayer(uuid); }
}
