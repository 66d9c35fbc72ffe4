// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.model.DefaultedEntityGeoModel.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;

/** An entity's defaulted model; with turnsHead its "head" bone follows where the entity looks. */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) {
        super(assetSubpath);
        this.turnsHead = turnsHead;
    }

    @Override
    protected String subtype() {
        return "entity";
    }

    /** Pitch, and head yaw against the body, turn the head bone (bone angles run opposite to the entity's). */
    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        if (!this.turnsHead || !(animatable instanceof LivingEntity entity)) {
            return;
        }
        getBone("head").ifPresent(head -> {
            // The stub reads the current pitch and yaws without blending them by partial tick,
            // unlike GeckoLib, which interpolates them from the previous tick.
            head.setRotX((float) Math.toRadians(-entity.getXRot()));
            head.setRotY((float) Math.toRadians(-Mth.wrapDegrees(entity.yHeadRot - entity.yBodyRot)));
        });
    }
}
