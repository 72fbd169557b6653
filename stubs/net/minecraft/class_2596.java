// Stand-in for Minecraft's Packet (net.minecraft.network.packet.Packet): what the server sends a client, shown as text here.
package net.minecraft;

public interface class_2596 {
    String describe();
}
