// Stand-in for Minecraft's Entity (net.minecraft.entity.Entity): a UUID, a position, command tags, in a world.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    protected double x, y, z;
    protected float yaw, pitch;
    protected boolean sneaking;
    private final Set<String> commandTags = new LinkedHashSet<>();

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> getType() {
        return type;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world.method_8503();
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public void method_30634(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_31472() {
        world.removeEntity(this);
    }

    public boolean method_5687(int level) {
        return false;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(type.toString());
    }

    /**
     * Here a sound is only printed on the server with its id and the entity's position. Minecraft
     * plays it to nearby players.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        world.method_8503().print("(son) " + sound.id() + " à " + position());
    }

    public String position() {
        return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }

    // Ce que la commande « entities » affiche
    public String describe() {
        return type + " " + uuid + " @ " + position() + (commandTags.isEmpty() ? "" : " tags=" + commandTags);
    }
}
