// Stand-in for Minecraft's SoundEvents (net.minecraft.sound.SoundEvents): the sounds the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14709 = new class_3414("minecraft:entity.player.levelup");
    public static final class_3414 field_14627 = new class_3414("minecraft:entity.experience_orb.pickup");
    public static final class_6880<class_3414> field_14793 = new class_6880<>(new class_3414("minecraft:block.note_block.bell"),
            new class_5321<>(class_2960.method_60655("minecraft", "sound_event"), class_2960.method_60655("minecraft", "block.note_block.bell")));
}
