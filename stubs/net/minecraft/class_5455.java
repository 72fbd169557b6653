// Stand-in for Minecraft's DynamicRegistryManager (net.minecraft.registry.DynamicRegistryManager).
package net.minecraft;

/**
 * Gives only the item and block registries, and other names throw.
 */
public class class_5455 implements class_7225.class_7874 {
    @Override
    @SuppressWarnings("unchecked")
    public <T> class_7922<T> registry(String name) {
        return (class_7922<T>) switch (name) {
            case "item" -> class_7923.field_41178;
            case "block" -> class_7923.field_41175;
            default -> throw new IllegalArgumentException("Unknown registry " + name);
        };
    }
}
