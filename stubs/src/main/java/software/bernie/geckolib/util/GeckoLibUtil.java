// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.util.GeckoLibUtil.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.InstancedAnimatableInstanceCache;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }

    /**
     * The animatables here are all entities, which get a manager per entity id (GeckoLib gives
     * items a single shared one instead).
     */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Always instanced here, whereas GeckoLib gives a singleton cache to animatables that are
        // neither entities nor block entities.
        return new InstancedAnimatableInstanceCache(animatable);
    }
}
