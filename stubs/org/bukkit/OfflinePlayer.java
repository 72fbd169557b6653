// Stand-in for Bukkit's OfflinePlayer: a player identified only by UUID.
package org.bukkit;

import java.util.Objects;
import java.util.UUID;

public final class OfflinePlayer {
    private final UUID uniqueId;

    OfflinePlayer(UUID uniqueId) { this.uniqueId = Objects.requireNonNull(uniqueId, "uniqueId"); }

    public UUID getUniqueId() { return uniqueId; }

    @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && p.uniqueId.equals(uniqueId); }

    @Override public int hashCode() { return uniqueId.hashCode(); }
}
