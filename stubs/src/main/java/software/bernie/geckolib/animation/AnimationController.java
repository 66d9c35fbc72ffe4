// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.animation.AnimationController.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * Plays one animation at a time for an animatable: its state handler picks the animation each
 * frame, or a triggered animation overrides it until stopped. A new animation first transitions
 * in for {@link #transitionLength} ticks, then runs; each phase starts its clock at zero.
 * <p>
 * Keyframes are not applied to the bones: the stand-in reads only the clip names of the animation
 * file (an unknown clip is warned about and not played), and a stage plays until another animation
 * replaces it or it is stopped.
 */
public class AnimationController<T extends GeoAnimatable> {
    private static final Logger LOGGER = LoggerFactory.getLogger("GeckoLib");

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected double transitionLength;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected Queue<RawAnimation.Stage> animationQueue = new LinkedList<>();
    protected boolean justStartedTransition = false;
    protected boolean needsAnimationReload = false;
    protected boolean shouldResetTick = false;
    protected double tickOffset;
    protected Function<T, Double> animationSpeedModifier = animatable -> 1d;
    protected RawAnimation currentRawAnimation;
    protected RawAnimation.Stage currentAnimation;
    protected RawAnimation triggeredAnimation = null;
    protected State animationState = State.STOPPED;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return this.name;
    }

    public State getAnimationState() {
        return this.animationState;
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentRawAnimation;
    }

    public boolean isPlayingTriggeredAnimation() {
        return this.triggeredAnimation != null && !hasAnimationFinished();
    }

    /** Scales how fast the controller's clock runs. */
    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedModFunction) {
        this.animationSpeedModifier = speedModFunction;
        return this;
    }

    /** Registers an animation that {@link #tryTriggerAnimation} can start by name. */
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        this.triggerableAnimations.put(name, animation);
        return this;
    }

    /** Makes the named triggerable animation the current one; false if there is none by that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = this.triggerableAnimations.get(animName);
        if (anim == null) {
            return false;
        }
        this.triggeredAnimation = anim;
        setAnimation(anim);
        return true;
    }

    /** Ends the triggered animation; if it was playing, the controller stops. */
    public void stopTriggeredAnimation() {
        if (this.triggeredAnimation == null) {
            return;
        }
        if (this.triggeredAnimation.equals(this.currentRawAnimation)) {
            this.currentRawAnimation = null;
            this.currentAnimation = null;
            this.animationQueue.clear();
            this.animationState = State.STOPPED;
        }
        this.triggeredAnimation = null;
        this.needsAnimationReload = true;
    }

    public void stop() {
        this.animationState = State.STOPPED;
    }

    public boolean hasAnimationFinished() {
        return this.currentAnimation != null && this.animationState == State.STOPPED;
    }

    /** Starts the given animation unless it is already the current one. */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        // The stages are queued as they are, without the model; GeckoLib builds the queue from the
        // last model's animations here and stops the controller when that fails, while this stub
        // finds an unknown clip only later, in process.
        if (this.needsAnimationReload || !rawAnimation.equals(this.currentRawAnimation)) {
            this.animationQueue = new LinkedList<>(rawAnimation.getAnimationStages());
            this.currentRawAnimation = rawAnimation;
            this.shouldResetTick = true;
            this.animationState = State.TRANSITIONING;
            this.justStartedTransition = true;
            this.needsAnimationReload = false;
        }
    }

    /** A triggered animation plays while it lasts; otherwise the state handler decides. */
    protected PlayState handleAnimationState(AnimationState<T> state) {
        state.withController(this);
        if (this.triggeredAnimation != null) {
            setAnimation(this.triggeredAnimation);
            // A stage never ends on its own here, so a triggered animation keeps playing until it
            // is stopped or another animation is triggered, whereas in GeckoLib a play-once
            // trigger finishes after its length.
            if (!hasAnimationFinished()) {
                return PlayState.CONTINUE;
            }
            this.triggeredAnimation = null;
            this.needsAnimationReload = true;
        }
        return this.stateHandler.handle(state);
    }

    /** Runs one frame of the controller at the given time in ticks. */
    public void process(GeoModel<T> model, AnimationState<T> state, Map<String, GeoBone> bones,
            Map<String, BoneSnapshot> snapshots, double seekTime, boolean crashWhenCantFindBone) {
        // The bones, snapshots and crashWhenCantFindBone are ignored here, while GeckoLib applies
        // the keyframes to the bones and throws on a missing bone when crashWhenCantFindBone is
        // set.
        double adjustedTick = adjustTick(seekTime);
        // A finished transition hands over to the animation itself, whose clock starts again.
        if (this.animationState == State.TRANSITIONING && adjustedTick >= this.transitionLength) {
            this.shouldResetTick = true;
            this.animationState = State.RUNNING;
            adjustTick(seekTime);
        }

        PlayState playState = handleAnimationState(state);
        if (playState == PlayState.STOP || (this.currentAnimation == null && this.animationQueue.isEmpty())) {
            this.animationState = State.STOPPED;
            return;
        }
        // Continued after a stop: the animation transitions in again.
        if (this.animationState == State.STOPPED) {
            this.animationState = State.TRANSITIONING;
            this.shouldResetTick = true;
        }
        // A newly set animation: its first stage becomes the current one, if the animation file
        // has that clip; otherwise nothing plays (and the next frame tries again, as in GeckoLib).
        if (this.justStartedTransition) {
            this.justStartedTransition = false;
            this.currentAnimation = this.animationQueue.poll();
            if (model.getAnimation(this.animatable, this.currentAnimation.animationName()) == null) {
                LOGGER.warn("Unable to find animation: {} for {}", this.currentAnimation.animationName(), this.animatable.getClass().getSimpleName());
                this.currentRawAnimation = null;
                this.currentAnimation = null;
                this.animationQueue.clear();
                this.animationState = State.STOPPED;
                return;
            }
        }
        // A phase that began this frame starts its clock now.
        if (this.shouldResetTick) {
            adjustTick(seekTime);
        }
    }

    /** Time in ticks since the current phase began, scaled by the speed handler. */
    protected double adjustTick(double tick) {
        if (this.shouldResetTick) {
            if (getAnimationState() != State.STOPPED) {
                this.tickOffset = tick;
            }
            this.shouldResetTick = false;
            return 0;
        }
        return this.animationSpeedModifier.apply(this.animatable) * Math.max(tick - this.tickOffset, 0);
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
