// Stand-in for Minecraft's PlayerInventory (net.minecraft.entity.player.PlayerInventory): 36 slots, a selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>(); // main
    public int field_7545; // selectedSlot
    private final class_1657 player;

    public class_1661(class_1657 player) {
        this.player = player;
        for (int i = 0; i < 36; i++) field_7547.add(class_1799.field_8037);
    }

    public int method_5439() {
        return field_7547.size();
    }

    public class_1799 method_5438(int slot) {
        return field_7547.get(slot);
    }

    public void setStack(int slot, class_1799 stack) {
        field_7547.set(slot, stack);
    }

    public class_1799 getMainHandStack() {
        return field_7547.get(field_7545);
    }

    // offerOrDrop : d'abord les piles identiques, puis les cases vides ; le reste tombe au sol
    public void method_7398(class_1799 stack) {
        if (stack.method_7960()) return;
        int left = stack.method_7947();
        // Partly filled matching stacks are topped up in slot order starting at slot 0. Minecraft
        // first tries the selected hotbar slot and the off hand, so items can land in a different
        // slot here.
        for (class_1799 s : field_7547) {
            if (left == 0) break;
            if (!s.method_7960() && class_1799.method_31577(s, stack)) {
                int moved = Math.min(left, s.method_7914() - s.method_7947());
                if (moved > 0) {
                    s.method_7939(s.method_7947() + moved);
                    left -= moved;
                }
            }
        }
        for (int i = 0; i < field_7547.size() && left > 0; i++) {
            if (field_7547.get(i).method_7960()) {
                int moved = Math.min(left, stack.method_7914());
                field_7547.set(i, stack.method_46651(moved));
                left -= moved;
            }
        }
        if (left > 0) player.dropStack(stack.method_46651(left));
    }
}
