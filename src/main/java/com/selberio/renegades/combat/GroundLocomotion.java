/*
 * Decides, tick by tick, which of three sources moves a mob. tick() opens every tick: it resets
 * the owner to navigation, clears the fallback goal, refills the tracking budget and advances any
 * committed launch. claim then lets a source take the tick only if it ranks at or above the
 * current owner in MovementOwner's order. Steering builds the velocity field and writes it through
 * apply, which yields to a recent knockback, while navigation hands off to the mob's path
 * navigation. A committed launch blocks drive and hold until its ticks run out.
 */
package com.selberio.renegades.combat;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Moves and turns one mob in a fight. Path navigation walks it somewhere; combat steering drives its
 * horizontal velocity directly with a {@link MovementProfile}; attack motions (an action's drift and
 * lunge, committed leaps and slides) override both. Each tick the highest of these that asked holds
 * the movement ({@link #owner()}); a lower request in the same tick is ignored.
 */
public class GroundLocomotion {
    /** How many ticks the last navigation goal is kept before it is sent again. */
    private static final int REPATH_TICKS = 10;
    /** Ticks the body is left to a knockback before steering takes over again. */
    private static final int KNOCKBACK_TICKS = 6;
    /** Ticks of movement looked ahead for a wall or a drop. */
    private static final double LOOKAHEAD = 3.0;

    private final Mob mob;
    /**
     * Reset to NAVIGATION by tick(), so every claim is fresh each tick.
     */
    private MovementOwner owner = MovementOwner.NAVIGATION;
    /** Current steered horizontal velocity (blocks per tick). */
    private Vec3 velocity = Vec3.ZERO;
    /**
     * True from a moveTo until stopNavigation; it gates both stopping and repathing.
     */
    private boolean navigating;
    @Nullable private Vec3 navGoal;
    /**
     * Counts only navigateTo calls made while already navigating.
     */
    private int repathCountdown;
    /**
     * Cleared every tick, so it must be set again before each steering call that should be able to
     * fall back.
     */
    @Nullable private Vec3 fallbackGoal;
    private double fallbackSpeed;
    /**
     * Ticks left during which apply writes nothing, so a knockback plays out.
     */
    private int recoil;
    /** Degrees of target tracking left this tick (an action's tracking mode caps it). */
    private float trackingBudget = Float.MAX_VALUE;

    /**
     * The launch in flight; committedTicks counts the ticks still to be driven after the one that
     * started it.
     */
    private Vec3 committedDirection = Vec3.ZERO;
    private double committedSpeed;
    private double committedDrag;
    private int committedTicks;

    public GroundLocomotion(Mob mob) {
        this.mob = mob;
    }

    /** The horizontal part of a vector. */
    public static Vec3 horizontal(Vec3 v) {
        return new Vec3(v.x, 0.0, v.z);
    }

    /** A spot a body can stand on: its feet and head cells free and dry, with a floor at most one block down. */
    public static boolean isSafeStandingSpot(Level level, Vec3 pos) {
        // The small upward nudge makes a body standing exactly on a block top count as standing in
        // the cell above.
        BlockPos feet = BlockPos.containing(pos.x, pos.y + 0.01, pos.z);
        if (!free(level, feet) || !free(level, feet.above())) {
            return false;
        }
        // Either solid directly under the feet, or one free cell and then solid, which allows a
        // one-block step down.
        return solid(level, feet.below()) || (free(level, feet.below()) && solid(level, feet.below(2)));
    }

    private static boolean free(Level level, BlockPos pos) {
        // Free means no collision shape and no fluid, so water counts as blocked.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() && level.getFluidState(pos).isEmpty();
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Who held the movement in the last tick. */
    public MovementOwner owner() {
        return owner;
    }

    /** Called once at the start of every brain tick: runs a committed motion and opens the tick's claims. */
    public void tick() {
        owner = MovementOwner.NAVIGATION;
        fallbackGoal = null;
        trackingBudget = Float.MAX_VALUE;
        if (recoil > 0) {
            recoil--;
        }
        // With speed 0.6 and drag 0.2, a launch of 3 ticks moves at 0.6 when it starts, then 0.48
        // and 0.384 on the next two ticks.
        if (committedTicks > 0) {
            committedTicks--;
            committedSpeed *= 1.0 - committedDrag;
            // Claiming here means any steering or navigation request later in this tick loses to
            // the launch.
            claim(MovementOwner.ATTACK_MOTION);
            Vec3 motion = mob.getDeltaMovement();
            velocity = committedDirection.scale(committedSpeed);
            // Keeps the current vertical speed, so gravity and the launch's lift still act.
            mob.setDeltaMovement(velocity.x, motion.y, velocity.z);
        }
    }

    /** Lets go of everything: no committed motion, no steering, the navigation stopped. */
    public void release() {
        // Also restores the full tracking budget and the navigation owner, as if a new tick had
        // begun.
        cancelCommitted();
        velocity = Vec3.ZERO;
        owner = MovementOwner.NAVIGATION;
        trackingBudget = Float.MAX_VALUE;
        stopNavigation();
    }

    /** A real knockback landed: leave the body to it for a few ticks and restart from rest. */
    public void absorbKnockback() {
        recoil = KNOCKBACK_TICKS;
        velocity = Vec3.ZERO;
        // A knockback also drops any launch, so the recoil is not overridden by it.
        cancelCommitted();
    }

    /** Caps the degrees {@link #faceTarget} may still turn this tick (an action's tracking mode). */
    public void limitTracking(float degrees) {
        // Takes the minimum, so two caps in one tick keep the lower one.
        trackingBudget = Math.min(trackingBudget, degrees);
    }

    // --- Facing --------------------------------------------------------------------------------------

    public void faceTarget(LivingEntity target, float maxDegrees) {
        // Every faceTarget call in a tick draws on the same budget; with a budget of 10, a turn of
        // 6 leaves 4 for later calls.
        float turned = turnTowards(target.getX(), target.getZ(), Math.min(maxDegrees, trackingBudget));
        trackingBudget -= Math.abs(turned);
    }

    public void facePosition(double x, double z, float maxDegrees) {
        // Ignores the tracking budget.
        turnTowards(x, z, maxDegrees);
    }

    /** Turns the body at once to face along {@code forward}. */
    public void snapFacing(Vec3 forward) {
        // A vector with almost no horizontal length has no yaw, so the facing is left as it is.
        if (forward.horizontalDistanceSqr() > 1.0E-8) {
            setYaw(yawOf(forward));
        }
    }

    /** The body's horizontal unit facing. */
    public Vec3 facing() {
        float yaw = mob.getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 faces +Z, and yawOf is this formula's inverse.
        return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
    }

    private float turnTowards(double x, double z, float maxDegrees) {
        Vec3 to = new Vec3(x - mob.getX(), 0.0, z - mob.getZ());
        // A target standing on the body, or a cap of 0 or less, leaves the facing unchanged.
        if (to.lengthSqr() < 1.0E-8 || maxDegrees <= 0.0f) {
            return 0.0f;
        }
        // wrapDegrees picks the short way round: from yaw 170 to a target at -170, the difference
        // of -340 wraps to a turn of +20.
        float turn = Mth.clamp(Mth.wrapDegrees(yawOf(to) - mob.getYRot()), -maxDegrees, maxDegrees);
        setYaw(mob.getYRot() + turn);
        return turn;
    }

    private void setYaw(float yaw) {
        mob.setYRot(yaw);
        // Body and head are set together, so they do not lag behind the new yaw.
        mob.yBodyRot = yaw;
        mob.yHeadRot = yaw;
    }

    private static float yawOf(Vec3 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }

    // --- Navigation ----------------------------------------------------------------------------------

    /** Walks there by path navigation; the path is renewed every few ticks or when the goal moves. */
    public void navigateTo(double x, double y, double z, double speed) {
        if (!claim(MovementOwner.NAVIGATION)) {
            return;
        }
        velocity = Vec3.ZERO;
        Vec3 goal = new Vec3(x, y, z);
        // Short-circuiting means the countdown only falls while already navigating. A new path is
        // sent on the first call, every REPATH_TICKS calls, or when the goal has moved more than
        // one block.
        if (!navigating || --repathCountdown <= 0 || navGoal == null || navGoal.distanceToSqr(goal) > 1.0) {
            mob.getNavigation().moveTo(x, y, z, speed);
            navigating = true;
            navGoal = goal;
            repathCountdown = REPATH_TICKS;
        }
    }

    /** Where to walk by path for this tick if steering finds a wall or a drop in its way. */
    public void setFallbackGoal(Vec3 goal, double speed) {
        fallbackGoal = goal;
        fallbackSpeed = speed;
    }

    private void stopNavigation() {
        if (navigating) {
            mob.getNavigation().stop();
            navigating = false;
            navGoal = null;
        }
    }

    // --- Steering ------------------------------------------------------------------------------------

    /** Closes in on the target until {@code preferredRange}, backing off a little when closer. */
    public void pressure(LivingEntity target, double preferredRange, MovementProfile profile) {
        Vec3 to = horizontal(target.position().subtract(mob.position()));
        double gap = to.length() - preferredRange;
        // With a range of 3, a gap of 2 blocks or more gives full speed in, a distance of 4 gives
        // half speed, and a distance of 2.5 backs off at a quarter of full speed.
        steer(direction(to).scale(Mth.clamp(gap * 0.5, -0.5, 1.0) * profile.maxSpeed()), profile);
    }

    /** Circles the target at {@code radius}, clockwise or not by the sign of {@code direction}. */
    public void orbit(LivingEntity target, double radius, int direction, MovementProfile profile) {
        Vec3 out = direction(horizontal(mob.position().subtract(target.position())));
        // Turns the outward direction a quarter round; a negative direction reverses the sense of
        // travel.
        Vec3 tangent = new Vec3(-out.z, 0.0, out.x).scale(direction >= 0 ? 1.0 : -1.0);
        double distance = horizontal(mob.position().subtract(target.position())).length();
        // Drift back onto the circle while going round it.
        Vec3 want = tangent.add(out.scale(Mth.clamp((radius - distance) * 0.5, -1.0, 1.0)));
        steer(direction(want).scale(profile.maxSpeed()), profile);
    }

    /** Backs away from the target while closer than {@code distance}; holds beyond it. */
    public void retreatFrom(LivingEntity target, double distance, MovementProfile profile) {
        // At or beyond the distance the body brakes rather than simply stopping.
        if (horizontal(mob.position().subtract(target.position())).length() >= distance) {
            arrest(profile);
            return;
        }
        steer(retreatVector(target).scale(profile.maxSpeed()), profile);
    }

    /** The horizontal unit direction away from the target (backwards when standing on it). */
    public Vec3 retreatVector(LivingEntity target) {
        Vec3 away = horizontal(mob.position().subtract(target.position()));
        // When the body stands on the target there is no away direction, so it backs away along
        // its own facing.
        return away.lengthSqr() > 1.0E-6 ? away.normalize() : facing().scale(-1.0);
    }

    /** Steers to a point, slowing down over the last blocks. */
    public void seekPosition(Vec3 goal, MovementProfile profile) {
        Vec3 to = horizontal(goal.subtract(mob.position()));
        // Within 2 × maxSpeed blocks the speed shrinks; half a block away, the cap is 0.25 blocks
        // per tick.
        steer(direction(to).scale(Math.min(profile.maxSpeed(), to.length() * 0.5)), profile);
    }

    /** Bleeds speed off at the profile's arrest rate. */
    public void arrest(MovementProfile profile) {
        steer(Vec3.ZERO, profile);
    }

    private static Vec3 direction(Vec3 v) {
        return v.lengthSqr() > 1.0E-8 ? v.normalize() : Vec3.ZERO;
    }

    /**
     * One tick of steering towards {@code want}: the sideways share is limited to the profile's lateral
     * authority, the heading turns at most its turn rate, speed rises at {@code accel} (at least to the
     * launch floor) and falls at {@code arrest}, and an airborne body is pulled down at {@code snap}.
     */
    private void steer(Vec3 want, MovementProfile profile) {
        // Loses to an attack motion or a launch that already claimed this tick.
        if (!claim(MovementOwner.COMBAT_STEERING)) {
            return;
        }
        Vec3 forward = facing();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        double ahead = want.dot(forward);
        double side = want.dot(right);
        double sideLimit = profile.lateralAuthority() * want.length();
        // Clamps the sideways share: a pure sideways want of 0.3 with authority 0.5 becomes 0.15
        // sideways.
        want = forward.scale(ahead).add(right.scale(Mth.clamp(side, -sideLimit, sideLimit)));

        double wantSpeed = want.length();
        double speed = velocity.length();
        Vec3 heading = direction(want);
        // The heading turns from the current velocity toward the wanted one by at most the
        // profile's turn rate; with no wanted speed, it keeps the current direction while slowing.
        if (speed > 1.0E-4 && wantSpeed > 1.0E-4) {
            float current = yawOf(velocity);
            float turn = Mth.clamp(Mth.wrapDegrees(yawOf(want) - current), -profile.turnDegrees(), profile.turnDegrees());
            float yaw = (current + turn) * Mth.DEG_TO_RAD;
            heading = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        } else if (wantSpeed <= 1.0E-4) {
            heading = direction(velocity);
        }
        if (wantSpeed > speed) {
            // From rest with a want of 0.3, accel 0.2 and launch floor 0.1, the speed becomes
            // max(0.06, 0.1), which is 0.1.
            speed = Math.max(speed + (wantSpeed - speed) * profile.accel(), Math.min(wantSpeed, profile.launchFloor()));
        } else {
            speed += (wantSpeed - speed) * profile.arrest();
        }
        velocity = heading.scale(speed);
        // A wall or drop three ticks ahead stops the body even when no fallback goal is set.
        if (speed > 1.0E-3 && !clearAhead()) {
            velocity = Vec3.ZERO;
            if (fallbackGoal != null) {
                // The way is blocked: the path finder takes over for this tick.
                owner = MovementOwner.NAVIGATION;
                // The owner is reset first so that navigateTo's navigation claim succeeds; the new
                // velocity is not applied.
                navigateTo(fallbackGoal.x, fallbackGoal.y, fallbackGoal.z, fallbackSpeed);
                return;
            }
        }
        // Steering and path navigation would fight, so any path is stopped before the velocity is
        // written.
        stopNavigation();
        apply(profile.snap());
    }

    private boolean clearAhead() {
        long start = CombatProfiler.start();
        boolean clear = isSafeStandingSpot(mob.level(), mob.position().add(velocity.scale(LOOKAHEAD)));
        CombatProfiler.end(CombatProfiler.Section.HAZARD, start);
        return clear;
    }

    private void apply(double snap) {
        if (recoil > 0) {
            return;
        }
        Vec3 motion = mob.getDeltaMovement();
        // Only a falling, airborne body is pulled down by snap; a body still rising keeps its
        // jump.
        double y = !mob.onGround() && motion.y <= 0.0 ? motion.y - snap : motion.y;
        mob.setDeltaMovement(velocity.x, y, velocity.z);
    }

    // --- Attack motion -------------------------------------------------------------------------------

    /** An action moves the body this tick: {@code speed} blocks per tick along {@code direction}. */
    public void drive(Vec3 direction, double speed) {
        // Both drive and hold give way to a running launch.
        if (committedTicks > 0 || !claim(MovementOwner.ATTACK_MOTION)) {
            return;
        }
        stopNavigation();
        // Only the horizontal direction counts, and it is normalised, so speed alone sets the
        // pace.
        velocity = direction(horizontal(direction)).scale(speed);
        apply(0.0);
    }

    /** An action holds the body still: what speed is left is bled off hard. */
    public void hold() {
        if (committedTicks > 0 || !claim(MovementOwner.ATTACK_MOTION)) {
            return;
        }
        stopNavigation();
        // Keeps 1 − HARD_STOP.arrest of the current speed each tick.
        velocity = velocity.scale(1.0 - MovementProfile.HARD_STOP.arrest());
        apply(0.0);
    }

    /**
     * A launch that nothing else may steer for {@code ticks} ticks: {@code speed} blocks per tick along
     * the horizontal {@code direction}, {@code lift} upward speed at the start, losing {@code drag} of
     * its speed every tick.
     */
    public void beginCommittedMotion(Vec3 direction, double speed, int ticks, double lift, double drag) {
        // A launch of 0 or fewer ticks only clears the previous one.
        if (ticks <= 0) {
            cancelCommitted();
            return;
        }
        // Set directly rather than claimed, so the launch takes the tick even over a lower claim
        // already made.
        owner = MovementOwner.ATTACK_MOTION;
        stopNavigation();
        committedDirection = direction(horizontal(direction));
        committedSpeed = speed;
        committedDrag = drag;
        // One tick is spent here, because the velocity is written at once; tick() drives the rest.
        committedTicks = ticks - 1;
        velocity = committedDirection.scale(speed);
        Vec3 motion = mob.getDeltaMovement();
        // Without lift, the vertical speed is kept as it is.
        mob.setDeltaMovement(velocity.x, lift > 0.0 ? lift : motion.y, velocity.z);
        // Clears any recoil, so steering that follows the launch is not held back.
        recoil = 0;
    }

    public void cancelCommitted() {
        committedTicks = 0;
        committedSpeed = 0.0;
    }

    private boolean claim(MovementOwner wanted) {
        // Enum order ranks the owners; an equal claim succeeds, so one source can claim several
        // times in a tick.
        if (wanted.compareTo(owner) < 0) {
            return false;
        }
        owner = wanted;
        return true;
    }
}
