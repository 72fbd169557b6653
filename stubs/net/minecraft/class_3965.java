// Stand-in for Minecraft's BlockHitResult (net.minecraft.util.hit.BlockHitResult): the clicked block, always on its top face here.
package net.minecraft;

public record class_3965(class_2338 pos) {
    public class_2338 method_17777() {
        return pos;
    }
}
