// Stand-in for Minecraft's RegistryWrapper (net.minecraft.registry.RegistryWrapper).
package net.minecraft;

public interface class_7225 {
    // WrapperLookup: gives access to the registries while (de)serializing items.
    interface class_7874 {
        <T> class_7922<T> registry(String name);
    }
}
