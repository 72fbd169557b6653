// Stand-in for Minecraft's NbtElement (net.minecraft.nbt.NbtElement, intermediary class_2520): any NBT value; toString() gives SNBT.
package net.minecraft;

public interface class_2520 {
    /** copy: a deep copy of this element. */
    class_2520 method_10707();
}
