// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.animatable.GeoEntity.
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * An animated entity. Its animations live in the manager of its entity id. In the game a trigger
 * on the server is sent to the clients, which then trigger it on that manager; the stand-in runs
 * server and client in one process, so the trigger goes to the manager directly.
 */
public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(@Nullable String controllerName, String animName) {
        Entity entity = (Entity) this;
        getAnimatableInstanceCache().getManagerForId(entity.getId()).tryTriggerAnimation(controllerName, animName);
    }

    default void stopTriggeredAnim(@Nullable String controllerName, @Nullable String animName) {
        Entity entity = (Entity) this;
        getAnimatableInstanceCache().getManagerForId(entity.getId()).stopTriggeredAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }
}
