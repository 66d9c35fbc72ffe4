// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.Control.
package net.minecraft.world.entity.ai.control;

public interface Control {
    default float rotateTowards(float from, float to, float maxDelta) {
        float delta = net.minecraft.util.Mth.wrapDegrees(to - from);
        float step = Math.max(-maxDelta, Math.min(maxDelta, delta));
        return from + step;
    }
}
