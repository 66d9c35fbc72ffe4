// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.PathNavigation.
// Plain: no path finding; a path is the straight line to its end, walked through the move control.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    /** Horizontal distance at which the end of the path counts as reached. */
    protected static final double REACHED_DISTANCE = 0.5;
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Vec3 target;
    protected double speedModifier;
    protected int tick;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return this.moveTo(new Vec3(x, y, z), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return this.moveTo(entity.position(), speed);
    }

    private boolean moveTo(Vec3 destination, double speed) {
        this.target = destination;
        this.speedModifier = speed;
        // Always reports success, whereas the game's moveTo returns false when it cannot build a
        // path to the spot.
        return true;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return this.target == null ? null : BlockPos.containing(this.target.x, this.target.y, this.target.z);
    }

    public void tick() {
        this.tick++;
        if (this.isDone()) {
            return;
        }
        double dx = this.target.x - this.mob.getX();
        double dz = this.target.z - this.mob.getZ();
        if (dx * dx + dz * dz < REACHED_DISTANCE * REACHED_DISTANCE) {
            this.stop();
            return;
        }
        this.mob.getMoveControl().setWantedPosition(this.target.x, this.target.y, this.target.z, this.speedModifier);
    }

    public boolean isDone() {
        return this.target == null;
    }

    public boolean isInProgress() {
        return !this.isDone();
    }

    public void stop() {
        this.target = null;
    }
}
