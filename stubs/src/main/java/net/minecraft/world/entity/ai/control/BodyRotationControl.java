// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.BodyRotationControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class BodyRotationControl implements Control {
    private static final int HEAD_STABLE_ANGLE = 15;
    private static final int DELAY_UNTIL_STARTING_TO_FACE_FORWARD = 10;
    private static final int HOW_LONG_IT_TAKES_TO_FACE_FORWARD = 10;
    private final Mob mob;
    private int headStableTime;
    private float lastStableYHeadRot;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    public void clientTick() {
        if (this.isMoving()) {
            this.mob.yBodyRot = this.mob.getYRot();
            this.rotateHeadIfNecessary();
            this.lastStableYHeadRot = this.mob.yHeadRot;
            this.headStableTime = 0;
        } else if (Math.abs(this.mob.yHeadRot - this.lastStableYHeadRot) > HEAD_STABLE_ANGLE) {
            this.headStableTime = 0;
            this.lastStableYHeadRot = this.mob.yHeadRot;
            this.rotateBodyIfNecessary();
        } else {
            this.headStableTime++;
            if (this.headStableTime > DELAY_UNTIL_STARTING_TO_FACE_FORWARD) {
                this.rotateHeadTowardsFront();
            }
        }
    }

    private void rotateBodyIfNecessary() {
        this.mob.yBodyRot = rotateIfNecessary(this.mob.yBodyRot, this.mob.yHeadRot, (float) this.mob.getMaxHeadYRot());
    }

    private void rotateHeadIfNecessary() {
        this.mob.yHeadRot = rotateIfNecessary(this.mob.yHeadRot, this.mob.yBodyRot, (float) this.mob.getMaxHeadYRot());
    }

    private void rotateHeadTowardsFront() {
        int time = this.headStableTime - DELAY_UNTIL_STARTING_TO_FACE_FORWARD;
        float progress = Mth.clamp((float) time / HOW_LONG_IT_TAKES_TO_FACE_FORWARD, 0.0F, 1.0F);
        float max = (float) this.mob.getMaxHeadYRot() * (1.0F - progress);
        this.mob.yBodyRot = rotateIfNecessary(this.mob.yBodyRot, this.mob.yHeadRot, max);
    }

    private boolean isMoving() {
        double dx = this.mob.getX() - this.mob.xo;
        double dz = this.mob.getZ() - this.mob.zo;
        return dx * dx + dz * dz > (double) 2.5000003E-7F;
    }

    private static float rotateIfNecessary(float current, float target, float max) {
        float difference = Mth.wrapDegrees(target - current);
        float clamped = Mth.clamp(difference, -max, max);
        return target - clamped;
    }
}
