// Stand-in for Minecraft's TitleS2CPacket (net.minecraft.network.packet.s2c.play.TitleS2CPacket).
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596 {
    @Override
    public String describe() {
        return "(titre) " + class_5250.strip(text.getString());
    }
}
