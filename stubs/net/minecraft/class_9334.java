// Stand-in for Minecraft's DataComponentTypes (net.minecraft.component.DataComponentTypes): the item components the mod uses.
package net.minecraft;

import com.mojang.authlib.properties.PropertyMap;

import java.util.List;
import java.util.Optional;

/**
 * Declares three item component types, each pairing a lambda that writes its value into a compound
 * tag with one that reads it back.
 */
public class class_9334 {
    // CUSTOM_NAME : le texte est gardé avec ses codes de mise en forme
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name",
            (tag, key, text) -> tag.method_10582(key, text.toLegacy()),
            (tag, key) -> class_2561.method_43470(tag.method_10558(key)));
    // CUSTOM_DATA
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data",
            (tag, key, data) -> tag.method_10566(key, data.method_57461()),
            (tag, key) -> class_9279.method_57456(tag.method_10562(key)));
    // PROFILE
    public static final class_9331<class_9296> field_49617 = new class_9331<>("minecraft:profile",
            (tag, key, profile) -> {
                class_2487 p = new class_2487();
                profile.name().ifPresent(n -> p.method_10582("name", n));
                profile.id().ifPresent(id -> p.method_25927("id", id));
                tag.method_10566(key, p);
            },
            (tag, key) -> {
                class_2487 p = tag.method_10562(key);
                return new class_9296(p.method_10545("name") ? Optional.of(p.method_10558("name")) : Optional.empty(),
                        p.method_10545("id") ? Optional.of(p.method_25926("id")) : Optional.empty(), new PropertyMap());
            });

    static final List<class_9331<?>> ALL = List.of(field_49631, field_49628, field_49617);
}
