// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.loading.object.BakedAnimations.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animation.Animation;

/** The clips of one animation file, by name. */
public record BakedAnimations(Map<String, Animation> animations) {
    @Nullable
    public Animation getAnimation(String name) {
        return this.animations.get(name);
    }
}
