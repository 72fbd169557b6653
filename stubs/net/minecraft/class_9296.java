// Stand-in for Minecraft's ProfileComponent (net.minecraft.component.type.ProfileComponent): the owner of a player head.
package net.minecraft;

import com.mojang.authlib.properties.PropertyMap;

import java.util.Optional;
import java.util.UUID;

public record class_9296(Optional<String> name, Optional<UUID> id, PropertyMap properties) {
}
