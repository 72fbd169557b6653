// Stand-in for Minecraft's EntityType (net.minecraft.entity.EntityType): the entity types the mod spawns.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_8113.class_8122> field_42456 = new class_1299<>("item_display", class_8113.class_8122::new); // ITEM_DISPLAY
    public static final class_1299<class_8113.class_8123> field_42457 = new class_1299<>("text_display", class_8113.class_8123::new); // TEXT_DISPLAY
    public static final class_1299<class_1542> field_6052 = new class_1299<>("item", (type, world) -> new class_1542(world, 0, 0, 0, class_1799.field_8037)); // ITEM

    private final String id;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(String id, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /**
     * Always builds the entity, unlike Minecraft, which gives null if the type's feature is
     * disabled in the world.
     */
    public T method_5883(class_1937 world) {
        return factory.apply(this, world);
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
