// Stand-in for Minecraft's BlockState (net.minecraft.block.BlockState): here only the block itself.
package net.minecraft;

public record class_2680(class_2248 block) {
    public class_2248 method_26204() {
        return block;
    }

    public boolean isAir() {
        return block == class_2246.field_10124;
    }
}
