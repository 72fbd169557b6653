// Stand-in for Minecraft's AffineTransformation (net.minecraft.util.math.AffineTransformation): translation, rotations and scale.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record class_4590(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
    public class_4590 {
        scale = scale != null ? scale : new Vector3f(1.0f); // seule l'échelle est affichée par ce remplaçant
    }
}
