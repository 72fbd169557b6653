// Stand-in for Minecraft's ItemUsageContext (net.minecraft.item.ItemUsageContext): who used what on which block.
package net.minecraft;

public class class_1838 {
    protected final class_1657 player;
    protected final class_1268 hand;
    protected final class_3965 hit;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public class_2338 method_8037() {
        return hit.method_17777();
    }
}
