// Stand-in for Minecraft's Blocks (net.minecraft.block.Blocks): the blocks this stand-in server knows.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", "Air"); // AIR
    public static final class_2248 field_16328 = new class_2248("barrel", "Barrel"); // BARREL
    public static final class_2248 STONE = new class_2248("stone", "Stone");
    public static final class_2248 DIRT = new class_2248("dirt", "Dirt");
    public static final class_2248 CHEST = new class_2248("chest", "Chest");
    public static final class_2248 HOPPER = new class_2248("hopper", "Hopper");
    public static final class_2248 BEDROCK = new class_2248("bedrock", "Bedrock");
    public static final class_2248 COMMAND_BLOCK = new class_2248("command_block", "Command Block");
    public static final class_2248 GRAY_STAINED_GLASS_PANE = new class_2248("gray_stained_glass_pane", "Gray Stained Glass Pane");
    public static final class_2248 BARRIER = new class_2248("barrier", "Barrier");
    public static final class_2248 PLAYER_HEAD = new class_2248("player_head", "Player Head");
}
