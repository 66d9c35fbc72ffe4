// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.animation.AnimatableManager.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.state.BoneSnapshot;

/** The animation controllers of one animatable instance, by name, and its bone snapshots. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, BoneSnapshot> boneSnapshotCollection = new HashMap<>();
    private final Map<String, AnimationController<T>> animationControllers;

    /** Asks the animatable for its controllers. */
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>(2));
        animatable.registerControllers(registrar);
        this.animationControllers = registrar.build();
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return this.animationControllers;
    }

    public Map<String, BoneSnapshot> getBoneSnapshotCollection() {
        return this.boneSnapshotCollection;
    }

    /** Triggers the named animation on the named controller, or on the first that has it when no controller is named. */
    public void tryTriggerAnimation(@Nullable String controllerName, String animName) {
        if (controllerName == null) {
            for (AnimationController<T> controller : this.animationControllers.values()) {
                if (controller.tryTriggerAnimation(animName)) {
                    return;
                }
            }
            return;
        }
        AnimationController<T> controller = this.animationControllers.get(controllerName);
        if (controller != null) {
            controller.tryTriggerAnimation(animName);
        }
    }

    /**
     * Stops the triggered animation of the named controller (all controllers when none is named),
     * if it is the named animation (any triggered animation when none is named).
     */
    public void stopTriggeredAnimation(@Nullable String controllerName, @Nullable String animName) {
        for (AnimationController<T> controller : this.animationControllers.values()) {
            if (controllerName != null && !controllerName.equals(controller.getName())) {
                continue;
            }
            if (animName == null || (controller.triggeredAnimation != null
                    && controller.triggeredAnimation == controller.triggerableAnimations.get(animName))) {
                controller.stopTriggeredAnimation();
            }
        }
    }

    /** Collects the controllers an animatable registers. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            controllers().addAll(Arrays.asList(controllers));
            return this;
        }

        @SuppressWarnings("unchecked")
        private <A extends GeoAnimatable> Map<String, AnimationController<A>> build() {
            Map<String, AnimationController<A>> map = new LinkedHashMap<>();
            for (AnimationController<? extends GeoAnimatable> controller : this.controllers) {
                map.put(controller.getName(), (AnimationController<A>) controller);
            }
            return map;
        }
    }
}
