// Stand-in for Minecraft's RegistryEntry (net.minecraft.registry.entry.RegistryEntry): a registered value and its key.
package net.minecraft;

import java.util.Optional;

public record class_6880<T>(T comp_349, class_5321<T> key) {
    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }
}
