// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.cache.object.GeoBone.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Matrix4f;

/**
 * A bone of a baked geo model: pivot and position offset in model units (16 a block), rotation
 * in radians, scale, and its child bones. Geometry (cubes) is not rebuilt by the stand-in.
 */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final Boolean mirror;
    private final Double inflate;
    private final Boolean reset;

    private boolean hidden;
    private boolean childrenHidden = false;

    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private float positionX;
    private float positionY;
    private float positionZ;
    private float pivotX;
    private float pivotY;
    private float pivotZ;
    private float rotX;
    private float rotY;
    private float rotZ;

    private boolean trackingMatrices;
    private final Matrix4f modelSpaceMatrix = new Matrix4f();

    public GeoBone(@Nullable GeoBone parent, String name, Boolean mirror, @Nullable Double inflate,
            @Nullable Boolean dontRender, @Nullable Boolean reset) {
        this.parent = parent;
        this.name = name;
        this.mirror = mirror;
        this.inflate = inflate;
        this.hidden = dontRender != null && dontRender;
        this.reset = reset;
    }

    public String getName() {
        return this.name;
    }

    @Nullable
    public GeoBone getParent() {
        return this.parent;
    }

    public List<GeoBone> getChildBones() {
        return this.children;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /** Hides the bone and, with it, its children. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    public boolean isHidingChildren() {
        return this.childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    public float getRotX() {
        return this.rotX;
    }

    public float getRotY() {
        return this.rotY;
    }

    public float getRotZ() {
        return this.rotZ;
    }

    public void setRotX(float value) {
        // Only the value is stored, as in the other pose setters here, unlike GeckoLib, whose
        // setters also mark the rotation, position or scale as changed.
        this.rotX = value;
    }

    public void setRotY(float value) {
        this.rotY = value;
    }

    public void setRotZ(float value) {
        this.rotZ = value;
    }

    public float getPosX() {
        return this.positionX;
    }

    public float getPosY() {
        return this.positionY;
    }

    public float getPosZ() {
        return this.positionZ;
    }

    public void setPosX(float value) {
        this.positionX = value;
    }

    public void setPosY(float value) {
        this.positionY = value;
    }

    public void setPosZ(float value) {
        this.positionZ = value;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getScaleZ() {
        return this.scaleZ;
    }

    public void setScaleX(float value) {
        this.scaleX = value;
    }

    public void setScaleY(float value) {
        this.scaleY = value;
    }

    public void setScaleZ(float value) {
        this.scaleZ = value;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getPivotZ() {
        return this.pivotZ;
    }

    public void setPivotX(float value) {
        this.pivotX = value;
    }

    public void setPivotY(float value) {
        this.pivotY = value;
    }

    public void setPivotZ(float value) {
        this.pivotZ = value;
    }

    public boolean isTrackingMatrices() {
        return this.trackingMatrices;
    }

    /** With tracking on, the renderer stores the bone's model-space matrix each frame. */
    public void setTrackingMatrices(boolean trackingMatrices) {
        this.trackingMatrices = trackingMatrices;
    }

    /** The bone's transform relative to the model's origin, from the last rendered frame. */
    public Matrix4f getModelSpaceMatrix() {
        // Reading the matrix does not turn tracking on in this stub, unlike GeckoLib, so it stays
        // the identity until setTrackingMatrices(true) is called and a frame is rendered.
        return this.modelSpaceMatrix;
    }

    public void setModelSpaceMatrix(Matrix4f matrix) {
        this.modelSpaceMatrix.set(matrix);
    }

    @Override
    public String toString() {
        return "GeoBone[" + this.name + "]";
    }
}
