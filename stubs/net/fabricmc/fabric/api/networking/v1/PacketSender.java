// Stand-in for Fabric API's PacketSender: the connection handed to join listeners.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
