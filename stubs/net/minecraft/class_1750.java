// Stand-in for Minecraft's ItemPlacementContext (net.minecraft.item.ItemPlacementContext): places on the clicked block's top face.
package net.minecraft;

public class class_1750 extends class_1838 {
    public class_1750(class_1838 context) {
        super(context.player, context.hand, context.hit);
    }

    @Override
    public class_2338 method_8037() {
        return hit.method_17777().method_10084();
    }

    public boolean method_7716() {
        return player.method_37908().method_8320(method_8037()).isAir();
    }
}
