// Stand-in for Minecraft's ServerPlayerEntity (net.minecraft.server.network.ServerPlayerEntity): a connected player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.math.BigInteger;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this); // networkHandler
    private final GameProfile profile;
    private final int permissionLevel;
    private boolean disconnected;

    public class_3222(class_3218 world, GameProfile profile, int permissionLevel, boolean creative) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
        this.permissionLevel = permissionLevel;
        this.creative = creative;
        method_30634(0.5, 64, 0.5);
    }

    public String getProfileName() {
        return profile.getName();
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public boolean method_5687(int level) {
        // The level is fixed when the player is built, unlike Minecraft, which looks it up from
        // the server's operator list.
        return permissionLevel >= level;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // Only prints the stripped text to the server console; Minecraft sends the message to the
        // client instead.
        method_5682().print(profile.getName() + (overlay ? " (barre d'action) " : " (chat) ") + class_5250.strip(message.getString()));
    }

    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        method_5682().print(profile.getName() + " (son) " + sound.id());
    }

    public boolean method_14239() {
        return disconnected;
    }

    public void disconnect() {
        method_7346();
        disconnected = true;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        // Only changes the fields and prints a line; Minecraft also sends the client its new
        // position.
        method_30634(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
        method_5682().print(profile.getName() + " téléporté en " + position());
    }

    // Méthodes ajoutées au joueur par le mod CobbleDollars : le solde est gardé par le serveur
    public BigInteger cobbleDollars$getCobbleDollars() {
        return method_5682().cobbleDollars().getOrDefault(uuid, BigInteger.ZERO);
    }

    public void cobbleDollars$setCobbleDollars(BigInteger amount) {
        method_5682().cobbleDollars().put(uuid, amount);
    }
}
