// Stand-in for GeckoLib 4.5 (Minecraft 1.21.1) software.bernie.geckolib.animation.Animation.
// GeckoLib's record also holds the bone keyframes and sound/particle keyframes; the stand-in does
// not apply keyframes, so it keeps the clip's name, length and loop type only.
package software.bernie.geckolib.animation;

/** One clip of an animation file. */
public record Animation(String name, double length, LoopType loopType) {
    /** What an animation does when it reaches its end. */
    public enum LoopType {
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
