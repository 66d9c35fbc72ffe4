// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, PROBABILITY);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.probability = probability;
    }

    /** Out of water: a dry spot within 15 blocks (rarely any spot within 10); in water: any spot. */
    @Nullable
    @Override
    protected Vec3 getPosition() {
        // Unlike the game, which takes a single land position within 10 blocks horizontally and 7
        // vertically out of water and tests no fluid, this stub tries up to ten spots at 15 and 7,
        // keeps the first with no fluid, and returns null after ten misses.
        if (this.mob.isInLiquid()) {
            Vec3 position = this.randomGroundPosition(15, 7);
            return position == null ? super.getPosition() : position;
        }
        if (this.mob.getRandom().nextFloat() < this.probability) {
            return super.getPosition();
        }
        for (int attempt = 0; attempt < 10; attempt++) {
            Vec3 position = this.randomGroundPosition(15, 7);
            if (position != null && this.mob.level().getFluidState(
                    net.minecraft.core.BlockPos.containing(position.x, position.y, position.z)).isEmpty()) {
                return position;
            }
        }
        return null;
    }
}
