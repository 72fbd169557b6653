// Stand-in for Minecraft's SubtitleS2CPacket (net.minecraft.network.packet.s2c.play.SubtitleS2CPacket).
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596 {
    @Override
    public String describe() {
        return "(sous-titre) " + class_5250.strip(text.getString());
    }
}
