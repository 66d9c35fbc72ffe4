package com.selberio.renegades.entity;

import java.util.Map;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Movement locomotion controller driven by the entity's own tick count and scaled by the
 * animation speed handler. When a fresh animation starts, its clock restarts at zero, except
 * right after a transition into a running non-combat animation, where it jumps to the entity's
 * animation phase (see {@link #wasTransitioning}).
 */
public class MovementAnimationController<T extends RenegadeEntity> extends AnimationController<T> {

    private double elapsed;
    /**
     * NaN means there is no previous sample yet, so the first delta is treated as 0.
     */
    private double lastTime = Double.NaN;
    private boolean wasTransitioning;

    public MovementAnimationController(T animatable, String name, int transitionTickTime,
            AnimationStateHandler<T> animationHandler) {
        super(animatable, name, transitionTickTime, animationHandler);
    }

    @Override
    public void process(GeoModel<T> model, AnimationState<T> state, Map<String, GeoBone> bones,
            Map<String, BoneSnapshot> snapshots, double seekTime, boolean crashWhenCantFindBone) {
        // Sampled before the processing tick potentially finishes a transition.
        wasTransitioning = animationState == State.TRANSITIONING;
        // The incoming seek time is replaced with the entity's own tick plus partial tick, so the
        // clock follows the entity.
        super.process(model, state, bones, snapshots, animatable.tickCount + state.getPartialTick(),
                crashWhenCantFindBone);
    }

    @Override
    protected double adjustTick(double currentTick) {
        if (shouldResetTick) {
            if (getAnimationState() != State.STOPPED) {
                // The offset is left unchanged while the controller is stopped.
                tickOffset = currentTick;
            }

            this.shouldResetTick = false;
            lastTime = currentTick;

            // Resume at the entity's animation phase only when a transition just finished into
            // a running animation outside combat; otherwise start from zero.
            boolean continuesLoop = wasTransitioning && animationState == State.RUNNING
                    && !animatable.isAggressive();
            wasTransitioning = false;

            elapsed = continuesLoop ? animatable.animationPhaseTicks() : 0.0;
            return elapsed;
        }
        // Backward jumps are clamped to 0 so elapsed time never runs in reverse.
        double delta = Double.isNaN(lastTime) ? 0.0 : Math.max(0.0, currentTick - lastTime);
        lastTime = currentTick;
        // The speed handler scales how fast the clock advances. For example, at 1.5 a 2-tick delta
        // adds 3 ticks.
        elapsed += animationSpeedModifier.apply(animatable) * delta;
        return elapsed;
    }
}
