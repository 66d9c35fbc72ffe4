// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.RandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;
    protected boolean forceTrigger;
    private final boolean checkNoActionTime;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this(mob, speedModifier, interval, true);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.checkNoActionTime = checkNoActionTime;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // The game first returns false while the mob has a controlling passenger; this stub skips
        // that check, so a ridden mob can still start strolling.
        if (!this.forceTrigger) {
            if (this.checkNoActionTime && this.mob.getNoActionTime() >= 100) {
                return false;
            }
            if (this.mob.getRandom().nextInt(reducedTickDelay(this.interval)) != 0) {
                return false;
            }
        }
        Vec3 position = this.getPosition();
        if (position == null) {
            return false;
        }
        this.wantedX = position.x;
        this.wantedY = position.y;
        this.wantedZ = position.z;
        this.forceTrigger = false;
        return true;
    }

    /** A random standing spot within 10 blocks sideways and 7 up or down of the mob. */
    @Nullable
    protected Vec3 getPosition() {
        // The game gets this spot from DefaultRandomPos, which tries several candidates and keeps
        // the one the mob rates highest as a walk target; this stub takes the first column whose
        // ground is in range.
        return this.randomGroundPosition(10, 7);
    }

    /** Picks up to 10 random columns and takes the first whose ground lies within the vertical range. */
    @Nullable
    protected Vec3 randomGroundPosition(int horizontal, int vertical) {
        for (int attempt = 0; attempt < 10; attempt++) {
            int x = this.mob.getBlockX() + this.mob.getRandom().nextInt(2 * horizontal + 1) - horizontal;
            int z = this.mob.getBlockZ() + this.mob.getRandom().nextInt(2 * horizontal + 1) - horizontal;
            int y = this.mob.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - this.mob.getBlockY()) <= vertical) {
                return Vec3.atBottomCenterOf(new BlockPos(x, y, z));
            }
        }
        return null;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, this.speedModifier);
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
        super.stop();
    }

    public void trigger() {
        this.forceTrigger = true;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
