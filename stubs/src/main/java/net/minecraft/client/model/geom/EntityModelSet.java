// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.EntityModelSet.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The entity model layers the client knows, baked into fresh part trees on request. The stand-in
 * knows the layers client code here asks for: the player's armor layers, whose parts carry the
 * humanoid part names and rest poses (geometry is not rebuilt).
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<ModelPart>> roots = new HashMap<>();

    /**
     * The game's set is empty until a resource reload fills it from the layer definitions; this
     * one knows its two layers from construction, with no reload step.
     */
    public EntityModelSet() {
        this.roots.put(ModelLayers.PLAYER_INNER_ARMOR, EntityModelSet::humanoid);
        this.roots.put(ModelLayers.PLAYER_OUTER_ARMOR, EntityModelSet::humanoid);
    }

    public ModelPart bakeLayer(ModelLayerLocation modelLayerLocation) {
        Supplier<ModelPart> root = this.roots.get(modelLayerLocation);
        if (root == null) {
            throw new IllegalArgumentException("No model for layer " + modelLayerLocation);
        }
        return root.get();
    }

    /** The humanoid mesh's parts at their rest offsets. */
    private static ModelPart humanoid() {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(PartPose.ZERO));
        parts.put("hat", part(PartPose.ZERO));
        parts.put("body", part(PartPose.ZERO));
        parts.put("right_arm", part(PartPose.offset(-5.0F, 2.0F, 0.0F)));
        parts.put("left_arm", part(PartPose.offset(5.0F, 2.0F, 0.0F)));
        parts.put("right_leg", part(PartPose.offset(-1.9F, 12.0F, 0.0F)));
        parts.put("left_leg", part(PartPose.offset(1.9F, 12.0F, 0.0F)));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(PartPose pose) {
        ModelPart part = new ModelPart(List.of(), Map.of());
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
