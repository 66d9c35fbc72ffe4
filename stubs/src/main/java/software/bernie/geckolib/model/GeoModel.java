// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.model.GeoModel.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.object.BakedAnimations;

/** Names an animatable's model, texture and animation files, and runs its animation controllers on the model's bones. */
public abstract class GeoModel<T extends GeoAnimatable> {
    private BakedGeoModel currentModel = null;
    private final Map<String, GeoBone> bones = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public boolean crashIfBoneMissing() {
        return false;
    }

    /**
     * The loaded model at that location (read from the client resources the first time); its
     * bones become the ones the animations work on.
     */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().computeIfAbsent(location, GeckoLibCache::loadModel);
        if (model == null) {
            throw new IllegalArgumentException("Unable to find model: " + location);
        }
        if (model != this.currentModel) {
            this.bones.clear();
            for (GeoBone bone : model.topLevelBones()) {
                registerBone(bone);
            }
            this.currentModel = model;
        }
        return model;
    }

    private void registerBone(GeoBone bone) {
        this.bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) {
            registerBone(child);
        }
    }

    /** The named clip of the animatable's animation file, or null when the file has no such clip. */
    @Nullable
    public Animation getAnimation(T animatable, String name) {
        ResourceLocation location = getAnimationResource(animatable);
        BakedAnimations animations = GeckoLibCache.getBakedAnimations().computeIfAbsent(location, GeckoLibCache::loadAnimations);
        if (animations == null) {
            throw new IllegalArgumentException("Unable to find animation file: " + location);
        }
        return animations.getAnimation(name);
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(this.bones.get(name));
    }

    /** Runs every controller of the instance for this frame, then the custom bone changes. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Map<String, BoneSnapshot> snapshots = manager.getBoneSnapshotCollection();
        for (GeoBone bone : this.bones.values()) {
            // Snapshots the bone's pose as it is when this instance first sees it, unlike
            // GeckoLib, which copies the pose the bone was baked with.
            snapshots.computeIfAbsent(bone.getName(), name -> new BoneSnapshot(bone));
        }
        // Time runs on while the game is paused in this stub, unlike GeckoLib, which holds it
        // unless the animatable asks to play while paused.
        double seekTime = animatable.getTick(animatable) + partialTick;
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(this, animationState, this.bones, snapshots, seekTime, crashIfBoneMissing());
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Hook for bone changes made in code after the animations ran. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
